/*
 * Robolectric tests for the multi-select edit screen, MulSelectActivity. Each test opens a list
 * screen, follows its more menu to Edit, then drives bulk actions on the selected tasks: new date
 * and time, move to a project, delete, mark completed, add tag and share. Fixtures go straight
 * into the TestApp tables through insertTask, set, remind, project and tag. Results are read back
 * with SQL and from the shadow AlarmManager, whose alarms are matched by request code
 * UIUtils.getReminderId(tasksId). The last tests start the edit screen directly with a list key
 * and day to check which rows each key selects.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendarUI.CalendarActivity;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MulSelectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All three times are in seconds and are fixed when the test instance is created. today is the
     * start of the current day and tomorrow the start of the next.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final long today = UIUtils.getDayStart(now);
    private final long tomorrow = UIUtils.getDayStart(UIUtils.getTommor(now));
    /**
     * This holds the list screen openEdit opened. A test can resume it after the edit screen
     * finishes and see what the list shows on return.
     */
    private ActivityController<? extends Activity> list;

    @Before
    public void setUp() throws Exception {
        // The database is reset first; the settings below are then put back to fixed values.
        TestApp.reset();
        MyApplication my = MyApplication.getInstance();
        my.homePage = "Homepage";
        my.isHideCompleted = false;
        my.popTips = "";
        my.taglis = new ArrayList<>();
        my.isNewTaskActivity = false;
        my.isTaskDetailActivity = false;
        my.isMulSelectActivity = false;
        my.setSelectDate(null);
        my.mtime = "";
        my.mhour = 0;
        my.mminute = 0;
        my.fromRepeatEnd = false;
        my.isClearChooseDate = true;
        my.weekStart = "1";
        // The argument 0 is passed to the 12/24-hour setting.
        my.set12_24timeFormat(0);
        my.pro_name = "";
        // This colour matches the one project() inserts, and it is what the move test expects a
        // new project to carry.
        my.pro_color = "#FF5D4F";
    }

    @Test
    public void aNewDateAndTimeCarryTheRemindersAlong() throws Exception {
        // The all-day task is due at the end of today with a 6 PM reminder. The timed task is at
        // 20:00 with its reminder 900 seconds earlier, at 19:45.
        TestApp.insertTask("allday", "Pay rent", UIUtils.getDayEnd(now));
        remind("allday", 0, "On day of event(6 PM)", today + 18 * 3600);
        TestApp.insertTask("timed", "Call Ann", today + 20 * 3600);
        remind("timed", 1, "15 minutes before", today + 20 * 3600 - 900);
        MulSelectActivity edit = openEdit(TodayActivity.class, new Intent(app, TodayActivity.class), R.id.today_more);
        // Every row is selected, then the date picker opens. Tomorrow and 9:30 are chosen, and the
        // calendar dialog is confirmed.
        edit.findViewById(R.id.select_all).performClick();
        edit.findViewById(R.id.mul_date).performClick();
        TestApp.settle();
        dialogView(edit, "calendarDialogFragment").findViewById(R.id.calen_tommor).performClick();
        dialogView(edit, "calendarDialogFragment").findViewById(R.id.date_time_layout1).performClick();
        TestApp.settle();
        TimePicker picker = dialogView(edit, "newChTimeDialogFragment").findViewById(R.id.new_ctime_timePicker);
        picker.setHour(9);
        picker.setMinute(30);
        dialogView(edit, "newChTimeDialogFragment").findViewById(R.id.new_ctime_done).performClick();
        TestApp.settle();
        dialogView(edit, "calendarDialogFragment").findViewById(R.id.calen_done).performClick();
        TestApp.settle();

        // The new time is tomorrow's start plus 9 * 3600 + 30 * 60 = 34200 seconds, which is 9:30.
        long at = tomorrow + 9 * 3600 + 30 * 60;
        assertTrue(edit.isFinishing());
        // The all-day task becomes timed. Its reminder changes to "On time" at the new moment. The
        // timed task keeps its 15-minute offset, at - 900.
        assertEquals(at + " 1 " + at + " On time", task("allday", "chooseDatetime||' '||isChooseTime||' '||reminderTime||' '||reminderTimeStr"));
        assertEquals(at + " 1 " + (at - 900) + " 15 minutes before", task("timed", "chooseDatetime||' '||isChooseTime||' '||reminderTime||' '||reminderTimeStr"));
        assertEquals(at, alarmAt("allday"));
        assertEquals(at - 900, alarmAt("timed"));
    }

    @Test
    public void aNewDayWithoutTimeKeepsAllDayRemindersAndDropsTimedOnes() throws Exception {
        TestApp.insertTask("allday", "Pay rent", UIUtils.getDayEnd(now));
        remind("allday", 0, "On day of event(6 PM)", today + 18 * 3600);
        TestApp.insertTask("timed", "Call Ann", today + 20 * 3600);
        remind("timed", 1, "15 minutes before", today + 20 * 3600 - 900);
        // The timed task's alarm is armed beforehand, so the test can see that the edit cancels
        // it.
        arm("timed", today + 20 * 3600 - 900);
        MulSelectActivity edit = openEdit(TodayActivity.class, new Intent(app, TodayActivity.class), R.id.today_more);
        edit.findViewById(R.id.select_all).performClick();
        edit.findViewById(R.id.mul_date).performClick();
        TestApp.settle();
        dialogView(edit, "calendarDialogFragment").findViewById(R.id.calen_tommor).performClick();
        dialogView(edit, "calendarDialogFragment").findViewById(R.id.calen_done).performClick();
        TestApp.settle();

        // Picking only a day keeps the all-day reminder at 18:00 on the new day, tomorrow + 64800.
        // The timed task loses its time and its reminder, which become 0 and "None".
        assertEquals(tomorrow + " 0 " + (tomorrow + 18 * 3600), task("allday", "chooseDatetime||' '||isChooseTime||' '||reminderTime"));
        assertEquals(tomorrow + " 0 0 None", task("timed", "chooseDatetime||' '||isChooseTime||' '||reminderTime||' '||reminderTimeStr"));
        assertEquals(tomorrow + 18 * 3600, alarmAt("allday"));
        // A result of -1 means no alarm with the task's request code remains.
        assertEquals(-1, alarmAt("timed"));
    }

    @Test
    public void moveToANewProjectShowsTheTipBackOnTheList() throws Exception {
        // A due time of 0 puts both tasks in the inbox.
        TestApp.insertTask("a", "Buy milk", 0);
        TestApp.insertTask("b", "Call Ann", 0);
        MulSelectActivity edit = openEdit(InboxListActivity.class, new Intent(app, InboxListActivity.class), R.id.inbox_more);
        tapRow(edit, "Call Ann");
        // Tapping one row selects it alone, and the count label reads "1 Select".
        assertEquals("1 Select", text(edit, R.id.select_count));
        edit.findViewById(R.id.mul_move).performClick();
        TestApp.settle();
        // "Work" is added from the project dialog through a name prompt. That prompt is the latest
        // plain Dialog.
        dialogView(edit, "projectDialogFragment3").findViewById(R.id.newTask_add_pro).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.pro_edit)).setText("Work");
        name.findViewById(R.id.yes_button).performClick();
        TestApp.settle();
        RecyclerView projects = dialogView(edit, "projectDialogFragment3").findViewById(R.id.project_rv);
        // The RecyclerView is laid out by hand so its rows get view holders. Without layout,
        // findViewHolderForAdapterPosition returns null.
        layout(projects);
        // The first project row is tapped; the asserts below expect it to be the new "Work"
        // project.
        projects.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.settle();

        assertTrue(edit.isFinishing());
        String proId = TestApp.query("select proId from project where projectName = 'Work'");
        assertEquals("Work #FF5D4F " + proId, task("b", "projectName||' '||projectColorStr||' '||projectuuid"));
        // The unselected task keeps an empty project id.
        assertEquals("", task("a", "projectuuid"));
        // Resuming the list after the edit screen closes is what shows the toast read below.
        list.resume();
        TestApp.settle();
        assertEquals("Moved To: Project Work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesOneOffsAndEndsRepeatsBeforeTheShownDay() throws Exception {
        // The one-off is due at the end of tomorrow and the daily series started today. The third
        // task falls two days ahead, outside the tomorrow list.
        TestApp.insertTask("once", "Dentist", UIUtils.getDayEnd(tomorrow));
        TestApp.insertTask("daily", "Run", UIUtils.getDayEnd(now));
        set("daily", "isRepeat", 1);
        set("daily", "showRepeatStr", "Daily");
        TestApp.insertTask("later", "Later", UIUtils.getDayEnd(tomorrow + 86400 + 3600));
        MulSelectActivity edit = openEdit(TommorowActivity.class, new Intent(app, TommorowActivity.class), R.id.tommor_more);
        // The tomorrow list shows the one-off and the series occurrence, but not the later task.
        assertEquals(Arrays.asList("Dentist", "Run"), sorted(rows(edit)));
        edit.findViewById(R.id.select_all).performClick();
        edit.findViewById(R.id.mul_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();

        assertTrue(edit.isFinishing());
        assertEquals("1", task("once", "isDelete"));
        // The series is not deleted but ended. repeatEndTime becomes the end of tomorrow minus
        // 86400, the end of the day before the shown day.
        assertEquals("0 1 " + (UIUtils.getDayEnd(tomorrow) - 86400), task("daily", "isDelete||' '||isRepeatEnd||' '||repeatEndTime"));
        assertEquals("0", task("later", "isDelete"));
    }

    @Test
    public void markCompletedCancelsTheRemindersAndMarkIncompletedSetsThemAgain() throws Exception {
        // Both tasks belong to project p1. Only "Report" has a reminder, at tomorrow 10:00, and
        // its alarm is armed in advance.
        project("p1", "Work");
        long at = tomorrow + 10 * 3600;
        TestApp.insertTask("a", "Report", at);
        remind("a", 1, "On time", at);
        set("a", "projectuuid", "p1");
        arm("a", at);
        TestApp.insertTask("b", "Slides", 0);
        set("b", "projectuuid", "p1");
        Intent proList = new Intent(app, ProTaskActivity.class).putExtra("proId", "p1");

        MulSelectActivity edit = openEdit(ProTaskActivity.class, proList, R.id.prol_more);
        edit.findViewById(R.id.select_all).performClick();
        // With both selected tasks incomplete, the sheet offers to mark them completed.
        assertEquals("Mark as completed", moreSheetText(edit, R.id.mark_text));
        dialogView(edit, "mulMoreDialogFragment").findViewById(R.id.mark_completed).performClick();
        TestApp.settle();
        assertTrue(edit.isFinishing());
        // group_concat lists isCompleted for every task, so "1 1" means both were changed.
        assertEquals("1 1", TestApp.query("select group_concat(isCompleted, ' ') from tasks"));
        assertEquals(-1, alarmAt("a"));

        edit = openEdit(ProTaskActivity.class, proList, R.id.prol_more);
        edit.findViewById(R.id.select_all).performClick();
        // Reopening with both tasks completed flips the label. The same button then marks them
        // incomplete.
        assertEquals("Mark as Incompleted", moreSheetText(edit, R.id.mark_text));
        dialogView(edit, "mulMoreDialogFragment").findViewById(R.id.mark_completed).performClick();
        TestApp.settle();
        assertEquals("0 0", TestApp.query("select group_concat(isCompleted, ' ') from tasks"));
        // Marking incomplete arms Report's alarm again at its reminder time.
        assertEquals(at, alarmAt("a"));
    }

    @Test
    public void addTagIsOfferedOnlyWithoutARepeatingTaskAndReplacesTheTags() throws Exception {
        tag("t1", "Home");
        tag("t2", "Errand");
        // Tags are kept on the task as a JSON array of taguuid and tagName pairs.
        String home = "[{\"taguuid\":\"t1\",\"tagName\":\"Home\"}]";
        TestApp.insertTask("once", "Paint wall", 0);
        set("once", "tagAry", home);
        TestApp.insertTask("weekly", "Clean", UIUtils.getDayEnd(now));
        set("weekly", "isRepeat", 1);
        set("weekly", "showRepeatStr", "Weekly");
        set("weekly", "tagAry", home);
        TestApp.insertTask("other", "Untagged", 0);
        MulSelectActivity edit = openEdit(TagTaskActivity.class, new Intent(app, TagTaskActivity.class).putExtra("tagId", "t1"), R.id.tagt_more);
        edit.findViewById(R.id.select_all).performClick();
        // The sheet is opened only so its add-tag button exists; the returned text is ignored.
        moreSheetText(edit, R.id.tag_textiip);
        dialogView(edit, "mulMoreDialogFragment").findViewById(R.id.mul_add_tag).performClick();
        TestApp.settle();
        // While the repeating task is among the selected ones, add tag shows no tag dialog.
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("tagDialogFragment"));

        // Tapping "Clean" removes it from the selection. That leaves only the one-off task, and
        // add tag then opens the dialog.
        tapRow(edit, "Clean");
        moreSheetText(edit, R.id.tag_textiip);
        dialogView(edit, "mulMoreDialogFragment").findViewById(R.id.mul_add_tag).performClick();
        TestApp.settle();
        RecyclerView tags = dialogView(edit, "tagDialogFragment").findViewById(R.id.tag_rv);
        layout(tags);
        tags.findViewHolderForAdapterPosition(tagPosition(tags, "Errand")).itemView.performClick();
        dialogView(edit, "tagDialogFragment").findViewById(R.id.tag_done).performClick();
        TestApp.settle();

        assertTrue(edit.isFinishing());
        // The one-off's tags are replaced: it gains t2 and no longer contains t1.
        assertTrue(task("once", "tagAry").contains("\"taguuid\":\"t2\""));
        assertTrue(!task("once", "tagAry").contains("t1"));
        // The deselected repeating task keeps its original tag array unchanged.
        assertEquals(home, task("weekly", "tagAry"));
    }

    @Test
    public void shareSendsTheSelectedTasksAsText() throws Exception {
        TestApp.insertTask("a", "Buy milk", UIUtils.getDayEnd(now));
        TestApp.insertTask("b", "Call Ann", UIUtils.getDayEnd(now));
        set("b", "isCompleted", 1);
        // A resolver entry is registered for plain-text ACTION_SEND, so the share intent has an
        // activity to resolve to.
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "mail";
        sender.activityInfo.name = "mail.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sender);
        MulSelectActivity edit = openEdit(CalendarActivity.class, new Intent(app, CalendarActivity.class), R.id.calist_more);
        edit.findViewById(R.id.select_all).performClick();
        moreSheetText(edit, R.id.mark_text);
        dialogView(edit, "mulMoreDialogFragment").findViewById(R.id.mul_share).performClick();

        // The started intent is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = TestApp.nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Each task's date is written as month string and day of month, with no year.
        String date = UIUtils.getMonthStr(UIUtils.timeStampToCD(now).getMonth()) + " " + UIUtils.getDayOfLong(now);
        // The text is a header line, then an incomplete section and a completed section. Each task
        // gives a name line and a date line, and a blank line separates the sections.
        assertEquals("Go Todo\n-Incompleted-\nBuy milk\n" + date + "\n\n-Completed-\nCall Ann\n" + date + "\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEveryTwoDaysRepeatKeepsItsDaysAfterTheClocksGoForward() throws Exception {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        // The default zone is switched for this test only and restored in finally, so later tests
        // keep the runner's zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            // 2024-03-10 is 23 hours long in New York.
            TestApp.insertTask("every2", "Every 2 days", UIUtils.getDayEnd(UIUtils.StringTotimeStamp("2024-03-08", "yyyy-MM-dd")));
            set("every2", "isRepeat", 1);
            set("every2", "isCustomRepeat", 1);
            set("every2", "frequenc", 2);
            // The task repeats every 2 days from its start, so four calendar days later is an
            // occurrence. Only 95 hours lie between those two midnights, yet the calendar edit
            // screen for that day must still list the task.
            assertEquals(Arrays.asList("Every 2 days"), rows(edit("calendar", UIUtils.StringTotimeStamp("2024-03-12", "yyyy-MM-dd"))));
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }

    /** The rows each list's key (isToday extra, with the proId/tagId preference) puts on the edit screen. */
    @Test
    public void eachListKeySelectsItsOwnRows() throws Exception {
        // yesterday is the start of the day containing the instant one hour before today began.
        long yesterday = UIUtils.getDayStart(today - 3600);
        // The extra hour beyond 86400 keeps the instant inside the day after tomorrow whether
        // tomorrow lasts 23, 24 or 25 hours.
        long later = UIUtils.getDayStart(tomorrow + 86400 + 3600);
        TestApp.insertTask("inbox", "Inbox", 0);
        TestApp.insertTask("inboxDone", "Inbox done", 0);
        set("inboxDone", "isCompleted", 1);
        TestApp.insertTask("gone", "Deleted", 0);
        set("gone", "isDelete", 1);
        TestApp.insertTask("overdue", "Overdue", UIUtils.getDayEnd(yesterday));
        TestApp.insertTask("overdueDone", "Done yesterday", UIUtils.getDayEnd(yesterday));
        set("overdueDone", "isCompleted", 1);
        set("overdueDone", "completedTime", yesterday + 3600);
        TestApp.insertTask("overdueDoneToday", "Done today", UIUtils.getDayEnd(yesterday));
        set("overdueDoneToday", "isCompleted", 1);
        set("overdueDoneToday", "completedTime", now);
        TestApp.insertTask("today", "Today", UIUtils.getDayEnd(today));
        TestApp.insertTask("tomorrow", "Tomorrow", UIUtils.getDayEnd(tomorrow));
        TestApp.insertTask("later", "Later", UIUtils.getDayEnd(later));
        TestApp.insertTask("weekly", "Weekly", UIUtils.getDayEnd(tomorrow - 7 * 86400));
        set("weekly", "isRepeat", 1);
        set("weekly", "showRepeatStr", "Weekly");
        set("inbox", "projectuuid", "p1");
        set("later", "projectuuid", "p1");
        set("gone", "projectuuid", "p1");
        String tagged = "[{\"taguuid\":\"t1\",\"tagName\":\"Home\"}]";
        set("today", "tagAry", tagged);
        set("weekly", "tagAry", tagged);
        // The prolist and taglist keys take their project and tag from these preference entries,
        // not from the intent.
        app.getSharedPreferences("goTodo", Context.MODE_PRIVATE).edit().putString("proId", "p1").putString("tagId", "t1").commit();

        // The "zero" key lists undated, undeleted tasks whether complete or not. The deleted inbox
        // task is left out.
        assertEquals(Arrays.asList("Inbox", "Inbox done"), sorted(rows(edit("zero", 0))));
        // Today's list shows today's task, incomplete overdue tasks and the weekly series. It also
        // shows a task completed today though it was due yesterday, but not one completed
        // yesterday.
        assertEquals(Arrays.asList("Done today", "Overdue", "Today", "Weekly"), sorted(rows(edit("today", now))));
        // The weekly series started exactly one week before tomorrow, so it appears on tomorrow's
        // list too.
        assertEquals(Arrays.asList("Tomorrow", "Weekly"), sorted(rows(edit("tommor", UIUtils.getTommor(now)))));
        assertEquals(Arrays.asList("Later"), rows(edit("calendar", later)));
        // The project list shows p1's tasks whatever their date, but not the deleted one.
        assertEquals(Arrays.asList("Inbox", "Later"), sorted(rows(edit("prolist", 0))));
        assertEquals(Arrays.asList("Today", "Weekly"), sorted(rows(edit("taglist", 0))));
        MyApplication.getInstance().isHideCompleted = true;
        // With completed tasks hidden, the zero key drops "Inbox done".
        assertEquals(Arrays.asList("Inbox"), rows(edit("zero", 0)));
    }

    private MulSelectActivity edit(String key, long chooseTime) throws Exception {
        // The key goes in the "isToday" extra and the day in seconds in "chooseTime".
        Intent intent = new Intent(app, MulSelectActivity.class).putExtra("chooseTime", chooseTime).putExtra("isToday", key);
        return TestApp.start(MulSelectActivity.class, intent);
    }

    /** Opens the list, then its more menu → Edit, and starts the edit screen the list asks for. */
    private MulSelectActivity openEdit(Class<? extends Activity> type, Intent intent, int moreId) throws Exception {
        // The list's controller is kept in the field so the test can resume it later.
        list = Robolectric.buildActivity(type, intent).setup();
        TestApp.settle();
        list.get().findViewById(moreId).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        TestApp.settle();
        menu.getContentView().findViewById(R.id.inbox_edit).performClick();
        Intent next = TestApp.nextStarted();
        assertEquals(MulSelectActivity.class.getName(), next.getComponent().getClassName());
        // The list is paused before the edit screen starts, as when the user leaves it.
        list.pause();
        return TestApp.start(MulSelectActivity.class, next);
    }

    private List<String> rows(MulSelectActivity edit) {
        RecyclerView rv = edit.findViewById(R.id.mulSelect_recycle);
        layout(rv);
        List<String> names = new ArrayList<>();
        // Every adapter position is read, which relies on layout() having bound all rows; a
        // missing one would give a null holder.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.inbox_edit_name)).getText().toString());
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }

    private void tapRow(MulSelectActivity edit, String name) throws Exception {
        RecyclerView rv = edit.findViewById(R.id.mulSelect_recycle);
        // indexOf returns -1 for a missing name, and no holder exists at that position.
        rv.findViewHolderForAdapterPosition(rows(edit).indexOf(name)).itemView.performClick();
        TestApp.settle();
    }

    private int tagPosition(RecyclerView tags, String name) {
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            if (name.equals(((TextView) tags.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tag_list_name)).getText().toString())) return i;
        }
        return -1;
    }

    /** Opens the more sheet over the current selection and reads one of its texts. */
    private String moreSheetText(MulSelectActivity edit, int id) throws Exception {
        TestApp.settle();
        edit.findViewById(R.id.mul_more).performClick();
        TestApp.settle();
        return ((TextView) dialogView(edit, "mulMoreDialogFragment").findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView rv) {
        // Exact 1080 x 5000 pixel specs give every row in these small lists a bound view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
    }

    private static View dialogView(MulSelectActivity edit, String tag) {
        Fragment fragment = edit.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String task(String id, String expr) {
        // The expression is pasted into the select, so callers can pass column concatenations. The
        // id is bound as a parameter.
        return TestApp.query("select " + expr + " from tasks where tasksId = ?", id);
    }

    private static void set(String id, String column, Object value) {
        // The column name is concatenated while the value and id are bound, so only code-chosen
        // column names go here.
        TestApp.db().execSQL("update tasks set " + column + " = ? where tasksId = ?", new Object[]{value, id});
    }

    private static void remind(String id, int timed, String label, long at) {
        set(id, "isChooseTime", timed);
        set(id, "reminderTimeStr", label);
        set(id, "reminderTime", at);
    }

    private static void project(String id, String name) {
        TestApp.db().execSQL("insert into project(proId, projectName, projectColorStr, createTime, editTime, isDelete, needSync)"
                + " values(?, ?, '#FF5D4F', 1, 1, 0, 0)", new Object[]{id, name});
    }

    private static void tag(String id, String name) {
        TestApp.db().execSQL("insert into tag(tagId, tagName, createTime, editTime, isDelete, needSync) values(?, ?, 1, 1, 0, 0)",
                new Object[]{id, name});
    }

    /** Arms a task's alarm as the task screens do: AlarmReceiver, request code getReminderId(tasksId). */
    private void arm(String id, long at) {
        // The alarm uses the same receiver, action, request code and flags as the task screens.
        // This lets alarmAt find it by request code.
        Intent intent = new Intent(app, AlarmReceiver.class).setAction("com.tiny.TodoNotification");
        PendingIntent pi = PendingIntent.getBroadcast(app, UIUtils.getReminderId(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at * 1000, pi);
    }

    /** When the task's alarm fires, in seconds, or -1 when none is set. */
    private long alarmAt(String id) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Trigger time is converted from milliseconds to seconds to compare with task times.
            // The first alarm with a matching code wins.
            if (shadowOf(alarm.operation).getRequestCode() == UIUtils.getReminderId(id)) return alarm.getTriggerAtMs() / 1000;
        }
        return -1;
    }
}
