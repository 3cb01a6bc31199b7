/*
 * Edits one stored task. onCreate binds the views and reads the tasks row whose tasksId arrives in
 * the Intent into taskBean. updateView then copies that row's date, time, reminder, project, tag
 * and repeat settings into the views and into the shared myApplication fields. The click handlers,
 * the dialogs they open and the public update* methods all change and redraw from those same
 * fields. On save, isChange compares the edited state with taskBean; the result depends on whether
 * the task repeated before and repeats now. The row is then either updated in place, or split with
 * saveHistory into a capped old row and a new inserted row, and the AlarmManager reminders for up
 * to three occurrences are cancelled and re-armed. Timestamps are seconds everywhere except the
 * millisecond time handed to setRemind, and onDestroy resets the shared fields to their defaults.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.TagSmallAdapter;
import com.evvovo.gotasks.ui.fragment.CalendarDialogFragment;
import com.evvovo.gotasks.ui.fragment.CustomRepeatFragment;
import com.evvovo.gotasks.ui.fragment.NewChTimeDialogFragment;
import com.evvovo.gotasks.ui.fragment.ProjectDialogFragment2;
import com.evvovo.gotasks.ui.fragment.RemindDialogFragment;
import com.evvovo.gotasks.ui.fragment.RepeatDialogFragment;
import com.evvovo.gotasks.ui.fragment.RepeatEndFragment;
import com.evvovo.gotasks.ui.fragment.TagDialogFragment2;
import com.evvovo.gotasks.utils.ReachCountDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * One click listener serves every bound row and cross; onClick dispatches on the view id, and most
 * cases go through the same 500 ms debounce on duodianC before doing anything.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header actions: cancel leaves without writing, and save runs the change check and the
     * matching write path before finishing.
     */
    @BindView(R.id.taskDetail_cancel)
    TextView cancel;
    @BindView(R.id.taskDetail_save)
    TextView save;

    /**
     * The name field drives canSave through the watcher added in onResume, and the title text
     * copies it whenever the field loses focus.
     */
    @BindView(R.id.taskDetail_name)
    EditText taskNameEdit;
    @BindView(R.id.taskDetail_note)
    EditText note;
    @BindView(R.id.task_detail_name)
    TextView detail_title;

    /**
     * Each optional setting has an empty row (layout) and a filled row (layout2) plus a cross
     * view; updateView and the click cases switch between the two rows for the date, the reminder,
     * the repeat, the repeat end, the project and the tags.
     */
    @BindView(R.id.detail_choose_date_img)
    ImageView choose_date_img;
    @BindView(R.id.detail_date_text)
    TextView date_text;
    @BindView(R.id.detail_choose_date_layout)
    RelativeLayout choose_date_layout;
    @BindView(R.id.detail_choose_date_layout2)
    RelativeLayout choose_date_layout2;
    @BindView(R.id.detail_date_x)
    LinearLayout date_x;

    /**
     * Reminder rows: the filled row shows myApplication.remindStr, greyed when the computed
     * reminder time is already past.
     */
    @BindView(R.id.detail_remind_me_layout)
    RelativeLayout remind_layout;
    @BindView(R.id.detail_remind_me_layout2)
    RelativeLayout remind_layout2;
    @BindView(R.id.detail_remind_me_img)
    ImageView remind_img;
    @BindView(R.id.detail_remind_text)
    TextView remind_text;
    @BindView(R.id.detail_remind_x)
    LinearLayout remind_x;

    /**
     * Repeat rows: the filled row shows myApplication.showRepeatStr, the rule text that
     * getNextRepeatTime also matches on for non-custom rules.
     */
    @BindView(R.id.repeat_layout_td)
    RelativeLayout repeat_layout;
    @BindView(R.id.repeat_layout2_td)
    RelativeLayout repeat_layout2;
    @BindView(R.id.repeat_text_td)
    TextView repeat_text;
    @BindView(R.id.repeat_x_td)
    LinearLayout repeat_x;

    /**
     * Repeat-end rows: the filled row shows myApplication.repeatEndStr, built either from an end
     * date or from an occurrence count.
     */
    @BindView(R.id.repeat_end_layout_td)
    RelativeLayout repeat_end_layout;
    @BindView(R.id.repeat_end_layout2_td)
    RelativeLayout repeat_end_layout2;
    @BindView(R.id.repeat_end_text_td)
    TextView repeat_end_text;
    @BindView(R.id.repeat_end_x_td)
    LinearLayout repeat_end_x;

    /**
     * Project rows: the filled row shows the project name, cut to 14 characters plus "..." when it
     * is longer than 15.
     */
    @BindView(R.id.detail_pro_layout)
    RelativeLayout project_layout;
    @BindView(R.id.detail_pro_layout2)
    RelativeLayout project_layout2;
    @BindView(R.id.detail_Pro_x)
    LinearLayout pro_x;
    @BindView(R.id.detail_pro_img)
    ImageView project_img;
    @BindView(R.id.detail_pro_text)
    TextView newTask_pro_text;

    /**
     * Tag rows: the filled row holds tagSmall_rv, which lists tagSmallList and removes a tag when
     * an item is clicked.
     */
    @BindView(R.id.detail_addTag_layout)
    RelativeLayout tag_layout;
    @BindView(R.id.detail_addTag_layout2)
    RelativeLayout tag_layout2;
    @BindView(R.id.detail_addTag_img)
    ImageView tag_img;
    @BindView(R.id.detail_tagItem_rv)
    RecyclerView tagSmall_rv;

    /**
     * Each dialog fragment is created on first use by its set*Dialog method and then kept, so
     * reopening a setting reuses the same instance; onDestroy dismisses every one that was
     * created.
     */
    private CalendarDialogFragment calendarDialogFragment;
    private ProjectDialogFragment2 projectDialogFragment2;
    private NewChTimeDialogFragment newChTimeDialogFragment;
    private RemindDialogFragment remindDialogFragment;
    private RepeatDialogFragment repeatDialogFragment;
    private RepeatEndFragment repeatEndFragment;
    private CustomRepeatFragment customRepeatFragment;
    private TagDialogFragment2 tagDialogFragment2;
    private TipDialog tipRemindDialog;
    private ReachCountDialog reachCountDialog;

    /**
     * The msg.what value of the debounce message posted to mhandler; it is the only code
     * handleMessage reacts to.
     */
    private static final int duodianm = 3903;
    /**
     * Debounce flag: a tap sets it and acts only if it was false; mhandler clears it 500 ms after
     * the most recent tap, so taps within that window are ignored.
     */
    private boolean duodianC = false;
    /**
     * True while the trimmed task name is non-empty; the save case writes nothing and does not
     * finish while it is false.
     */
    private boolean canSave = false;
    /**
     * Project picked for the task, or null when none; its proId is compared with
     * taskBean.projectuuid in isChange, and its three fields are written to the row, with empty
     * strings used when it is null.
     */
    private ProBean mProBean;
    /**
     * tasksId of the row being edited, read from the Intent extra "taskId" and used as the query
     * key in readLocalData.
     */
    private String taskId = "";
    /**
     * Tags currently shown for the task; it starts as the loaded tags and is changed by updateTag
     * and by item clicks, and every write serializes it instead of taskBean.tagAry, except
     * saveHistory.
     */
    private List<TagBean> tagSmallList = new ArrayList<>();
    /**
     * Scratch list rebuilt before each write with the tag id and name only, then serialized with
     * Gson into the tagAry column.
     */
    private List<TagSimpleBean> tagSimpleList = new ArrayList<>();
    /**
     * Mirrors whether the name field has focus, so click handlers clear focus only when it is set;
     * clearing focus fires the listener that copies the name into the title.
     */
    private boolean getFocus = false;
    /**
     * Last PendingIntent created by setRemind; cancelRemind builds its own matching PendingIntent
     * rather than reading this one.
     */
    private PendingIntent pi;

    private TagSmallAdapter tagSmallAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The row as loaded: it is the baseline isChange compares against and the source of the old
     * series in saveHistory, which also updates its isRepeatEnd and repeatEndTime after writing
     * the cut row.
     */
    private TaskBean taskBean;
    /**
     * Database handles are reopened by each write method through DBManager.getIntance and closed
     * again with CloseDb once its query, update or insert is done.
     */
    private DBManager manager;
    private SQLiteDatabase database;
    private FragmentManager mFragmentManager;
    /**
     * The loaded row's chooseDatetime, kept so the date-change decisions can compare the end of
     * the stored start day with the end of the selected day; onDestroy resets it to 0.
     */
    private long parentChooseTime = 0;

    /**
     * Handler created on the thread that builds the activity, so the debounce message is handled
     * on that same thread's looper.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears the debounce flag after the delay; removeMessages also drops any copy of
                // the message still queued.
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the three init calls matters: initView wires the listeners, initData loads
        // the row and fills the views through updateView, and initTagSmallData then builds the
        // adapter over tagSmallList, which already holds the loaded tags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        ButterKnife.bind(this);

        initView();
        initData();
        initTagSmallData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as the active one in myApplication; onDestroy sets the flag back to
        // false.
        myApplication.isTaskDetailActivity = true;

        // Turns save on for a name that is already present, such as the one updateView set before
        // this watcher exists; the watcher below only reacts to later edits.
        if (taskNameEdit.getText().toString().trim().length() > 0) {
            save.setTextColor(getColor(R.color.juse));
            canSave = true;
        }

        /* 任务名称输入框监听文本改变事件*/
        taskNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a name of only spaces counts as empty: "   " greys the
                // save label and sets canSave to false.
                if (s.toString().trim().length() > 0) {
                    save.setTextColor(getColor(R.color.juse));
                    canSave = true;
                } else {
                    save.setTextColor(getColor(R.color.anhui));
                    canSave = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Resets every shared myApplication field this screen wrote, so a later screen starts from
        // no date, no time, no reminder, no project, no tags and no repeat.
        super.onDestroy();
        parentChooseTime = 0;
        myApplication.fromRepeatEnd = false;
        myApplication.isClearChooseDate = true;
        // clearRepeat also puts the repeat and repeat-end rows back to their empty state and
        // empties the shared week and month lists in place.
        clearRepeat();
        myApplication.pro_id = "";
        if (myApplication.taglis != null) {
            myApplication.taglis.clear();
        }
        if (tagSmallList != null) {
            tagSmallList.clear();
        }
        myApplication.isTaskDetailActivity = false;
        myApplication.mminute = 0;
        myApplication.mhour = 0;
        myApplication.mtime = "";
        myApplication.setSelectDate(null);
        myApplication.remindStr = "";
        myApplication.remindTime = 0;
        myApplication.isChooseTime = false;
        // dismissAllowingStateLoss is used because a plain dismiss after the activity state has
        // been saved throws; each fragment is dismissed only if it was ever created.
        if (newChTimeDialogFragment != null) {
            newChTimeDialogFragment.dismissAllowingStateLoss();
        }
        if (calendarDialogFragment != null) {
            calendarDialogFragment.dismissAllowingStateLoss();
        }
        if (remindDialogFragment != null) {
            remindDialogFragment.dismissAllowingStateLoss();
        }
        if (repeatDialogFragment != null) {
            repeatDialogFragment.dismissAllowingStateLoss();
        }
        if (repeatEndFragment != null) {
            repeatEndFragment.dismissAllowingStateLoss();
        }
        if (customRepeatFragment != null) {
            customRepeatFragment.dismissAllowingStateLoss();
        }
        if (projectDialogFragment2 != null) {
            projectDialogFragment2.dismissAllowingStateLoss();
        }
        if (tagDialogFragment2 != null) {
            tagDialogFragment2.dismissAllowingStateLoss();
        }
    }

    /**
     * Resets the repeat rows and every repeat field to its default: no repeat, frequency 1, custom
     * type "Day" (selectTypeCus 0), no last-day rule, no end, end type "Date", end time 0 and
     * empty end text.
     */
    private void clearRepeat() {
        repeat_layout.setVisibility(View.VISIBLE);
        repeat_layout2.setVisibility(View.GONE);
        repeat_end_layout2.setVisibility(View.GONE);
        repeat_end_layout.setVisibility(View.VISIBLE);
        myApplication.endSelectDate = null;
        myApplication.selectTypeCus = 0;
        myApplication.isRepeat = false;
        myApplication.frequenc = 1;
        myApplication.showRepeatStr = "";
        myApplication.isCustomRepeat = false;
        myApplication.selectTypeAll = "Day";
        myApplication.isLastMonthRepeat = false;
        myApplication.isRepeatEnd = false;
        myApplication.repeatEndCount = 0;
        myApplication.repeatEndType = "Date";
        myApplication.repeatEndTime = 0;
        myApplication.repeatEndStr = "";
        // The week and month lists are cleared in place rather than replaced, and a null list is
        // left null.
        if (myApplication.weekArry != null) {
            myApplication.weekArry.clear();
        }
        if (myApplication.monthArry != null) {
            myApplication.monthArry.clear();
        }
    }

    private void initView() {
        // The name field is focused and then cleared again further down, after the listeners are
        // set; the focus listener is attached only after that clear, so it does not fire for it.
        taskNameEdit.requestFocus();
        cancel.setOnClickListener(this);
        choose_date_layout.setOnClickListener(this);
        choose_date_layout2.setOnClickListener(this);
        remind_layout.setOnClickListener(this);
        project_layout.setOnClickListener(this);
        tag_layout.setOnClickListener(this);
        tag_layout2.setOnClickListener(this);
        save.setOnClickListener(this);
        date_x.setOnClickListener(this);
        pro_x.setOnClickListener(this);
        project_layout2.setOnClickListener(this);
        remind_layout2.setOnClickListener(this);
        remind_x.setOnClickListener(this);

        repeat_layout.setOnClickListener(this);
        repeat_layout2.setOnClickListener(this);
        repeat_x.setOnClickListener(this);
        repeat_end_layout.setOnClickListener(this);
        repeat_end_layout2.setOnClickListener(this);
        repeat_end_x.setOnClickListener(this);

        taskNameEdit.clearFocus();
        // On focus loss the title text takes the edited name, so the header shows the new name
        // before anything is saved; every click case that clears focus triggers this.
        taskNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getFocus = hasFocus;
                if (hasFocus) {
                    Log.e("onFocusChange", "hasFocus = " + hasFocus);
                } else {
                    detail_title.setText(taskNameEdit.getText().toString());
                }
            }
        });
    }

    private List<TagBean> getSqTask(String tagAry) {
        // Parses the tagAry JSON column into TagBean objects; null or empty text returns an empty
        // list without calling Gson. Each call returns a new list with new objects, which lets
        // readLocalData fill two independent lists from one column.
        List<TagBean> tags = new ArrayList<>();
        Log.e("klkl", "tagid5= " + tagAry);
        if (tagAry != null && !tagAry.equals("") && !tagAry.isEmpty()) {
            tags.addAll(GsonUtils.getInstance().fromJson(tagAry, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));
        }
        return tags;
    }

    private List<Integer> getWeekArr(String weekArry) {
        // Parses the week-day JSON array, e.g. "[2,4]" gives [2, 4]; null or empty text gives an
        // empty list.
        List<Integer> weekAry = new ArrayList<>();
        if (weekArry != null && !weekArry.equals("") && !weekArry.isEmpty()) {
            weekAry.addAll(GsonUtils.getInstance().fromJson(weekArry, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return weekAry;
    }

    private List<Integer> getMonthArr(String monthArry) {
        // Same parsing for the month-day JSON array, e.g. "[1,15]" gives [1, 15]; null or empty
        // text gives an empty list.
        List<Integer> monthAry = new ArrayList<>();
        if (monthArry != null && !monthArry.equals("") && !monthArry.isEmpty()) {
            monthAry.addAll(GsonUtils.getInstance().fromJson(monthArry, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return monthAry;
    }

    private void initData() {
        // The extra is read as is; a missing extra leaves taskId null and the query in
        // readLocalData then has no key to match.
        taskId = getIntent().getStringExtra("taskId");
        readLocalData();
    }

    private void readLocalData() {
        // Loads the row into taskBean and tagSmallList, closes the database and then calls
        // updateView, which relies on taskBean having been set by a found row.
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        // Selects every column of the tasks rows whose tasksId matches; a new TaskBean is built
        // for each row, so with several rows the last one wins.
        Cursor cursor = database.query("tasks", null, "tasksId=?",
                new String[]{
                        taskId
                }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                taskBean = new TaskBean();
                taskBean.tasksId = taskId;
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
                // The tag JSON is read once into a local string because it feeds two lists: the
                // baseline in taskBean and the editable tagSmallList.
                String tagAryStr = cursor.getString(cursor.getColumnIndex("tagAry"));
                taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                // Fills the list field whether the new TaskBean starts with a list or with null.
                if (taskBean.tagAry != null) {
                    taskBean.tagAry.clear();
                } else {
                    taskBean.tagAry = new ArrayList<>();
                }
                taskBean.tagAry.addAll(getSqTask(tagAryStr));

                if (tagSmallList != null) {
                    tagSmallList.clear();
                } else {
                    tagSmallList = new ArrayList<>();
                }
                // tagSmallList gets its own parsed copy, so removing or adding tags on screen
                // leaves taskBean.tagAry as loaded for isChange to compare against.
                tagSmallList.addAll(getSqTask(tagAryStr));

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

                // Week and month day lists are stored as JSON text and parsed into Integer lists
                // the same way as the tags.
                String weekArryStr = cursor.getString(cursor.getColumnIndex("weekArry"));
                String monthArryStr = cursor.getString(cursor.getColumnIndex("monthArry"));

                if (taskBean.weekArry != null) {
                    taskBean.weekArry.clear();
                } else {
                    taskBean.weekArry = new ArrayList<>();
                }
                taskBean.weekArry.addAll(getWeekArr(weekArryStr));

                if (taskBean.monthArry != null) {
                    taskBean.monthArry.clear();
                } else {
                    taskBean.monthArry = new ArrayList<>();
                }
                taskBean.monthArry.addAll(getMonthArr(monthArryStr));

                Log.e("klkl", "taskBean.isRepeat= " + taskBean.isRepeat);
                Log.e("klkl", "tagid4= " + taskBean.tagAry.size());
                Log.e("klkl", "taskBean.monthArry= " + taskBean.monthArry.size());
                Log.e("klkl", "taskBean.weekArry= " + taskBean.weekArry.size());
            }
        } catch (Exception e) {
            Log.e("jobDetailActivity e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
        }
        manager.CloseDb(database);
        // updateView runs after the database is closed, so the views and the shared fields are
        // filled from taskBean alone.
        updateView();
    }

    /* 设置选择时间dialog*/
    public void setCTimeDialog() {
        // Fetches the fragment manager and creates the fragment only when each is still missing;
        // when both exist nothing is recreated, so the same time-picker instance is reused.
        if (mFragmentManager == null && newChTimeDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        } else if (mFragmentManager == null && newChTimeDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && newChTimeDialogFragment == null) {
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        }
        // isAdded stops a second show of a dialog already showing, and isDestroyed stops a show
        // after the manager has been torn down; any other failure from show is caught and logged
        // instead of crashing the screen.
        if (!newChTimeDialogFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    newChTimeDialogFragment.show(mFragmentManager, "newChTimeDialogFragment");
                } catch (Exception e) {
                    Log.e("taskDetail", "error_newChTime= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 设置选择日期dialog*/
    public void setCalendarDialog() {
        // Same reuse pattern for the date picker, sharing the one mFragmentManager field with
        // every other dialog.
        if (mFragmentManager == null && calendarDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            calendarDialogFragment = new CalendarDialogFragment();
        } else if (mFragmentManager == null && calendarDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && calendarDialogFragment == null) {
            calendarDialogFragment = new CalendarDialogFragment();
        }
        if (!calendarDialogFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    calendarDialogFragment.show(mFragmentManager, "calendarDialogFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 更改选择时间数据*/
    public void updateChooseDate() {
        // Redraws the date row from myApplication.getSelectDate() and mtime; with no selected date
        // it changes nothing at all, not even the reminder colour.
        Log.e("updatechooseDate", "myApplication.getSelectDate()= " + myApplication.getSelectDate() + " " + myApplication.mtime);
        if (myApplication.getSelectDate() != null) {
            // Month text for the selected month from UIUtils.getMonthStr, put before the day
            // number in every branch below.
            String month = UIUtils.getMonthStr(myApplication.getSelectDate().getMonth());
            choose_date_layout2.setVisibility(View.VISIBLE);
            choose_date_layout.setVisibility(View.GONE);

            // A non-empty mtime means a time was picked, so isChooseTime is set here too and the
            // reminder maths below uses the time-based options.
            if (myApplication.mtime.length() > 0) {
                myApplication.isChooseTime = true;
                // getIs12_24tf() returning 0 shows mtime unchanged; any other value converts the
                // hour to a 12-hour form with AM or PM.
                if (myApplication.getIs12_24tf() == 0) {
                    date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime);
                } else {
                    // Twelve-hour text: hour 15 and minute 5 give "3:05 PM", hour 12 and minute 45
                    // give "12:45 PM" from mtime, hour 0 and minute 30 give "12:30 AM", and hour 9
                    // and minute 7 give "9:07 AM". With minutes of 10 or more the noon and morning
                    // cases reuse mtime, which already holds that hour and minute.
                    if (myApplication.mhour > 12) {
                        if (myApplication.mminute < 10) {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":0" + myApplication.mminute + " PM");
                        } else {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":" + myApplication.mminute + " PM");
                        }
                    } else if (myApplication.mhour == 12) {
                        if (myApplication.mminute < 10) {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " PM");
                        } else {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " PM");
                        }
                    } else if (myApplication.mhour == 0) {
                        if (myApplication.mminute < 10) {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " 12:0" + myApplication.mminute + " AM");
                        } else {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " 12:" + myApplication.mminute + " AM");
                        }
                    } else {
                        if (myApplication.mminute < 10) {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " AM");
                        } else {
                            date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " AM");
                        }
                    }
                }

                // A past date-time is greyed: the selected date plus mtime is parsed with
                // "yyyy-MM-dd HH:mm", which needs the date's text form to be yyyy-MM-dd, and
                // compared with UIUtils.getCurTimeNoS() in seconds.
                long curTime = UIUtils.getCurTimeNoS();
                long chooseTimeMs = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
                if (chooseTimeMs < curTime) {
                    date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                } else {
                    date_text.setTextColor(Color.BLACK);
                }
            } else {
                // Date only: a day counts as past only when it starts before today's start, so a
                // date of today stays black all day.
                myApplication.isChooseTime = false;
                date_text.setText(month + " " + myApplication.getSelectDate().getDay());
                /* 今天日期的起始时间戳秒*/
                long todayStart = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);
                long chooseTimeS = UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd");
                if (chooseTimeS < todayStart) {
                    date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                } else {
                    date_text.setTextColor(Color.BLACK);
                }

                // With only a date, a reminder row that is showing is reset to "None", because
                // jisuanRemind matches the minute- and hour-based reminder texts only while
                // isChooseTime is true.
                if (remind_layout2.getVisibility() == View.VISIBLE) {
                    if (!myApplication.isChooseTime) {
                        myApplication.remindStr = "None";
                        remind_text.setText(myApplication.remindStr);
                    }
                }
            }
            // Recomputes remindTime for the new date and recolours the reminder text.
            zhihuiRemind();
        }
    }

    private void showRemindTips() {
        // Tip shown when the reminder row is tapped before any date is set; a reminder time is
        // always derived from the selected date.
        tipRemindDialog = new TipDialog(TaskDetailActivity.this);
        tipRemindDialog.setTipText("Please set the date of reminder first.");
        tipRemindDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipRemindDialog.dismiss();
            }
        });
        tipRemindDialog.show();
    }

    /* 设置提醒dialog*/
    private void setRemindDialog() {
        // Same reuse pattern for the reminder dialog; onClick opens it from the empty row only
        // once a date is selected.
        if (mFragmentManager == null && remindDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            remindDialogFragment = new RemindDialogFragment();
        } else if (mFragmentManager == null && remindDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && remindDialogFragment == null) {
            remindDialogFragment = new RemindDialogFragment();
        }
        if (!remindDialogFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    remindDialogFragment.show(mFragmentManager, "remindDialogFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error_remind= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 更改提醒数据*/
    public void updateRemind() {
        // Shows the filled reminder row with myApplication.remindStr, then recomputes remindTime
        // and its colour through zhihuiRemind.
        remind_layout.setVisibility(View.GONE);
        remind_layout2.setVisibility(View.VISIBLE);
        remind_text.setText(myApplication.remindStr);
        zhihuiRemind();
    }

    private void zhihuiRemind() {
        // jisuanRemind must run first because the colour test below reads the remindTime it
        // writes.
        jisuanRemind();
        long curTime = UIUtils.getCurTimeNoS();
        // A remindTime of 0 is always below the current time, so "None" or an empty reminder is
        // shown in grey.
        if (myApplication.remindTime < curTime) {
            remind_text.setTextColor(getResources().getColor(R.color.qianhuise));
        } else {
            remind_text.setTextColor(Color.BLACK);
        }
    }

    private void jisuanRemind() {
        // Turns the reminder text into an absolute reminder time in seconds, stored in
        // myApplication.remindTime. The task time is the selected date at mtime when a time is
        // chosen, otherwise the start of the selected date. Empty text or "None" gives 0, and text
        // that matches none of the options leaves remindTime as it was.
        long taskTime = 0;
        String chooseDate = "";
        if (myApplication.isChooseTime) {
            chooseDate = myApplication.getSelectDate() + " " + myApplication.mtime;
            taskTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd HH:mm");
        } else {
            // With no selected date, taskTime stays 0 and chooseDate stays empty.
            if (myApplication.getSelectDate() != null) {
                chooseDate = "" + myApplication.getSelectDate();
                taskTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd");
            }
        }
        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On time")) {
                    myApplication.remindTime = taskTime;
                } else if (myApplication.remindStr.equals("5 minutes before")) {
                    // Time-based options subtract seconds from the task time: a task at 14:30 with
                    // "15 minutes before" gives taskTime - 900, i.e. 14:15, and "1 days before"
                    // subtracts 86400 for the same time a day earlier.
                    myApplication.remindTime = taskTime - 5 * 60;
                } else if (myApplication.remindStr.equals("10 minutes before")) {
                    myApplication.remindTime = taskTime - 10 * 60;
                } else if (myApplication.remindStr.equals("15 minutes before")) {
                    myApplication.remindTime = taskTime - 15 * 60;
                } else if (myApplication.remindStr.equals("30 minutes before")) {
                    myApplication.remindTime = taskTime - 30 * 60;
                } else if (myApplication.remindStr.equals("1 hours before")) {
                    myApplication.remindTime = taskTime - 60 * 60;
                } else if (myApplication.remindStr.equals("2 hours before")) {
                    myApplication.remindTime = taskTime - 120 * 60;
                } else if (myApplication.remindStr.equals("1 days before")) {
                    myApplication.remindTime = taskTime - 24 * 60 * 60;
                }
            } else {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    // Date-only options count from the start of the selected day: "On day of
                    // event(9 AM)" adds 32400 seconds for 09:00 and "On day of event(6 PM)" adds
                    // 64800 for 18:00.
                    myApplication.remindTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd") + 9 * 60 * 60;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd") + 18 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    // "1 days before(9 AM)" gives day start - 86400 + 32400, i.e. 09:00 on the
                    // previous day, and the 6 PM variant gives 18:00 on the previous day; the
                    // texts must match exactly, including the missing space in "(6PM)".
                    myApplication.remindTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd") - 24 * 60 * 60 + 9 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(chooseDate, "yyyy-MM-dd") - 24 * 60 * 60 + 18 * 60 * 60;
                }
            }
        }
    }

    /* 设置项目dialog*/
    private void setProjectDialog() {
        // Same reuse pattern for the project dialog; the click cases put the current proId into
        // myApplication.pro_id before it opens.
        if (mFragmentManager == null && projectDialogFragment2 == null) {
            mFragmentManager = getSupportFragmentManager();
            projectDialogFragment2 = new ProjectDialogFragment2();
        } else if (mFragmentManager == null && projectDialogFragment2 != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && projectDialogFragment2 == null) {
            projectDialogFragment2 = new ProjectDialogFragment2();
        }
        if (!projectDialogFragment2.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    projectDialogFragment2.show(mFragmentManager, "projectDialogFragment2");
                } catch (Exception e) {
                    Log.e("newTask", "error_pro= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 更改项目数据*/
    public void updatePro(ProBean proSelect) {
        // Shows the filled project row and keeps the chosen project as mProBean, which isChange
        // and every write read.
        project_layout.setVisibility(View.GONE);
        project_layout2.setVisibility(View.VISIBLE);

        String proName = proSelect.projectName;
        // Names longer than 15 characters are cut to 14 plus "...": a 20-character name shows as
        // 17 characters, while a 15-character name is shown unchanged.
        if (proName.length() > 15) {
            proName = proSelect.projectName.substring(0, 14) + "...";
        }
        newTask_pro_text.setText(proName);
        mProBean = proSelect;
        Log.e("udatepro", "mproBean= " + mProBean.projectName);
    }

    /* 设置标签dialog*/
    private void setTagDialog() {
        // Same reuse pattern for the tag dialog; the click cases copy tagSmallList into
        // myApplication.taglis before it opens.
        if (mFragmentManager == null && tagDialogFragment2 == null) {
            mFragmentManager = getSupportFragmentManager();
            tagDialogFragment2 = new TagDialogFragment2();
        } else if (mFragmentManager == null && tagDialogFragment2 != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && tagDialogFragment2 == null) {
            tagDialogFragment2 = new TagDialogFragment2();
        }
        if (!tagDialogFragment2.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    tagDialogFragment2.show(mFragmentManager, "tagDialogFragment2");
                } catch (Exception e) {
                    Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 更改标签数据*/
    public void updateTag(List<TagBean> tagList) {
        Log.e("tagSmallAdapter", "updateTag = ");
        // An empty tagList switches back to the empty "add tag" row; otherwise the list row shows.
        if (tagList.size() > 0) {
            tag_layout.setVisibility(View.GONE);
            tag_layout2.setVisibility(View.VISIBLE);
        } else {
            tag_layout.setVisibility(View.VISIBLE);
            tag_layout2.setVisibility(View.GONE);
        }
        // tagSmallList is cleared and refilled in place before the adapter is told to redraw.
        if (tagSmallList != null) {
            tagSmallList.clear();
        } else {
            tagSmallList = new ArrayList<>();
        }
        tagSmallList.addAll(tagList);
        tagSmallAdapter.notifyDataSetChanged();
    }

    private void initTagSmallData() {
        // Builds a vertical list over tagSmallList and wires item clicks; it runs after
        // readLocalData, so the loaded tags show at once.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagSmall_rv.setLayoutManager(linearLayoutManager);

        tagSmallAdapter = new TagSmallAdapter(this, tagSmallList);
        tagSmall_rv.setAdapter(tagSmallAdapter);
        initTagSmallEvent();
    }

    private void initTagSmallEvent() {
        tagSmallAdapter.setOnItemClick(new TagSmallAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("tagSmallAdapter", "position = " + position);
                // Removes the clicked tag from the on-screen list only; the stored row changes on
                // save, when isChange sees that the tag lists differ.
                tagSmallList.remove(position);
                Log.e("tagSmallAdapter", "tagSmallList = " + tagSmallList.size());
                // When the last tag goes, the rows switch back to the empty "add tag" row instead
                // of redrawing the list.
                if (tagSmallList.size() > 0) {
                    tagSmallAdapter.notifyDataSetChanged();
                } else {
                    Log.e("tagSmallAdapter", "tagSmallListwwww = ");
                    tag_layout.setVisibility(View.VISIBLE);
                    tag_layout2.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateView() {
        // Keeps the stored start for the later date-change decisions, and fills the title and the
        // name field from the loaded name.
        parentChooseTime = taskBean.chooseDatetime;
        detail_title.setText(taskBean.taskName);

        /* 更改任务名称*/
        taskNameEdit.setText(taskBean.taskName);

        /* 更改选择时间*/
        if (taskBean.chooseDatetime > 0) {
            // A chooseDatetime of 0 means the task has no date; otherwise the stored seconds
            // become the selected CalendarDate and isClearChooseDate is set to false.
            CalendarDate chooseDate = UIUtils.timeStampToCD(taskBean.chooseDatetime);
            myApplication.setSelectDate(chooseDate);
            myApplication.isClearChooseDate = false;
            Log.e("updateView", "selectDate= " + UIUtils.timeStampToString("" + taskBean.chooseDatetime, "yyyy-MM-dd"));
            Log.e("updateView", "selectDate= " + myApplication.getSelectDate());
            if (taskBean.isChooseTime == 1) {
                myApplication.isChooseTime = true;
                // With a stored time, mhour and mminute are taken from the stored timestamp, so
                // the edit screen starts from the saved time of day.
                myApplication.mhour = UIUtils.getHour(taskBean.chooseDatetime);
                myApplication.mminute = UIUtils.getMinute(taskBean.chooseDatetime);
                // mtime is built as the time picker builds it, with a two-digit minute: 9 and 5
                // give "9:05".
                myApplication.mtime = myApplication.mhour + ":" + (myApplication.mminute < 10 ? "0" : "") + myApplication.mminute;
            } else {
                myApplication.isChooseTime = false;
            }
            if (myApplication.getSelectDate() != null) {
                String month = UIUtils.getMonthStr(myApplication.getSelectDate().getMonth());
                choose_date_layout2.setVisibility(View.VISIBLE);
                choose_date_layout.setVisibility(View.GONE);
                Log.e("shianwenti", "11223= " + myApplication.mtime);
                // The date text is built the same way as in updateChooseDate, with the same
                // 24-hour and 12-hour branches.
                if (myApplication.mtime.length() > 0) {
                    Log.e("shianwenti", "1122= " + myApplication.mtime);
                    myApplication.isChooseTime = true;
                    if (myApplication.getIs12_24tf() == 0) {
                        date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime);
                    } else {
                        if (myApplication.mhour > 12) {
                            if (myApplication.mminute < 10) {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":0" + myApplication.mminute + " PM");
                            } else {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":" + myApplication.mminute + " PM");
                            }
                        } else if (myApplication.mhour == 12) {
                            if (myApplication.mminute < 10) {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " PM");
                            } else {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " PM");
                            }
                        } else if (myApplication.mhour == 0) {
                            if (myApplication.mminute < 10) {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " 12:0" + myApplication.mminute + " AM");
                            } else {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " 12:" + myApplication.mminute + " AM");
                            }
                        } else {
                            if (myApplication.mminute < 10) {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " AM");
                            } else {
                                date_text.setText(month + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " AM");
                            }
                        }
                    }
                    // The colour test here uses the stored chooseDatetime directly instead of
                    // re-parsing the text, so a saved 09:00 task is grey once 09:00 has passed.
                    long curTime = UIUtils.getCurTimeNoS();
                    if (taskBean.chooseDatetime < curTime) {
                        date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                    } else {
                        date_text.setTextColor(Color.BLACK);
                    }
                } else {
                    myApplication.isChooseTime = false;
                    date_text.setText(month + " " + myApplication.getSelectDate().getDay());
                    /* 今天日期的起始时间戳秒*/
                    long todayStart = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);
                    // Date only: the stored timestamp is the start of that day, so it is grey only
                    // when that day started before today's start.
                    if (taskBean.chooseDatetime < todayStart) {
                        date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                    } else {
                        date_text.setTextColor(Color.BLACK);
                    }
                }
            }
        } else {
            // No stored date: only the cleared flag is set, and the date row keeps its empty
            // state.
            myApplication.isClearChooseDate = true;
        }

        /* 更改备注*/
        note.setText(taskBean.taskNotes);

        /* 更改提醒*/
        if (taskBean.reminderTimeStr.length() > 0) {
            remind_layout.setVisibility(View.GONE);
            remind_layout2.setVisibility(View.VISIBLE);
            remind_text.setText(taskBean.reminderTimeStr);
        }
        myApplication.remindStr = taskBean.reminderTimeStr;
        myApplication.remindTime = taskBean.reminderTime;

        long curTime = UIUtils.getCurTimeNoS();
        // A past reminder is greyed here; no colour is set when it is still ahead.
        if (myApplication.remindTime < curTime) {
            remind_text.setTextColor(getResources().getColor(R.color.qianhuise));
        }

        /* 更改项目名称*/
        if (taskBean.projectuuid.length() > 0) {
            project_layout.setVisibility(View.GONE);
            project_layout2.setVisibility(View.VISIBLE);

            String proName = taskBean.projectName;
            if (proName.length() > 15) {
                proName = taskBean.projectName.substring(0, 14) + "...";
            }
            newTask_pro_text.setText(proName);
            mProBean = new ProBean();
            mProBean.projectName = taskBean.projectName;
            mProBean.proId = taskBean.projectuuid;
            mProBean.projectColorStr = taskBean.projectColorStr;
        }

        /* 更改标签名称*/
        if (taskBean.tagAry.size() > 0) {
            if (tagSmallList != null) {
                tagSmallList.clear();
            } else {
                tagSmallList = new ArrayList<>();
            }
            tagSmallList.addAll(taskBean.tagAry);
            tag_layout.setVisibility(View.GONE);
            tag_layout2.setVisibility(View.VISIBLE);
        } else {
            tag_layout.setVisibility(View.VISIBLE);
            tag_layout2.setVisibility(View.GONE);
        }

        /* 更改重复规则*/
        Log.e("isChange", "taskBean.isRepeat= " + taskBean.isRepeat);
        // The row stores flags as 0 or 1 and myApplication holds booleans; any non-zero value
        // counts as true.
        if (taskBean.isRepeat == 0) {
            myApplication.isRepeat = false;
        } else {
            myApplication.isRepeat = true;
        }
        Log.e("isChange", "myApplication.isRepeat2= " + myApplication.isRepeat);
        myApplication.frequenc = taskBean.frequenc;
        myApplication.showRepeatStr = taskBean.showRepeatStr;
        if (taskBean.isCustomRepeat == 0) {
            myApplication.isCustomRepeat = false;
        } else {
            myApplication.isCustomRepeat = true;
        }
        myApplication.selectTypeAll = taskBean.selectTypeAll;
        // The shared week and month lists are refilled in place with copies of the loaded values,
        // so edits to them leave taskBean's lists as the baseline.
        if (myApplication.weekArry != null) {
            myApplication.weekArry.clear();
        } else {
            myApplication.weekArry = new ArrayList<>();
        }
        myApplication.weekArry.addAll(taskBean.weekArry);
        if (myApplication.monthArry != null) {
            myApplication.monthArry.clear();
        } else {
            myApplication.monthArry = new ArrayList<>();
        }
        myApplication.monthArry.addAll(taskBean.monthArry);
        if (taskBean.isLastMonthRepeat == 0) {
            myApplication.isLastMonthRepeat = false;
        } else {
            myApplication.isLastMonthRepeat = true;
        }
        if (taskBean.isRepeatEnd == 0) {
            myApplication.isRepeatEnd = false;
        } else {
            myApplication.isRepeatEnd = true;
        }
        myApplication.repeatEndCount = taskBean.repeatEndCount;
        myApplication.repeatEndType = taskBean.repeatEndType;
        myApplication.repeatEndTime = taskBean.repeatEndTime;
        myApplication.repeatEndStr = taskBean.repeatEndStr;

        // selectTypeCus is the index form of selectTypeAll, with Day 0, Week 1 and Month 2, the
        // reverse of the mapping in updateCustomRepeat; a non-custom repeat leaves it as it was.
        if (myApplication.isCustomRepeat) {
            if (myApplication.selectTypeAll.equals("Day")) {
                myApplication.selectTypeCus = 0;
            } else if (myApplication.selectTypeAll.equals("Week")) {
                myApplication.selectTypeCus = 1;
            } else if (myApplication.selectTypeAll.equals("Month")) {
                myApplication.selectTypeCus = 2;
            }
        }

        Log.e("isChange", "myApplication.isRepeat= " + myApplication.isRepeat);
        // The repeat row shows the stored rule text only when the row repeats.
        if (myApplication.isRepeat) {
            Log.e("isChange", "myApplication.isRepeat= " + myApplication.isRepeat);
            repeat_layout.setVisibility(View.GONE);
            repeat_layout2.setVisibility(View.VISIBLE);
            repeat_text.setText(myApplication.showRepeatStr);
        } else {
            repeat_layout.setVisibility(View.VISIBLE);
            repeat_layout2.setVisibility(View.GONE);
        }

        // With an end set, the end row shows its stored text and endSelectDate is rebuilt from
        // repeatEndTime for the end-date picker.
        if (myApplication.isRepeatEnd) {
            repeat_end_layout.setVisibility(View.GONE);
            repeat_end_layout2.setVisibility(View.VISIBLE);
            repeat_end_text.setText(myApplication.repeatEndStr);
            myApplication.endSelectDate = UIUtils.timeStampToCD(myApplication.repeatEndTime);
        } else {
            repeat_end_layout.setVisibility(View.VISIBLE);
            repeat_end_layout2.setVisibility(View.GONE);
        }
    }

    private boolean isChange() {
        /* 判断标签*/
        if (taskBean.tagAry.size() == tagSmallList.size()) {
            int tagCount = 0;
            for (int i = 0; i < tagSmallList.size(); i++) {
                int success = 0;
                for (int j = 0; j < taskBean.tagAry.size(); j++) {
                    // Only this direction is checked, so a shown list [A, A] against a stored [A,
                    // B] finds every entry and counts as unchanged.
                    if (tagSmallList.get(i).taguuid.equals(taskBean.tagAry.get(j).taguuid)) {
                        success = 1;
                        break;
                    }
                }
                if (success == 0) {
                    tagCount++;
                }
            }
            if (tagCount > 0) {
                return true;
            }

            /* 判断重复*/
            if (taskBean.weekArry.size() == myApplication.weekArry.size()) {
                /* 判断星期几的重复*/
                int weekCount = 0;
                // Week days are compared as Integer values with equals, so [2, 4] against [4, 2]
                // counts as unchanged.
                for (int i = 0; i < myApplication.weekArry.size(); i++) {
                    int success = 0;
                    for (int j = 0; j < taskBean.weekArry.size(); j++) {
                        if (myApplication.weekArry.get(i).equals(taskBean.weekArry.get(j))) {
                            success = 1;
                            break;
                        }
                    }
                    if (success == 0) {
                        weekCount++;
                    }
                }
                if (weekCount > 0) {
                    return true;
                }

                /* 判断几号的重复*/
                if (taskBean.monthArry.size() == myApplication.monthArry.size()) {
                    int monthCount = 0;
                    // Month days are compared the same way after the sizes match, so [1, 15]
                    // against [15, 1] counts as unchanged.
                    for (int i = 0; i < myApplication.monthArry.size(); i++) {
                        int success = 0;
                        for (int j = 0; j < taskBean.monthArry.size(); j++) {
                            if (myApplication.monthArry.get(i).equals(taskBean.monthArry.get(j))) {
                                success = 1;
                                break;
                            }
                        }
                        if (success == 0) {
                            monthCount++;
                        }
                    }
                    if (monthCount > 0) {
                        return true;
                    }

                    /* 判断 任务名称*/
                    String nameEdit = taskNameEdit.getText().toString();

                    /* 判断选择日期时间*/
                    long chooseTime = 0;
                    // The edited start is rebuilt the same way the writes build it, at mtime or at
                    // the day start, so an unchanged date and time gives exactly the stored
                    // chooseDatetime.
                    if (myApplication.isChooseTime) {
                        chooseTime = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
                    } else {
                        if (myApplication.getSelectDate() != null) {
                            chooseTime = UIUtils.StringTotimeStamp("" + myApplication.getSelectDate(), "yyyy-MM-dd");
                        }
                    }
                    // The time flag is compared as 0 or 1, matching the column.
                    int is = myApplication.isChooseTime ? 1 : 0;

                    /* 判断备注*/
                    String noteStr = note.getText().toString();

                    /* 判断项目*/
                    String proid = "";
                    // proid stays empty when no project is chosen, which matches a stored empty
                    // projectuuid.
                    if (mProBean != null) {
                        proid = mProBean.proId;
                    }
                    Log.e("isChange", "proid= " + taskBean.projectuuid);
                    Log.e("isChange", "proid2= " + proid);

                    // Each differing field logs its own event name through UIUtils.logEvent; only
                    // the boolean returned at the end decides whether anything is written.
                    if (!nameEdit.equals(taskBean.taskName)) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_NAME");
                    }

                    if (taskBean.chooseDatetime != chooseTime) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_DATE");
                    }

                    if (taskBean.isChooseTime != is) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_DATE_TIME");
                    }

                    if (!taskBean.projectuuid.equals(proid)) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_PROJECT");
                    }

                    if (!noteStr.equals(taskBean.taskNotes)) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_NOTE");
                    }

                    if (myApplication.remindTime != taskBean.reminderTime) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_REMINDER");
                    }

                    // Both reminder checks log the same event name, so a change in both the text
                    // and the time logs it twice.
                    if (!myApplication.remindStr.equals(taskBean.reminderTimeStr)) {
                        UIUtils.logEvent(TaskDetailActivity.this, "TASK2_B_REMINDER");
                    }

                    int isRepeat = myApplication.isRepeat ? 1 : 0;
                    int isCustomRepeat = myApplication.isCustomRepeat ? 1 : 0;
                    int isLastMonthRepeat = myApplication.isLastMonthRepeat ? 1 : 0;
                    int isRepeatEnd = myApplication.isRepeatEnd ? 1 : 0;
                    // Every scalar field has to match for "unchanged": a single difference in
                    // name, start, time flag, project, note, reminder or any repeat setting makes
                    // the result true.
                    if (nameEdit.equals(taskBean.taskName) && taskBean.chooseDatetime == chooseTime
                            && taskBean.isChooseTime == is
                            && taskBean.projectuuid.equals(proid) && noteStr.equals(taskBean.taskNotes) &&
                            myApplication.remindTime == taskBean.reminderTime && myApplication.remindStr.equals(taskBean.reminderTimeStr)
                            && (taskBean.isRepeatEnd == isRepeatEnd)
                            && (taskBean.isLastMonthRepeat == isLastMonthRepeat) &&
                            (taskBean.isLastMonthRepeat == isLastMonthRepeat) && (taskBean.isCustomRepeat == isCustomRepeat) &&
                            (taskBean.isRepeat == isRepeat) && (taskBean.frequenc == myApplication.frequenc) &&
                            taskBean.selectTypeAll.equals(myApplication.selectTypeAll) && (taskBean.repeatEndCount == myApplication.repeatEndCount) &&
                            taskBean.repeatEndType.equals(myApplication.repeatEndType) && (taskBean.repeatEndTime == myApplication.repeatEndTime)
                            && taskBean.showRepeatStr.equals(myApplication.showRepeatStr)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same comparison as isChange, but it leaves out isRepeat and logs no events; used when the
     * day itself is unchanged, so chooseDatetime is compared with that day at the chosen time, or
     * with the day alone when no time is chosen.
     */
    private boolean isOtherChanged() {
        /* 判断标签*/
        if (taskBean.tagAry.size() == tagSmallList.size()) {
            int tagCount = 0;
            for (int i = 0; i < tagSmallList.size(); i++) {
                int success = 0;
                for (int j = 0; j < taskBean.tagAry.size(); j++) {
                    if (tagSmallList.get(i).taguuid.equals(taskBean.tagAry.get(j).taguuid)) {
                        success = 1;
                        break;
                    }
                }
                if (success == 0) {
                    tagCount++;
                }
            }
            if (tagCount > 0) {
                return true;
            }

            /* 判断重复*/
            if (taskBean.weekArry.size() == myApplication.weekArry.size()) {
                /* 判断星期几的重复*/
                int weekCount = 0;
                for (int i = 0; i < myApplication.weekArry.size(); i++) {
                    int success = 0;
                    for (int j = 0; j < taskBean.weekArry.size(); j++) {
                        if (myApplication.weekArry.get(i).equals(taskBean.weekArry.get(j))) {
                            success = 1;
                            break;
                        }
                    }
                    if (success == 0) {
                        weekCount++;
                    }
                }
                if (weekCount > 0) {
                    return true;
                }

                /* 判断几号的重复*/
                if (taskBean.monthArry.size() == myApplication.monthArry.size()) {
                    int monthCount = 0;
                    for (int i = 0; i < myApplication.monthArry.size(); i++) {
                        int success = 0;
                        for (int j = 0; j < taskBean.monthArry.size(); j++) {
                            if (myApplication.monthArry.get(i).equals(taskBean.monthArry.get(j))) {
                                success = 1;
                                break;
                            }
                        }
                        if (success == 0) {
                            monthCount++;
                        }
                    }
                    if (monthCount > 0) {
                        return true;
                    }

                    /* 判断 任务名称*/
                    String nameEdit = taskNameEdit.getText().toString();

                    /* 判断选择日期时间*/
                    int is = myApplication.isChooseTime ? 1 : 0;

                    /* 判断备注*/
                    String noteStr = note.getText().toString();

                    /* 判断项目*/
                    String proid = "";
                    if (mProBean != null) {
                        proid = mProBean.proId;
                    }
                    Log.e("isChange", "proid= " + taskBean.projectuuid);
                    Log.e("isChange", "proid2= " + proid);

                    int isCustomRepeat = myApplication.isCustomRepeat ? 1 : 0;
                    int isLastMonthRepeat = myApplication.isLastMonthRepeat ? 1 : 0;
                    int isRepeatEnd = myApplication.isRepeatEnd ? 1 : 0;

                    Log.e("Taskdetail", "555=");

                    // getSingleTime rebuilds the stored day at the current mtime, so an edit of
                    // the time of day from 09:00 to 10:00 rebuilds 10:00, which no longer equals
                    // the stored 09:00, and the result is true.
                    if (nameEdit.equals(taskBean.taskName) && taskBean.chooseDatetime == getSingleTime(taskBean.chooseDatetime) && taskBean.isChooseTime == is
                            && taskBean.projectuuid.equals(proid) && noteStr.equals(taskBean.taskNotes) &&
                            myApplication.remindTime == taskBean.reminderTime && myApplication.remindStr.equals(taskBean.reminderTimeStr)
                            && (taskBean.isRepeatEnd == isRepeatEnd)
                            && (taskBean.isLastMonthRepeat == isLastMonthRepeat) &&
                            (taskBean.isLastMonthRepeat == isLastMonthRepeat) && (taskBean.isCustomRepeat == isCustomRepeat) &&
                            (taskBean.frequenc == myApplication.frequenc) &&
                            taskBean.selectTypeAll.equals(myApplication.selectTypeAll) && (taskBean.repeatEndCount == myApplication.repeatEndCount) &&
                            taskBean.repeatEndType.equals(myApplication.repeatEndType) && (taskBean.repeatEndTime == myApplication.repeatEndTime)
                            && taskBean.showRepeatStr.equals(myApplication.showRepeatStr)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void judgeChangeAndDelRepeat() {
        // Save path for a task that repeated before and still repeats. Every comparison uses
        // end-of-day timestamps, so only the day matters: parentEnd ends the stored start day,
        // nowChooseTimeEnd ends the selected day and repeatEnd ends the old series. A changed day
        // either moves the stored row's start in place or splits the series with saveHistory and
        // inserts the rest as a new row. An unchanged day with other edits splits or updates at
        // the day in myApplication.clickDateTime.
        Log.e("Taskdetail", "changeTaskRepeat=");
        /* 今天的截止时间戳秒*/
        long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long parentEnd = UIUtils.getDayEnd(parentChooseTime);
        // With no end, Long.MAX_VALUE makes every "nowChooseTimeEnd > repeatEnd" test false, so
        // those branches take the split path.
        long repeatEnd = taskBean.isRepeatEnd == 1 ? UIUtils.getDayEnd(taskBean.repeatEndTime) : Long.MAX_VALUE;
        long nowChooseTime = 0, nowChooseTimeEnd = 0;
        // Both values hold the end of the selected day; without a selected date they stay 0, which
        // leads to the non-repeating update at the bottom.
        if (myApplication.getSelectDate() != null) {
            nowChooseTime = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
            nowChooseTimeEnd = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
        }
        Log.e("Taskdetail", "nowChooseTimeEnd=" + UIUtils.timeStampToString("" + nowChooseTimeEnd, "yyyy-MM-dd"));

        if (nowChooseTimeEnd > 0) {
            /* 日期是否有变动*/
            if (nowChooseTimeEnd != parentEnd) {
                // Stored start before today: only a selected day of today or later is handled, and
                // an earlier selected day writes nothing.
                if (parentEnd < todayEnd) {
                    /* 主任务时间小于今天：日期变动
                     * 1、当前任务变成历史，保存结束日期为当前日期-1.
                     * 2、修改任务日期，创建新任务，继承原任务重复的其他参数，将重复结束日期设为之前结束日期*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        // A selected day after the old series has ended leaves the old row as it
                        // is and inserts the edited task as a new series. Otherwise the old row is
                        // cut at the selected day and the new row continues from it. E.g. stored
                        // start day 1, selected day 10 and end day 30: saveHistory makes the old
                        // row end on day 9, and the new row starts on day 10.
                        if (nowChooseTimeEnd > repeatEnd) {
                            /* 保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                            Log.e("dededed", "111");
                            saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                        } else {
                            /* 1、保存历史，修改任务日期*/
                            Log.e("dededed", "222");
                            saveHistory(nowChooseTime);
                            /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                            saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                        }
                    }
                } else if (parentEnd == todayEnd) {
                    /* 主任务日期=今天：日期变动
                     * 1、当前任务变成历史，保存结束日期为当前日期-1.
                     * 2、修改任务日期，创建新任务，继承原任务重复的其他参数，将重复结束日期设为之前结束日期*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        // Stored start is today: here the selected day is later than today, and
                        // the same split-or-new rule applies.
                        if (nowChooseTimeEnd > parentEnd) {
                            if (nowChooseTimeEnd > repeatEnd) {
                                /* 保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                Log.e("dededed", "333");
                                saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                            } else {
                                /* 1、保存历史，修改任务日期*/
                                Log.e("dededed", "444");
                                saveHistory(nowChooseTime);
                                /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                            }
                        }
                    }
                } else if (parentEnd > todayEnd) {
                    /* 主任务时间>今天，日期变动*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        // Stored start after today: an earlier selected day, still today or later,
                        // moves the start of the same row with updateTaskWithRepeat, so nothing of
                        // the series lies before it to keep.
                        if (nowChooseTimeEnd < parentEnd) {
                            /* A）选择日期<主任务日期，更新主任务时间，继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                            Log.e("dededed", "555");
                            updateTaskWithRepeat();
                        } else if (nowChooseTimeEnd > parentEnd) {
                            /* B）选择日期>主任务日期，修改任务日期，创建新任务，继承原任务重复的其他参数，
                             * 将重复结束日期设为之前结束日期*/
                            if (nowChooseTimeEnd > repeatEnd) {
                                /* 保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                Log.e("dededed", "666");
                                // A later selected day is split the same way as above: a new row
                                // alone past the old end, or saveHistory followed by the new row.
                                saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                            } else {
                                /* 1、保存历史，修改任务日期*/
                                Log.e("dededed", "777");
                                saveHistory(nowChooseTime);
                                /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskHaveRepeat(myApplication.getSelectDate().toString());
                            }
                        }
                    }
                }
            } else {
                /* 日期未变动*/
                /* 判断其他是否改变*/
                Log.e("Taskdetail", "isOtherChanged= " + isOtherChanged());
                // Day unchanged: the edit applies from the day in myApplication.clickDateTime.
                Log.e("Taskdetail", "myApplication.clickDateTime=" + UIUtils.timeStampToString("" + myApplication.clickDateTime, "yyyy-MM-dd"));
                if (isOtherChanged()) {
                    Log.e("dededed", "888");
                    // clickDateEnd ends the day in clickDateTime. A day after the stored start
                    // splits there: e.g. stored start day 1 and clicked day 5 make the old row end
                    // on day 4 and the new row start on day 5. The stored start day itself updates
                    // the row in place, and an earlier day writes nothing.
                    long clickDateEnd = UIUtils.getDayEnd(myApplication.clickDateTime);
                    String clickDate = UIUtils.timeStampToString("" + clickDateEnd, "yyyy-MM-dd");
                    if (clickDateEnd > parentEnd) {
                        Log.e("dededed", "999");
                        /* 1、保存历史，修改任务日期*/
                        saveHistory(clickDateEnd);

                        CalendarDate clickDateCD = UIUtils.timeStampToCD(clickDateEnd);
                        // The clicked day becomes the selected date before the save, because
                        // jisuanRemind and getRepeatEndTimeFromCount read getSelectDate() rather
                        // than the clickDate string.
                        myApplication.setSelectDate(clickDateCD);

                        /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                        saveNewTaskHaveRepeat(clickDate);
                    } else if (clickDateEnd == parentEnd) {
                        Log.e("dededed", "101010");
                        CalendarDate clickDateCD = UIUtils.timeStampToCD(clickDateEnd);
                        myApplication.setSelectDate(clickDateCD);
                        /* 更新主任务：继承原任务重复参数，修改1-3中的任一日期+时间*/
                        updateTaskWithRepeat();
                    }
                }
            }
        } else {
            // Without a selected date the task is written with no repeat and no reminder, as a
            // plain non-repeating update.
            clearRepeat();
            myApplication.remindTime = 0;
            updateTaskNoRepeat();
        }
    }

    private void repeatToNoRepeat() {
        /* 今天的截止时间戳秒*/
        long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long parentEnd = UIUtils.getDayEnd(parentChooseTime);
        // Long.MAX_VALUE again stands for a series without an end, so the split branches below are
        // taken.
        long repeatEnd = taskBean.isRepeatEnd == 1 ? UIUtils.getDayEnd(taskBean.repeatEndTime) : Long.MAX_VALUE;
        long nowChooseTime = 0, nowChooseTimeEnd = 0;
        if (myApplication.getSelectDate() != null) {
            nowChooseTime = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
            nowChooseTimeEnd = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
        }

        if (nowChooseTimeEnd > 0) {
            /* 日期是否有变动*/
            if (nowChooseTimeEnd != parentEnd) {
                if (parentEnd < todayEnd) {
                    /* 主任务时间小于今天：日期变动
                     * 1、当前任务变成历史，保存结束日期为当前日期-1.
                     * 2、修改任务日期，创建新任务，继承原任务重复的其他参数，将重复结束日期设为之前结束日期*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        Log.e("Taskdetail", "9=");
                        // Selected day after the old series has ended: only the new single-date
                        // row is inserted, and the old row is left as it is.
                        if (nowChooseTimeEnd > repeatEnd) {
                            saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                        } else {
                            Log.e("Taskdetail", "10=");
                            /* 1、保存历史，修改任务日期*/
                            saveHistory(nowChooseTime);
                            /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                            saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                        }
                    }
                } else if (parentEnd == todayEnd) {
                    /* 主任务日期=今天：日期变动
                     * 1、当前任务变成历史，保存结束日期为当前日期-1.
                     * 2、修改任务日期，创建新任务，继承原任务重复的其他参数，将重复结束日期设为之前结束日期*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        if (nowChooseTimeEnd > parentEnd) {
                            if (nowChooseTimeEnd > repeatEnd) {
                                Log.e("Taskdetail", "11=");
                                /* 保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                            } else {
                                /* 1、保存历史，修改任务日期*/
                                Log.e("Taskdetail", "12=");
                                saveHistory(nowChooseTime);
                                /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                            }
                        }
                    }
                } else if (parentEnd > todayEnd) {
                    /* 主任务时间>今天，日期变动*/
                    if (nowChooseTimeEnd >= todayEnd) {
                        if (nowChooseTimeEnd < parentEnd) {
                            /* A）选择日期<主任务日期，更新主任务时间，继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                            Log.e("Taskdetail", "13=");
                            // Earlier selected day with a stored start after today: the same row
                            // is rewritten as a single-date task on the selected day, and its
                            // series alarms are cancelled.
                            updateTaskDelRepeat(myApplication.getSelectDate().toString());
                        } else if (nowChooseTimeEnd > parentEnd) {
                            /* B）选择日期>主任务日期，修改任务日期，创建新任务，继承原任务重复的其他参数，
                             * 将重复结束日期设为之前结束日期*/
                            if (nowChooseTimeEnd > repeatEnd) {
                                Log.e("Taskdetail", "14=");
                                /* 保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                            } else {
                                /* 1、保存历史，修改任务日期*/
                                Log.e("Taskdetail", "15=");
                                saveHistory(nowChooseTime);
                                /* 2、保存新任务：继承原任务参数，修改任务1-3中的谋一个日期+时间*/
                                saveNewTaskNoRepeat(myApplication.getSelectDate().toString());
                            }
                        }
                    }
                }
            } else {
                /* 日期未变动*/
                /* 判断其他是否改变*/
                Log.e("Taskdetail", "222=");
                if (isOtherChanged()) {
                    Log.e("Taskdetail", "8=");
                    // Same clicked-day rule as in judgeChangeAndDelRepeat: a later day splits and
                    // inserts a single-date row, and the stored start day rewrites the row in
                    // place without its repeat.
                    long clickDateEnd = UIUtils.getDayEnd(myApplication.clickDateTime);
                    String clickDate = UIUtils.timeStampToString("" + clickDateEnd, "yyyy-MM-dd");
                    if (clickDateEnd > parentEnd) {
                        /* 1、保存历史，修改任务日期*/
                        Log.e("Taskdetail", "20=");
                        saveHistory(clickDateEnd);

                        CalendarDate clickDateCD = UIUtils.timeStampToCD(clickDateEnd);
                        // Set before the save for the same reason as above: jisuanRemind reads
                        // getSelectDate().
                        myApplication.setSelectDate(clickDateCD);

                        /* 2、保存新任务：继承原任务参数，去除重复，修改任务日期*/
                        saveNewTaskNoRepeat(clickDate);
                    } else if (clickDateEnd == parentEnd) {
                        Log.e("Taskdetail", "19=");
                        CalendarDate clickDateCD = UIUtils.timeStampToCD(clickDateEnd);
                        myApplication.setSelectDate(clickDateCD);
                        /* 更新主任务，去除重复，修改日期*/
                        updateTaskDelRepeat(clickDate);
                    }
                }
            }
        } else {
            // Without a selected date the row is written with no repeat and no reminder.
            clearRepeat();
            myApplication.remindTime = 0;
            updateTaskNoRepeat();
        }
    }

    /* 在当前时间之后，获取下一次的重复时间，包含当前时间，起始时间选定之后*/
    private long getDayuTodayRepeat(long futureTime, long repeatType, boolean isCustom, String showRepeatStr,
                                    boolean isRepeatEnd, String selectTypeAll,
                                    List<Integer> weekArry, List<Integer> monthArry,
                                    boolean isLastMonthRepeat, int frequenc) {
        // Steps an occurrence forward with getNextRepeatTime until it reaches today's end, giving
        // the first occurrence from today on. The second parameter carries the series end, since
        // callers pass repeatEndTime; with an end, stepping stops once futureTime reaches it. A 0
        // input, or 0 from getNextRepeatTime past the end, stops the loop and returns 0. E.g.
        // Daily from the end of the day three days ago takes three steps and returns today's end.
        long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        while (futureTime > 0 && futureTime < todayEnd) {
            if (!isRepeatEnd) {
                futureTime = getNextRepeatTime(futureTime, repeatType, isCustom, showRepeatStr,
                        isRepeatEnd, selectTypeAll, weekArry, monthArry,
                        isLastMonthRepeat, frequenc);
            } else {
                if (futureTime < repeatType) {
                    futureTime = getNextRepeatTime(futureTime, repeatType, isCustom, showRepeatStr,
                            isRepeatEnd, selectTypeAll, weekArry, monthArry,
                            isLastMonthRepeat, frequenc);
                } else {
                    break;
                }
            }
        }
        return futureTime;
    }

    /* 保存历史任务，主任务的截止时间变为历史任务的截止时间，任务结束日期变为结束日期-1*/
    private void saveHistory(long splitDayEnd) {
        /* 标签 */
        if (tagSimpleList != null) {
            // Cuts the loaded series so that it ends the day before splitDayEnd, writes it back
            // under its own tasksId, and reschedules its alarms from the values as loaded, up to
            // its new end.
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        // The cut row keeps the tags it was loaded with, taken from taskBean.tagAry rather than
        // the edited list, like every other column here that comes from taskBean; only editTime,
        // needSync and the end fields get new values.
        for (int i = 0; i < taskBean.tagAry.size(); i++) {
            TagSimpleBean tag = new TagSimpleBean();
            tag.taguuid = taskBean.tagAry.get(i).taguuid;
            tag.tagName = taskBean.tagAry.get(i).tagName;
            tagSimpleList.add(tag);
        }
        // Lists are stored as JSON text, e.g. week days [2, 4] become "[2,4]".
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(taskBean.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(taskBean.monthArry);

        // jisuanRemind refreshes myApplication.remindTime from the edited settings; this row still
        // stores taskBean.reminderTime, and the save method called next uses the refreshed value.
        jisuanRemind();

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        // The new end is one day before the split day's end: a split at the end of day 10 gives
        // the end of day 9, and the text becomes "End in" followed by that month and day.
        long newRepeatEndTime = splitDayEnd - 24 * 60 * 60;
        String repeatEndStr = "End in " + UIUtils.timeStampToString("" + newRepeatEndTime, "MMM dd");
        Log.e("dededed", "saveHistory_newRepeatEndTime= " + UIUtils.timeStampToString("" + newRepeatEndTime, "yyyy-MM-dd"));
        Log.e("dededed", "saveHistory_newRepeatStr= " + repeatEndStr);

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("chooseDatetime", taskBean.chooseDatetime);
        values.put("completedTime", taskBean.completedTime);
        values.put("editTime", editTime);
        values.put("isChooseTime", taskBean.isChooseTime);
        values.put("isCompleted", taskBean.isCompleted);
        values.put("isDelete", taskBean.isDelete);
        values.put("projectColorStr", taskBean.projectColorStr);
        values.put("projectName", taskBean.projectName);
        values.put("projectuuid", taskBean.projectuuid);
        values.put("reminderTime", taskBean.reminderTime);
        values.put("reminderTimeStr", taskBean.reminderTimeStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskBean.taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(taskBean.taskNotes));
        // needSync 1 marks the rewritten row, as every write in this class does.
        values.put("needSync", 1);
        values.put("isRepeat", taskBean.isRepeat);

        values.put("frequenc", taskBean.frequenc);
        values.put("showRepeatStr", taskBean.showRepeatStr);
        values.put("isCustomRepeat", taskBean.isCustomRepeat);
        values.put("selectTypeAll", taskBean.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        values.put("isLastMonthRepeat", taskBean.isLastMonthRepeat);
        // isRepeatEnd is written as 1, so a series that had no end gains one here.
        values.put("isRepeatEnd", 1);
        values.put("repeatEndCount", taskBean.repeatEndCount);
        values.put("repeatEndType", taskBean.repeatEndType);
        values.put("repeatEndTime", newRepeatEndTime);
        values.put("repeatEndStr", repeatEndStr);

        database.update("tasks", values, "tasksId = ?", new String[]{
                taskBean.tasksId
        });

        manager.CloseDb(database);
        // The same end is copied into taskBean so that the occurrence maths below works with the
        // cut series.
        taskBean.isRepeatEnd = 1;
        taskBean.repeatEndTime = newRepeatEndTime;

        boolean isCustomRepeat, isRepeatEnd, isLastMonthRepeat, isChooseTime;
        if (taskBean.isCustomRepeat == 0) {
            isCustomRepeat = false;
        } else {
            isCustomRepeat = true;
        }

        if (taskBean.isRepeatEnd == 0) {
            isRepeatEnd = false;
        } else {
            isRepeatEnd = true;
        }

        if (taskBean.isLastMonthRepeat == 0) {
            isLastMonthRepeat = false;
        } else {
            isLastMonthRepeat = true;
        }

        if (taskBean.isChooseTime == 0) {
            isChooseTime = false;
        } else {
            isChooseTime = true;
        }

        // The stored time of day, used for the old series' reminders instead of the edited mtime.
        String timeStr = UIUtils.timeStampToString("" + taskBean.chooseDatetime, "HH:mm");
        // Finds the next two occurrences of the cut series from today on: each getNextRepeatTime
        // call advances one occurrence, getDayuTodayRepeat skips any that are still before today,
        // and getSingleTimePre puts the stored time of day on each.
        long repeatTime = getNextRepeatTime(taskBean.chooseDatetime, taskBean.repeatEndTime, isCustomRepeat, taskBean.showRepeatStr,
                isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                taskBean.frequenc);
        long effectRepeat = getDayuTodayRepeat(repeatTime, taskBean.repeatEndTime,
                isCustomRepeat, taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll,
                taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat, taskBean.frequenc);
        long repeatRemindTime = jisuanNextRepeatRemindTime(effectRepeat, isChooseTime, timeStr, taskBean.reminderTimeStr);
        long chooseTimeS = getSingleTimePre(effectRepeat);

        long repeatTime2 = getNextRepeatTime(effectRepeat, taskBean.repeatEndTime, isCustomRepeat,
                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                taskBean.frequenc);
        long effectRepeat2 = getDayuTodayRepeat(repeatTime2, taskBean.repeatEndTime,
                isCustomRepeat, taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll,
                taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat, taskBean.frequenc);
        long repeatRemindTime2 = jisuanNextRepeatRemindTime(effectRepeat2, isChooseTime, timeStr, taskBean.reminderTimeStr);
        long chooseTimeS2 = getSingleTimePre(effectRepeat2);

        // All three series alarms of this tasksId are cancelled before re-arming, so an occurrence
        // that now lies past the new end loses its alarm; each id comes from the tasksId, the slot
        // digit and "1".
        for (int i = 0; i < 3; i++) {
            cancelRemind(UIUtils.getReminderId(taskBean.tasksId + i + "1"));
        }

        // Slot 0 is the stored first occurrence with its stored reminder, and slots 1 and 2 are
        // the next two occurrences from today on.
        for (int i = 0; i < 3; i++) {
            long remindTime = 0;
            long chooseTime = 0;
            if (i == 0) {
                remindTime = taskBean.reminderTime;
                chooseTime = taskBean.chooseDatetime;
            } else if (i == 1) {
                remindTime = repeatRemindTime;
                chooseTime = chooseTimeS;
            } else if (i == 2) {
                remindTime = repeatRemindTime2;
                chooseTime = chooseTimeS2;
            }
            // A slot is armed only with a positive reminder, a positive occurrence time and a
            // reminder not yet past; the occurrence time supplies the notification text.
            if (remindTime > 0) {
                int notyId = UIUtils.getReminderId(taskBean.tasksId + i + "1");
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString("" + remindTime, "yyyy-MM-dd HH:mm"));
                long curTime = UIUtils.getCurTimeNoS();
                if (chooseTime > 0) {
                    CalendarDate chooseDate = UIUtils.timeStampToCD(chooseTime);
                    String month = UIUtils.getMonthStr(chooseDate.getMonth());
                    String timeStr1 = "";
                    // The notification text has a time only when the task has one, in 24-hour or
                    // 12-hour form following getIs12_24tf(), like the date row.
                    if (isChooseTime) {
                        if (myApplication.getIs12_24tf() == 0) {
                            timeStr1 = UIUtils.timeStampToString("" + chooseTime, "HH:mm");
                        } else {
                            timeStr1 = UIUtils.timeStampToStringAM("" + chooseTime, "hh:mm a");
                        }
                    }

                    String str;
                    if (timeStr1.length() == 0) {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                    } else {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr1;
                    }
                    if (remindTime >= curTime) {
                        // AlarmManager takes milliseconds, so the seconds value is multiplied by
                        // 1000L; the long literal keeps the product in long arithmetic.
                        setRemind(remindTime * 1000L, notyId, str, taskBean.taskName);
                    }
                }
            }
        }
    }

    /* 保存新任务，用于修改当前任务日期*/
    private void saveNewTaskHaveRepeat(String clickDate) {
        Log.e("dededed", "myApplication.repeatEndTime33= " + UIUtils.timeStampToString("" + myApplication.repeatEndTime, "yyyy-MM-dd"));
        Log.e("dededed", "myApplication.repeatType= " + myApplication.repeatEndType);
        Log.e("dededed", "myApplication.repeatEnd= " + myApplication.isRepeatEnd);
        // Inserts a new row under a new random UUID with the edited name, note, project, tags and
        // repeat settings, dated clickDate at mtime or at the day start. Callers set the selected
        // date first, because jisuanRemind and getRepeatEndTimeFromCount read it. Alarms follow
        // for the new row's first occurrence and the next two from today on.
        String taskName = taskNameEdit.getText().toString();

        /* 标签 */
        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        // Tags come from the edited on-screen list, reduced to id and name before serialization.
        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean taaG = new TagSimpleBean();
            taaG.taguuid = tagSmallList.get(i).taguuid;
            taaG.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(taaG);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        /* 时间 */
        long chooseDatetime = 0;
        // clickDate must be yyyy-MM-dd text; with a time, mtime is added and parsed as "yyyy-MM-dd
        // HH:mm".
        if (myApplication.isChooseTime) {
            chooseDatetime = UIUtils.StringTotimeStamp(clickDate + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
        } else {
            // Without a selected date the new row is written with chooseDatetime 0, even though
            // clickDate is given.
            if (myApplication.getSelectDate() != null) {
                chooseDatetime = UIUtils.StringTotimeStamp("" + clickDate, "yyyy-MM-dd");
            }
        }
        Log.e("dededed", "getSelectDate= " + myApplication.getSelectDate());

        jisuanRemind();

        /* 判断 选择日期时间*/
        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        String proColor = "";
        String proName = "";
        String proId = "";
        if (mProBean != null) {
            proColor = mProBean.projectColorStr;
            proName = mProBean.projectName;
            proId = mProBean.proId;
        }

        /* 获取uuid*/
        String tasksId = UUID.randomUUID().toString();

        // A date-based end keeps repeatEndTime and refreshes its text. A count-based end
        // recomputes repeatEndTime from the new start, because the same count from a later start
        // ends later: Daily with 5 times from day 10 ends at the end of day 14.
        if (myApplication.repeatEndType.equals("Date")) {
            Log.e("dededed", "repeat Date");
            String end = UIUtils.timeStampToString("" + myApplication.repeatEndTime, "MMM dd");
            myApplication.repeatEndStr = "End in " + end;
        } else {
            Log.e("dededed", "repeatCount");
            myApplication.repeatEndTime = getRepeatEndTimeFromCount();
            myApplication.repeatEndStr = "End in " + myApplication.repeatEndCount + " Times";
        }

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        // A new row starts with completedTime 0, isCompleted 0 and isDelete 0, and its createTime
        // and editTime are both the current time in seconds.
        values.put("tasksId", tasksId);
        values.put("chooseDatetime", chooseDatetime);
        values.put("completedTime", 0);
        values.put("createTime", editTime);
        values.put("editTime", editTime);

        values.put("isChooseTime", isChooseTime);
        values.put("isCompleted", 0);
        values.put("isDelete", 0);
        values.put("projectColorStr", proColor);
        values.put("projectName", proName);
        values.put("projectuuid", proId);
        values.put("reminderTime", myApplication.remindTime);
        values.put("reminderTimeStr", myApplication.remindStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));
        values.put("needSync", 1);

        if (myApplication.isRepeat) {
            values.put("isRepeat", 1);
        } else {
            values.put("isRepeat", 0);
        }
        values.put("frequenc", myApplication.frequenc);
        values.put("showRepeatStr", myApplication.showRepeatStr);
        if (myApplication.isCustomRepeat) {
            values.put("isCustomRepeat", 1);
        } else {
            values.put("isCustomRepeat", 0);
        }
        values.put("selectTypeAll", myApplication.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        if (myApplication.isLastMonthRepeat) {
            values.put("isLastMonthRepeat", 1);
        } else {
            values.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            values.put("isRepeatEnd", 1);
        } else {
            values.put("isRepeatEnd", 0);
        }

        values.put("repeatEndCount", myApplication.repeatEndCount);
        values.put("repeatEndType", myApplication.repeatEndType);
        values.put("repeatEndTime", myApplication.repeatEndTime);
        values.put("repeatEndStr", myApplication.repeatEndStr);

        // The insert and the database close happen before the alarms are computed, so a failure
        // while arming leaves the row written.
        database.insert("tasks", null, values);
        manager.CloseDb(database);

        // The new series' next occurrences use the edited rule and the edited time: getSingleTime
        // puts mtime on each occurrence day.
        long repeatTime = getNextRepeatTime(chooseDatetime, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll, myApplication.weekArry, myApplication.monthArry,
                myApplication.isLastMonthRepeat, myApplication.frequenc);
        long effectRepeat = getDayuTodayRepeat(repeatTime, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll,
                myApplication.weekArry, myApplication.monthArry, myApplication.isLastMonthRepeat, myApplication.frequenc);
        long repeatRemindTime = jisuanNextRepeatRemindTime(effectRepeat, myApplication.isChooseTime,
                myApplication.mtime, myApplication.remindStr);
        long chooseTimeS = getSingleTime(effectRepeat);

        long repeatTime2 = getNextRepeatTime(effectRepeat, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll, myApplication.weekArry, myApplication.monthArry,
                myApplication.isLastMonthRepeat, myApplication.frequenc);
        long effectRepeat2 = getDayuTodayRepeat(repeatTime2, myApplication.repeatEndTime,
                myApplication.isCustomRepeat, myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll,
                myApplication.weekArry, myApplication.monthArry, myApplication.isLastMonthRepeat, myApplication.frequenc);
        long repeatRemindTime2 = jisuanNextRepeatRemindTime(effectRepeat2, myApplication.isChooseTime,
                myApplication.mtime, myApplication.remindStr);
        long chooseTimeS2 = getSingleTime(effectRepeat2);

        // Same three-slot alarm scheme as saveHistory, but keyed by the new tasksId; nothing is
        // cancelled first because the id is new.
        for (int i = 0; i < 3; i++) {
            long remindTime = 0;
            long chooseTime = 0;
            if (i == 0) {
                remindTime = myApplication.remindTime;
                chooseTime = chooseDatetime;
            } else if (i == 1) {
                remindTime = repeatRemindTime;
                chooseTime = chooseTimeS;
            } else if (i == 2) {
                remindTime = repeatRemindTime2;
                chooseTime = chooseTimeS2;
            }
            if (remindTime > 0) {
                int notyId = UIUtils.getReminderId(tasksId + i + "1");
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString("" + remindTime, "yyyy-MM-dd HH:mm"));
                long curTime = UIUtils.getCurTimeNoS();
                if (chooseTime > 0) {
                    CalendarDate chooseDate = UIUtils.timeStampToCD(chooseTime);
                    String month = UIUtils.getMonthStr(chooseDate.getMonth());
                    String timeStr = "";
                    if (isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            timeStr = UIUtils.timeStampToString("" + chooseTime, "HH:mm");
                        } else {
                            timeStr = UIUtils.timeStampToStringAM("" + chooseTime, "hh:mm a");
                        }
                    }

                    String str;
                    if (timeStr.length() == 0) {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                    } else {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr;
                    }
                    if (remindTime >= curTime) {
                        setRemind(remindTime * 1000L, notyId, str, taskName);
                    }
                }
            }
        }
    }

    /* 保存新任务，用于修改当前任务日期*/
    private void saveNewTaskNoRepeat(String clickDate) {
        // Inserts a new single-date row under a new random UUID with the edited values. The repeat
        // fields are written as they stand and the end is not recomputed. At most one alarm is
        // armed, under the plain tasksId id with no slot suffix.
        String taskName = taskNameEdit.getText().toString();

        /* 标签 */
        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean taaG = new TagSimpleBean();
            taaG.taguuid = tagSmallList.get(i).taguuid;
            taaG.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(taaG);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        /* 时间 */
        long chooseDatetime = 0;
        if (myApplication.isChooseTime) {
            // The date comes from clickDate and the time from mtime, the same as in
            // saveNewTaskHaveRepeat.
            chooseDatetime = UIUtils.StringTotimeStamp(clickDate + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                chooseDatetime = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd");
            }
        }

        jisuanRemind();

        /* 判断 选择日期时间*/
        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        String proColor = "";
        String proName = "";
        String proId = "";
        if (mProBean != null) {
            proColor = mProBean.projectColorStr;
            proName = mProBean.projectName;
            proId = mProBean.proId;
        }

        /* 获取uuid*/
        String tasksId = UUID.randomUUID().toString();

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("tasksId", tasksId);
        values.put("chooseDatetime", chooseDatetime);
        values.put("completedTime", 0);
        values.put("createTime", editTime);
        values.put("editTime", editTime);

        values.put("isChooseTime", isChooseTime);
        values.put("isCompleted", 0);
        values.put("isDelete", 0);
        values.put("projectColorStr", proColor);
        values.put("projectName", proName);
        values.put("projectuuid", proId);
        values.put("reminderTime", myApplication.remindTime);
        values.put("reminderTimeStr", myApplication.remindStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));
        values.put("needSync", 1);

        if (myApplication.isRepeat) {
            values.put("isRepeat", 1);
        } else {
            values.put("isRepeat", 0);
        }
        values.put("frequenc", myApplication.frequenc);
        values.put("showRepeatStr", myApplication.showRepeatStr);
        if (myApplication.isCustomRepeat) {
            values.put("isCustomRepeat", 1);
        } else {
            values.put("isCustomRepeat", 0);
        }
        values.put("selectTypeAll", myApplication.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        if (myApplication.isLastMonthRepeat) {
            values.put("isLastMonthRepeat", 1);
        } else {
            values.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            values.put("isRepeatEnd", 1);
        } else {
            values.put("isRepeatEnd", 0);
        }

        values.put("repeatEndCount", myApplication.repeatEndCount);
        values.put("repeatEndType", myApplication.repeatEndType);
        values.put("repeatEndTime", myApplication.repeatEndTime);
        values.put("repeatEndStr", myApplication.repeatEndStr);

        database.insert("tasks", null, values);
        manager.CloseDb(database);

        /* 获取提醒ID*/
        int notyId = UIUtils.getReminderId(tasksId);
        if (myApplication.remindTime > 0) {
            long curTime = UIUtils.getCurTimeNoS();
            if (chooseDatetime > 0) {
                CalendarDate chooseDate = UIUtils.timeStampToCD(chooseDatetime);
                String month = UIUtils.getMonthStr(chooseDate.getMonth());
                String timeStr = "";
                if (isChooseTime == 1) {
                    if (myApplication.getIs12_24tf() == 0) {
                        timeStr = UIUtils.timeStampToString("" + chooseDatetime, "HH:mm");
                    } else {
                        timeStr = UIUtils.timeStampToStringAM("" + chooseDatetime, "hh:mm a");
                    }
                }

                String str;
                if (timeStr.length() == 0) {
                    str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                } else {
                    str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr;
                }
                // Armed only when the computed reminder is still ahead; a reminder already past is
                // not armed.
                if (myApplication.remindTime >= curTime) {
                    setRemind(myApplication.remindTime * 1000L, notyId, str, taskName);
                }
            }
        }
    }

    /* 更新主任务：继承原任务重复参数，修改1-3中的任一日期+时间*/
    private void updateTaskWithRepeat() {
        // Rewrites the loaded row in place, keeping its tasksId and its completion and delete
        // state, with the edited values and repeat settings. It serves an earlier start, an edit
        // on the stored start day, and a task that starts repeating.
        String taskName = taskNameEdit.getText().toString();

        /* 标签 */
        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean taaG = new TagSimpleBean();
            taaG.taguuid = tagSmallList.get(i).taguuid;
            taaG.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(taaG);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        /* 时间 */
        long chooseDatetime = 0;
        if (myApplication.isChooseTime) {
            // The start comes from the selected date, so callers that mean the clicked day set it
            // as the selected date first.
            chooseDatetime = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                chooseDatetime = UIUtils.StringTotimeStamp("" + myApplication.getSelectDate(), "yyyy-MM-dd");
            }
        }

        jisuanRemind();

        /* 判断 选择日期时间*/
        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        String proColor = "";
        String proName = "";
        String proId = "";
        if (mProBean != null) {
            proColor = mProBean.projectColorStr;
            proName = mProBean.projectName;
            proId = mProBean.proId;
        }

        // Same end-text refresh as in saveNewTaskHaveRepeat: a count end is recomputed from the
        // new start.
        if (myApplication.repeatEndType.equals("Date")) {
            String end = UIUtils.timeStampToString("" + myApplication.repeatEndTime, "MMM dd");
            myApplication.repeatEndStr = "End in " + end;
        } else {
            myApplication.repeatEndTime = getRepeatEndTimeFromCount();
            myApplication.repeatEndStr = "End in " + myApplication.repeatEndCount + " Times";
        }

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("chooseDatetime", chooseDatetime);
        values.put("completedTime", taskBean.completedTime);
        values.put("editTime", editTime);

        values.put("isChooseTime", isChooseTime);
        values.put("isCompleted", taskBean.isCompleted);
        values.put("isDelete", taskBean.isDelete);
        values.put("projectColorStr", proColor);
        values.put("projectName", proName);
        values.put("projectuuid", proId);
        values.put("reminderTime", myApplication.remindTime);
        values.put("reminderTimeStr", myApplication.remindStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));
        values.put("needSync", 1);

        if (myApplication.isRepeat) {
            values.put("isRepeat", 1);
        } else {
            values.put("isRepeat", 0);
        }
        values.put("frequenc", myApplication.frequenc);
        values.put("showRepeatStr", myApplication.showRepeatStr);
        if (myApplication.isCustomRepeat) {
            values.put("isCustomRepeat", 1);
        } else {
            values.put("isCustomRepeat", 0);
        }
        values.put("selectTypeAll", myApplication.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        if (myApplication.isLastMonthRepeat) {
            values.put("isLastMonthRepeat", 1);
        } else {
            values.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            values.put("isRepeatEnd", 1);
        } else {
            values.put("isRepeatEnd", 0);
        }

        values.put("repeatEndCount", myApplication.repeatEndCount);
        values.put("repeatEndType", myApplication.repeatEndType);
        values.put("repeatEndTime", myApplication.repeatEndTime);
        values.put("repeatEndStr", myApplication.repeatEndStr);

        // The update matches the loaded tasksId, so exactly that row is replaced and no new row
        // appears.
        database.update("tasks", values, "tasksId = ?", new String[]{
                taskBean.tasksId
        });
        manager.CloseDb(database);

        // Occurrences follow the edited rule and mtime, the same as for a new repeating row.
        long repeatTime = getNextRepeatTime(chooseDatetime, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll, myApplication.weekArry, myApplication.monthArry,
                myApplication.isLastMonthRepeat, myApplication.frequenc);
        long effectRepeat = getDayuTodayRepeat(repeatTime, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll,
                myApplication.weekArry, myApplication.monthArry, myApplication.isLastMonthRepeat, myApplication.frequenc);
        long repeatRemindTime = jisuanNextRepeatRemindTime(effectRepeat, myApplication.isChooseTime,
                myApplication.mtime, myApplication.remindStr);
        long chooseTimeS = getSingleTime(effectRepeat);

        long repeatTime2 = getNextRepeatTime(effectRepeat, myApplication.repeatEndTime, myApplication.isCustomRepeat,
                myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll, myApplication.weekArry, myApplication.monthArry,
                myApplication.isLastMonthRepeat, myApplication.frequenc);
        long effectRepeat2 = getDayuTodayRepeat(repeatTime2, myApplication.repeatEndTime,
                myApplication.isCustomRepeat, myApplication.showRepeatStr, myApplication.isRepeatEnd, myApplication.selectTypeAll,
                myApplication.weekArry, myApplication.monthArry, myApplication.isLastMonthRepeat, myApplication.frequenc);
        long repeatRemindTime2 = jisuanNextRepeatRemindTime(effectRepeat2, myApplication.isChooseTime,
                myApplication.mtime, myApplication.remindStr);
        long chooseTimeS2 = getSingleTime(effectRepeat2);

        // The same three ids as saveHistory, since the row keeps its tasksId, and the one-off id
        // of a task that did not repeat before.
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        for (int i = 0; i < 3; i++) {
            cancelRemind(UIUtils.getReminderId(taskBean.tasksId + i + "1"));
        }

        // Re-arms the first occurrence and the next two from today on under the same slot ids that
        // were just cancelled.
        for (int i = 0; i < 3; i++) {
            long remindTime = 0;
            long chooseTime = 0;
            if (i == 0) {
                remindTime = myApplication.remindTime;
                chooseTime = chooseDatetime;
            } else if (i == 1) {
                remindTime = repeatRemindTime;
                chooseTime = chooseTimeS;
            } else if (i == 2) {
                remindTime = repeatRemindTime2;
                chooseTime = chooseTimeS2;
            }
            if (remindTime > 0) {
                int notyId = UIUtils.getReminderId(taskBean.tasksId + i + "1");
                Log.e("remindTime", "remindTime456= " + UIUtils.timeStampToString("" + remindTime, "yyyy-MM-dd HH:mm"));
                long curTime = UIUtils.getCurTimeNoS();
                if (chooseTime > 0) {
                    CalendarDate chooseDate = UIUtils.timeStampToCD(chooseTime);
                    String month = UIUtils.getMonthStr(chooseDate.getMonth());
                    String timeStr = "";
                    if (isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            timeStr = UIUtils.timeStampToString("" + chooseTime, "HH:mm");
                        } else {
                            timeStr = UIUtils.timeStampToStringAM("" + chooseTime, "hh:mm a");
                        }
                    }

                    String str;
                    if (timeStr.length() == 0) {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                    } else {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr;
                    }
                    if (remindTime >= curTime) {
                        setRemind(remindTime * 1000L, notyId, str, taskName);
                    }
                }
            }
        }
    }

    /* 更新主任务（不重复）*/
    private void updateTaskNoRepeat() {
        // Rewrites the loaded row in place as a non-repeating task with the edited values. The
        // single plain-id alarm is touched only when remindTime differs from the loaded
        // reminderTime: it is re-armed when positive and still ahead, and cancelled when 0.
        String taskName = taskNameEdit.getText().toString();

        /* 标签 */
        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean taaG = new TagSimpleBean();
            taaG.taguuid = tagSmallList.get(i).taguuid;
            taaG.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(taaG);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        /* 时间 */
        long chooseDatetime = 0;
        if (myApplication.isChooseTime) {
            chooseDatetime = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                chooseDatetime = UIUtils.StringTotimeStamp("" + myApplication.getSelectDate(), "yyyy-MM-dd");
            }
        }

        // jisuanRemind runs before the write so that reminderTime matches the edited date, time
        // and reminder text.
        jisuanRemind();

        /* 判断 选择日期时间*/
        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        String proColor = "";
        String proName = "";
        String proId = "";
        if (mProBean != null) {
            proColor = mProBean.projectColorStr;
            proName = mProBean.projectName;
            proId = mProBean.proId;
        }

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("chooseDatetime", chooseDatetime);
        values.put("completedTime", taskBean.completedTime);
        values.put("editTime", editTime);

        values.put("isChooseTime", isChooseTime);
        values.put("isCompleted", taskBean.isCompleted);
        values.put("isDelete", taskBean.isDelete);
        values.put("projectColorStr", proColor);
        values.put("projectName", proName);
        values.put("projectuuid", proId);
        values.put("reminderTime", myApplication.remindTime);
        values.put("reminderTimeStr", myApplication.remindStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));
        values.put("needSync", 1);

        if (myApplication.isRepeat) {
            values.put("isRepeat", 1);
        } else {
            values.put("isRepeat", 0);
        }
        values.put("frequenc", myApplication.frequenc);
        values.put("showRepeatStr", myApplication.showRepeatStr);
        if (myApplication.isCustomRepeat) {
            values.put("isCustomRepeat", 1);
        } else {
            values.put("isCustomRepeat", 0);
        }
        values.put("selectTypeAll", myApplication.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        if (myApplication.isLastMonthRepeat) {
            values.put("isLastMonthRepeat", 1);
        } else {
            values.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            values.put("isRepeatEnd", 1);
        } else {
            values.put("isRepeatEnd", 0);
        }

        values.put("repeatEndCount", myApplication.repeatEndCount);
        values.put("repeatEndType", myApplication.repeatEndType);
        values.put("repeatEndTime", myApplication.repeatEndTime);
        values.put("repeatEndStr", myApplication.repeatEndStr);

        database.update("tasks", values, "tasksId = ?", new String[]{
                taskBean.tasksId
        });

        manager.CloseDb(database);

        int notyId = UIUtils.getReminderId(taskBean.tasksId);
        // An unchanged reminder time leaves the existing alarm as it is, even when the name
        // changed, so its notification keeps the old text.
        if (myApplication.remindTime != taskBean.reminderTime) {
            if (myApplication.remindTime > 0) {
                long curTime = UIUtils.getCurTimeNoS();
                if (chooseDatetime > 0) {
                    CalendarDate chooseDate = UIUtils.timeStampToCD(chooseDatetime);
                    String month = UIUtils.getMonthStr(chooseDate.getMonth());
                    String timeStr = "";
                    if (isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            timeStr = UIUtils.timeStampToString("" + chooseDatetime, "HH:mm");
                        } else {
                            timeStr = UIUtils.timeStampToStringAM("" + chooseDatetime, "hh:mm a");
                        }
                    }

                    String str;
                    if (timeStr.length() == 0) {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                    } else {
                        str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr;
                    }
                    if (myApplication.remindTime >= curTime) {
                        setRemind(myApplication.remindTime * 1000L, notyId, str, taskName);
                    }
                }
            } else {
                cancelRemind(notyId);
            }
        }
    }

    /* 更新主任务：去除所有重复，修改日期*/
    private void updateTaskDelRepeat(String clickDate) {
        // Rewrites the loaded row in place as a single-date task on clickDate. It cancels the
        // three series alarms of this tasksId, then arms or cancels the single plain-id alarm.
        String taskName = taskNameEdit.getText().toString();

        /* 标签 */
        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }
        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean taaG = new TagSimpleBean();
            taaG.taguuid = tagSmallList.get(i).taguuid;
            taaG.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(taaG);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);

        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        /* 时间 */
        long chooseDatetime = 0;
        if (myApplication.isChooseTime) {
            // clickDate is the selected day or the clicked day, depending on the caller, and mtime
            // adds the time when one is chosen.
            chooseDatetime = UIUtils.StringTotimeStamp(clickDate + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                chooseDatetime = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd");
            }
        }

        jisuanRemind();

        /* 判断 选择日期时间*/
        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        String proColor = "";
        String proName = "";
        String proId = "";
        if (mProBean != null) {
            proColor = mProBean.projectColorStr;
            proName = mProBean.projectName;
            proId = mProBean.proId;
        }

        /*获取时间*/
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(TaskDetailActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("chooseDatetime", chooseDatetime);
        values.put("completedTime", taskBean.completedTime);
        values.put("editTime", editTime);

        values.put("isChooseTime", isChooseTime);
        values.put("isCompleted", taskBean.isCompleted);
        values.put("isDelete", taskBean.isDelete);
        values.put("projectColorStr", proColor);
        values.put("projectName", proName);
        values.put("projectuuid", proId);
        values.put("reminderTime", myApplication.remindTime);
        values.put("reminderTimeStr", myApplication.remindStr);
        values.put("tagAry", tagAry);
        values.put("taskName", taskName);
        values.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));
        values.put("needSync", 1);

        if (myApplication.isRepeat) {
            values.put("isRepeat", 1);
        } else {
            values.put("isRepeat", 0);
        }
        values.put("frequenc", myApplication.frequenc);
        values.put("showRepeatStr", myApplication.showRepeatStr);
        if (myApplication.isCustomRepeat) {
            values.put("isCustomRepeat", 1);
        } else {
            values.put("isCustomRepeat", 0);
        }
        values.put("selectTypeAll", myApplication.selectTypeAll);
        values.put("weekArry", weekArry);
        values.put("monthArry", monthArry);
        if (myApplication.isLastMonthRepeat) {
            values.put("isLastMonthRepeat", 1);
        } else {
            values.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            values.put("isRepeatEnd", 1);
        } else {
            values.put("isRepeatEnd", 0);
        }

        values.put("repeatEndCount", myApplication.repeatEndCount);
        values.put("repeatEndType", myApplication.repeatEndType);
        values.put("repeatEndTime", myApplication.repeatEndTime);
        values.put("repeatEndStr", myApplication.repeatEndStr);

        database.update("tasks", values, "tasksId = ?", new String[]{
                taskBean.tasksId
        });

        manager.CloseDb(database);

        int notyId = UIUtils.getReminderId(taskBean.tasksId);
        // Every series slot is cancelled, because the row no longer repeats.
        for (int i = 0; i < 3; i++) {
            cancelRemind(UIUtils.getReminderId(taskBean.tasksId + i + "1"));
        }
        // A positive reminder is armed only if still ahead, and a reminder of 0 cancels the
        // plain-id alarm.
        if (myApplication.remindTime > 0) {
            long curTime = UIUtils.getCurTimeNoS();
            if (chooseDatetime > 0) {
                CalendarDate chooseDate = UIUtils.timeStampToCD(chooseDatetime);
                String month = UIUtils.getMonthStr(chooseDate.getMonth());
                String timeStr = "";
                if (isChooseTime == 1) {
                    if (myApplication.getIs12_24tf() == 0) {
                        timeStr = UIUtils.timeStampToString("" + chooseDatetime, "HH:mm");
                    } else {
                        timeStr = UIUtils.timeStampToStringAM("" + chooseDatetime, "hh:mm a");
                    }
                }

                String str;
                if (timeStr.length() == 0) {
                    str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear();
                } else {
                    str = month + " " + chooseDate.getDay() + ", " + chooseDate.getYear() + ", " + timeStr;
                }
                if (myApplication.remindTime >= curTime) {
                    setRemind(myApplication.remindTime * 1000L, notyId, str, taskName);
                }
            }
        } else {
            cancelRemind(notyId);
        }
    }

    /* 获取重复的下一时间*/
    private long getNextRepeatTime(long lastRepeat, long repeatEnd, boolean isCustomRepeat, String showRepeatStr, boolean isRepeatEnd,
                                   String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry, boolean isLastMonthrepeat, int frequenc) {
        // Returns the next occurrence after lastRepeat as the end-of-day timestamp of that day,
        // not as a time of day. It returns 0 when lastRepeat is 0, when the series end is passed,
        // or when the rule matches none of the cases. Non-custom rules are chosen by the
        // showRepeatStr text, custom ones by selectTypeAll together with frequenc.
        long lastDayEnd = UIUtils.getDayEnd(lastRepeat);
        long todayDayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long newRepeat = 0;
        if (lastRepeat > 0) {
            /* 非自定义的重复*/
            if (!isCustomRepeat) {
                if (showRepeatStr.equals("Daily")) {
                    // Daily: the end of the next day; with an end set, a day past repeatEnd gives
                    // 0.
                    newRepeat = lastDayEnd + 24 * 60 * 60;
                    if (isRepeatEnd) {
                        if (newRepeat > repeatEnd) {
                            newRepeat = 0;
                        }
                    }
                } else if (showRepeatStr.equals("Weekdays")) {
                    /* 从上次重复的次日起逐日查找*/
                    for (int i = 1, k = 2; i < k; i++) {
                        // The loop bound k grows by one for each skipped day, so the search runs
                        // day by day until a match or the series end. E.g. if the next three days
                        // have week values 7, 1 and 2, two days are skipped and the third is
                        // returned.
                        long effectRepeat = lastDayEnd + i * 24 * 60 * 60;
                        if (isRepeatEnd) {
                            if (effectRepeat > repeatEnd) {
                                /* 到达结束日期，不再重复*/
                                return 0;
                            } else {
                                int weekAy = UIUtils.getWeekOfLong(effectRepeat);
                                // Week values 1 and 7 are the ones skipped as weekend days by
                                // "Weekdays" here and counted by "Every weekend" below.
                                if (weekAy == 1 || weekAy == 7) {
                                    k++;
                                } else {
                                    newRepeat = effectRepeat;
                                    break;
                                }
                            }
                        } else {
                            int weekAy = UIUtils.getWeekOfLong(effectRepeat);
                            if (weekAy == 1 || weekAy == 7) {
                                k++;
                            } else {
                                newRepeat = effectRepeat;
                                break;
                            }
                        }
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString("" + newRepeat, "yyyy-MM-dd HH:mm"));
                } else if (showRepeatStr.equals("Weekly")) {
                    // Weekly: the same weekday seven days later, with the same end check.
                    newRepeat = lastDayEnd + 7 * 24 * 60 * 60;
                    if (isRepeatEnd) {
                        if (newRepeat > repeatEnd) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + newRepeat);
                } else if (showRepeatStr.equals("Every weekend")) {
                    /* 从上次重复的次日起逐日查找*/
                    for (int i = 1, k = 2; i < k; i++) {
                        long effectRepeat = lastDayEnd + i * 24 * 60 * 60;
                        if (isRepeatEnd) {
                            if (effectRepeat > repeatEnd) {
                                /* 到达结束日期，不再重复*/
                                return 0;
                            } else {
                                int weekAy = UIUtils.getWeekOfLong(effectRepeat);
                                // "Every weekend" keeps only the days with week value 1 or 7,
                                // skipping values 2 to 6 day by day.
                                if (weekAy == 2 || weekAy == 3 || weekAy == 4 || weekAy == 5 || weekAy == 6) {
                                    k++;
                                } else {
                                    newRepeat = effectRepeat;
                                    break;
                                }
                            }
                        } else {
                            int weekAy = UIUtils.getWeekOfLong(effectRepeat);
                            if (weekAy == 2 || weekAy == 3 || weekAy == 4 || weekAy == 5 || weekAy == 6) {
                                k++;
                            } else {
                                newRepeat = effectRepeat;
                                break;
                            }
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + newRepeat);
                } else if (showRepeatStr.equals("Monthly")) {
                    // Monthly and Yearly step by one month or one year from the last occurrence's
                    // day end through UIUtils.
                    newRepeat = UIUtils.getAfterMonth(lastDayEnd, 1);
                    if (isRepeatEnd) {
                        if (newRepeat > repeatEnd) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + newRepeat);
                } else if (showRepeatStr.equals("Yearly")) {
                    newRepeat = UIUtils.getAfterYear(lastDayEnd, 1);
                    if (isRepeatEnd) {
                        if (newRepeat > repeatEnd) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + newRepeat);
                }
            } else {
                /* 自定义的重复*/
                if (selectTypeAll.equals("Day")) {
                    // Custom days: frequenc days after the last occurrence, so frequenc 3 gives
                    // the end of the third day after it.
                    newRepeat = lastDayEnd + frequenc * 24 * 60 * 60;
                    if (isRepeatEnd) {
                        if (newRepeat > repeatEnd) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + newRepeat);
                } else if (selectTypeAll.equals("Week")) {
                    // Custom weeks: each later day whose week value is selected gets the day in
                    // its own week (using myApplication.weekStart) with the last occurrence's week
                    // value, and the whole weeks from the last occurrence to that day are counted.
                    // The day is taken only when that count is a multiple of frequenc. E.g. with
                    // frequenc 2 and a Monday occurrence, a selected Wednesday in the same week
                    // counts 0 and is taken, next week's counts 1 and is skipped, and the week
                    // after counts 2 and is taken.
                    long lastDay = lastDayEnd;
                    /* 先算出上次重复的星期几*/
                    int week = UIUtils.getWeekOfLong(lastDayEnd);
                    /* 从上次重复的次日起逐日查找*/
                    for (int i = 1, k = 2; i < k; i++) {
                        long effectRepeat = lastDayEnd + i * 24 * 60 * 60; //获取下一天
                        if (isRepeatEnd) {
                            /* 判断之后是否要重复*/
                            if (effectRepeat > repeatEnd) {
                                /* 到达结束日期或结束次数，不再重复*/
                                return 0;
                            } else {
                                /* 若时间戳的星期几在选择星期几的内部，返回此时间戳*/
                                /* 计算出此时间戳的星期几*/
                                int dayWeek = UIUtils.getWeekOfLong(effectRepeat);
                                /* 与选择的重复星期几对比*/
                                for (int j = 0; j < weekArry.size(); j++) {
                                    String count = "" + weekArry.get(j);
                                    if (dayWeek == Integer.parseInt(count)) {
                                        /* 获取该天所在周第一天的结束时间戳*/
                                        long beginTime = UIUtils.getDayEnd(UIUtils.getWeekBegin(effectRepeat, myApplication.weekStart));
                                        long updownTime = lastDay;
                                        /* 循环天，获取该周符合条件的时间戳*/
                                        for (int x = 0; x < 7; x++) {
                                            long time = beginTime + x * 24 * 60 * 60;
                                            int yu = UIUtils.getWeekOfLong(time);
                                            if (yu == week) {
                                                updownTime = time;
                                                break;
                                            }
                                        }
                                        /* 获取上次重复与这次重复相差了几周*/
                                        long cha = updownTime - lastDayEnd;
                                        // Integer division truncates, so a difference of 13 days
                                        // counts as 1 week.
                                        int up = (int) (cha / (7 * 24 * 60 * 60));
                                        if (up % frequenc == 0) {
                                            newRepeat = effectRepeat;
                                            break;
                                        } else {
                                            lastDay = updownTime;
                                            k++;
                                        }
                                    } else {
                                        // A selected-day entry that does not match also lengthens
                                        // the day loop by one.
                                        k++;
                                    }
                                }
                                if (newRepeat != 0) {
                                    break;
                                }
                            }
                        } else {
                            /* 若时间戳的星期几在选择星期几的内部，返回此时间戳*/
                            /* 计算出此时间戳的星期几*/
                            int dayWeek = UIUtils.getWeekOfLong(effectRepeat);
                            /* 与选择的重复星期几对比*/
                            for (int j = 0; j < weekArry.size(); j++) {
                                String count = "" + weekArry.get(j);
                                if (dayWeek == Integer.parseInt(count)) {
                                    /* 获取该天所在周第一天的结束时间戳*/
                                    long beginTime = UIUtils.getDayEnd(UIUtils.getWeekBegin(effectRepeat, myApplication.weekStart));
                                    long updownTime = lastDay;
                                    /* 循环天，获取该周符合条件的时间戳*/
                                    for (int x = 0; x < 7; x++) {
                                        long time = x * 24 * 60 * 60 + beginTime;
                                        int yu = UIUtils.getWeekOfLong(time);
                                        if (yu == week) {
                                            updownTime = time;
                                            break;
                                        }
                                    }
                                    /* 获取上次重复与这次重复相差了几周*/
                                    long cha = updownTime - lastDayEnd;
                                    int up = (int) (cha / (7 * 24 * 60 * 60));
                                    if (up % frequenc == 0) {
                                        newRepeat = effectRepeat;
                                        break;
                                    } else {
                                        lastDay = updownTime;
                                        k++;
                                    }
                                } else {
                                    k++;
                                }
                            }
                            if (newRepeat != 0) {
                                break;
                            }
                        }
                    }
                } else if (selectTypeAll.equals("Month")) {
                    Log.e("getNextMonth", "getnextrepettime= Month");
                    /* 从上次重复的次日起逐日查找*/
                    /* 获取月份的最后一天*/
                    long monthEnd = UIUtils.getDayEnd(UIUtils.getMonthLastDay(lastDayEnd));
                    // Custom months walk day by day from the last occurrence, checking each day
                    // number against monthArry; monthEnd tracks the end of the month being
                    // searched.
                    for (int i = 1, k = 2; i < k; i++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");
                        long effectRepeat = i * 24 * 60 * 60 + lastDayEnd;
                        Log.e("getNextMonth", "end= " + effectRepeat + "   " + UIUtils.timeStampToString("" + effectRepeat, "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isRepeatEnd);
                        if (isRepeatEnd) {
                            Log.e("getNextMonth", "isRepeatEnd start");
                            /* 判断之后是否要重复*/
                            if (effectRepeat > repeatEnd) {
                                /* 到达结束日期或结束次数，不再重复*/
                                return 0;
                            } else {
                                /* 获取此月份的最后一天*/
                                int monthLastDay = UIUtils.getDayOfLong(monthEnd);
                                int days = UIUtils.getDayOfLong(effectRepeat);

                                /* 获取此时间戳的日期，若不在当月日期，重新获取下一月的日期和该月的最后一天*/
                                Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                                // Leaving the month jumps through UIUtils.getNextMonthLastDay with
                                // frequenc + 1 to the first day of the month it returns. i and k
                                // are reset so that this first day is checked now and the loop
                                // continues from the day after it.
                                if (effectRepeat > monthEnd) {
                                    /* 获取下个一月的最后一天和第一天*/
                                    monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequenc + 1);
                                    effectRepeat = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                    /* 获取之间相距几天*/
                                    long chai = effectRepeat - lastDayEnd;
                                    int n = (int) (chai / (24 * 60 * 60));
                                    i = n;
                                    k = n + 1;
                                    /* 获取此月份的最后一天*/
                                    monthLastDay = UIUtils.getDayOfLong(monthEnd);
                                    /* 获取此时间戳的日期*/
                                    days = UIUtils.getDayOfLong(effectRepeat);
                                    Log.e("getNextMonth", "wwn= " + n);
                                    Log.e("getNextMonth", "wwi= " + i);
                                    Log.e("getNextMonth", "cc= " + k);
                                    Log.e("getNextMonth", "monthStartEnd= " + effectRepeat + "   " + UIUtils.timeStampToString("" + effectRepeat, "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "basetime= " + lastDayEnd + "   " + UIUtils.timeStampToString("" + lastDayEnd, "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                                }

                                // With the last-day rule, a day matches when it is listed in
                                // monthArry, or when it is the month's last day and that last day
                                // number is not listed itself; e.g. with [31] and a 30-day month,
                                // day 30 matches.
                                if (isLastMonthrepeat) {
                                    /* 最后一天重复*/
                                    boolean isChange = false;
                                    for (int j = 0; j < monthArry.size(); j++) {
                                        /* 为最后一天*/
                                        if (monthLastDay == monthArry.get(j)) {
                                            isChange = true;
                                        }
                                        if (days == monthArry.get(j)) {
                                            return effectRepeat;
                                        }
                                    }
                                    if (!isChange) {
                                        if (days == monthLastDay) {
                                            return effectRepeat;
                                        }
                                    }
                                    k++;
                                } else {
                                    /* 非最后一天重复*/
                                    for (int j = 0; j < monthArry.size(); j++) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                        Log.e("getNextMonth", "days= " + days);
                                        if (days == monthArry.get(j)) {
                                            return effectRepeat;
                                        }
                                    }
                                    k++;
                                }
                            }
                        } else {
                            Log.e("getNextMonth", "isRepeatEnd 2222");
                            /* 获取此月份的最后一天*/
                            int monthLastDay = UIUtils.getDayOfLong(monthEnd);
                            int days = UIUtils.getDayOfLong(effectRepeat);

                            /* 获取此时间戳的日期，若不在当月日期，重新获取下一月的日期和该月的最后一天*/
                            Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                            if (effectRepeat > monthEnd) {
                                /* 获取下个一月的最后一天和第一天*/
                                monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequenc + 1);
                                effectRepeat = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                /* 获取之间相距几天*/
                                long chai = effectRepeat - lastDayEnd;
                                int n = (int) (chai / (24 * 60 * 60));
                                i = n;
                                k = n + 1;
                                /* 获取此月份的最后一天*/
                                monthLastDay = UIUtils.getDayOfLong(monthEnd);
                                /* 获取此时间戳的日期*/
                                days = UIUtils.getDayOfLong(effectRepeat);
                                Log.e("getNextMonth", "www2n= " + n);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + k);
                                Log.e("getNextMonth", "monthStartEnd= " + effectRepeat + "   " + UIUtils.timeStampToString("" + effectRepeat, "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + lastDayEnd + "   " + UIUtils.timeStampToString("" + lastDayEnd, "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                            }

                            if (isLastMonthrepeat) {
                                /* 最后一天重复*/
                                Log.e("getNextMonth", "isLastMonthRepeat= start");
                                boolean isChange = false;
                                for (int j = 0; j < monthArry.size(); j++) {
                                    /* 为最后一天*/
                                    if (monthLastDay == monthArry.get(j)) {
                                        isChange = true;
                                    }
                                    if (days == monthArry.get(j)) {
                                        return effectRepeat;
                                    }
                                }
                                if (!isChange) {
                                    if (days == monthLastDay) {
                                        return effectRepeat;
                                    }
                                }
                                k++;
                            } else {
                                /* 非最后一天重复*/
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                Log.e("getNextMonth", "days= " + days);
                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (days == monthArry.get(j)) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                        return effectRepeat;
                                    }
                                }
                                k++;
                                Log.e("getNextMonth", "cc= " + k);
                                Log.e("getNextMonth", "i= " + i);
                            }
                        }
                    }
                }
            }
        }
        // Non-custom rules that match none of the texts return newRepeat unchanged, which is 0.
        return newRepeat;
    }

    /* 获取单个时间，返回时间戳秒*/
    private long getSingleTime(long repeatTime) {
        // Turns an occurrence's day end into the occurrence time: that date at the edited mtime
        // when a time is chosen, otherwise the start of that date; 0 stays 0. E.g. a day end with
        // mtime "18:30" gives 18:30 on that day.
        long resTime = 0;
        if (repeatTime > 0) {
            String clickDate = UIUtils.timeStampToString("" + repeatTime, "yyyy-MM-dd");
            if (myApplication.isChooseTime) {
                resTime = UIUtils.StringTotimeStamp(clickDate + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
            } else {
                resTime = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd");
            }
        }
        return resTime;
    }

    /* 获取单个之前时间，返回时间戳秒*/
    private long getSingleTimePre(long repeatTime) {
        // Same as getSingleTime but for the stored series: the time of day comes from the stored
        // chooseDatetime and the time flag from taskBean, not from the edited values.
        String clickDate;
        String timeStrG = UIUtils.timeStampToString("" + taskBean.chooseDatetime, "HH:mm");
        long resTime = 0;
        if (repeatTime > 0) {
            clickDate = UIUtils.timeStampToString("" + repeatTime, "yyyy-MM-dd");
            if (taskBean.isChooseTime == 1) {
                resTime = UIUtils.StringTotimeStamp(clickDate + " " + timeStrG, "yyyy-MM-dd HH:mm");
            } else {
                resTime = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd");
            }
        }
        return resTime;
    }

    /* 获取重复之后的提醒时间，返回时间戳秒*/
    private long jisuanNextRepeatRemindTime(long repeatEff, boolean isChooseTime, String mtime, String remindRepeatStr) {
        // Same reminder table as jisuanRemind, but for an occurrence day and returned instead of
        // stored: a repeatEff of 0 gives 0, and null text gives the occurrence time itself. E.g.
        // "30 minutes before" on an occurrence at 08:00 gives 07:30 that day.
        String taskTimeStr;
        long remindTimeRe = 0;
        if (repeatEff > 0) {
            String clickDate = UIUtils.timeStampToString("" + repeatEff, "yyyy-MM-dd");
            long taskTime;
            if (isChooseTime) {
                taskTimeStr = clickDate + " " + mtime;
                taskTime = UIUtils.StringTotimeStamp(taskTimeStr, "yyyy-MM-dd HH:mm");
            } else {
                taskTime = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd");
            }

            if (remindRepeatStr != null) {
                if (isChooseTime) {
                    if (remindRepeatStr.equals("")) {
                        remindTimeRe = 0;
                    } else if (remindRepeatStr.equals("None")) {
                        remindTimeRe = 0;
                    } else if (remindRepeatStr.equals("On time")) {
                        remindTimeRe = taskTime;
                    } else if (remindRepeatStr.equals("5 minutes before")) {
                        remindTimeRe = taskTime - 5 * 60;
                    } else if (remindRepeatStr.equals("10 minutes before")) {
                        remindTimeRe = taskTime - 10 * 60;
                    } else if (remindRepeatStr.equals("15 minutes before")) {
                        remindTimeRe = taskTime - 15 * 60;
                    } else if (remindRepeatStr.equals("30 minutes before")) {
                        remindTimeRe = taskTime - 30 * 60;
                    } else if (remindRepeatStr.equals("1 hours before")) {
                        remindTimeRe = taskTime - 60 * 60;
                    } else if (remindRepeatStr.equals("2 hours before")) {
                        remindTimeRe = taskTime - 120 * 60;
                    } else if (remindRepeatStr.equals("1 days before")) {
                        remindTimeRe = taskTime - 24 * 60 * 60;
                    }
                } else {
                    if (remindRepeatStr.equals("")) {
                        remindTimeRe = 0;
                    } else if (remindRepeatStr.equals("None")) {
                        remindTimeRe = 0;
                    } else if (remindRepeatStr.equals("On day of event(9 AM)")) {
                        remindTimeRe = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd") + 9 * 60 * 60;
                    } else if (remindRepeatStr.equals("On day of event(6 PM)")) {
                        remindTimeRe = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd") + 18 * 60 * 60;
                    } else if (remindRepeatStr.equals("1 days before(9 AM)")) {
                        remindTimeRe = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd") - 24 * 60 * 60 + 9 * 60 * 60;
                    } else if (remindRepeatStr.equals("1 days before(6PM)")) {
                        remindTimeRe = UIUtils.StringTotimeStamp(clickDate, "yyyy-MM-dd") - 24 * 60 * 60 + 18 * 60 * 60;
                    }
                }
            } else {
                remindTimeRe = taskTime;
            }
        }
        return remindTimeRe;
    }

    private void cancelRemind(int todoNotyId) {
        // Builds a PendingIntent equal to the one setRemind made, with the same receiver class,
        // action and request code; extras are not part of PendingIntent matching, so they are left
        // out. Cancelling both the alarm and the PendingIntent leaves nothing to fire for this id.
        Log.e("cancelRemind", "cancelRemindID= " + todoNotyId);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent broadcast;
        // From API 31 a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE is
        // added there; both branches pass the same request code so cancel can find the alarm.
        if (Build.VERSION.SDK_INT >= 31) {
            broadcast = PendingIntent.getBroadcast(this, (int) todoNotyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  //requestcode与notifyid保持一致，取消提醒时需要指定
        } else {
            broadcast = PendingIntent.getBroadcast(this, (int) todoNotyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);  //requestcode与notifyid保持一致，取消提醒时需要指定
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(broadcast);
        broadcast.cancel();
    }

    private void setRemind(long todoTime, int todoNotyId, String taskTime, String remindTaskName) {
        Log.e("setRemind", "setnotyId= " + todoNotyId);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        // The extras carry the notification text: the formatted occurrence date and time, the task
        // name and the id.
        intent.putExtra("taskTime", taskTime);
        intent.putExtra("remindTaskName", remindTaskName);
        intent.putExtra("todoNotyId", todoNotyId);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even if the app is
        // in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getBroadcast(this, (int) todoNotyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  //requestcode与notifyid保持一致，取消提醒时需要指定
        } else {
            pi = PendingIntent.getBroadcast(this, (int) todoNotyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);  //requestcode与notifyid保持一致，取消提醒时需要指定
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, todoTime, pi);
    }

    private void showRemindTips(String str) {
        // Same tip dialog as showRemindTips(), with caller-supplied text, e.g. asking for a date
        // before a repeat or for a repeat before its end.
        tipRemindDialog = new TipDialog(TaskDetailActivity.this);
        tipRemindDialog.setTipText(str);
        tipRemindDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipRemindDialog.dismiss();
            }
        });
        tipRemindDialog.show();
    }

    private void setRepeatDialog() {
        // Same reuse pattern for the repeat dialog; onClick opens it only once a date is selected.
        if (mFragmentManager == null && repeatDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            repeatDialogFragment = new RepeatDialogFragment();
        } else if (mFragmentManager == null && repeatDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && repeatDialogFragment == null) {
            repeatDialogFragment = new RepeatDialogFragment();
        }
        if (!repeatDialogFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    repeatDialogFragment.show(mFragmentManager, "repeatDialogFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    public void setRepeatEndDialog() {
        // Same reuse pattern for the repeat-end dialog; onClick opens it only while a repeat is
        // set.
        if (mFragmentManager == null && repeatEndFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            repeatEndFragment = new RepeatEndFragment();
        } else if (mFragmentManager == null && repeatEndFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && repeatEndFragment == null) {
            repeatEndFragment = new RepeatEndFragment();
        }
        if (!repeatEndFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    repeatEndFragment.show(mFragmentManager, "repeatEndFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    public void setCustomRepeatDialog() {
        // Same reuse pattern for the custom-repeat dialog, whose result is applied by
        // updateCustomRepeat.
        if (mFragmentManager == null && customRepeatFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            customRepeatFragment = new CustomRepeatFragment();
        } else if (mFragmentManager == null && customRepeatFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && customRepeatFragment == null) {
            customRepeatFragment = new CustomRepeatFragment();
        }
        if (!customRepeatFragment.isAdded()) {
            if (!mFragmentManager.isDestroyed()) {
                try {
                    customRepeatFragment.show(mFragmentManager, "customRepeatFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /* 重复次数达到上线，是否继续dialog*/
    public void showReachCountDialog() {
        // Asks whether to keep a count-based end; yes applies it through updateRepeatEndFromCount,
        // and no only closes the dialog.
        reachCountDialog = new ReachCountDialog(TaskDetailActivity.this);
        // The soft keyboard is requested visible when the dialog window opens.
        reachCountDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        reachCountDialog.setYesOnclickListener(new ReachCountDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                updateRepeatEndFromCount();
                reachCountDialog.dismiss();
            }
        });
        reachCountDialog.setNoOnclickListener(new ReachCountDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                reachCountDialog.dismiss();
            }
        });
        reachCountDialog.show();
    }

    public void updateRepeatEndFromCount() {
        // Sets a count-based end: the text reads "Ends in N Times" and repeatEndTime is the day of
        // the N-th occurrence counted from the selected date; saveNewTaskHaveRepeat and
        // updateTaskWithRepeat later rewrite the text as "End in N Times".
        myApplication.isRepeatEnd = true;
        myApplication.repeatEndStr = "Ends in " + myApplication.repeatEndCount + " Times";
        myApplication.repeatEndType = "Count";
        myApplication.repeatEndTime = getRepeatEndTimeFromCount();
        Log.e("getRepeatEndTimeFromCount", "iscustom= " + myApplication.isCustomRepeat);
        Log.e("getRepeatEndTimeFromCount", "type= " + myApplication.selectTypeAll);
        Log.e("getRepeatEndTimeFromCount", "repeatEndTime19= " + UIUtils.timeStampToString("" + getRepeatEndTimeFromCount(),
                "MMM dd, yyyy HH:mm:ss"));
        repeat_end_layout.setVisibility(View.GONE);
        repeat_end_layout2.setVisibility(View.VISIBLE);
        repeat_end_text.setText(myApplication.repeatEndStr);
    }

    /* 获取根据次数算出重复结束日期*/
    private long getRepeatEndTimeFromCount() {

        // Returns the end of the day of the repeatEndCount-th occurrence, counting the start day
        // as the first. It needs a selected date whose text form getDayEndStr can read, and the
        // rule it applies is the current one in myApplication.
        long chooseTimeEnd = UIUtils.getDayEndStr(myApplication.getSelectDate().toString());
        long effectRepeatEnd = 0;
        /* 判断是否是自定义重复*/
        if (!myApplication.isCustomRepeat) {
            if (myApplication.showRepeatStr.equals("Daily")) {
                // Daily: count N ends N - 1 days after the start, so 5 ends on the fourth day
                // after it; a count of 0 gives 0.
                if (myApplication.repeatEndCount >= 1) {
                    effectRepeatEnd = chooseTimeEnd + (myApplication.repeatEndCount - 1) * 24 * 60 * 60;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime18= " + effectRepeatEnd);
                } else {
                    effectRepeatEnd = 0;
                }
            } else if (myApplication.showRepeatStr.equals("Weekdays")) {
                // Weekdays: walks forward one day at a time and raises the count for every day
                // with week value 1 or 7, so those days are not counted. E.g. a Friday start with
                // count 3 passes Saturday and Sunday and ends on Tuesday, after Friday, Monday and
                // Tuesday.
                int count = myApplication.repeatEndCount;
                if (count <= 1) {
                    effectRepeatEnd = chooseTimeEnd;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime17= " + effectRepeatEnd);
                } else {
                    Log.e("getRepeatEndTimeFromCount", "count= " + count);
                    effectRepeatEnd = chooseTimeEnd;
                    for (int i = 1; i < count; i++) {
                        long intervalse = i * 24 * 60 * 60;
                        effectRepeatEnd = chooseTimeEnd + intervalse;

                        int weekAy = UIUtils.getWeekOfLong(effectRepeatEnd);
                        if (weekAy == 1 || weekAy == 7) {
                            count++;
                        }
                    }
                    Log.e("newTask", "chooseTimeEnd16= " + UIUtils.timeStampToString("" + chooseTimeEnd, "yyyy-MM-dd HH:mm"));
                    Log.e("newTask", "repeatEndTime1333= " + UIUtils.timeStampToString("" + effectRepeatEnd, "yyyy-MM-dd HH:mm"));
                }
                Log.e("newTask", "repeatEndTime= " + UIUtils.timeStampToString("" + effectRepeatEnd, "yyyy-MM-dd HH:mm"));
            } else if (myApplication.showRepeatStr.equals("Weekly")) {
                if (myApplication.repeatEndCount >= 1) {
                    // Weekly: count N ends N - 1 weeks after the start, and a count of 0 gives 0.
                    effectRepeatEnd = chooseTimeEnd + (myApplication.repeatEndCount - 1) * 7 * 24 * 60 * 60;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime15= " + effectRepeatEnd);
                } else {
                    effectRepeatEnd = 0;
                }
            } else if (myApplication.showRepeatStr.equals("Every weekend")) {
                // Every weekend: the same walk, but the count rises for week values 2 to 6, so
                // only days with value 1 or 7 count as occurrences.
                int count = myApplication.repeatEndCount;
                if (count <= 1) {
                    effectRepeatEnd = chooseTimeEnd;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime14= " + effectRepeatEnd);
                } else {
                    effectRepeatEnd = chooseTimeEnd;
                    for (int i = 1; i < count; i++) {
                        long intervalse = i * 24 * 60 * 60;
                        effectRepeatEnd = chooseTimeEnd + intervalse;

                        int weekAy = UIUtils.getWeekOfLong(effectRepeatEnd);
                        if (weekAy == 2 || weekAy == 3 || weekAy == 4 || weekAy == 5 || weekAy == 6) {
                            count++;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime13= " + effectRepeatEnd);
                }
                Log.e("newTask", "repeatEndTime1,7= " + UIUtils.timeStampToString("" + effectRepeatEnd, "yyyy-MM-dd HH:mm"));
            } else if (myApplication.showRepeatStr.equals("Monthly")) {
                // Monthly and Yearly: N - 1 months or years after the start; a count of 1 or less
                // ends on the start day itself.
                if (myApplication.repeatEndCount > 1) {
                    effectRepeatEnd = UIUtils.getAfterMonth(chooseTimeEnd, myApplication.repeatEndCount - 1);
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime12= " + effectRepeatEnd);
                } else {
                    effectRepeatEnd = chooseTimeEnd;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime11= " + effectRepeatEnd);
                }
            } else if (myApplication.showRepeatStr.equals("Yearly")) {
                if (myApplication.repeatEndCount > 1) {
                    effectRepeatEnd = UIUtils.getAfterYear(chooseTimeEnd, myApplication.repeatEndCount - 1);
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime1= " + effectRepeatEnd);
                } else {
                    effectRepeatEnd = chooseTimeEnd;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime2= " + effectRepeatEnd);
                }
            }
        } else {
            /* 自定义重复*/
            if (myApplication.repeatEndCount > 1) {
                if (myApplication.selectTypeAll.equals("Day")) {
                    /* 每天重复的次数为1.2.3...那么结束日期为开始日期加上对应几天*/
                    effectRepeatEnd = chooseTimeEnd + (myApplication.repeatEndCount - 1) * myApplication.frequenc * 24 * 60 * 60;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime4= " + effectRepeatEnd);
                } else if (myApplication.selectTypeAll.equals("Week")) {
                    /* 每陪重复为选定的星期几*/
                    /* 先判读结束次数内，是否还在本周内，即判断结束次数是否>=（chooseTimeEnd所在周至周日）内的符合条件的天数*/
                    long weekEnd = UIUtils.getDayEnd(UIUtils.getLastDayOfWeekStamp(chooseTimeEnd, myApplication.weekStart));
                    int thisWeekXiaCount = (int) ((weekEnd - chooseTimeEnd) / (24 * 60 * 60)) + 1;
                    long weekLast = chooseTimeEnd;
                    int weCount =0;
                    for (int i = 1; i < thisWeekXiaCount; i++) {
                        long weekXi = chooseTimeEnd + i * 24 * 60 * 60;
                        int weekAy = UIUtils.getWeekOfLong(weekXi);
                        for (int j = 0; j < myApplication.weekArry.size(); j++) {
                            if (weekAy == myApplication.weekArry.get(j)) {
                                weekLast = weekXi;
                                weCount++;
                                break;
                            }
                        }
                    }
                    /* 若次数不超过本周剩余的符合条件的天数，直接开始时间+对应天数*/
                    if (myApplication.repeatEndCount <= weCount) {
                        /* 判断任务时间戳的星期几是否在选择星期几内*/
                        for (int i = 1, j = myApplication.repeatEndCount; i < j; i++) {
                            // Walks the days after the start and extends the bound j for every
                            // unselected day, so the loop stops after count - 1 selected days, the
                            // start being the first occurrence.
                            long weekXi = chooseTimeEnd + i * 24 * 60 * 60;
                            int weekAy = UIUtils.getWeekOfLong(weekXi);
                            boolean isChange = false;
                            for (int k = 0; k < myApplication.weekArry.size(); k++) {
                                if (weekAy == myApplication.weekArry.get(k)) {
                                    effectRepeatEnd = weekXi;
                                    isChange = true;
                                    break;
                                }
                            }
                            if (!isChange) {
                                j++;
                            }
                        }
                        Log.e("getRepeatEndTimeFromCount", "repeatEndTime5= " + effectRepeatEnd);
                    } else {
                        /* 1、次数-（当前周+1），剩余的次数为maycount，maycount/重复的星期几个数，余数为yushu，
                         * 为0，则为有余数的那一周的那天，为余数，则为之后的那一天
                         * 2、商为重复cishu，重复cishu*周期数+发生时间的日期=结束日期*/
                        long may = (myApplication.repeatEndCount - (weCount+1));
                        int yushu = (int) (may % (myApplication.weekArry.size()));
                        int cishu = (int) (may / (myApplication.weekArry.size()));
                        /* 获取重复周期的结束日期，即开始日期加上 重复的周期数*/
                        long huiheEnd = weekLast + myApplication.frequenc * cishu * 7 * 24 * 60 * 60;
                        Log.e("getRepeatEndTimeFromCount", "frequenc= " + myApplication.frequenc);
                        Log.e("getRepeatEndTimeFromCount", "yuc= " + may);
                        Log.e("getRepeatEndTimeFromCount", "yu= " + yushu);
                        Log.e("getRepeatEndTimeFromCount", "chu= " + cishu);
                        Log.e("getRepeatEndTimeFromCount", "sonend= " + UIUtils.timeStampToString("" + huiheEnd, "MMM dd, yyyy HH:mm:ss"));
                        if (yushu > 0) {
                            /* 余数之前的星期几是否在选择星期几的内*/
                            for (int i = 1; i < (yushu + 1); i++) {
                                // With a remainder, the days after the last full cycle are walked
                                // from the start of the frequenc-th week, and yushu grows for each
                                // unselected day, so exactly yushu selected days are passed.
                                long weekXi = huiheEnd + (myApplication.frequenc - 1) * 7 * 24 * 60 * 60 + i * 24 * 60 * 60;
                                int weekAy = UIUtils.getWeekOfLong(weekXi);
                                Log.e("getRepeatEndTimeFromCount", "end= " + UIUtils.timeStampToString("" + weekXi, "MMM dd, yyyy HH:mm:ss"));
                                boolean isChange = false;
                                for (int k = 0; k < myApplication.weekArry.size(); k++) {
                                    if (weekAy == myApplication.weekArry.get(k)) {
                                        effectRepeatEnd = weekXi;
                                        isChange = true;
                                        break;
                                    }
                                }
                                if (!isChange) {
                                    yushu++;
                                }
                            }

                            Log.e("getRepeatEndTimeFromCount", "repeatEndTime6= " + effectRepeatEnd);
                        } else {
                            effectRepeatEnd = huiheEnd;
                            Log.e("getRepeatEndTimeFromCount", "repeatEndTime7= " + effectRepeatEnd);
                        }
                    }
                } else if (myApplication.selectTypeAll.equals("Month")) {
                    /* 逐日统计符合选择日期的天数，超出当月时跳到下一个重复月份的第一天*/
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime56= " + myApplication.isLastMonthRepeat);
                    // Custom months: walks day by day from the start and counts each matching day
                    // in c; the loop bound k grows on each miss, and the last match becomes the
                    // end.
                    long monthEnds = UIUtils.getDayEnd(UIUtils.getMonthLastDay(chooseTimeEnd));
                    int c = 0;
                    for (int i = 0, k = myApplication.repeatEndCount; i < k; i++) {
                        Log.e("getRepeatEndTimeFromCount", "repeatEndTime22= ");
                        long end = i * 24 * 60 * 60 + chooseTimeEnd;
                        int monthLastDay = UIUtils.getDayOfLong(monthEnds);
                        int days = UIUtils.getDayOfLong(end);

                        /* 获取此时间戳的日期，若不在当月日期，重新获取下一月的日期和该月的最后一天*/
                        Log.e("getRepeatEndTimeFromCount", "monthEnd1= " + monthEnds + "   " + UIUtils.timeStampToString("" + monthEnds,
                                "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getRepeatEndTimeFromCount", "end= " + end + "   " + UIUtils.timeStampToString("" + end, "MMM dd, yyyy HH:mm:ss"));
                        if (end > monthEnds) {
                            /* 获取下个一月的最后一天和第一天*/
                            monthEnds = UIUtils.getNextMonthLastDay(monthEnds, myApplication.frequenc + 1);
                            end = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnds));
                            /* 获取之间相距几天*/
                            long chai = end - chooseTimeEnd;
                            int n = (int) (chai / (24 * 60 * 60));
                            i = n;
                            // After the jump to the next month's first day, i restarts at the days
                            // elapsed, and k is reset so that the remaining count - c matches are
                            // still searched for.
                            k = myApplication.repeatEndCount + n - c;
                            /* 获取此月份的最后一天*/
                            monthLastDay = UIUtils.getDayOfLong(monthEnds);
                            /* 获取此时间戳的日期*/
                            days = UIUtils.getDayOfLong(end);
                            Log.e("getRepeatEndTimeFromCount", "n= " + n);
                            Log.e("getRepeatEndTimeFromCount", "i= " + i);
                            Log.e("getRepeatEndTimeFromCount", "cc= " + k);
                            Log.e("getRepeatEndTimeFromCount", "monthStartEnd= " + end + "   " + UIUtils.timeStampToString("" + end,
                                    "MMM dd, yyyy HH:mm:ss"));
                            Log.e("getRepeatEndTimeFromCount", "basetime= " + chooseTimeEnd + "   " + UIUtils.timeStampToString("" + chooseTimeEnd,
                                    "MMM dd, yyyy HH:mm:ss"));
                            Log.e("getRepeatEndTimeFromCount", "monthEnd= " + monthEnds + "   " + UIUtils.timeStampToString("" + monthEnds,
                                    "MMM dd, yyyy HH:mm:ss"));
                        }

                        // Same last-day rule as getNextRepeatTime: a listed day matches, and the
                        // month's last day also matches when its number is not listed.
                        if (myApplication.isLastMonthRepeat) {
                            /* 最后一天重复*/
                            boolean isChange = false;
                            boolean isMatch = false;
                            for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                /* 为最后一天*/
                                if (monthLastDay == myApplication.monthArry.get(j)) {
                                    isChange = true;
                                }
                                if (days == myApplication.monthArry.get(j)) {
                                    effectRepeatEnd = end;
                                    c++;
                                    isMatch = true;
                                }
                            }
                            if (!isMatch) {
                                if (!isChange && days == monthLastDay) {
                                    effectRepeatEnd = end;
                                    c++;
                                } else {
                                    k++;
                                }
                            }
                        } else {
                            /* 非最后一天重复*/
                            boolean isbuChane = false;
                            for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                if (days == myApplication.monthArry.get(j)) {
                                    effectRepeatEnd = end;
                                    isbuChane = true;
                                    c++;
                                    break;
                                }
                            }
                            if (!isbuChane) {
                                k++;
                            }
                        }
                    }
                }
            } else {
                effectRepeatEnd = chooseTimeEnd;
                Log.e("getRepeatEndTimeFromCount", "repeatEndTime3= " + effectRepeatEnd);
            }
        }
        return effectRepeatEnd;
    }

    /* 指定日期结束时间*/
    public void updateRepeatEndFromDate() {
        // Sets a date-based end from myApplication.endSelectDate: the text is "Ends in" with month
        // and day, and repeatEndTime is the end of that day, so occurrences on the end day still
        // count.
        myApplication.isRepeatEnd = true;
        myApplication.repeatEndStr = "Ends in " + UIUtils.getMonthStr(myApplication.endSelectDate.getMonth()) + " " + myApplication.endSelectDate.getDay();
        myApplication.repeatEndType = "Date";
        myApplication.repeatEndTime = UIUtils.getDayEndStr(myApplication.endSelectDate.toString());
        repeat_end_layout.setVisibility(View.GONE);
        repeat_end_layout2.setVisibility(View.VISIBLE);
        repeat_end_text.setText(myApplication.repeatEndStr);
    }

    public boolean canSave2() {
        /* 如果是重复，判断选择的日期是否不早于今天，是则可保存，否则返回false*/
        if (taskBean.isRepeat == 1) {
            // Only a loaded task that repeats is checked: it can be saved when the selected day
            // ends at or after today's end, i.e. the day is today or later. A task that did not
            // repeat is always accepted, and a repeating one needs a selected date.
            long chooseTime = UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd");
            long chooseTimeend = UIUtils.getDayEnd(chooseTime);
            long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
            /* 若时间戳不小于今天的结束时间戳，则保存*/
            if (chooseTimeend >= todayEnd) {
                return true;
            } else {
                return false;
            }
        } else {
            /* 不重复，直接保存*/
            return true;
        }
    }

    /* 更新重复*/
    public void updateRepeat() {
        // Shows the filled repeat row with the new rule text; a count-based end is recomputed,
        // because the same count ends on a different day under a different rule.
        repeat_layout.setVisibility(View.GONE);
        repeat_layout2.setVisibility(View.VISIBLE);
        repeat_text.setText(myApplication.showRepeatStr);
        /* 如果重复结束用的是次数，更改重复后次数*/
        if (myApplication.isRepeatEnd) {
            if (!myApplication.repeatEndType.equals("Date")) {
                myApplication.repeatEndTime = getRepeatEndTimeFromCount();
            }
        }
    }

    /* 更新自定义重复*/
    public void updateCustomRepeat() {
        // Turns the custom index into the rule type, with 0 Day, 1 Week and 2 Month, and
        // recomputes a count-based end for the new rule the same way.
        myApplication.isCustomRepeat = true;
        if (myApplication.selectTypeCus == 0) {
            myApplication.selectTypeAll = "Day";
        } else if (myApplication.selectTypeCus == 1) {
            myApplication.selectTypeAll = "Week";
        } else if (myApplication.selectTypeCus == 2) {
            myApplication.selectTypeAll = "Month";
        }
        repeat_layout.setVisibility(View.GONE);
        repeat_layout2.setVisibility(View.VISIBLE);
        repeat_text.setText(myApplication.showRepeatStr);
        /* 如果重复结束用的是次数，更改重复后次数*/
        if (myApplication.isRepeatEnd) {
            if (!myApplication.repeatEndType.equals("Date")) {
                myApplication.repeatEndTime = getRepeatEndTimeFromCount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases share the debounce: the pending message is removed, the action runs only
        // while duodianC is false, and the message is posted again, so the flag clears 500 ms
        // after the most recent tap.
        switch (v.getId()) {
            case R.id.taskDetail_save:
                // E.g. two taps 200 ms apart: the first sets the flag and saves, and the second
                // removes the queued message, finds the flag set, skips, and posts the message
                // again, so the flag clears 500 ms after the second tap.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    // Clearing focus first lets the focus listener copy the name into the title
                    // before the row is written.
                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }
                    // With no name nothing is written and the screen stays open; with a name the
                    // screen finishes whether or not anything changed.
                    if (canSave) {
                        if (isChange()) {
                            // The write path depends on the loaded isRepeat and the edited one: no
                            // repeat before or after updates in place, repeat before and after
                            // goes through the date-change rules, and a switch from one to the
                            // other has its own path.
                            int isRe = myApplication.isRepeat ? 1 : 0;
                            if (taskBean.isRepeat == isRe && isRe == 0) {
                                Log.e("Taskdetail", "1=");
                                /* 直接更新任务*/
                                updateTaskNoRepeat();
                            } else if (taskBean.isRepeat == isRe && isRe == 1) {
                                Log.e("Taskdetail", "2=");
                                /* 判断日期时间是否改变，若改变，则保存两个新任务，按着修改的时间提醒*/
                                judgeChangeAndDelRepeat();
                            } else if (taskBean.isRepeat != isRe) {
                                Log.e("Taskdetail", "3=");
                                // Starting to repeat keeps the same row and writes the edited
                                // start and rule; without a selected date there is nothing to
                                // repeat from, so it is written as non-repeating with no reminder.
                                if (taskBean.isRepeat == 0 && isRe == 1) {
                                    /* 更新当前任务，开始日期和一切时间按选择的来*/
                                    Log.e("Taskdetail", "4=");
                                    if (myApplication.getSelectDate() != null) {
                                        Log.e("Taskdetail", "5=");
                                        updateTaskWithRepeat();
                                    } else {
                                        Log.e("Taskdetail", "6=");
                                        clearRepeat();
                                        myApplication.remindTime = 0;
                                        updateTaskNoRepeat();
                                    }
                                } else if (taskBean.isRepeat == 1 && isRe == 0) {
                                    /* 去重复，同时删除之后的提醒*/
                                    Log.e("Taskdetail", "7=");
                                    // Stopping a repeat splits or rewrites the row through
                                    // repeatToNoRepeat and cancels the series alarms.
                                    repeatToNoRepeat();
                                }
                            }
                        }
                        finish();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.taskDetail_cancel:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // Cancel writes nothing; it marks the chosen date as cleared, and onDestroy
                    // resets the rest of the shared state.
                    myApplication.isClearChooseDate = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_choose_date_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    // The screen flags are set before each dialog opens, with this screen marked
                    // active and the new-task and multi-select screens not.
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    myApplication.fromRepeatEnd = false;
                    setCalendarDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_choose_date_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    myApplication.fromRepeatEnd = false;
                    setCalendarDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_date_x:
                // Clearing the date also clears the time, the reminder and the repeat, since the
                // reminder and repeat rows only open once a date is selected; the cross taps skip
                // the debounce.
                choose_date_layout2.setVisibility(View.GONE);
                choose_date_layout.setVisibility(View.VISIBLE);
                myApplication.isChooseTime = false;
                myApplication.isClearChooseDate = true;
                myApplication.setSelectDate(null);
                myApplication.mtime = "";
                myApplication.mhour = 0;
                myApplication.mminute = 0;
                remind_layout.setVisibility(View.VISIBLE);
                remind_layout2.setVisibility(View.GONE);
                myApplication.remindStr = "";
                myApplication.remindTime = 0;
                clearRepeat();
                if (getFocus) {
                    taskNameEdit.clearFocus();
                    note.clearFocus();
                }
                break;
            case R.id.detail_remind_x:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // Clearing the reminder sets remindStr to empty and remindTime to 0, which the
                    // writes store as no reminder.
                    myApplication.remindTime = 0;
                    myApplication.remindStr = "";
                    remind_layout.setVisibility(View.VISIBLE);
                    remind_layout2.setVisibility(View.GONE);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_remind_me_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // The empty reminder row needs a date; without one a tip is shown instead of
                    // the dialog.
                    if (myApplication.getSelectDate() != null) {
                        setRemindDialog();
                    } else {
                        showRemindTips();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.detail_remind_me_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    setRemindDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_pro_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    // The current project id is handed over through myApplication.pro_id before
                    // the project dialog opens, and an empty string is used when none is chosen.
                    if (mProBean != null) {
                        myApplication.pro_id = mProBean.proId;
                    } else {
                        myApplication.pro_id = "";
                    }
                    setProjectDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_pro_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    if (mProBean != null) {
                        myApplication.pro_id = mProBean.proId;
                    } else {
                        myApplication.pro_id = "";
                    }
                    setProjectDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_Pro_x:
                // Clearing the project drops mProBean, so the next write stores empty project
                // fields.
                project_layout.setVisibility(View.VISIBLE);
                project_layout2.setVisibility(View.GONE);
                mProBean = null;
                if (getFocus) {
                    taskNameEdit.clearFocus();
                    note.clearFocus();
                }
                break;
            case R.id.detail_addTag_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    // The current tags are copied into myApplication.taglis in place before the
                    // tag dialog opens, so it starts from what this screen shows.
                    if (myApplication.taglis != null) {
                        myApplication.taglis.clear();
                    } else {
                        myApplication.taglis = new ArrayList<>();
                    }
                    myApplication.taglis.addAll(tagSmallList);
                    setTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.detail_addTag_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    if (getFocus) {
                        taskNameEdit.clearFocus();
                        note.clearFocus();
                    }

                    myApplication.isTaskDetailActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isMulSelectActivity = false;
                    if (myApplication.taglis != null) {
                        myApplication.taglis.clear();
                    } else {
                        myApplication.taglis = new ArrayList<>();
                    }
                    myApplication.taglis.addAll(tagSmallList);
                    setTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_layout_td:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isMulSelectActivity = false;
                    // Repeat needs a date: the empty row shows a tip without one, while the filled
                    // row below does nothing without one.
                    if (myApplication.getSelectDate() != null) {
                        setRepeatDialog();
                    } else {
                        showRemindTips("Please set the date first.");
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_layout2_td:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isMulSelectActivity = false;
                    if (myApplication.getSelectDate() != null) {
                        setRepeatDialog();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_x_td:
                // Clearing the repeat resets every repeat field, including its end, through
                // clearRepeat.
                repeat_layout.setVisibility(View.VISIBLE);
                repeat_layout2.setVisibility(View.GONE);
                repeat_text.setText("");
                clearRepeat();
                break;
            case R.id.repeat_end_layout_td:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isMulSelectActivity = false;
                    // The repeat end needs a repeat: the empty row shows a tip without one, while
                    // the filled row does nothing without one.
                    if (myApplication.isRepeat) {
                        setRepeatEndDialog();
                    } else {
                        showRemindTips("Please set Repeat first.");
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_end_layout2_td:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = true;
                    myApplication.isMulSelectActivity = false;
                    if (myApplication.isRepeat) {
                        setRepeatEndDialog();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_end_x_td:
                // Clearing the end goes back to no end, end type "Date", end time 0 and empty
                // text; the repeat itself stays.
                myApplication.isRepeatEnd = false;
                myApplication.repeatEndStr = "";
                myApplication.repeatEndType = "Date";
                myApplication.repeatEndTime = 0;
                repeat_end_layout2.setVisibility(View.GONE);
                repeat_end_layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
