/*
 * Collects the fields of a new task (name, note, date and optional time, reminder, repeat rule,
 * repeat end, project and tags), saves them as one row of the "tasks" table and schedules the
 * task's reminder alarms. Most choices live in fields of myApplication. onClick opens dialog
 * fragments, and the public update methods read those fields back to switch each row from its
 * empty layout to its filled one. saveTask reads the same fields, turns dates into second-based
 * timestamps and inserts the row; for repeating tasks it walks the repeat rule with
 * getNextRepeatTime to find later occurrences. onDestroy resets the shared fields and dismisses
 * any open dialog, and rapid taps are throttled by a 500 ms handler message.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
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

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.TagSmallAdapter;
import com.evvovo.gotasks.ui.fragment.CalendarDialogFragment;
import com.evvovo.gotasks.ui.fragment.CustomRepeatFragment;
import com.evvovo.gotasks.ui.fragment.NewChTimeDialogFragment;
import com.evvovo.gotasks.ui.fragment.ProjectDialogFragment;
import com.evvovo.gotasks.ui.fragment.RemindDialogFragment;
import com.evvovo.gotasks.ui.fragment.RepeatDialogFragment;
import com.evvovo.gotasks.ui.fragment.RepeatEndFragment;
import com.evvovo.gotasks.ui.fragment.TagDialogFragment;
import com.evvovo.gotasks.utils.ReachCountDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * One onClick handles every bound row and button, so each new clickable view needs both a
 * setOnClickListener call in initView and a case in onClick.
 */
