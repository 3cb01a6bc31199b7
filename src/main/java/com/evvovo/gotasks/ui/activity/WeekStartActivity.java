/*
 * Lets the user pick which weekday a week starts on. The choice is held as a string "1" to "7"
 * (Sunday to Saturday) in the application-wide myApplication.weekStart. Tapping a day only changes
 * that shared value and redraws the check icons. The value is written to the setting table only
 * when the user leaves the screen, and only if it differs from the value seen in onCreate. The
 * back button is guarded by a flag plus a delayed Handler message, so a quick double tap cannot
 * save and finish twice.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class WeekStartActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.week_start_back)
    LinearLayout week_start_back;
    @BindView(R.id.week_start_sunday)
    RelativeLayout sunday;
    @BindView(R.id.week_start_monday)
    RelativeLayout monday;
    @BindView(R.id.week_start_tuesday)
    RelativeLayout tuesday;
    @BindView(R.id.week_start_wesday)
    RelativeLayout wesday;
    @BindView(R.id.week_start_thursday)
    RelativeLayout thursday;
    @BindView(R.id.week_start_friday)
    RelativeLayout friday;
    @BindView(R.id.week_start_saturday)
    RelativeLayout saturday;
    /**
     * Set true on the first back tap and reset to false by mhandler 500 ms after the most recent
     * tap; while it is true, further back taps do nothing but push the reset later.
     */
    private boolean duodianC = false;
    /**
     * The what-code for the reset message; it is used both to send and to remove that message.
     */
    private static final int duodianm = 19002;
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * The week-start value at entry, compared on exit to decide whether anything needs saving; its
     * default "1" is replaced in onCreate.
     */
    private String parentWeekStart="1";
    @BindView(R.id.sunday_img)
    ImageView sunday_img;
    @BindView(R.id.monday_img)
    ImageView monday_img;
    @BindView(R.id.tuesday_img)
    ImageView tuesday_img;
    @BindView(R.id.wesday_img)
    ImageView wesday_img;
    @BindView(R.id.thursday_img)
    ImageView thursday_img;
    @BindView(R.id.friday_img)
    ImageView friday_img;
    @BindView(R.id.saturday_img)
    ImageView saturday_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since binding looks up the ids in the
        // window's views, and initView needs those fields to be non-null.
        setContentView(R.layout.activity_week_start);
        ButterKnife.bind(this);
        initView();
        // Captures the value before any tap can change it, so a later mismatch means the user
        // picked a different day here.
        parentWeekStart=myApplication.weekStart;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume so the check icon follows myApplication.weekStart even if it
        // changed elsewhere.
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        week_start_back.setOnClickListener(this);
        sunday.setOnClickListener(this);
        monday.setOnClickListener(this);
        tuesday.setOnClickListener(this);
        wesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);
        saturday.setOnClickListener(this);
    }

    /**
     * Shows exactly one check icon for values "1" to "7" (for example "2" shows only monday_img).
     * Any other value matches no branch and leaves the icons as they were. The numbering matches
     * java.util.Calendar, where SUNDAY is 1 and SATURDAY is 7.
     */
    private void updateView() {
        if(myApplication.weekStart.equals("1")){
            sunday_img.setVisibility(View.VISIBLE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("2")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.VISIBLE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("3")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.VISIBLE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("4")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.VISIBLE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("5")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.VISIBLE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("6")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.VISIBLE);
            saturday_img.setVisibility(View.GONE);
        }
        if(myApplication.weekStart.equals("7")){
            sunday_img.setVisibility(View.GONE);
            monday_img.setVisibility(View.GONE);
            tuesday_img.setVisibility(View.GONE);
            wesday_img.setVisibility(View.GONE);
            thursday_img.setVisibility(View.GONE);
            friday_img.setVisibility(View.GONE);
            saturday_img.setVisibility(View.VISIBLE);
        }
    }

    //保存设置
    private void save(){

        // Logs one analytics event for the chosen day before writing it; a value outside "1" to
        // "7" logs nothing but is still saved below.
        if(myApplication.weekStart.equals("1")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_SU");
        }
        if(myApplication.weekStart.equals("2")){
            UIUtils.logEvent(this, "SET3_D_GENERAL_WSA_M");
        }
        if(myApplication.weekStart.equals("3")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_TU");
        }
        if(myApplication.weekStart.equals("4")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_W");
        }
        if(myApplication.weekStart.equals("5")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_TH");
        }
        if(myApplication.weekStart.equals("6")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_F");
        }
        if(myApplication.weekStart.equals("7")){
            UIUtils.logEvent(this,"SET3_D_GENERAL_WSA_SA");
        }
        // The edit time is stored in whole seconds, e.g. 1700000123456 ms becomes 1700000123.
        long newEditTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        manager= DBManager.getIntance(WeekStartActivity.this);
        database= manager.openDb();
        ContentValues values=new ContentValues();
        values.put("editTime",newEditTime);
        values.put("weekStart",myApplication.weekStart);
        // Marks the row as changed so that code that syncs settings can find it.
        values.put("needSync",1);
        // A null where clause updates every row of the setting table, so all rows receive the same
        // weekStart, editTime and needSync.
        database.update("setting",values,null,null);
        // Closes the database handle that openDb returned, once the update is done.
        manager.CloseDb(database);
    }

    @Override
    public void onBackPressed() {
        // The system back key saves on the same condition as the on-screen back button but has no
        // double-tap guard.
        if(!parentWeekStart.equals(myApplication.weekStart)){
            save();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Any earlier pending reset is cancelled first, so the 500 ms window restarts from
            // this tap. Example: taps at 0 and 300 ms: the first saves and finishes, the second
            // sees duodianC true and only reschedules, and the flag clears at 800 ms.
            case R.id.week_start_back:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC=true;
                    if(!parentWeekStart.equals(myApplication.weekStart)){
                        save();
                    }
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.week_start_sunday:
                // Only changes the in-memory value and redraws; nothing is persisted until the
                // user leaves the screen.
                myApplication.weekStart="1";
                updateView();
                break;
            case R.id.week_start_monday:
                myApplication.weekStart = "2";
                updateView();
                break;
            case R.id.week_start_tuesday:
                myApplication.weekStart = "3";
                updateView();
                break;
            case R.id.week_start_wesday:
                myApplication.weekStart = "4";
                updateView();
                break;
            case R.id.week_start_thursday:
                myApplication.weekStart = "5";
                updateView();
                break;
            case R.id.week_start_friday:
                myApplication.weekStart = "6";
                updateView();
                break;
            case R.id.week_start_saturday:
                myApplication.weekStart = "7";
                updateView();
                break;
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * uses that thread's looper and handleMessage runs there.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==duodianm){
                removeMessages(duodianm);
                // Re-enables the back button once no tap has arrived for 500 ms.
                duodianC=false;
            }
        }
    };
}
