/*
 * Robolectric tests that drive the app's screens and check the task reminders the app schedules.
 * Those screens are the home screen, the new-task dialogs, the tomorrow list, the calendar and
 * login. Each test builds tasks either through the UI or straight in the TestApp database, then
 * reads the shadow AlarmManager as a map from request code to trigger time. The request code comes
 * from UIUtils.getReminderId of the task id, plus a two-character slot for repeating tasks. ring()
 * then fires one of those PendingIntents and returns the notification posted under the same id.
 * All tests share the MyApplication singleton, whose settings fields setUp puts back to fixed
 * values first.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.Day;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.calendarUI.CalendarActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Task reminders: the alarms NewTaskActivity, the lists and LoginActivity set, and the
 * notification AlarmReceiver posts when one goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The singleton holds the settings the task screens read. A test that leaves a chosen time,
     * reminder or repeat flag set would change what the next test saves, so setUp overwrites them.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        // TestApp is reset before the settings are written. The field assignments below then apply
        // on top of it.
        TestApp.reset();
        app.homePage = "Homepage";
        app.weekStart = "1";
        app.isHideCompleted = false;
        app.setSelectDate(null);
        app.fromRepeatEnd = false;
        app.mtime = "";
        app.mhour = 0;
        app.mminute = 0;
        app.isChooseTime = false;
        app.remindStr = "";
        app.remindTime = 0;
        app.isRepeat = false;
        app.isRepeatEnd = false;
        app.repeatEndTime = 0;
    }

    @Test
    public void aTaskSavedWithAReminderRingsWithItsNameAndTime() throws Exception {
        // The task is set for tomorrow at 10:00 with the default reminder. That should give one
        // alarm whose trigger in milliseconds is at(1, 10) * 1000, because at() returns seconds
        // and AlarmManager works in ms.
        saveTask(home(), "Call Ann", 10, false);

        // The filter also requires reminderTimeStr = 'On time'. The id is only found if accepting
        // the reminder dialog stored that label.
        String id = TestApp.query("select tasksId from tasks where taskName = 'Call Ann' and reminderTimeStr = 'On time'");
        // Map.of equality means no other alarm may be held. A one-off task is armed under its bare
        // id with no slot suffix.
        assertEquals(Map.of(UIUtils.getReminderId(id), at(1, 10) * 1000), alarms());
        Notification rung = ring(id);
        assertEquals("tiny_todo_id", rung.getChannelId());
        assertEquals("Call Ann", rung.extras.getString(Notification.EXTRA_TITLE));
        // dateText gives month string, day and year; the time part follows in 12-hour form with a
        // zero-padded hour.
        assertEquals(dateText(1) + ", 10:00 AM", rung.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent must open StartActivity when tapped.
        assertEquals(StartActivity.class.getName(),
                shadowOf(rung.contentIntent).getSavedIntents()[0].getComponent().getClassName());
    }

    @Test
    public void completingOrDeletingAOneOffTaskCancelsItsAlarm() throws Exception {
        Activity main = home();
        saveTask(main, "Call Ann", 9, false);
        saveTask(main, "Pay rent", 10, false);
        // An empty slot means the key is the plain task id, as for every one-off task in these
        // tests.
        int ann = reminderId("Call Ann", ""), rent = reminderId("Pay rent", "");
        main.findViewById(R.id.main_tommor_layout).performClick();
        Activity tomorrow = TestApp.follow();

        // The first tap on the row's check button completes "Call Ann" and drops only that task's
        // alarm. Rent's 10:00 alarm stays.
        tap(row(tomorrow, R.id.tommor_recycle, "Call Ann").findViewById(R.id.task_choose_btn2));
        assertEquals(Map.of(rent, at(1, 10) * 1000), alarms());
        // A second tap on the same button makes the task incomplete again and arms it anew at
        // tomorrow 9:00, beside rent's alarm.
        tap(row(tomorrow, R.id.tommor_recycle, "Call Ann").findViewById(R.id.task_choose_btn2));
        assertEquals(Map.of(ann, at(1, 9) * 1000, rent, at(1, 10) * 1000), alarms());
        // Deleting a one-off task from the list removes its alarm too, leaving only Ann's.
        delete(tomorrow, R.id.tommor_recycle, "Pay rent");
        assertEquals(Map.of(ann, at(1, 9) * 1000), alarms());
    }

    @Test
    public void aRepeatingTaskRingsForItsNextOccurrencesUntilDeleted() throws Exception {
        Activity main = home();
        saveTask(main, "Water plants", 9, true);

        // A daily task is armed for three occurrences ahead. The slots "01", "11" and "21" are
        // appended to the task id, for tomorrow, the day after and the day after that, each at
        // 9:00.
        assertEquals(Map.of(reminderId("Water plants", "01"), at(1, 9) * 1000,
                reminderId("Water plants", "11"), at(2, 9) * 1000,
                reminderId("Water plants", "21"), at(3, 9) * 1000), alarms());
        // The query has no filter because this is the only task. Appending "21" picks the third
        // occurrence, so its text should name the date three days ahead.
        Notification rung = ring(TestApp.query("select tasksId from tasks") + "21");
        assertEquals("Water plants", rung.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(dateText(3) + ", 09:00 AM", rung.extras.getString(Notification.EXTRA_TEXT));

        main.findViewById(R.id.main_tommor_layout).performClick();
        delete(TestApp.follow(), R.id.tommor_recycle, "Water plants");
        // Deleting the series from the tomorrow list leaves no alarm at all, including the later
        // slots.
        assertEquals(Map.of(), alarms());
    }

    @Test
    public void endingASeriesFromTomorrowLeavesNoAlarmForTheOccurrencesItRemoved() throws Exception {
        // The series started yesterday at 9:00, has a chosen time and reminds "On time".
        insertDailySeries(at(-1, 9), true, "On time", at(-1, 9));

        // Deleting an occurrence of a series ends it, and isRepeatEnd becomes 1, rather than
        // removing the task row.
        delete(TestApp.start(TommorowActivity.class), R.id.tommor_recycle, "Water plants");
        assertEquals("1", TestApp.query("select isRepeatEnd from tasks"));
        // Every alarm still held must trigger before midnight starting tomorrow. None may remain
        // for the removed occurrences.
        for (long alarm : alarms().values()) assertTrue(alarm < at(1, 0) * 1000);
    }

    /**
     * The qualifier sets the screen height the calendar lays out in. tapDay's touch point is
     * computed from the page size this produces.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void endingASeriesInTheCalendarArmsOnlyTheOccurrencesLeftAt6PmTheDayBefore() throws Exception {
        // The series runs daily from the start of day two and has no chosen time. Its reminder
        // fires at 18:00 the day before each occurrence, so the first is tomorrow at 18:00.
        insertDailySeries(at(2, 0), false, "1 days before(6PM)", at(1, 18));
        Activity calendar = TestApp.start(CalendarActivity.class);

        // Ending the series on day four leaves occurrences on days two and three. Their reminders
        // are at 18:00 on days one and two, under slots "01" and "11".
        tapDay(calendar, 4);
        delete(calendar, R.id.calendarAc_list, "Water plants");
        assertEquals("1", TestApp.query("select isRepeatEnd from tasks"));
        assertEquals(Map.of(UIUtils.getReminderId("series01"), at(1, 18) * 1000,
                UIUtils.getReminderId("series11"), at(2, 18) * 1000), alarms());
    }

    @Test
    public void loginArmsOneOffTasksUnderTheirIdAndRepeatingTasksUnderTheFirstSlot() throws Exception {
        // A fresh random address lets each run create a new account instead of colliding with an
        // earlier one.
        String email = UUID.randomUUID() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // The batch writes a settings document and two task documents, one repeating and one not,
        // all owned by the new user's uid.
        store.batch()
                .set(store.collection(app.setColection).document(uid), Map.of("userUID", uid,
                        "kReminderUserTime", Map.of("minute", "0")), SetOptions.merge())
                .set(store.collection(app.taskColection).document("once"), fireTask(uid, "once", false), SetOptions.merge())
                .set(store.collection(app.taskColection).document("daily"), fireTask(uid, "daily", true), SetOptions.merge())
                .commit();
        // The address is stored under "email" in the "goTodo" preferences, and only the password
        // is typed on the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("goTodo", Context.MODE_PRIVATE).edit()
                .putString("email", email).commit();

        Activity login = TestApp.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_pw_edt)).setText("secret1");
        tap(login.findViewById(R.id.sign_layout));
        // After sign-in the one-off task is armed under its own id and the repeating one under
        // slot "01". Both trigger at tomorrow 10:00.
        assertEquals(Map.of(UIUtils.getReminderId("once"), at(1, 10) * 1000,
                UIUtils.getReminderId("daily01"), at(1, 10) * 1000), alarms());
    }

    // ---- support ----

    /** A daily task "Water plants" (id "series") from start, with the given reminder. */
    private static void insertDailySeries(long start, boolean timed, String label, long reminder) {
        // The update below has no where clause, so it relies on the series being the only task in
        // the table.
        TestApp.insertTask("series", "Water plants", start);
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = 'Daily', isChooseTime = ?, reminderTimeStr = ?, reminderTime = ?",
                new Object[]{timed ? 1 : 0, label, reminder});
    }

    /**
     * chooseDatetime and reminderTime are in seconds, both tomorrow at 10:00, matching what the
     * login test expects to be armed.
     */
    private static Map<String, Object> fireTask(String uid, String id, boolean repeat) {
        return Map.of("userUID", uid, "taskuuid", id, "taskName", id, "projectColorStr", "", "isDelete", false,
                "isRepeat", repeat, "isChooseTime", true, "chooseDatetime", at(1, 10), "reminderTime", at(1, 10),
                "reminderTimeStr", "On time");
    }

    /**
     * Starts StartActivity and returns the screen it goes on to, which the tests use as the home
     * list.
     */
    private static Activity home() throws Exception {
        TestApp.start(StartActivity.class);
        return TestApp.follow();
    }

    /** Adds a task for tomorrow at hour:00 with the reminder "On time", repeating daily or not. */
    private static void saveTask(Activity main, String name, int hour, boolean daily) throws Exception {
        main.findViewById(R.id.main_add_task).performClick();
        // The screen is built from the intent the add click started, so NewTaskActivity gets the
        // same extras as in the app.
        ActivityController<NewTaskActivity> screen = Robolectric.buildActivity(NewTaskActivity.class, TestApp.nextStarted()).setup();
        NewTaskActivity newTask = screen.get();
        TestApp.settle();
        ((EditText) newTask.findViewById(R.id.newTask_name)).setText(name);
        tap(newTask.findViewById(R.id.choose_date_layout));
        // Dialogs are looked up by fragment tag. Their views exist only after the tap that shows
        // them has settled.
        View calendar = dialog(newTask, "calendarDialogFragment");
        tap(calendar.findViewById(R.id.calen_tommor));
        tap(calendar.findViewById(R.id.date_time_layout1));
        View time = dialog(newTask, "newChTimeDialogFragment");
        TimePicker picker = time.findViewById(R.id.new_ctime_timePicker);
        // setHour takes a 0-23 hour, so passing 10 means 10:00 AM.
        picker.setHour(hour);
        picker.setMinute(0);
        tap(time.findViewById(R.id.new_ctime_done));
        if (daily) {
            tap(newTask.findViewById(R.id.repeat_layout));
            tap(dialog(newTask, "repeatDialogFragment").findViewById(R.id.repeat_daily));
        }
        tap(newTask.findViewById(R.id.remind_me_layout));
        // The reminder dialog is accepted as it opens. The first test shows this stores "On time".
        tap(dialog(newTask, "remindDialogFragment").findViewById(R.id.remind_done));
        tap(newTask.findViewById(R.id.newTask_save));
        // The new-task screen is taken through pause, stop and destroy after saving, ending its
        // lifecycle before the test continues.
        screen.pause().stop().destroy();
    }

    private static void tap(View view) throws InterruptedException {
        view.performClick();
        TestApp.settle();
    }

    private static View dialog(FragmentActivity host, String tag) {
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Only the children the RecyclerView has attached are searched. A task scrolled out of view is
     * reported as missing with an AssertionError.
     */
    private static View row(Activity list, int recycler, String name) {
        ViewGroup rows = (RecyclerView) list.findViewById(recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.list_task_name2);
            if (text != null && name.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Long-press on the row, "Delete" in its menu, then yes in the dialog. */
    private static void delete(Activity list, int recycler, String name) throws InterruptedException {
        // The long press opens the row's popup menu. The latest popup window on the application is
        // taken as that menu.
        row(list, recycler, name).performLongClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok));
    }

    /** Taps the cell of the day days after today on the calendar page shown. */
    private static void tapDay(Activity calendar, int days) throws InterruptedException {
        MonthPager pager = calendar.findViewById(R.id.monthPager);
        // The adapter's pager at index getCurrentItem() % 4 is taken as the visible month page.
        CalendarView page = ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 4);
        CalendarDate date = UIUtils.timeStampToCD(at(days, 0));
        // The page's cells are read from its private "days" field, in grid order.
        List<Day> cells = ReflectionHelpers.getField(page, "days");
        int cell = 0;
        while (!cells.get(cell).getDate().equals(date)) cell++;
        // The page is treated as a 7-column, 6-row grid and the touch goes to the cell centre. For
        // cell 9, x = 2.5 * width / 7 and y = 1.5 * height / 6.
        float x = (cell % 7 + 0.5f) * page.getWidth() / 7, y = (cell / 7 + 0.5f) * page.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap the page handles as a cell
        // selection.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle();
    }

    /** Seconds at hour:00 on the day days after today. */
    private static long at(int days, int hour) {
        // The calendar is in the default time zone. Adding days before setting the hour keeps
        // local wall time, so at(1, 10) is 10:00 tomorrow even across a clock change.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // The millisecond field is left as it was, but integer division by 1000 drops it.
        return c.getTimeInMillis() / 1000;
    }

    private static String dateText(int days) {
        CalendarDate d = UIUtils.timeStampToCD(at(days, 0));
        return UIUtils.getMonthStr(d.getMonth()) + " " + d.getDay() + ", " + d.getYear();
    }

    private static int reminderId(String name, String slot) {
        // The name is bound as a query parameter. The slot is appended to the task id before
        // hashing into a request code.
        return UIUtils.getReminderId(TestApp.query("select tasksId from tasks where taskName = ?", name) + slot);
    }

    /** Request code → trigger time (ms) of every alarm AlarmManager holds. */
    private static Map<Integer, Long> alarms() {
        // The map is keyed by request code, so two alarms sharing one code would show as a single
        // entry.
        Map<Integer, Long> held = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            held.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
        }
        return held;
    }

    /** Lets the alarm set under key go off as the system would; gives the notification posted. */
    private static Notification ring(String key) throws Exception {
        int id = UIUtils.getReminderId(key);
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Every held alarm with the matching request code is sent as the system would send it.
            if (shadowOf(alarm.operation).getRequestCode() == id) alarm.operation.send();
        }
        // Idling the main looper delivers the broadcast, so the receiver has posted before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under the same number as the alarm's request code.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
