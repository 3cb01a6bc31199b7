/*
 * Tests the calendar screen the way a user reaches it: open starts StartActivity, follows it to
 * the next screen, clicks the calendar entry there and builds CalendarActivity from the intent
 * that was sent, keeping the controller so later steps can drive the lifecycle. Tasks are written
 * straight into the database through TestApp, and repeat rules are set with SQL updates. Every
 * date is taken relative to today's month, so the tests hold on any day they run. Results are read
 * from the page's private days list and shared day renderer by reflection, and from the list's
 * rows after position 0. The public static helpers days, cell, tap and rows are also used by
 * CalendarRulesTest.
 */
package com.evvovo.gotasks.calendarUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendar.component.CalendarAttr;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.Day;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.StartActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CalendarActivityTest {

    /**
     * One application object serves every test, so setUp resets the fields the activity reads.
     */
    private final MyApplication app = MyApplication.getInstance();
    /**
     * Fixed when the test object is created, and used as the month that every day() call falls in.
     */
    private final CalendarDate today = new CalendarDate();
    /**
     * Kept so the lifecycle test can pause, stop, restart and resume the same activity.
     */
    private ActivityController<CalendarActivity> controller;
    private CalendarActivity cal;

    @Before
    public void setUp() throws Exception {
        // Runs before any database access, so the open helper is created again in this test's data
        // dir.
        TestApp.reset();
        app.homePage = "Homepage";
        app.weekStart = "1";
        app.weekview = 0;
        app.isHideCompleted = false;
        app.popTips = "";
        app.setSelectDate(null);
    }

    @Test
    public void theMonthGridFollowsWeekStartShowsWeekNumbersAndMarksTodayAndTaskDays() throws Exception {
        // weekStart "2" starts weeks on Monday, and weekview 1 turns on the week numbers that the
        // first column checks.
        app.weekStart = "2";
        app.weekview = 1;
        // Uses the 20th unless today is the 20th, so the task mark never falls on today's cell,
        // which carries other flags.
        CalendarDate marked = day(today.getDay() == 20 ? 21 : 20);
        TestApp.insertTask("one", "Dentist", at(marked));
        open();

        assertEquals(UIUtils.getMonthStrLong(today.getMonth()) + " " + today.getYear(), text(R.id.calist_title));
        assertEquals("MO TU WE TH FR SA SU", text(R.id.zone) + " " + text(R.id.ztwo) + " " + text(R.id.zthree) + " "
                + text(R.id.zfour) + " " + text(R.id.zfive) + " " + text(R.id.zsix) + " " + text(R.id.zseven));
        List<Day> days = days(page());
        // 42 cells are six rows of seven.
        assertEquals(42, days.size());
        Calendar c = calendar(days.get(0).getDate());
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        // The first cell is the 1st of this month or a lead-in day from the month before.
        assertTrue(c.get(Calendar.DAY_OF_MONTH) == 1 || c.get(Calendar.MONTH) + 1 != today.getMonth());
        // Set to Monday-first weeks with a 1-day minimum, so WEEK_OF_YEAR gives the number
        // expected in each row's first cell.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(1);
        for (int i = 0; i < 42; i++) {
            CalendarDate d = days.get(i).getDate();
            // Only the first cell of each row shows a week number; the other cells end in a bare
            // "/".
            String week = i % 7 == 0 ? "/" + c.get(Calendar.WEEK_OF_YEAR) : "/";
            // Today is also the selected day on opening, so its cell ends in "*#". A Monday task
            // day in week 23 would read "20./23".
            String flags = d.equals(today) ? "*#" : d.equals(marked) ? "." : "";
            assertEquals(d.toString(), d.getDay() + flags + week, cell(page(), days.get(i)));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    public void pagingMovesByMonthsAndTheTitleRowSwitchesToOneWeekAndBack() throws Exception {
        // Day 15 exists in every month, so shifting it by a month never needs clamping.
        CalendarDate next15 = shift(day(15), Calendar.MONTH, 1);
        CalendarDate last15 = shift(day(15), Calendar.MONTH, -1);
        TestApp.insertTask("next", "Next month", at(next15));
        TestApp.insertTask("last", "Last month", at(last15));
        open();
        // At most 6 lead-in days plus at most 31 days fill 37 cells, so cell 41 is always in the
        // next month.
        CalendarDate nextMonthCell = days(page()).get(41).getDate();
        tap(nextMonthCell);
        assertEquals(nextMonthCell, page().getSeedDate());
        assertEquals(UIUtils.getMonthStrLong(next15.getMonth()) + " " + next15.getYear(), text(R.id.calist_title));
        flip(-1);
        // Selecting the 15th makes later month flips land on the 15th.
        tap(day(15));
        MonthPager pager = cal.findViewById(R.id.monthPager);
        RecyclerView list = cal.findViewById(R.id.calendarAc_list);

        flip(1);
        assertEquals(next15, page().getSeedDate());
        assertEquals(UIUtils.getMonthStrLong(next15.getMonth()) + " " + next15.getYear(), text(R.id.calist_title));
        // Only the task dated on the next month's 15th is listed.
        assertEquals(Arrays.asList("Next month"), rows());
        flip(-1);
        flip(-1);
        assertEquals(last15, page().getSeedDate());
        assertEquals(Arrays.asList("Last month"), rows());

        // Position 0 is the title row; clicking it switches the pager to a single week.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.settle();
        assertEquals(CalendarAttr.CalendarType.WEEK, ((CalendarViewAdapter) pager.getAdapter()).getCalendarType());
        // In week view the list sits one cell height below the top.
        assertEquals(pager.getCellHeight(), topMargin(list));
        List<Day> week = days(page());
        assertEquals(7, week.size());
        // With Sunday-first weeks, index DAY_OF_WEEK - 1 holds the 15th; it is selected but never
        // today, so its cell starts with "15#".
        assertTrue(cell(page(), week.get(calendar(last15).get(Calendar.DAY_OF_WEEK) - 1)).startsWith("15#"));
        flip(1);
        // A week flip moves the seed 7 days, to the 22nd, which has no tasks.
        assertEquals(shift(last15, Calendar.DAY_OF_MONTH, 7), page().getSeedDate());
        assertEquals(Collections.emptyList(), rows());

        // Back from another screen in week view: the new month view shows with the list below
        // it, and one page flip loads the list once.
        controller.pause().stop().restart().start().resume();
        TestApp.settle();
        assertEquals(CalendarAttr.CalendarType.MONTH, ((CalendarViewAdapter) pager.getAdapter()).getCalendarType());
        // In month view the list moves down below the full pager height.
        assertEquals(pager.getViewHeight(), topMargin(list));
        // Clearing the log first means only the lines written by the next flip are counted.
        ShadowLog.clear();
        flip(1);
        assertEquals(1, ShadowLog.getLogsForTag("dianjiadianjia").stream().filter(l -> l.msg.equals("ClickListRunnable")).count());
        // A month flip from the 22nd of last month lands on the 22nd of this month.
        assertEquals(shift(shift(last15, Calendar.DAY_OF_MONTH, 7), Calendar.MONTH, 1), page().getSeedDate());
    }

    @Test
    public void aPickedDayListsItsTasksOpensThemAndPlusPresetsIt() throws Exception {
        // The 09:00 task shows on the 15th, the task on the 16th does not, and the daily series
        // from the 1st covers the 15th.
        TestApp.insertTask("one", "Dentist", at(day(15)) + 9 * 3600);
        TestApp.insertTask("other", "Other day", at(day(16)));
        insertRepeat("rep", "Water plants", day(1), "Daily");
        open();
        tap(day(15));
        assertEquals(day(15), app.getSelectDate());
        assertEquals(Arrays.asList("Dentist", "Water plants"), rows());

        // The row opens the series by its own id, and the app keeps the end of the picked day as
        // the clicked time.
        row("Water plants").performClick();
        Intent detail = TestApp.nextStarted();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("rep", detail.getStringExtra("taskId"));
        assertEquals(UIUtils.getDayEnd(at(day(15))), app.clickDateTime);

        // getNextStartedActivity takes each intent off the queue, so the detail intent is already
        // gone and follow picks up the new-task intent.
        TestApp.settle();
        cal.findViewById(R.id.ca_add_inbox).performClick();
        Activity newTask = TestApp.follow();
        assertTrue(newTask instanceof NewTaskActivity);
        // The new task form opens preset to the picked day, shown as the short month name and the
        // day number.
        assertEquals(UIUtils.getMonthStr(today.getMonth()) + " 15", ((TextView) newTask.findViewById(R.id.date_text)).getText().toString());
    }

    @Test
    public void tickingTogglesAOneOffTaskAndARepeatOccurrenceBackAndForth() throws Exception {
        TestApp.insertTask("one", "Dentist", at(day(15)));
        insertRepeat("rep", "Water plants", day(1), "Daily");
        open();
        tap(day(15));
        // An occurrence's completion is keyed by the series id, an underscore and the day in
        // yyyy-MM-dd form.
        String id = "rep_" + day(15);
        // The first tick adds the completion row with isDelete 0, the second sets isDelete to 1,
        // and the third sets it back to 0.
        for (String state : new String[]{"0", "1", "0"}) {
            tick("Water plants");
            assertEquals(state, TestApp.query("select isDelete from completed where completedId = ?", id));
        }
        // After three ticks there is still one row, so unticking and ticking again reuses the same
        // row.
        assertEquals("1", TestApp.query("select count(*) from completed"));
        // A one-off task is toggled by isCompleted on its own tasks row, not by the completed
        // table.
        tick("Dentist");
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 'one'"));
        tick("Dentist");
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 'one'"));
    }

    @Test
    public void aLongPressDeletesAOneOffTaskAndEndsAStartedSeriesTheDayBefore() throws Exception {
        TestApp.insertTask("one", "Dentist", at(day(15)));
        insertRepeat("rep", "Water plants", day(1), "Daily");
        open();
        tap(day(15));

        // Deleting the one-off task only sets its isDelete flag.
        delete("Dentist");
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'one'"));
        // The series began before the picked day, so deleting it from there keeps the task and
        // ends the series at the end of the day before.
        delete("Water plants");
        assertEquals("0", TestApp.query("select isDelete from tasks where tasksId = 'rep'"));
        assertEquals("1", TestApp.query("select isRepeatEnd from tasks where tasksId = 'rep'"));
        assertEquals(String.valueOf(UIUtils.getDayEnd(at(day(14)))),
                TestApp.query("select repeatEndTime from tasks where tasksId = 'rep'"));
        assertEquals(Collections.emptyList(), rows());
        // The 14th is still inside the series, so the task is still listed there.
        tap(day(14));
        assertEquals(Arrays.asList("Water plants"), rows());
    }

    @Test
    public void theMoreMenuHidesCompletedSharesTheDayAndOpensBatchEdit() throws Exception {
        TestApp.insertTask("one", "Dentist", at(day(15)));
        TestApp.insertTask("done", "Pay rent", at(day(15)));
        // Completes the task directly in the database, so the hide and show menu items have a
        // completed row to act on.
        TestApp.db().execSQL("update tasks set isCompleted = 1 where tasksId = 'done'");
        open();
        tap(day(15));

        more(R.id.inbox_hide_completed);
        assertEquals(Arrays.asList("Dentist"), rows());
        more(R.id.inbox_show_completed);
        assertEquals(Arrays.asList("Dentist", "Pay rent"), rows());

        // Registers one handler for text/plain ACTION_SEND, so sharing finds something to send to.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "share.app";
        sharer.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        more(R.id.inbox_share);
        // The started intent wraps the send intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        Intent send = TestApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String month = UIUtils.getMonthStr(today.getMonth());
        // Open tasks come under -Incompleted-, then finished ones under -Completed-, each name
        // followed by its short month name and day.
        assertEquals("Go Todo\n-Incompleted-\nDentist\n" + month + " 15\n\n-Completed-\nPay rent\n" + month + " 15\n",
                send.getStringExtra(Intent.EXTRA_TEXT));

        more(R.id.inbox_edit);
        Intent edit = TestApp.nextStarted();
        assertEquals(MulSelectActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("calendar", edit.getStringExtra("isToday"));
        // chooseTime is the picked day at local midnight, in seconds; -1 would mean the extra is
        // missing.
        assertEquals(at(day(15)), edit.getLongExtra("chooseTime", -1));
    }

    /**
     * Which repeating tasks the list shows on a picked day, for each repeat kind: on a Friday and
     * the Saturday after it (both between the 7th and the 14th) and on the month's last day.
     */
    @Test
    public void aPickedDayListsTheRepeatingTasksWhoseRulesFallOnIt() throws Exception {
        // Walks from the 8th to the first Saturday, which falls between the 8th and the 14th, so
        // the Friday falls between the 7th and the 13th.
        CalendarDate sat = day(8);
        while (calendar(sat).get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) sat = shift(sat, Calendar.DAY_OF_MONTH, 1);
        CalendarDate fri = shift(sat, Calendar.DAY_OF_MONTH, -1);
        CalendarDate last = day(calendar(today).getActualMaximum(Calendar.DAY_OF_MONTH));
        // The daily series started 40 days earlier, so it covers both days.
        insertRepeat("daily", "Daily", shift(sat, Calendar.DAY_OF_MONTH, -40), "Daily");
        // Starts on the Sunday after, so it shows on neither day.
        insertRepeat("later", "Starts later", shift(sat, Calendar.DAY_OF_MONTH, 1), "Daily");
        // Starts on the Wednesday before and ends at the end of Friday, so it shows on Friday
        // only.
        insertRepeat("ended", "Ended Friday", shift(sat, Calendar.DAY_OF_MONTH, -3), "Daily");
        TestApp.db().execSQL("update tasks set isRepeatEnd = 1, repeatEndTime = ? where tasksId = 'ended'",
                new Object[]{UIUtils.getDayEnd(at(fri))});
        insertRepeat("wdays", "Weekdays", shift(sat, Calendar.DAY_OF_MONTH, -30), "Weekdays");
        // Started exactly 5 weeks before the Saturday, so it falls on that Saturday.
        insertRepeat("weekly", "Weekly", shift(sat, Calendar.DAY_OF_MONTH, -35), "Weekly");
        insertRepeat("wend", "Weekend", shift(sat, Calendar.DAY_OF_MONTH, -30), "Every weekend");
        // The Friday's day is at most 13, so going back 3 months keeps the same day, and the
        // series falls on Friday.
        insertRepeat("monthly", "Monthly", shift(fri, Calendar.MONTH, -3), "Monthly");
        // Started on a 31st, so in months without a 31st the test expects the task on the last
        // day.
        insertRepeat("m31", "Monthly 31st", new CalendarDate(today.getYear() - 1, 1, 31), "Monthly");
        insertRepeat("yearly", "Yearly", shift(sat, Calendar.YEAR, -1), "Yearly");
        // 182 days is an even count, so every 2 days hits the Saturday; the Friday is 181 days on
        // and is missed.
        insertCustom("d2", "Every 2 days", shift(sat, Calendar.DAY_OF_MONTH, -182), "Day", 2, "[]", "[]");
        // Starts on the Friday, so the Saturday, one day later, is not a multiple of 5 days away.
        insertCustom("d5", "Every 5 days", fri, "Day", 5, "[]", "[]");
        // "[7]" picks Saturday, in the Calendar day numbering where Sunday is 1. Starting 14 days
        // back puts the Saturday in an on-week; the 7-day start below puts it in an off-week.
        insertCustom("w2", "Sat 2 weeks", shift(sat, Calendar.DAY_OF_MONTH, -14), "Week", 2, "[7]", "[]");
        insertCustom("w2odd", "Sat odd week", shift(sat, Calendar.DAY_OF_MONTH, -7), "Week", 2, "[7]", "[]");
        // Every 2 months on the Saturday's day: starting 2 months back hits it, and starting 1
        // month back misses it.
        insertCustom("m2", "2 months", shift(sat, Calendar.MONTH, -2), "Month", 2, "[]", "[" + sat.getDay() + "]");
        insertCustom("m2odd", "Odd month", shift(sat, Calendar.MONTH, -1), "Month", 2, "[]", "[" + sat.getDay() + "]");
        insertCustom("mlast", "Month end", shift(sat, Calendar.MONTH, -1), "Month", 1, "[]", "[1]");
        // With the last-month flag set, the test expects this series on the month's last day and
        // on neither the Friday nor the Saturday.
        TestApp.db().execSQL("update tasks set isLastMonthRepeat = 1 where tasksId = 'mlast'");
        open();

        tap(fri);
        assertEquals(sorted("Daily", "Ended Friday", "Weekdays", "Monthly", "Every 5 days"), rows());
        tap(sat);
        assertEquals(sorted("Daily", "Weekly", "Weekend", "Yearly", "Every 2 days", "Sat 2 weeks", "2 months"), rows());
        tap(last);
        assertTrue(rows().containsAll(Arrays.asList("Daily", "Monthly 31st", "Month end")));
        // Monthly and Yearly fall on the 13th or earlier, so neither can appear on a last day,
        // which is the 28th or later.
        assertTrue(!rows().contains("Monthly") && !rows().contains("Yearly"));
    }

    // ---- support ----

    private void open() throws Exception {
        // TestApp.start settles StartActivity, so the next screen's intent is already queued for
        // follow.
        TestApp.start(StartActivity.class);
        TestApp.follow().findViewById(R.id.main_calendar_layout).performClick();
        Intent intent = TestApp.nextStarted();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the app sent, with the controller kept for lifecycle steps.
        controller = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        TestApp.settle();
        cal = controller.get();
    }

    /**
     * Callers pass at most 20, or the month's actual maximum, so the date always exists in today's
     * month.
     */
    private CalendarDate day(int dayOfMonth) {
        return new CalendarDate(today.getYear(), today.getMonth(), dayOfMonth);
    }

    private static Calendar calendar(CalendarDate date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return c;
    }

    /**
     * Calendar.add clamps to the month's end, so Jan 31 plus one month gives the last day of
     * February.
     */
    private static CalendarDate shift(CalendarDate date, int field, int amount) {
        Calendar c = calendar(date);
        c.add(field, amount);
        // The shifted time goes back to a CalendarDate through seconds.
        return UIUtils.timeStampToCD(c.getTimeInMillis() / 1000);
    }

    private static long at(CalendarDate date) {
        return calendar(date).getTimeInMillis() / 1000;
    }

    private static void insertRepeat(String id, String name, CalendarDate start, String rule) {
        TestApp.insertTask(id, name, at(start));
        // The rule is stored only as its display text, such as "Daily" or "Weekdays", in
        // showRepeatStr.
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = ? where tasksId = ?", new Object[]{rule, id});
    }

    private static void insertCustom(String id, String name, CalendarDate start, String type, int every,
                                     String weekDays, String monthDays) {
        insertRepeat(id, name, start, "Custom");
        // selectTypeAll picks the Day, Week or Month unit, frequenc the interval, and weekArry and
        // monthArry are JSON arrays of weekdays and days of the month.
        TestApp.db().execSQL("update tasks set isCustomRepeat = 1, selectTypeAll = ?, frequenc = ?, weekArry = ?, "
                + "monthArry = ? where tasksId = ?", new Object[]{type, every, weekDays, monthDays, id});
    }

    private String text(int id) {
        return ((TextView) cal.findViewById(id)).getText().toString();
    }

    private CalendarView page() {
        MonthPager pager = cal.findViewById(R.id.monthPager);
        // The pager position is folded onto the adapter's short list of page views with %.
        List<CalendarView> pages = ((CalendarViewAdapter) pager.getAdapter()).getPagers();
        return pages.get(pager.getCurrentItem() % pages.size());
    }

    private void flip(int by) throws Exception {
        MonthPager pager = cal.findViewById(R.id.monthPager);
        pager.setCurrentItem(pager.getCurrentItem() + by);
        TestApp.settle();
    }

    @SuppressWarnings("unchecked")
    public static List<Day> days(CalendarView view) throws Exception {
        return (List<Day>) field(view, "days");
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, so a field declared in a
     * superclass is not found.
     */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the page's renderer draws for a day: number, * today, # selected, . task mark, / week number. */
    public static String cell(CalendarView view, Day day) throws Exception {
        // One renderer view draws every cell. Drawing the day onto a throwaway Canvas sets that
        // view's children for this day, so they are read right after the draw.
        View cell = (View) field(view, "dayRenderer");
        ((IDayRenderer) cell).drawDay(new Canvas(), day);
        return ((TextView) cell.findViewById(R.id.date)).getText()
                + (cell.findViewById(R.id.today_background).getVisibility() == View.VISIBLE ? "*" : "")
                + (cell.findViewById(R.id.selected_background).getVisibility() == View.VISIBLE ? "#" : "")
                + (cell.findViewById(R.id.custom_day_maker).getVisibility() == View.VISIBLE ? "." : "")
                + "/" + ((TextView) cell.findViewById(R.id.week_shu)).getText();
    }

    /** Taps the day's cell on the page, as a finger would. */
    public static void tap(CalendarView view, CalendarDate date) throws Exception {
        List<Day> days = days(view);
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDate().equals(date)) {
                // Column i % 7 and row i / 7 give the cell's centre: for i = 9 that is x = 2.5/7
                // of the width and y = 1.5/6 of the height.
                float x = (i % 7 + 0.5f) * view.getWidth() / 7;
                float y = (i / 7 + 0.5f) * view.getHeight() / 6;
                long t = SystemClock.uptimeMillis();
                // Down and up at the same point 50 ms apart form a tap rather than a swipe.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                TestApp.settle();
                return;
            }
        }
        // Fails when the date is not on the current page.
        throw new AssertionError("no cell for " + date);
    }

    private void tap(CalendarDate date) throws Exception {
        tap(page(), date);
    }

    private static int topMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    private List<String> rows() {
        return rows(cal);
    }

    /** The task names the calendar's list shows, sorted. */
    public static List<String> rows(Activity cal) {
        RecyclerView list = cal.findViewById(R.id.calendarAc_list);
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the title row. findViewHolderForAdapterPosition returns null for a
        // row that is not laid out, so every row must be on screen.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.list_task_name2))
                    .getText().toString());
        }
        // Sorted, so comparisons ignore the order the list shows.
        Collections.sort(names);
        return names;
    }

    private static List<String> sorted(String... names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    private View row(String name) {
        RecyclerView list = cal.findViewById(R.id.calendarAc_list);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Returns the first row whose name matches; a missing name fails the test.
            if (((TextView) row.findViewById(R.id.list_task_name2)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private void tick(String name) throws Exception {
        // task_choose_btn2 is the row's tick button; settle lets the database write finish before
        // the caller queries.
        row(name).findViewById(R.id.task_choose_btn2).performClick();
        TestApp.settle();
    }

    private void delete(String name) throws Exception {
        row(name).performLongClick();
        // The long press opens a popup; its delete item then opens a confirmation dialog, which is
        // confirmed below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
    }

    private void more(int item) throws Exception {
        cal.findViewById(R.id.calist_more).performClick();
        // Settling here lets the popup show before its item is looked up.
        TestApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        TestApp.settle();
    }
}
