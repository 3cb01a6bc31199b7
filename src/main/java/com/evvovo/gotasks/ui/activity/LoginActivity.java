/*
 * Login screen that signs in with email and password through Firebase Auth, then replaces the
 * local SQLite data with the account's cloud copy. When the screen opens, InboxListRunnable reads
 * the local tables to learn whether any data exists (dataCount) and which task alarms will need
 * cancelling (taskBeanList). A successful sign-in runs clearData, which cancels notifications and
 * alarms, empties the tables and resets the setting and user rows. A download chain then starts:
 * settings, user, tasks, completed, projects, tags. Each presenter callback stores its result in a
 * field and hands a runnable to ThreadManager; the runnable writes the rows and posts a message to
 * myHandler, which requests the next list. The tag_finish step saves the uid and closes the
 * screen.
 */
package com.evvovo.gotasks.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.Model.ComListView;
import com.evvovo.gotasks.Model.ProListView;
import com.evvovo.gotasks.Model.SettingsView;
import com.evvovo.gotasks.Model.TagListView;
import com.evvovo.gotasks.Model.TaskListView;
import com.evvovo.gotasks.Model.UserView;
import com.evvovo.gotasks.Presenter.ComListPresenter;
import com.evvovo.gotasks.Presenter.ProjectListPresenter;
import com.evvovo.gotasks.Presenter.SettingsPresenter;
import com.evvovo.gotasks.Presenter.TagListPresenter;
import com.evvovo.gotasks.Presenter.TaskListPresenter;
import com.evvovo.gotasks.Presenter.UserPresenter;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedFireBean;
import com.evvovo.gotasks.beans.ProFireBean;
import com.evvovo.gotasks.beans.SettingFireBean;
import com.evvovo.gotasks.beans.TagFireBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.beans.TaskFireBean;
import com.evvovo.gotasks.beans.UserBean;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the six list and view callbacks so that the presenters created in initView report
 * their downloads back to this activity, and View.OnClickListener for the four tappable views.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TaskListView,
        UserView, ProListView, TagListView, SettingsView, ComListView {

    @BindView(R.id.login_back)
    LinearLayout mbackBtn;
    @BindView(R.id.login_pw_show)
    ImageView pw_show;
    @BindView(R.id.login_pw_edt)
    EditText pw_edt;
    @BindView(R.id.login_progress_bar)
    RelativeLayout login_progress_bar;
    @BindView(R.id.forget_pw_text)
    TextView forget_pw_text;
    @BindView(R.id.sign_layout)
    RelativeLayout sign_layout;

    @BindView(R.id.sign_text)
    TextView sign_text;
    @BindView(R.id.login_email)
    TextView email;

    /**
     * Tap lock shared by the back, forgot-password and sign-in buttons: true from an accepted tap
     * until the duodianm message arrives 500 ms after the last tap.
     */
    private boolean duodianC = false;
    /**
     * Current password text, kept in step with the field by the TextWatcher in initView and passed
     * to login.
     */
    private String pw = "";
    /**
     * Email loaded from preferences in initData; it is only displayed, and it is the address used
     * for sign-in.
     */
    private String email_text = "";
    private boolean show_pw = false;
    /**
     * True while the password field is empty or a sign-in is under way, so sign-in taps are
     * ignored; false means a tap may start a sign-in.
     */
    private boolean hasClicked = true;
    /**
     * Message codes for myHandler. Each runnable posts one when its table is written, and the
     * handler starts the next download; duodianm only releases the tap lock.
     */
    private static final int setting_finish = 5027;
    private static final int task_finish = 5029;
    private static final int duodianm = 5020;
    private static final int pro_finish = 5037;
    private static final int com_finish = 5039;
    private static final int tag_finish = 5047;
    private static final int user_finish = 5079;
    private static final int database_lis = 5017;
    /**
     * Shared by clearData and every runnable, each of which reopens and closes the database
     * through these fields. The chain runs one writer at a time because each fetch is requested
     * only after the previous runnable has posted its message.
     */
    private DBManager manager;
    private TaskListPresenter taskListPresenter;
    private ProjectListPresenter projectListPresenter;
    private ComListPresenter comListPresenter;
    private TagListPresenter tagListPresenter;
    private SettingsPresenter settingsPresenter;
    private UserPresenter userPresenter;
    private InboxListRunnable inboxListRunnable;
    private SettingsRunnable settingsRunnable;
    private UserRunnable userRunnable;
    private TaskRunnable taskRunnable;
    private ProRunnable proRunnable;
    private ComRunnable comRunnable;
    private TagRunnable tagRunnable;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private NotificationManager mNotificationManager;
    private PendingIntent pi;
    private String uid = "";
    /**
     * Filled by InboxListRunnable with only the id and repeat flag of each task that may still
     * have an alarm, and read by clearData to cancel those alarms.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    private List<TaskBean> taskCountList = new ArrayList<>();
    /**
     * Downloaded rows waiting to be written. Each success callback refills its list, and the
     * matching runnable reads it.
     */
    private List<TaskFireBean> fireTaskLis = new ArrayList<>();
    private List<CompletedFireBean> fireComLis = new ArrayList<>();
    private List<ProFireBean> fireProLis = new ArrayList<>();
    private List<TagFireBean> fireTagLis = new ArrayList<>();
    /**
     * Holds a default object until onSettingsSuccess replaces it; SettingsRunnable treats an
     * editTime of 0 as "no settings stored in the cloud".
     */
    private SettingFireBean fireSetting = new SettingFireBean();
    private UserBean fireUser = new UserBean();
    private SQLiteDatabase database;
    /**
     * Set to 1 by InboxListRunnable when any local task, project, tag or completed row exists; a
     * value above 0 makes sign-in ask for confirmation first. It stays 0 until that runnable has
     * counted.
     */
    private int dataCount = 0;
    private TipDialog tipNullDialog;
    private DeleteDialog haveDataDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initData and initView touch them, and the presenters must
        // exist before any download callback can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initData();
        initView();

        // Counts the local data and collects reminder ids right away, so both are ready when the
        // user taps sign in.
        readTaskData();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Nulling the presenters stops the download chain at its next handler step, because each
        // handler case checks its presenter for null before requesting the next list.
        super.onDestroy();
        if (taskListPresenter != null) {
            taskListPresenter = null;
        }
        if (projectListPresenter != null) {
            projectListPresenter = null;
        }
        if (comListPresenter != null) {
            comListPresenter = null;
        }
        if (tagListPresenter != null) {
            tagListPresenter = null;
        }
        if (settingsPresenter != null) {
            settingsPresenter = null;
        }
        if (userPresenter != null) {
            userPresenter = null;
        }

    }

    private void initData() {
        // Shows the saved email and starts with the password masked, matching show_pw = false.
        mAuth = FirebaseAuth.getInstance();
        email_text = preferences.getString("email", "");
        email.setText(email_text);
        show_pw = false;
        pw_show.setBackgroundResource(R.mipmap.hide_completed);
    }

    private void initView() {
        // Each presenter gets this activity as its view and reports back through the matching
        // on...Success or on...Failed method.
        taskListPresenter = new TaskListPresenter(this);
        projectListPresenter = new ProjectListPresenter(this);
        comListPresenter = new ComListPresenter(this);
        tagListPresenter = new TagListPresenter(this);
        settingsPresenter = new SettingsPresenter(this);
        userPresenter = new UserPresenter(this);

        forget_pw_text.setOnClickListener(this);
        pw_show.setOnClickListener(this);
        mbackBtn.setOnClickListener(this);
        sign_layout.setOnClickListener(this);


        UIUtils.setNoSpace(pw_edt);
        pw_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the cursor at the end of the text after every change.
                pw_edt.setSelection(editable.toString().length());
                pw = editable.toString();
                // A non-empty password turns the sign-in button active and clears hasClicked.
                // Clearing the field greys the button and sets hasClicked, so taps are ignored.
                // Any edit also re-enables the button after a too-short-password tip.
                if (pw.length() > 0) {
                    sign_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                    sign_text.setTextColor(getResources().getColor(R.color.main_white));
                    hasClicked = false;
                } else {
                    sign_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    sign_text.setTextColor(getResources().getColor(R.color.qianhui));
                    hasClicked = true;
                }
            }
        });
    }

    private void readTaskData() {
        // The reading runs through ThreadManager; its results reach clearData and onClick through
        // the taskBeanList and dataCount fields.
        inboxListRunnable = new InboxListRunnable();
        ThreadManager.getInstance().exeute(inboxListRunnable);
    }

    private NotificationManager getNotificationManager() {
        // Looks up the system service once and caches it.
        if (mNotificationManager == null){
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * 取消提醒
     */
    private void cancelRemind1(int cancelRemindID) {
        // Cancels one general reminder. An alarm is removed only if this PendingIntent matches the
        // one it was scheduled with: same receiver class, action and request code
        // (cancelRemindID). Extras are not part of the match, so none are set here.
        Log.e("cancelRemind","cancelRemindID= "+cancelRemindID);
        //新建intent
        Intent intent = new Intent(this, RemindReceiver.class);
        intent.setAction("com.tiny.TodoNotificationRemind");
        PendingIntent pi1;
        // API 31 and later require an explicit mutability flag on every PendingIntent, so
        // FLAG_IMMUTABLE is added there.
        if(android.os.Build.VERSION.SDK_INT >= 31) {
            pi1 = PendingIntent.getBroadcast(this, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pi1 = PendingIntent.getBroadcast(this, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // 获取闹钟管理器
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 取消闹钟
        am.cancel(pi1);
        // 取消PendingIntent
        pi1.cancel();
    }

    /**
     * Cancels one task alarm. The receiver class and action equal those in setRemindTask, so with
     * the same id this matches and removes an alarm scheduled there.
     */
    private void cancelRemind2(int cancelRemindID) {
        Log.e("cancelRemind","cancelRemindID2= "+cancelRemindID);
        //新建intent
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pi1;
        if(android.os.Build.VERSION.SDK_INT >= 31) {
            pi1 = PendingIntent.getBroadcast(this, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pi1 = PendingIntent.getBroadcast(this, cancelRemindID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // 获取闹钟管理器
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 取消闹钟
        am.cancel(pi1);
        // 取消PendingIntent
        pi1.cancel();
    }

    private void clearData() {
        // Removes every shown notification, then each reminder id listed in UIUtils.notyId, then
        // the alarms of the tasks found when the screen opened.
        getNotificationManager().cancelAll();
        for (int i = 0; i < UIUtils.notyId.length; i++) {
            cancelRemind1(UIUtils.notyId[i]);
        }

        for (int j = 0; j < taskBeanList.size(); j++) {
            if (taskBeanList.get(j).isRepeat == 0) {
                cancelRemind2(UIUtils.getReminderId(taskBeanList.get(j).tasksId));
            } else {
                // Repeating tasks have up to three alarms, keyed by the task id with "01", "11" or
                // "21" appended. These suffixes must match the ones used when the alarms were
                // scheduled, or the alarms stay set.
                cancelRemind2(UIUtils.getReminderId(taskBeanList.get(j).tasksId + "01"));
                cancelRemind2(UIUtils.getReminderId(taskBeanList.get(j).tasksId + "11"));
                cancelRemind2(UIUtils.getReminderId(taskBeanList.get(j).tasksId + "21"));

            }
        }

        // Runs on the Firebase callback's thread, right after sign-in succeeds and before any
        // cloud data arrives, so from here on the old local rows are gone whether or not the
        // download chain finishes.
        manager = DBManager.getIntance(LoginActivity.this);
        database = manager.openDb();
        // A null where clause deletes every row, including rows marked deleted.
        database.delete("tasks", null, null);
        database.delete("project", null, null);
        database.delete("tag", null, null);
        database.delete("completed", null, null);
        List<String> remindTime = new ArrayList<>();
        String remindTimeWeek = null;
        // Gson encodes the empty list as "[]", so the reset setting has no weekdays selected.
        remindTimeWeek = GsonUtils.getInstance().toJson(remindTime);

        long curTime = Calendar.getInstance().getTimeInMillis();
        // Milliseconds to whole seconds, e.g. 1700000000123 becomes 1700000000; editTime columns
        // hold seconds.
        long curTimeSecond = curTime / 1000;
        ContentValues setting_cv = new ContentValues();
        setting_cv.put("settingId", myApplication.settingCreateId);
        setting_cv.put("editTime", curTimeSecond);
        setting_cv.put("bage", "None");
        setting_cv.put("homepage", "Homepage");
        setting_cv.put("showWeekInCalendar", 0);
        setting_cv.put("remindUser", 0);
        setting_cv.put("remindDate", 0);
        setting_cv.put("remindHour", 0);
        setting_cv.put("remindMinute", 0);
        setting_cv.put("remindTimeWeek", remindTimeWeek);
        setting_cv.put("weekStart", "1");
        setting_cv.put("needSync", 1);

        // An update with no where clause rewrites every setting row in place, keeping the row that
        // already exists, and resets it to defaults with the application's settingCreateId. It is
        // marked needSync = 1.
        database.update("setting", setting_cv, null, null);

        ContentValues cv2 = new ContentValues();
        // The user row gets the application's userCreateId and an empty email and uid.
        // UserRunnable later fills the cloud fields but leaves userId as set here.
        cv2.put("userId", myApplication.userCreateId);
        cv2.put("editTime", curTimeSecond);
        cv2.put("email", "");
        cv2.put("emailRegisterTime", 0);
        cv2.put("registerVersion", "2.0");
        cv2.put("userUID", "");

        database.update("user", cv2, null, null);
        manager.CloseDb(database);
    }

    private void updateDataToLocal() {
        // Shows the progress bar, which stays visible until the tag_finish step hides it.
        login_progress_bar.setVisibility(View.VISIBLE);
        Log.e("Login", "updateDataToLocal");
        // Starts the chain with the settings; with an empty uid nothing is requested and the chain
        // never begins.
        if (uid.length() != 0 && settingsPresenter != null) {
            settingsPresenter.getSettings(uid);
        }

    }

    @SuppressLint("LongLogTag")
    private void login(final String email, final String pw) {
        Log.e("login", "login()");
        // The listener is bound to this activity, so Firebase delivers onComplete on the main
        // thread and drops it once the activity stops.
        mAuth.signInWithEmailAndPassword(email, pw)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e("login", "login——onComplete");
                            // Sign in success, update UI with the signed-in user's information
                            user = mAuth.getCurrentUser();
                            // uid keys every later download and is saved under "userId" only when
                            // the whole chain ends.
                            uid = user.getUid();
                            editor.putString("userEmail", user.getEmail());
                            editor.commit();
                            // Data is cleared before the download starts, so the runnables insert
                            // into empty tables and no row from the old data remains.
                            clearData();
                            updateDataToLocal();
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.e("login", "login exception= " + task.getException());
                            // Re-enables the sign-in button so the user can try again.
                            hasClicked = false;
                            // Each check looks for a string resource's text inside the exception's
                            // toString. More than one may match, which opens one dialog per match;
                            // an exception matching none shows nothing.
                            if (task.getException().toString().contains(getResources().getString(R.string.pw_user_wrong_e))) {
                                showNullTips(getResources().getString(R.string.pw_user_wrong));
                            }

                            if (task.getException().toString().contains(getResources().getString(R.string.nouser_e))) {
                                showNullTips(getResources().getString(R.string.nouser));
                            }

                            if (task.getException().toString().contains(getResources().getString(R.string.email_firabase_errorStr))) {
                                showNullTips(getResources().getString(R.string.pw_user_wrong));
                            }

                            if (task.getException().toString().contains(getResources().getString(R.string.firebase_error))) {
                                showNullTips(getResources().getString(R.string.firebase_login_error));
                            }
                        }
                    }
                });
    }

    /**
     * 先本地登录的tip
     */
    private void showHaveDataTips(String tipText) {
        // Confirmation shown when local data exists: signing in replaces that data with the
        // account's copy.
        haveDataDialog = new DeleteDialog(this);
        haveDataDialog.setTipText(tipText);
        haveDataDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                haveDataDialog.dismiss();
                // The current time in seconds is formatted without seconds and parsed back,
                // truncating it to the minute, e.g. 12:34:56 becomes 12:34. That value is stored
                // as "syncTime" before signing in.
                long curTime = Calendar.getInstance().getTimeInMillis();
                long curTimeSecond = curTime / 1000;
                String curTimeStr = UIUtils.timeStampToString(curTimeSecond + "", "MMM dd, yyyy HH:mm");
                long curSynce_create = UIUtils.StringTotimeStamp(curTimeStr, "MMM dd, yyyy HH:mm");
                editor.putLong("syncTime", curSynce_create);
                editor.commit();
                // Uses the stored email and the current password field text.
                login(email_text, pw);
            }
        });

        haveDataDialog.setNoOnclickListener(new DeleteDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                haveDataDialog.dismiss();
                // Declining re-enables the sign-in button without touching any data.
                hasClicked = false;
            }
        });
        haveDataDialog.show();
    }

    private void showNullTips(String tipText) {
        // Each call creates a new dialog and stores it in tipNullDialog; the OK button dismisses
        // the dialog that field refers to.
        tipNullDialog = new TipDialog(this);
        tipNullDialog.setTipText(tipText);
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }

    @Override
    public void onSettingsSuccess(SettingFireBean settingFireBean, boolean success) {
        Log.e("gglogin", "set_mBeans= " + settingFireBean);
        // Stored before the runnable starts, because SettingsRunnable reads the field rather than
        // a parameter.
        fireSetting = settingFireBean;

        // The success flag is not used; any delivered bean moves the chain on.
        settingsRunnable = new SettingsRunnable();
        ThreadManager.getInstance().exeute(settingsRunnable);
    }

    @Override
    public void onSettingsFailed(String s) {

    }

    @Override
    public void onUserSuccess(UserBean userBean, boolean success) {
        // Kept in fireUser for UserRunnable, which writes it into the user table and then posts
        // user_finish.
        fireUser = userBean;

        userRunnable = new UserRunnable();
        ThreadManager.getInstance().exeute(userRunnable);
    }

    @Override
    public void onUserFailed(String s) {

    }

    @Override
    public void onTaskListSuccess(List<TaskFireBean> taskBeans, boolean b) {
        Log.e("gglogin", "task_mBeans= " + taskBeans.size());
        // The list is refilled in place rather than replaced, so TaskRunnable always reads the
        // latest download.
        if (fireTaskLis != null) {
            fireTaskLis.clear();
        } else {
            fireTaskLis = new ArrayList<>();
        }

        fireTaskLis.addAll(taskBeans);

        taskRunnable = new TaskRunnable();
        ThreadManager.getInstance().exeute(taskRunnable);

    }

    @Override
    public void onTaskListFailed(String s) {

    }

    @Override
    public void onComListSuccess(List<CompletedFireBean> list, boolean b) {
        if (fireComLis != null) {
            fireComLis.clear();
        } else {
            fireComLis = new ArrayList<>();
        }

        fireComLis.addAll(list);
        // Before storage, each completion time is replaced by UIUtils.getDayEnd of it. Each record
        // also gets a completedId of taskuuid, "_", completeTimeStr, e.g. "a1" and "s" give
        // "a1_s".
        for (int i = 0; i < fireComLis.size(); i++) {
            long completeTime = fireComLis.get(i).completeTimeStamp;
            long dayEnd = UIUtils.getDayEnd(completeTime);
            fireComLis.get(i).completeTimeStamp = dayEnd;

            String completedId = fireComLis.get(i).taskuuid + "_" + fireComLis.get(i).completeTimeStr;
            fireComLis.get(i).completedId = completedId;
        }

        comRunnable = new ComRunnable();
        ThreadManager.getInstance().exeute(comRunnable);
    }

    @Override
    public void onComListFailed(String s) {

    }

    @Override
    public void onProListSuccess(List<ProFireBean> proFireBeans, boolean b) {
        // Same refill as the task list; ProRunnable reads fireProLis once it starts.
        if (fireProLis != null) {
            fireProLis.clear();
        } else {
            fireProLis = new ArrayList<>();
        }

        fireProLis.addAll(proFireBeans);
        proRunnable = new ProRunnable();
        ThreadManager.getInstance().exeute(proRunnable);
    }

    @Override
    public void onProListFailed(String s) {

    }

    @Override
    public void onTagListSuccess(List<TagFireBean> tagFireBeans, boolean b) {
        // Same refill; TagRunnable reads fireTagLis and ends the chain.
        if (fireTagLis != null) {
            fireTagLis.clear();
        } else {
            fireTagLis = new ArrayList<>();
        }
        fireTagLis.addAll(tagFireBeans);


        tagRunnable = new TagRunnable();
        ThreadManager.getInstance().exeute(tagRunnable);
    }

    @Override
    public void onTagListFailed(String s) {

    }

    private void setRemindTask(long remindTimeStamp, int notyId, String reminderTimeStr, String taskName) {
        Log.e("setRemind","setnotyId= "+notyId);
        // Only future reminders are scheduled. getCurTimeNoS() is scaled by 1000 to compare with
        // the millisecond timestamp; a time already past sets no alarm.
        if (remindTimeStamp >= UIUtils.getCurTimeNoS() * 1000) {
            Intent intent = new Intent(this, AlarmReceiver.class);
            // Receiver class and action must equal those in cancelRemind2, or later cancels with
            // the same id will not find this alarm.
            intent.setAction("com.tiny.TodoNotification");
            intent.putExtra("taskTime", reminderTimeStr);
            intent.putExtra("remindTaskName", taskName);
            intent.putExtra("todoNotyId", notyId);
            //Api level 12以上使用下面这段
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            if (Build.VERSION.SDK_INT >= 31){
                // The notyId request code keys the alarm, so each task has one slot.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing match, so setting the
                // same id twice leaves one alarm carrying the newer name and time.
                pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP fires at a wall-clock time in milliseconds and wakes the device. A later
            // set with an equal PendingIntent replaces this alarm.
            am.set(AlarmManager.RTC_WAKEUP, remindTimeStamp, pi);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_pw_show:
                // Switches the password between plain and masked text and swaps the eye icon to
                // match.
                if (!show_pw) {
                    show_pw = true;
                    pw_edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pw_show.setBackgroundResource(R.mipmap.show_completed);
                } else {
                    show_pw = false;
                    pw_edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pw_show.setBackgroundResource(R.mipmap.hide_completed);
                }
                break;

            case R.id.login_back:
                // Removing the pending unlock first makes each tap restart the 500 ms window. For
                // example, taps at 0 and 300 ms: the first acts, the second is ignored, and the
                // lock lifts at 800 ms.
                myHandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                myHandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.forget_pw_text:
                myHandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    Intent forget_intent = new Intent(this, ForgetPwActivity.class);
                    startActivity(forget_intent);
                }
                myHandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.sign_layout:
                myHandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(LoginActivity.this, "SET1_D_SIGNIN");
                    // getActiveNetworkInfo returns null when no network is active, which counts as
                    // offline.
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo;
                    mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                    boolean isConnected = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
                    if (isConnected) {
                        // hasClicked is true while the password field is empty or a sign-in is
                        // under way. This stops repeated sign-ins. Login failure resets it to
                        // false. The 500 ms unlock is still posted, so the next tap acts.
                        if (hasClicked) {
                            myHandler.sendEmptyMessageDelayed(duodianm, 500);
                            return;
                        }
                        // Set before the length check. A too-short password therefore leaves the
                        // button locked until the password text changes and the TextWatcher clears
                        // the flag.
                        hasClicked = true;

                        // A length check against 6 characters is the only local validation of the
                        // password.
                        if (pw.length() < 6) {
                            showNullTips("Password must be at least 6 characters.");
                        } else {
                            // If local data exists, the user must confirm in showHaveDataTips
                            // before the sign-in starts.
                            if (dataCount > 0) {
                                showHaveDataTips(getString(R.string.have_data));
                            } else {
                                // Same minute-truncated syncTime as in showHaveDataTips, written
                                // before login so both paths store it.
                                long curTime = Calendar.getInstance().getTimeInMillis();
                                long curTimeSecond = curTime / 1000;
                                String curTimeStr = UIUtils.timeStampToString(curTimeSecond + "", "MMM dd, yyyy HH:mm");
                                long curSynce_create = UIUtils.StringTotimeStamp(curTimeStr, "MMM dd, yyyy HH:mm");
                                editor.putLong("syncTime", curSynce_create);
                                editor.commit();
                                login(email_text, pw);
                            }
                        }
                    } else {
                        showNullTips(getString(R.string.no_net_string));

                    }
                }
                myHandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            default:
                break;
        }
    }

    /**
     * Created with no Looper, so it binds to the thread that constructs the activity, the main
     * thread. Messages posted by the runnables are therefore handled there, where views may be
     * touched.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each step requests the next list: settings, then user, tasks, completed, projects,
            // tags. The runnable for that list posts the next code. Removing the message's own
            // code first drops any duplicate still queued.
            switch (msg.what) {
                case user_finish:
                    Log.e("Login", "user_finish");
                    removeMessages(user_finish);
                    if (uid.length() != 0 && taskListPresenter != null) {
                        taskListPresenter.getTaskNDList(uid);
                    }

                    break;
                case setting_finish:
                    Log.e("Login", "setting_finish");
                    removeMessages(setting_finish);
                    if (uid.length() != 0 && userPresenter != null) {
                        userPresenter.getUser(uid);
                    }

                    break;
                case task_finish:
                    Log.e("Login", "task_finish");
                    removeMessages(task_finish);
                    if (uid.length() != 0 && comListPresenter != null) {
                        comListPresenter.getComList(uid);
                    }

                    break;

                case com_finish:
                    removeMessages(com_finish);
                    if (uid.length() != 0 && projectListPresenter != null) {
                        projectListPresenter.getProNDList(uid);
                    }

                    break;
                case pro_finish:
                    Log.e("Login", "pro_finish");
                    removeMessages(pro_finish);
                    if (uid.length() != 0 && tagListPresenter != null) {
                        tagListPresenter.getTagNDList(uid);
                    }
                    break;
                case tag_finish:
                    // Reached from TagRunnable's message, once the tags are stored. It saves uid
                    // under "userId", hides the progress bar, marks the email view off and closes
                    // the activity.
                    Log.e("Login", "tag_finish");
                    removeMessages(tag_finish);
                    editor.putString("userId", uid);
                    editor.commit();
                    login_progress_bar.setVisibility(View.GONE);
                    hasClicked = true;
                    myApplication.enterEmailViewOff = true;
                    finish();
                    break;

                // Releases the tap lock 500 ms after the last tap on a guarded button.
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                default:
                    break;
            }
        }
    };

    private class TagRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("Login", "ProRunnable");
            // Writes the downloaded tags; its message ends the chain.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            // All inserts share one transaction, so they commit together. The listener only logs
            // whether the transaction was committed or rolled back.
            database.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {
                    Log.e("Login Pro批量插入本地", "commit successful");
                }

                @Override
                public void onRollback() {
                    Log.e("Login pro批量插入本地", "rollback");
                }
            });
            // The outer finally always ends the transaction and closes the database, even when an
            // insert throws.
            try {
                try {
                    ContentValues cv;
                    int isDelete;
                    for (int i = 0; i < fireTagLis.size(); i++) {
                        // SQLite has no boolean type, so flags are stored as 1 or 0.
                        if (fireTagLis.get(i).isDelete) {
                            isDelete = 1;
                        } else {
                            isDelete = 0;
                        }
                        cv = new ContentValues();
                        cv.put("tagId", fireTagLis.get(i).taguuid);
                        cv.put("tagName", fireTagLis.get(i).tagName);
                        cv.put("createTime", fireTagLis.get(i).createTime);
                        cv.put("editTime", fireTagLis.get(i).editTime);
                        cv.put("isDelete", isDelete);
                        cv.put("needSync", 1);
                        // Rows are inserted with needSync = 1. A failed insert returns -1 rather
                        // than throwing, so that row is just missing.
                        database.insert("tag", null, cv);
                    }
                    // Without this call, endTransaction rolls back every insert in the batch.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // The exception is swallowed without returning, so the batch rolls back but
                    // tag_finish is still posted and the sign-in completes without the tags.
                    Log.e("LoginAc_e", Log.getStackTraceString(e));
                }
            } finally {
                database.endTransaction();
                manager.CloseDb(database);
            }
            // Posted after the database is closed, so the final handler step runs once the tag
            // write is over.
            myHandler.sendEmptyMessage(tag_finish);
        }
    }

    private class ProRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("Login", "ProRunnable");
            // Writes the downloaded projects in one transaction, then posts pro_finish to request
            // the tags.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            database.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {
                    Log.e("Login Pro批量插入本地", "commit successful");
                }

                @Override
                public void onRollback() {
                    Log.e("Login pro批量插入本地", "rollback");
                }
            });
            try {
                try {
                    ContentValues cv;
                    int isDelete;
                    for (int i = 0; i < fireProLis.size(); i++) {
                        if (fireProLis.get(i).isDelete) {
                            isDelete = 1;
                        } else {
                            isDelete = 0;
                        }
                        String proColor = fireProLis.get(i).projectColorStr;
                        // Converts a "0x"-prefixed color into "#" form, e.g. "0xFF8800" to
                        // "#FF8800". The substring assumes the "0x" sits at the start. A null
                        // color throws, which rolls back this batch and ends the chain.
                        if (fireProLis.get(i).projectColorStr.contains("0x")) {
                            proColor = "#" + fireProLis.get(i).projectColorStr.substring(2, fireProLis.get(i).projectColorStr.length());
                        }


                        cv = new ContentValues();
                        cv.put("proId", fireProLis.get(i).projectuuid);
                        cv.put("projectName", fireProLis.get(i).projectName);
                        cv.put("createTime", fireProLis.get(i).createTime);
                        cv.put("editTime", fireProLis.get(i).editTime);
                        cv.put("isDelete", isDelete);
                        cv.put("projectColorStr", proColor);
                        cv.put("needSync", 1);
                        // Project rows keep the cloud uuid as proId and are marked needSync = 1.
                        database.insert("project", null, cv);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("LoginAc_e", Log.getStackTraceString(e));
                    // Unlike the tag and completed runnables, a failure returns here: the finally
                    // still rolls back and closes, but pro_finish is never posted and the tags are
                    // never requested.
                    return;
                }
            } finally {
                database.endTransaction();
                manager.CloseDb(database);
            }
            myHandler.sendEmptyMessage(pro_finish);
        }
    }

    private class ComRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("Login", "ProRunnable");
            // Writes the completed records, then posts com_finish to request the projects.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            database.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {
                    Log.e("Login Com批量插入本地", "commit successful");
                }

                @Override
                public void onRollback() {
                    Log.e("Login Com批量插入本地", "rollback");

                }
            });
            try {
                try {
                    ContentValues cv;
                    int isDelete;
                    for (int i = 0; i < fireComLis.size(); i++) {
                        if (fireComLis.get(i).isDelete) {
                            isDelete = 1;
                        } else {
                            isDelete = 0;
                        }
                        long completeTimeStamp = fireComLis.get(i).completeTimeStamp;
                        // getDayEnd is applied again to the value onComListSuccess already set,
                        // and the result is what gets stored.
                        long dayEnd = UIUtils.getDayEnd(completeTimeStamp);

                        cv = new ContentValues();
                        cv.put("completedId", fireComLis.get(i).completedId);
                        cv.put("completeTimeStamp", dayEnd);
                        cv.put("completeTimeStr", fireComLis.get(i).completeTimeStr);
                        cv.put("editTime", fireComLis.get(i).editTime);
                        cv.put("isDelete", isDelete);
                        cv.put("taskuuid", fireComLis.get(i).taskuuid);
                        cv.put("needSync", 1);
                        database.insert("completed", null, cv);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // The exception is swallowed, so com_finish is still posted and the chain
                    // moves on to projects with this batch rolled back.
                    Log.e("LoginAc_e", Log.getStackTraceString(e));
                }
            } finally {
                database.endTransaction();
                manager.CloseDb(database);
            }
            myHandler.sendEmptyMessage(com_finish);
        }
    }

    private class TaskRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("Login", "TaskRunnable");
            // Writes the downloaded tasks, schedules their reminders, then posts task_finish to
            // request the completed records.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            database.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onCommit() {
                    Log.e("Login task批量插入本地", "commit successful");
                }

                @Override
                public void onRollback() {
                    Log.e("Login task批量插入本地", "rollback");
                }
            });
            // A single try covers every insert. Any exception skips setTransactionSuccessful, so
            // endTransaction rolls back all tasks inserted so far. Alarms already scheduled for
            // earlier rows stay set, and no task_finish is sent: the chain ends there, as after a
            // failed download, and the sign-in is not saved.
            try {
                ContentValues cv;
                // Each boolean flag of the cloud task becomes a 1 or 0 column value.
                int isChooseTime, isCompleted, isDelete, isRepeat, isCustomRepeat, isLastMonthRepeat, isRepeatEnd;
                for (int i = 0; i < fireTaskLis.size(); i++) {
                    if (fireTaskLis.get(i).isChooseTime) {
                        isChooseTime = 1;
                    } else {
                        isChooseTime = 0;
                    }

                    if (fireTaskLis.get(i).isCompleted) {
                        isCompleted = 1;
                    } else {
                        isCompleted = 0;
                    }

                    if (fireTaskLis.get(i).isDelete) {
                        isDelete = 1;
                    } else {
                        isDelete = 0;
                    }

                    // List fields (tags, weekdays, month days) are stored as JSON strings.
                    String tagJson = GsonUtils.getInstance().toJson(fireTaskLis.get(i).tagAry);
                    String proColor = fireTaskLis.get(i).projectColorStr;
                    // Same "0x" to "#" color conversion as in ProRunnable, so tasks and projects
                    // store colors in one form.
                    if (fireTaskLis.get(i).projectColorStr.contains("0x")) {
                        proColor = "#" + fireTaskLis.get(i).projectColorStr.substring(2, fireTaskLis.get(i).projectColorStr.length());
                    }
                    Log.e("projectColor", "proColor= " + proColor);
                    String weekAryJson = GsonUtils.getInstance().toJson(fireTaskLis.get(i).weekAry);
                    String monthAryJson = GsonUtils.getInstance().toJson(fireTaskLis.get(i).monthAry);

                    cv = new ContentValues();
                    cv.put("tasksId", fireTaskLis.get(i).taskuuid);
                    cv.put("chooseDatetime", fireTaskLis.get(i).chooseDatetime);
                    cv.put("completedTime", fireTaskLis.get(i).completedTime);
                    cv.put("createTime", fireTaskLis.get(i).createTime);
                    cv.put("editTime", fireTaskLis.get(i).editTime);
                    cv.put("isChooseTime", isChooseTime);
                    cv.put("isCompleted", isCompleted);
                    cv.put("isDelete", isDelete);
                    cv.put("projectColorStr", proColor);
                    cv.put("projectName", fireTaskLis.get(i).projectName);
                    cv.put("projectuuid", fireTaskLis.get(i).projectuuid);
                    cv.put("reminderTime", fireTaskLis.get(i).reminderTime);
                    cv.put("reminderTimeStr", fireTaskLis.get(i).reminderTimeStr);
                    cv.put("tagAry", tagJson);
                    cv.put("taskName", fireTaskLis.get(i).taskName);
                    cv.put("taskNotes", fireTaskLis.get(i).taskNotes);
                    cv.put("needSync", 1);
                    if (fireTaskLis.get(i).isRepeat) {
                        isRepeat = 1;
                        cv.put("isRepeat", isRepeat);
                    } else {
                        isRepeat = 0;
                        cv.put("isRepeat", isRepeat);
                    }
                    // The cloud field frequency goes into the column named frequenc.
                    cv.put("frequenc", fireTaskLis.get(i).frequency);
                    cv.put("showRepeatStr", fireTaskLis.get(i).showRepeatStr);
                    if (fireTaskLis.get(i).isCustomRepeat) {
                        isCustomRepeat = 1;
                        cv.put("isCustomRepeat", isCustomRepeat);
                    } else {
                        isCustomRepeat = 0;
                        cv.put("isCustomRepeat", isCustomRepeat);
                    }
                    cv.put("selectTypeAll", fireTaskLis.get(i).selectedType);
                    cv.put("weekArry", weekAryJson);
                    cv.put("monthArry", monthAryJson);
                    if (fireTaskLis.get(i).isLastMonthRepeat) {
                        isLastMonthRepeat = 1;
                        cv.put("isLastMonthRepeat", isLastMonthRepeat);
                    } else {
                        isLastMonthRepeat = 0;
                        cv.put("isLastMonthRepeat", isLastMonthRepeat);
                    }
                    if (fireTaskLis.get(i).isRepeatEnd) {
                        isRepeatEnd = 1;
                        cv.put("isRepeatEnd", isRepeatEnd);
                    } else {
                        isRepeatEnd = 0;
                        cv.put("isRepeatEnd", isRepeatEnd);
                    }
                    // Repeat-end settings are copied as they are.
                    cv.put("repeatEndCount", fireTaskLis.get(i).repeatEndCount);
                    cv.put("repeatEndType", fireTaskLis.get(i).repeatEndType);
                    cv.put("repeatEndTime", fireTaskLis.get(i).repeatEndTime);
                    cv.put("repeatEndStr", fireTaskLis.get(i).repeatEndStr);

                    database.insert("tasks", null, cv);

                    // Only tasks with a reminder that aren't completed get an alarm. The id comes
                    // from the task uuid (a repeating task's first slot, uuid + "01"), as the
                    // other screens set and cancel it.
                    if (fireTaskLis.get(i).reminderTime > 0 && !fireTaskLis.get(i).isCompleted) {
                        // reminderTime is in seconds and AlarmManager needs milliseconds, e.g.
                        // 1700000000 becomes 1700000000000.
                        long reminderTimeStamp = fireTaskLis.get(i).reminderTime * 1000;
                        // The "HH:mm" text travels in the alarm's extras for the notification.
                        String reminderTimeStr = UIUtils.timeStampToString(fireTaskLis.get(i).reminderTime + "", "HH:mm");
                        int taskNotyId = UIUtils.getReminderId(fireTaskLis.get(i).taskuuid + (fireTaskLis.get(i).isRepeat ? "01" : ""));
                        setRemindTask(reminderTimeStamp, taskNotyId, reminderTimeStr, fireTaskLis.get(i).taskName);
                    }


                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("LoginAc_e", Log.getStackTraceString(e));
                return;
            } finally {
                database.endTransaction();
                manager.CloseDb(database);
            }
            // Reached only when every insert succeeded, since the catch returns before it.
            myHandler.sendEmptyMessage(task_finish);
        }
    }

    private class UserRunnable implements Runnable {

        @Override
        public void run() {
            // Overwrites the cloud fields of the user row reset in clearData; userId keeps the
            // local value.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            ContentValues user_cv = new ContentValues();
            user_cv.put("editTime", fireUser.editTime);
            user_cv.put("email", fireUser.email);
            user_cv.put("emailRegisterTime", fireUser.emailRegisterTime);
            user_cv.put("registerVersion", fireUser.registerVersion);
            user_cv.put("userUID", fireUser.userUID);
            // No where clause, so every user row gets these values.
            database.update("user", user_cv, null, null);
            manager.CloseDb(database);
            // Posted only after the write, so the task download starts on top of the stored user.
            myHandler.sendEmptyMessage(user_finish);
        }
    }

    private class SettingsRunnable implements Runnable {

        @Override
        public void run() {
            // An account whose first upload never ran has no settings document (editTime 0, as in
            // JobScheduleService); the defaults clearData wrote stay, and the next sync uploads them.
            if (fireSetting.editTime == 0) {
                myHandler.sendEmptyMessage(setting_finish);
                return;
            }
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            // Flags become 1 or 0 for the setting columns.
            int showWeek, remindUser;
            if (fireSetting.kIsShowWeekInCalendar) {
                showWeek = 1;

            } else {
                showWeek = 0;

            }

            if (fireSetting.kReminderUser) {

                remindUser = 1;
            } else {
                remindUser = 0;
            }

            // The reminder minute is converted with Integer.valueOf before being stored as
            // remindMinute.
            int remindMusic = Integer.valueOf(fireSetting.kReminderUserTime.minute);

            // Weekday list for the reminder is stored as a JSON string, like the empty list
            // clearData wrote.
            String remindTimeWeek = GsonUtils.getInstance().toJson(fireSetting.kReminderUserTimeWeekDay);
            ContentValues cv = new ContentValues();
            cv.put("editTime", fireSetting.editTime);
            cv.put("showWeekInCalendar", showWeek);
            cv.put("weekStart", fireSetting.kWeekStartAt);

            cv.put("homepage", fireSetting.kFirstHomePage);

            cv.put("bage", fireSetting.kBadgeCount);
            cv.put("remindUser", remindUser);
            cv.put("remindDate", fireSetting.kReminderUserTime.date);
            cv.put("remindHour", fireSetting.kReminderUserTime.hour);
            cv.put("remindMinute", remindMusic);
            cv.put("remindTimeWeek", remindTimeWeek);
            cv.put("needSync", 1);
            // settingId is not in these values, so the row keeps the id set in clearData; the
            // other fields take the cloud values and needSync = 1.
            database.update("setting", cv, null, null);
            manager.CloseDb(database);
            // Sent after the update so the user download starts once the settings are stored.
            myHandler.sendEmptyMessage(setting_finish);
        }
    }

    private class InboxListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            // Runs once from onCreate and reads the local data as it was before any sign-in.
            manager = DBManager.getIntance(LoginActivity.this);
            database = manager.openDb();
            if (taskBeanList != null) {
                taskBeanList.clear();
            } else {
                taskBeanList = new ArrayList<>();
            }

            // Tasks, projects and tags count only when not marked deleted; completed records count
            // regardless of that flag.
            Cursor taskCursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor proCursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor tagCursor = database.query("tag", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor completedCursor = database.query("completed", null, null, null, null, null, null);
            // Any one row in any of the four tables makes sign-in ask before replacing data.
            if (taskCursor.getCount() > 0 || proCursor.getCount() > 0 || tagCursor.getCount() > 0 || completedCursor.getCount() > 0) {
                dataCount = 1;
            }
            try {
                // An empty cursor makes the loop run zero times, leaving taskBeanList empty.
                taskCursor.moveToFirst();
                for (int i = 0; i < taskCursor.getCount(); i++) {
                    long reminderTime = taskCursor.getLong(taskCursor.getColumnIndex("reminderTime"));
                    String remindTimeStr = taskCursor.getString(taskCursor.getColumnIndex("reminderTimeStr"));
                    int isCompleted = taskCursor.getInt(taskCursor.getColumnIndex("isCompleted"));
                    TaskBean bean = new TaskBean();
                    bean.tasksId = taskCursor.getString(taskCursor.getColumnIndex("tasksId"));
                    bean.isRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isRepeat"));
                    // A non-repeating task is kept only if it is not completed and has a reminder,
                    // meaning reminderTime > 0 and reminderTimeStr not "None". These are the tasks
                    // that may have a live alarm.
                    if (bean.isRepeat == 0) {
                        if (isCompleted == 0) {
                            if (reminderTime > 0 && !remindTimeStr.equals("None")) {
                                taskBeanList.add(bean);
                            }
                        }
                    } else {
                        // Repeating tasks are always kept, whatever their completion or reminder
                        // state, since clearData cancels all three of their alarm slots.
                        taskBeanList.add(bean);
                    }
                    taskCursor.moveToNext();
                }

            } catch (Exception e) {
                // An exception stops the loop, leaving taskBeanList with the tasks read before it;
                // dataCount was already set.
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                // All four cursors are closed here, including the three that were only counted.
                taskCursor.close();
                proCursor.close();
                tagCursor.close();
                completedCursor.close();

            }
            manager.CloseDb(database);
        }
    }
}
