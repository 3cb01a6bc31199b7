/*
 * Robolectric tests for the launch screen. Each test resets the test app and starts StartActivity.
 * It then checks what the start screen wrote to the database or to the application object, and
 * follows the activity it launched. The first test seeds two tasks and reads the home screen's
 * counts. The second edits the stored homepage setting and starts again to see which screen comes
 * next.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Set after the reset, so the start screen always begins with the "Homepage" choice for
        // the setting row it writes.
        MyApplication.getInstance().homePage = "Homepage";
    }

    @Test
    public void firstRunWritesSettingAndUserThenShowsTheHomeCounts() throws Exception {
        // A time of 0 puts "Buy milk" in the inbox. getDayStart(now) dates "Call Ann" at the start
        // of today. So the expected counts are inbox 1, today 1, tomorrow 0.
        long now = System.currentTimeMillis() / 1000;
        TestApp.insertTask("inbox-task", "Buy milk", 0);
        TestApp.insertTask("today-task", "Call Ann", UIUtils.getDayStart(now));

        TestApp.start(StartActivity.class);
        // settingCreateId and userCreateId are read only after the start screen ran, as the ids of
        // the setting and user rows it just wrote.
        assertEquals("Homepage", TestApp.query("select homepage from setting where settingId = ?",
                MyApplication.getInstance().settingCreateId));
        assertEquals("2.0", TestApp.query("select registerVersion from user where userId = ?",
                MyApplication.getInstance().userCreateId));

        Activity home = TestApp.follow();
        assertTrue(home instanceof MainActivity);
        assertEquals("1", ((TextView) home.findViewById(R.id.inbox_count)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.today_count)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.tommor_count)).getText().toString());
    }

    @Test
    public void theStartPageTodayPutsTodayInFront() throws Exception {
        TestApp.start(StartActivity.class);
        TestApp.follow();
        // Rewriting the stored row directly checks that a new start reads homePage back from the
        // database and not from the earlier run.
        TestApp.db().execSQL("update setting set homepage = 'Today'");

        TestApp.start(StartActivity.class);
        assertEquals("Today", MyApplication.getInstance().homePage);
        TestApp.follow();
        // The check is on the next started intent rather than the followed activity: with "Today"
        // stored, TodayActivity is what gets launched after following the start screen.
        assertEquals(TodayActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }
}
