package com.evvovo.gotasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evvovo.gotasks.utils.database.DBHelper;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.ThreadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: a fresh database for each test (the app keeps its open helper in static
 * fields, which outlive one test), letting the app's worker thread and main looper run until
 * they are quiet, and starting the activities the app asks for as the system would.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Forgets the open helper of an earlier test, so this test's app data dir holds the database. */
    public static void reset() throws Exception {
        setStatic(DBHelper.class, "minstance", null);
        setStatic(DBManager.class, "mMnanagerInstance", null);
        setStatic(DBManager.class, "helper", null);
        setStatic(DBManager.class, "db", null);
        setStatic(DBManager.class, "mCount", 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs queued worker jobs and main-thread messages (1 s of clock each round) until both are idle. */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 6; round++) {
            CountDownLatch done = new CountDownLatch(1);
            ThreadManager.getInstance().exeute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) throws InterruptedException {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    public static Activity follow() throws Exception {
        Intent next = nextStarted();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, next);
    }

    public static SQLiteDatabase db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Inserts an open one-off task as NewTaskActivity stores one with no project, tag, reminder or
     * repeat; chooseDatetime 0 is an undated (Inbox) task.
     */
    public static void insertTask(String id, String name, long chooseDatetime) {
        ContentValues cv = new ContentValues();
        cv.put("tasksId", id);
        cv.put("chooseDatetime", chooseDatetime);
        cv.put("completedTime", 0);
        cv.put("createTime", System.currentTimeMillis() / 1000);
        cv.put("editTime", System.currentTimeMillis() / 1000);
        cv.put("isChooseTime", 0);
        cv.put("isCompleted", 0);
        cv.put("isDelete", 0);
        cv.put("projectColorStr", "");
        cv.put("projectName", "");
        cv.put("projectuuid", "");
        cv.put("reminderTime", 0);
        cv.put("reminderTimeStr", "");
        cv.put("tagAry", "[]");
        cv.put("taskName", name);
        cv.put("taskNotes", "");
        cv.put("needSync", 1);
        cv.put("isRepeat", 0);
        cv.put("frequenc", 1);
        cv.put("showRepeatStr", "");
        cv.put("isCustomRepeat", 0);
        cv.put("selectTypeAll", "Day");
        cv.put("weekArry", "[]");
        cv.put("monthArry", "[]");
        cv.put("isLastMonthRepeat", 0);
        cv.put("isRepeatEnd", 0);
        cv.put("repeatEndCount", 1);
        cv.put("repeatEndType", "Date");
        cv.put("repeatEndTime", 0);
        cv.put("repeatEndStr", "");
        db().insert("tasks", null, cv);
    }

    /** The first column of the first row, as text, or null when there is no row. */
    public static String query(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
