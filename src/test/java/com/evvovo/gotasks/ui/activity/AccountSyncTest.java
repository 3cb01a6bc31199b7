/*
 * Drives the account screens and the JobScheduleService sync end to end under Robolectric: each
 * test starts activities through TestApp, types into fields, taps views and settles the queued
 * work, then checks the "goTodo" preferences, the local tables via TestApp.query, the Firestore
 * collections and the alarms AlarmManager holds. setUp runs before each test and leaves
 * FirebaseAuth signed out, the app's sync flag down and the network reported as connected Wi-Fi.
 * The helpers write remote documents as another device of the same account would, walk from the
 * home screen to the account row, and run a scheduled job by calling onStartJob on a freshly built
 * service. Order matters throughout: a tap is followed by TestApp.settle, and flows that hop
 * between workers and the main thread need settleAll before anything is asserted.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.utils.UIUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Settings → Account (enter email, register, log in, forgotten and changed password, sign out)
 * and the two-way sync of JobScheduleService, against the in-process Firebase stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * The password uid() signs in with, so uid() can resolve only accounts created with this
     * value.
     */
    private static final String PW = "secret1";
    /**
     * The shared application object whose public fields (sync flag, enterEmailViewOff, homePage,
     * the job ids) the tests set before a flow and read after it.
     */
    private final MyApplication app = MyApplication.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, the unit of the editTime, createTime and reminderTime values
     * written here; arm multiplies by 1000 for AlarmManager's milliseconds.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // With the flag down, a sign-out that waits for a running sync proceeds at once; only the
        // sync-outlasts-the-checks test raises it.
        app.setSync(false);
        app.enterEmailViewOff = false;
        // The default page name the tests expect back in the setting table after sign-out and in
        // the uploaded settings after registration.
        app.homePage = "Homepage";
        // Tests that assert getCurrentUser is null, or that rely on a fresh sign-in, need no
        // session left over from an earlier test.
        FirebaseAuth.getInstance().signOut();
        online(true);
    }

    @Test
    public void enterEmailRefusesMalformedOrOfflineThenSendsUnknownToRegisterAndKnownToLogin() throws Exception {
        String known = newAccount(PW);
        // newAccount returns the address, so this holds the email of an account whose password is
        // "000000".
        String probePassword = newAccount("000000");
        Activity enter = accountRow(false);

        // An address with no dot after the @ starts no screen when the row is tapped.
        type(enter, R.id.enter_email_edt, "ann@example");
        tap(enter, R.id.enter_text_layout);
        assertNull(TestApp.nextStarted());
        type(enter, R.id.enter_email_edt, known);
        online(false);
        // Offline, the tap shows the no-network tip and starts nothing, even for an address that
        // exists.
        tap(enter, R.id.enter_text_layout);
        assertEquals(context.getString(R.string.no_net_string), tip());
        assertNull(TestApp.nextStarted());

        online(true);
        tap(enter, R.id.enter_text_layout);
        assertStarted(LoginActivity.class);
        // The typed address is saved under "email" for the screen that opens next.
        assertEquals(known, prefs().getString("email", ""));
        type(enter, R.id.enter_email_edt, "new-" + known);
        tap(enter, R.id.enter_text_layout);
        assertStarted(RegisterActivity.class);
        assertEquals("new-" + known, prefs().getString("email", ""));
        // An account whose password happens to be the probe's is known all the same.
        type(enter, R.id.enter_email_edt, probePassword);
        tap(enter, R.id.enter_text_layout);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void registerRefusesShortOrUnequalPasswordsThenUploadsEveryLocalRowAndSignsIn() throws Exception {
        // Local rows T1, its completion, P1 and G1 are in place before registering, so the upload
        // has one row per table to send.
        Activity enter = accountRow(true);
        String email = "reg-" + UUID.randomUUID() + "@example.com";
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity register = TestApp.follow();

        type(register, R.id.register_pw_edt, PW);
        // setText fires the text watchers, so the mismatch shows pw_error without a tap, and
        // tapping create then signs no one in.
        type(register, R.id.register_copw_edt, PW + "x");
        assertEquals(View.VISIBLE, register.findViewById(R.id.pw_error).getVisibility());
        tap(register, R.id.create_layout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Five matching characters are refused with the six-character message and still create no
        // user.
        type(register, R.id.register_pw_edt, "abc12");
        type(register, R.id.register_copw_edt, "abc12");
        tap(register, R.id.create_layout);
        assertEquals("Password must be at least 6 characters.", tip());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(register, R.id.register_pw_edt, PW);
        type(register, R.id.register_copw_edt, PW);
        tap(register, R.id.create_layout);
        // Account creation, the upload and the saving of the sign-in run as a chain of worker and
        // main-thread steps, so one settle is not enough.
        settleAll();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(register.isFinishing());
        assertEquals(uid, prefs().getString("userId", ""));
        assertEquals(email, prefs().getString("userEmail", ""));
        // The settings document gets the app's homePage, and every local row is uploaded under the
        // new uid; P1's local colour "#FF8800" reaches Firestore as "0xFF8800".
        assertEquals("Homepage", remote("GoTasks_Settings", uid, "kFirstHomePage"));
        assertEquals(email, remote("GoTasks_User", uid, "email"));
        assertEquals("Buy milk", remote("GoTasks_Task", "T1", "taskName"));
        assertEquals(uid, remote("GoTasks_Task", "T1", "userUID"));
        assertEquals("T1", remote("GoTasks_CompleteTask", "T1_2024-05-01", "taskuuid"));
        assertEquals("0xFF8800", remote("GoTasks_Project", "P1", "projectColorStr"));
        assertEquals("home", remote("GoTasks_Tag", "G1", "tagName"));
        assertEquals(uid, remote("GoTasks_Tag", "G1", "userUID"));
    }

    @Test
    public void anAccountWhoseFirstUploadWasCutOffStillLogsInWithTheLocalDefaults() throws Exception {
        Activity enter = accountRow(true);
        String email = "cut-" + UUID.randomUUID() + "@example.com";
        // Leaves the account created in FirebaseAuth while its first upload failed for lack of
        // network.
        Activity register = registerWithTheUploadCutOff(enter, email);
        // Nothing was saved locally and the account has no settings document; uid(email) signs in
        // with PW to read the uid.
        assertEquals("", prefs().getString("userId", ""));
        assertNull(remote("GoTasks_Settings", uid(email), "editTime"));

        tap(register, R.id.register_back);
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity login = TestApp.follow();
        type(login, R.id.login_pw_edt, PW);
        tap(login, R.id.sign_layout);
        // Local rows exist, so the have-data warning appears and must be confirmed before the
        // sign-in goes on.
        tapDialog(R.id.delete_btn_ok);
        settleAll();
        assertTrue(login.isFinishing());
        assertEquals(uid(email), prefs().getString("userId", ""));
        // The account has no settings to download, so the local defaults stay ("Homepage", week
        // start 1) while local tasks are replaced by the account's empty list.
        assertEquals("Homepage 1", TestApp.query("select homepage||' '||weekStart from setting"));
        assertEquals("0", TestApp.query("select count(*) from tasks"));
        // The next sync can start, and uploads the settings the account lacked.
        Activity home = TestApp.start(MainActivity.class);
        ((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
        TestApp.settle();
        runScheduledJob(app.onceJobId);
        // The settings the account lacked are uploaded, with the homePage the app holds.
        assertEquals("Homepage", remote("GoTasks_Settings", uid(email), "kFirstHomePage"));
    }

    @Test
    public void createTappedAgainAfterACutOffUploadUploadsToTheAccountAlreadyMade() throws Exception {
        Activity enter = accountRow(true);
        String email = "again-" + UUID.randomUUID() + "@example.com";
        Activity register = registerWithTheUploadCutOff(enter, email);

        tap(register, R.id.create_layout);
        settleAll();
        assertTrue(register.isFinishing());
        assertEquals(uid(email), prefs().getString("userId", ""));
        assertEquals("Buy milk", remote("GoTasks_Task", "T1", "taskName"));
    }

    @Test
    public void loginRefusesAWrongPasswordWarnsOfLocalDataThenReplacesItWithTheAccountsData() throws Exception {
        String email = newAccount(PW);
        String uid = uid(email);
        // Remote settings differ from the defaults so the download is visible: week start "2",
        // reminder minute given as the string "5" and weekdays [1, 2], all checked on the setting
        // row after sign-in.
        put("GoTasks_Settings", uid, "userUID", uid, "editTime", now, "kFirstHomePage", "Today", "kBadgeCount", "None",
                "kWeekStartAt", "2", "kIsShowWeekInCalendar", true, "kReminderUser", false,
                "kReminderUserTime", map("date", 0L, "hour", 8, "minute", "5"), "kReminderUserTimeWeekDay", Arrays.asList(1, 2));
        put("GoTasks_User", uid, "userUID", uid, "email", email, "editTime", now, "emailRegisterTime", now, "registerVersion", "2.0");
        remoteTask(uid, "D1", "Remote one", now, false, now + 3600);
        // A task deleted remotely is not stored at sign-in; only D1 ends up in the tasks table.
        remoteTask(uid, "D2", "Remote deleted", now, true, 0);
        put("GoTasks_CompleteTask", "D1_2024-05-01", "userUID", uid, "taskuuid", "D1", "completeTimeStr", "2024-05-01",
                "completeTimeStamp", now, "editTime", now, "isDelete", false);
        put("GoTasks_Project", "P9", "userUID", uid, "projectuuid", "P9", "projectName", "Work", "projectColorStr", "0x3A7BD5",
                "editTime", now, "createTime", now, "isDelete", false);
        for (String tag : new String[]{"G8", "G9"}) {
            put("GoTasks_Tag", tag, "userUID", uid, "taguuid", tag, "tagName", tag, "editTime", now, "createTime", now, "isDelete", false);
        }
        Activity enter = accountRow(true);
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity login = TestApp.follow();
        // The tags must be stored by the time the sign-in is saved.
        String[] tagsWhenSignedIn = {null};
        // Records the tag ids at the first write of userId, so the assertion below proves the tags
        // were stored before the sign-in was saved.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
            if ("userId".equals(key) && tagsWhenSignedIn[0] == null) {
                tagsWhenSignedIn[0] = TestApp.query("select group_concat(tagId) from tag");
            }
        };
        // SharedPreferences keeps its change listeners only weakly, so the local variable holds
        // this one alive for the rest of the method.
        prefs().registerOnSharedPreferenceChangeListener(listener);

        tap(login, R.id.sign_layout);
        // An empty password produces no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.login_pw_edt, "wrong12");
        tap(login, R.id.sign_layout);
        // With a wrong password the local-data warning still comes first; confirming it yields the
        // wrong-password tip, and userId and the local task stay untouched.
        assertEquals(context.getString(R.string.have_data), tip());
        tapDialog(R.id.delete_btn_ok);
        assertEquals(context.getString(R.string.pw_user_wrong), tip());
        assertEquals("", prefs().getString("userId", ""));
        // T1 from accountRow(true) is still the only task.
        assertEquals("1", TestApp.query("select count(*) from tasks"));

        type(login, R.id.login_pw_edt, PW);
        tap(login, R.id.sign_layout);
        tapDialog(R.id.delete_btn_ok);
        settleAll();
        assertTrue(login.isFinishing());
        assertEquals(uid, prefs().getString("userId", ""));
        assertEquals("G8,G9", tagsWhenSignedIn[0]);
        assertEquals("D1", TestApp.query("select group_concat(tasksId) from tasks"));
        assertEquals("D1_2024-05-01", TestApp.query("select completedId from completed"));
        // A downloaded project colour "0x3A7BD5" is stored locally as "#3A7BD5", the reverse of
        // the upload conversion.
        assertEquals("#3A7BD5", TestApp.query("select projectColorStr from project where proId = 'P9'"));
        assertEquals("Today 2 5 [1,2]", TestApp.query("select homepage||' '||weekStart||' '||remindMinute||' '||remindTimeWeek from setting"));
        assertEquals(uid, TestApp.query("select userUID from user"));
        // D1 has a reminder an hour ahead, so exactly its alarm is armed after the download.
        assertTrue(armed(UIUtils.getReminderId("D1")));
        assertEquals(1, alarms());
    }

    @Test
    public void logInAndSignOutCancelTheThreeAlarmsOfARepeatingTask() throws Exception {
        String email = newAccount(PW);
        // Three alarms for S1 are armed before signing out; log_out must cancel all of them.
        insertRepeatingTaskWithAlarms("S1");
        Activity signOut = signedInAccountRow(email);
        tap(signOut, R.id.out_btn);
        tapDialogFragment(signOut, R.id.log_out);
        settleAll();
        assertEquals(0, alarms());

        insertRepeatingTaskWithAlarms("S2");
        // S2 is inserted while signed out, so signing in shows the local-data warning, confirmed
        // below, and the replacement of local data cancels S2's three alarms.
        signInFromTheAccountRow(email);
        tapDialog(R.id.delete_btn_ok);
        settleAll();
        assertEquals(uid(email), prefs().getString("userId", ""));
        assertEquals(0, alarms());
    }

    @Test
    public void forgetPasswordSendsForAKnownAddressRefusesAnUnknownOneOncePerMinute() throws Exception {
        String email = newAccount(PW);
        Activity enter = accountRow(false);
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity login = TestApp.follow();
        // The login screen hands the typed address on, as the prefilled field on the next screen
        // shows.
        tap(login, R.id.forget_pw_text);
        Activity forget = TestApp.follow();
        assertEquals(email, ((EditText) forget.findViewById(R.id.forgetpw_edt)).getText().toString());

        // An unknown address gets the error tip and records no send time.
        type(forget, R.id.forgetpw_edt, "nobody-" + email);
        tap(forget, R.id.forgetpw_next);
        assertEquals(context.getString(R.string.forgetpw_title_erorr), tip());
        type(forget, R.id.forgetpw_edt, email);
        tap(forget, R.id.forgetpw_next);
        assertEquals(context.getString(R.string.forgetpw_title_ok), tip());
        // A successful send stores its time under forgetPwTime, which must be positive.
        long sent = prefs().getLong("forgetPwTime", 0);
        assertTrue(sent > 0);
        // A second request right after the first is refused with the wait tip and leaves the
        // stored time unchanged.
        type(forget, R.id.forgetpw_edt, email);
        tap(forget, R.id.forgetpw_next);
        assertEquals(context.getString(R.string.forgetpw_title_ci), tip());
        assertEquals(sent, prefs().getLong("forgetPwTime", 0));

        // Moving the stored time back by 61 lets the next request through, so the one-per-minute
        // limit is counted in the same units as the stored value.
        prefs().edit().putLong("forgetPwTime", sent - 61).commit();
        type(forget, R.id.forgetpw_edt, email);
        tap(forget, R.id.forgetpw_next);
        assertEquals(context.getString(R.string.forgetpw_title_ok), tip());
        assertTrue(prefs().getLong("forgetPwTime", 0) >= sent);
        // Confirming the success tip closes the forget-password screen.
        tapDialog(R.id.tip_button);
        assertTrue(forget.isFinishing());

        // The answer to a request sent just before the user backed out shows no dialog.
        prefs().edit().putLong("forgetPwTime", 0).commit();
        Activity left = TestApp.start(ForgetPwActivity.class);
        // Whatever dialog was latest before the request, possibly the earlier tip; after backing
        // out it must still be the latest.
        Dialog shown = ShadowDialog.getLatestDialog();
        // No settle between the click and the back press, so the answer arrives only after the
        // screen is finishing.
        left.findViewById(R.id.forgetpw_next).performClick();
        left.onBackPressed();
        TestApp.settle();
        assertTrue(left.isFinishing());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordChecksTheOldOneThenSetsAMatchingNewOne() throws Exception {
        String email = newAccount(PW);
        Activity signOut = signedInAccountRow(email);
        tap(signOut, R.id.change_pw);
        Activity check = TestApp.follow();
        // Three characters get the six-character tip before any password check.
        type(check, R.id.change_pw_edt, "abc");
        tap(check, R.id.conext_layout);
        assertEquals(context.getString(R.string.low_6_zi), tip());
        // A wrong old password gets its own tip and opens no next screen.
        type(check, R.id.change_pw_edt, "wrong12");
        tap(check, R.id.conext_layout);
        assertEquals(context.getString(R.string.pw_er), tip());
        assertNull(TestApp.nextStarted());
        type(check, R.id.change_pw_edt, PW);
        tap(check, R.id.conext_layout);
        // The right old password closes the check screen and opens the one for the new password.
        assertTrue(check.isFinishing());
        Activity again = TestApp.follow();

        type(again, R.id.change_pw_edt2, "newpass1");
        type(again, R.id.change_pw_edt3, "newpass2");
        // Unequal new passwords show pw_change_er as typed; the tap that follows changes nothing.
        assertEquals(View.VISIBLE, again.findViewById(R.id.pw_change_er).getVisibility());
        tap(again, R.id.conext_layout2);
        type(again, R.id.change_pw_edt2, "abc");
        type(again, R.id.change_pw_edt3, "abc");
        tap(again, R.id.conext_layout2);
        assertEquals(context.getString(R.string.low_6_zi), tip());
        // Signing in directly with the old password proves it is still valid before the change.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PW).isSuccessful());
        type(again, R.id.change_pw_edt2, "newpass1");
        type(again, R.id.change_pw_edt3, "newpass1");
        tap(again, R.id.conext_layout2);
        assertTrue(again.isFinishing());
        // After the change the old password fails and "newpass1" succeeds.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PW).isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass1").isSuccessful());
    }

    @Test
    public void signOutWipesLocalDataCancelsAlarmsAndPutsTheAccountRowBackToItsPrompt() throws Exception {
        String email = newAccount(PW);
        TestApp.insertTask("S1", "Due soon", 0);
        // S1 gets a reminder an hour ahead and a matching alarm, so sign-out has an alarm to
        // cancel.
        TestApp.db().execSQL("update tasks set reminderTime = ?, reminderTimeStr = 'On time'", new Object[]{now + 3600});
        arm(UIUtils.getReminderId("S1"));
        Activity signOut = signedInAccountRow(email);
        tap(signOut, R.id.out_btn);
        // cancel_out dismisses the sheet and leaves the screen open.
        tapDialogFragment(signOut, R.id.cancel_out);
        settleAll();
        assertFalse(signOut.isFinishing());
        tap(signOut, R.id.out_btn);
        tapDialogFragment(signOut, R.id.log_out);
        settleAll();

        assertTrue(signOut.isFinishing());
        // The "x" default makes the checks fail if the keys were removed; sign-out stores them as
        // empty strings.
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("userEmail", "x"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("0", TestApp.query("select count(*) from tasks"));
        // The setting row returns to the app's homePage and the user row stays with an empty
        // userUID.
        assertEquals("Homepage", TestApp.query("select homepage from setting"));
        assertEquals("", TestApp.query("select userUID from user"));
        assertEquals(0, alarms());
        Activity settings = TestApp.start(SettingsActivity.class);
        // The settings screen shows the plain account prompt again instead of an email.
        assertEquals(context.getString(R.string.account), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void signOutAfterSyncingFirstUploadsTheLocalChangesBeforeWiping() throws Exception {
        String email = newAccount(PW);
        TestApp.insertTask("S1", "Not yet uploaded", 0);
        Activity signOut = signedInAccountRow(email);
        tap(signOut, R.id.out_btn);
        // first_sync schedules the one-off job; runScheduledJob starts it without a settle in
        // between.
        tapDialogFragment(signOut, R.id.first_sync);
        // The system starts the scheduled job at once, within the first second of polling.
        JobScheduleService job = runScheduledJob(app.onceJobId);
        // The job reports itself finished, S1 is uploaded, and the sign-out then completes and
        // wipes the table.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("Not yet uploaded", remote("GoTasks_Task", "S1", "taskName"));
        assertTrue(signOut.isFinishing());
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("0", TestApp.query("select count(*) from tasks"));
    }

    @Test
    public void syncThenSignOutKeepsTheDataWhenOfflineOrWhenTheSyncOutlastsTheChecks() throws Exception {
        String email = newAccount(PW);
        TestApp.insertTask("S1", "Not yet uploaded", 0);
        Activity signOut = signedInAccountRow(email);
        online(false);
        tap(signOut, R.id.out_btn);
        // Offline, sync-then-sign-out shows the no-network tip and neither finishes the screen nor
        // wipes anything.
        tapDialogFragment(signOut, R.id.first_sync);
        settleAll();
        assertEquals(context.getString(R.string.no_net_string), tip());
        assertFalse(signOut.isFinishing());

        online(true);
        tap(signOut, R.id.out_btn);
        tapDialogFragment(signOut, R.id.first_sync);
        // The scheduled sync is still running at the eleventh check.
        app.setSync(true);
        settleAll();
        // After the checks run out, sign-out gives up with the sync tip, hides its progress bar
        // and keeps the local task.
        assertEquals(context.getString(R.string.sync_tips), tip());
        assertEquals(View.GONE, signOut.findViewById(R.id.out_progress_bar).getVisibility());
        assertFalse(signOut.isFinishing());
        assertEquals("1", TestApp.query("select count(*) from tasks"));
    }

    @Test
    public void aDownloadedTaskThatCannotBeStoredLeavesTheSignInUnsaved() throws Exception {
        String email = newAccount(PW);
        String uid = uid(email);
        // A task document without a project colour.
        put("GoTasks_Task", "D1", "userUID", uid, "taskuuid", "D1", "taskName", "No colour", "editTime", now, "isDelete", false);
        // No local rows exist here, so no warning dialog appears and none is tapped.
        Activity login = signInFromTheAccountRow(email);
        settleAll();
        // The failed store keeps the login screen open and leaves userId unsaved.
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("userId", ""));
    }

    @Test
    public void pullToRefreshSyncsBothWaysByEditTimeAndReloadsTheOpenList() throws Exception {
        String uid = uid(newAccount(PW));
        // signIn only writes userId; the FirebaseAuth session comes from the sign-in inside uid().
        signIn(uid);
        TestApp.insertTask("L1", "Local only", 0);
        TestApp.insertTask("L2", "Local newer", 0);
        TestApp.insertTask("L3", "Local older", 0);
        TestApp.insertTask("L4", "Deleted elsewhere", 0);
        TestApp.insertTask("L5", "Deleted here", 0);
        TestApp.db().execSQL("update tasks set isDelete = 1 where tasksId = 'L5'");
        // Cases by editTime: L1 local only; L2 newer locally (now against now - 100); L3 newer
        // remotely; L4 older locally and deleted remotely; L5 deleted locally and newer than its
        // remote copy.
        TestApp.db().execSQL("update tasks set editTime = ? where tasksId in ('L3', 'L4')", new Object[]{now - 100});
        TestApp.db().execSQL("update tasks set reminderTime = ?, reminderTimeStr = 'On time' where tasksId = 'L4'", new Object[]{now + 3600});
        arm(UIUtils.getReminderId("L4"));
        remoteTask(uid, "L2", "Remote older", now - 100, false, 0);
        remoteTask(uid, "L3", "Remote newer", now, false, 0);
        remoteTask(uid, "L4", "Deleted elsewhere", now, true, now + 3600);
        remoteTask(uid, "L5", "Deleted here", now - 100, false, 0);
        // R1 is new and live with a reminder; R2 is new but deleted, with a reminder that must not
        // ring.
        remoteTask(uid, "R1", "Remote only", now, false, now + 3600);
        remoteTask(uid, "R2", "Remote deleted", now, true, now + 7200);
        put("GoTasks_Project", "P9", "userUID", uid, "projectuuid", "P9", "projectName", "Work", "projectColorStr", "0x3A7BD5",
                "editTime", now, "createTime", now, "isDelete", false);
        TestApp.start(StartActivity.class);
        Activity home = TestApp.follow();
        // The local week start is changed after the home screen opened, so the refresh has a
        // settings change to upload.
        TestApp.db().execSQL("update setting set weekStart = '3'");
        tap(home, R.id.main_inbox_layout);
        Activity inbox = TestApp.follow();
        // The inbox is open before the refresh, so reloading it is what later makes "Remote only"
        // visible.
        assertFalse(shows(inbox.getWindow().getDecorView(), "Remote only"));

        SwipeRefreshLayout swipe = inbox.findViewById(R.id.inbox_swipe);
        assertTrue(swipe.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) inbox).onRefresh();
        TestApp.settle();
        // onRefresh scheduled the one-off job; this starts it and settles the chain.
        JobScheduleService job = runScheduledJob(app.onceJobId);
        assertTrue(shadowOf(job).getIsJobFinished());
        // At the end of a run the time the run started, synCurtime, is saved as the last sync
        // time, syncTime.
        assertEquals(prefs().getLong("synCurtime", 0), prefs().getLong("syncTime", -1));
        assertEquals("Local only", remote("GoTasks_Task", "L1", "taskName"));
        assertEquals("Local newer", remote("GoTasks_Task", "L2", "taskName"));
        assertEquals(true, remote("GoTasks_Task", "L5", "isDelete"));
        assertEquals("3", remote("GoTasks_Settings", uid, "kWeekStartAt"));
        assertEquals("Remote newer", TestApp.query("select taskName from tasks where tasksId = 'L3'"));
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'L4'"));
        assertEquals("Remote only", TestApp.query("select taskName from tasks where tasksId = 'R1'"));
        assertEquals("1", TestApp.query("select isDelete from tasks where tasksId = 'R2'"));
        assertEquals("Work", TestApp.query("select projectName from project where proId = 'P9'"));
        // Only the live remote task rings; deleted ones, here or elsewhere, do not.
        assertTrue(armed(UIUtils.getReminderId("R1")));
        // L4's alarm was cancelled with its deletion and R1's armed, so exactly one alarm remains.
        assertEquals(1, alarms());
        assertTrue(shows(inbox.getWindow().getDecorView(), "Remote only"));
    }

    @Test
    public void theHomeScreenSchedulesTheIncrementalSyncWhichExchangesOnlyRowsEditedSinceTheLastSync() throws Exception {
        String uid = uid(newAccount(PW));
        TestApp.start(StartActivity.class);
        TestApp.follow();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without userId saved, opening the home screen schedules no periodic job.
        assertNull(scheduler.getPendingJob(app.alwaysJobId));
        signIn(uid);
        // syncTime now - 50 splits the rows: editTime now is since the last sync, editTime now -
        // 100 is before it.
        prefs().edit().putLong("syncTime", now - 50).commit();
        TestApp.insertTask("I1", "Local since", 0);
        TestApp.insertTask("I2", "Local before", 0);
        TestApp.db().execSQL("update tasks set editTime = ? where tasksId = 'I2'", new Object[]{now - 100});
        remoteTask(uid, "J1", "Remote since", now, false, 0);
        remoteTask(uid, "J2", "Remote before", now - 100, false, 0);
        TestApp.start(MainActivity.class);
        // Opening the home screen with userId saved schedules the periodic job.
        assertTrue(scheduler.getPendingJob(app.alwaysJobId).isPeriodic());

        runScheduledJob(app.alwaysJobId);
        assertEquals("Local since", remote("GoTasks_Task", "I1", "taskName"));
        // I2 and J2 predate syncTime, so neither side receives them.
        assertNull(remote("GoTasks_Task", "I2", "taskName"));
        assertEquals("Remote since", TestApp.query("select taskName from tasks where tasksId = 'J1'"));
        assertNull(TestApp.query("select taskName from tasks where tasksId = 'J2'"));
        // The run lowers the sync flag when it ends.
        assertFalse(app.getSync());
        assertEquals(prefs().getLong("synCurtime", 0), prefs().getLong("syncTime", -1));
    }

    @Test
    public void aPeriodicRunEndsItsJobAndLeavesCompletionsFromBeforeTheLastSyncAlone() throws Exception {
        String uid = uid(newAccount(PW));
        TestApp.start(StartActivity.class);
        TestApp.follow();
        signIn(uid);
        prefs().edit().putLong("syncTime", now - 50).commit();
        // A completion dated now - 100 with needSync 0 predates syncTime now - 50, so the periodic
        // run must leave it un-uploaded.
        TestApp.db().execSQL("insert into completed (completedId, editTime, completeTimeStamp, isDelete, completeTimeStr, taskuuid, needSync)"
                + " values (?, ?, ?, 0, ?, ?, 0)", new Object[]{"C1_2024-05-01", now - 100, now - 100, "2024-05-01", "C1"});
        TestApp.start(MainActivity.class);

        JobScheduleService job = runScheduledJob(app.alwaysJobId);
        // The periodic run also reports its job finished.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull(remote("GoTasks_CompleteTask", "C1_2024-05-01", "taskuuid"));
    }

    // ---- helpers ----

    /** Creates the account for email from the enter screen, losing the network before the upload. */
    private Activity registerWithTheUploadCutOff(Activity enter, String email) throws Exception {
        // Walks from the enter screen to the register screen and fills both password fields with
        // PW.
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity register = TestApp.follow();
        type(register, R.id.register_pw_edt, PW);
        type(register, R.id.register_copw_edt, PW);
        // performClick without settling, then cutting the network before settling, lets account
        // creation go ahead while the upload that follows finds no network.
        register.findViewById(R.id.create_layout).performClick();
        online(false);
        TestApp.settle();
        // The cut-off shows the no_net tip, which is a different string from no_net_string.
        assertEquals(context.getString(R.string.no_net), tip());
        // Back online, so the steps after the cut-off can reach the network.
        online(true);
        return register;
    }

    private SharedPreferences prefs() {
        // The preferences file the app stores userId, userEmail, email, forgetPwTime, syncTime and
        // synCurtime in.
        return context.getSharedPreferences("goTodo", Context.MODE_PRIVATE);
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online, otherwise no active network at all, which the app
        // treats as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A new account in the stand-in with the settings and user documents registering leaves; returns its email. */
    private String newAccount(String password) {
        // A random address makes each call a distinct account.
        String email = "u-" + UUID.randomUUID() + "@example.com";
        // Creating the user signs it in, so the uid can be read; signing out right after leaves
        // the test signed out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        // The documents registration leaves, dated now - 1000 so they are older than any row the
        // tests date at now or now - 100.
        put("GoTasks_Settings", uid, "userUID", uid, "editTime", now - 1000, "kFirstHomePage", "Homepage", "kBadgeCount", "None",
                "kWeekStartAt", "1", "kIsShowWeekInCalendar", false, "kReminderUser", false,
                "kReminderUserTime", map("date", 0L, "hour", 0, "minute", "0"), "kReminderUserTimeWeekDay", Arrays.asList());
        put("GoTasks_User", uid, "userUID", uid, "email", email, "editTime", now - 1000, "emailRegisterTime", now - 1000, "registerVersion", "2.0");
        return email;
    }

    private static String uid(String email) {
        // Signs in as the account as a side effect, leaving FirebaseAuth's current user set to it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PW);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private void signIn(String uid) {
        // commit writes synchronously, so the next activity started reads the new userId.
        prefs().edit().putString("userId", uid).commit();
    }

    /** Home → Settings → Account, signed out; with local data when asked for. */
    private Activity accountRow(boolean localData) throws Exception {
        // The home screen is open before the local rows go in, and the settings screen opens after
        // them.
        TestApp.start(StartActivity.class);
        Activity home = TestApp.follow();
        if (localData) {
            TestApp.insertTask("T1", "Buy milk", 0);
            // Positional inserts rely on each table's column order; the completion T1_2024-05-01
            // belongs to T1, and P1 holds its colour as "#FF8800".
            TestApp.db().execSQL("insert into completed values ('T1_2024-05-01', ?, ?, 0, '2024-05-01', 'T1', 1)", new Object[]{now, now});
            TestApp.db().execSQL("insert into project values ('P1', ?, ?, 0, '#FF8800', 'Errands', 1)", new Object[]{now, now});
            TestApp.db().execSQL("insert into tag values ('G1', ?, ?, 0, 'home', 1)", new Object[]{now, now});
        }
        tap(home, R.id.settings);
        Activity settings = TestApp.follow();
        tap(settings, R.id.setting_login_btn);
        return TestApp.follow();
    }

    /** Home → Settings → Account, signed out: enters the email and the password and taps sign in; returns the login screen. */
    private Activity signInFromTheAccountRow(String email) throws Exception {
        // No local rows are inserted; callers that set local data first must confirm the warning
        // dialog themselves.
        Activity enter = accountRow(false);
        type(enter, R.id.enter_email_edt, email);
        tap(enter, R.id.enter_text_layout);
        Activity login = TestApp.follow();
        type(login, R.id.login_pw_edt, PW);
        tap(login, R.id.sign_layout);
        // Returned unsettled beyond the tap, so callers tap any dialog and call settleAll.
        return login;
    }

    /** Home → Settings → Account while signed in as the app stores it: the sign-out screen. */
    private Activity signedInAccountRow(String email) throws Exception {
        TestApp.start(StartActivity.class);
        Activity home = TestApp.follow();
        // userId and userEmail are written after the home screen opens and before settings does,
        // so settings shows the email.
        signIn(uid(email));
        prefs().edit().putString("userEmail", email).commit();
        tap(home, R.id.settings);
        Activity settings = TestApp.follow();
        assertEquals(email, ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        tap(settings, R.id.setting_login_btn);
        Activity signOut = TestApp.follow();
        assertEquals(email, ((TextView) signOut.findViewById(R.id.out_email)).getText().toString());
        return signOut;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        // One settle after the click runs the work the click posted.
        activity.findViewById(id).performClick();
        TestApp.settle();
    }

    /** Lets chains of several worker and main-thread steps (login, sync) run to their end. */
    private static void settleAll() throws InterruptedException {
        // Three rounds cover the longest chains these tests drive, such as login, download and
        // saving the sign-in.
        for (int i = 0; i < 3; i++) {
            TestApp.settle();
        }
    }

    private static void tapDialog(int id) throws InterruptedException {
        // Clicks inside the most recent dialog; with no dialog shown this throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestApp.settle();
    }

    private static void tapDialogFragment(Activity activity, int id) throws InterruptedException {
        // The sign-out sheet is looked up by the tag "signOutFragment"; no settle follows, so
        // callers settle or start the job themselves.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("signOutFragment");
        sheet.getView().findViewById(id).performClick();
    }

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tip_title);
        // Tip dialogs carry tip_title, confirmation dialogs such as the local-data warning carry
        // delete_title.
        return (text != null ? text : (TextView) dialog.findViewById(R.id.delete_title)).getText().toString();
    }

    private static void assertStarted(Class<?> type) {
        // Consumes the next started intent; null means the tap opened nothing.
        Intent next = TestApp.nextStarted();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    private static boolean shows(View view, String text) {
        // Depth-first search; a hidden match returns false for that branch and the search goes on
        // through the remaining children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the job the app scheduled under this id, as JobScheduler would, and lets it run. */
    private JobScheduleService runScheduledJob(int id) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Null here, from nothing scheduled under the id, makes the next line throw.
        JobInfo info = scheduler.getPendingJob(id);
        assertEquals(JobScheduleService.class.getName(), info.getService().getClassName());
        // A new service instance, started as JobScheduler would start it, with only the job id
        // filled into the parameters.
        JobScheduleService job = Robolectric.buildService(JobScheduleService.class).create().get();
        job.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
        // The job's sync runs across several workers and main-thread steps, so it is settled fully
        // before returning.
        settleAll();
        return job;
    }

    // ---- the stand-ins' store, as another device of the same account writes and reads it ----

    private static Map<String, Object> map(Object... keyValues) {
        // Reads alternating key and value arguments; an odd count throws at keyValues[i + 1], and
        // a non-String key fails the cast.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void put(String collection, String id, Object... keyValues) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // A merge write keeps any fields of an existing document that are not given here.
        db.batch().set(db.collection(collection).document(id), map(keyValues), SetOptions.merge()).commit();
    }

    private static Object remote(String collection, String id, String field) {
        // Scans the whole collection; a missing document or field gives null.
        for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            if (doc.getId().equals(id)) {
                return doc.getData().get(field);
            }
        }
        return null;
    }

    private static void remoteTask(String uid, String id, String name, long editTime, boolean deleted, long reminderTime) {
        // reminderTimeStr follows the reminder: "On time" when reminderTime is above 0, "None"
        // otherwise.
        put("GoTasks_Task", id, "userUID", uid, "taskuuid", id, "taskName", name, "taskNotes", "", "editTime", editTime,
                "createTime", editTime, "chooseDatetime", 0L, "completedTime", 0L, "isDelete", deleted, "isCompleted", false,
                "isChooseTime", false, "projectColorStr", "", "projectName", "", "projectuuid", "", "reminderTime", reminderTime,
                "reminderTimeStr", reminderTime > 0 ? "On time" : "None", "tagAry", Arrays.asList(), "isRepeat", false,
                "selectedType", "Day");
    }

    // ---- alarms, with the intent the app's task reminders use ----

    private void arm(int requestCode) {
        // Same receiver and action as the app's reminders, so the app's cancel with the same
        // request code matches this PendingIntent.
        Intent intent = new Intent(context, AlarmReceiver.class).setAction("com.tiny.TodoNotification");
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, (now + 3600) * 1000, pi);
    }

    private boolean armed(int requestCode) {
        // True when any scheduled alarm's PendingIntent carries this request code.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> shadowOf(alarm.operation).getRequestCode() == requestCode);
    }

    private int alarms() {
        // Counts every scheduled alarm, whatever its PendingIntent.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /** A repeating task with a reminder, its three alarms armed as the repeat flows arm them. */
    private void insertRepeatingTaskWithAlarms(String id) {
        // The task is inserted with now, then turned into a daily repeat with a reminder an hour
        // ahead.
        TestApp.insertTask(id, "Water plants", now);
        TestApp.db().execSQL("update tasks set isRepeat = 1, showRepeatStr = 'Daily', reminderTime = ?, reminderTimeStr = 'On time' where tasksId = ?",
                new Object[]{now + 3600, id});
        // Request codes come from the id, the index and "1": for "S1" they are the codes of
        // "S101", "S111" and "S121".
        for (int k = 0; k < 3; k++) {
            arm(UIUtils.getReminderId(id + k + "1"));
        }
        // Three alarms are expected, so those three codes must differ and no alarm may be left
        // over from before.
        assertEquals(3, alarms());
    }
}
