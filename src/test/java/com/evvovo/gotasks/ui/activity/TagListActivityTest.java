/*
 * Robolectric tests for tags. The suite walks from Settings to the tag list, creates tags through
 * the dialog, and deletes or renames them from the list and the detail screen. Seeded tags sit in
 * the tag table, and tasks carry tags as a JSON array in tasks.tagAry. After each action the tests
 * read both tables back, so every change is checked on the tag and on each of its tasks. Shared
 * helpers open dialogs, read and close tips, and force the RecyclerView to lay out rows.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

/** Tags (J19, J20): the list from Settings, create, delete, and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    /**
     * One tagAry entry each for tag ids a and b. The tests compare tagAry strings exactly, so key
     * order and spacing must match what the app writes back.
     */
    private static final String A = "{\"taguuid\":\"a\",\"tagName\":\"Alpha\"}";
    private static final String B = "{\"taguuid\":\"b\",\"tagName\":\"Beta\"}";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        MyApplication.getInstance().homePage = "Homepage";
        // Cleared so a tag name left by an earlier test cannot carry into these screens.
        MyApplication.getInstance().tag_name = "";
    }

    @Test
    public void settingsTagsCreatesOneRefusingEmptyAndTakenNames() throws Exception {
        // Start screen, then home, then settings, then general settings, then tags; each follow()
        // returns the activity the previous click started.
        TestApp.start(StartActivity.class);
        TestApp.follow().findViewById(R.id.settings).performClick();
        TestApp.follow().findViewById(R.id.setting_general).performClick();
        TestApp.follow().findViewById(R.id.tag_set_layout).performClick();
        Activity list = TestApp.follow();
        assertTrue(list instanceof TagListActivity);

        // A blank name " " is refused with the tag_empty tip and the dialog stays open. The same
        // dialog then accepts "urgent".
        Dialog dialog = create(list, " ");
        assertEquals(list.getString(R.string.tag_empty), tip());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.tag_edit)).setText("urgent");
        dialog.findViewById(R.id.tag_yes_button).performClick();
        assertFalse(dialog.isShowing());
        // The new row is concatenated into one string: isDelete 0 and needSync 1.
        assertEquals("urgent 0 1", TestApp.query("select tagName||' '||isDelete||' '||needSync from tag"));

        // Creating the same name again shows the duplicate tip and leaves a single tag row.
        create(list, "urgent");
        assertEquals("This tag already exists.", tip());
        assertEquals("1", TestApp.query("select count(*) from tag"));
        assertEquals("urgent", name(list, 0));
    }

    @Test
    public void deleteRemovesTheTagFromEachOfItsTasksAndKeepsTheirOtherTags() throws Exception {
        // t1 holds both tags, t2 only Alpha, t3 only Beta. Deleting Alpha should leave t1 with [B]
        // and t2 with [], and should leave t3 unchanged.
        tags("t1", "[" + A + "," + B + "]");
        tags("t2", "[" + A + "]");
        tags("t3", "[" + B + "]");
        ActivityController<TagListActivity> list = list();

        // Row 0 is Alpha. A long click opens a popup; its delete entry opens a confirm dialog.
        row(list.get(), 0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_delete_wi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        // Lets posted work finish before the tables are read.
        TestApp.settle();
        // The tag row is kept and marked isDelete 1 and needSync 1, not removed.
        assertEquals("1 1", TestApp.query("select isDelete||' '||needSync from tag where tagId = 'a'"));
        assertEquals("[" + B + "]", tagAry("t1"));
        assertEquals("[]", tagAry("t2"));
        assertEquals("[" + B + "]", tagAry("t3"));
        assertEquals(1, ((RecyclerView) list.get().findViewById(R.id.tag_list_recycle)).getAdapter().getItemCount());
        assertEquals("Beta", name(list.get(), 0));
    }

    @Test
    public void detailRefusesAnEmptyNameThenRenamesOnItsTasksOrDeletes() throws Exception {
        tags("t1", "[" + A + "," + B + "]");
        tags("t3", "[" + B + "]");
        ActivityController<TagListActivity> list = list();
        // A tap on Alpha's row opens the detail screen with the tag id passed as the "setTagId"
        // extra.
        row(list.get(), 0).performClick();
        Activity detail = TestApp.follow();
        assertEquals("a", detail.getIntent().getStringExtra("setTagId"));

        // Tapping the name makes it editable. An empty name is refused with the tip, the screen
        // stays open and the stored name stays "Alpha".
        detail.findViewById(R.id.tag_name_v).performClick();
        ((EditText) detail.findViewById(R.id.tag_detail_name)).setText("");
        detail.findViewById(R.id.tag_detail_done).performClick();
        assertEquals(detail.getString(R.string.tag_empty), tip());
        assertFalse(detail.isFinishing());
        assertEquals("Alpha", TestApp.query("select tagName from tag where tagId = 'a'"));

        TestApp.settle();
        ((EditText) detail.findViewById(R.id.tag_detail_name)).setText("Apex");
        detail.findViewById(R.id.tag_detail_done).performClick();
        TestApp.settle();
        assertTrue(detail.isFinishing());
        assertEquals("Apex", TestApp.query("select tagName from tag where tagId = 'a'"));
        // The rename is written into Alpha's entry inside t1's JSON while Beta's entry is kept.
        // t3, without Alpha, is untouched.
        assertEquals("[" + A.replace("Alpha", "Apex") + "," + B + "]", tagAry("t1"));
        assertEquals("[" + B + "]", tagAry("t3"));
        // Cycling the list through pause and resume makes it reload from the database, so row 0
        // shows the new name.
        list.pause().stop().restart().start().resume();
        TestApp.settle();
        assertEquals("Apex", name(list.get(), 0));

        // Row 1 is Beta. Deleting from the detail screen marks b deleted and strips it from t1 and
        // t3.
        row(list.get(), 1).performClick();
        detail = TestApp.follow();
        detail.findViewById(R.id.tag_detail_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn_ok).performClick();
        TestApp.settle();
        assertTrue(detail.isFinishing());
        assertEquals("1", TestApp.query("select isDelete from tag where tagId = 'b'"));
        assertEquals("[" + A.replace("Alpha", "Apex") + "]", tagAry("t1"));
        assertEquals("[]", tagAry("t3"));
    }

    /** Tags Alpha (a) and Beta (b), in that order, and their list screen. */
    private static ActivityController<TagListActivity> list() throws Exception {
        // Alpha gets createTime 1 and Beta 2, both not deleted and not pending sync; the tests
        // rely on Alpha being row 0.
        TestApp.db().execSQL("insert into tag (tagId, tagName, createTime, editTime, isDelete, needSync)"
                + " values ('a', 'Alpha', 1, 1, 0, 0), ('b', 'Beta', 2, 2, 0, 0)");
        // setup() takes the activity through create, start and resume before the settle.
        ActivityController<TagListActivity> list = Robolectric.buildActivity(TagListActivity.class).setup();
        TestApp.settle();
        return list;
    }

    private static void tags(String taskId, String tagAry) {
        // insertTask is given time 0, and tagAry is then overwritten with the given JSON.
        TestApp.insertTask(taskId, "Task " + taskId, 0);
        TestApp.db().execSQL("update tasks set tagAry = ? where tasksId = ?", new Object[]{tagAry, taskId});
    }

    private static String tagAry(String taskId) {
        return TestApp.query("select tagAry from tasks where tasksId = ?", taskId);
    }

    /**
     * Settles first so the list screen is ready for the click. The dialog is returned so the
     * caller can check whether it stayed open.
     */
    private static Dialog create(Activity list, String name) throws Exception {
        TestApp.settle();
        list.findViewById(R.id.new_tag_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tag_edit)).setText(name);
        dialog.findViewById(R.id.tag_yes_button).performClick();
        return dialog;
    }

    /** The text of the tip in front, which is then closed. */
    private static String tip() {
        // Asserts the tip is showing, then closes it with its button so the next getLatestDialog
        // call finds a fresh dialog.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String text = ((TextView) tip.findViewById(R.id.tip_title)).getText().toString();
        tip.findViewById(R.id.tip_button).performClick();
        return text;
    }

    private static String name(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tag_list_name2)).getText().toString();
    }

    private static View row(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.tag_list_recycle);
        // An exact 1080x1920 measure and layout makes the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition has no view holder to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
