/*
 * Robolectric tests walk the project screens the way a user does: the project list reached through
 * Settings and General, the create dialog, the long-press and detail-screen deletes, the detail
 * screen's rename and recolour, and the home screen's project list. Each test seeds rows with SQL,
 * taps real views, and then checks the project and tasks tables through TestApp.query and the rows
 * the home or list RecyclerView shows. The row helper must measure and lay out a list before any
 * of its rows can be read. The back helper replays the lifecycle of returning to a screen so that
 * it shows data changed elsewhere.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Projects (J17, J18): the list from Settings, create, delete, the detail screen, and the home list. */
@RunWith(RobolectricTestRunner.class)
public class ProListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        MyApplication app = MyApplication.getInstance();
        app.homePage = "Homepage";
        app.pro_name = "";
        app.pro_color = "#FF5D4F";
    }

    @Test
    public void settingsProjectsCreatesOneRefusingEmptyAndTakenNamesAndHomeShowsIt() throws Exception {
        // The project list is three screens deep: Settings, then General, then the project row.
        // TestApp.follow is used each time to get the screen the last tap opened.
        ActivityController<MainActivity> home = home();
        home.get().findViewById(R.id.settings).performClick();
        TestApp.follow().findViewById(R.id.setting_general).performClick();
        TestApp.follow().findViewById(R.id.pro_set_layout).performClick();
        Activity list = TestApp.follow();
        assertTrue(list instanceof ProListActivity);

        // A single space is refused with the same empty-name tip as a blank field, and the dialog
        // stays open so the name can be fixed in place.
        Dialog dialog = create(list, " ");
        assertEquals(list.getString(R.string.pro_empty), tip());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pro_edit)).setText("Work");
        // The third colour swatch is stored as "#FF4FF7", and a project made in the app gets
        // needSync 1, while the seeded ones use 0.
        dialog.findViewById(R.id.pro_color_three).performClick();
        dialog.findViewById(R.id.yes_button).performClick();
        TestApp.settle();
        assertFalse(dialog.isShowing());
        // The three columns are joined with spaces so one string checks name, colour and sync flag
        // together.
        assertEquals("Work #FF4FF7 1", TestApp.query("select projectName||' '||projectColorStr||' '||needSync from project"));

        // The taken-name tip is compared with literal text, not a string resource, and the count
        // check shows that no second row was written.
        create(list, "Work");
        assertEquals("This project already exists.", tip());
        assertEquals("1", TestApp.query("select count(*) from project"));

        // Home is resumed, not rebuilt, so the new project appears only if resuming reloads the
        // list.
        back(home);
        assertEquals("Work", ((TextView) row(home.get(), R.id.main_pro_list, 0).findViewById(R.id.main_pro_name)).getText().toString());
    }

    @Test
    public void longPressDeletesAProjectAndItsTasksLiveOnWithoutIt() throws Exception {
        project("p1", "Work", 1);
        taskIn("t1", "p1", "Work");
        ActivityController<ProListActivity> list = Robolectric.buildActivity(ProListActivity.class).setup();
        TestApp.settle();

        // The delete is three steps: a long press opens a popup, its delete entry opens a confirm
        // dialog, and OK in that dialog deletes.
        row(list.get(), R.id.pro_list_recycle, 0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
        // The project is only flagged with isDelete 1, and its row stays in the table.
        assertEquals("1", TestApp.query("select isDelete from project where proId = 'p1'"));
        // In SQLite, joining with || gives NULL if any part is NULL, so "0||" shows the task is
        // not deleted and its project id and name were set to empty strings, not to NULL.
        assertEquals("0||", TestApp.query("select isDelete||'|'||projectuuid||'|'||projectName from tasks where tasksId = 't1'"));
        // The deleted project no longer counts toward the list adapter's items.
        assertEquals(0, ((RecyclerView) list.get().findViewById(R.id.pro_list_recycle)).getAdapter().getItemCount());
    }

    @Test
    public void detailRefusesAnEmptyNameThenRenamesAndRecoloursWithItsTasksOrDeletes() throws Exception {
        project("p1", "Work", 1);
        taskIn("t1", "p1", "Work");
        ActivityController<MainActivity> home = home();
        ActivityController<ProListActivity> list = Robolectric.buildActivity(ProListActivity.class).setup();
        TestApp.settle();
        // Tapping a row opens the detail screen, and the project id travels in the "setProId"
        // extra.
        row(list.get(), R.id.pro_list_recycle, 0).performClick();
        Activity detail = TestApp.follow();
        assertEquals("p1", detail.getIntent().getStringExtra("setProId"));

        // An empty name is refused with a tip on a screen that stays open, so the name can be typed.
        detail.findViewById(R.id.pro_name_v).performClick();
        ((EditText) detail.findViewById(R.id.pro_detail_name)).setText("");
        // A new colour is picked while the name is empty, to show that the refused save stores
        // neither the name nor the colour.
        detail.findViewById(R.id.pro_color_six1).performClick();
        detail.findViewById(R.id.pro_detail_done).performClick();
        assertEquals(detail.getString(R.string.pro_empty), tip());
        assertFalse(detail.isFinishing());
        // Name and colour are joined with no separator: "Work" + "#FF5D4F" gives the seeded values
        // unchanged.
        assertEquals("Work#FF5D4F", TestApp.query("select projectName||projectColorStr from project"));

        // The sixth colour picked before the refused save stays selected, so saving "Job" stores
        // "#04B0E6" without picking it again.
        TestApp.settle();
        ((EditText) detail.findViewById(R.id.pro_detail_name)).setText("Job");
        detail.findViewById(R.id.pro_detail_done).performClick();
        TestApp.settle();
        assertTrue(detail.isFinishing());
        assertEquals("Job#04B0E6", TestApp.query("select projectName||projectColorStr from project"));
        // The project's tasks get the new name and colour copied onto them and keep the same
        // project id "p1".
        assertEquals("Job#04B0E6p1", TestApp.query("select projectName||projectColorStr||projectuuid from tasks"));
        back(home);
        assertEquals("Job", ((TextView) row(home.get(), R.id.main_pro_list, 0).findViewById(R.id.main_pro_name)).getText().toString());

        // The list screen is resumed and its first row tapped again to reach a fresh detail screen
        // for the same project.
        back(list);
        row(list.get(), R.id.pro_list_recycle, 0).performClick();
        detail = TestApp.follow();
        detail.findViewById(R.id.pro_detail_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
        assertTrue(detail.isFinishing());
        assertEquals("1", TestApp.query("select isDelete from project"));
        // Deleting from the detail screen leaves the task the same way as the long-press delete:
        // not deleted, with its project id and name emptied.
        assertEquals("0||", TestApp.query("select isDelete||'|'||projectuuid||'|'||projectName from tasks"));
        back(home);
        // With its only project deleted, the home project list is left with no items.
        assertEquals(0, ((RecyclerView) home.get().findViewById(R.id.main_pro_list)).getAdapter().getItemCount());
    }

    @Test
    public void homeAddProjectRowCreatesOneAndRefusesATakenName() throws Exception {
        // The seeded "Work" lets the home dialog's taken-name check fire. The same dialog is then
        // reused for the valid name.
        project("p1", "Work", 1);
        ActivityController<MainActivity> home = home();
        home.get().findViewById(R.id.main_addPro_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pro_edit)).setText("Work");
        dialog.findViewById(R.id.yes_button).performClick();
        assertEquals("This project already exists.", tip());
        ((EditText) dialog.findViewById(R.id.pro_edit)).setText("Garden");
        dialog.findViewById(R.id.pro_color_five).performClick();
        dialog.findViewById(R.id.yes_button).performClick();
        TestApp.settle();
        assertFalse(dialog.isShowing());
        // The fifth colour swatch is expected to store "#3EB700".
        assertEquals("#3EB700", TestApp.query("select projectColorStr from project where projectName = 'Garden'"));
        // The new project is expected at position 1, after the seeded one.
        View second = row(home.get(), R.id.main_pro_list, 1);
        assertEquals("Garden", ((TextView) second.findViewById(R.id.main_pro_name)).getText().toString());
        // The colour picked in the dialog must not replace the app-wide default colour set in
        // setUp.
        assertEquals("#FF5D4F", MyApplication.getInstance().pro_color);
    }

    /** Opens the home screen as StartActivity does on a first run, keeping its controller. */
    private static ActivityController<MainActivity> home() throws Exception {
        // The start screen's next started intent is used to build MainActivity under a controller,
        // so tests can later pause and resume it through back.
        TestApp.start(StartActivity.class);
        Intent intent = TestApp.nextStarted();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestApp.settle();
        return home;
    }

    /** The user comes back to this screen from the ones opened over it. */
    private static void back(ActivityController<?> controller) throws Exception {
        // Pause, stop, restart, start and resume is the order Android calls when a covered screen
        // comes back into view.
        controller.pause().stop().restart().start().resume();
        TestApp.settle();
    }

    /**
     * Returns the dialog so the caller can check whether it is still open after a refused name.
     */
    private static Dialog create(Activity list, String name) throws Exception {
        TestApp.settle();
        list.findViewById(R.id.new_pro_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pro_edit)).setText(name);
        dialog.findViewById(R.id.yes_button).performClick();
        return dialog;
    }

    /** The text of the tip in front, which is then closed. */
    private static String tip() {
        // The newest dialog is taken as the tip. Its button is clicked so the tip closes and is
        // not mistaken for a later dialog.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String text = ((TextView) tip.findViewById(R.id.tip_title)).getText().toString();
        tip.findViewById(R.id.tip_button).performClick();
        return text;
    }

    /**
     * A RecyclerView creates no row views until it is measured and laid out. At 1080 by 1920 the
     * first rows exist, and findViewHolderForAdapterPosition returns null for a row outside that
     * area, which would fail here.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The row is seeded with the default colour, equal create and edit times, not deleted, and
     * needSync 0. The createTime argument lets a test set where the project sorts.
     */
    private static void project(String id, String name, long createTime) {
        TestApp.db().execSQL("insert into project (proId, projectName, projectColorStr, createTime, editTime, isDelete, needSync)"
                + " values (?, ?, '#FF5D4F', ?, ?, 0, 0)", new Object[]{id, name, createTime, createTime});
    }

    /**
     * The task is made with date 0 and then linked to the project by id, name and colour, the
     * three columns the project screens update.
     */
    private static void taskIn(String id, String proId, String proName) {
        TestApp.insertTask(id, "Task " + id, 0);
        TestApp.db().execSQL("update tasks set projectuuid = ?, projectName = ?, projectColorStr = '#FF5D4F' where tasksId = ?",
                new Object[]{proId, proName, id});
    }
}