public class NewTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code the handler receives to end the click lock; onClick posts it 500 ms after each
     * throttled tap.
     */
    private static final int duodianm = 1009;
    /**
     * True while a throttled tap is locking out further taps; onClick sets it before acting and
     * the handler clears it, so a second tap inside the window does nothing.
     */
    private boolean duodianC = false;

    @BindView(R.id.newTask_cancel)
    TextView cancel;
    @BindView(R.id.newTask_name)
    EditText newTaskName;
    /**
     * Each row comes as a pair: the first layout is the empty prompt, the second (suffix 2) is the
     * filled state with a text and an x button. The code keeps one of the two visible; for
     * example, a chosen date hides choose_date_layout and shows choose_date_layout2.
     */
    @BindView(R.id.choose_date_layout)
    RelativeLayout choose_date_layout;
    @BindView(R.id.choose_date_layout2)
    RelativeLayout choose_date_layout2;
    @BindView(R.id.repeat_layout)
    RelativeLayout repeat_layout;
    @BindView(R.id.repeat_layout2)
    RelativeLayout repeat_layout2;
    @BindView(R.id.choose_date_img)
    ImageView choose_date_img;
    @BindView(R.id.date_text)
    TextView date_text;
    /**
     * Clear button for the date; its click also wipes time, repeat, repeat end and reminder.
     */
    @BindView(R.id.newdate_x)
    LinearLayout date_x;

    @BindView(R.id.remind_me_layout)
    RelativeLayout remind_layout;
    @BindView(R.id.remind_me_layout2)
    RelativeLayout remind_layout2;
    @BindView(R.id.remind_me_img)
    ImageView remind_img;
    @BindView(R.id.newTask_remind_text)
    TextView remind_text;
    /**
     * Clear buttons: remind_x resets only the reminder, pro_x drops the project and repeat_x drops
     * the repeat label and flag.
     */
    @BindView(R.id.newTask_remind_x)
    LinearLayout remind_x;
    @BindView(R.id.newTask_Pro_x)
    LinearLayout pro_x;
    @BindView(R.id.repeat_x)
    LinearLayout repeat_x;
    @BindView(R.id.repeat_text)
    TextView repeat_text;
    /**
     * The repeat-end pair; onClick opens its dialog only after a repeat has been set.
     */
    @BindView(R.id.repeat_end_layout)
    RelativeLayout repeat_end_layout;
    @BindView(R.id.repeat_end_layout2)
    RelativeLayout repeat_end_layout2;
    @BindView(R.id.repeat_end_x)
    LinearLayout repeat_end_x;

    @BindView(R.id.repeat_end_text)
    TextView repeat_end_text;

    @BindView(R.id.newTask_pro_layout)
    RelativeLayout project_layout;
    @BindView(R.id.newTask_pro_layout2)
    RelativeLayout project_layout2;
    @BindView(R.id.newTask_pro_img)
    ImageView project_img;
    @BindView(R.id.newTask_pro_text)
    TextView newTask_pro_text;

    /**
     * Tag row: tag_layout shows while no tags are attached, tag_layout2 with the small tag list
     * otherwise.
     */
    @BindView(R.id.addTag_img)
    ImageView tag_img;
    @BindView(R.id.addTag_layout)
    RelativeLayout tag_layout;
    @BindView(R.id.addTag_layout2)
    RelativeLayout tag_layout2;

    @BindView(R.id.tagItem_rv)
    RecyclerView tagSmall_rv;
    /**
     * Adapter for tagSmall_rv, built once in initTagSmallData; code that changes tagSmallList
     * calls notifyDataSetChanged on it afterwards.
     */
    private TagSmallAdapter tagSmallAdapter;
    /**
     * Tags attached to the new task, in display order; updateTag replaces its contents, updateTag2
     * appends one tag, and tapping an item removes it.
     */
    private List<TagBean> tagSmallList = new ArrayList<>();
    /**
     * Rebuilt on each save with only each tag's uuid and name, then stored as JSON in the tagAry
     * column.
     */
    private List<TagSimpleBean> tagSimpleList = new ArrayList<>();

    @BindView(R.id.newTask_note)
    EditText note;
    @BindView(R.id.newTask_save)
    TextView save;

    /**
     * Set by the text watcher registered in onResume and checked by the save click.
     */
    private boolean canSave = false; // 是否可以保存，任务名字不为空的情况
    /**
     * Filled in lazily by the set*Dialog methods on first use; onDestroy only dismisses dialogs
     * when it is non-null.
     */
    private FragmentManager mFragmentManager;
    /**
     * One instance per dialog, created on first use and reused for later opens; onDestroy
     * dismisses any that are still added.
     */
    private CalendarDialogFragment calendarDialogFragment;
    private NewChTimeDialogFragment newChTimeDialogFragment;
    private RemindDialogFragment remindDialogFragment;
    private ProjectDialogFragment projectDialogFragment;
    private TagDialogFragment tagDialogFragment;
    private RepeatDialogFragment repeatDialogFragment;
    private CustomRepeatFragment customRepeatFragment;
    private RepeatEndFragment repeatEndFragment;

    /**
     * Opened and closed only inside saveTask.
     */
    private SQLiteDatabase database;
    private DBManager manager;

    /**
     * Result slot of getNextRepeatTime, reset to 0 at the start of each call; 0 means there is no
     * further occurrence.
     */
    public long basetime2 = 0;
    /**
     * Result slot of jisuanNextRepeatRemindTime, in seconds; 0 means no reminder.
     */
    public long remindtime2 = 0;
    /**
     * Pending intent from the most recent setRemind call; each call overwrites it.
     */
    private PendingIntent pi;

    private ReachCountDialog reachCountDialog;
    private TipDialog tipRemindDialog;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Project chosen for the task, or null for none; saveTask copies its color, name and id into
     * the row.
     */
    private ProBean mProBean;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the activity, the main thread; its only job is to end the click lock.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView because it looks the annotated views up
        // in the inflated layout; every later step uses those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        ButterKnife.bind(this);

        initView();
        // The tag adapter must exist before updateTag2 below, which calls notifyDataSetChanged on
        // it.
        initTagSmallData();

        Log.e("newtask", "myApplication.mProBean= " + myApplication.mProBean);
        // A project or tag already present on myApplication is attached up front, so the task
        // starts out with that project and that tag.
        if (myApplication.mProBean != null) {
            updatePro(myApplication.mProBean);
        }
        if (myApplication.mTagBean != null) {
            updateTag2(myApplication.mTagBean);
        }

        // The repeat weekday and month-day lists start empty for every new task; they are created
        // when missing and emptied otherwise, so later code can call size() and get() on them
        // without null checks.
        if (myApplication.weekArry == null) myApplication.weekArry = new ArrayList<>();
        else myApplication.weekArry.clear();
        if (myApplication.monthArry == null) myApplication.monthArry = new ArrayList<>();
        else myApplication.monthArry.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each return to the screen and redraws the date row with month and day only;
        // updateChooseDate is the path that also shows a time.
        Log.e("newtask", "resume_date= " + myApplication.getSelectDate());
        myApplication.isNewTaskActivity = true;
        if (myApplication.getSelectDate() != null) {
            // isClearChooseDate mirrors whether a date is missing: false when a date exists, true
            // otherwise.
            myApplication.isClearChooseDate = false;
            String m = UIUtils.getMonthStr(myApplication.getSelectDate().getMonth());

            choose_date_layout.setVisibility(View.GONE);
            choose_date_layout2.setVisibility(View.VISIBLE);

            date_text.setText(m + " " + myApplication.getSelectDate().getDay());
        } else {
            myApplication.isClearChooseDate = true;
        }
        // A new watcher is added on every onResume. After any edit, a name that is non-empty once
        // trimmed turns the save text to the juse color and allows saving; a name of only spaces,
        // such as "   ", keeps it qianhui-colored and blocks saving.
        newTaskName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    save.setTextColor(getColor(R.color.juse));
                    canSave = true;
                } else {
                    save.setTextColor(getColor(R.color.qianhui));
                    canSave = false;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every shared field this screen writes on myApplication goes back to its starting value,
        // so the next reader of those fields, or the next new task, does not see this task's date,
        // time, reminder, repeat, project or tags.
        myApplication.fromRepeatEnd = false;

        myApplication.isClearChooseDate = true;
        clearRepeat();

        myApplication.pro_id = "";

        if (myApplication.taglis != null)
            myApplication.taglis.clear();
        if (tagSmallList != null)
            tagSmallList.clear();

        myApplication.isNewTaskActivity = false;
        myApplication.mminute = 0;
        myApplication.mhour = 0;
        myApplication.mtime = "";
        myApplication.setSelectDate(null);
        myApplication.remindStr = "";
        myApplication.remindTime = 0;
        myApplication.isChooseTime = false;

        // dismissAllowingStateLoss is used because by onDestroy the activity state may already be
        // saved, and a plain dismiss at that point can throw; the isAdded check skips dialogs
        // never shown or already closed.
        if (calendarDialogFragment != null && mFragmentManager != null && calendarDialogFragment.isAdded()) {
            calendarDialogFragment.dismissAllowingStateLoss();
        }
        if (newChTimeDialogFragment != null && mFragmentManager != null && newChTimeDialogFragment.isAdded()) {
            newChTimeDialogFragment.dismissAllowingStateLoss();
        }
        if (remindDialogFragment != null && mFragmentManager != null && remindDialogFragment.isAdded()) {
            remindDialogFragment.dismissAllowingStateLoss();
        }
        if (projectDialogFragment != null && mFragmentManager != null && projectDialogFragment.isAdded()) {
            projectDialogFragment.dismissAllowingStateLoss();
        }
        if (tagDialogFragment != null && mFragmentManager != null && tagDialogFragment.isAdded()) {
            tagDialogFragment.dismissAllowingStateLoss();
        }
        if (repeatDialogFragment != null && mFragmentManager != null && repeatDialogFragment.isAdded()) {
            repeatDialogFragment.dismissAllowingStateLoss();
        }
        if (customRepeatFragment != null && mFragmentManager != null && customRepeatFragment.isAdded()) {
            customRepeatFragment.dismissAllowingStateLoss();
        }
        if (repeatEndFragment != null && mFragmentManager != null && repeatEndFragment.isAdded()) {
            repeatEndFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Puts every repeat and repeat-end field back to its default: not repeating, frequency 1, unit
     * "Day", end type "Date", no end count or time. The weekday and month-day lists are emptied,
     * not dropped, which keeps them non-null for the repeat code.
     */
    private void clearRepeat() {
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

        if (myApplication.weekArry != null)
            myApplication.weekArry.clear();
        if (myApplication.monthArry != null)
            myApplication.monthArry.clear();

    }

    private void initView() {
        // Focuses the name field first, since the name is the only field required for saving.
        newTaskName.requestFocus();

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
    }

    /**
     * The three branches make sure both the fragment manager and the dialog exist, creating
     * whichever is missing. The isAdded check keeps a second tap from adding the same fragment
     * twice. The isDestroyed check skips showing once the manager is torn down, and any exception
     * from show is logged instead of ending the screen.
     */
    public void setCalendarDialog() {
        if (mFragmentManager == null && calendarDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            calendarDialogFragment = new CalendarDialogFragment();
        } else if (mFragmentManager == null && calendarDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && calendarDialogFragment == null) {
            calendarDialogFragment = new CalendarDialogFragment();
        }

        if (!calendarDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                calendarDialogFragment.show(mFragmentManager, "calendarDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error= " + Log.getStackTraceString(e));

            }
        }
    }

    /**
     * Same lazy create-and-show steps as setCalendarDialog, for NewChTimeDialogFragment under its
     * own tag.
     */
    public void setCTimeDialog() {
        if (mFragmentManager == null && newChTimeDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        } else if (mFragmentManager == null && newChTimeDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && newChTimeDialogFragment == null) {
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        }

        if (!newChTimeDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                newChTimeDialogFragment.show(mFragmentManager, "newChTimeDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_newCh= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the reminder dialog; onClick only reaches it when a date is
     * set or the filled reminder row is tapped.
     */
    private void setRemindDialog() {
        if (mFragmentManager == null && remindDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            remindDialogFragment = new RemindDialogFragment();
        } else if (mFragmentManager == null && remindDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && remindDialogFragment == null) {
            remindDialogFragment = new RemindDialogFragment();
        }

        if (!remindDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                remindDialogFragment.show(mFragmentManager, "remindDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_remind= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the project dialog; onClick puts the current project id into
     * myApplication.pro_id just before calling it.
     */
    private void setProjectDialog() {
        if (mFragmentManager == null && projectDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            projectDialogFragment = new ProjectDialogFragment();
        } else if (mFragmentManager == null && projectDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && projectDialogFragment == null) {
            projectDialogFragment = new ProjectDialogFragment();
        }

        if (!projectDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                projectDialogFragment.show(mFragmentManager, "projectDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_pro= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the tag dialog; onClick copies the current tags into
     * myApplication.taglis just before calling it.
     */
    private void setTagDialog() {
        if (mFragmentManager == null && tagDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            tagDialogFragment = new TagDialogFragment();
        } else if (mFragmentManager == null && tagDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && tagDialogFragment == null) {
            tagDialogFragment = new TagDialogFragment();
        }

        if (!tagDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                tagDialogFragment.show(mFragmentManager, "tagDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the preset repeat dialog, reached from onClick only when a
     * date is set.
     */
    private void setRepeatDialog() {
        if (mFragmentManager == null && repeatDialogFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            repeatDialogFragment = new RepeatDialogFragment();
        } else if (mFragmentManager == null && repeatDialogFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && repeatDialogFragment == null) {
            repeatDialogFragment = new RepeatDialogFragment();
        }

        if (!repeatDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                repeatDialogFragment.show(mFragmentManager, "repeatDialogFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the custom repeat dialog.
     */
    public void setCustomRepeatDialog() {
        if (mFragmentManager == null && customRepeatFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            customRepeatFragment = new CustomRepeatFragment();
        } else if (mFragmentManager == null && customRepeatFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && customRepeatFragment == null) {
            customRepeatFragment = new CustomRepeatFragment();
        }

        if (!customRepeatFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                customRepeatFragment.show(mFragmentManager, "customRepeatFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Same create-and-show steps for the repeat-end dialog, reached from onClick only while
     * isRepeat is true.
     */
    public void setRepeatEndDialog() {
        if (mFragmentManager == null && repeatEndFragment == null) {
            mFragmentManager = getSupportFragmentManager();
            repeatEndFragment = new RepeatEndFragment();
        } else if (mFragmentManager == null && repeatEndFragment != null) {
            mFragmentManager = getSupportFragmentManager();
        } else if (mFragmentManager != null && repeatEndFragment == null) {
            repeatEndFragment = new RepeatEndFragment();
        }

        if (!repeatEndFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) return;
            try {
                repeatEndFragment.show(mFragmentManager, "repeatEndFragment");
            } catch (Exception e) {
                Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * A fresh count dialog is built on every call, with the soft keyboard shown at once. Yes turns
     * myApplication.repeatEndCount, as it stands when Yes is tapped, into an end label and end
     * time through updateRepeatEndFromCount; No only closes the dialog.
     */
    public void showReachCountDialog() {
        reachCountDialog = new ReachCountDialog(NewTaskActivity.this);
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

    /**
     * Marks the repeat as custom and maps selectTypeCus to the unit name the repeat math switches
     * on: 0 to "Day", 1 to "Week", 2 to "Month". Any other value leaves selectTypeAll as it was.
     */
    public void updateCustomRepeat() {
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
    }

    /**
     * Only redraws the repeat row from showRepeatStr; the repeat fields themselves are read as
     * they already stand.
     */
    public void updateRepeat() {
        repeat_layout.setVisibility(View.GONE);
        repeat_layout2.setVisibility(View.VISIBLE);
        repeat_text.setText(myApplication.showRepeatStr);
    }

    /**
     * Clears just the repeat label and flag; unlike clearRepeat it leaves frequency, unit, the
     * weekday and month-day lists and the repeat-end fields as they were.
     */
    private void clearRepeatData() {
        myApplication.showRepeatStr = "";
        myApplication.isRepeat = false;
    }

    /**
     * Requires myApplication.endSelectDate to be set. Stores the end as "Ends in" plus month and
     * day, type "Date", and the getDayEndStr value for that date. getNextRepeatTime compares its
     * day-stepped values against this with <=, so an occurrence on the end date itself still
     * counts.
     */
    public void updateRepeatEndFromDate() {
        myApplication.isRepeatEnd = true;
        myApplication.repeatEndStr = "Ends in " + UIUtils.getMonthStr(myApplication.endSelectDate.getMonth()) + " " + myApplication.endSelectDate.getDay();
        myApplication.repeatEndType = "Date";
        myApplication.repeatEndTime = UIUtils.getDayEndStr(myApplication.endSelectDate.toString());

        repeat_end_layout.setVisibility(View.GONE);
        repeat_end_layout2.setVisibility(View.VISIBLE);
        repeat_end_text.setText(myApplication.repeatEndStr);
    }

    /**
     * Stores a count-based end such as "Ends in 5 Times" and also turns the count into the
     * timestamp of the last occurrence, so the rest of the code can stop repeats through
     * repeatEndTime alone, whatever the end type.
     */
    public void updateRepeatEndFromCount() {
        myApplication.isRepeatEnd = true;
        myApplication.repeatEndStr = "Ends in " + myApplication.repeatEndCount + " Times";
        myApplication.repeatEndType = "Count";

        myApplication.repeatEndTime = getRepeatEndTimeFromCount();

        Log.e("getRepeatEndTimeFromCount", "iscustom= " + myApplication.isCustomRepeat);
        Log.e("getRepeatEndTimeFromCount", "type= " + myApplication.selectTypeAll);
        Log.e("getRepeatEndTimeFromCount", "repeatEndTime19= " + UIUtils.timeStampToString("" + getRepeatEndTimeFromCount(), "MMM dd, yyyy HH:mm:ss"));

        repeat_end_layout.setVisibility(View.GONE);
        repeat_end_layout2.setVisibility(View.VISIBLE);
        repeat_end_text.setText(myApplication.repeatEndStr);
    }

    /**
     * Turns repeatEndCount into the day-end timestamp of the last occurrence. The start date
     * counts as occurrence 1, so a count of N needs N - 1 steps. Requires a selected date. Preset
     * repeats switch on showRepeatStr and custom ones on selectTypeAll; a label or unit matching
     * no branch returns 0.
     */
    private long getRepeatEndTimeFromCount() {
        long end = 0;
        long basetime = UIUtils.getDayEndStr(myApplication.getSelectDate().toString());

        if (!myApplication.isCustomRepeat) {
            if (myApplication.showRepeatStr.equals("Daily")) {
                if (myApplication.repeatEndCount >= 1) {
                    // Daily with count 3 adds two days: basetime + 2 × 86400 seconds. A count
                    // below 1 skips this and ends with 0.
                    end = basetime + (long) ((myApplication.repeatEndCount - 1) * 3600 * 24);
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime18= " + end);
                    return end;
                }
            } else if (myApplication.showRepeatStr.equals("Weekdays")) {
                // cc is the bound of the walk and grows by one for each skipped day whose weekday
                // value is 1 or 7, so the walk stops on the (count - 1)-th counted day after the
                // start. Example: a Friday start with count 3. Saturday and Sunday raise cc from 3
                // to 5, the walk goes on through Monday and Tuesday, and end is Tuesday, giving
                // Friday, Monday, Tuesday.
                int cc = myApplication.repeatEndCount;
                if (cc <= 1) {
                    end = basetime;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime17= " + end);
                } else {
                    for (int i = 1; i < cc; i++) {
                        end = basetime + i * 3600 * 24;
                        int week = UIUtils.getWeekOfLong(end);
                        if (week == 1 || week == 7) {
                            cc = cc + 1;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime16= " + end);
                }

                Log.e("newTask", "repeatEndTime= " + UIUtils.timeStampToString("" + end, "yyyy-MM-dd HH:mm"));
                return end;

            } else if (myApplication.showRepeatStr.equals("Weekly")) {
                if (myApplication.repeatEndCount >= 1) {
                    // Weekly with count 3 adds two weeks: basetime + 14 days.
                    end = basetime + (long) ((myApplication.repeatEndCount - 1) * 3600 * 24 * 7);
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime15= " + end);
                    return end;
                }
            } else if (myApplication.showRepeatStr.equals("Every weekend")) {
                // Same walk as the Weekdays case with the test reversed: days whose weekday value
                // is 2 to 6 are skipped and raise cc, so only days valued 1 or 7 count toward the
                // total.
                int cc = myApplication.repeatEndCount;
                if (cc <= 1) {
                    end = basetime;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime14= " + end);
                } else {
                    for (int i = 1; i < cc; i++) {
                        end = basetime + i * 3600 * 24;
                        int week = UIUtils.getWeekOfLong(end);
                        if (week == 2 || week == 3 || week == 4 || week == 5 || week == 6) {
                            cc = cc + 1;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime13= " + end);
                }
                Log.e("newTask", "repeatEndTime1,7= " + UIUtils.timeStampToString("" + end, "yyyy-MM-dd HH:mm"));
                return end;

            } else if (myApplication.showRepeatStr.equals("Monthly")) {
                // A count of 1 or less leaves the start date as the only occurrence; otherwise
                // getAfterMonth moves the start forward count - 1 months, and the yearly case
                // below does the same with getAfterYear.
                if (myApplication.repeatEndCount > 1) {
                    end = UIUtils.getAfterMonth(basetime, myApplication.repeatEndCount - 1);

                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime12= " + end);

                } else {
                    end = basetime;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime11= " + end);
                }

            } else if (myApplication.showRepeatStr.equals("Yearly")) {
                if (myApplication.repeatEndCount > 1) {
                    end = UIUtils.getAfterYear(basetime, myApplication.repeatEndCount - 1);

                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime1= " + end);

                } else {
                    end = basetime;
                    Log.e("getRepeatEndTimeFromCount", "repeatEndTime2= " + end);
                }
            }

            // Preset branches that did not return early end here, with end still 0 when the label
            // matched none of them.
            return end;
        }

        // 自定义的重复
        // 若重复只重复一次，结束日期就是开始日期
        if (myApplication.repeatEndCount <= 1) {
            end = basetime;
            Log.e("getRepeatEndTimeFromCount", "repeatEndTime3= " + end);
            return end;
        }

        // Custom days repeat every frequenc days, so the last of N occurrences lies (N - 1) ×
        // frequenc days after the start; every 2 days with count 4 gives basetime + 6 days.
        if (myApplication.selectTypeAll.equals("Day")) {
            end = basetime + (long) ((myApplication.repeatEndCount - 1) * myApplication.frequenc * 3600 * 24);
            Log.e("getRepeatEndTimeFromCount", "repeatEndTime4= " + end);
            return end;
        }

        // Custom weeks work in three parts. First, count the selected weekdays left in the start's
        // own week. Second, add whole cycles of frequenc weeks, one per full set of selected days.
        // Third, walk the days of the final partial set. weekArry must hold at least one day here,
        // since its size is used as a divisor.
        if (myApplication.selectTypeAll.equals("Week")) {
            // The start week's last day comes from UIUtils using myApplication.weekStart; m is the
            // number of whole days from the start to it.
            long weekEnd = UIUtils.getLastDayOfWeekStamp(basetime, myApplication.weekStart);
            weekEnd = UIUtils.getDayEnd(weekEnd);
            long m = (weekEnd - basetime) / (24 * 3600);
            long monthEnd = basetime;
            int aa = 0;
            // 设置一周的天数就是开始日期之后一周的天数, 获取开始到一周后天数的循环
            for (int i = 1; i < m + 1; i++) {
                // aa counts selected weekdays after the start that still fall in the start's week;
                // monthEnd ends on the last of them, or stays at basetime when none match.
                long end_ = basetime + i * 3600 * 24;

                int endWeek = UIUtils.getWeekOfLong(end_);
                for (int j = 0; j < myApplication.weekArry.size(); j++) {
                    if (endWeek == myApplication.weekArry.get(j)) {
                        monthEnd = end_;
                        aa++;
                        break;
                    }
                }
            }

            int cc = myApplication.repeatEndCount;
            // When every occurrence fits inside the start week, walk day by day, growing cc for
            // each unselected day, and return the last selected day reached.
            if (cc <= aa) {
                for (int i = 1; i < cc; i++) {
                    long end_ = basetime + i * 3600 * 24;
                    int endWeek = UIUtils.getWeekOfLong(end_);
                    int ab = 0;
                    for (int j = 0; j < myApplication.weekArry.size(); j++) {
                        if (endWeek == myApplication.weekArry.get(j)) {
                            ab = 1;
                            monthEnd = end_;
                            break;
                        }
                    }

                    if (ab == 0) {
                        cc = cc + 1;
                    }
                }
                Log.e("getRepeatEndTimeFromCount", "repeatEndTime5= " + monthEnd);
                return monthEnd;
            }

            // n is the number of occurrences left after the start and this week's aa days, split
            // into chu full weeks of selected days and yu leftover days. Example: a Monday start
            // with Monday and Wednesday selected, weekly, week ending Sunday, count 4. Then aa = 1
            // (Wednesday), n = 4 - 2 = 2, chu = 1 and yu = 0, so sonend is the Wednesday one week
            // later: the fourth occurrence after Monday, Wednesday, Monday.
            int n = cc - (aa + 1);
            int yu = n % myApplication.weekArry.size();
            int chu = n / myApplication.weekArry.size();

            // Each full set of selected days moves the end forward frequenc weeks from the last
            // occurrence in the start week.
            long sonend = (long) monthEnd + myApplication.frequenc * chu * 7 * (3600 * 24);

            Log.e("getRepeatEndTimeFromCount", "frequenc= " + myApplication.frequenc);
            Log.e("getRepeatEndTimeFromCount", "yuc= " + n);
            Log.e("getRepeatEndTimeFromCount", "yu= " + yu);
            Log.e("getRepeatEndTimeFromCount", "chu= " + chu);
            Log.e("getRepeatEndTimeFromCount", "sonend= " + UIUtils.timeStampToString("" + sonend, "MMM dd, yyyy HH:mm:ss"));
            if (yu > 0) {
                long suoyin = sonend;
                for (int i = 1; i < yu + 1; i++) {
                    // Leftover days are walked past sonend, shifted by frequenc - 1 further weeks
                    // so the walk lands in the next active week. Each unselected day raises yu, so
                    // exactly the leftover number of selected days is passed, and suoyin keeps the
                    // last one.
                    long ss = (long) sonend + i * (3600 * 24) + (myApplication.frequenc - 1) * 7 * (3600 * 24);
                    int endWeek = UIUtils.getWeekOfLong(ss);
                    Log.e("getRepeatEndTimeFromCount", "end= " + UIUtils.timeStampToString("" + ss, "MMM dd, yyyy HH:mm:ss"));
                    boolean isHave = false;
                    for (int j = 0; j < myApplication.weekArry.size(); j++) {
                        if (endWeek == myApplication.weekArry.get(j)) {
                            isHave = true;
                            suoyin = ss;
                            break;
                        }
                    }

                    if (!isHave) {
                        yu = yu + 1;
                    }
                }
                Log.e("getRepeatEndTimeFromCount", "repeatEndTime6= " + suoyin);
                return suoyin;
            } else {
                Log.e("getRepeatEndTimeFromCount", "repeatEndTime7= " + sonend);
                return sonend;
            }

        }

        // Custom months walk day by day from the start (i = 0 is the start itself), counting days
        // whose day of month is in monthArry, and return endtime, the last matched day. Each
        // unmatched day raises cc, so the loop runs until aa reaches the count. Example within one
        // month: the 10th and 20th selected, a start on the 10th, count 2. The 10th matches, the
        // 11th to 19th raise cc from 2 to 11, the 20th matches at i = 10, and endtime is the 20th.
        if (myApplication.selectTypeAll.equals("Month")) {
            Log.e("getRepeatEndTimeFromCount", "repeatEndTime56= " + myApplication.isLastMonthRepeat);
            long monthEnd = UIUtils.getDayEnd(UIUtils.getMonthLastDay(basetime));
            int cc = myApplication.repeatEndCount;
            int aa = 0;
            long endtime = basetime;
            for (int i = 0; i < cc; i++) {
                Log.e("getRepeatEndTimeFromCount", "repeatEndTime22= ");
                long end_ = basetime + i * 3600 * 24;

                int last1 = UIUtils.getDayOfLong(monthEnd);
                int currenLast = UIUtils.getDayOfLong(end_);

                Log.e("getRepeatEndTimeFromCount", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                Log.e("getRepeatEndTimeFromCount", "end= " + end_ + "   " + UIUtils.timeStampToString("" + end_, "MMM dd, yyyy HH:mm:ss"));

                // Once the walk passes the current month's end, monthEnd moves on via
                // getNextMonthLastDay with 1 + frequenc and the walk jumps to that month's first
                // day. i and cc are re-based to that day's offset from the start, so the remaining
                // count, count - aa, carries over.
                if (end_ > monthEnd) {
                    monthEnd = UIUtils.getNextMonthLastDay(monthEnd, 1 + myApplication.frequenc);
                    long monthStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                    end_ = monthStartEnd;
                    long n = (monthStartEnd - basetime) / (24 * 3600);
                    cc = myApplication.repeatEndCount + (int) n - aa;
                    i = (int) n;
                    last1 = UIUtils.getDayOfLong(monthEnd);
                    currenLast = UIUtils.getDayOfLong(monthStartEnd);

                    Log.e("getRepeatEndTimeFromCount", "n= " + n);
                    Log.e("getRepeatEndTimeFromCount", "i= " + i);
                    Log.e("getRepeatEndTimeFromCount", "cc= " + cc);
                    Log.e("getRepeatEndTimeFromCount", "monthStartEnd= " + monthStartEnd + "   " + UIUtils.timeStampToString("" + monthStartEnd, "MMM dd, yyyy HH:mm:ss"));
                    Log.e("getRepeatEndTimeFromCount", "basetime= " + basetime + "   " + UIUtils.timeStampToString("" + basetime, "MMM dd, yyyy HH:mm:ss"));
                    Log.e("getRepeatEndTimeFromCount", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));

                }

                boolean isHave = false;
                // Without the last-day option, a day matches only when its day number is listed.
                if (!myApplication.isLastMonthRepeat) {
                    for (int j = 0; j < myApplication.monthArry.size(); j++) {
                        if (currenLast == myApplication.monthArry.get(j)) {
                            aa++;
                            isHave = true;
                            endtime = end_;
                            break;
                        }
                    }

                    if (!isHave) {
                        cc = cc + 1;
                    }

                } else {
                    // With the last-day option, isR records whether the month's last day number is
                    // itself listed; when it is not, the month's last day also counts as a match,
                    // so the end of every month can match even without its number in monthArry.
                    boolean isR = false;
                    for (int j = 0; j < myApplication.monthArry.size(); j++) {
                        if (last1 == myApplication.monthArry.get(j)) {
                            isR = true;
                        }

                        if (currenLast == myApplication.monthArry.get(j)) {
                            aa++;
                            endtime = end_;
                            isHave = true;
                        }
                    }

                    if (!isHave) {
                        if (currenLast == last1 && !isR) {
                            aa++;
                            endtime = end_;
                        } else {
                            cc = cc + 1;
                        }
                    }
                }
            }

            return endtime;
        }

        return end;
    }

    /**
     * Redraws the date row from the selected date and, when myApplication.mtime is non-empty, the
     * chosen time, and sets isChooseTime from whether mtime is empty. The date text then turns
     * qianhuise when the chosen moment is already past.
     */
    public void updateChooseDate() {
        Log.e("updatechooseDate", "myApplication.getSelectDate()= " + myApplication.getSelectDate() + " " + myApplication.mtime);
        if (myApplication.getSelectDate() != null) {
            String m = UIUtils.getMonthStr(myApplication.getSelectDate().getMonth());

            choose_date_layout2.setVisibility(View.VISIBLE);
            choose_date_layout.setVisibility(View.GONE);
            if (myApplication.mtime.length() > 0) {
                myApplication.isChooseTime = true;

                // A getIs12_24tf() value of 0 shows mtime as stored; any other value builds a
                // 12-hour time from mhour and mminute.
                if (myApplication.getIs12_24tf() == 0) {
                    date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime);
                } else {
                    // 12-hour display. Hours above 12 lose 12 and get PM, 12 stays as it is with
                    // PM, hour 0 shows as 12 with AM, and other smaller hours get AM. Minutes
                    // below 10 get a leading zero, so 13:05
                    // shows as "1:05 PM".
                    if (myApplication.mhour > 12) {
                        if (myApplication.mminute < 10)
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":0" + myApplication.mminute + " PM");
                        else
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + (myApplication.mhour - 12) + ":" + myApplication.mminute + " PM");
                    } else if (myApplication.mhour == 12) {
                        if (myApplication.mminute < 10)
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " PM");
                        else
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " PM");

                    } else if (myApplication.mhour == 0) {
                        if (myApplication.mminute < 10)
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " 12:0" + myApplication.mminute + " AM");
                        else
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " 12:" + myApplication.mminute + " AM");
                    } else {
                        if (myApplication.mminute < 10)
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mhour + ":0" + myApplication.mminute + " AM");
                        else
                            date_text.setText(m + " " + myApplication.getSelectDate().getDay() + " " + myApplication.mtime + " AM");
                    }
                }

                long nowtime = UIUtils.getCurTimeNoS();
                // The parse reads the date's text form as yyyy-MM-dd and mtime as HH:mm, per the
                // pattern; a timed date is greyed once that minute is before now.
                long time = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");

                if (time < nowtime) {
                    date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                } else {
                    date_text.setTextColor(Color.BLACK);
                }
            } else {
                myApplication.isChooseTime = false;
                date_text.setText(m + " " + myApplication.getSelectDate().getDay());

                // Without a time, the day's start is compared with today's start, so a task dated
                // today stays black and only earlier days turn grey.
                long nowtime = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);
                long time = UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd");

                if (time < nowtime) {
                    date_text.setTextColor(getResources().getColor(R.color.qianhuise));
                } else {
                    date_text.setTextColor(Color.BLACK);
                }

                // The timed reminder options are only recognised by jisuanRemind when isChooseTime
                // is true, so dropping the time on a row that already shows a reminder switches
                // its label to "None".
                if (remind_layout2.getVisibility() == View.VISIBLE && !myApplication.isChooseTime) {
                    myApplication.remindStr = "None";
                    remind_text.setText(myApplication.remindStr);
                }
            }
        }
    }

    /**
     * Shows the reminder label, then recomputes its timestamp and color from the current
     * myApplication.remindStr.
     */
    public void updateRemind() {
        remind_layout.setVisibility(View.GONE);
        remind_layout2.setVisibility(View.VISIBLE);
        remind_text.setText(myApplication.remindStr);

        zhihuiRemind();
    }

    /**
     * Recomputes remindTime and greys the label when that moment is before now; "None" yields 0
     * and so always shows grey.
     */
    private void zhihuiRemind() {
        long now = UIUtils.getCurTimeNoS();
        jisuanRemind();

        if (myApplication.remindTime < now) {
            remind_text.setTextColor(getResources().getColor(R.color.qianhuise));
        } else {
            remind_text.setTextColor(Color.BLACK);
        }
    }

    /**
     * Turns the reminder label in remindStr into myApplication.remindTime, in seconds. Timed tasks
     * subtract a fixed offset from the chosen date and time: a 09:00 task with "15 minutes before"
     * gets chooseTime - 900, which is 08:45. All-day tasks use the day's start plus hours: "1 days
     * before(6PM)" gives dayStart - 86400 + 64800, 6 PM the day before. "" and "None" give 0. Any
     * other label, or a null remindStr, leaves remindTime unchanged.
     */
    private void jisuanRemind() {
        String basetime = "";
        long chooseTime = 0;
        // chooseTime stays 0 when neither a time nor a date is set.
        if (myApplication.isChooseTime) {
            basetime = myApplication.getSelectDate() + " " + myApplication.mtime;
            chooseTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd HH:mm");

        } else {
            if (myApplication.getSelectDate() != null) {
                basetime = myApplication.getSelectDate() + "";
                chooseTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd");
            }
        }

        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {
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
                    myApplication.remindTime = chooseTime - 1 * 3600;
                } else if (myApplication.remindStr.equals("2 hours before")) {
                    myApplication.remindTime = chooseTime - 2 * 3600;
                } else if (myApplication.remindStr.equals("1 days before")) {
                    myApplication.remindTime = chooseTime - 1 * 24 * 3600;
                }
            } else {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    long remindTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd") + 9 * 3600;
                    myApplication.remindTime = remindTime;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    long remindTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd") + 18 * 3600;
                    myApplication.remindTime = remindTime;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    long remindTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd") - 24 * 3600 + 9 * 3600;
                    myApplication.remindTime = remindTime;
                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    long remindTime = UIUtils.StringTotimeStamp(basetime, "yyyy-MM-dd") - 24 * 3600 + 18 * 3600;
                    myApplication.remindTime = remindTime;
                }
            }
        }
    }

    /**
     * Schedules one broadcast to AlarmReceiver at time, given in wall-clock milliseconds. The
     * intent carries the readable task time, the name and the id, and the id doubles as the
     * PendingIntent request code. Reminders with different ids therefore coexist, while a later
     * call with the same id replaces the earlier alarm, with FLAG_UPDATE_CURRENT swapping in the
     * new extras.
     */
    private void setRemind(long time, int setnotyId, String taskTime, String taskName) {
        Log.e("setRemind", "setnotyId= " + setnotyId);
        Intent intent = new Intent(NewTaskActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        intent.putExtra("taskTime", taskTime);
        intent.putExtra("remindTaskName", taskName);
        intent.putExtra("todoNotyId", setnotyId);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even while the app
        // is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getBroadcast(NewTaskActivity.this, setnotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(NewTaskActivity.this, setnotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        //设置闹钟
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Given one occurrence as a second-based timestamp, returns the day-end timestamp of the next
     * occurrence under the current repeat rule, also left in basetime2. It returns 0 when
     * chooseTime is 0 or below, when the rule matches nothing, or when the next occurrence would
     * fall after repeatEndTime while isRepeatEnd is set. Every step is added to the day end of
     * chooseTime, so results compare by day with each other and with repeatEndTime.
     */
    private long getNextRepeatTime(long chooseTime) {
        long nextRepeatTime = 0;
        long basetime = UIUtils.getDayEnd(chooseTime);

        long todayEnd = Calendar.getInstance().getTimeInMillis() / 1000;
        todayEnd = UIUtils.getDayEnd(todayEnd);

        // Reset first, so a path that sets nothing returns 0.
        basetime2 = 0;

        if (chooseTime <= 0) {
            return nextRepeatTime;
        } else {
            if (!myApplication.isCustomRepeat) {// 不是自定义

                if (myApplication.showRepeatStr.equals("Daily")) {
                    // Daily means one day later; with an end set, that day must be on or before
                    // repeatEndTime.
                    long end = basetime + (3600 * 24);

                    if (myApplication.isRepeatEnd) {
                        if (end <= myApplication.repeatEndTime) {
                            basetime2 = end;
                        } else {
                            basetime2 = 0;
                            return basetime2;
                        }
                    } else {
                        basetime2 = end;
                    }
                } else if (myApplication.showRepeatStr.equals("Weekdays")) {
                    // keeps going day by day until a weekday is found
                    int cc = 1;
                    // i and cc rise together, so the loop has no fixed bound and only break or
                    // return ends it. It stops at the first later day whose weekday value is not 1
                    // or 7, or returns 0 once a day passes the end; a Friday gives the following
                    // Monday.
                    for (int i = 1; i < cc + 1; i++, cc++) {
                        long end = basetime + i * 3600 * 24;
                        if (myApplication.isRepeatEnd) {
                            if (end <= myApplication.repeatEndTime) {

                                int week = UIUtils.getWeekOfLong(end);
                                if (week == 1 || week == 7) {
                                } else {
                                    basetime2 = end;
                                    break;
                                }
                            } else {
                                basetime2 = 0;
                                return basetime2;
                            }
                        } else {
                            int week = UIUtils.getWeekOfLong(end);
                            if (week == 1 || week == 7) {
                            } else {
                                basetime2 = end;
                                break;
                            }
                        }
                    }

                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString("" + basetime2, "yyyy-MM-dd HH:mm"));
                } else if (myApplication.showRepeatStr.equals("Weekly")) {
                    // Weekly means seven days later, with the same end check.
                    long end = basetime + 24 * 3600 * 7;

                    if (myApplication.isRepeatEnd) {
                        if (end <= myApplication.repeatEndTime) {
                            basetime2 = end;
                        } else {
                            basetime2 = 0;
                            return basetime2;
                        }
                    } else {
                        basetime2 = end;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + basetime2);
                } else if (myApplication.showRepeatStr.equals("Every weekend")) {
                    // keeps going day by day until a weekend day is found
                    int cc = 1;
                    // Mirror of the Weekdays loop: it stops at the first later day whose weekday
                    // value is 1 or 7.
                    for (int i = 1; i < cc + 1; i++, cc++) {
                        long end = basetime + i * 3600 * 24;
                        if (myApplication.isRepeatEnd) {
                            if (end <= myApplication.repeatEndTime) {

                                int week = UIUtils.getWeekOfLong(end);
                                if (week == 2 || week == 3 || week == 4 || week == 5 || week == 6) {
                                } else {
                                    basetime2 = end;
                                    break;
                                }
                            } else {
                                basetime2 = 0;
                                return basetime2;
                            }
                        } else {
                            int week = UIUtils.getWeekOfLong(end);
                            if (week == 2 || week == 3 || week == 4 || week == 5 || week == 6) {
                            } else {
                                basetime2 = end;
                                break;
                            }
                        }
                    }

                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + basetime2);
                } else if (myApplication.showRepeatStr.equals("Monthly")) {
                    // Monthly and yearly steps come from UIUtils.getAfterMonth and getAfterYear
                    // with a step of 1, then pass the same end check.
                    long end = UIUtils.getAfterMonth(basetime, 1);//month+1
                    if (myApplication.isRepeatEnd) {
                        if (end <= myApplication.repeatEndTime) {
                            basetime2 = end;
                        } else {
                            basetime2 = 0;
                            return basetime2;
                        }
                    } else {
                        basetime2 = end;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + basetime2);

                } else if (myApplication.showRepeatStr.equals("Yearly")) {
                    long end = UIUtils.getAfterYear(basetime, 1);

                    if (myApplication.isRepeatEnd) {
                        if (end <= myApplication.repeatEndTime) {
                            basetime2 = end;
                        } else {
                            basetime2 = 0;
                            return basetime2;
                        }
                    } else {
                        basetime2 = end;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + basetime2);
                }

            } else {
                if (myApplication.selectTypeAll.equals("Day")) {
                    // Custom days are frequenc days later; every 3 days from a Monday gives the
                    // Thursday.
                    long end = basetime + (long) (myApplication.frequenc * 3600 * 24);

                    if (myApplication.isRepeatEnd) {
                        if (end <= myApplication.repeatEndTime) {
                            basetime2 = end;
                        } else {
                            basetime2 = 0;
                            return basetime2;
                        }
                    } else {
                        basetime2 = end;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + basetime2);
                } else if (myApplication.selectTypeAll.equals("Week")) {
                    // Custom weeks walk the days after the start. A day qualifies when its weekday
                    // is selected and its week lies a whole multiple of frequenc weeks from the
                    // start's week. ff keeps the loop going while nothing qualifies; with an empty
                    // weekArry ff never grows, so the loop ends after one day and the result stays
                    // 0.
                    Log.e("xxxxx", "custom_Week start");
                    int choosetimeEndWeek = UIUtils.getWeekOfLong(basetime);
                    Log.e("xxxxx", "custom_Week week= " + choosetimeEndWeek);
                    Log.e("xxxxx", "choosetimeEnd= " + UIUtils.timeStampToString("" + basetime, "yyyy-MM-dd"));
                    int ff = 1;
                    // the day in the checked week that has the start date's weekday
                    long sameWeekDay = basetime;
                    for (int i = 1; i < ff + 1; i++) {
                        long endTime = basetime + i * 3600 * 24;
                        if (myApplication.isRepeatEnd) {
                            Log.e("xxxxx", "111");
                            if (endTime <= myApplication.repeatEndTime) {
                                int endTimeWeek = UIUtils.getWeekOfLong(endTime);// 结束这天的星期

                                for (int m = 0; m < myApplication.weekArry.size(); m++) {
                                    if (endTimeWeek == myApplication.weekArry.get(m)) {// 一周中选择的几天

                                        // The candidate's week begin comes from UIUtils using
                                        // myApplication.weekStart, moved to its day end so the
                                        // seven-day scan lines up with basetime.
                                        long weekEnd = UIUtils.getWeekBegin(endTime, myApplication.weekStart);
                                        weekEnd = UIUtils.getDayEnd(weekEnd);

                                        for (int n = 0; n < 7; n++) {
                                            long dayTime = weekEnd + n * 3600 * 24;
                                            int currentEndWeek = UIUtils.getWeekOfLong(dayTime);

                                            if (currentEndWeek == choosetimeEndWeek) {
                                                sameWeekDay = dayTime;
                                                break;
                                            }
                                        }

                                        // dd is the number of whole weeks between the start and
                                        // the day with the start's weekday in the candidate's
                                        // week. Example: every 2 weeks from a Monday, with Monday
                                        // and Thursday selected. That Thursday gives dd = 0 and is
                                        // taken; the next Monday gives dd = 1 and is skipped; the
                                        // Monday after gives dd = 2 and is taken.
                                        int dd = (int) ((sameWeekDay - basetime) / (3600 * 24 * 7));

                                        if (dd % myApplication.frequenc == 0) {
                                            basetime2 = endTime;
                                            return basetime2;
                                        } else {
                                            ff = ff + 1;
                                        }

                                    } else {
                                        ff = ff + 1;
                                    }
                                }
                            } else {
                                basetime2 = 0;
                                return basetime2;
                            }
                        } else {
                            int endTimeWeek = UIUtils.getWeekOfLong(endTime);// 结束这天的星期
                            Log.e("xxxxx", "333endWeek= " + endTimeWeek);
                            Log.e("xxxxx", "88888endWeek= " + UIUtils.timeStampToString("" + basetime, "yyyy-MM-dd"));
                            for (int m = 0; m < myApplication.weekArry.size(); m++) {
                                Log.e("xxxxx", "444endWeek= ");
                                if (endTimeWeek == myApplication.weekArry.get(m)) {// 一周中选择的几天
                                    Log.e("xxxxx", "999endWeek= " + UIUtils.timeStampToString("" + endTime, "yyyy-MM-dd"));
                                    long weekEnd = UIUtils.getWeekBegin(endTime, myApplication.weekStart);// 这周开始的日期
                                    weekEnd = UIUtils.getDayEnd(weekEnd);
                                    Log.e("xxxxx", "555endWeek= " + UIUtils.timeStampToString("" + weekEnd, "yyyy-MM-dd"));

                                    for (int n = 0; n < 7; n++) {
                                        long dayTime = weekEnd + n * 3600 * 24;
                                        int currentEndWeek = UIUtils.getWeekOfLong(dayTime);
                                        Log.e("xxxxx", "666endWeek= " + currentEndWeek);
                                        Log.e("xxxxx", "777endWeek= " + choosetimeEndWeek);
                                        if (currentEndWeek == choosetimeEndWeek) {
                                            sameWeekDay = dayTime;
                                            break;
                                        }
                                    }

                                    int dd = (int) ((sameWeekDay - basetime) / (3600 * 24 * 7));

                                    int yu = dd % myApplication.frequenc;
                                    Log.e("xxxxx", "777yu= " + yu);
                                    if (yu == 0) {
                                        basetime2 = endTime;
                                        return basetime2;
                                    }

                                }
                                // Raised once for each selected weekday checked, which is what
                                // lets the outer loop move on to the next day.
                                ff = ff + 1;
                            }
                        }

                    }

                } else if (myApplication.selectTypeAll.equals("Month")) {
                    Log.e("getnextrepettime", "getnextrepettime= Month");
                    // Custom months walk the days after the start, with monthEnd tracking the end
                    // of the month being walked. When the walk passes it, monthEnd moves on via
                    // getNextMonthLastDay with 1 + frequenc and the walk resumes on that month's
                    // first day. The first day whose number is listed in monthArry is returned;
                    // with isLastMonthRepeat, so is the month's last day when its number is not
                    // listed.
                    long monthEnd = UIUtils.getDayEnd(UIUtils.getMonthLastDay(basetime));
                    // keeps going day by day until a matching day is found
                    int cc = 2;
                    // i and cc rise together, so only a return ends this loop; cc is also re-based
                    // to i + 1 after a month jump.
                    for (int i = 1; i < cc; i++, cc++) {
                        Log.e("getnextrepettime", "repeatEndTime22= ");
                        long end = basetime + i * 3600 * 24;

                        if (myApplication.isRepeatEnd) {
                            if (end <= myApplication.repeatEndTime) {

                                int last1 = UIUtils.getDayOfLong(monthEnd);
                                int currenLast = UIUtils.getDayOfLong(end);

                                Log.e("getnextrepettime", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getnextrepettime", "end= " + end + "   " + UIUtils.timeStampToString("" + end, "MMM dd, yyyy HH:mm:ss"));

                                if (end > monthEnd) {
                                    monthEnd = UIUtils.getNextMonthLastDay(monthEnd, 1 + myApplication.frequenc);
                                    long monthStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                    end = monthStartEnd;
                                    long n = (monthStartEnd - basetime) / (24 * 3600);
                                    i = (int) n;
                                    cc = i + 1;
                                    last1 = UIUtils.getDayOfLong(monthEnd);
                                    currenLast = UIUtils.getDayOfLong(monthStartEnd);

                                    Log.e("getnextrepettime", "n= " + n);
                                    Log.e("getnextrepettime", "i= " + i);
                                    Log.e("getnextrepettime", "cc= " + cc);
                                    Log.e("getnextrepettime", "monthStartEnd= " + monthStartEnd + "   " + UIUtils.timeStampToString("" + monthStartEnd, "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getnextrepettime", "basetime= " + basetime + "   " + UIUtils.timeStampToString("" + basetime, "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getnextrepettime", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));

                                }

                                if (myApplication.isLastMonthRepeat) {

                                    boolean isR = false;
                                    for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                        if (last1 == myApplication.monthArry.get(j)) {
                                            isR = true;
                                        }

                                        if (currenLast == myApplication.monthArry.get(j)) {
                                            basetime2 = end;
                                            return basetime2;
                                        }
                                    }

                                    if (!isR) {
                                        if (currenLast == last1) {
                                            basetime2 = end;
                                            return basetime2;
                                        }
                                    }

                                } else {

                                    for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                        if (currenLast == myApplication.monthArry.get(j)) {
                                            basetime2 = end;
                                            return basetime2;
                                        }
                                    }

                                }


                            } else {
                                // The walk has passed repeatEndTime without a match, so there is
                                // no further occurrence.
                                basetime2 = 0;
                                return basetime2;
                            }
                        } else {
                            // Without a repeat end, the same month walk runs with no stopping
                            // date.
                            int last1 = UIUtils.getDayOfLong(monthEnd);
                            int currenLast = UIUtils.getDayOfLong(end);

                            Log.e("getnextrepettime", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));
                            Log.e("getnextrepettime", "end= " + end + "   " + UIUtils.timeStampToString("" + end, "MMM dd, yyyy HH:mm:ss"));

                            if (end > monthEnd) {
                                monthEnd = UIUtils.getNextMonthLastDay(monthEnd, 1 + myApplication.frequenc);
                                long monthStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                end = monthStartEnd;
                                long n = (monthStartEnd - basetime) / (24 * 3600);
                                i = (int) n;
                                cc = i + 1;
                                last1 = UIUtils.getDayOfLong(monthEnd);
                                currenLast = UIUtils.getDayOfLong(monthStartEnd);

                                Log.e("getnextrepettime", "n= " + n);
                                Log.e("getnextrepettime", "i= " + i);
                                Log.e("getnextrepettime", "cc= " + cc);
                                Log.e("getnextrepettime", "monthStartEnd= " + monthStartEnd + "   " + UIUtils.timeStampToString("" + monthStartEnd, "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getnextrepettime", "basetime= " + basetime + "   " + UIUtils.timeStampToString("" + basetime, "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getnextrepettime", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString("" + monthEnd, "MMM dd, yyyy HH:mm:ss"));

                            }

                            if (myApplication.isLastMonthRepeat) {

                                boolean isR = false;
                                for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                    if (last1 == myApplication.monthArry.get(j)) {
                                        isR = true;
                                    }

                                    if (currenLast == myApplication.monthArry.get(j)) {
                                        basetime2 = end;
                                        return basetime2;
                                    }
                                }

                                if (!isR) {
                                    if (currenLast == last1) {
                                        basetime2 = end;
                                        return basetime2;
                                    }
                                }

                            } else {

                                for (int j = 0; j < myApplication.monthArry.size(); j++) {
                                    if (currenLast == myApplication.monthArry.get(j)) {
                                        basetime2 = end;
                                        return basetime2;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        // Reached by preset steps that set basetime2 and by labels or units that matched no
        // branch, which leave it at 0.
        return basetime2;
    }

    /**
     * Steps forward occurrence by occurrence from basetime until reaching the first one whose day
     * end is not before today's day end, so alarms target the next occurrence from today, not past
     * ones. It stops early on 0, meaning no more occurrences, or once an end is set and reached. A
     * daily task started three days ago moves three steps and lands on today.
     */
    private long getDayuTodayRepeat(long basetime) {
        long nextEnd = basetime;

        long todayEnd = Calendar.getInstance().getTimeInMillis() / 1000;
        todayEnd = UIUtils.getDayEnd(todayEnd);

        while (nextEnd > 0 && nextEnd < todayEnd) {
            if (!myApplication.isRepeatEnd) {
                nextEnd = getNextRepeatTime(nextEnd);
            } else {
                if (nextEnd >= myApplication.repeatEndTime) {
                    break;
                } else {
                    nextEnd = getNextRepeatTime(nextEnd);

                }
            }
        }

        return nextEnd;
    }

    /**
     * Turns an occurrence's day-end timestamp into the task's moment on that day: the day plus
     * mtime when a time is chosen, otherwise the day's start. Returns 0 for 0 or below.
     */
    private long getSingleTime(long basetime) {
        long time = 0;
        if (basetime > 0) {
            String base = UIUtils.timeStampToString("" + basetime, "yyyy-MM-dd");
            if (myApplication.isChooseTime) {
                base = base + " " + myApplication.mtime;
                time = UIUtils.StringTotimeStamp(base, "yyyy-MM-dd HH:mm");
            } else
                time = UIUtils.StringTotimeStamp(base, "yyyy-MM-dd");
        }
        return time;
    }

    /**
     * Applies the same label-to-offset rules as jisuanRemind, but to the occurrence in basetime
     * instead of the selected date, and leaves the result in remindtime2. A null remindStr puts
     * the reminder at the occurrence itself; a label matching no branch leaves remindtime2 as the
     * previous call set it.
     */
    private long jisuanNextRepeatRemindTime(long basetime) {
        if (basetime > 0) {
            String retimeStr = UIUtils.timeStampToString("" + basetime, "yyyy-MM-dd");
            long chooseTime = 0;
            if (myApplication.isChooseTime) {
                retimeStr = retimeStr + " " + myApplication.mtime;
                chooseTime = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd HH:mm");
            } else {
                chooseTime = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd");
            }

            if (myApplication.remindStr != null) {
                if (myApplication.isChooseTime) {
                    if (myApplication.remindStr.equals("")) {
                        remindtime2 = 0;
                    } else if (myApplication.remindStr.equals("None")) {
                        remindtime2 = 0;
                    } else if (myApplication.remindStr.equals("On time")) {
                        remindtime2 = chooseTime;
                    } else if (myApplication.remindStr.equals("5 minutes before")) {
                        remindtime2 = chooseTime - 5 * 60;
                    } else if (myApplication.remindStr.equals("10 minutes before")) {
                        remindtime2 = chooseTime - 10 * 60;
                    } else if (myApplication.remindStr.equals("15 minutes before")) {
                        remindtime2 = chooseTime - 15 * 60;
                    } else if (myApplication.remindStr.equals("30 minutes before")) {
                        remindtime2 = chooseTime - 30 * 60;
                    } else if (myApplication.remindStr.equals("1 hours before")) {
                        remindtime2 = chooseTime - 1 * 3600;
                    } else if (myApplication.remindStr.equals("2 hours before")) {
                        remindtime2 = chooseTime - 2 * 3600;
                    } else if (myApplication.remindStr.equals("1 days before")) {
                        remindtime2 = chooseTime - 1 * 24 * 3600;
                    }
                } else {
                    if (myApplication.remindStr.equals("")) {
                        remindtime2 = 0;
                    } else if (myApplication.remindStr.equals("None")) {
                        remindtime2 = 0;
                    } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                        remindtime2 = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd") + 9 * 3600;
                    } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                        remindtime2 = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd") + 18 * 3600;
                    } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                        remindtime2 = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd") - 24 * 3600 + 9 * 3600;
                    } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                        remindtime2 = UIUtils.StringTotimeStamp(retimeStr, "yyyy-MM-dd") - 24 * 3600 + 18 * 3600;
                    }
                }
            } else {
                remindtime2 = chooseTime;
            }
        } else
            remindtime2 = 0;

        return remindtime2;
    }

    /**
     * Shows the project and keeps it for saving. Names over 15 characters are cut to their first
     * 14 plus "...", so a 20-character name shows as 17 characters.
     */
    public void updatePro(ProBean bean) {
        project_layout.setVisibility(View.GONE);
        project_layout2.setVisibility(View.VISIBLE);

        String projectName = bean.projectName;
        if (projectName.length() > 15)
            projectName = bean.projectName.substring(0, 14) + "...";

        newTask_pro_text.setText(projectName);

        mProBean = bean;
        Log.e("udatepro", "mproBean= " + mProBean.projectName);
    }

    /**
     * Replaces the attached tags with tags, and shows the filled or the empty tag row depending on
     * whether any tag remains.
     */
    public void updateTag(List<TagBean> tags) {
        if (tags.size() > 0) {
            tag_layout.setVisibility(View.GONE);
            tag_layout2.setVisibility(View.VISIBLE);
        } else {
            tag_layout.setVisibility(View.VISIBLE);
            tag_layout2.setVisibility(View.GONE);
        }

        // The list is emptied and refilled in place instead of being reassigned.
        if (tagSmallList != null) {
            tagSmallList.clear();
        } else {
            tagSmallList = new ArrayList<>();
        }
        tagSmallList.addAll(tags);

        tagSmallAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one tag unless a tag with the same taguuid is already attached, so the same tag cannot
     * appear twice; the filled tag row is shown either way.
     */
    private void updateTag2(TagBean tagbean) {
        tag_layout.setVisibility(View.GONE);
        tag_layout2.setVisibility(View.VISIBLE);
        if (tagSmallList.size() > 0) {
            boolean isHave = false;
            for (int i = 0; i < tagSmallList.size(); i++) {
                if (tagbean.taguuid.equals(tagSmallList.get(i).taguuid)) {
                    isHave = true;
                }
            }

            if (!isHave) {
                tagSmallList.add(tagbean);
                tagSmallAdapter.notifyDataSetChanged();
            }
        } else {
            tagSmallList.add(tagbean);
            tagSmallAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets up the vertical tag list on tagSmallList and its tap handler; onCreate runs it before
     * any tag is attached.
     */
    private void initTagSmallData() {
        linearLayoutManager = new LinearLayoutManager(NewTaskActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tagSmall_rv.setLayoutManager(linearLayoutManager);

        tagSmallAdapter = new TagSmallAdapter(NewTaskActivity.this, tagSmallList);
        tagSmall_rv.setAdapter(tagSmallAdapter);

        initTagSmallEvent();
    }

    /**
     * Tapping a tag removes it at that position; removing the last one switches back to the empty
     * tag row.
     */
    private void initTagSmallEvent() {
        tagSmallAdapter.setOnItemClick(new TagSmallAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("tagSmallAdapter", "position = " + position);
                Log.e("tagSmallAdapter", "tagSmallList = " + tagSmallList.size());
                tagSmallList.remove(position);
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

    /**
     * Shows a one-button tip with str, used when a row needs another choice made first.
     */
    private void showRemindTips(String str) {
        tipRemindDialog = new TipDialog(NewTaskActivity.this);
        tipRemindDialog.setTipText(str);
        tipRemindDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipRemindDialog.dismiss();
            }
        });
        tipRemindDialog.show();
    }

    /**
     * Saves the task and closes the screen. It packs the tags into JSON, parses the chosen date
     * and time into seconds (0 without a date), recomputes the reminder, logs which fields were
     * filled and inserts one row with a new UUID into "tasks". It then schedules alarms, up to
     * three for a repeating task and one otherwise, only for reminders not already past.
     */
    private void saveTask() {
        Log.e("newtask", "saveTask");
        Log.e("newtask", "date= " + myApplication.getSelectDate());
        String taskName = newTaskName.getText().toString();

        if (tagSimpleList != null) {
            tagSimpleList.clear();
        } else {
            tagSimpleList = new ArrayList<>();
        }

        for (int i = 0; i < tagSmallList.size(); i++) {
            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = tagSmallList.get(i).taguuid;
            tagSimpleBean.tagName = tagSmallList.get(i).tagName;
            tagSimpleList.add(tagSimpleBean);
        }
        String tagAry = GsonUtils.getInstance().toJson(tagSimpleList);
        String chstr = "";
        long chdatestr = 0;
        Log.e("chDate", "isChooseTime= " + myApplication.isChooseTime);
        // With a time chosen, the timestamp is the exact minute; without one, the day's start.
        // chdatestr stays 0 when no date is set, and the later date checks rely on that.
        if (myApplication.isChooseTime) {
            chstr = myApplication.getSelectDate() + " " + myApplication.mtime;
            chdatestr = UIUtils.StringTotimeStamp(chstr, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                chstr = myApplication.getSelectDate() + "";
                chdatestr = UIUtils.StringTotimeStamp(chstr, "yyyy-MM-dd");
            }
        }

        Log.e("chDate", "chdatestr0= " + chstr.length());
        Log.e("chDate", "chdatestr1= " + chstr);
        Log.e("chDate", "chdatestr2= " + chdatestr);
        Log.e("chDate", "chdatestr= " + UIUtils.timeStampToString("" + chdatestr, "yyy-MM-dd HH:mm"));

        int isChooseTime = myApplication.isChooseTime ? 1 : 0;

        // Recomputed here so remindTime matches the final date, time and label, even if they
        // changed after the reminder row was last drawn.
        jisuanRemind();

        String projectColorStr = "";
        String projectName = "";
        String proId = "";
        // Without a project, the three project columns are stored as empty strings.
        if (mProBean != null) {
            Log.e("hjiko", "mProBean= " + mProBean);
            projectColorStr = mProBean.projectColorStr;
            projectName = mProBean.projectName;
            proId = mProBean.proId;
        }

        // One TASK1_B_ event for the name, which is always present on save, and one more for each
        // optional field that is filled.
        UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_NAME");
        if (note.getText().toString().length() > 0)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_NOTE");
        if (chdatestr > 0)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_DATE");
        if (isChooseTime == 1)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_DATE_TIME");
        if (myApplication.remindTime > 0)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_REMINDER");
        if (proId.length() > 0)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_PROJECT");
        if (tagSimpleList.size() > 0)
            UIUtils.logEvent(NewTaskActivity.this, "TASK1_B_TAG");

        // The weekday and month-day choices are stored as JSON arrays alongside the other repeat
        // fields, so the rule can be rebuilt from the row.
        String weekArry = GsonUtils.getInstance().toJson(myApplication.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(myApplication.monthArry);

        // The random task id is the row key and also the seed for every reminder id of this task.
        String tasksId = UUID.randomUUID().toString();
        // All stored timestamps, like this one, are in seconds.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;

        manager = DBManager.getIntance(NewTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("tasksId", tasksId);
        cv.put("chooseDatetime", chdatestr);
        cv.put("completedTime", 0);
        cv.put("createTime", now);
        cv.put("editTime", now);
        cv.put("isChooseTime", isChooseTime);
        cv.put("isCompleted", 0);
        cv.put("isDelete", 0);
        cv.put("projectColorStr", projectColorStr);
        cv.put("projectName", projectName);
        cv.put("projectuuid", proId);
        cv.put("reminderTime", myApplication.remindTime);
        cv.put("reminderTimeStr", myApplication.remindStr);
        cv.put("tagAry", tagAry);

        cv.put("taskName", taskName);
        cv.put("taskNotes", UIUtils.replaceEnterKey(note.getText().toString()));

        // A new row is flagged with needSync 1, while completion, deletion and completedTime start
        // at 0.
        cv.put("needSync", 1);

        if (myApplication.isRepeat) {
            cv.put("isRepeat", 1);
        } else {
            cv.put("isRepeat", 0);
        }
        cv.put("frequenc", myApplication.frequenc);
        cv.put("showRepeatStr", myApplication.showRepeatStr);

        if (myApplication.isCustomRepeat) {
            cv.put("isCustomRepeat", 1);

        } else {
            cv.put("isCustomRepeat", 0);
        }
        cv.put("selectTypeAll", myApplication.selectTypeAll);
        cv.put("weekArry", weekArry);
        cv.put("monthArry", monthArry);

        if (myApplication.isLastMonthRepeat) {
            cv.put("isLastMonthRepeat", 1);
        } else {
            cv.put("isLastMonthRepeat", 0);
        }

        if (myApplication.isRepeatEnd) {
            cv.put("isRepeatEnd", 1);
        } else {
            cv.put("isRepeatEnd", 0);
        }
        cv.put("repeatEndCount", myApplication.repeatEndCount);
        cv.put("repeatEndType", myApplication.repeatEndType);
        cv.put("repeatEndTime", myApplication.repeatEndTime);
        cv.put("repeatEndStr", myApplication.repeatEndStr);

        // The database is opened just for this insert and closed right after it.
        database.insert("tasks", null, cv);
        manager.CloseDb(database);

        // A repeating task fills three alarm slots. Slot 0 is the chosen date with remindTime,
        // slot 1 the first occurrence from today onward after the start, and slot 2 the one after
        // that. Each slot whose reminder is still ahead gets its own alarm.
        if (myApplication.isRepeat) {
            // getNextRepeatTime returns a day end; getDayuTodayRepeat then skips any occurrences
            // before today.
            long nextRepeatTime = getNextRepeatTime(chdatestr);
            nextRepeatTime = getDayuTodayRepeat(nextRepeatTime);

            Log.e("xxxxx", "nextRepeatTime1= " + UIUtils.timeStampToString("" + nextRepeatTime, "yyyy-MM-dd"));

            long remindTime = jisuanNextRepeatRemindTime(nextRepeatTime);
            // getSingleTime turns the day end back into the task's own moment on that day, used
            // for the notification text.
            String setchoosetime = getSingleTime(nextRepeatTime) + "";

            long nextRepeatTime1 = getNextRepeatTime(nextRepeatTime);
            nextRepeatTime1 = getDayuTodayRepeat(nextRepeatTime1);

            long remindTime1 = jisuanNextRepeatRemindTime(nextRepeatTime1);
            String setchoosetime1 = getSingleTime(nextRepeatTime1) + "";

            // Slot ids come from tasksId plus the slot number plus "1", so the three alarms differ
            // in request code and do not replace one another.
            for (int i = 0; i < 3; i++) {
                String taskTime;
                long setRemindtime;

                if (i == 0) {
                    setRemindtime = myApplication.remindTime;
                    taskTime = chdatestr + "";
                } else if (i == 1) {
                    setRemindtime = remindTime;
                    taskTime = setchoosetime + "";
                } else if (i == 2) {
                    setRemindtime = remindTime1;
                    taskTime = setchoosetime1 + "";
                } else {
                    setRemindtime = 0;
                    taskTime = "";
                }

                // A slot with no reminder, such as 0 from "None" or from a repeat that has ended,
                // is skipped.
                if (setRemindtime > 0) {
                    int setnotyId = UIUtils.getReminderId(tasksId + i + "1");
                    Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString("" + setRemindtime, "yyyy-MM-dd HH:mm"));
                    long nowTime = UIUtils.getCurTimeNoS();

                    // The notification text is built as "Month D, YYYY", with ", time" appended
                    // when a time was chosen, in 24-hour or 12-hour form according to
                    // getIs12_24tf.
                    if (!taskTime.equals("") && Long.parseLong(taskTime) > 0) {// 有日期
                        CalendarDate cd = UIUtils.timeStampToCD(Long.parseLong(taskTime));
                        String month = UIUtils.getMonthStr(cd.getMonth());

                        String time = "";
                        if (isChooseTime == 1) {
                            if (myApplication.getIs12_24tf() == 0) {
                                time = UIUtils.timeStampToString(taskTime, "HH:mm");
                            } else {
                                time = UIUtils.timeStampToStringAM(taskTime, "hh:mm a");
                            }
                        }

                        if (time.length() == 0) {
                            taskTime = month + " " + cd.getDay() + ", " + cd.getYear();
                        } else {
                            taskTime = month + " " + cd.getDay() + ", " + cd.getYear() + ", " + time;
                        }

                        // Reminders already past are not scheduled; seconds are converted to the
                        // milliseconds AlarmManager works in.
                        if (setRemindtime >= nowTime) {
                            setRemind(setRemindtime * 1000, setnotyId, taskTime, taskName);
                        }
                    }
                }
            }

        } else {
            // A one-off task gets a single alarm, with an id derived from tasksId alone, and only
            // when it has both a date and a reminder still ahead.
            if (myApplication.remindTime > 0) {
                int setnotyId = UIUtils.getReminderId(tasksId);
                long nowTime = UIUtils.getCurTimeNoS();

                if (chdatestr > 0) {// 有日期
                    CalendarDate cd = UIUtils.timeStampToCD(chdatestr);
                    String month = UIUtils.getMonthStr(cd.getMonth());
                    String time = "";
                    if (isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            time = UIUtils.timeStampToString("" + chdatestr, "HH:mm");
                        } else {
                            time = UIUtils.timeStampToStringAM("" + chdatestr, "hh:mm a");
                        }
                    }

                    if (time.length() == 0) {
                        chstr = month + " " + cd.getDay() + ", " + cd.getYear();
                    } else {
                        chstr = month + " " + cd.getDay() + ", " + cd.getYear() + ", " + time;
                    }

                    if (myApplication.remindTime >= nowTime) {
                        setRemind(Long.parseLong(myApplication.remindTime + "") * 1000, setnotyId, chstr, taskName);
                    }
                }
            }
        }

        // The screen closes after saving whether or not any alarm was set; onDestroy then resets
        // the shared fields.
        finish();
    }

    /**
     * Most cases use the same throttle: drop any pending unlock, act only when unlocked, then post
     * the unlock 500 ms later. Because each tap reposts it, repeated taps keep the lock on until
     * 500 ms pass with no tap. Cases that open a dialog first set isNewTaskActivity and clear
     * isTaskDetailActivity and isMulSelectActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newTask_cancel:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isClearChooseDate = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.choose_date_layout:
            case R.id.choose_date_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;
                    myApplication.fromRepeatEnd = false;
                    setCalendarDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Clearing the date also clears time, repeat, repeat end and reminder and shows their
            // empty rows, since the repeat and reminder rows require a date before they can be
            // set.
            case R.id.newdate_x:
                choose_date_layout2.setVisibility(View.GONE);
                choose_date_layout.setVisibility(View.VISIBLE);
                myApplication.isClearChooseDate = true;
                myApplication.setSelectDate(null);
                myApplication.mtime = "";
                myApplication.mhour = 0;
                myApplication.mminute = 0;
                myApplication.isChooseTime = false;

                clearRepeat();
                repeat_layout.setVisibility(View.VISIBLE);
                repeat_layout2.setVisibility(View.GONE);
                repeat_end_layout.setVisibility(View.VISIBLE);
                repeat_end_layout2.setVisibility(View.GONE);

                remind_layout.setVisibility(View.VISIBLE);
                remind_layout2.setVisibility(View.GONE);
                myApplication.remindStr = "";
                myApplication.remindTime = 0;

                break;
            case R.id.remind_me_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // A reminder needs a date; without one, only a tip is shown.
                    if (myApplication.getSelectDate() != null) {
                        setRemindDialog();
                    } else {
                        showRemindTips("Please set the date of reminder first.");
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // The filled reminder row opens the dialog without a date check, since that row is
            // hidden again whenever the date is cleared.
            case R.id.remind_me_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    setRemindDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.newTask_remind_x:
                remind_layout.setVisibility(View.VISIBLE);
                remind_layout2.setVisibility(View.GONE);
                myApplication.remindStr = "";
                myApplication.remindTime = 0;

                break;
            case R.id.newTask_pro_layout:
            case R.id.newTask_pro_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // Passes the current project id, or "" for none, to the project dialog through
                    // myApplication.pro_id.
                    if (mProBean != null)
                        myApplication.pro_id = mProBean.proId;
                    else {
                        myApplication.pro_id = "";
                    }
                    setProjectDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Drops the project; saveTask then stores empty project fields.
            case R.id.newTask_Pro_x:
                project_layout.setVisibility(View.VISIBLE);
                project_layout2.setVisibility(View.GONE);
                mProBean = null;
                break;
            case R.id.addTag_layout:
            case R.id.addTag_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // Hands the current tags to the tag dialog through myApplication.taglis,
                    // refilled in place from tagSmallList.
                    if (myApplication.taglis != null)
                        myApplication.taglis.clear();
                    else
                        myApplication.taglis = new ArrayList<>();

                    myApplication.taglis.addAll(tagSmallList);
                    setTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.newTask_save:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // Save does nothing until the name has non-blank text.
                    if (canSave) {
                        saveTask();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // Repeats are measured from the selected date, so a date is required first.
                    if (myApplication.getSelectDate() != null) {
                        setRepeatDialog();
                    } else {
                        showRemindTips("Please set the date first.");
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    if (myApplication.getSelectDate() != null) {
                        setRepeatDialog();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Only the repeat label and flag are cleared here; the repeat-end row keeps its state.
            case R.id.repeat_x:
                repeat_layout.setVisibility(View.VISIBLE);
                repeat_layout2.setVisibility(View.GONE);
                repeat_text.setText("");
                clearRepeatData();
                break;
            case R.id.repeat_end_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    // A repeat end needs a repeat; without one, only a tip is shown.
                    if (myApplication.isRepeat) {
                        setRepeatEndDialog();
                    } else {
                        showRemindTips("Please set Repeat first.");
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.repeat_end_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isNewTaskActivity = true;
                    myApplication.isTaskDetailActivity = false;
                    myApplication.isMulSelectActivity = false;

                    if (myApplication.isRepeat) {
                        setRepeatEndDialog();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Returns the repeat end to the clearRepeat defaults, except repeatEndCount, which is
            // left as it was.
            case R.id.repeat_end_x:
                myApplication.isRepeatEnd = false;
                myApplication.repeatEndStr = "";
                myApplication.repeatEndType = "Date";
                myApplication.repeatEndTime = 0;

                repeat_end_layout2.setVisibility(View.GONE);
                repeat_end_layout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
