/*
 * Robolectric tests cover a project's task screen: opening it from the home project row, the ring
 * on that row, ticking, adding, sharing, batch edit, delete and pull-to-refresh. Every test works
 * on project "p1", which setUp inserts, and seeds tasks linked to it through the task and repeat
 * helpers, with completion rows written directly. The ring helper reads the home row's progress
 * bar through reflection, and the row helper lays out a list before reading a position. Screens
 * are opened either from home or through controller, which sets the current project the way the
 * search screen does.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.utils.CircleProgressBar;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** A project's tasks (J8), opened from the home project list, and the home ring on return. */
@RunWith(RobolectricTestRunner.class)
public class ProTaskActivityTest {

    /** The day end ten days ago: a past occurrence, whatever the time of day. */
    private final long day0 = UIUtils.getDayEnd(System.currentTimeMillis() / 1000 - 10 * 24 * 3600);

    @Before
    public void setUp() throws Exception {
        // The shared application object keeps fields between tests. The current project and tag
        // are cleared, completed tasks are shown, and pop-up tips are reset before each test.
        TestApp.reset();
        MyApplication app = MyApplication.getInstance();
        app.homePage = "Homepage";
        app.weekStart = "1";
        app.mProBean = null;
        app.mTagBean = null;
        app.isHideCompleted = false;
        app.popTips = "";
        // Project "p1" named "Work" is seeded with colour "#FF4FF7", the same values the task
        // helper copies onto each task.
        TestApp.db().execSQL("insert into project (proId, projectName, projectColorStr, createTime, editTime, isDelete, needSync)"
                + " values ('p1', 'Work', '#FF4FF7', 1, 1, 0, 0)");
    }

    @Test
    public void homeRowOpensTheTasksAndTheRingCountsARepeatDoneWhenItsSeriesIsDone() throws Exception {
        // Four tasks are seeded: one done, one open, a daily series that ends on day0 and is
        // completed on day0, and a series with no end that is also completed on day0.
        task("done", "Done", 0, true);
        task("open", "Open", 0, false);
        repeat("ended", day0, day0);
        completed("ended", day0);
        repeat("going", day0, 0);
        completed("going", day0);
        TestApp.start(StartActivity.class);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted()).setup();
        TestApp.settle();
        View row = row(home.get(), R.id.main_pro_list, 0);
        // The count shows all four tasks, finished ones included.
        assertEquals("4", ((TextView) row.findViewById(R.id.main_pro_count)).getText().toString());
        // Only "done" and the ended series count as finished, so 2 of 4 gives 50. The endless
        // series' completed day does not finish it.
        assertEquals(50, ring(row));

        row.performClick();
        Activity tasks = TestApp.follow();
        assertEquals("Work", ((TextView) tasks.findViewById(R.id.prol_title)).getText().toString());
        assertEquals(4, count(tasks, R.id.prol_recycle));
        // Ticking "Open" on the project screen writes isCompleted 1 at once, before any settle.
        task(tasks, "Open").findViewById(R.id.task_choose_btn2).performClick();
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 'open'"));

