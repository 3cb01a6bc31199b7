/*
 * Robolectric tests cover the settings screens and what they lead to: the intents each row starts,
 * the general, week-start, start-page and calendar settings saved to the setting table, and daily
 * reminders. Each test starts at home through StartActivity and opens screens with open, which
 * taps a view and follows the screen it starts. started reports an explicit intent by its short
 * class name and an implicit one by action and data. Saved values are read back from the setting
 * table, and some tests then reset the in-memory field so the next screen must show the stored
 * value. The reminder tests inspect the alarms Robolectric records and fire one to check the
 * notification it posts.
 */
package com.evvovo.gotasks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.TestApp;
import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.Day;
import com.evvovo.gotasks.calendarUI.CalendarActivity;
import com.evvovo.gotasks.calendarUI.CustomDayView;
import com.evvovo.gotasks.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reminder starts off with no time and no weekdays, and the system clock is set to
        // 24-hour so times read like "08:30".
        TestApp.reset();
        MyApplication my = MyApplication.getInstance();
        my.homePage = "Homepage";
        my.weekview = 0;
        my.weekStart = "1";
        my.remindUseSwitch = 0;
        my.remindHour = 0;
        my.remindMinute = 0;
        my.remindTimeStr = "";
        my.remindWeek = new ArrayList<>();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    private static Activity home() throws Exception {
        TestApp.start(StartActivity.class);
        return TestApp.follow();
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        TestApp.settle();
    }

    private static Activity open(Activity activity, int id) throws Exception {
        tap(activity, id);
        return TestApp.follow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String setting(String column) {
        // The column name is pasted into the SQL text, and the first value of the setting table is
        // returned.
        return TestApp.query("select " + column + " from setting");
    }

    private static String started(Activity activity, int id) throws Exception {
        tap(activity, id);
        Intent intent = TestApp.nextStarted();
        // Explicit intents are reported by class name relative to the package, such as
        // ".ui.activity.GeneralActivity", and implicit ones as action, a space, then the data URI.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndIntents() throws Exception {
        Activity settings = open(home(), R.id.settings);
        assertTrue(settings instanceof SettingsActivity);
        // With no signed-in user, the name line shows the account label.
        assertEquals(app.getString(R.string.account), text(settings, R.id.user_name));
        assertEquals(".ui.activity.EnterEmailActivity", started(settings, R.id.setting_login_btn));
        assertEquals(".ui.activity.SettingCalendarActivity", started(settings, R.id.setting_calendar));
        assertEquals(".ui.activity.GeneralActivity", started(settings, R.id.setting_general));
        assertEquals(".ui.activity.RemindActivity", started(settings, R.id.setting_reminder));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.evvovo.gotasks", started(settings, R.id.setting_rate));
        assertEquals(Intent.ACTION_VIEW + " https://www.company.example/go-todo-privacy-policy.html", started(settings, R.id.privacy));
        assertEquals(Intent.ACTION_VIEW + " https://www.company.example/go-todo-terms-of-service.html", started(settings, R.id.terms));

        tap(settings, R.id.setting_feedback);
        // Feedback starts a chooser, and the mail intent sits in its EXTRA_INTENT extra.
        Intent mail = TestApp.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getData());
        // The body holds the device model, the system release and the app version, each on its own
        // line, before the prompt line.
        assertEquals("Model:" + Build.MODEL + "\nRelease:" + Build.VERSION.RELEASE + "\nApp:2.0\nYour feedback goes here:",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signedInSettingsShowTheEmailAndOpenSignOut() throws Exception {
        // A stored user id and email make the settings screen treat the user as signed in.
        app.getSharedPreferences("goTodo", Context.MODE_PRIVATE).edit()
                .putString("userId", "uid-1").putString("userEmail", "ann@example.com").commit();
        Activity settings = open(home(), R.id.settings);
        assertEquals("ann@example.com", text(settings, R.id.user_name));
        assertEquals(".ui.activity.SignOutActivity", started(settings, R.id.setting_login_btn));

        // Without the Play Store app, Rate opens the web listing.
        String web = "https://play.google.com/store/apps/details?id=com.evvovo.gotasks";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web listing is given a handler here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, starting an intent nothing handles fails, so the store intent
        // fails and the web listing is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(Intent.ACTION_VIEW + " " + web, started(settings, R.id.setting_rate));
    }

    @Test
    public void weekViewSwitchIsSavedAndTheCalendarShowsWeekNumbers() throws Exception {
        Activity general = open(open(home(), R.id.settings), R.id.setting_general);
        // Turning the week number switch on and leaving the screen stores showWeekInCalendar as
        // "1".
        tap(general, R.id.week_view_off);
        tap(general, R.id.general_back);
        assertTrue(general.isFinishing());
        assertEquals("1", setting("showWeekInCalendar"));

        // The in-memory flag is put back to 0, so the check cannot pass on that field alone and
        // depends on the saved setting.
        MyApplication.getInstance().weekview = 0;
        Activity calendar = open(home(), R.id.main_calendar_layout);
        assertTrue(calendar instanceof CalendarActivity);
        List<String> weekNumbers = drawnWeekNumbers(calendar);
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The first drawn week number is compared with the week number of the first of the current
        // month, worked out with week start "1".
        assertEquals(String.valueOf(UIUtils.getWeekShu(firstOfMonth.getTimeInMillis() / 1000, "1")), weekNumbers.get(0));
    }

    /** The week-number texts of the first cell of each row, as the calendar page draws them. */
    private static List<String> drawnWeekNumbers(Activity calendar) {
        // The visible calendar page is given a renderer that draws each day through a real day
        // cell and records the cell's week-number text whenever a day is marked to show it.
        CalendarView page = find(calendar.getWindow().getDecorView());
        CustomDayView cell = new CustomDayView(calendar, R.layout.custom_day);
        List<String> numbers = new ArrayList<>();
        page.setDayRenderer(new IDayRenderer() {
            public void refreshContent() {
            }

            public void drawDay(Canvas canvas, Day day) {
                cell.drawDay(canvas, day);
                if (day.getIsShowWeek()) {
                    numbers.add(((TextView) cell.findViewById(R.id.week_shu)).getText().toString());
                }
            }

            // Returning the same renderer keeps one collector, so every cell's number lands in one
            // list.
            public IDayRenderer copy() {
                return this;
            }
        });
        // The page has to be laid out before drawing; a 700 by 600 bitmap is the canvas.
        page.layout(0, 0, 700, 600);
        page.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        return numbers;
    }

    private static CalendarView find(View view) {
        // A depth-first search that returns the first CalendarView that is shown, skipping hidden
        // pages, or null if there is none.
        if (view instanceof CalendarView && view.isShown()) {
            return (CalendarView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void weekStartIsSavedAndTheCalendarFollowsIt() throws Exception {
        Activity general = open(open(home(), R.id.settings), R.id.setting_general);
        Activity weekStart = open(general, R.id.week_start_layout);
        // Monday is stored as "2" in the weekStart column.
        tap(weekStart, R.id.week_start_monday);
        tap(weekStart, R.id.week_start_back);
        assertEquals("2", setting("weekStart"));

        // The field is reset to "1", so the calendar's Monday-first header must come from the
        // stored setting.
        MyApplication.getInstance().weekStart = "1";
        Activity calendar = open(home(), R.id.main_calendar_layout);
        // The first header cell reads "MO" and the seventh "SU", which is a Monday-first week.
        assertEquals("MO", text(calendar, R.id.zone));
        assertEquals("SU", text(calendar, R.id.zseven));
    }

    @Test
    public void startPageIsSavedAndTheNextStartOpensIt() throws Exception {
        Activity general = open(open(home(), R.id.settings), R.id.setting_general);
        Activity homePage = open(general, R.id.start_page);
        // The Today start page is stored as "Today", and the field is reset so the next start has
        // to read it from the table.
        tap(homePage, R.id.todaypage_layout);
        tap(homePage, R.id.homepage_back);
        assertEquals("Today", setting("homepage"));

        MyApplication.getInstance().homePage = "Homepage";
        TestApp.start(StartActivity.class);
        TestApp.follow();
        assertEquals(TodayActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void calendarSettingsSaveTheWeekNumberSwitch() throws Exception {
        Activity settings = open(home(), R.id.settings);
        Activity calendarSettings = open(settings, R.id.setting_calendar);
        // The calendar settings screen writes the same showWeekInCalendar column as the general
        // screen.
        tap(calendarSettings, R.id.week_view_off);
        tap(calendarSettings, R.id.set_calendar_back);
        assertEquals("1", setting("showWeekInCalendar"));
        // Opening the calendar settings again shows the switch on, read from the saved value.
        assertTrue(((Switch) open(settings, R.id.setting_calendar).findViewById(R.id.week_view_off)).isChecked());
    }

    @Test
    public void reminderOnArmsOneAlarmPerDayAndOffCancelsThem() throws Exception {
        Activity settings = open(home(), R.id.settings);
        RemindActivity remind = (RemindActivity) open(settings, R.id.setting_reminder);
        // Turning the reminder on shows the time and weekday options.
        tap(remind, R.id.remind_on_off);
        assertEquals(View.VISIBLE, remind.findViewById(R.id.remind_detail_layout).getVisibility());
        tap(remind, R.id.remindtime_layout);
        // The time picker is a dialog fragment found by its tag. Setting hour 8 and minute 30 and
        // pressing OK gives "08:30" in 24-hour mode.
        DialogFragment picker = (DialogFragment) remind.getSupportFragmentManager().findFragmentByTag("chooseTimeDialogFragment");
        TimePicker timePicker = picker.getView().findViewById(R.id.timepicker);
        timePicker.setHour(8);
        timePicker.setMinute(30);
        picker.getView().findViewById(R.id.choosetime_ok).performClick();
        TestApp.settle();
        assertEquals("08:30", text(remind, R.id.remind_time));
        tap(remind, R.id.remind_monday);
        tap(remind, R.id.remind_friday);
        tap(remind, R.id.remind_back);
        // The week list uses Calendar day numbers with Sunday as 1, so Monday and Friday are
        // stored as [2,6].
        assertEquals("1 8 30 [2,6]", TestApp.query("select remindUser || ' ' || remindHour || ' ' || remindMinute"
                + " || ' ' || remindTimeWeek from setting"));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm's request id is its day number offset from UIUtils.notyId[0]. For example
            // notyId[0] + 1 gives day 2, Monday.
            int day = intent.getIntExtra("todoRemindId", 0) - UIUtils.notyId[0] + 1;
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals("com.tiny.TodoNotificationRemind", intent.getAction());
            assertEquals(UIUtils.weekdayStrL(day), intent.getStringExtra("weekStr"));
            // Each alarm fires on its own weekday at 8:30, in the future, and repeats every seven
            // days.
            assertEquals(day + " 8:30", at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        }

        // Switching the system clock to 12-hour makes the reopened screen show "08:30 AM".
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        remind = (RemindActivity) open(settings, R.id.setting_reminder);
        assertTrue(((Switch) remind.findViewById(R.id.remind_on_off)).isChecked());
        assertEquals("08:30 AM", text(remind, R.id.remind_time));
        // Monday has its check mark and Sunday has none, read back from the saved days.
        assertEquals(View.VISIBLE, remind.findViewById(R.id.monday_img).getVisibility());
        assertEquals(View.GONE, remind.findViewById(R.id.sunday_img).getVisibility());
        tap(remind, R.id.remind_on_off);
        tap(remind, R.id.remind_back);
        assertEquals("0", setting("remindUser"));
        // Turning the reminder off stores 0 and cancels every armed alarm.
        assertEquals(0, alarms().size());
    }

    @Test
    public void okOnTheUntouchedPickerTakesTheTimeItShows() throws Exception {
        RemindActivity remind = (RemindActivity) open(open(home(), R.id.settings), R.id.setting_reminder);
        tap(remind, R.id.remind_on_off);
        tap(remind, R.id.remindtime_layout);
        DialogFragment picker = (DialogFragment) remind.getSupportFragmentManager().findFragmentByTag("chooseTimeDialogFragment");
        TimePicker timePicker = picker.getView().findViewById(R.id.timepicker);
        // The time the untouched picker shows is taken in minutes since midnight.
        int shown = timePicker.getHour() * 60 + timePicker.getMinute();
        picker.getView().findViewById(R.id.choosetime_ok).performClick();
        TestApp.settle();
        tap(remind, R.id.remind_back);
        int saved = Integer.parseInt(TestApp.query("select remindHour * 60 + remindMinute from setting"));
        // Times are compared modulo a day. For example, shown 23:59 (1439) and saved 0:00 (0)
        // gives (0 - 1439 + 1440) % 1440 = 1, which passes.
        assertTrue("saved " + saved + ", shown " + shown, (saved - shown + 1440) % 1440 <= 1); // a minute may tick over
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void theReminderAlarmPostsTheDailyNotificationThatOpensTheApp() throws Exception {
        Activity settings = open(home(), R.id.settings);
        Activity remind = open(settings, R.id.setting_reminder);
        tap(remind, R.id.remind_on_off);
        // Only Sunday is picked, so exactly one alarm exists for fire to send.
        tap(remind, R.id.remind_sunday);
        tap(remind, R.id.remind_back);
        Notification notification = fire();
        // With no tasks due today, the notification says so.
        assertEquals("No task today.", shadowOf(notification).getContentTitle());

        // Tasks added after saving are counted once the home screen reloads its counts.
        long today = UIUtils.getDayEnd(System.currentTimeMillis() / 1000);
        TestApp.insertTask("t1", "Call Ann", today);
        TestApp.insertTask("t2", "Pay rent", today);
        // Two tasks are due today and one has no date. Only the two dated ones should be counted.
        TestApp.insertTask("t3", "Someday", 0);
        TestApp.start(MainActivity.class);
        notification = fire();
        // The title names the weekday stored with the alarm, not the current day.
        assertEquals("It is Sunday today", shadowOf(notification).getContentTitle());
        assertEquals("You have 2 tasks to complete today.\nLet's complete them one after another!",
                shadowOf(notification).getContentText());
        // Tapping the notification opens the start screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** Fires the one reminder alarm and returns the notification it posts. */
    private Notification fire() throws Exception {
        // Old notifications are cleared, so the single notification checked is the one this alarm
        // posts.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        assertEquals(1, alarms().size());
        // Sending the alarm's PendingIntent stands in for the alarm going off.
        alarms().get(0).operation.send();
        TestApp.settle();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }
}
