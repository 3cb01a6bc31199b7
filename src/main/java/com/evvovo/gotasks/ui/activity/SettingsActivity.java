/*
 * Shows the settings screen: it binds the row views, sends each tap through one click handler to
 * another screen, an email chooser, the store listing or a web page, and refreshes state each time
 * the screen resumes. On every resume it reloads the setting table into shared fields on
 * myApplication. It also reads the signed-in user id and email from preferences to label the
 * account row. All taps share one busy flag and a delayed Handler message that clears it, so a
 * burst of taps triggers at most one action. A separate pair of methods can request and launch an
 * in-app review flow.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.SystemUtil;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.setting_done)
    LinearLayout done;
    @BindView(R.id.setting_login_btn)
    RelativeLayout login;
    @BindView(R.id.setting_calendar)
    RelativeLayout calendar;
    @BindView(R.id.setting_general)
    RelativeLayout general;
    @BindView(R.id.setting_reminder)
    RelativeLayout remind;
    @BindView(R.id.setting_feedback)
    RelativeLayout feedback;
    @BindView(R.id.setting_rate)
    RelativeLayout rate;
    @BindView(R.id.user_name)
    TextView user_name;
    @BindView(R.id.privacy)
    TextView privacy;
    @BindView(R.id.terms)
    TextView terms;
    /**
     * Created once in onCreate and used only by the review-flow methods.
     */
    private ReviewManager reviewManager;
    /**
     * Both are reassigned by every readData call, and the database handle is passed back to
     * CloseDb at the end of that call.
     */
    private DBManager manager;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because binding finds the views in the inflated layout;
        // initView then relies on these fields being set.
        ButterKnife.bind(this);
        reviewManager = ReviewManagerFactory.create(this);
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the settings are re-read after returning from any screen opened
        // here, before the account row is drawn.
        readData();
        // Cached in fields because onClick later chooses the sign-in or sign-out screen from uid.
        uid = preferences.getString("userId", "");
        email = preferences.getString("userEmail", "");
        Log.e("settings", "uid= " + uid + " email= " + email);
        // A non-empty uid counts as signed in, so the row shows the email in black; otherwise it
        // shows the generic account label in the juse color.
        if (uid.length() > 0) {
            user_name.setText(email);
            user_name.setTextColor(Color.BLACK);
        } else {
            user_name.setText(getString(R.string.account));
            user_name.setTextColor(getResources().getColor(R.color.juse));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Guards against repeated taps; reset by mhandler after a short delay.
    private boolean duodianC = false;
    /**
     * Message code used both when scheduling the reset and when matching it in mhandler.
     */
    private static final int duodianm = 12002;
    private String uid = "";
    private String email = "";

    private void initView() {
        done.setOnClickListener(this);
        login.setOnClickListener(this);
        calendar.setOnClickListener(this);
        general.setOnClickListener(this);
        remind.setOnClickListener(this);
        feedback.setOnClickListener(this);
        rate.setOnClickListener(this);
        privacy.setOnClickListener(this);
        terms.setOnClickListener(this);
    }

    /**
     * Asks for review info asynchronously and launches the flow only if that request succeeds; a
     * failed request ends here without any feedback.
     */
    private void judgeStar() {
        Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();
        managerInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                startJudgeStar(reviewInfo);
            }
        });
    }

    private void startJudgeStar(ReviewInfo reviewInfo) {
        Log.e("startJudgeStar", "startJudgeStar");
        Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
        // A complete listener fires whether or not the flow succeeded, so this log does not show
        // that a review was made.
        flow.addOnCompleteListener(task -> Log.e("startJudgeStar", "judge satr sucees"));
    }

    /**
     * Copies each column of the setting table into the matching shared field on myApplication. If
     * the table holds several rows, the fields end with the last row's values; with no rows they
     * keep what they had.
     */
    private void readData() {
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        Cursor cursor = database.query("setting", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                myApplication.weekview = cursor.getInt(cursor.getColumnIndex("showWeekInCalendar"));
                myApplication.weekStart = cursor.getString(cursor.getColumnIndex("weekStart"));
                myApplication.homePage = cursor.getString(cursor.getColumnIndex("homepage"));
                myApplication.badge = cursor.getString(cursor.getColumnIndex("bage"));
                myApplication.remindUseSwitch = cursor.getInt(cursor.getColumnIndex("remindUser"));
                myApplication.remindHour = cursor.getInt(cursor.getColumnIndex("remindHour"));
                myApplication.remindMinute = cursor.getInt(cursor.getColumnIndex("remindMinute"));
                myApplication.remindSetTime = cursor.getLong(cursor.getColumnIndex("remindDate"));
                String dataWeek = (cursor.getString(cursor.getColumnIndex("remindTimeWeek")));
                // Reusing the existing list keeps its identity, so code holding a reference to
                // myApplication.remindWeek sees the new days rather than an old list.
                if (myApplication.remindWeek != null) {
                    myApplication.remindWeek.clear();
                } else {
                    myApplication.remindWeek = new ArrayList<>();
                }
                myApplication.remindWeek.addAll(getSqWeek(dataWeek));
                Log.e("onResume", "remindSwitch2= " + myApplication.remindUseSwitch);
            }
        } catch (Exception e) {
            Log.e("weekStartAc e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
        }
        manager.CloseDb(database);
    }

    /**
     * Parses a JSON integer array stored as text, e.g. "[1,3,5]" gives a list of 1, 3, 5; null or
     * empty text gives an empty list, so addAll in readData never receives null.
     */
    private List<Integer> getSqWeek(String week) {
        List<Integer> weeks = new ArrayList<>();
        if (week == null || week.equals("") || week.isEmpty()) {
            return weeks;
        } else {
            weeks.addAll(GsonUtils.getInstance().fromJson(week, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
            return weeks;
        }
    }

    /**
     * Tries the store app first through a market URI restricted to that app's package; if starting
     * it throws, for example because that app is absent, the catch opens the same listing as a web
     * page instead.
     */
    private void openGooglePlay(Context context) {
        try {
            if (context.getPackageName() != null) {
                Uri uri = Uri.parse("market://details?id=com.evvovo.gotasks");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK lets startActivity work even when the given context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.evvovo.gotasks");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Clears the busy flag when the delayed reset message arrives; removeMessages drops any
     * duplicate still queued.
     */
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

    @Override
    public void onClick(View v) {
        // Every case follows the same debounce: cancel the pending reset, act only if not busy,
        // then schedule a reset 500 ms later. Because each tap reschedules it, the flag stays set
        // until 500 ms after the last tap: a tap at 0 ms acts, one at 300 ms is ignored and moves
        // the reset to 800 ms, and one at 900 ms acts again.
        switch (v.getId()) {
            case R.id.setting_done:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_calendar:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    startActivity(new Intent(this, SettingCalendarActivity.class));
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_general:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "SET3_D_GENERAL");
                    Log.e("homepage", "homepadege22= " + myApplication.homePage);
                    startActivity(new Intent(this, GeneralActivity.class));
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_login_btn:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // uid comes from onResume; empty means no signed-in user, so the row leads to
                    // account creation, otherwise to sign-out.
                    if (uid.length() == 0) {
                        UIUtils.logEvent(this, "SET1_D_CREATACCOUNT");
                        startActivity(new Intent(this, EnterEmailActivity.class));
                    } else {
                        UIUtils.logEvent(this, "SET1_D_SIGNOUT_LOGOUT");
                        startActivity(new Intent(this, SignOutActivity.class));
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_reminder:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    Log.e("onResume", "remindSwitch1= " + myApplication.remindUseSwitch);
                    startActivity(new Intent(this, RemindActivity.class));
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_feedback:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "SET5_D_FEEDBACK");
                    String[] TO = {"contact@company.example"};
                    String model = SystemUtil.getSystemModel();
                    String release = SystemUtil.getSystemVersion();
                    String app = UIUtils.getVersionName(this);
                    // SENDTO with a bare mailto: URI limits the chooser to email apps; the
                    // recipient, subject and a body prefilled with device model, OS release and
                    // app version travel as extras.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Go Todo Feedback");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Model:" + model + "\nRelease:" + release + "\nApp:" + app + "\nYour feedback goes here:");
                    startActivity(Intent.createChooser(emailIntent, "Go Todo Feedback"));
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.setting_rate:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "SET6_D_RATE");
                    openGooglePlay(this);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.privacy:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    String url = "https://www.company.example/go-todo-privacy-policy.html";
                    Uri uri = Uri.parse(url);
                    // ACTION_VIEW on an https URI lets the system pick a browser to show the page.
                    Intent pullIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(pullIntent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.terms:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    String url = "https://www.company.example/go-todo-terms-of-service.html";
                    Uri uri = Uri.parse(url);
                    // Opened the same way as the privacy page, through a system-chosen browser.
                    Intent pullIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(pullIntent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }
}