        home.pause().stop().restart().start().resume();
        TestApp.settle();
        // After "Open" is ticked, 3 of 4 are finished, giving 75 when home is resumed.
        assertEquals(75, ring(row(home.get(), R.id.main_pro_list, 0)));
    }

    @Test
    public void aRepeatTickedThenUntickedOnTheSameScreenIsStoredUndone() throws Exception {
        // The series starts and ends on day0, so it has a single past occurrence to tick.
        repeat("rep", day0, day0);
        Activity tasks = controller().get();
        row(tasks, R.id.prol_recycle, 0).findViewById(R.id.task_choose_btn2).performClick();
        // Completion rows are keyed by the task id, an underscore, and the day in yyyy-MM-dd form,
        // the same key the completed helper builds.
        String id = "rep_" + UIUtils.timeStampToString(day0 + "", "yyyy-MM-dd");
        assertEquals("0", TestApp.query("select isDelete from completed where completedId = ?", id));

        row(tasks, R.id.prol_recycle, 0).findViewById(R.id.task_choose_btn2).performClick();
        // Unticking flags the same completion row with isDelete 1 instead of removing it or adding
        // another, so the count stays 1.
        assertEquals("1", TestApp.query("select isDelete from completed where completedId = ?", id));
        assertEquals("1", TestApp.query("select count(*) from completed"));
    }

    @Test
    public void plusPresetsTheProjectAndTheNewTaskIsListedOnReturn() throws Exception {
        task("a", "Alpha", 0, false);
        ActivityController<ProTaskActivity> controller = controller();
        // The plus button opens the new-task screen with the project already filled in from the
        // current project.
        controller.get().findViewById(R.id.prol_add_inbox).performClick();
        Activity newTask = TestApp.follow();
        assertEquals("Work", ((TextView) newTask.findViewById(R.id.newTask_pro_text)).getText().toString());
        ((EditText) newTask.findViewById(R.id.newTask_name)).setText("Fresh");
        newTask.findViewById(R.id.newTask_save).performClick();
        TestApp.settle();
        // The saved task carries the project's id and name.
        assertEquals("p1 Work", TestApp.query("select projectuuid||' '||projectName from tasks where taskName = 'Fresh'"));

        controller.pause().stop().restart().start().resume();
        TestApp.settle();
        // Resuming the project screen reloads it to show the seeded task and the new one.
        assertEquals(2, count(controller.get(), R.id.prol_recycle));
    }

    @Test
    public void deleteShareBatchEditAndPullActOnTheProjectsTasks() throws Exception {
        task("a", "Alpha", 0, false);
        task("b", "Beta", 0, true);
        // This task has no project link and must not appear in the share text or the batch list.
        TestApp.insertTask("elsewhere", "Elsewhere", 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("goTodo", Context.MODE_PRIVATE)
                .edit().putString("userId", "user-1").commit();
        // A fake app that handles plain-text ACTION_SEND is registered so the share chooser has a
        // target to resolve.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        Activity tasks = controller().get();

        menu(tasks, R.id.inbox_share);
        Intent chooser = TestApp.nextStarted();
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Open tasks are listed under the incomplete heading and done ones under the completed
        // heading. "Elsewhere" is absent because only the project's tasks are shared.
        assertEquals("Go Todo\n-Incompleted-\nAlpha\n\n-Completed-\nBeta\n", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(tasks, R.id.inbox_edit);
        Activity batch = TestApp.follow();
        // The batch screen gets "prolist" in its "isToday" extra and lists both project tasks.
        assertEquals("prolist", batch.getIntent().getStringExtra("isToday"));
        assertEquals(2, count(batch, R.id.mulSelect_recycle));

        task(tasks, "Alpha").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'a'"));
        // The soft-deleted task leaves the project list, so one row remains.
        assertEquals(1, count(tasks, R.id.prol_recycle));

        assertTrue(tasks.findViewById(R.id.prol_swipe).isEnabled());
        ((ProTaskActivity) tasks).onRefresh();
        TestApp.settle();
        JobScheduler jobs = (JobScheduler) tasks.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyApplication.getInstance().onceJobId, jobs.getAllPendingJobs().get(0).getId());
    }

    /** The project's task list as SearchActivity opens it. */
    private ActivityController<ProTaskActivity> controller() throws Exception {
        // The current project is set on the application object and also passed as the "proId"
        // extra, as the search screen does before opening this screen.
        ProBean bean = new ProBean();
        bean.proId = "p1";
        bean.projectName = "Work";
        bean.projectColorStr = "#FF4FF7";
        MyApplication.getInstance().mProBean = bean;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProTaskActivity.class).putExtra("proId", "p1");
        ActivityController<ProTaskActivity> controller = Robolectric.buildActivity(ProTaskActivity.class, intent).setup();
        TestApp.settle();
        return controller;
    }

    /** Taps an entry of the "more" menu, as the user does after the menu opened. */
    private static void menu(Activity tasks, int entry) throws Exception {
        // Waits before and after opening the menu so the popup is built before one of its entries
        // is tapped.
        TestApp.settle();
        tasks.findViewById(R.id.prol_more).performClick();
        TestApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /**
     * Links the task to "p1" with the project's name and colour, and stores done as 1 or 0.
     */
    private static void task(String id, String name, long date, boolean done) {
        TestApp.insertTask(id, name, date);
        TestApp.db().execSQL("update tasks set projectuuid = 'p1', projectName = 'Work', projectColorStr = '#FF4FF7',"
                + " isCompleted = ? where tasksId = ?", new Object[]{done ? 1 : 0, id});
    }

    /** A daily series of the project from start; end 0 means it never ends. */
    private static void repeat(String id, long start, long end) {
        // For example, end day0 stores isRepeatEnd 1 and repeatEndTime day0, while end 0 stores 0
        // in both.
        task(id, "Repeat " + id, start, false);
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = 'Daily', isRepeatEnd = ?, repeatEndTime = ?"
                + " where tasksId = ?", new Object[]{end > 0 ? 1 : 0, end, id});
    }

    private static void completed(String taskId, long day) {
        // The key and day string must match the format the task screen uses when it ticks a
        // repeat, or a ticked day would not be found.
        String dayStr = UIUtils.timeStampToString(day + "", "yyyy-MM-dd");
        TestApp.db().execSQL("insert into completed (completedId, editTime, completeTimeStamp, isDelete, completeTimeStr, taskuuid, needSync)"
                + " values (?, ?, ?, 0, ?, ?, 0)", new Object[]{taskId + "_" + dayStr, day, day, dayStr, taskId});
    }

    private static int ring(View row) throws Exception {
        // The progress bar's current value sits in a private field, so it is read through
        // reflection.
        Field current = CircleProgressBar.class.getDeclaredField("mcurrent");
        current.setAccessible(true);
        return current.getInt(row.findViewById(R.id.main_pro_cicle));
    }

    private static int count(Activity activity, int listId) {
        // Counts adapter items, so no layout is needed, unlike reading a row's views.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The row of the project's task list that shows this name. */
    private static View task(Activity tasks, String name) {
        // Each position is laid out and its name compared. The AssertionError names the task that
        // was not found.
        for (int i = 0; i < count(tasks, R.id.prol_recycle); i++) {
            View row = row(tasks, R.id.prol_recycle, i);
            if (name.equals(((TextView) row.findViewById(R.id.list_task_name2)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Rows only exist after measure and layout, and at this size only the positions inside
        // 1920 pixels get a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
