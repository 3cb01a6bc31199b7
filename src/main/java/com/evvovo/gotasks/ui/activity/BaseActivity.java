/*
 * Shared base for the app's screens. On creation it makes the status bar translucent and
 * immersive, adds the activity to MyApplication.activityList, calls the application's
 * cancelFirebaseCache and opens the goTodo preferences. On every resume it reopens the preferences
 * and copies the system 12/24-hour setting into MyApplication, so subclasses can read preferences
 * and editor once super.onCreate has returned.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

/**
 * 基类
 */

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * The application singleton, taken when the activity object is constructed, before onCreate
     * runs.
     */
    public MyApplication myApplication = MyApplication.getInstance();
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        StatusBarUtil.setImmersiveStatusBar(this, true);
        MyApplication.activityList.add(this);
        myApplication.cancelFirebaseCache();
        initBaseData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("BaseActivity","onResume");

        initBaseData();
        get12_24timeFormat();
    }
    @Override
    protected void onDestroy() {
        Log.e("BaseActivity","onDestroy");
        super.onDestroy();
    }
    /**
     * Called from both onCreate and onResume, so editor is a new Editor after each resume.
     */
    public void initBaseData() {
        preferences = getSharedPreferences("goTodo", MODE_PRIVATE);
        editor = preferences.edit();
    }

    // 0 = 24 小时制, 1 = 12 小时制
    public void get12_24timeFormat() {
        String timeFormat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.TIME_12_24);
        if (timeFormat == null) {
            myApplication.set12_24timeFormat(1);
        } else {
            if (timeFormat.equals("24")) {
                myApplication.set12_24timeFormat(0);
            }
            if (timeFormat.equals("12")) {
                myApplication.set12_24timeFormat(1);
            }
        }
    }
}
