/*
 * Account screen that shows the stored email and offers back, change-password and sign-out
 * buttons, each guarded by the duodianC flag, which a delayed handler message clears. On creation,
 * a background task fills taskBeanList with the ids and repeat flags of open tasks that have
 * reminders. The out button shows SignOutFragment, and outfirstSync schedules a one-off
 * JobScheduleService job. mhandler then polls myApplication.getSync() every second. Once no sync
 * is running, signOut cancels notifications and alarms, empties the local tables, resets the
 * setting and user rows, finishes the screen and signs out of FirebaseAuth. The manager and
 * database fields are written both by the background loader and by clearData.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.ui.fragment.SignOutFragment;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignOutActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled by ButterKnife.bind in onCreate; they stay null until then.
     */
    @BindView(R.id.sign_out_back)LinearLayout mBackBtn;
    @BindView(R.id.out_email)TextView out_email;
    @BindView(R.id.out_progress_bar)RelativeLayout out_progress_bar;
    @BindView(R.id.change_pw)RelativeLayout change_pw;
    @BindView(R.id.out_btn)RelativeLayout out_btn;
    private FragmentManager mFragmentManager;
    private SignOutFragment signOutFragment;
    private TipDialog tipRemindDialog;
    private InboxListRunnable inboxListRunnable;
    /**
     * True while button clicks are ignored; the duodianm message sets it back to false.
     */
    private boolean duodianC=false;
    /**
     * Message code for clearing duodianC; outSync below is the code for one sync poll.
     */
    private static final int duodianm=3490;
    private static final int outSync=5367;
    private NotificationManager mNotificationManager;
    /**
     * Written by InboxListRunnable on a worker thread and read by clearData. While it is empty,
     * clearData cancels no per-task alarms.
     */
    private List<TaskBean> taskBeanList=new ArrayList<>();
    private DBManager manager;
    private SQLiteDatabase database;
    private String email="";
    /**
     * Number of polls that found a sync still running; outfirstSync resets it to 0.
     */
    private int jianceCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_out);
        // Must come before initView, because initView sets listeners on the bound views.
        ButterKnife.bind(this);
        initView();
        // Starts the background load of reminder tasks so that clearData has ids to cancel.
        readTaskData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume; if the key is missing the default "" leaves the label empty.
        email=preferences.getString("userEmail","");
        out_email.setText(email);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Allowing state loss avoids the IllegalStateException that a plain dismiss throws after
        // the state has been saved.
        if(signOutFragment!=null)
            signOutFragment.dismissAllowingStateLoss();
    }

    /**
     * Creates the fragment manager and fragment lazily. The three branches fill in whichever is
     * null, so both are set before isAdded and show are called.
     */
    private void setSignOutDialog() {
        if(mFragmentManager==null&&signOutFragment==null){
            mFragmentManager=getSupportFragmentManager();
            signOutFragment=new SignOutFragment();
        }else if(mFragmentManager==null&&signOutFragment!=null){
            mFragmentManager=getSupportFragmentManager();
        }else if(mFragmentManager!=null&&signOutFragment==null){
            signOutFragment=new SignOutFragment();
        }
        // Skips show while the fragment is already added, so a second tap cannot stack two
        // dialogs.
        if(!signOutFragment.isAdded()){
            if(mFragmentManager.isDestroyed())
                return;
            try{
                // show can throw, for example after the state has been saved; the error is only
                // logged and no dialog appears.
                signOutFragment.show(mFragmentManager,"signOutFragment");
            }catch(Exception e){
                Log.e("newTask","error_newCh= "+ Log.getStackTraceString(e));
            }

        }
    }

    private void initView(){
        out_btn.setOnClickListener(this);
        change_pw.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    public void signOut(){
        // Local data is cleared and the screen finished before the FirebaseAuth session ends, all
        // on the calling thread.
        Log.e("onStringEvent","12222= signOut");
        clearData();
        finish();
        FirebaseAuth.getInstance().signOut();
    }

    public void showRemindTips(String tipText){
        // Each call builds a new dialog and replaces the field; the Yes button only dismisses it.
        tipRemindDialog=new TipDialog(this);
        tipRemindDialog.setTipText(tipText);
        tipRemindDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipRemindDialog.dismiss();
            }
        });
        tipRemindDialog.show();
    }

    // Runs a one-off sync, then polls once a second (up to 10 times) until it finishes before signing out
    public void outfirstSync(){
        // Offline the job cannot start, so the first check would find no sync running and sign
        // out before anything was uploaded.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            showRemindTips(getString(R.string.no_net_string));
            return;
        }
        // The progress bar stays visible until the poll in mhandler either signs out or gives up.
        out_progress_bar.setVisibility(View.VISIBLE);
        startMyServiceOnce();
        // Reset so that a retry after a timeout gets a full set of polls again.
        jianceCount=0;
        mhandler.sendEmptyMessageDelayed(outSync, 1000);
    }

    private void startMyServiceOnce(){
        Log.e("startMyService", "startMyService= ");
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Uses the fixed myApplication.onceJobId. Scheduling again with the same id replaces any
        // pending job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(this, JobScheduleService.class));
        // Not persisted across reboots; it only needs a network of any type.
        builder.setPersisted(false);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    // Cancels all reminders, wipes local data and resets the setting and user rows to defaults
    private void clearData(){
        Log.e("onStringEvent","12222= clearData");
        // Marks sync as not running in myApplication before anything else is cleared.
        myApplication.setSync(false);
        editor.putString("userId","");
        editor.putString("userEmail","");
        // commit writes the blank userId and userEmail synchronously, before the alarms and tables
        // are touched.
        editor.commit();
        getNotificationManager().cancelAll();
        // Cancels the alarms at the fixed ids in UIUtils.notyId, which go through RemindReceiver.
        for (int i=0;i<UIUtils.notyId.length;i++){
            cancelRemind1(UIUtils.notyId[i]);
        }
        for (int i=0;i<taskBeanList.size();i++){
            // Non-repeating tasks have one alarm id and repeating ones have three, the ids the
            // repeat flows schedule: for "42" they come from "4201", "4211" and "4221".
            if (taskBeanList.get(i).isRepeat==0){
                int reminderId=UIUtils.getReminderId(taskBeanList.get(i).tasksId);
                cancelRemind2(reminderId);
            }else{
                int reminderId=UIUtils.getReminderId(taskBeanList.get(i).tasksId+"01");
                cancelRemind2(reminderId);
                reminderId=UIUtils.getReminderId(taskBeanList.get(i).tasksId+"11");
                cancelRemind2(reminderId);
                reminderId=UIUtils.getReminderId(taskBeanList.get(i).tasksId+"21");
                cancelRemind2(reminderId);
            }
        }

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        // A null where clause deletes every row, so these four tables end up empty.
        database.delete("tasks",null,null);
        database.delete("project",null,null);
        database.delete("tag",null,null);
        database.delete("completed",null,null);


        ArrayList<String> remindTimeWeekList=new ArrayList<>();
        // Gson turns the empty list into a JSON array string, the same value StartActivity stores
        // on first launch.
        String remindTimeWeekStr= GsonUtils.getInstance().toJson(remindTimeWeekList);
        Calendar calendar= Calendar.getInstance();
        // Seconds since the epoch, not milliseconds.
        long editTime=calendar.getTimeInMillis()/1000;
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
        // A null where clause resets every setting row to the first-launch defaults, with needSync
        // set to 1.
        database.update("setting",values,null,null);

        ContentValues userValues=new ContentValues();
        userValues.put("userId", myApplication.userCreateId);
        userValues.put("editTime", editTime);
        userValues.put("email", "");
        userValues.put("emailRegisterTime", 0);
        userValues.put("registerVersion", "2.0");
        userValues.put("userUID", "");
        // Blanks the email and UID in every user row and restores the created user id.
        database.update("user",userValues,null,null);
        manager.CloseDb(database);
    }

    private NotificationManager getNotificationManager()
    {
        if (mNotificationManager == null)
        {
            mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Cancels an alarm only if the PendingIntent matches the scheduled one: same receiver class,
     * action and request code. If none exists, getBroadcast creates one, which is then cancelled.
     */
    private void cancelRemind1(int cancelRemindID){
        Log.e("cancelRemind","cancelRemindID= "+cancelRemindID);
        AlarmManager manager = null;
        PendingIntent pi = null;
        Intent intent = new Intent(this, RemindReceiver.class);
        intent.setAction("com.tiny.TodoNotificationRemind");
        // From Android S a mutability flag is required, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, cancelRemindID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
        }else {
            pi = PendingIntent.getBroadcast(this, cancelRemindID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pi);
        // Also cancels the PendingIntent itself, so its broadcast can no longer be sent.
        pi.cancel();
    }

    /**
     * Same steps as cancelRemind1, but targets AlarmReceiver with its own action; the per-task ids
     * in clearData use this method.
     */
    private void cancelRemind2(int cancelRemindID){
        Log.e("cancelRemind","cancelRemindID= "+cancelRemindID);
        AlarmManager manager = null;
        PendingIntent pi = null;
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, cancelRemindID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE );
        }else {
            pi = PendingIntent.getBroadcast(this, cancelRemindID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pi);
        pi.cancel();
    }

    private void readTaskData() {
        inboxListRunnable=new InboxListRunnable();
        ThreadManager.getInstance().exeute(inboxListRunnable);
    }

    // Loads the ids of open tasks that still have a pending reminder
    private class InboxListRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("taskListRunnable","begin");
            manager= DBManager.getIntance(SignOutActivity.this);
            database=manager.openDb();
            if (taskBeanList!=null)
                taskBeanList.clear();
            else
                taskBeanList=new ArrayList<>();
            // Selects tasks that are not deleted and not completed, that have reminderTime above 0
            // and whose reminderTimeStr is not "None".
            Cursor cursor=database.query("tasks",null,"isDelete=? and isCompleted==? and reminderTime>? and reminderTimeStr!=?",
                    new String[]{"0","0","0","None"},null,null,null);
            try{
                // The loop runs on getCount rather than the moveToNext result. Any error, such as
                // a missing column, is logged, and the rows read up to that point are kept.
                cursor.moveToFirst();
                for(int i=0;i<cursor.getCount();i++){
                    TaskBean taskBean=new TaskBean();
                    taskBean.tasksId=(cursor.getString(cursor.getColumnIndex("tasksId")));
                    taskBean.isRepeat=cursor.getInt(cursor.getColumnIndex("isRepeat"));
                    taskBeanList.add(taskBean);
                    cursor.moveToNext();
                }
            }catch(Exception e){
                Log.e("TaskList_e",Log.getStackTraceString(e));
            }finally{
                // Closed in finally so the cursor is released even when a read throws.
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("task_query","taskBeanList.size= "+taskBeanList.size());
        }
    }

    /**
     * Created with the no-argument constructor during construction on the main thread, so messages
     * are handled on the main looper and may touch views.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case outSync:
                    // Drops any queued duplicate so that only one poll is pending at a time.
                    removeMessages(outSync);
                    if (!myApplication.getSync()){
                        out_progress_bar.setVisibility(View.GONE);
                        signOut();
                    }else{
                        // Checks come at about 1 s, 2 s and so on, re-posting while jianceCount is
                        // 10 or less. If the 11th check, at about 11 s, still finds sync running,
                        // polling stops: the progress bar is hidden and the sync tip shown, so
                        // the user can sign out again once the sync has ended.
                        jianceCount++;
                        if (jianceCount<=10) {
                            sendEmptyMessageDelayed(outSync,1000);
                        } else {
                            out_progress_bar.setVisibility(View.GONE);
                            showRemindTips(getString(R.string.sync_tips));
                        }
                    }
                    break;
                case duodianm:
                    // Re-enables clicks after the debounce delay
                    removeMessages(duodianm);
                    duodianC=false;
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each button removes the pending reset, acts only when duodianC is false, then posts the
        // reset 500 ms later. A tap at 0 ms acts; a tap at 300 ms is ignored and moves the reset
        // to 800 ms.
        switch (view.getId()){
            case R.id.sign_out_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC=true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.change_pw:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC=true;
                    startActivity(new Intent(this,ChangePwActivity.class));
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.out_btn:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC=true;
                    setSignOutDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
        }
    }
}
