/*
 * Each test resets the database and the shared MyApplication fields in setUp, then drives one
 * CalendarActivity through open, show, flip and tap, and reads back the pager's current
 * CalendarView, the title and the list. Every step that changes the screen ends with
 * TestApp.settle, so the app's worker jobs and main-thread messages finish before anything is
 * asserted. Cell dates, taps and list rows come from the public static helpers of
 * CalendarActivityTest, which reach into the page by reflection.
 */
package com.evvovo.gotasks.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.Day;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.calendarUI.CalendarActivity;
import com.evvovo.gotasks.calendarUI.CalendarActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the calendar screens rest on, run on the real CalendarActivity with its adapter and
 * pager: today and yyyy-MM-dd dates, month and week pages stepping across a year end, and the
 * first column for each week start. Pages are re-anchored on 2026-12-30 with notifyDataChanged,
 * as the activity does for today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CalendarRulesTest {

    /**
     * 2026-12-30 is a Wednesday, so its Sunday-first week runs from Dec 27 to Jan 2 and crosses
     * the year end.
     */
    private static final CalendarDate DEC30 = new CalendarDate(2026, 12, 30);
    /**
     * One application object serves every test, so setUp has to put back each field the activity
     * reads.
     */
    private final MyApplication app = MyApplication.getInstance();
    private CalendarActivity cal;
    private MonthPager pager;

    @Before
    public void setUp() throws Exception {
        // Runs before any database access, so the open helper is created again in this test's app
        // data dir.
        TestApp.reset();
        app.homePage = "Homepage";
        app.weekStart = "1";
        app.weekview = 0;
        app.isHideCompleted = false;
        app.popTips = "";
        app.fromRepeatEnd = false;
        app.endSelectDate = null;
        app.setSelectDate(null);
    }

    @Test
    public void monthAndWeekPagesStepAcrossTheYearEndAndListTheirDaysTasks() throws Exception {
        // The task is at 09:00 on Jan 30, the day a month flip from Dec 30 lands on.
        TestApp.insertTask("jan", "January 30", at(new CalendarDate(2027, 1, 30)) + 9 * 3600);
        // 23:59 is the last minute of Dec 30, so this task must still count as that day.
        TestApp.insertTask("dec", "December 30", at(DEC30) + 23 * 3600 + 59 * 60);
        // Today is read both before and after opening, so the check also holds if midnight passes
        // while the activity starts.
        Calendar before = Calendar.getInstance();
        open("1");
        Calendar after = Calendar.getInstance();
        CalendarDate today = page().getSeedDate();
        assertTrue(today + " is not today", today.equals(date(before)) || today.equals(date(after)));

        show(DEC30);
        // A month flip keeps the day of the month, so Dec 30 moves to Jan 30.
        flip(1);
        assertEquals("2027-01-30", page().getSeedDate().toString());
        assertEquals("January 2027", title());
        assertEquals(Arrays.asList("January 30"), rows());
        flip(-1);
        assertEquals(DEC30, page().getSeedDate());
        assertEquals("December 2026", title());
        assertEquals(Arrays.asList("December 30"), rows());
        // Days of the neighbouring year on a month page turn to that year's month.
        tap(new CalendarDate(2027, 1, 2));
        // The Jan 2 cell trails the December grid, and tapping it makes it the seed and turns the
        // title to January.
        assertEquals(new CalendarDate(2027, 1, 2), page().getSeedDate());
        assertEquals("January 2027", title());
        // Dec 31 now leads the January grid and turns the page back to December.
        tap(new CalendarDate(2026, 12, 31));
        assertEquals(new CalendarDate(2026, 12, 31), page().getSeedDate());
        assertEquals("December 2026", title());

        show(DEC30);
        // getRowIndex gives the grid row of the selected day, so the week row is the one holding
        // Dec 30.
        adapter().switchToWeek(pager.getRowIndex());
        TestApp.settle();
        assertEquals(Arrays.asList("2026-12-27", "2026-12-28", "2026-12-29", "2026-12-30", "2026-12-31",
                "2027-01-01", "2027-01-02"), dates());
        // A week flip moves the seed 7 days to Jan 6; the title follows the seed's month even
        // though the week starts on Jan 3.
        flip(1);
        assertEquals(new CalendarDate(2027, 1, 6), page().getSeedDate());
        assertEquals("2027-01-03", dates().get(0));
        assertEquals("January 2027", title());
        flip(-1);
        // Two flips back from Jan 6 give Dec 23, in the week that starts on Sunday Dec 20.
        flip(-1);
        assertEquals(new CalendarDate(2026, 12, 23), page().getSeedDate());
        assertEquals("2026-12-20", dates().get(0));
        flip(1);
        // Back on the Dec 30 week, the month view keeps Dec 30 as its seed.
        adapter().switchToMonth();
        TestApp.settle();
        assertEquals(DEC30, page().getSeedDate());
        assertEquals(42, dates().size());
        // Dec 1 2026 is a Tuesday, so a Sunday-first grid starts two days earlier, on Nov 29.
        assertEquals("2026-11-29", dates().get(0));
        flip(1);
        assertEquals(new CalendarDate(2027, 1, 30), page().getSeedDate());
    }

    /** For weekStart "1" (Sunday) to "7" (Saturday): the header, the month grid and the week row. */
    @Test
    public void theMonthGridAndTheWeekRowStartOnTheWeekStartDay() throws Exception {
        // Each array is indexed by weekStart minus 1, so weekStart "4" (Wednesday) reads index 3.
        String[] heads = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        // The grid starts on the latest week-start day on or before Dec 1 (a Tuesday): for
        // Wednesday that is Nov 25, and for Tuesday it is Dec 1 itself.
        String[] gridStarts = {"2026-11-29", "2026-11-30", "2026-12-01", "2026-11-25", "2026-11-26", "2026-11-27",
                "2026-11-28"};
        // The week row starts on the latest week-start day on or before Wednesday Dec 30: for
        // Thursday that is Dec 24.
        String[] weekStarts = {"2026-12-27", "2026-12-28", "2026-12-29", "2026-12-30", "2026-12-24", "2026-12-25",
                "2026-12-26"};
        for (int i = 0; i < 7; i++) {
            // Each round builds a new activity, so the changed weekStart is in place from its
            // first layout.
            open(String.valueOf(i + 1));
            show(DEC30);
            // zone is the first header cell, so it shows the abbreviation of the week-start day.
            assertEquals(heads[i], ((TextView) cal.findViewById(R.id.zone)).getText().toString());
            assertEquals("weekStart " + (i + 1), gridStarts[i], dates().get(0));
            adapter().switchToWeek(pager.getRowIndex());
            TestApp.settle();
            assertEquals("weekStart " + (i + 1), weekStarts[i], dates().get(0));
            assertEquals(7, dates().size());
        }
    }

    // ---- support ----

    private void open(String weekStart) throws Exception {
        // Set before the activity is built, because the activity's setup happens inside
        // buildActivity.
        app.weekStart = weekStart;
        cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TestApp.settle();
        // Looked up only after settle, so the pager already holds its pages.
        pager = cal.findViewById(R.id.monthPager);
    }

    /** Selects date and shows its page in place, as the activity's refreshMonthPager does for today. */
    private void show(CalendarDate date) throws Exception {
        adapter().notifyDataChanged(date);
        TestApp.settle();
    }

    private CalendarViewAdapter adapter() {
        return (CalendarViewAdapter) pager.getAdapter();
    }

    /** The page the activity reads in onPageSelected. */
    private CalendarView page() {
        // The pager position keeps counting while the adapter holds a short list of page views, so
        // the position is folded onto that list with %.
        List<CalendarView> pages = adapter().getPagers();
        return pages.get(pager.getCurrentItem() % pages.size());
    }

    private void flip(int by) throws Exception {
        // settle lets the page-change callbacks and the list reload finish before the caller reads
        // them.
        pager.setCurrentItem(pager.getCurrentItem() + by);
        TestApp.settle();
    }

    private String title() {
        return ((TextView) cal.findViewById(R.id.calist_title)).getText().toString();
    }

    private List<String> dates() throws Exception {
        List<String> dates = new ArrayList<>();
        for (Day day : CalendarActivityTest.days(page())) dates.add(day.getDate().toString());
        return dates;
    }

    private void tap(CalendarDate date) throws Exception {
        CalendarActivityTest.tap(page(), date);
    }

    private List<String> rows() {
        return CalendarActivityTest.rows(cal);
    }

    private static CalendarDate date(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1.
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static long at(CalendarDate date) {
        Calendar c = Calendar.getInstance();
        // clear drops the time fields, so the result is local midnight of the date.
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay());
        // Divided by 1000 to give seconds, the unit chooseDatetime is stored in.
        return c.getTimeInMillis() / 1000;
    }
}
