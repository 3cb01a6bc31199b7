/*
 * Robolectric tests cover the search screen opened from home. setUp seeds tasks that are undated,
 * overdue, due tomorrow, a daily repeat, an unrelated task and a deleted one, plus one project and
 * one tag whose names share the letters "rep". The tests type a query, then read the visible rows
 * in order through results, which reads a name from whichever task, project or tag view a row
 * holds. On that list they check matching, how results open, ticking, and the filter chips. The
 * list helper lays the RecyclerView out tall enough that every result has a view.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Times are in seconds. today is the start of the current day and tomorrow the start of the
     * next one.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final long today = UIUtils.getDayStart(now);
    private final long tomorrow = UIUtils.getDayStart(UIUtils.getTommor(now));

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        MyApplication my = MyApplication.getInstance();
        my.homePage = "Homepage";
        my.searchBtn = "";
        my.weekStart = "1";
        // Time format 0 and week start "1" are set so the screens start from known settings.
        my.set12_24timeFormat(0);
        my.mProBean = null;
        my.mTagBean = null;
        TestApp.insertTask("inbox", "Report inbox", 0);
        // today - 3600 falls in the previous day, so this task's end of day is yesterday's, which
        // makes it overdue.
        TestApp.insertTask("overdue", "old REPORT", UIUtils.getDayEnd(today - 3600));
        TestApp.insertTask("tomorrow", "PREP talk", UIUtils.getDayEnd(tomorrow));
        TestApp.insertTask("daily", "Daily repo", UIUtils.getDayEnd(today));
        // A daily repeat due today is found under both the today and the tomorrow chips below.
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = 'Daily' where tasksId = 'daily'");
        TestApp.insertTask("other", "Groceries", 0);
        // The deleted task matches "rep" but must never show.
        TestApp.insertTask("gone", "Deleted report", 0);
        TestApp.db().execSQL("update tasks set isDelete = 1 where tasksId = 'gone'");
        TestApp.db().execSQL("insert into project(proId, projectName, projectColorStr, createTime, editTime, isDelete, needSync)"
                + " values('p1', 'Repair', '#FF5D4F', 1, 1, 0, 0)");
        TestApp.db().execSQL("insert into tag(tagId, tagName, createTime, editTime, isDelete, needSync) values('t1', 'Reports', 1, 1, 0, 0)");
    }

    @Test
    public void typedTextFindsTasksThenProjectsThenTags() throws Exception {
        Activity search = openSearch();
        // "rEp" matches in any case. Tasks come first in seed order, then the project, then the
        // tag, while "Groceries" and the deleted task are left out.
        type(search, "rEp");
        assertEquals(Arrays.asList("Report inbox", "old REPORT", "PREP talk", "Daily repo", "Repair", "Reports"), results(search));
        // An empty query shows no results, not everything.
        type(search, "");
        assertEquals(Collections.emptyList(), results(search));
    }

    @Test
    public void aResultOpensItsTaskProjectOrTag() throws Exception {
        Activity search = openSearch();
        type(search, "rep");
        // Each result starts its own screen. The search screen stays open, so later rows can be
        // clicked in turn.
        row(search, "PREP talk").performClick();
        Activity detail = TestApp.follow();
        assertTrue(detail instanceof TaskDetailActivity);
        assertEquals("PREP talk", text(detail, R.id.task_detail_name));
        row(search, "Repair").performClick();
        Activity project = TestApp.follow();
        assertTrue(project instanceof ProTaskActivity);
        assertEquals("Repair", text(project, R.id.prol_title));
        row(search, "Reports").performClick();
        Activity tag = TestApp.follow();
        assertTrue(tag instanceof TagTaskActivity);
        assertEquals("Reports", text(tag, R.id.tagt_title));
    }

    @Test
    public void tickingAResultCompletesItAndTickingAgainUndoesIt() throws Exception {
        Activity search = openSearch();
        type(search, "rep");
        // A plain task is ticked by toggling isCompleted in its own row.
        tick(search, "Report inbox");
        assertEquals("1", TestApp.query("select isCompleted from tasks where tasksId = 'inbox'"));
        tick(search, "Report inbox");
        assertEquals("0", TestApp.query("select isCompleted from tasks where tasksId = 'inbox'"));

        // With the today chip on, ticking the repeat writes a completion row keyed by the task id
        // and today's date.
        search.findViewById(R.id.search_today).performClick();
        String day = UIUtils.timeStampToString("" + today, "yyyy-MM-dd");
        tick(search, "Daily repo");
        assertEquals("daily_" + day + " 0", TestApp.query("select completedId||' '||isDelete from completed"));
        tick(search, "Daily repo");
        // Unticking flags that same completion row with isDelete 1 rather than adding a second
        // row.
        assertEquals("daily_" + day + " 1", TestApp.query("select completedId||' '||isDelete from completed"));
    }

    @Test
    public void eachChipNarrowsTheResultsUntilItIsTappedAgain() throws Exception {
        Activity search = openSearch();
        type(search, "REP");
        // Each chip call taps a different chip, which replaces the last filter. The inbox chip
        // keeps only the undated match.
        assertEquals(Arrays.asList("Report inbox"), chip(search, R.id.search_inbox));
        // Today covers overdue tasks and the daily repeat. Tomorrow covers the task due then and
        // the same repeat.
        assertEquals(Arrays.asList("old REPORT", "Daily repo"), chip(search, R.id.search_today));
        assertEquals(Arrays.asList("PREP talk", "Daily repo"), chip(search, R.id.search_tommor));
        assertEquals(Arrays.asList("Repair"), chip(search, R.id.search_pro));
        assertEquals(Arrays.asList("Reports"), chip(search, R.id.search_tag));
        // Tapping the active tag chip again clears the filter and brings back the full result
        // order.
        assertEquals(Arrays.asList("Report inbox", "old REPORT", "PREP talk", "Daily repo", "Repair", "Reports"),
                chip(search, R.id.search_tag));
    }

    @Test
    public void everyYearlyTaskStartingTodayIsFound() throws Exception {
        TestApp.insertTask("y1", "Rep birthday", UIUtils.getDayEnd(today));
        TestApp.insertTask("y2", "Rep anniversary", UIUtils.getDayEnd(today));
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = 'Yearly' where tasksId in ('y1', 'y2')");
        Activity search = openSearch();
        // The trailing space is kept in the query, so "Daily repo" drops out, since "repo" has no
        // space after "rep". "PREP talk" is due tomorrow, so only the two yearly tasks remain
        // under today.
        type(search, "rep ");
        assertEquals(Arrays.asList("Rep birthday", "Rep anniversary"), chip(search, R.id.search_today));
    }

    private Activity openSearch() throws Exception {
        TestApp.start(StartActivity.class);
        Activity home = TestApp.follow();
        home.findViewById(R.id.search).performClick();
        Activity search = TestApp.follow();
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity search, String text) throws Exception {
        ((SearchView) search.findViewById(R.id.search_button)).setQuery(text, false);
        TestApp.settle();
    }

    private static List<String> chip(Activity search, int id) throws Exception {
        search.findViewById(id).performClick();
        TestApp.settle();
        return results(search);
    }

    private static RecyclerView list(Activity search) {
        RecyclerView rv = search.findViewById(R.id.search_recycle);
        // The 5000-pixel height makes every result row exist, since a RecyclerView only creates
        // views for positions inside its laid-out area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static List<String> results(Activity search) {
        RecyclerView rv = list(search);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            // Task, project and tag rows use different name views, and each row adds the one it
            // has.
            for (int id : new int[]{R.id.list_task_name3, R.id.main_pro_name, R.id.tag_list_name2}) {
                if (item.findViewById(id) != null) names.add(((TextView) item.findViewById(id)).getText().toString());
            }
        }
        return names;
    }

    private static View row(Activity search, String name) {
        // The position comes from results, which assumes each row gives exactly one name. A
        // missing name gives -1 and no view holder.
        return list(search).findViewHolderForAdapterPosition(results(search).indexOf(name)).itemView;
    }

    private static void tick(Activity search, String name) throws Exception {
        row(search, name).findViewById(R.id.task_choose_btn3).performClick();
        TestApp.settle();
    }
}
