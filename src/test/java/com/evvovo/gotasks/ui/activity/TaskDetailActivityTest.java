/*
 * Drives TaskDetailActivity the way a user would and checks what a save writes. Each test seeds
 * task rows straight into the tasks table, then opens a list screen (Tomorrow, Today, the tag list
 * or search). It taps a row, builds the detail screen from the intent that tap starts, and edits
 * through the screen's views and dialog fragments. It then taps Save and reads back the stored row
 * and the scheduled alarms. `screen` and `detail` are set by openFrom and used by every later tap
 * and by save, so openFrom must come first. All times are Unix seconds, and alarm times are turned
 * from milliseconds into seconds before comparing.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.beans.TagBean;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    /**
     * The shared application object whose public fields the screens read; setUp writes a known
     * value into each field these tests depend on.
     */
    private final MyApplication app = MyApplication.getInstance();
    /**
     * Controller of the detail screen opened last, kept so save can run its pause, stop and
     * destroy steps.
     */
    private ActivityController<? extends Activity> screen;
    private TaskDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Forces the 24-hour clock so the detail date text ends in "10:00", the form the first
        // test compares against.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        // No clicked occurrence (clickDateTime 0), no project, tag or selected date, no pending
        // time choice, and none of the per-screen flags set.
        app.weekStart = "1";
        app.clickDateTime = 0;
        app.isHideCompleted = false;
        app.searchBtn = "";
        app.mProBean = null;
        app.mTagBean = null;
        app.setSelectDate(null);
        app.mtime = "";
        app.mhour = 0;
        app.mminute = 0;
        app.isChooseTime = false;
        app.fromRepeatEnd = false;
        app.isNewTaskActivity = false;
        app.isTaskDetailActivity = false;
        app.isMulSelectActivity = false;
    }

    // ---- tasks as NewTaskActivity stores them ----

    private static long day(int plusDays, int hour) {
        // Local calendar moved plusDays from now, then set to the given hour with minutes, seconds
        // and milliseconds zeroed; for example, day(1, 10) is tomorrow at 10:00:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Milliseconds to Unix seconds, the unit the tasks table and the alarm checks use.
        return c.getTimeInMillis() / 1000;
    }

    private static long dayEnd(int plusDays) {
        // 23:00 plus 3599 seconds is 23:59:59, the last second of that day; the tests compare
        // stored repeatEndTime values against it.
        return day(plusDays, 23) + 3599;
    }

    /** A task at 10:00 reminded on time, repeating by the rule given, or not when rule is "". */
    private static void task(String id, String name, long start, String rule, String type) {
        // After the plain insert, the update marks a time as chosen and sets an on-time reminder
        // at start. isRepeat is 1 only for a non-empty rule, which is stored as showRepeatStr,
        // with type stored as selectTypeAll.
        TestApp.insertTask(id, name, start);
        TestApp.db().execSQL("update tasks set isChooseTime = 1, reminderTimeStr = 'On time', reminderTime = ?, isRepeat = ?,"
                + " showRepeatStr = ?, selectTypeAll = ? where tasksId = ?", new Object[]{start, rule.isEmpty() ? 0 : 1, rule, type, id});
    }

    // ---- the screens as the user drives them ----

    /** Taps the row showing name in a list screen and opens the detail screen it asks for. */
    private void openFrom(Activity list, int rows, String name) throws Exception {
        // Measures and lays the list out at a fixed 720x2560 so its rows exist as child views that
        // can be searched.
        RecyclerView recycler = list.findViewById(rows);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 2560);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shows(recycler.getChildAt(i), name)) {
                recycler.getChildAt(i).performClick();
                TestApp.settle();
                // The row click starts an activity; its intent must target TaskDetailActivity, and
                // the detail screen is then built from that same intent and its extras.
                Intent next = TestApp.nextStarted();
                assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
                screen = Robolectric.buildActivity(TaskDetailActivity.class, next).setup();
                detail = (TaskDetailActivity) screen.get();
                TestApp.settle();
                return;
            }
        }
        // Reached only when no row holds a TextView whose text equals name exactly.
        fail("no row " + name);
    }

    /**
     * Depth-first search: true when the view, or any view nested under it, is a TextView whose
     * text equals text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void tap(int id) throws Exception {
        detail.findViewById(id).performClick();
        TestApp.settle();
    }

    private View inDialog(String tag, int id) {
        // Looks the fragment up by tag and searches its view, so it throws if that dialog is not
        // showing.
        return ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private void tapIn(String tag, int id) throws Exception {
        inDialog(tag, id).performClick();
        TestApp.settle();
    }

    private void rename(String name) {
        ((EditText) detail.findViewById(R.id.taskDetail_name)).setText(name);
    }

    private void pickRepeat(int option) throws Exception {
        // The repeat row is shown through one of two layouts; whichever is visible is tapped, and
        // then the option inside the repeat dialog.
        tap(detail.findViewById(R.id.repeat_layout_td).getVisibility() == View.VISIBLE ? R.id.repeat_layout_td : R.id.repeat_layout2_td);
        tapIn("repeatDialogFragment", option);
    }

    private void tapRowIn(String tag, int list, int position) throws Exception {
        RecyclerView rows = (RecyclerView) inDialog(tag, list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Laid out at 720x1280 so a view holder exists for the position; position 0 is the first
        // entry, which is the single seeded project or tag in the first test.
        rows.layout(0, 0, 720, 1280);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.settle();
    }

    /** Taps Save; the screen closes and is destroyed, as the system does. */
    private void save() throws Exception {
        tap(R.id.taskDetail_save);
        // Save must close the screen; running pause, stop and destroy afterwards completes its
        // lifecycle before the table is read.
        assertTrue(detail.isFinishing());
        screen.pause().stop().destroy();
        TestApp.settle();
    }

    // ---- what the app stored ----

    private static Map<String, String> row(String where, String... args) {
        Map<String, String> row = new HashMap<>();
        // Only the first matching row is read, and every column is kept as a string, so numbers
        // are compared as "" + value.
        try (Cursor c = TestApp.db().rawQuery("select * from tasks where " + where, args)) {
            assertTrue("no task where " + where, c.moveToFirst());
            for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
        }
        return row;
    }

    private static String count() {
        return TestApp.query("select count(*) from tasks");
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** When the alarm under this reminder key rings, in seconds, or 0 without one. */
    private static long alarmAt(String reminderKey) {
        // An alarm is matched by its pending intent's request code, which UIUtils.getReminderId
        // derives from the key; the tests use keys such as "t", "t01" and "t11".
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == UIUtils.getReminderId(reminderKey)) {
                return alarm.getTriggerAtMs() / 1000;
            }
        }
        return 0;
    }

    /** How many alarms ring at this moment, in seconds. */
    private static int alarmsAt(long time) {
        int n = 0;
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() / 1000 == time) n++;
        }
        return n;
    }

    // ---- jobs ----
    @Test
    public void aOneOffIsRewrittenInPlaceThenMadeWeeklyThreeTimesWithThreeAlarms() throws Exception {
        // Tomorrow at 10:00 with no repeat; the reminder is cleared and editTime set to 1, so a
        // save that writes nothing leaves editTime at "1".
        task("t", "Pay rent", day(1, 10), "", "Day");
        TestApp.db().execSQL("update tasks set reminderTimeStr = '', reminderTime = 0, editTime = 1");
        // One project and one tag, so each picker dialog lists the seeded entry at position 0.
        TestApp.db().execSQL("insert into project (proId, createTime, editTime, isDelete, projectColorStr, projectName, needSync)"
                + " values ('home', 1, 1, 0, '#FFB24F', 'Home', 0)");
        TestApp.db().execSQL("insert into tag (tagId, createTime, editTime, isDelete, tagName, needSync) values ('bills', 1, 1, 0, 'bills', 0)");
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Pay rent");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are 0-based, hence + 1 before getMonthStr; the text is the month name,
        // the day number and "10:00".
        String shown = UIUtils.getMonthStr(tomorrow.get(Calendar.MONTH) + 1) + " " + tomorrow.get(Calendar.DAY_OF_MONTH) + " 10:00";
        assertEquals(shown, ((TextView) detail.findViewById(R.id.detail_date_text)).getText().toString());
        // Confirming the time as it stands changes nothing.
        tap(R.id.detail_choose_date_layout2);
        tapIn("calendarDialogFragment", R.id.date_time_layout2);
        tapIn("newChTimeDialogFragment", R.id.new_ctime_done);
        assertEquals(shown, ((TextView) detail.findViewById(R.id.detail_date_text)).getText().toString());
        save();
        // editTime still "1" shows that confirming the unchanged time made the save write nothing.
        assertEquals("nothing changed, nothing written", "1", row("tasksId = 't'").get("editTime"));

        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Pay rent");
        rename("Pay the rent");
        ((EditText) detail.findViewById(R.id.taskDetail_note)).setText("by transfer");
        tap(R.id.detail_remind_me_layout);
        // Picker value 3 is expected to give "10 minutes before", which stores the start minus 600
        // seconds: 10:00 becomes 09:50.
        spin((NumberPicker) inDialog("remindDialogFragment", R.id.setting_remind), 3);
        tapIn("remindDialogFragment", R.id.remind_done);
        tap(R.id.detail_pro_layout);
        tapRowIn("projectDialogFragment2", R.id.project_rv, 0);
        tap(R.id.detail_addTag_layout);
        tapRowIn("tagDialogFragment2", R.id.tag_rv, 0);
        tapIn("tagDialogFragment2", R.id.tag_done);
        save();
        assertEquals("1", count());
        Map<String, String> row = row("tasksId = 't'");
        assertEquals("Pay the rent", row.get("taskName"));
        assertEquals("by transfer", row.get("taskNotes"));
        assertEquals("Home", row.get("projectName"));
        assertEquals("home", row.get("projectuuid"));
        assertEquals("[{\"taguuid\":\"bills\",\"tagName\":\"bills\"}]", row.get("tagAry"));
        assertEquals("10 minutes before", row.get("reminderTimeStr"));
        assertEquals("" + (day(1, 10) - 600), row.get("reminderTime"));
        assertEquals(day(1, 10) - 600, alarmAt("t"));

        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Pay the rent");
        pickRepeat(R.id.repeat_week);
        tap(R.id.repeat_end_layout_td);
        tapIn("repeatEndFragment", R.id.reach_counts);
        // The count entry is a plain Dialog rather than a fragment, so it is taken as the latest
        // dialog shown.
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.reach_count_shu)).setText("3");
        count.findViewById(R.id.reach_done).performClick();
        save();
        assertEquals("1", count());
        row = row("tasksId = 't'");
        assertEquals("1", row.get("isRepeat"));
        assertEquals("Weekly", row.get("showRepeatStr"));
        // Weekly from tomorrow for 3 times puts occurrences on days 1, 8 and 15, so the series
        // ends at the last second of day 15.
        assertEquals("" + dayEnd(15), row.get("repeatEndTime"));
        // Once the task repeats, the single alarm under "t" is gone, and three alarms ring 10
        // minutes before each of the three occurrences.
        assertEquals(0, alarmAt("t"));
        assertEquals(day(1, 10) - 600, alarmAt("t01"));
        assertEquals(day(8, 10) - 600, alarmAt("t11"));
        assertEquals(day(15, 10) - 600, alarmAt("t21"));
    }

    private static void spin(NumberPicker picker, int value) throws Exception {
        // The private setValueInternal is called with its notify flag true so the picker's
        // value-change listener fires as it would for a user scroll; the public setValue does not
        // notify.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    @Test
    public void aRepeatEditedAtALaterOccurrenceIsCutThereAndGoesOnAsANewTask() throws Exception {
        // The series began yesterday at 10:00, so the row shown on the Tomorrow screen is a later
        // occurrence, not the first.
        task("r", "Run", day(-1, 10), "Daily", "Day");
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Run");
        rename("Run far");
        save();
        assertEquals("2", count());
        Map<String, String> old = row("tasksId = 'r'");
        assertEquals("Run", old.get("taskName"));
        assertEquals("1", old.get("isRepeatEnd"));
        // The old series keeps its name and is cut at the last second of today, the day before the
        // edited occurrence.
        assertEquals("" + dayEnd(0), old.get("repeatEndTime"));
        Map<String, String> rest = row("taskName = 'Run far'");
        assertEquals("" + day(1, 10), rest.get("chooseDatetime"));
        assertEquals("Daily", rest.get("showRepeatStr"));
        assertEquals("0", rest.get("isRepeatEnd"));
        // Equal createTime and editTime mark the rest of the series as a newly created row.
        assertEquals(rest.get("editTime"), rest.get("createTime"));
        String id = rest.get("tasksId");
        // The new series rings on time at tomorrow's, the next day's and the third day's 10:00,
        // under its new id plus a suffix.
        assertEquals(day(1, 10), alarmAt(id + "01"));
        assertEquals(day(2, 10), alarmAt(id + "11"));
        assertEquals(day(3, 10), alarmAt(id + "21"));
        // The cut series rings no more after today.
        assertEquals(0, alarmAt("r21"));
        assertEquals(1, alarmsAt(day(1, 10)));
    }

    @Test
    public void movingAnOpenEndedRepeatToALaterDayCutsItThere() throws Exception {
        task("b", "Bake", day(-3, 10), "Daily", "Day");
        openFrom(TestApp.start(TodayActivity.class), R.id.today_recycle, "Bake");
        tap(R.id.detail_choose_date_layout2);
        // Picks tomorrow in the calendar dialog and confirms, moving the shown occurrence of a
        // three-day-old daily series one day later.
        tapIn("calendarDialogFragment", R.id.calen_tommor);
        tapIn("calendarDialogFragment", R.id.calen_done);
        save();
        assertEquals("2", count());
        Map<String, String> old = row("tasksId = 'b'");
        assertEquals("1", old.get("isRepeatEnd"));
        assertEquals("" + dayEnd(0), old.get("repeatEndTime"));
        // The other row is the new series, starting tomorrow at 10:00.
        assertEquals("" + day(1, 10), row("tasksId <> 'b'").get("chooseDatetime"));
    }

    @Test
    public void aRepeatMadeOneOffAtALaterOccurrenceKeepsItsPastAndRingsOnce() throws Exception {
        task("e", "Stretch", day(-1, 10), "Daily", "Day");
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Stretch");
        // Clears the repeat on tomorrow's occurrence of a series that began yesterday.
        tap(R.id.repeat_x_td);
        save();
        assertEquals("2", count());
        Map<String, String> old = row("tasksId = 'e'");
        assertEquals("1", old.get("isRepeatEnd"));
        assertEquals("" + dayEnd(0), old.get("repeatEndTime"));
        Map<String, String> once = row("tasksId <> 'e'");
        assertEquals("0", once.get("isRepeat"));
        assertEquals(once.get("editTime"), once.get("createTime"));
        assertEquals("" + day(1, 10), once.get("chooseDatetime"));
        // With the on-time reminder, the one-off's reminderTime equals its start, and its alarm is
        // the only one ringing at that moment.
        assertEquals("" + day(1, 10), once.get("reminderTime"));
        assertEquals(day(1, 10), alarmAt(once.get("tasksId")));
        assertEquals(1, alarmsAt(day(1, 10)));
    }

    @Test
    public void editsOfARepeatOpenedFromTheTagListOrFromSearchAreSaved() throws Exception {
        // The clicked occurrence is preset to tomorrow at 10:00 for a daily series that starts
        // today.
        app.clickDateTime = day(1, 10);
        task("y", "Yoga", day(0, 10), "Daily", "Day");
        TestApp.db().execSQL("update tasks set tagAry = '[{\"taguuid\":\"fit\",\"tagName\":\"fit\"}]'");
        TestApp.db().execSQL("insert into tag (tagId, createTime, editTime, isDelete, tagName, needSync) values ('fit', 1, 1, 0, 'fit', 0)");
        // The extra and the shared mTagBean both name "fit", the tag the task carries in tagAry.
        app.mTagBean = new TagBean();
        app.mTagBean.taguuid = "fit";
        app.mTagBean.tagName = "fit";
        Intent tagList = new Intent(RuntimeEnvironment.getApplication(), TagTaskActivity.class).putExtra("tagId", "fit");
        openFrom(TestApp.start(TagTaskActivity.class, tagList), R.id.tagt_recycle, "Yoga");
        rename("Yoga flow");
        save();
        // Still one row: this rename overwrote the series rather than splitting it.
        assertEquals("1", count());
        assertEquals("Yoga flow", row("tasksId = 'y'").get("taskName"));

        app.clickDateTime = day(1, 10);
        task("s", "Read", day(0, 10), "Daily", "Day");
        Activity search = TestApp.start(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.search_button)).setQuery("Read", false);
        TestApp.settle();
        openFrom(search, R.id.search_recycle, "Read");
        rename("Read more");
        save();
        // Two rows are the two seeded series; the search edit also renamed in place.
        assertEquals("2", count());
        assertEquals("Read more", row("tasksId = 's'").get("taskName"));
    }

    @Test
    public void reopeningACustomMonthlyRepeatAndTappingDoneKeepsItsStoredWeekdays() throws Exception {
        long start = day(1, 10);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        // The weekday after the start's weekday, wrapping Saturday (7) to Sunday (1); for example,
        // Tuesday (3) gives 4. It is chosen so weekArry cannot match the start date's own weekday.
        int other = c.get(Calendar.DAY_OF_WEEK) % 7 + 1;
        task("m", "Rent", start, "Task will repeat every 1 month on 15th.", "Month");
        TestApp.db().execSQL("update tasks set isCustomRepeat = 1, weekArry = ?, monthArry = '[15]' where tasksId = 'm'",
                new Object[]{"[" + other + "]"});
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Rent");
        pickRepeat(R.id.repeat_custom);
        tapIn("customRepeatFragment", R.id.cus_done);
        save();
        // Reopening the custom repeat and tapping Done keeps the stored weekdays rather than
        // deriving them from the date.
        assertEquals("[" + other + "]", row("tasksId = 'm'").get("weekArry"));
    }

    @Test
    public void aNewTimeOfDayForARepeatWithoutAReminderIsSaved() throws Exception {
        task("w", "Walk", day(1, 10), "Daily", "Day");
        // The reminder is cleared, so only the time of day changes.
        TestApp.db().execSQL("update tasks set reminderTimeStr = '', reminderTime = 0");
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Walk");
        tap(R.id.detail_choose_date_layout2);
        tapIn("calendarDialogFragment", R.id.date_time_layout2);
        ((TimePicker) inDialog("newChTimeDialogFragment", R.id.new_ctime_timePicker)).setHour(11);
        tapIn("newChTimeDialogFragment", R.id.new_ctime_done);
        save();
        assertEquals("1", count());
        assertEquals("" + day(1, 11), row("tasksId = 'w'").get("chooseDatetime"));
    }

    @Test
    public void repickingTheSameRepeatWritesNothingButWeeklyToWeekdaysIsSaved() throws Exception {
        // Weekly since six days ago, so the occurrence shown on the Tomorrow screen is the second
        // one.
        task("g", "Gym", day(-6, 10), "Weekly", "Week");
        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Gym");
        pickRepeat(R.id.repeat_week);
        save();
        assertEquals("1", count());
        // Re-picking Weekly leaves the series open and adds no row.
        assertEquals("0", row("tasksId = 'g'").get("isRepeatEnd"));

        openFrom(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Gym");
        pickRepeat(R.id.repeat_weekdays);
        save();
        assertEquals("2", count());
        // Switching to Weekdays cuts the old series at the end of today and starts a new Weekdays
        // series tomorrow at 10:00.
        assertEquals("" + dayEnd(0), row("tasksId = 'g'").get("repeatEndTime"));
        Map<String, String> rest = row("tasksId <> 'g'");
        assertEquals("Weekdays", rest.get("showRepeatStr"));
        assertEquals("" + day(1, 10), rest.get("chooseDatetime"));
    }
}
