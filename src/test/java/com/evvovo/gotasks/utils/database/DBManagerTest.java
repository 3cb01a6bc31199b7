/*
 * Checks, under Robolectric, that the database DBManager opens holds the six tables the app writes
 * to.
 */
package com.evvovo.gotasks.utils.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.evvovo.gotasks.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void openDbHoldsTheSixTablesTheAppWritesTo() {
        DBManager manager = DBManager.getIntance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = manager.openDb();
        List<String> tables = new ArrayList<>();
        // Only these six names are looked up, sorted by name so the list lines up with the
        // expected one; other tables never appear in it.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name in"
                + " ('completed','project','setting','tag','tasks','user') order by name", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        // Both are closed before the assertion, so a failing check still leaves them released.
        cursor.close();
        manager.CloseDb(db);
        // A missing table shortens the list and fails here.
        assertEquals(Arrays.asList("completed", "project", "setting", "tag", "tasks", "user"), tables);
    }
}
