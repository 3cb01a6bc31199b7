/*
 * Shows and saves the setting that controls whether weeks appear in the calendar. onCreate loads
 * the value from the setting table into myApplication.weekview and mchoose, puts it on the switch,
 * and only then attaches a listener that records the user's choice in mchoose alone. The database
 * is written only when the screen is left by the back key or back control and mchoose differs from
 * weekview.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.database.DBManager;

import java.util.Calendar;

public class SettingCalendarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code the handler uses to clear the duodianC tap guard.
     */
    private static final int duodianm = 6602;
    @BindView(R.id.set_calendar_back)
    LinearLayout back_btn;
    @BindView(R.id.week_view_off)
    Switch mSwitch;
    @BindView(R.id.android_calendar)
    RelativeLayout android_calendar;
    @BindView(R.id.jian)
    ImageView you;
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * True while a back tap is being handled. Further taps skip the save and finish until the
     * handler resets it.
     */
    private boolean duodianC = false;
    private int mchoose = 0;

    // Ignores repeated back taps within 500 ms
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onClick removes any pending message before posting a new one, so the guard resets
            // 500 ms after the last tap, not the first.
            if (msg.what == duodianm){
                removeMessages(duodianm);
                duodianC = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_calendar);
        ButterKnife.bind(this);
        // Order matters here: initData reads the value readData loaded, and initView attaches the
        // switch listener only after initData has set the switch.
        readData();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        if (myApplication.weekview == 1){
            mSwitch.setChecked(true);
        }
        else{
            mSwitch.setChecked(false);
        }
    }

    private void initView(){
        back_btn.setOnClickListener(this);
        android_calendar.setOnClickListener(this);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mchoose = 1;
                }
                else{
                    mchoose = 0;
                }
            }
        });
    }

    private void readData(){
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        Cursor cursor = database.query("setting", null, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()){

                // Each row overwrites the value, so with several rows the last one read wins. With
                // no rows, both values keep what they held before.
                myApplication.weekview = cursor.getInt(cursor.getColumnIndex("showWeekInCalendar"));
                mchoose = myApplication.weekview;
            }
        }catch (Exception e){
            Log.e("weekStartAc e",Log.getStackTraceString(e));
        }finally {
            cursor.close();
        }

        manager.CloseDb(database);
    }

    private void save(){
        myApplication.weekview = mchoose;
        // Time is stored in whole seconds, so for example 5999 ms becomes 5.
        long currentTime = Calendar.getInstance().getTimeInMillis()/1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("editTime",currentTime);
        valuesToUpdate.put("showWeekInCalendar",myApplication.weekview);
        valuesToUpdate.put("needSync",1);

        // The update has no where clause, so every row of the setting table receives these values,
        // including needSync set to 1.
        database.update("setting",valuesToUpdate,null,null);
        manager.CloseDb(database);
    }

    @Override
    public void onBackPressed() {
        // Saves only on a real change. For example, turning the switch on while weekview is 0
        // gives mchoose 1 and triggers a write, while toggling back to the starting value writes
        // nothing.
        if (mchoose != myApplication.weekview){
            save();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_calendar_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC){
                    duodianC = true;
                    if (mchoose != myApplication.weekview){
                        save();
                    }
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.android_calendar:
                break;
        }
    }
}
