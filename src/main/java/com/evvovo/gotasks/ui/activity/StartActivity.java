/*
 * Launch screen that prepares app state on every resume and then opens MainActivity. If the
 * "goTodo" preferences hold no settingId, it inserts default setting and user rows and stores
 * their ids. Otherwise it copies the homepage, week-view and week-start values from the setting
 * table into MyApplication. Both paths post MSG_Start after 500 ms; its handler starts
 * MainActivity and queues MSG_FINISH to close this screen. onDestroy drops any pending messages,
 * so a destroyed screen launches nothing.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class StartActivity extends AppCompatActivity {
    private static final int MSG_Start=5420;
    private static final int MSG_FINISH=5460;
    /**
     * Fetched once when the activity is constructed; the handler and the DB methods all write
     * through this reference.
     */
    private MyApplication myApplication=MyApplication.getInstance();
    private DBManager manager;
    private SQLiteDatabase database;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Registers this activity in MyApplication's shared activityList.
        MyApplication.activityList.add(this);
        myApplication.cancelFirebaseCache();
        preferences = getSharedPreferences("goTodo", MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userIds=preferences.getString("userId","");
        // A settingId longer than zero means the first-launch rows were already written.
        if(!judgePreferHave()){
            createSettingsAndUser();
            mhandler.sendEmptyMessageDelayed(MSG_Start,500);
        }else{
            readData();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending MSG_Start or MSG_FINISH, so MainActivity is not started after this
        // screen is destroyed.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private String userIds="";
    private String settingId="";
    private boolean judgePreferHave(){
        userIds=preferences.getString("userId","");
        settingId=preferences.getString("settingId","");
        Log.e("judgePreferHave","settingId= "+settingId);
        // Only settingId decides the result; userIds is read but does not affect it.
        return  settingId.length()>0;
    }

    // First launch: inserts the default setting and user rows and remembers their ids
    private void createSettingsAndUser(){
            Log.e("homepage", "createSettings= ");
            Calendar calendar= Calendar.getInstance();
            // Edit time is stored in seconds, as in SignOutActivity.clearData.
            long editTime=calendar.getTimeInMillis()/1000;
            manager= DBManager.getIntance(this);
            database=manager.openDb();
            ArrayList<String> remindTimeWeekList=new ArrayList<>();
            String remindTimeWeekStr= GsonUtils.getInstance().toJson(remindTimeWeekList);
            ContentValues values=new ContentValues();
            values.put("settingId", myApplication.settingCreateId);
            values.put("editTime", editTime);
            values.put("bage", "None");
            values.put("homepage", "Homepage");
            values.put("showWeekInCalendar", 0);
            values.put("remindUser", 0);
            values.put("remindDate", 0);
            values.put("remindHour", 0);
            values.put("remindMinute", 0);
            values.put("remindTimeWeek", remindTimeWeekStr);
            values.put("weekStart","1");
            values.put("needSync", 1);
            // These defaults match the values SignOutActivity.clearData writes back on sign-out.
            database.insert("setting",null,values);
            ContentValues userValues=new ContentValues();
            userValues.put("userId", myApplication.userCreateId);
            userValues.put("editTime", editTime);
            userValues.put("email", "");
            userValues.put("emailRegisterTime", 0);
            userValues.put("registerVersion", "2.0");
            userValues.put("userUID", "");
            database.insert("user",null,userValues);
            manager.CloseDb(database);
            editor.putString("settingId", myApplication.settingCreateId);
            editor.putString("userCreateId", myApplication.userCreateId);
            // commit is synchronous, so on the next resume judgePreferHave finds settingId and
            // readData runs instead.
            editor.commit();
    }

    private void readData() {
        manager= DBManager.getIntance(this);
        database=manager.openDb();
        // Reads all setting rows; with several rows the last one wins, and with none the
        // MyApplication fields stay unchanged.
        Cursor cursor=database.query("setting",null,null,null,null,null,null);
        try{
            while(cursor.moveToNext()){
                myApplication.homePage=cursor.getString(cursor.getColumnIndex("homepage"));
                myApplication.weekview=cursor.getInt(cursor.getColumnIndex("showWeekInCalendar"));
                myApplication.weekStart=cursor.getString(cursor.getColumnIndex("weekStart"));
            }
        }catch(Exception e){
            Log.e("starActivity_e",Log.getStackTraceString(e));
        }finally{
            cursor.close();
        }
        manager.CloseDb(database);
        mhandler.sendEmptyMessageDelayed(MSG_Start,500);
    }

    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_Start:
                    removeMessages(MSG_Start);
                    Log.e("homepage","homepadege= "+myApplication.homePage);
                    Intent startIntent=new Intent(StartActivity.this,MainActivity.class);
                    startActivity(startIntent);
                    // Finishing is queued as a separate message, so it runs after startActivity
                    // has returned.
                    sendEmptyMessage(MSG_FINISH);
                    break;
                case MSG_FINISH:
                    removeMessages(MSG_FINISH);
                    finish();
                    break;
            }
        }
    };
}
