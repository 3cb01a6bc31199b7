/*
 * Creates and upgrades the app's SQLite file through SQLiteOpenHelper, using the table SQL from
 * Constant. getInstance builds a single helper at version 2. On first open, onCreate makes all six
 * tables; opening a version 1 file instead runs onUpgrade, which adds the completed table and the
 * repeat columns of tasks. DBManager holds this instance and hands out the database.
 */
package com.evvovo.gotasks.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
    public static final String TAG = "DBHelper";  
    /**
     * File name of the database; getInstance always opens this name at version 2.
     */
    public static final String dabase_name="ToDo.db";
    private Context context;
    
    //数据库单例实例。
    private static DBHelper  minstance;

    /**
     * Each ALTER gives a default so rows already in a version 1 tasks table get a value at once,
     * e.g. frequenc 1, selectTypeAll 'Day' and repeatEndType 'Date'.
     */
    private String ADD_COLUMNS_IsRepeat="ALTER TABLE tasks ADD isRepeat INTEGER DEFAULT 0";
    private String ADD_COLUMNS_Frequence="ALTER TABLE tasks ADD frequenc INTEGER DEFAULT 1";
    private String ADD_COLUMNS_showRepeatStr="ALTER TABLE tasks ADD showRepeatStr TEXT DEFAULT ''";
    private String ADD_COLUMNS_isCustomRepeat="ALTER TABLE tasks ADD isCustomRepeat INTEGER DEFAULT 0";
    private String ADD_COLUMNS_selectTypeAll="ALTER TABLE tasks ADD selectTypeAll TEXT DEFAULT 'Day'";
    private String ADD_COLUMNS_weekArry="ALTER TABLE tasks ADD weekArry TEXT DEFAULT ''";
    private String ADD_COLUMNS_monthArry="ALTER TABLE tasks ADD monthArry TEXT DEFAULT ''";
    private String ADD_COLUMNS_isLastMonthRepeat="ALTER TABLE tasks ADD isLastMonthRepeat INTEGER DEFAULT 0";
    private String ADD_COLUMNS_isRepeatEnd="ALTER TABLE tasks ADD isRepeatEnd INTEGER DEFAULT 0";
    private String ADD_COLUMNS_repeatEndCount="ALTER TABLE tasks ADD repeatEndCount INTEGER DEFAULT 1";
    private String ADD_COLUMNS_repeatEndType="ALTER TABLE tasks ADD repeatEndType TEXT DEFAULT 'Date'";
    private String ADD_COLUMNS_repeatEndTime="ALTER TABLE tasks ADD repeatEndTime INTEGER DEFAULT 0";
    private String ADD_COLUMNS_repeatEndStr="ALTER TABLE tasks ADD repeatEndStr TEXT DEFAULT ''";

    //获取单例。
    public static DBHelper getInstance(Context context) {
        if (minstance==null){
            synchronized (DBHelper.class){
                if (minstance==null){
                    // Only the first caller's context is kept; later calls return this instance
                    // whatever context they pass.
                    minstance=new DBHelper(context, dabase_name,2);
                }
            }
        }
        return minstance;
    }

    /**
     *
     * @param context
     * @param name  数据库名称
     * @param version  数据库版本号
     */
    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context=context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install gets the full version 2 schema here, and SQLiteOpenHelper then records
        // version 2, so onUpgrade does not run for it.
        db.execSQL(Constant.create_table_project);
        db.execSQL(Constant.create_table_task);
        db.execSQL(Constant.create_table_tag);
        db.execSQL(Constant.create_table_setting);
        db.execSQL(Constant.create_table_user);
        db.execSQL(Constant.create_table_completed);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper runs this inside one transaction. If any statement fails, for example
        // because a column already exists, the whole step rolls back and the file stays at version
        // 1.
        if (oldVersion < 2) {
            db.execSQL(Constant.create_table_completed);
            db.execSQL(ADD_COLUMNS_IsRepeat);
            db.execSQL(ADD_COLUMNS_Frequence);
            db.execSQL(ADD_COLUMNS_showRepeatStr);
            db.execSQL(ADD_COLUMNS_isCustomRepeat);
            db.execSQL(ADD_COLUMNS_selectTypeAll);
            db.execSQL(ADD_COLUMNS_weekArry);
            db.execSQL(ADD_COLUMNS_monthArry);
            db.execSQL(ADD_COLUMNS_isLastMonthRepeat);
            db.execSQL(ADD_COLUMNS_isRepeatEnd);
            db.execSQL(ADD_COLUMNS_repeatEndCount);
            db.execSQL(ADD_COLUMNS_repeatEndType);
            db.execSQL(ADD_COLUMNS_repeatEndTime);
            db.execSQL(ADD_COLUMNS_repeatEndStr);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws, so opening a file whose version is newer than 2 fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
