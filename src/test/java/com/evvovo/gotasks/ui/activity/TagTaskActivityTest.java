/*
 * Robolectric tests for a tag's task list. The first test reaches the list through Search; the
 * others open it directly the way Search does, by setting mTagBean and a "tagId" extra. Tasks join
 * the tag through one JSON entry in tasks.tagAry, and a task without it stays off the list. The
 * tests tick and untick tasks, use the "more" menu to share and to batch edit, delete by long
 * click, add a task with the tag preset, and pull to refresh. Each action is checked against the
 * tables, the row count, or the intent or job it started.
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
import android.widget.SearchView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/** A tag's tasks (J9), opened from Search. */
@RunWith(RobolectricTestRunner.class)
public class TagTaskActivityTest {

    /**
     * A one-entry tagAry that ties a task to tag g, the tag inserted in setUp.
     */
    private static final String URGENT = "[{\"taguuid\":\"g\",\"tagName\":\"urgent\"}]";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // The fields these screens read from the application object are given fixed values: week
        // start, no search text, no chosen project or tag, completed tasks shown, no tips.
        MyApplication app = MyApplication.getInstance();
        app.weekStart = "1";
        app.searchBtn = "";
        app.mProBean = null;
        app.mTagBean = null;
        app.isHideCompleted = false;
        app.popTips = "";
        TestApp.db().execSQL("insert into tag (tagId, tagName, createTime, editTime, isDelete, needSync)"
                + " values ('g', 'urgent', 1, 1, 0, 0)");
    }

    @Test
    public void searchForATagOpensItsTasks() throws Exception {
        // Only Alpha carries the tag, so Other must not appear and the tag's list holds one row.
        task("a", "Alpha", false);
        TestApp.insertTask("other", "Other", 0);
        Activity search = TestApp.start(SearchActivity.class);
        // search_tag switches the search to tags, and the query "urg" lists the tag named "urgent"
        // at row 0.
        search.findViewById(R.id.search_tag).performClick();
        ((SearchView) search.findViewById(R.id.search_button)).setQuery("urg", false);
        TestApp.settle();
        row(search, R.id.search_recycle, 0).performClick();
        Activity tasks = TestApp.follow();
        assertTrue(tasks instanceof TagTaskActivity);
        assertEquals("urgent", ((TextView) tasks.findViewById(R.id.tagt_title)).getText().toString());
        assertEquals(1, count(tasks, R.id.tagt_recycle));
        assertEquals("Alpha", ((TextView) task(tasks, "Alpha").findViewById(R.id.list_task_name2)).getText().toString());
    }

    @Test
    public void aRepeatTickedThenUntickedOnTheSameScreenIsStoredUndone() throws Exception {
        // day0 is the end of the day ten days ago. The repeat is daily and ends on day0 itself, so
        // day0 is the only occurrence.
        long day0 = UIUtils.getDayEnd(System.currentTimeMillis() / 1000 - 10 * 24 * 3600);
        task("rep", "Repeat", false);
        TestApp.db().execSQL("update tasks set chooseDatetime = ?, isRepeat = 1, showRepeatStr = 'Daily', isRepeatEnd = 1,"
                + " repeatEndTime = ? where tasksId = 'rep'", new Object[]{day0, day0});
        Activity tasks = controller().get();
        task(tasks, "Repeat").findViewById(R.id.task_choose_btn2).performClick();
        // The completion row id is the task id plus the occurrence date in yyyy-MM-dd form.
        String id = "rep_" + UIUtils.timeStampToString(day0 + "", "yyyy-MM-dd");
        assertEquals("0", TestApp.query("select isDelete from completed where completedId = ?", id));

        // Unticking on the same screen marks that same row isDelete 1 instead of adding a row, so
        // the count stays 1.
        task(tasks, "Repeat").findViewById(R.id.task_choose_btn2).performClick();
        assertEquals("1", TestApp.query("select isDelete from completed where completedId = ?", id));
        assertEquals("1", TestApp.query("select count(*) from completed"));
    }

    @Test
    public void plusPresetsTheTagAndTheNewTaskIsListedOnReturn() throws Exception {
        task("a", "Alpha", false);
        ActivityController<TagTaskActivity> controller = controller();
        controller.get().findViewById(R.id.tagt_add_inbox).performClick();
        Activity newTask = TestApp.follow();
        // The new-task screen opens with "urgent" already in its tag row.
        assertEquals("urgent", ((TextView) row(newTask, R.id.tagItem_rv, 0).findViewById(R.id.tag_small_title)).getText().toString());
        ((EditText) newTask.findViewById(R.id.newTask_name)).setText("Fresh");
        newTask.findViewById(R.id.newTask_save).performClick();
        TestApp.settle();
        // The saved task's tagAry is exactly the one-entry array, the same as the seeded tasks
        // carry.
        assertEquals(URGENT, TestApp.query("select tagAry from tasks where taskName = 'Fresh'"));

        // Cycling the controller reloads the list, which now holds Alpha and Fresh.
        controller.pause().stop().restart().start().resume();
        TestApp.settle();
        assertEquals(2, count(controller.get(), R.id.tagt_recycle));
    }

    @Test
    public void tickDeleteShareBatchEditAndPullActOnTheTagsTasks() throws Exception {
        task("a", "Alpha", false);
        task("b", "Beta", true);
        TestApp.insertTask("other", "Other", 0);
        // The screen is opened with a userId stored under "goTodo" for the refresh at the end of
        // this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("goTodo", Context.MODE_PRIVATE)
                .edit().putString("userId", "user-1").commit();
        // Registers a text/plain ACTION_SEND handler so sharing has a target. The started intent
        // wraps the send intent in EXTRA_INTENT.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        Activity tasks = controller().get();

        // Beta was stored completed; tapping its box sets isCompleted back to 0.
        task(tasks, "Beta").findViewById(R.id.task_choose_btn2).performClick();
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 'b'"));

        menu(tasks, R.id.inbox_share);
        Intent send = TestApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Both tasks are now incomplete, so both appear under the header in the shared text.
        assertEquals("Go Todo\n-Incompleted-\nAlpha\nBeta\n", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(tasks, R.id.inbox_edit);
        Activity batch = TestApp.follow();
        // Batch edit is opened with "isToday" set to "taglist" and lists only the tag's two tasks.
        assertEquals("taglist", batch.getIntent().getStringExtra("isToday"));
        assertEquals(2, count(batch, R.id.mulSelect_recycle));

        // Long click, then the popup's delete entry, then confirm: Alpha is marked deleted and the
        // list drops to one row.
        task(tasks, "Alpha").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'a'"));
        assertEquals(1, count(tasks, R.id.tagt_recycle));

        assertTrue(tasks.findViewById(R.id.tagt_swipe).isEnabled());
        ((TagTaskActivity) tasks).onRefresh();
        TestApp.settle();
        JobScheduler jobs = (JobScheduler) tasks.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyApplication.getInstance().onceJobId, jobs.getAllPendingJobs().get(0).getId());
    }

    /** The tag's task list as SearchActivity opens it. */
    private static ActivityController<TagTaskActivity> controller() throws Exception {
        // The tag is handed over both as mTagBean and as the "tagId" extra, as SearchActivity
        // does.
        TagBean bean = new TagBean();
        bean.taguuid = "g";
        bean.tagName = "urgent";
        MyApplication.getInstance().mTagBean = bean;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagTaskActivity.class).putExtra("tagId", "g");
        ActivityController<TagTaskActivity> controller = Robolectric.buildActivity(TagTaskActivity.class, intent).setup();
        TestApp.settle();
        return controller;
    }

    /** Taps an entry of the "more" menu, as the user does after the menu opened. */
    private static void menu(Activity tasks, int entry) throws Exception {
        // Settles before and after opening "more" so the popup exists when its entry is looked up.
        TestApp.settle();
        tasks.findViewById(R.id.tagt_more).performClick();
        TestApp.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private static void task(String id, String name, boolean done) {
        TestApp.insertTask(id, name, 0);
        // done stores isCompleted 1, otherwise 0. Every task made here carries the URGENT tag.
        TestApp.db().execSQL("update tasks set tagAry = ?, isCompleted = ? where tasksId = ?", new Object[]{URGENT, done ? 1 : 0, id});
    }

    /** The row of the tag's task list that shows this name. */
    private static View task(Activity tasks, String name) {
        // Rows are searched by name so no test depends on row order. A missing name fails with an
        // AssertionError.
        for (int i = 0; i < count(tasks, R.id.tagt_recycle); i++) {
            View row = row(tasks, R.id.tagt_recycle, i);
            if (name.equals(((TextView) row.findViewById(R.id.list_task_name2)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The same fixed measure and layout as in the tag list test, so the requested row has a
        // bound view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
