/*
 * Runs the general settings screen, which has a week-view switch, week-start and start-page
 * labels, and rows that open other settings screens. onCreate binds the views, wires the listeners
 * and loads showWeekInCalendar from the setting table into myApplication.weekview and mchoose, and
 * onResume refreshes the labels from myApplication. Toggling the switch only changes mchoose.
 * Leaving by the back key or the back view writes it to the database only when it differs from
 * myApplication.weekview. All clicks go through one 500 ms lock (duodianC) that mhandler releases,
 * so a burst of quick taps opens at most one screen.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;

import java.util.Calendar;

public class GeneralActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.general_back)
    LinearLayout general_back;
    @BindView(R.id.week_view_off)
    Switch mSwitch;
    @BindView(R.id.pro_set_layout)
    RelativeLayout pro_layout;
    @BindView(R.id.tag_set_layout)
    RelativeLayout tag_layout;
    @BindView(R.id.badge_layout)
    RelativeLayout badge_layout;
    @BindView(R.id.wst_text)
    TextView wst_text;
    @BindView(R.id.homepage_text)
    TextView homepage_text;

    @BindView(R.id.week_start_layout)
    RelativeLayout week_start_layout;
    @BindView(R.id.start_page)
    RelativeLayout startPage_layout;
    /**
     * True while clicks are locked. The first accepted tap sets it, and mhandler clears it once no
     * tap has arrived for 500 ms.
     */
    private boolean duodianC = false;
    /**
     * The what code of the delayed unlock message; handleMessage reacts only to this value.
     */
    private static final int duodianm = 9002;
    /**
     * Pending week-view choice, 1 for on and 0 for off. It is compared with myApplication.weekview
     * to decide whether a save is needed.
     */
    private int mchoose = 0;
    /**
     * Both this and database are fetched again from DBManager for each read or write and closed
     * with CloseDb afterwards, so no connection stays open between calls.
     */
    private DBManager manager;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        ButterKnife.bind(this);
        initView();
        // Sets mchoose and myApplication.weekview to the stored flag, so the screen starts with
        // nothing pending to save.
        readData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because HomePageActivity, opened from here, changes
        // myApplication.homePage, and the label must show the new value on return.
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps myApplication.weekStart, a string "1" to "7", to a day name, with "1" as Sunday; for
     * example "2" gives Monday. Any other value leaves wst_text unchanged. The start-page label
     * shows myApplication.homePage as is, e.g. "Today".
     */
    private void updateView() {
        if (myApplication.weekStart.equals("1")) {
            wst_text.setText("Sunday");

        }
        if (myApplication.weekStart.equals("2")) {
            wst_text.setText("Monday");

        }
        if (myApplication.weekStart.equals("3")) {
            wst_text.setText("Tuesday");

        }
        if (myApplication.weekStart.equals("4")) {
            wst_text.setText("Wednesday");

        }
        if (myApplication.weekStart.equals("5")) {
            wst_text.setText("Thursday");

        }
        if (myApplication.weekStart.equals("6")) {
            wst_text.setText("Friday");

        }
        if (myApplication.weekStart.equals("7")) {
            wst_text.setText("Saturday");

        }
        homepage_text.setText(myApplication.homePage);
    }

    private void initView() {
        // The switch starts checked only when weekview is exactly 1; any other value shows it off.
        if (myApplication.weekview == 1) {
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }
        general_back.setOnClickListener(this);
        week_start_layout.setOnClickListener(this);
        startPage_layout.setOnClickListener(this);
        tag_layout.setOnClickListener(this);
        pro_layout.setOnClickListener(this);
        badge_layout.setOnClickListener(this);
        // The listener only records the choice and writes nothing, so toggling on and then off
        // again leaves nothing to save on exit.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mchoose = 1;

                } else {
                    mchoose = 0;
                }
            }
        });
    }

    /**
     * Reads every row of the setting table, and when there are several the last row wins. An
     * exception stops the loop, keeping whatever was read so far, and is logged. The cursor is
     * closed in every case before the database is closed.
     */
    private void readData() {

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        Cursor cursor = database.query("setting", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                myApplication.weekview = cursor.getInt(cursor.getColumnIndex("showWeekInCalendar"));
                mchoose = myApplication.weekview;
            }
        } catch (Exception e) {
            Log.e("weekStartAc e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
        }
        manager.CloseDb(database);
    }

    /**
     * Copies the choice into myApplication.weekview first, so later checks see no difference, then
     * writes it to every row of setting (the update has no where clause). needSync is set to 1 and
     * editTime to whole seconds, e.g. 1700000000123 ms becomes 1700000000.
     */
    private void save() {
        myApplication.weekview = mchoose;


        long d = (Calendar.getInstance().getTimeInMillis()) / 1000;

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("editTime", d);
        values.put("showWeekInCalendar", myApplication.weekview);
        values.put("needSync", 1);
        database.update("setting", values, null, null);
        manager.CloseDb(database);
    }


    @Override
    public void onBackPressed() {
        // The back key ends up here; the on-screen back view takes the onClick path instead, which
        // also logs an event.
        if (mchoose != myApplication.weekview) {
            save();
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.general_back:
                // Every tap cancels the pending unlock and schedules a new one, so the lock lasts
                // until 500 ms after the latest tap.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;

                    // Logs which way the switch ended up, then saves. When nothing changed,
                    // nothing is logged or written.
                    if (mchoose != myApplication.weekview) {
                        if (mchoose == 1) {
                            UIUtils.logEvent(GeneralActivity.this, "SET2_D_GENERAL_WV_ON");
                        } else {
                            UIUtils.logEvent(GeneralActivity.this, "SET2_D_GENERAL_WV_OFF");

                        }
                        save();
                    }
                    this.finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // The navigation rows use the same lock pattern. Each one starts its screen on top of
            // this one without finishing it.
            case R.id.week_start_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    intent = new Intent(this, WeekStartActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.start_page:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    intent = new Intent(this, HomePageActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tag_set_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    intent = new Intent(this, TagListActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.pro_set_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    intent = new Intent(this, ProListActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }

    // Re-enables clicks 500 ms after the last one, so repeated taps are ignored.
    private Handler mhandler = new Handler() {
        // Clears the lock. removeMessages drops any matching unlock message still queued.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == duodianm) {
                removeMessages(duodianm);
                duodianC = false;
            }
        }
    };

}
