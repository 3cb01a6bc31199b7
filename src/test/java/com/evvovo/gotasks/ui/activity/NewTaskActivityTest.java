/*
 * Robolectric tests that drive NewTaskActivity the way a user would, through its rows, dialog
 * fragments and plain dialogs, then read back the row written to the tasks table and the alarms
 * held by the shadow AlarmManager. The activity and these tests share state through the
 * MyApplication singleton: openOnDay sets the picked day there before the screen is built, and the
 * reminder test reads app.remindTime directly. The helpers come in layers: open builds the
 * activity, tap and tapIn click and then settle, the pick helpers open a fragment by its tag and
 * confirm it, and save finishes the screen before row and alarm read the results. A test must open
 * the screen before any other helper, since they all look views up in task.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

    /**
     * Each field set below lives on this shared singleton, so setUp puts it back to the same
     * defaults before every test; otherwise a date, reminder or repeat picked in one test would
     * carry into the next.
     */
    private final MyApplication app = MyApplication.getInstance();
    /**
     * The controller is kept so save() can drive the lifecycle after finish(); task is null until
     * open() runs.
     */
    private ActivityController<NewTaskActivity> screen;
    private NewTaskActivity task;

    @Before
    public void setUp() throws Exception {
        // TestApp.reset runs first, and the singleton's new-task fields are reset after it.
        TestApp.reset();
        app.homePage = "Homepage";
        app.weekStart = "1";
        // A 24-hour system setting makes the date row read "21:05" rather than an AM/PM time, and
        // aReminderAsksForADateFirstThenArmsOneAlarm asserts that exact text.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.TIME_12_24, "24");
        app.mProBean = null;
        app.mTagBean = null;
        // With no selected day, a task opened from home starts undated, which is why its saved
        // chooseDatetime is "0".
        app.setSelectDate(null);
        app.endSelectDate = null;
        app.mtime = "";
        app.mhour = 0;
        app.mminute = 0;
        app.isChooseTime = false;
        app.remindStr = "";
        app.remindTime = 0;
        app.isRepeat = false;
        app.isCustomRepeat = false;
        app.showRepeatStr = "";
        app.selectTypeAll = "Day";
        app.selectTypeCus = 0;
        app.frequenc = 1;
        app.isLastMonthRepeat = false;
        app.isRepeatEnd = false;
        app.repeatEndCount = 1;
        app.repeatEndType = "Date";
        app.repeatEndTime = 0;
        app.repeatEndStr = "";
        app.fromRepeatEnd = false;
        app.isClearChooseDate = true;
        app.isNewTaskActivity = false;
        app.isTaskDetailActivity = false;
        app.isMulSelectActivity = false;
        app.pro_name = "";
        app.pro_color = "#FF5D4F";
        app.tag_name = "";
    }

    // ---- the screen as the user drives it ----

    /** Home screen "+". */
    private void openFromHome() throws Exception {
        // The real hand-off is checked: MainActivity's add button must start an intent aimed at
        // NewTaskActivity, and that intent is what gets opened.
        TestApp.start(MainActivity.class).findViewById(R.id.main_add_task).performClick();
        Intent next = TestApp.nextStarted();
        assertEquals(NewTaskActivity.class.getName(), next.getComponent().getClassName());
        open(next);
    }

    /** The Calendar list's "+", which hands the day picked there to the new task. */
    private void openOnDay(int year, int month, int day) throws Exception {
        // The day has to be in shared state before open(), because the activity picks it up while
        // it is being set up.
        app.setSelectDate(new CalendarDate(year, month, day));
        open(new Intent(RuntimeEnvironment.getApplication(), NewTaskActivity.class));
    }

    private void open(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible, and settle then
        // runs before the first assertion.
        screen = Robolectric.buildActivity(NewTaskActivity.class, intent).setup();
        task = screen.get();
        TestApp.settle();
    }

    private void name(String name) {
        ((EditText) task.findViewById(R.id.newTask_name)).setText(name);
    }

    private void tap(int id) throws Exception {
        task.findViewById(id).performClick();
        TestApp.settle();
    }

    /**
     * Looks up a dialog fragment by its tag and then a view inside its layout; this throws
     * NullPointerException if no fragment with that tag is showing, so the dialog must be opened
     * first.
     */
    private View inDialog(String tag, int id) {
        Fragment fragment = task.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView().findViewById(id);
    }

    private void tapIn(String tag, int id) throws Exception {
        inDialog(tag, id).performClick();
        TestApp.settle();
    }

    /**
     * Overload for plain Dialogs, such as tips and the reach-count box, which are not fragments
     * and are found through ShadowDialog instead.
     */
    private static void tapIn(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        TestApp.settle();
    }

    private String text(int id) {
        return ((TextView) task.findViewById(id)).getText().toString();
    }

    /** Turns a picker wheel as a fling does: the value changes and the listener hears of it. */
    private static void spin(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue does not call the OnValueChangeListener. The framework's private
        // setValueInternal with notify=true does, so the dialog's listener records the choice just
        // as it would after a real scroll.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /** Taps a day cell on the month page the calendar dialog shows. */
    private void tapDay(int year, int month, int day) throws Exception {
        // The adapter keeps a fixed list of month pages, so the visible item index is taken modulo
        // its size to find the page on screen.
        MonthPager pager = (MonthPager) inDialog("calendarDialogFragment", R.id.calenda_dialog_view);
        ArrayList<CalendarView> pages = ((CalendarViewAdapter) pager.getAdapter()).getPagers();
        CalendarView page = pages.get(pager.getCurrentItem() % pages.size());
        CalendarDate seed = page.getSeedDate();
        Calendar first = Calendar.getInstance();
        first.clear();
        // The grid is taken to start on the Sunday on or before the 1st of the seed month. For
        // January 2097 the 1st is a Tuesday (DAY_OF_WEEK 3), (3-1+7)%7 is 2, and the grid starts
        // on 30 Dec 2096.
        first.set(seed.getYear(), seed.getMonth() - 1, 1);
        first.add(Calendar.DAY_OF_MONTH, -((first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7));
        // The cell is the number of whole days from that Sunday. The target is taken at noon, so a
        // daylight-saving hour between the two cannot push the division into another day; 20 Jan
        // 2097 gives 21 days plus 12 hours, which is cell 21.
        int cell = (int) ((at(year, month, day, 12, 0) - first.getTimeInMillis() / 1000) / 86400);
        // The tap lands in the centre of the cell on a 7-column, 6-row grid: cell 21 is column 0,
        // row 3, so x = 0.5·w/7 and y = 3.5·h/6.
        float x = (cell % 7 + 0.5f) * page.getWidth() / 7;
        float y = (cell / 7 + 0.5f) * page.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle();
    }

    /**
     * Opens the calendar dialog, taps one of its shortcut buttons (today, tomorrow, weekend) and
     * confirms with done.
     */
    private void pickDate(int shortcut) throws Exception {
        tap(R.id.choose_date_layout);
        tapIn("calendarDialogFragment", shortcut);
        tapIn("calendarDialogFragment", R.id.calen_done);
    }

    private void pickTime(int hour, int minute) throws Exception {
        // The time is set inside the calendar dialog: its time row opens a second fragment whose
        // TimePicker takes the hour and minute before done.
        tap(R.id.choose_date_layout2);
        tapIn("calendarDialogFragment", R.id.date_time_layout1);
        TimePicker picker = (TimePicker) inDialog("newChTimeDialogFragment", R.id.new_ctime_timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        tapIn("newChTimeDialogFragment", R.id.new_ctime_done);
    }

    private void pickReminder(int index) throws Exception {
        // Reminder, repeat and repeat-end each have two rows on the screen; the helper taps the
        // first if it is visible and otherwise the second.
        tap(task.findViewById(R.id.remind_me_layout).getVisibility() == View.VISIBLE ? R.id.remind_me_layout : R.id.remind_me_layout2);
        // The index is a wheel position. With only a date, 1–4 are the day-based choices; once a
        // time is set, 1–8 run from "On time" to "1 days before" and 0 is "None", as
        // reminderChoicesCountFromTheDayOrFromTheTime shows.
        spin((NumberPicker) inDialog("remindDialogFragment", R.id.setting_remind), index);
        tapIn("remindDialogFragment", R.id.remind_done);
    }

    private void pickRepeat(int option) throws Exception {
        tap(task.findViewById(R.id.repeat_layout).getVisibility() == View.VISIBLE ? R.id.repeat_layout : R.id.repeat_layout2);
        tapIn("repeatDialogFragment", option);
    }

    /** Types count into the reach-count dialog that the repeat-end sheet opens and taps done; returns that dialog. */
    private Dialog endAfter(String count) throws Exception {
        // "Reach counts" on the repeat-end sheet opens a plain dialog, taken as the latest
        // ShadowDialog. It is returned so a caller can check whether done closed it.
        tap(task.findViewById(R.id.repeat_end_layout).getVisibility() == View.VISIBLE ? R.id.repeat_end_layout : R.id.repeat_end_layout2);
        tapIn("repeatEndFragment", R.id.reach_counts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reach_count_shu)).setText(count);
        tapIn(dialog, R.id.reach_done);
        return dialog;
    }

    /** Taps Save; the saved screen closes and is destroyed, as the system does. */
    private void save() throws Exception {
        // Robolectric does not advance the lifecycle on finish(), so the controller takes the
        // screen through pause, stop and destroy, letting any work done there run before the
        // database and alarms are read.
        tap(R.id.newTask_save);
        assertTrue(task.isFinishing());
        screen.pause().stop().destroy();
        TestApp.settle();
    }

    // ---- what the app stored ----

    private static Map<String, String> row(String taskName) {
        Map<String, String> row = new HashMap<>();
        try (Cursor c = TestApp.db().rawQuery("select * from tasks where taskName = ?", new String[]{taskName})) {
            assertTrue("no task " + taskName, c.moveToFirst());
            for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
        }
        return row;
    }

    private static List<ScheduledAlarm> alarms() {
        // The shadow AlarmManager lists every alarm set so far in this test, across all screens
        // opened.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms();
    }

    /** The alarm armed under this request code, checked to be an AlarmReceiver task reminder. */
    private static ScheduledAlarm alarm(String reminderKey) {
        // A reminder key maps to a PendingIntent request code. The key is the task id alone for a
        // one-off reminder, and the task id plus "01", "11" or "21" for the 1st, 2nd and 3rd time
        // of a repeat, as the repeat tests use them.
        int id = UIUtils.getReminderId(reminderKey);
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                // A matching alarm must be the notification broadcast to AlarmReceiver that
                // carries its own id as an extra; null is returned if no alarm has this code.
                assertEquals("com.tiny.TodoNotification", intent.getAction());
                assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
                assertEquals(id, intent.getIntExtra("todoNotyId", 0));
                return alarm;
            }
        }
        return null;
    }

    private static long alarmAt(String reminderKey) {
        ScheduledAlarm alarm = alarm(reminderKey);
        // Trigger milliseconds become epoch seconds so they compare with at(); 0 stands for no
        // alarm.
        return alarm == null ? 0 : alarm.getTriggerAtMs() / 1000;
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes seconds and milliseconds so results are exact, and the 1-based month
        // becomes Calendar's 0-based one; at(2097,1,4,9,0) is 9 AM local time on 4 Jan 2097.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    private static long dayEnd(int year, int month, int day) {
        // The last second of the day, 23:59:59, which is what an end date is saved as.
        return at(year, month, day, 23, 59) + 59;
    }

    private static Calendar today(int plusDays) {
        // Keeps the current time of day; callers use only the date fields.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c;
    }

    private static long at(Calendar day, int hour, int minute) {
        return at(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    private static String shown(Calendar day) {
        // Builds the same "month day" text the date row shows, with the month name from
        // getMonthStr and the day without a leading zero.
        return UIUtils.getMonthStr(day.get(Calendar.MONTH) + 1) + " " + day.get(Calendar.DAY_OF_MONTH);
    }

    // ---- jobs ----

    @Test
    public void homePlusSavesNameAndNotesOnlyOnceTheNameIsNotBlank() throws Exception {
        openFromHome();
        name("   ");
        // A name of only spaces counts as blank: save leaves the screen open and writes no row.
        tap(R.id.newTask_save);
        assertFalse(task.isFinishing());
        assertEquals("0", TestApp.query("select count(*) from tasks"));

        name("Buy milk");
        ((EditText) task.findViewById(R.id.newTask_note)).setText("two litres");
        save();
        Map<String, String> row = row("Buy milk");
        assertEquals("two litres", row.get("taskNotes"));
        // With no date, no repeat and no tags, the row stores 0, 0 and "[]", is flagged for sync,
        // and arms no alarm.
        assertEquals("0", row.get("chooseDatetime"));
        assertEquals("0", row.get("isRepeat"));
        assertEquals("[]", row.get("tagAry"));
        assertEquals("1", row.get("needSync"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void theDatePickerSavesAShortcutDayOrAPickedDay() throws Exception {
        openFromHome();
        name("Dentist");
        pickDate(R.id.calen_tommor);
        assertEquals(shown(today(1)), text(R.id.date_text));
        pickDate(R.id.calen_weekend);
        // The weekend shortcut lands on the coming Saturday, SATURDAY (7) minus today's weekday:
        // from a Wednesday (4) it is 3 days ahead, from a Saturday it is today, and from a Sunday
        // (1) it is 6 days ahead.
        assertEquals(shown(today(Calendar.SATURDAY - today(0).get(Calendar.DAY_OF_WEEK))), text(R.id.date_text));
        pickDate(R.id.calen_today);
        assertEquals(shown(today(0)), text(R.id.date_text));

        // The 15th, tapped on this month's page.
        tap(R.id.choose_date_layout2);
        // tapDay needs the dialog showing the current month, so the chosen day is kept in this
        // month.
        Calendar day = today(0);
        day.set(Calendar.DAY_OF_MONTH, 15);
        tapDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 15);
        tapIn("calendarDialogFragment", R.id.calen_done);
        assertEquals(shown(day), text(R.id.date_text));
        save();
        // With no time chosen, the saved moment is local midnight of the day and isChooseTime
        // stays 0.
        assertEquals("" + at(day, 0, 0), row("Dentist").get("chooseDatetime"));
        assertEquals("0", row("Dentist").get("isChooseTime"));
    }

    @Test
    public void aReminderAsksForADateFirstThenArmsOneAlarm() throws Exception {
        openFromHome();
        name("Call Ann");
        // Before a date is set, the reminder row shows a tip dialog instead of the reminder
        // picker.
        tap(R.id.remind_me_layout);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Please set the date of reminder first.", ((TextView) tip.findViewById(R.id.tip_title)).getText().toString());
        assertNull(task.getSupportFragmentManager().findFragmentByTag("remindDialogFragment"));
        tapIn(tip, R.id.tip_button);
        assertFalse(tip.isShowing());

        pickDate(R.id.calen_tommor);
        pickTime(21, 5);
        Calendar tomorrow = today(1);
        assertEquals(shown(tomorrow) + " 21:05", text(R.id.date_text));
        pickReminder(4);
        assertEquals("15 minutes before", text(R.id.newTask_remind_text));
        save();

        Map<String, String> row = row("Call Ann");
        // Fifteen minutes before 21:05 is time − 900 seconds; it is both stored in reminderTime
        // and used as the alarm's trigger.
        long time = at(tomorrow, 21, 5);
        assertEquals("" + time, row.get("chooseDatetime"));
        assertEquals("1", row.get("isChooseTime"));
        assertEquals("15 minutes before", row.get("reminderTimeStr"));
        assertEquals("" + (time - 900), row.get("reminderTime"));
        // A non-repeating task arms exactly one alarm, keyed by its task id alone.
        assertEquals(1, alarms().size());
        Intent fired = shadowOf(alarm(row.get("tasksId")).operation).getSavedIntent();
        assertEquals(time - 900, alarmAt(row.get("tasksId")));
        assertEquals("Call Ann", fired.getStringExtra("remindTaskName"));
        // The notification carries the time as "Month day, year, HH:MM" in 24-hour form.
        assertEquals(UIUtils.getMonthStr(tomorrow.get(Calendar.MONTH) + 1) + " " + tomorrow.get(Calendar.DAY_OF_MONTH)
                + ", " + tomorrow.get(Calendar.YEAR) + ", 21:05", fired.getStringExtra("taskTime"));
    }

    @Test
    public void reminderChoicesCountFromTheDayOrFromTheTime() throws Exception {
        // A fixed day makes each expected time independent of today's date.
        openOnDay(2097, 1, 4);
        name("Rent");
        long day = at(2097, 1, 4, 0, 0);
        String[] dayLabels = {"On day of event(9 AM)", "On day of event(6 PM)", "1 days before(9 AM)", "1 days before(6PM)"};
        // Day-based choices count from midnight: 9 AM is day + 32400, 6 PM is day + 64800, 1 day
        // before at 9 AM is day − 86400 + 32400 = day − 54000, and at 6 PM it is day − 21600.
        long[] dayTimes = {day + 9 * 3600, day + 18 * 3600, day - 15 * 3600, day - 6 * 3600};
        for (int i = 0; i < dayLabels.length; i++) {
            pickReminder(i + 1);
            assertEquals(dayLabels[i], text(R.id.newTask_remind_text));
            assertEquals(dayLabels[i], dayTimes[i], app.remindTime);
        }

        pickTime(8, 30);
        long time = at(2097, 1, 4, 8, 30);
        String[] timeLabels = {"On time", "5 minutes before", "10 minutes before", "15 minutes before",
                "30 minutes before", "1 hours before", "2 hours before", "1 days before", "None"};
        long[] offsets = {0, 300, 600, 900, 1800, 3600, 7200, 86400};
        for (int i = 0; i < timeLabels.length; i++) {
            // (i+1) % 9 walks wheel positions 1 to 8 and then 0, which is "None" with an expected
            // remindTime of 0.
            pickReminder((i + 1) % timeLabels.length);
            assertEquals(timeLabels[i], text(R.id.newTask_remind_text));
            assertEquals(timeLabels[i], i < offsets.length ? time - offsets[i] : 0, app.remindTime);
        }
        save();
        // The last choice was "None", so nothing is stored and no alarm is armed.
        assertEquals("0", row("Rent").get("reminderTime"));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void eachRepeatEndsAfterItsCountAndArmsItsNextOccurrences() throws Exception {
        // From Friday 4 Jan 2097, 3 times, reminded at 9 AM: the 2nd and the 3rd (last) time.
        Object[][] repeats = {
                {R.id.repeat_daily, "Daily", "Day", at(2097, 1, 5, 9, 0), at(2097, 1, 6, 9, 0)},
                {R.id.repeat_weekdays, "Weekdays", "Week", at(2097, 1, 7, 9, 0), at(2097, 1, 8, 9, 0)},
                {R.id.repeat_week, "Weekly", "Week", at(2097, 1, 11, 9, 0), at(2097, 1, 18, 9, 0)},
                {R.id.repeat_ev_week, "Every weekend", "Week", at(2097, 1, 5, 9, 0), at(2097, 1, 6, 9, 0)},
                {R.id.repeat_month, "Monthly", "Month", at(2097, 2, 4, 9, 0), at(2097, 3, 4, 9, 0)},
                {R.id.repeat_year, "Yearly", "Year", at(2098, 1, 4, 9, 0), at(2099, 1, 4, 9, 0)},
        };
        // Each row gives the option, its label, the stored unit, and the 2nd and 3rd alarm times
        // from Friday 4 Jan 2097: weekdays go on to Mon 7 and Tue 8, and every weekend to Sat 5
        // and Sun 6.
        for (Object[] repeat : repeats) {
            String label = (String) repeat[1];
            openOnDay(2097, 1, 4);
            name(label);
            // Wheel position 1 with only a date is "On day of event (9 AM)".
            pickReminder(1);
            pickRepeat((Integer) repeat[0]);
            assertEquals(label, text(R.id.repeat_text));
            endAfter("3");
            assertEquals("Ends in 3 Times", text(R.id.repeat_end_text));
            save();

            Map<String, String> row = row(label);
            assertEquals(label, "1", row.get("isRepeat"));
            assertEquals(label, repeat[2], row.get("selectTypeAll"));
            assertEquals(label, "Count", row.get("repeatEndType"));
            assertEquals(label, "3", row.get("repeatEndCount"));
            // The end is the last time's day at 23:59:59: the 9 AM alarm time − 32400 + 86399; for
            // Daily this is 6 Jan 09:00 → 6 Jan 23:59:59.
            assertEquals(label, "" + ((Long) repeat[4] - 9 * 3600 + 86399), row.get("repeatEndTime"));
            String id = row.get("tasksId");
            assertEquals(label, at(2097, 1, 4, 9, 0), alarmAt(id + "01"));
            assertEquals(label, repeat[3], alarmAt(id + "11"));
            assertEquals(label, repeat[4], alarmAt(id + "21"));
        }
        // Six repeats, each arming three alarms (its 1st, 2nd and 3rd time), give 18.
        assertEquals(18, alarms().size());
    }

    @Test
    public void aCountTooLargeForTheReachCountDialogLeavesItOpenForAnotherTry() throws Exception {
        openOnDay(2097, 1, 4);
        name("Stretch");
        pickRepeat(R.id.repeat_daily);
        // 99999999999 is larger than an int can hold (2147483647); done leaves the dialog open,
        // and a second try with "3" in the same dialog closes it.
        Dialog dialog = endAfter("99999999999");
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.reach_count_shu)).setText("3");
        tapIn(dialog, R.id.reach_done);
        assertFalse(dialog.isShowing());
        assertEquals("Ends in 3 Times", text(R.id.repeat_end_text));
    }

    @Test
    public void aRepeatEndsOnADayPickedInTheCalendar() throws Exception {
        openOnDay(2097, 1, 4);
        name("Swim");
        pickRepeat(R.id.repeat_daily);
        tap(R.id.repeat_end_layout);
        tapIn("repeatEndFragment", R.id.till_date);
        // The same calendar dialog is reused for the end date, with its own title.
        assertEquals("Choose end date", ((TextView) inDialog("calendarDialogFragment", R.id.ch_date_tilte)).getText().toString());
        tapDay(2097, 1, 20);
        tapIn("calendarDialogFragment", R.id.calen_done);
        assertEquals("Ends in Jan 20", text(R.id.repeat_end_text));
        save();

        Map<String, String> row = row("Swim");
        assertEquals("" + at(2097, 1, 4, 0, 0), row.get("chooseDatetime"));
        assertEquals("1", row.get("isRepeatEnd"));
        assertEquals("Date", row.get("repeatEndType"));
        // A "till date" end is stored as that day's last second.
        assertEquals("" + dayEnd(2097, 1, 20), row.get("repeatEndTime"));
    }

    /**
     * The unit wheel aa2 takes 0 for day, 1 for week and 2 for month, as the rows below use it.
     * The count wheel aa1 holds every − 1, so position 0 means every 1.
     */
    private void custom(int every, int unit, int... cells) throws Exception {
        pickRepeat(R.id.repeat_custom);
        spin((NumberPicker) inDialog("customRepeatFragment", R.id.aa2), unit);
        spin((NumberPicker) inDialog("customRepeatFragment", R.id.aa1), every - 1);
        // Each cell tap toggles a weekday or a day of the month, so tapping the preselected start
        // day turns it off.
        for (int cell : cells) tapIn("customRepeatFragment", cell);
        tapIn("customRepeatFragment", R.id.cus_done);
    }

    @Test
    public void customRepeatsEveryNDaysWeeksOnWeekdaysAndMonthsOnDays() throws Exception {
        // From Friday 4 Jan 2097, reminded at 9 AM. The weekday and the day of the start are
        // preselected; the taps below turn them off.
        Object[][] repeats = {
                {"Water plants", 3, 0, new int[0], "Day", "Task will repeat every 3 days", 7, 10},
                {"Piano", 2, 1, new int[]{R.id.week_2, R.id.week_4, R.id.week_6}, "Week",
                        "Task will repeat every 2 weeks Mon, Wed.", 14, 16},
                {"Bills", 1, 2, new int[]{R.id.month_15, R.id.month_4, R.id.last_month_layout}, "Month",
                        "Task will repeat every 1 month on 15th and the last day of the month.", 15, 31},
        };
        for (Object[] repeat : repeats) {
            String label = (String) repeat[0];
            openOnDay(2097, 1, 4);
            name(label);
            pickReminder(1);
            custom((Integer) repeat[1], (Integer) repeat[2], (int[]) repeat[3]);
            assertEquals(repeat[5], text(R.id.repeat_text));
            save();

            Map<String, String> row = row(label);
            assertEquals(label, "1", row.get("isCustomRepeat"));
            assertEquals(label, "" + repeat[1], row.get("frequenc"));
            assertEquals(label, repeat[4], row.get("selectTypeAll"));
            assertEquals(label, repeat[5], row.get("showRepeatStr"));
            String id = row.get("tasksId");
            assertEquals(label, at(2097, 1, 4, 9, 0), alarmAt(id + "01"));
            assertEquals(label, at(2097, 1, (Integer) repeat[6], 9, 0), alarmAt(id + "11"));
            assertEquals(label, at(2097, 1, (Integer) repeat[7], 9, 0), alarmAt(id + "21"));
        }
        // Mon and Wed are stored as 2 and 4, and the "last day" choice has its own flag rather
        // than an entry in monthArry.
        assertEquals("[2,4]", row("Piano").get("weekArry"));
        assertEquals("[15]", row("Bills").get("monthArry"));
        assertEquals("1", row("Bills").get("isLastMonthRepeat"));
    }

    private void tapRow(String tag, int list, int position) throws Exception {
        RecyclerView rows = (RecyclerView) inDialog(tag, list);
        // The list is measured and laid out by hand at 720×1280 so a bound view holder exists at
        // the position; without a layout findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.settle();
    }

    /** Types a name into the add dialog the fragment opens, taps yes and returns the tip shown, if any. */
    private String addNamed(String tag, int add, int field, int yes, String name, int colour) throws Exception {
        tapIn(tag, add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(name);
        // colour 0 keeps the dialog's default colour.
        if (colour != 0) dialog.findViewById(colour).performClick();
        tapIn(dialog, yes);
        Dialog latest = ShadowDialog.getLatestDialog();
        // If the add dialog is still the latest, no tip appeared and yes must have closed it,
        // which means the name was accepted.
        if (latest == dialog) {
            assertFalse(dialog.isShowing());
            return null;
        }
        String tip = ((TextView) latest.findViewById(R.id.tip_title)).getText().toString();
        tapIn(latest, R.id.tip_button);
        // Clears the tip and the rejected add dialog so the next call starts with only the picker
        // showing.
        dialog.dismiss();
        return tip;
    }

    @Test
    public void theProjectPickerAddsANewProjectRefusingEmptyOrTakenNamesAndPicksIt() throws Exception {
        openFromHome();
        name("Squats");
        tap(R.id.newTask_pro_layout);
        String p = "projectDialogFragment";
        assertEquals("Please enter a project name.", addNamed(p, R.id.newTask_add_pro, R.id.pro_edit, R.id.yes_button, "  ", 0));
        assertNull(addNamed(p, R.id.newTask_add_pro, R.id.pro_edit, R.id.yes_button, "Health", R.id.pro_color_four));
        assertEquals("This project already exists.", addNamed(p, R.id.newTask_add_pro, R.id.pro_edit, R.id.yes_button, "Health", 0));
        // Only "Health" got in; the blank and duplicate names added no row.
        assertEquals("1", TestApp.query("select count(*) from project"));
        tapRow(p, R.id.project_rv, 0);
        // Picking a project row closes the picker and puts the name on the screen.
        assertNull(task.getSupportFragmentManager().findFragmentByTag(p));
        assertEquals("Health", text(R.id.newTask_pro_text));
        save();

        Map<String, String> row = row("Squats");
        assertEquals("Health", row.get("projectName"));
        // pro_color_four is saved as #4F6FFF, and the task's projectuuid points at the stored
        // project's proId.
        assertEquals("#4F6FFF", row.get("projectColorStr"));
        assertEquals(TestApp.query("select proId from project where projectName = 'Health' and projectColorStr = '#4F6FFF'"),
                row.get("projectuuid"));
    }

    @Test
    public void theTagPickerAddsANewTagRefusingEmptyOrTakenNamesAndTagsCanBeDropped() throws Exception {
        TestApp.db().execSQL("insert into tag (tagId, createTime, editTime, isDelete, tagName, needSync) values ('home-id', 1, 1, 0, 'home', 0)");
        // The Tag list's "+" hands its tag to the new task.
        app.mTagBean = new com.evvovo.gotasks.beans.TagBean();
        app.mTagBean.taguuid = "home-id";
        app.mTagBean.tagName = "home";
        open(new Intent(RuntimeEnvironment.getApplication(), NewTaskActivity.class));
        name("Sweep");
        RecyclerView tags = task.findViewById(R.id.tagItem_rv);
        assertEquals(1, tags.getAdapter().getItemCount());

        tap(R.id.addTag_layout2);
        String t = "tagDialogFragment";
        assertEquals("Please enter a tag name.", addNamed(t, R.id.newTask_add_tag, R.id.tag_edit, R.id.tag_yes_button, "", 0));
        assertEquals("This tag already exists.", addNamed(t, R.id.newTask_add_tag, R.id.tag_edit, R.id.tag_yes_button, "home", 0));
        // An empty name and the existing "home" are refused, "sport" is added, and the table then
        // holds two tags.
        assertNull(addNamed(t, R.id.newTask_add_tag, R.id.tag_edit, R.id.tag_yes_button, "sport", 0));
        assertEquals("2", TestApp.query("select count(*) from tag"));
        // Row 1 of the picker is selected, and done adds it to the task's tag list.
        tapRow(t, R.id.tag_rv, 1);
        tapIn(t, R.id.tag_done);
        assertEquals(2, tags.getAdapter().getItemCount());

        tags.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 720, 1280);
        // The small x on chip 0 drops "home" from the task, so only "sport" is saved.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tag_small_x).performClick();
        save();
        String sportId = TestApp.query("select tagId from tag where tagName = 'sport'");
        // tagAry is saved as a JSON array of {taguuid, tagName} objects.
        assertEquals("[{\"taguuid\":\"" + sportId + "\",\"tagName\":\"sport\"}]", row("Sweep").get("tagAry"));
    }
}
