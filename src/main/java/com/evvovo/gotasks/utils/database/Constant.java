/*
 * Holds the constants shared by the database layer: the storage permission request code and the
 * permissions it asks for, plus the SQL that creates the six tables tasks, project, tag, setting,
 * user and completed. DBHelper runs each create statement when a database is first made, and runs
 * the completed statement again when upgrading an older one. A schema change here must therefore
 * be matched by upgrade steps there.
 */
package com.evvovo.gotasks.utils.database;

import android.Manifest;

public class Constant {

    //SD卡权限标识
    public static final int ARRAY_PERMISSION_CODE=1245;
    //SD卡权限
    public static final String[] PERMS_ARRAY={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};


    // 数据库版本号
    public static int DB_VERSION=1;
    public static final String DB_NAME="ToDoDB";

    /**
     * Every column from isRepeat to repeatEndStr also appears in DBHelper's ALTER TABLE
     * statements, which add these columns to databases made before version 2. A new install gets
     * them here instead, so both lists must stay alike. Times are integer columns, and yes/no
     * fields such as isCompleted are integers too, since SQLite has no boolean type.
     */
    public static final String create_table_task="create table tasks(tasksId text primary key," +
            "chooseDatetime integer," +
            "completedTime integer," +
            "createTime integer," +
            "editTime integer," +
            "isChooseTime integer," +
            "isCompleted integer," +
            "isDelete integer," +
            "projectColorStr text," +
            "projectName text," +
            "projectuuid text," +
            "reminderTime integer," +
            "reminderTimeStr text," +
            "tagAry text," +
            "taskName text," +
            "taskNotes text," +
            "needSync integer," +
            "isRepeat integer," +
            "frequenc integer," +
            "showRepeatStr text," +
            "isCustomRepeat integer," +
            "selectTypeAll text," +
            "weekArry text," +
            "monthArry text," +
            "isLastMonthRepeat integer," +
            "isRepeatEnd integer," +
            "repeatEndCount integer," +
            "repeatEndType text," +
            "repeatEndTime integer," +
            "repeatEndStr text)";

    public static final String create_table_project="create table project(proId text primary key," +
            "createTime integer," +
            "editTime integer," +
            "isDelete integer," +
            "projectColorStr text," +
            "projectName text," +
            "needSync integer)";
    public static final String create_table_tag="create table tag(tagId text primary key," +
            "createTime integer," +
            "editTime integer," +
            "isDelete integer," +
            "tagName text," +
            "needSync integer)";
    public static final String create_table_setting="create table setting(settingId text primary key," +
            "editTime integer," +
            "bage text," +
            "homepage text," +
            "showWeekInCalendar integer," +
            "remindUser integer," +
            "remindDate integer," +
            "remindHour integer," +
            "remindMinute integer," +
            "remindTimeWeek text," +
            "weekStart text," +
            "needSync integer)";
    public static final String create_table_user="create table user(userId text primary key," +
            "editTime integer," +
            "email text," +
            "emailRegisterTime integer," +
            "registerVersion text," +
            "userUID text)";

    /**
     * No foreign keys are declared in any of these tables, so SQLite enforces no link between rows
     * of different tables.
     */
    public static final String create_table_completed="create table completed(completedId text primary key," +
            "editTime integer," +
            "completeTimeStamp integer," +
            "isDelete integer," +
            "completeTimeStr text," +
            "taskuuid text," +
            "needSync integer)";


}
