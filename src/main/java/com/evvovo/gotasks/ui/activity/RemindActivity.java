/*
 * Edits the reminder settings kept in the "setting" table and keeps the system alarms in step with
 * them. readData copies the stored columns into myApplication and into the screen fields, and
 * snapshots remindKey(). The switch, the time row and the weekday rows change only those fields.
 * The time picker exchanges values with this screen through myApplication and calls back into
 * updateRemindTime. On leaving, a changed key makes save write the table and call setRemind, which
 * cancels the per-day alarms and re-arms one weekly RemindReceiver alarm for each chosen day.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.SettingBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.ui.fragment.ChooseTimeDialogFragment;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Daily reminder settings: on/off, the time and the weekdays. Changes are saved on leaving, and
 * saving arms one weekly RemindReceiver alarm per chosen day, or cancels them when switched off.
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.remind_on_off)
    Switch remind_switch;
    @BindView(R.id.remind_detail_layout)
    LinearLayout remind_detail_layout;
    @BindView(R.id.remindtime_layout)
    RelativeLayout remindtime_layout;
    @BindView(R.id.remind_time)
    TextView remind_time;
    @BindView(R.id.week_remind_time)
    RelativeLayout week_remind_time;
    @BindView(R.id.remind_you)
    ImageView remind_you;
    @BindView(R.id.every_week)
    LinearLayout every_week;
    @BindView(R.id.remind_sunday)
    RelativeLayout remind_sunday;
    @BindView(R.id.sunday_img)
    ImageView sunday_img;
    @BindView(R.id.remind_monday)
    RelativeLayout remind_monday;
    @BindView(R.id.monday_img)
    ImageView monday_img;
    @BindView(R.id.remind_tuesday)
    RelativeLayout remind_tuesday;
    @BindView(R.id.tuesday_img)
    ImageView tuesday_img;
    @BindView(R.id.remind_wesday)
    RelativeLayout remind_wesday;
    @BindView(R.id.wesday_img)
    ImageView wesday_img;
    @BindView(R.id.remind_thursday)
    RelativeLayout remind_thursday;
    @BindView(R.id.thursday_img)
    ImageView thursday_img;
    @BindView(R.id.remind_friday)
    RelativeLayout remind_friday;
    @BindView(R.id.friday_img)
    ImageView friday_img;
    @BindView(R.id.remind_saturday)
    RelativeLayout remind_saturday;
    @BindView(R.id.saturday_img)
    ImageView saturday_img;
    @BindView(R.id.remind_back)
    LinearLayout remind_back;

    /**
     * True while taps on the back row or the time row are ignored; mhandler clears it 500 ms after
     * the latest such tap.
     */
    private boolean duodianC = false;
    /**
     * Message code mhandler watches for to clear duodianC.
     */
    private static final int duodianm = 14002;
    /**
     * Fetched on the first time-row tap and then reused.
     */
    private FragmentManager mFragmentManager;
    /**
     * One instance reused for every opening; dismissed in onDestroy if created.
     */
    private ChooseTimeDialogFragment chooseTimeDialogFragment;

    /**
     * The choices on screen. Days are Calendar.DAY_OF_WEEK values, 1 = Sunday to 7 = Saturday,
     * kept sorted.
     */
    private int mSwitch = 0;
    private int mHour = 0;
    private int mMinute = 0;
    /**
     * Own copy, filled in readData; save hands myApplication a further copy, so later taps here do
     * not change the saved list.
     */
    private List<Integer> mWeek = new ArrayList<>();
    /**
     * remindKey() as read. Leaving saves only when it differs.
     */
    private String parentRemind = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        // Must run before initView, which sets the switch, the detail panel and the day marks from
        // these fields.
        readData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After BaseActivity has read the 12/24-hour format.
        showTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chooseTimeDialogFragment != null) {
            // Allowing state loss lets the dismiss go through even after the activity state has
            // been saved.
            chooseTimeDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Loads the reminder columns of "setting" into myApplication, as SettingsActivity does.
     */
    private void readData() {
        SettingBean bean = readRemind(this);
        // With no row, myApplication keeps whatever values it already had, and the fields below
        // copy those.
        if (bean != null) {
            myApplication.remindUseSwitch = bean.remindUser;
            myApplication.remindHour = bean.remindHour;
            myApplication.remindMinute = bean.remindMinute;
            myApplication.remindSetTime = bean.remindDate;
            myApplication.remindWeek = bean.remindTimeWeek;
        }

        mSwitch = myApplication.remindUseSwitch;
        mHour = myApplication.remindHour;
        mMinute = myApplication.remindMinute;
        mWeek.addAll(myApplication.remindWeek);
        // Sorted so that toggling a day on and off restores an equal key. Example: stored [4, 2]
        // becomes [2, 4]; adding and removing 3 gives [2, 4] again, so leaving saves nothing.
        Collections.sort(mWeek);
        parentRemind = remindKey();
    }

    /**
     * The reminder columns of "setting"; the last row wins, and null when there is none.
     */
    private static SettingBean readRemind(Context context) {
        SettingBean bean = null;
        DBManager manager = DBManager.getIntance(context);
        SQLiteDatabase database = manager.openDb();
        // Reads all rows and all columns of the table.
        Cursor cursor = database.query("setting", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                bean = new SettingBean();
                bean.remindUser = cursor.getInt(cursor.getColumnIndex("remindUser"));
                bean.remindHour = cursor.getInt(cursor.getColumnIndex("remindHour"));
                bean.remindMinute = cursor.getInt(cursor.getColumnIndex("remindMinute"));
                bean.remindDate = cursor.getLong(cursor.getColumnIndex("remindDate"));
                String dataWeek = cursor.getString(cursor.getColumnIndex("remindTimeWeek"));
                bean.remindTimeWeek = new ArrayList<>();
                // A null or empty column yields an empty list rather than null, so callers can
                // call contains on it directly.
                if (dataWeek != null && !dataWeek.isEmpty()) {
                    bean.remindTimeWeek.addAll(GsonUtils.getInstance().fromJson(dataWeek, new TypeToken<ArrayList<Integer>>() {
                    }.getType()));
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the bean read so far is still returned; the finally block
            // closes the cursor either way.
            Log.e("remindAc e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
        }
        manager.CloseDb(database);
        return bean;
    }

    private String remindKey() {
        // Only compared, never shown. Example: on, 8:05, Monday and Wednesday gives "1 8:5 [2,
        // 4]".
        return mSwitch + " " + mHour + ":" + mMinute + " " + mWeek;
    }

    private void initView() {
        // Set before the listener is attached, so the initial state changes nothing.
        remind_switch.setChecked(mSwitch == 1);
        remind_detail_layout.setVisibility(mSwitch == 1 ? View.VISIBLE : View.GONE);
        // Changes only the field and the panel visibility; nothing is stored until the screen is
        // left.
        remind_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitch = isChecked ? 1 : 0;
                remind_detail_layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        remind_back.setOnClickListener(this);
        remindtime_layout.setOnClickListener(this);
        week_remind_time.setOnClickListener(this);
        remind_sunday.setOnClickListener(this);
        remind_monday.setOnClickListener(this);
        remind_tuesday.setOnClickListener(this);
        remind_wesday.setOnClickListener(this);
        remind_thursday.setOnClickListener(this);
        remind_friday.setOnClickListener(this);
        remind_saturday.setOnClickListener(this);
        updateWeekView();
    }

    /**
     * Today at the chosen time, in seconds; stored as remindDate.
     */
    private long remindTimeSec() {
        // The current date in the default time zone. Milliseconds are not cleared, but the
        // division drops them. Example: 07:30 gives today 07:30:00, in seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private void showTime() {
        // A value of 0 selects the 24-hour pattern; any other value selects the 12-hour pattern
        // with an AM/PM marker.
        if (myApplication.getIs12_24tf() == 0) {
            remind_time.setText(UIUtils.timeStampToString(remindTimeSec() + "", "HH:mm"));
        } else {
            remind_time.setText(UIUtils.timeStampToStringAM(remindTimeSec() + "", "hh:mm a"));
        }
    }

    private void updateWeekView() {
        ImageView[] imgs = {sunday_img, monday_img, tuesday_img, wesday_img, thursday_img, friday_img, saturday_img};
        // Index i shows day i + 1, so the array must stay in order from Sunday. Example: mWeek [2,
        // 6] shows only monday_img and friday_img.
        for (int i = 0; i < imgs.length; i++) {
            imgs[i].setVisibility(mWeek.contains(i + 1) ? View.VISIBLE : View.GONE);
        }
    }

    private void chooseDay(int day) {
        if (mWeek.contains(day)) {
            // Boxing selects remove(Object); remove(int) would treat the day as an index. For a
            // two-element list, remove(7) as an index would throw.
            mWeek.remove(Integer.valueOf(day));
        } else {
            mWeek.add(day);
            // Only an addition can break the order; a removal keeps the rest sorted.
            Collections.sort(mWeek);
        }
        updateWeekView();
    }

    /**
     * Called by ChooseTimeDialogFragment on OK. Its picker writes myApplication only when turned;
     * for hour 0 it shows the current time, and remindTimeStr was left empty for that case, so the
     * time shown is the one taken.
     */
    public void updateRemindTime() {
        if (myApplication.remindTimeStr.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            myApplication.remindHour = calendar.get(Calendar.HOUR_OF_DAY);
            myApplication.remindMinute = calendar.get(Calendar.MINUTE);
        }
        // The picker has left its result in myApplication, or the block above has set it.
        mHour = myApplication.remindHour;
        mMinute = myApplication.remindMinute;
        showTime();
    }

    private void showChooseTime() {
        // The picker starts from these; a cancelled earlier pick must not carry over.
        myApplication.remindHour = mHour;
        myApplication.remindMinute = mMinute;
        // Example: 9:05 gives "9:05", with the minute padded to two digits.
        myApplication.remindTimeStr = mHour == 0 ? "" : mHour + ":" + (mMinute < 10 ? "0" : "") + mMinute;
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        if (chooseTimeDialogFragment == null) {
            chooseTimeDialogFragment = new ChooseTimeDialogFragment();
        }
        // Skips a second show while the dialog is already added, and skips a destroyed manager.
        // Any exception from show is logged and the screen carries on.
        if (!chooseTimeDialogFragment.isAdded() && !mFragmentManager.isDestroyed()) {
            try {
                chooseTimeDialogFragment.show(mFragmentManager, "chooseTimeDialogFragment");
            } catch (Exception e) {
                Log.e("remind", "error_chooseTime= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Updates every row of "setting", then re-arms the alarms.
     */
    private void save() {
        // myApplication is updated before the table, so code reading it sees the new values even
        // if the database write fails.
        myApplication.remindUseSwitch = mSwitch;
        myApplication.remindHour = mHour;
        myApplication.remindMinute = mMinute;
        myApplication.remindSetTime = remindTimeSec();
        myApplication.remindWeek = new ArrayList<>(mWeek);

        DBManager manager = DBManager.getIntance(this);
        SQLiteDatabase database = manager.openDb();
        ContentValues values = new ContentValues();
        // Seconds since the epoch, the same unit as remindDate. needSync is set to 1 on every
        // save.
        values.put("editTime", Calendar.getInstance().getTimeInMillis() / 1000L);
        values.put("remindUser", mSwitch);
        values.put("remindDate", myApplication.remindSetTime);
        values.put("remindHour", mHour);
        values.put("remindMinute", mMinute);
        // Stored as a JSON array such as "[2,4]", the form readRemind parses back.
        values.put("remindTimeWeek", GsonUtils.getInstance().toJson(mWeek));
        values.put("needSync", 1);
        // A null where clause touches every row. With no row nothing is written, and setRemind
        // then reads null and only cancels.
        database.update("setting", values, null, null);
        manager.CloseDb(database);

        // setRemind reads the settings back from the table, not from these fields, so it must
        // follow the update.
        setRemind(this, MainActivity.readTasks(this, myApplication.weekStart));
    }

    /**
     * Cancels every reminder alarm, then, when the "setting" row has it switched on, arms one per
     * chosen day that repeats weekly from that day's next time. Request code and notification id
     * are UIUtils.notyId[day - 1], the ids LoginActivity and SignOutActivity cancel. taskCount is
     * the number of open tasks in taskBeanList due by that first day. Called on saving here and
     * each time MainActivity reloads its counts, so the count stays current.
     */
    static void setRemind(Context context, List<TaskBean> taskBeanList) {
        // Cancelling first removes alarms for days that were deselected, and removes all of them
        // when the reminder is switched off.
        for (int i = 0; i < UIUtils.notyId.length; i++) {
            cancelRemind(context, UIUtils.notyId[i]);
        }
        SettingBean bean = readRemind(context);
        // Off, or no stored row: the alarms stay cancelled.
        if (bean == null || bean.remindUser == 0) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        for (int day = 1; day <= 7; day++) {
            if (!bean.remindTimeWeek.contains(day)) {
                continue;
            }
            // A fresh calendar for each day, so one day's shift does not move the next.
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, bean.remindHour);
            calendar.set(Calendar.MINUTE, bean.remindMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Days forward to the target weekday. Example: on a Wednesday (4) with target Monday
            // (2), (2 - 4 + 7) % 7 = 5 moves to next Monday. The same weekday gives 0.
            calendar.add(Calendar.DAY_OF_MONTH, (day - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            // A time already passed today moves a week on. Example: Wednesday 10:00 with a
            // Wednesday 09:00 reminder fires next Wednesday at 09:00.
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 7);
            }
            Intent intent = new Intent(context, RemindReceiver.class);
            intent.setAction("com.tiny.TodoNotificationRemind");
            intent.putExtra("todoRemindId", UIUtils.notyId[day - 1]);
            intent.putExtra("weekStr", UIUtils.weekdayStrL(day));
            // getDayEnd is given seconds, and the count covers tasks due by the end of the first
            // firing day.
            intent.putExtra("taskCount", MainActivity.countDue(taskBeanList, UIUtils.getDayEnd(calendar.getTimeInMillis() / 1000)));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PendingIntent pi;
            // Android 12 and later require a PendingIntent to state its mutability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The intents differ only in extras, which do not take part in matching, so the
                // per-day request code keeps the seven PendingIntents apart.
                pi = PendingIntent.getBroadcast(context, UIUtils.notyId[day - 1], intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(context, UIUtils.notyId[day - 1], intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Weekly repeat from the first firing. From API 19 the system may deliver repeating
            // alarms late so it can batch them.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pi);
        }
    }

    /**
     * The same intent as SignOutActivity.cancelRemind1; extras and flags do not take part in the
     * match.
     */
    private static void cancelRemind(Context context, int cancelRemindID) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.setAction("com.tiny.TodoNotificationRemind");
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(context, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(context, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Cancels both the alarm and the PendingIntent itself, so the next getBroadcast builds a
        // fresh one carrying the new extras.
        am.cancel(pi);
        pi.cancel();
    }

    @Override
    public void onBackPressed() {
        // Saves only when the on/off state, the time or the days differ from what was read.
        if (!parentRemind.equals(remindKey())) {
            save();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remind_back:
                // Removing and re-posting the message restarts the 500 ms window on every tap.
                // Taps inside that window do nothing, so save and finish run once.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    if (!parentRemind.equals(remindKey())) {
                        save();
                    }
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.remindtime_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // The same guard stops a fast double tap from opening the picker twice.
                    showChooseTime();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.week_remind_time:
                // Expands or collapses the weekday list and flips the arrow image to match.
                if (every_week.getVisibility() == View.VISIBLE) {
                    every_week.setVisibility(View.GONE);
                    remind_you.setBackgroundResource(R.mipmap.calendar_down);
                } else {
                    every_week.setVisibility(View.VISIBLE);
                    remind_you.setBackgroundResource(R.mipmap.calendar_up);
                }
                break;
            case R.id.remind_sunday:
                // Day numbers follow Calendar.DAY_OF_WEEK, matching the order updateWeekView uses.
                chooseDay(1);
                break;
            case R.id.remind_monday:
                chooseDay(2);
                break;
            case R.id.remind_tuesday:
                chooseDay(3);
                break;
            case R.id.remind_wesday:
                chooseDay(4);
                break;
            case R.id.remind_thursday:
                chooseDay(5);
                break;
            case R.id.remind_friday:
                chooseDay(6);
                break;
            case R.id.remind_saturday:
                chooseDay(7);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the flag is cleared on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == duodianm) {
                removeMessages(duodianm);
                // Re-enables the guarded rows.
                duodianC = false;
            }
        }
    };
}
