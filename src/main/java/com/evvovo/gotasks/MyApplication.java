/*
 * Holds process-wide app state: the application context, a static list of open activities, and
 * many public mutable fields. Screens read and write those fields to share the current project,
 * tag, reminder, repeat rule and calendar dates, plus the user settings. Callers reach it through
 * getInstance(), which always returns the one instance made by the nested holder class. It also
 * names the Firestore collections the presenters query and supplies a Firestore instance with
 * local persistence turned off.
 */
package com.evvovo.gotasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate to the application context, so getContext() returns null until onCreate has
     * run; setContext can overwrite it at any time.
     */
    private static Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences. Editor editor;
    private CalendarDate selectDate;

    /**
     * Static, so it is shared by every instance; exit() finishes the activities in it but does not
     * remove them from the list.
     */
    public static ArrayList<Activity> activityList = new ArrayList<>();


    //check activity
    public boolean isNewTaskActivity = false;
    public boolean isTaskDetailActivity = false;
    public boolean isMulSelectActivity = false;
    public boolean isMainActivity = false;
    public boolean isSmallCalendar = false;
    public boolean isTagListActivity = false;

    public ProBean mProBean = null;
    public TagBean mTagBean = null;
    public boolean haveUnCompleted = false;
    public String mtime = "";
    public int mhour = 0;
    public int mminute = 0;
    public boolean isChooseTime = false;
    //当前所选项目颜色
    public String pro_color = "#FF5D4F";
    //当前所选项目名
    public String pro_name = "";
    //当前所选标签名
    public String tag_name = "";
    //当前所选提醒
    public String remindStr = "";
    //当前所选提醒时间
    public long remindTime = 0;
    //选择时间时间格式
    private int is12_24tf = 0;
    //点击了哪个按钮搜索
    public String searchBtn = "";

    //settings
    public String remindTimeStr = "";
    public int remindHour = 0;
    public int remindMinute = 0;
    public long remindSetTime = 0;
    public int remindUseSwitch = 0;
    public List<Integer> remindWeek = new ArrayList<>();
    public String weekStart = "1";//0 星期六  1 星期一  2 星期日
    public String homePage = "Homepage";
    public String badge = "None";
    public int weekview = 0;//0 不展示周  1  展示周

    private boolean isSync = false;

    //fireBase
    public String taskColection = "GoTasks_Task";
    /**
     * Firestore collection names. ComListPresenter reads comColection and ProjectListPresenter
     * reads proColection from here, while BatchPresenter writes through its own copies of the same
     * strings, so a rename must change both places.
     */
    public String proColection = "GoTasks_Project";
    public String tagColection = "GoTasks_Tag";
    public String setColection = "GoTasks_Settings";
    public String userColection = "GoTasks_User";
    public String comColection = "GoTasks_CompleteTask";
    public boolean enterEmailViewOff = false;
    //主动推送
    public int alwaysJobId = 25;
    public int onceJobId = 30;

    //json sp key
    public String settingCreateId = "settinfscreate";
    public String userCreateId = "usersscreate";

    //选择项目标签
    public boolean isHideCompleted = false;
    public String pro_id = "";
    public List<TagBean> taglis = new ArrayList<>();
    public String popTips = "";
    public boolean fromRepeatEnd = false;
    //判断点击的如果是新建日期，点击item时判断是否新选择了日期。
    public boolean isClearChooseDate = true;
    public long clickDateTime = 0;
    //----------------------重复功能---------------------------
    //仅针对custom 日重复
    public int selectTypeCus = 0;
    public boolean isRepeat = false;
    public int frequenc = 1;
    public String showRepeatStr = "";
    public boolean isCustomRepeat = false;
    public String selectTypeAll = "Day";
    public List<Integer> weekArry = new ArrayList<>();
    public List<Integer> monthArry = new ArrayList<>();
    public boolean isLastMonthRepeat = false;
    public boolean isRepeatEnd = false;
    public int repeatEndCount = 1;
    public String repeatEndType = "Date";
    public long repeatEndTime = 0;
    public String repeatEndStr = "";
    //---------------------------------------------------------
    //日历多选记录
    public CalendarDate endSelectDate;

    //得到关闭本地缓存的FirebaseFirestore
    private FirebaseFirestore db;
    /**
     * Gets the default FirebaseFirestore, applies settings with persistence disabled, stores it in
     * db and returns it. FirebaseFirestore.getInstance() hands back the same default object each
     * time, so every presenter that calls this shares that instance and its settings.
     */
    public FirebaseFirestore cancelFirebaseCache(){
        db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        db.setFirestoreSettings(settings);
        return db;
    }
    /**
     * 返回静态持有的MyApplication实例
     */
    public static MyApplication getInstance() {
        return inner.instance;
    }

    /**
     * Holder idiom: the JVM creates instance once, with the no-argument constructor, when this
     * class is first used. It is built by this code, not by the Android framework.
     */
    public static class inner {
        public static final MyApplication instance = new MyApplication();
    }

    public MyApplication() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so that classes in secondary dex
        // files can load before onCreate or any other code needs them.
        MultiDex.install(this);
        Log.e("MyApplication", "attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE; one editor is taken here and kept for later writes.
        preferences = getSharedPreferences("goTodo", 0);
        editor = preferences.edit();
    }

    /**
     *
     * 下面是关闭所有Activity的方法
     */

    public void exit() {
        // Null entries are skipped. finish() only asks each activity to close, so the list still
        // holds every activity afterwards.
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i) != null)
                activityList.get(i).finish();
        }
        setSync(false);
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        MyApplication.mContext = mContext;
    }

    public CalendarDate getSelectDate() {
        return selectDate;
    }

    public void setSelectDate(CalendarDate date) {
        selectDate = date;
    }

    public void set12_24timeFormat(int _12_24timeFormat) {
        is12_24tf = _12_24timeFormat;
    }

    public int getIs12_24tf() {
        return is12_24tf;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public boolean getSync() {
        return isSync;
    }
}
