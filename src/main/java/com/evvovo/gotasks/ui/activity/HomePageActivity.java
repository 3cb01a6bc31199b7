/*
 * Lets the user pick one of four start pages, showing only the image of the current choice.
 * Tapping a row sets myApplication.homePage right away and refreshes the images. The value present
 * at onCreate is kept in parentPage, and leaving by the back key or the back view saves only when
 * the two differ. Saving logs an event named after the choice and writes homepage, editTime and
 * needSync to the setting table. Only the back view is guarded by the 500 ms click lock that
 * mhandler releases.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;

import java.util.Calendar;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.homepage_back)
    LinearLayout homepage_back;
    @BindView(R.id.homepage_layout)
    RelativeLayout homepage_layout;
    @BindView(R.id.todaypage_layout)
    RelativeLayout todaypage_layout;
    @BindView(R.id.tommorpage_layout)
    RelativeLayout tommorpage_layout;
    @BindView(R.id.calendarpage_layout)
    RelativeLayout calendarpage_layout;
    @BindView(R.id.homepage_img)
    ImageView homepage_img;
    @BindView(R.id.todaypage_img)
    ImageView todaypage_img;
    @BindView(R.id.tommorpage_img)
    ImageView tommorpage_img;
    @BindView(R.id.calendarpage_img)
    ImageView calendarpage_img;
    /**
     * Click lock for the back view, released by mhandler 500 ms after the latest tap.
     */
    private boolean duodianC = false;
    private static final int duodianm = 18002;
    /**
     * The start page at the moment the screen opened. onCreate replaces it with
     * myApplication.homePage, so the "Homepage" default only holds before that.
     */
    private String parentPage = "Homepage";
    private DBManager manager;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        ButterKnife.bind(this);
        initView();
        // Taken before any tap can change homePage, so it is the value to compare against on exit.
        parentPage = myApplication.homePage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        homepage_back.setOnClickListener(this);
        homepage_layout.setOnClickListener(this);
        todaypage_layout.setOnClickListener(this);
        tommorpage_layout.setOnClickListener(this);
        calendarpage_layout.setOnClickListener(this);
    }

    /**
     * Makes the image of the matching name visible and hides the rest. A homePage outside the four
     * names leaves all images as they were.
     */
    private void updateView() {

        if (myApplication.homePage.equals("Homepage")) {
            homepage_img.setVisibility(View.VISIBLE);
            todaypage_img.setVisibility(View.GONE);
            tommorpage_img.setVisibility(View.GONE);
            calendarpage_img.setVisibility(View.GONE);

        }
        if (myApplication.homePage.equals("Today")) {
            homepage_img.setVisibility(View.GONE);
            todaypage_img.setVisibility(View.VISIBLE);
            tommorpage_img.setVisibility(View.GONE);
            calendarpage_img.setVisibility(View.GONE);

        }
        if (myApplication.homePage.equals("Tomorrow")) {
            homepage_img.setVisibility(View.GONE);
            todaypage_img.setVisibility(View.GONE);
            tommorpage_img.setVisibility(View.VISIBLE);
            calendarpage_img.setVisibility(View.GONE);

        }
        if (myApplication.homePage.equals("Calendar")) {
            homepage_img.setVisibility(View.GONE);
            todaypage_img.setVisibility(View.GONE);
            tommorpage_img.setVisibility(View.GONE);
            calendarpage_img.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Logs exactly one event for each of the four known names and none for any other value. The
     * update has no where clause, so every row of setting gets the new homepage; editTime is the
     * current time in whole seconds and needSync is 1.
     */
    private void save() {

        if (myApplication.homePage.equals("Homepage")) {
            UIUtils.logEvent(HomePageActivity.this,"SET3_D_GENERAL_SP_HP");

        }
        if (myApplication.homePage.equals("Today")) {
            UIUtils.logEvent(HomePageActivity.this,"SET3_D_GENERAL_SP_TODAY");

        }
        if (myApplication.homePage.equals("Tomorrow")) {
            UIUtils.logEvent(HomePageActivity.this,"SET3_D_GENERAL_SP_TOMORROW");


        }
        if (myApplication.homePage.equals("Calendar")) {

            UIUtils.logEvent(HomePageActivity.this,"SET3_D_GENERAL_SP_CALENDAR");

        }
        long d = (Calendar.getInstance().getTimeInMillis()) / 1000;

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        Log.e("homepadge", "hompadge=" + d);
        ContentValues values = new ContentValues();
        values.put("editTime", d);
        values.put("homepage", myApplication.homePage);
        values.put("needSync", 1);
        database.update("setting", values, null, null);
        manager.CloseDb(database);
    }

    @Override
    public void onBackPressed() {
        // The choice already sits in myApplication.homePage, so only the database write depends on
        // a change; picking another page and then the original again saves nothing.
        if (!parentPage.equals(myApplication.homePage)) {
            save();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_back:
                Log.e("homepage_back", "homepage_back");
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // Same change check as onBackPressed, applied only on the first tap while the
                    // lock is open.
                    if (!parentPage.equals(myApplication.homePage)) {
                        save();
                    }
                    this.finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Choice rows change the in-memory value at once and write nothing; saving waits until
            // the screen is left.
            case R.id.homepage_layout:
                myApplication.homePage = "Homepage";
                updateView();
                break;
            case R.id.todaypage_layout:
                myApplication.homePage = "Today";
                updateView();
                break;
            case R.id.tommorpage_layout:
                myApplication.homePage = "Tomorrow";
                updateView();
                break;
            case R.id.calendarpage_layout:
                myApplication.homePage = "Calendar";
                updateView();
                break;
        }
    }

    // Re-enables clicks 500 ms after the last one, so repeated taps are ignored.
    private Handler mhandler = new Handler() {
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
