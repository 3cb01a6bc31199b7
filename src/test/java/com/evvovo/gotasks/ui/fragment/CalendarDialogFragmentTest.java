/*
 * Robolectric tests that drive the app's calendar picker dialog from the new-task, task-detail,
 * batch-edit and repeat-end screens, and check what a picked day does to the host's date row, the
 * shared application fields and the stored task. setUp resets the singleton application before
 * each test. Each test then launches screens through TestApp.start and follow, opens the dialog by
 * clicking a host row, taps day cells or shortcut buttons and presses Done, with TestApp.settle
 * running pending work between steps. The helpers build CalendarDate values in today's month, turn
 * them into epoch seconds at local midnight, and find the month page that the dialog's pager is
 * showing.
 */
package com.evvovo.gotasks.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evvovo.gotasks.calendarUI.CalendarActivityTest.cell;
import static com.evvovo.gotasks.calendarUI.CalendarActivityTest.days;
import static com.evvovo.gotasks.calendarUI.CalendarActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.StartActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CalendarDialogFragmentTest {

    /**
     * The singleton shared with the screens under test; after Done the tests read selectDate,
     * endSelectDate, mtime and repeatEndTime from it.
     */
    private final MyApplication app = MyApplication.getInstance();
    private final CalendarDate today = new CalendarDate();
    /**
     * The screen the dialog is attached to; newTask and the detail test set it, and openDialog and
     * text search inside it.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        // Reset first, then set the defaults; weekStart "1" makes weeks begin on Sunday, which the
        // "SU" header check depends on, and clearing both select dates makes the dialog open on
        // today.
        TestApp.reset();
        app.homePage = "Homepage";
        app.weekStart = "1";
        app.weekview = 0;
        app.isHideCompleted = false;
        app.popTips = "";
        app.setSelectDate(null);
        app.endSelectDate = null;
        app.mtime = "";
        app.isRepeat = false;
    }

    @Test
    public void theShortcutsAPagedMonthAndATappedDayReachTheNewTaskDateRow() throws Exception {
        // The marked day is in this month but never today, so its cell carries only the task mark
        // and not today's flags: day 20, or day 21 when today is the 20th.
        CalendarDate marked = day(today.getDay() == 20 ? 21 : 20);
        TestApp.insertTask("one", "Dentist", at(marked));
        newTask();
        View dialog = openDialog(R.id.choose_date_layout);
        assertEquals(UIUtils.getMonthStrLong(today.getMonth()) + " " + today.getYear(), text(dialog, R.id.dia_date));
        assertEquals("SU", text(dialog, R.id.zone2));
        // The expected strings follow cell()'s encoding: today gets "*#", the task's day gets ".",
        // other days get nothing, and every cell ends with "/".
        for (Day d : days(page(dialog))) {
            String flags = d.getDate().equals(today) ? "*#" : d.getDate().equals(marked) ? "." : "";
            assertEquals(d.getDate().getDay() + flags + "/", cell(page(dialog), d));
        }

        // Steps forward from today to the first Saturday, which is today itself if today is a
        // Saturday; this is the day the weekend shortcut must pick.
        CalendarDate saturday = today;
        while (calendar(saturday).get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) saturday = shift(saturday, 1);
        CalendarDate[] shortcutDays = {today, shift(today, 1), saturday};
        int[] shortcuts = {R.id.calen_today, R.id.calen_tommor, R.id.calen_weekend};
        // Each round first pages one month ahead, so each shortcut has to set its day no matter
        // which month is shown.
        for (int i = 0; i < 3; i++) {
            dialog = openDialog(R.id.choose_date_layout2);
            dialog.findViewById(R.id.dia_next_month).performClick();
            TestApp.settle();
            dialog.findViewById(shortcuts[i]).performClick();
            done(dialog);
            assertEquals(shortcutDays[i], app.getSelectDate());
            assertEquals(label(shortcutDays[i]), text(host, R.id.date_text));
        }

        dialog = openDialog(R.id.choose_date_layout2);
        CalendarDate seed = page(dialog).getSeedDate();
        // Picks the 15th of the month the page was seeded with, or the 16th if the seed is already
        // the 15th, so the tap always changes the selection; the header must then name the picked
        // month.
        CalendarDate picked = new CalendarDate(seed.getYear(), seed.getMonth(), seed.getDay() == 15 ? 16 : 15);
        tap(page(dialog), picked);
        assertEquals(UIUtils.getMonthStrLong(picked.getMonth()) + " " + picked.getYear(), text(dialog, R.id.dia_date));
        done(dialog);
        assertEquals(label(picked), text(host, R.id.date_text));

        // After the date is cleared, the dialog opens on today again and Done keeps today.
        host.findViewById(R.id.newdate_x).performClick();
        // The newdate_x click cleared the date, so the dialog is opened again from the first date
        // row.
        done(openDialog(R.id.choose_date_layout));
        assertEquals(today, app.getSelectDate());
        assertEquals(label(today), text(host, R.id.date_text));
    }

    @Test
    public void theTimeRowOpensTheTimePickerWhichKeepsTheTappedDay() throws Exception {
        newTask();
        View dialog = openDialog(R.id.choose_date_layout);
        CalendarDate picked = day(today.getDay() == 15 ? 16 : 15);
        tap(page(dialog), picked);
        dialog.findViewById(R.id.date_time_layout1).performClick();
        TestApp.settle();
        // The time picker is found by its tag; its Done must keep the tapped day, fill mtime, and
        // add the time after the date label, separated by a space.
        Fragment time = host.getSupportFragmentManager().findFragmentByTag("newChTimeDialogFragment");
        assertTrue(time instanceof NewChTimeDialogFragment && time.isAdded());
        time.getView().findViewById(R.id.new_ctime_done).performClick();
        TestApp.settle();
        assertEquals(picked, app.getSelectDate());
        assertTrue(app.mtime.length() > 0);
        assertTrue(text(host, R.id.date_text).startsWith(label(picked) + " "));
    }

    @Test
    public void theDetailAndBatchEditScreensTakeThePickedDay() throws Exception {
        // A task due on the 10th of this month, so tapping day 10 in the calendar screen lists it.
        TestApp.insertTask("one", "Dentist", at(day(10)));
        TestApp.start(StartActivity.class);
        TestApp.follow().findViewById(R.id.main_calendar_layout).performClick();
        CalendarActivity calendar = (CalendarActivity) TestApp.follow();
        tap(page(calendar.findViewById(R.id.monthPager)), day(10));
        RecyclerView list = calendar.findViewById(R.id.calendarAc_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host = (FragmentActivity) TestApp.follow();
        assertTrue(host instanceof TaskDetailActivity);
        View dialog = openDialog(R.id.detail_choose_date_layout2);
        tap(page(dialog), day(12));
        done(dialog);
        assertEquals(label(day(12)), text(host, R.id.detail_date_text));
        host.findViewById(R.id.taskDetail_save).performClick();
        TestApp.settle();
        // Saving stores chooseDatetime as epoch seconds at local midnight of the picked day, the
        // same value at() builds.
        assertEquals(String.valueOf(at(day(12))), TestApp.query("select chooseDatetime from tasks where tasksId = 'one'"));

        TestApp.settle();
        // Back in the calendar screen, day 12 is tapped because the task has moved there.
        tap(page(calendar.findViewById(R.id.monthPager)), day(12));
        calendar.findViewById(R.id.calist_more).performClick();
        TestApp.settle();
        // The batch-edit entry lives in a popup window, reached through Robolectric's shadow of
        // the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.inbox_edit).performClick();
        host = (FragmentActivity) TestApp.follow();
        assertTrue(host instanceof MulSelectActivity);
        host.findViewById(R.id.select_all).performClick();
        // With all tasks selected, the tomorrow shortcut and Done move every selected task.
        dialog = openDialog(R.id.mul_date);
        dialog.findViewById(R.id.calen_tommor).performClick();
        done(dialog);
        assertEquals(String.valueOf(at(shift(today, 1))), TestApp.query("select chooseDatetime from tasks where tasksId = 'one'"));
    }

    @Test
    public void aTillDateReturnsTheEndDayToTheRepeatEndRowButNotADayBeforeTheStart() throws Exception {
        newTask();
        // The start day is never today: day 10, or day 11 when today is the 10th.
        CalendarDate start = day(today.getDay() == 10 ? 11 : 10);
        View dialog = openDialog(R.id.choose_date_layout);
        tap(page(dialog), start);
        done(dialog);
        host.findViewById(R.id.repeat_layout).performClick();
        TestApp.settle();
        host.getSupportFragmentManager().findFragmentByTag("repeatDialogFragment").getView()
                .findViewById(R.id.repeat_daily).performClick();
        TestApp.settle();
        host.findViewById(R.id.repeat_end_layout).performClick();
        TestApp.settle();
        host.getSupportFragmentManager().findFragmentByTag("repeatEndFragment").getView()
                .findViewById(R.id.till_date).performClick();
        TestApp.settle();

        Fragment calendar = host.getSupportFragmentManager().findFragmentByTag("calendarDialogFragment");
        assertTrue(calendar.isAdded());
        dialog = calendar.getView();
        // In end-date mode the dialog shows its own title and hides the choose_title row.
        assertEquals("Choose end date", text(dialog, R.id.ch_date_tilte));
        assertEquals(View.GONE, dialog.findViewById(R.id.choose_title).getVisibility());
        // A day before the start is refused: after Done the dialog stays added and the repeat-end
        // row is still shown.
        tap(page(dialog), shift(start, -1));
        done(dialog);
        assertTrue(calendar.isAdded());
        assertEquals(View.VISIBLE, host.findViewById(R.id.repeat_end_layout).getVisibility());
        CalendarDate end = shift(start, 5);
        tap(page(dialog), end);
        done(dialog);
        // A valid end day closes the dialog, keeps the start date, and stores repeatEndTime as the
        // end of that day.
        assertFalse(calendar.isAdded());
        assertEquals(end, app.endSelectDate);
        assertEquals(start, app.getSelectDate());
        assertEquals(String.valueOf(UIUtils.getDayEnd(at(end))), String.valueOf(app.repeatEndTime));
        assertEquals(View.VISIBLE, host.findViewById(R.id.repeat_end_layout2).getVisibility());
    }

    // ---- support ----

    private void newTask() throws Exception {
        TestApp.start(StartActivity.class);
        TestApp.follow().findViewById(R.id.main_add_task).performClick();
        host = (FragmentActivity) TestApp.follow();
        assertTrue(host instanceof NewTaskActivity);
    }

    /** Taps a date row of the host and returns the calendar dialog's view. */
    private View openDialog(int row) throws Exception {
        host.findViewById(row).performClick();
        TestApp.settle();
        // Searches every fragment rather than one tag, because several rows open the dialog; if no
        // calendar dialog is added, the test fails.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarDialogFragment && f.isAdded()) return f.getView();
        }
        throw new AssertionError("no calendar dialog");
    }

    private static void done(View dialog) throws Exception {
        dialog.findViewById(R.id.calen_done).performClick();
        TestApp.settle();
    }

    /**
     * The day is not checked against the month's length; the fixed days used here (10 to 21) exist
     * in every month, and other days come from shift.
     */
    private CalendarDate day(int dayOfMonth) {
        return new CalendarDate(today.getYear(), today.getMonth(), dayOfMonth);
    }

    private static Calendar calendar(CalendarDate date) {
        // clear() zeroes every time field, so the result is local midnight; CalendarDate months
        // count from 1 and Calendar's from 0, hence the minus one.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return c;
    }

    private static CalendarDate shift(CalendarDate date, int days) {
        Calendar c = calendar(date);
        // Calendar carries the step across month and year ends, so Jan 31 plus 1 gives Feb 1, and
        // the seconds are turned back into a CalendarDate.
        c.add(Calendar.DAY_OF_MONTH, days);
        return UIUtils.timeStampToCD(c.getTimeInMillis() / 1000);
    }

    private static long at(CalendarDate date) {
        // Epoch seconds, the unit in which tasks store chooseDatetime.
        return calendar(date).getTimeInMillis() / 1000;
    }

    private static String label(CalendarDate date) {
        // A short month name and the unpadded day, the format the host's date rows display.
        return UIUtils.getMonthStr(date.getMonth()) + " " + date.getDay();
    }

    private static String text(Object parent, int id) {
        // The root can be an activity or a view, so one helper reads both host rows and dialog
        // labels.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static CalendarView page(View dialogOrPager) {
        // Takes the calendar screen's pager directly, or finds the pager inside a dialog.
        MonthPager pager = dialogOrPager instanceof MonthPager ? (MonthPager) dialogOrPager
                : dialogOrPager.findViewById(R.id.calenda_dialog_view);
        List<CalendarView> pages = ((CalendarViewAdapter) pager.getAdapter()).getPagers();
        // The modulo maps the pager's position onto the list of page views; with 3 pages, position
        // 1001 gives page 2.
        return pages.get(pager.getCurrentItem() % pages.size());
    }
}
