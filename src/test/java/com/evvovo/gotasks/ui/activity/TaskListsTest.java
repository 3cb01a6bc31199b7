/*
 * Opens the Inbox, Today and Tomorrow screens through the start and home screens and checks what
 * each lists and does. One-off tasks are seeded into the tasks table. Done days of repeating tasks
 * are seeded into the completed table under ids "taskId_yyyy-MM-dd". Rows are read back as
 * "name[group header]" using the recycler's InboxDecoration, so each assertion covers both a task
 * and its section. Ticks, long-press deletes, the More popup, the plus button, pull to refresh and
 * sync events are driven through the screens, followed by checks on stored rows, alarms, the
 * pending job and started intents.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.utils.InboxDecoration;
import com.evvovo.gotasks.utils.StringEvents;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Inbox, Today and Tomorrow, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskListsTest {

    /**
     * Now in Unix seconds, taken when the test object is built; todayHeader is the dated section
     * header for today.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final String todayHeader = header(now);

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        MyApplication app = MyApplication.getInstance();
        // The home page setting is fixed so that open, which starts at StartActivity, reaches the
        // home screen whose entries it taps.
        app.homePage = "Homepage";
        app.isHideCompleted = false;
        app.popTips = "";
        app.clickDateTime = 0;
        app.setSelectDate(null);
        app.mProBean = null;
        app.mTagBean = null;
        // Sync off, and no tip, clicked occurrence, selected date, project or tag carried in.
        app.setSync(false);
    }

    // ---- Today ----

    @Test
    public void todayGroupsOverdueTodayAndCompletedAndExpandsRepeats() throws Exception {
        TestApp.insertTask("o1", "Pay rent", day(-3));
        TestApp.insertTask("t1", "Call Ann", day(0));
        TestApp.insertTask("c1", "Done today", day(-2));
        TestApp.insertTask("c2", "Done before", day(-2));
        // c1 was completed now and lists under Completed; c2 was completed yesterday and must not
        // appear on Today.
        TestApp.db().execSQL("update tasks set isCompleted = 1, completedTime = ? where tasksId = 'c1'", new Object[]{now});
        TestApp.db().execSQL("update tasks set isCompleted = 1, completedTime = ? where tasksId = 'c2'", new Object[]{day(-1)});
        // The undated and the future task must not appear on Today.
        TestApp.insertTask("i1", "Undated", 0);
        TestApp.insertTask("f1", "Future", day(1));
        // Stretch is done on its first day only, so it lists once as Overdue. Weekly review's next
        // occurrence is tomorrow, so it is absent. Water plants is done yesterday and today, so it
        // lists as Completed.
        repeating("r1", "Stretch", day(-2), "Daily", day(-2));
        repeating("r2", "Weekly review", day(-6), "Weekly", day(-6));
        repeating("r3", "Water plants", day(-1), "Daily", day(-1), day(0));

        TodayActivity today = open(R.id.main_today_layout);
        assertEquals(sorted("Pay rent[Overdue]", "Stretch[Overdue]", "Call Ann[" + todayHeader + "]",
                "Done today[Completed]", "Water plants[Completed]"), rows(today, R.id.today_recycle));
        assertEquals(View.GONE, today.findViewById(R.id.empty_layout_today).getVisibility());
        // No userId is stored here (pullToRefresh stores one), and pull to refresh stays disabled.
        assertFalse(today.findViewById(R.id.today_swipe).isEnabled());
    }

    @Test
    public void todayTapOpensTheDetailOfTheShownOccurrence() throws Exception {
        repeating("r1", "Stretch", day(-2), "Daily", day(-2));
        TodayActivity today = open(R.id.main_today_layout);

        row(today, R.id.today_recycle, "Stretch").performClick();
        // Day -2 is done, so the shown occurrence, and the date the tap records, is day -1, the
        // earliest one not done.
        assertEquals(day(-1), MyApplication.getInstance().clickDateTime);
        assertDetailOf("Stretch");
    }

    @Test
    public void todayTickAndUntickOneOffCancelsAndSetsItsAlarm() throws Exception {
        TestApp.insertTask("t1", "Call Ann", day(0));
        // A reminder one hour from now, so unticking must set an alarm at (now + 3600) * 1000
        // milliseconds.
        TestApp.db().execSQL("update tasks set reminderTime = ?, reminderTimeStr = 'On time' where tasksId = 't1'", new Object[]{now + 3600});
        TodayActivity today = open(R.id.main_today_layout);
        AlarmManager alarms = (AlarmManager) today.getSystemService(Context.ALARM_SERVICE);

        tick(today, R.id.today_recycle, "Call Ann");
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 't1'"));
        assertEquals(Collections.singletonList("Call Ann[Completed]"), rows(today, R.id.today_recycle));

        tick(today, R.id.today_recycle, "Call Ann");
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 't1'"));
        assertEquals(Collections.singletonList("Call Ann[" + todayHeader + "]"), rows(today, R.id.today_recycle));
        assertEquals((now + 3600) * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        tick(today, R.id.today_recycle, "Call Ann");
        // Ticking again cancels that alarm, leaving none scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void todayTickUntickAndTickARepeatOccurrenceOnTheSameScreen() throws Exception {
        repeating("r1", "Stretch", day(0), "Daily");
        TodayActivity today = open(R.id.main_today_layout);
        // A repeating occurrence's done state lives in the completed row for that date; isDelete 0
        // means done and 1 means unticked.
        String doneToday = "select isDelete from completed where completedId = 'r1_" + ymd(day(0)) + "'";

        tick(today, R.id.today_recycle, "Stretch");
        assertEquals("0", TestApp.query(doneToday));
        tick(today, R.id.today_recycle, "Stretch");
        assertEquals("1", TestApp.query(doneToday));
        assertEquals(Collections.singletonList("Stretch[" + todayHeader + "]"), rows(today, R.id.today_recycle));
        tick(today, R.id.today_recycle, "Stretch");
        assertEquals("0", TestApp.query(doneToday));
        // Three ticks reuse one completed row instead of adding one per tick.
        assertEquals("1", TestApp.query("select count(*) from completed"));
    }

    @Test
    public void todayFirstTickOfAnOverdueRepeatOffersToCompleteAllPastOccurrences() throws Exception {
        // Stretch since day -3 with today already done; Read since day -2 with nothing done.
        repeating("r1", "Stretch", day(-3), "Daily", day(0));
        repeating("r2", "Read", day(-2), "Daily");
        TodayActivity today = open(R.id.main_today_layout);

        tick(today, R.id.today_recycle, "Stretch");
        DialogFragment all = (DialogFragment) today.getSupportFragmentManager().findFragmentByTag("allComDialogFragment");
        all.getView().findViewById(R.id.all_com_done).performClick();
        TestApp.settle();
        // Done in the dialog marks every past occurrence: days -3, -2 and -1 plus the seeded today
        // make 4 rows.
        assertEquals("4", TestApp.query("select count(*) from completed where taskuuid = 'r1' and isDelete = 0"));
        assertNull(today.getSupportFragmentManager().findFragmentByTag("allComDialogFragment"));
        assertTrue(rows(today, R.id.today_recycle).contains("Stretch[Completed]"));

        // Cancel, then a second tick completes only the shown occurrence.
        tick(today, R.id.today_recycle, "Read");
        all.getView().findViewById(R.id.all_com_cancel).performClick();
        TestApp.settle();
        assertEquals("0", TestApp.query("select count(*) from completed where taskuuid = 'r2'"));
        tick(today, R.id.today_recycle, "Read");
        assertEquals("r2_" + ymd(day(-2)), TestApp.query("select group_concat(completedId) from completed where taskuuid = 'r2'"));
        assertTrue(rows(today, R.id.today_recycle).contains("Read[Overdue]"));
        row(today, R.id.today_recycle, "Read").performClick();
        assertEquals(day(-1), MyApplication.getInstance().clickDateTime);
    }

    @Test
    public void todayLongPressDeletesAOneOffAndEndsAnOlderSeries() throws Exception {
        TestApp.insertTask("t1", "Call Ann", day(0));
        repeating("r1", "Stretch", day(-2), "Daily");
        repeating("r2", "Read", day(0), "Daily");
        TodayActivity today = open(R.id.main_today_layout);

        delete(today, R.id.today_recycle, "Call Ann");
        delete(today, R.id.today_recycle, "Stretch");
        delete(today, R.id.today_recycle, "Read");
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 't1'"));
        // Deleting a series that began before today ends it instead: isDelete stays 0, isRepeatEnd
        // is 1 and repeatEndTime is one day before day(0). A series starting today is deleted
        // outright.
        assertEquals("0|1|" + (day(0) - 86400), TestApp.query(
                "select isDelete || '|' || isRepeatEnd || '|' || repeatEndTime from tasks where tasksId = 'r1'"));
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'r2'"));
        // Stretch's occurrence before the cut still lists as Overdue.
        assertEquals(Collections.singletonList("Stretch[Overdue]"), rows(today, R.id.today_recycle));
    }

    @Test
    public void todayMoreMenuHidesSharesAndEditsAndPlusPresetsToday() throws Exception {
        TestApp.insertTask("t1", "Call Ann", day(0));
        TestApp.insertTask("c1", "Done today", day(0));
        TestApp.db().execSQL("update tasks set isCompleted = 1, completedTime = ? where tasksId = 'c1'", new Object[]{now});
        TodayActivity today = open(R.id.main_today_layout);
        Intent edit = moreMenuHidesSharesAndEdits(today, R.id.today_more, R.id.today_recycle, "today");
        // The batch editor receives a chooseTime that normalises to today's stamp.
        assertEquals(day(0), UIUtils.getDayEnd(edit.getLongExtra("chooseTime", 0)));

        today.findViewById(R.id.today_add_inbox).performClick();
        assertNewTaskDate(dateText(day(0)));
    }

    @Test
    public void todayPullToRefreshSchedulesSyncAndTheSyncEventReloads() throws Exception {
        // After the refresh, a newly inserted task appears only once a "sync" event is posted.
        TodayActivity today = pullToRefresh(R.id.main_today_layout, R.id.today_swipe);
        TestApp.insertTask("t1", "Call Ann", day(0));
        EventBus.getDefault().post(new StringEvents("sync"));
        TestApp.settle();
        assertEquals(Collections.singletonList("Call Ann[" + todayHeader + "]"), rows(today, R.id.today_recycle));
    }

    // ---- Tomorrow ----

    @Test
    public void tomorrowListsItsTasksAndTheRepeatsThatFallOnIt() throws Exception {
        TestApp.insertTask("t1", "Dentist", day(1));
        TestApp.insertTask("t2", "Call Ann", day(0));
        TestApp.insertTask("c1", "Packed", day(1));
        TestApp.db().execSQL("update tasks set isCompleted = 1, completedTime = ? where tasksId = 'c1'", new Object[]{now});
        repeating("r1", "Stretch", day(-2), "Daily");
        // Weekly since day -6 falls tomorrow. Ended (r3) stops today and New habit starts
        // tomorrow. Water plants is done tomorrow, and Weekly call's next date is a week away.
        repeating("r2", "Weekly review", day(-6), "Weekly", day(-6));
        repeating("r3", "Ended", day(-2), "Daily");
        TestApp.db().execSQL("update tasks set isRepeatEnd = 1, repeatEndTime = ? where tasksId = 'r3'", new Object[]{day(0)});
        repeating("r4", "New habit", day(1), "Daily");
        repeating("r5", "Water plants", day(-1), "Daily", day(1));
        repeating("r6", "Weekly call", day(0), "Weekly");

        TommorowActivity tomorrow = open(R.id.main_tommor_layout);
        String head = "[" + header(day(1)) + "]";
        assertEquals(sorted("Dentist" + head, "Stretch" + head, "Weekly review" + head, "New habit" + head,
                "Packed[Completed]", "Water plants[Completed]"), rows(tomorrow, R.id.tommor_recycle));

        row(tomorrow, R.id.tommor_recycle, "Stretch").performClick();
        // Tapping a Tomorrow row records tomorrow as the clicked occurrence.
        assertEquals(day(1), MyApplication.getInstance().clickDateTime);
        assertDetailOf("Stretch");
    }

    @Test
    public void tomorrowTicksAndUnticksOneOffsAndRepeatOccurrences() throws Exception {
        TestApp.insertTask("t1", "Dentist", day(1));
        // The reminder rings at the day(1) stamp itself, so unticking must reschedule at day(1) *
        // 1000 milliseconds.
        TestApp.db().execSQL("update tasks set reminderTime = ?, reminderTimeStr = 'On time' where tasksId = 't1'", new Object[]{day(1)});
        repeating("r1", "Stretch", day(-2), "Daily");
        TommorowActivity tomorrow = open(R.id.main_tommor_layout);
        AlarmManager alarms = (AlarmManager) tomorrow.getSystemService(Context.ALARM_SERVICE);
        String doneTomorrow = "select isDelete from completed where completedId = 'r1_" + ymd(day(1)) + "'";

        tick(tomorrow, R.id.tommor_recycle, "Dentist");
        tick(tomorrow, R.id.tommor_recycle, "Stretch");
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 't1'"));
        assertEquals("0", TestApp.query(doneTomorrow));
        assertEquals(sorted("Dentist[Completed]", "Stretch[Completed]"), rows(tomorrow, R.id.tommor_recycle));

        tick(tomorrow, R.id.tommor_recycle, "Dentist");
        tick(tomorrow, R.id.tommor_recycle, "Stretch");
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 't1'"));
        assertEquals("1", TestApp.query(doneTomorrow));
        assertEquals(day(1) * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        tick(tomorrow, R.id.tommor_recycle, "Dentist");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        tick(tomorrow, R.id.tommor_recycle, "Stretch");
        assertEquals("0", TestApp.query(doneTomorrow));
        assertEquals("1", TestApp.query("select count(*) from completed"));
    }

    @Test
    public void tomorrowLongPressDeletesAOneOffAndEndsAnOlderSeries() throws Exception {
        TestApp.insertTask("t1", "Dentist", day(1));
        repeating("r1", "Stretch", day(-2), "Daily");
        repeating("r2", "New habit", day(1), "Daily");
        TommorowActivity tomorrow = open(R.id.main_tommor_layout);

        delete(tomorrow, R.id.tommor_recycle, "Dentist");
        delete(tomorrow, R.id.tommor_recycle, "Stretch");
        delete(tomorrow, R.id.tommor_recycle, "New habit");
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 't1'"));
        // Deleting tomorrow's occurrence cuts the series at day(0), the end of today, one day
        // later than on the Today screen.
        assertEquals("0|1|" + day(0), TestApp.query(
                "select isDelete || '|' || isRepeatEnd || '|' || repeatEndTime from tasks where tasksId = 'r1'"));
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'r2'"));
        // With every row deleted or cut, the list is empty and the empty-state layout shows.
        assertTrue(rows(tomorrow, R.id.tommor_recycle).isEmpty());
        assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.empty_layout_tommor).getVisibility());
    }

    @Test
    public void tomorrowMoreMenuPlusAndPullToRefresh() throws Exception {
        TestApp.insertTask("t1", "Dentist", day(1));
        TestApp.insertTask("c1", "Packed", day(1));
        // c1 is completed with no completedTime; it still gives hide-completed a row to hide.
        TestApp.db().execSQL("update tasks set isCompleted = 1 where tasksId = 'c1'");
        TommorowActivity tomorrow = pullToRefresh(R.id.main_tommor_layout, R.id.tommor_swipe);
        Intent edit = moreMenuHidesSharesAndEdits(tomorrow, R.id.tommor_more, R.id.tommor_recycle, "tommor");
        // The batch editor's chooseTime normalises to tomorrow's stamp.
        assertEquals(day(1), UIUtils.getDayEnd(edit.getLongExtra("chooseTime", 0)));

        TestApp.insertTask("t2", "Gym", day(1));
        EventBus.getDefault().post(new StringEvents("sync"));
        TestApp.settle();
        assertTrue(rows(tomorrow, R.id.tommor_recycle).contains("Gym[" + header(day(1)) + "]"));

        tomorrow.findViewById(R.id.tommor_add_inbox).performClick();
        assertNewTaskDate(dateText(day(1)));
    }

    // ---- Inbox ----

    @Test
    public void inboxListsUndatedTasksAndTicksThemBetweenGroups() throws Exception {
        TestApp.insertTask("i1", "Buy milk", 0);
        TestApp.insertTask("i2", "Read book", 0);
        TestApp.insertTask("d1", "Call Ann", day(0));
        // A deleted undated task must not list; the dated one belongs to Today, not the Inbox.
        TestApp.insertTask("x1", "Gone", 0);
        TestApp.db().execSQL("update tasks set isDelete = 1 where tasksId = 'x1'");
        InboxListActivity inbox = open(R.id.main_inbox_layout);
        assertEquals(sorted("Buy milk[Incompleted]", "Read book[Incompleted]"), rows(inbox, R.id.inbox_recycle));

        tick(inbox, R.id.inbox_recycle, "Buy milk");
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 'i1'"));
        assertEquals(sorted("Buy milk[Completed]", "Read book[Incompleted]"), rows(inbox, R.id.inbox_recycle));
        tick(inbox, R.id.inbox_recycle, "Buy milk");
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 'i1'"));
        assertEquals(sorted("Buy milk[Incompleted]", "Read book[Incompleted]"), rows(inbox, R.id.inbox_recycle));

        row(inbox, R.id.inbox_recycle, "Read book").performClick();
        assertDetailOf("Read book");
    }

    @Test
    public void inboxTickStrikesTheNameThroughKeepingAntiAliasAndUntickClearsOnlyTheStrike() throws Exception {
        TestApp.insertTask("i1", "Buy milk", 0);
        InboxListActivity inbox = open(R.id.main_inbox_layout);
        // Mask of both flags: after a tick both are set, and after an untick only anti-aliasing
        // remains.
        int both = Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;

        tick(inbox, R.id.inbox_recycle, "Buy milk");
        TextView name = row(inbox, R.id.inbox_recycle, "Buy milk").findViewById(R.id.list_task_name);
        assertEquals(both, name.getPaintFlags() & both);
        tick(inbox, R.id.inbox_recycle, "Buy milk");
        name = row(inbox, R.id.inbox_recycle, "Buy milk").findViewById(R.id.list_task_name);
        assertEquals(Paint.ANTI_ALIAS_FLAG, name.getPaintFlags() & both);
    }

    @Test
    public void inboxDeleteMoreMenuPlusAndPullToRefresh() throws Exception {
        TestApp.insertTask("i1", "Buy milk", 0);
        TestApp.insertTask("i2", "Read book", 0);
        TestApp.insertTask("c1", "Filed", 0);
        TestApp.db().execSQL("update tasks set isCompleted = 1 where tasksId = 'c1'");
        InboxListActivity inbox = pullToRefresh(R.id.main_inbox_layout, R.id.inbox_swipe);

        delete(inbox, R.id.inbox_recycle, "Read book");
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'i2'"));
        assertEquals(sorted("Buy milk[Incompleted]", "Filed[Completed]"), rows(inbox, R.id.inbox_recycle));
        // "zero" is the isToday extra the Inbox passes to the batch editor.
        moreMenuHidesSharesAndEdits(inbox, R.id.inbox_more, R.id.inbox_recycle, "zero");

        TestApp.insertTask("i3", "Gym", 0);
        EventBus.getDefault().post(new StringEvents("sync"));
        TestApp.settle();
        assertTrue(rows(inbox, R.id.inbox_recycle).contains("Gym[Incompleted]"));

        inbox.findViewById(R.id.add_inbox).performClick();
        // The Inbox plus opens a new task with its date row hidden.
        assertNewTaskDate("");
    }

    @Test
    public void inboxSyncReloadChangesTheShownListOnlyOnTheMainThread() throws Exception {
        TestApp.insertTask("i1", "Buy milk", 0);
        TestApp.insertTask("i2", "Read book", 0);
        InboxListActivity inbox = open(R.id.main_inbox_layout);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) inbox.findViewById(R.id.inbox_recycle)).getAdapter();
        assertEquals(2, adapter.getItemCount());

        TestApp.insertTask("i3", "Gym", 0);
        EventBus.getDefault().post(new StringEvents("sync"));
        CountDownLatch done = new CountDownLatch(1);
        // Waits up to 10 seconds for a marker task run through ThreadManager after the event. The
        // adapter still holds 2 items then, and reaches 3 only after settle.
        ThreadManager.getInstance().exeute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        assertEquals(2, adapter.getItemCount());
        TestApp.settle();
        assertEquals(3, adapter.getItemCount());
        assertTrue(rows(inbox, R.id.inbox_recycle).contains("Gym[Incompleted]"));
    }

    // ---- helpers ----

    private static long day(int offset) {
        // Each stamp goes through UIUtils.getDayEnd, the same normalisation the app's day stamps
        // are compared against, offset by whole days of 86400 seconds from now.
        return UIUtils.getDayEnd(System.currentTimeMillis() / 1000 + offset * 86400L);
    }

    private static String ymd(long seconds) {
        // Date part of completed ids, for example "r1_" followed by yyyy-MM-dd.
        return UIUtils.timeStampToString(seconds + "", "yyyy-MM-dd");
    }

    private static String header(long seconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        // The long weekday name, a comma with no space, then "MMM dd, yyyy", matching the list's
        // dated section header.
        return UIUtils.weekdayStrL(c.get(java.util.Calendar.DAY_OF_WEEK)) + "," + UIUtils.timeStampToString(seconds + "", "MMM dd, yyyy");
    }

    private static String dateText(long seconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        // Month name and unpadded day number, the form the new-task screen's date text shows.
        return UIUtils.getMonthStr(c.get(java.util.Calendar.MONTH) + 1) + " " + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** A repeating task as NewTaskActivity stores one, with a done row for each day in done. */
    private static void repeating(String id, String name, long start, String rule, long... done) {
        TestApp.insertTask(id, name, start);
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = ? where tasksId = ?", new Object[]{rule, id});
        // Each done day gets its own completed row keyed "id_yyyy-MM-dd", with isDelete 0 marking
        // it done.
        for (long d : done) {
            ContentValues cv = new ContentValues();
            cv.put("completedId", id + "_" + ymd(d));
            cv.put("completeTimeStamp", d);
            cv.put("completeTimeStr", ymd(d));
            cv.put("editTime", d);
            cv.put("isDelete", 0);
            cv.put("taskuuid", id);
            cv.put("needSync", 0);
            TestApp.db().insert("completed", null, cv);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(int homeEntry) throws Exception {
        // Start screen, then the screen it leads to, then a tap on the home entry. Returns the
        // screen that tap opens; the unchecked cast fails only where the caller uses a wrong type.
        TestApp.start(StartActivity.class);
        Activity home = TestApp.follow();
        home.findViewById(homeEntry).performClick();
        return (T) TestApp.follow();
    }

    private static List<View> children(Activity list, int recycler) {
        RecyclerView rv = list.findViewById(recycler);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) views.add(rv.getChildAt(i));
        return views;
    }

    private static String name(View row) {
        TextView name = row.findViewById(R.id.list_task_name2);
        // Rows use one of two layouts; the name2 view is preferred when present.
        return (name != null ? name : (TextView) row.findViewById(R.id.list_task_name)).getText().toString();
    }

    /** Each shown row as "name[its group header]", sorted. */
    private static List<String> rows(Activity list, int recycler) {
        RecyclerView rv = list.findViewById(recycler);
        // Headers come from the first item decoration by adapter position, so an InboxDecoration
        // must be decoration 0.
        InboxDecoration groups = (InboxDecoration) rv.getItemDecorationAt(0);
        List<String> rows = new ArrayList<>();
        for (View row : children(list, recycler)) {
            rows.add(name(row) + "[" + groups.getHeaderName(rv.getChildAdapterPosition(row)) + "]");
        }
        // Sorted so comparisons ignore display order; expected lists go through sorted() as well.
        Collections.sort(rows);
        return rows;
    }

    private static List<String> sorted(String... rows) {
        List<String> list = new ArrayList<>(java.util.Arrays.asList(rows));
        Collections.sort(list);
        return list;
    }

    private static View row(Activity list, int recycler, String name) {
        for (View row : children(list, recycler)) {
            if (name(row).equals(name)) return row;
        }
        // The failure lists every shown row to show what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(list, recycler));
    }

    private static void tick(Activity list, int recycler, String name) throws Exception {
        View row = row(list, recycler, name);
        // The tick circle id also differs between the two row layouts.
        View circle = row.findViewById(R.id.task_choose_btn2);
        (circle != null ? circle : row.findViewById(R.id.task_choose_btn)).performClick();
        TestApp.settle();
    }

    private static void delete(Activity list, int recycler, String name) throws Exception {
        // Long press opens a popup; its delete item opens a confirmation dialog whose OK performs
        // the delete.
        row(list, recycler, name).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
    }

    private static View menuItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Hide then show completed, share the list as text, open the batch editor. */
    private static Intent moreMenuHidesSharesAndEdits(Activity list, int more, int recycler, String isToday) throws Exception {
        List<String> all = rows(list, recycler);
        list.findViewById(more).performClick();
        TestApp.settle();
        menuItem(R.id.inbox_hide_completed).performClick();
        TestApp.settle();
        List<String> open = new ArrayList<>(all);
        open.removeIf(row -> row.endsWith("[Completed]"));
        // The list must hold at least one completed row, or hiding would prove nothing.
        assertTrue(open.size() < all.size());
        assertEquals(open, rows(list, recycler));
        assertTrue(MyApplication.getInstance().isHideCompleted);
        list.findViewById(more).performClick();
        TestApp.settle();
        // While completed rows are hidden, the hide item is gone from the menu.
        assertEquals(View.GONE, menuItem(R.id.inbox_hide_completed).getVisibility());
        menuItem(R.id.inbox_show_completed).performClick();
        TestApp.settle();
        assertEquals(all, rows(list, recycler));

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "Share";
        // Registers a text/plain sender so sharing has a target; the started intent carries the
        // send intent in EXTRA_INTENT, as a chooser does.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        list.findViewById(more).performClick();
        TestApp.settle();
        menuItem(R.id.inbox_share).performClick();
        TestApp.settle();
        Intent send = TestApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text contains each row's name, the part before '['.
        for (String row : all) assertTrue(text, text.contains(row.substring(0, row.indexOf('['))));

        list.findViewById(more).performClick();
        TestApp.settle();
        menuItem(R.id.inbox_edit).performClick();
        TestApp.settle();
        Intent edit = TestApp.nextStarted();
        assertEquals(MulSelectActivity.class.getName(), edit.getComponent().getClassName());
        // The isToday extra is "today", "tommor" or "zero" depending on the list screen.
        assertEquals(isToday, edit.getStringExtra("isToday"));
        return edit;
    }

    private static void assertDetailOf(String name) throws Exception {
        Activity detail = TestApp.follow();
        assertTrue(detail instanceof TaskDetailActivity);
        assertEquals(name, ((TextView) detail.findViewById(R.id.taskDetail_name)).getText().toString());
    }

    /** The "+" just tapped opens NewTaskActivity showing this date, or none for "". */
    private static void assertNewTaskDate(String date) throws Exception {
        Activity newTask = TestApp.follow();
        assertTrue(newTask instanceof NewTaskActivity);
        assertEquals(date.isEmpty() ? View.GONE : View.VISIBLE, newTask.findViewById(R.id.choose_date_layout2).getVisibility());
        if (!date.isEmpty()) assertEquals(date, ((TextView) newTask.findViewById(R.id.date_text)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T pullToRefresh(int homeEntry, int swipe) throws Exception {
        // A stored userId enables pull to refresh; onRefresh is then called on the activity
        // directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("goTodo", Context.MODE_PRIVATE).edit()
                .putString("userId", "u1").commit();
        T list = open(homeEntry);
        assertTrue(list.findViewById(swipe).isEnabled());
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        TestApp.settle();
        JobScheduler jobs = (JobScheduler) list.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The refresh must leave job 30 pending for JobScheduleService.
        assertEquals(JobScheduleService.class.getName(), jobs.getPendingJob(30).getService().getClassName());
        return list;
    }
}
