/*
 * Runs a two-way sync, as a scheduled job, between the local SQLite tables (setting, tasks,
 * completed, project, tag) and the signed-in user's Firestore data. onStartJob calls SyncData,
 * which checks the network, the stored user id and the shared sync flag, then fetches remote data
 * one kind at a time in a fixed chain: settings, tasks, completed records, projects, tags. Each
 * success callback stores the fetched list and hands the merge to a Runnable on ThreadManager, and
 * that Runnable requests the next kind. Each merge compares records by id and editTime and fills
 * field lists of rows to write locally and records to send. After tags, syncDataToLF writes the
 * local side in transactions, hands the remote writes to one WriteBatch and commits it; the
 * handler then stores the run's start time as the new syncTime and finishes the job.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvovo.gotasks.Model.BatchView;
import com.evvovo.gotasks.Model.ComListView;
import com.evvovo.gotasks.Model.ProListView;
import com.evvovo.gotasks.Model.SettingsView;
import com.evvovo.gotasks.Model.TagListView;
import com.evvovo.gotasks.Model.TaskListView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.Presenter.BatchPresenter;
import com.evvovo.gotasks.Presenter.ComListPresenter;
import com.evvovo.gotasks.Presenter.ProjectListPresenter;
import com.evvovo.gotasks.Presenter.SettingsPresenter;
import com.evvovo.gotasks.Presenter.TagListPresenter;
import com.evvovo.gotasks.Presenter.TaskListPresenter;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.CompletedFireBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.ProFireBean;
import com.evvovo.gotasks.beans.SettingBean;
import com.evvovo.gotasks.beans.SettingFireBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagFireBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.beans.TaskFireBean;
import com.evvovo.gotasks.utils.StringEvents;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the callback target for all six presenters: each fetch or batch call made through a
 * presenter reports back through one of the onXxxSuccess or onXxxFailed methods below, and those
 * methods start the next stage. The stages run partly in presenter callbacks and partly on
 * ThreadManager threads, so per-run data passes between them through the fields rather than
 * through arguments, and a stage may read a list only after the stage that fills it has run.
 * Because onStartJob returns true, the job counts as running until jobFinished is called.
 */
public class JobScheduleService extends JobService implements TaskListView, ProListView, TagListView, ComListView, SettingsView, BatchView {

    /**
     * The six presenters are created fresh in each onStartJob with this service as their callback
     * target and set to null in onDestroy; later steps test them for null and end the run instead
     * of issuing a request when one is gone.
     */
    private SettingsPresenter settingsPresenter;
    private TaskListPresenter taskListPresenter;
    private ProjectListPresenter proListPresenter;
    private ComListPresenter comListPresenter;
    private TagListPresenter tagListPresenter;
    private BatchPresenter batchPresenter;
    /**
     * Application singleton, read once when the service object is built. It holds the sync flag
     * that every stage tests through getSync, and onceJobId, the job id that selects a full sync.
     */
    public MyApplication myApplication = MyApplication.getInstance();
    /**
     * Opened in onStartJob on the "goTodo" file. The run reads userId and syncTime from it, writes
     * synCurtime when it starts and syncTime when it succeeds, both through editor.commit, which
     * writes synchronously.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * Firestore instance obtained from cancelFirebaseCache at the start of each run; the run's
     * WriteBatch is created from it, and it is passed together with that batch to every batch
     * presenter call.
     */
    private FirebaseFirestore firdb;
    /**
     * Both are reassigned by every method that opens the database, including the judge*DataExit
     * helpers, and each of those methods closes db before it returns, so no handle stays open from
     * one stage to the next.
     */
    private SQLiteDatabase db;
    private DBManager manager;

    /**
     * Account id read from preferences. An empty value stops the run in SyncData, and each
     * Runnable tests it again before requesting the next kind.
     */
    private String userIds = "";
    private int countSync = 0;
    /**
     * Time of the last successful sync, reloaded from preferences at the start of each run. In an
     * incremental run the remote fetches receive it and the local queries read only rows with
     * editTime >= syncTime. Before the first success it is 0, so an incremental run then reads
     * every row whose editTime is not negative.
     */
    private long syncTime = 0;
    /**
     * Message codes for mhandle: database2 finishes a run that wrote something and records the new
     * syncTime, database3 finishes a run that found nothing to sync. The two values only need to
     * differ from each other.
     */
    private static final int database2 = 9136;
    private static final int database3 = 9146;
    /**
     * One WriteBatch per run, created in SyncData. The syncFire* methods pass it to the batch
     * presenter for each record to send, and syncFireTag hands it to runBatch once at the end.
     */
    private WriteBatch batch;
    /**
     * Kept from onStartJob so that presenter callbacks, background Runnables and the handler can
     * all call jobFinished for this job.
     */
    private JobParameters paramss;

    /**
     * Local rows loaded by the Runnable of the kind being merged. The merge edits these beans in
     * place and then puts the same objects into the *UpToLocal lists, so the edits are exactly
     * what gets written back.
     */
    private List<TaskBean> myTaskList = new ArrayList<>();
    private List<ProBean> myProList = new ArrayList<>();
    private List<TagBean> myTagList = new ArrayList<>();
    /**
     * Holds the last row read from the setting table. If the table has no row it keeps whatever it
     * held before, which on the first run of this service object is a fresh SettingBean.
     */
    private SettingBean localSetting = new SettingBean();
    private List<CompletedBean> myComList = new ArrayList<>();
    /**
     * Remote records delivered by the success callbacks. Matched beans are edited in place during
     * the merge and then queued in the *ToNet lists, so an entry in a queue and the entry in this
     * list are the same object.
     */
    private List<TaskFireBean> fireTaskLis = new ArrayList<>();
    private List<ProFireBean> fireProLis = new ArrayList<>();
    private List<TagFireBean> fireTagLis = new ArrayList<>();
    private SettingFireBean fireSetting = new SettingFireBean();
    private List<CompletedFireBean> fireComList = new ArrayList<>();

    /**
     * Counts how often the settings merge decided to send the local values through fireSetting.
     * Any value above 0 makes syncFireSetting pass them to the batch and keeps syncFireTag from
     * treating the run as empty.
     */
    private int settingToNet = 0;
    /**
     * Records to send, filled by the merges and read by the syncFire* methods. When every one of
     * these lists is empty and settingToNet is 0, no batch is run at all.
     */
    private List<TaskFireBean> taskToNet = new ArrayList<>();
    private List<ProFireBean> proToNet = new ArrayList<>();
    private List<TagFireBean> tagToNet = new ArrayList<>();
    private List<CompletedFireBean> ComToNet = new ArrayList<>();
    /**
     * Above 0 when localSetting must be written back, either because remote values were adopted or
     * because a local row marked needSync 1 is being sent. syncToLocSetting writes nothing while
     * it is 0.
     */
    private int settingToLocal = 0;
    /**
     * For each kind, the AddToLocal list holds records to insert and the UpToLocal list records to
     * update by id. For remote-only records the merge picks the list with judge*DataExit; loaded
     * rows it changed always go to the update list.
     */
    private List<TaskBean> taskAddToLocal = new ArrayList<>();
    private List<TaskBean> taskUpToLocal = new ArrayList<>();
    private List<ProBean> proAddToLocal = new ArrayList<>();
    private List<ProBean> proUpToLocal = new ArrayList<>();
    private List<TagBean> tagAddToLocal = new ArrayList<>();
    private List<TagBean> tagUpToLocal = new ArrayList<>();
    private List<CompletedBean> ComAddToLocal = new ArrayList<>();
    private List<CompletedBean> ComUpToLocal = new ArrayList<>();
    /**
     * Scratch flags for the match loops, reset for each outer element; true after the inner loop
     * means a record with the same id was found on the other side.
     */
    private boolean findTask = false;
    private boolean findPro = false;
    private boolean findTag = false;
    private boolean findCom = false;
    /**
     * The Runnables keep all their data in the service's fields; these references only hold the
     * instance most recently handed to ThreadManager.
     */
    private TaskRunnable taskRunnable;
    private ProRunnable proRunnable;
    private TagRunnable tagRunnable;
    private SettingsRunnable settingsRunnable;
    private ComRunnable comRunnable;

    /**
     * Holds the PendingIntent of the most recent alarm set by setRemindTask; cancelRemind builds
     * its own local PendingIntent instead of using this one.
     */
    private PendingIntent pi;
    private boolean mIsRunning = false;

    /**
     * This is overwritten in onStartJob. Comparing it with onceJobId decides between a full and an
     * incremental sync, and whether some early exits call jobFinished.
     */
    private int jobId = myApplication.onceJobId;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("jobService", "===onDestroy===");
        // Clearing the shared flag lets a later job start a new run, and makes any Runnable or
        // callback still in progress stop at its next getSync test.
        myApplication.setSync(false);
        // With the presenters set to null, the remaining steps of a run in progress take their
        // null branches, which end the run instead of issuing further requests.
        if (settingsPresenter != null) {
            settingsPresenter = null;
        }
        if (taskListPresenter != null) {
            taskListPresenter = null;
        }
        if (proListPresenter != null) {
            proListPresenter = null;
        }
        if (comListPresenter != null) {
            comListPresenter = null;
        }
        if (tagListPresenter != null) {
            tagListPresenter = null;
        }
        if (batchPresenter != null) {
            batchPresenter = null;
        }
    }


    /**
     * Loads the account id and last sync time, builds the presenters with this service as callback
     * target, and starts the chain through SyncData. The presenters must exist before SyncData
     * runs, because SyncData uses settingsPresenter for the first fetch.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("jobService", "onStartJob_jobId= " + params.getJobId());
        // The id of the scheduled job shapes the whole run: equal to onceJobId means a full sync
        // of all local rows and all remote records, any other id means an incremental sync of what
        // changed since syncTime.
        jobId = params.getJobId();
        paramss = params;
        // Preferences and editor are set up here rather than in onCreate, and every later stage
        // uses these fields.
        preferences = getSharedPreferences("goTodo", MODE_PRIVATE);
        editor = preferences.edit();
        userIds = preferences.getString("userId", "");
        syncTime = preferences.getLong("syncTime", 0);
        taskListPresenter = new TaskListPresenter(this);
        settingsPresenter = new SettingsPresenter(this);
        proListPresenter = new ProjectListPresenter(this);
        comListPresenter = new ComListPresenter(this);
        tagListPresenter = new TagListPresenter(this);
        batchPresenter = new BatchPresenter(this);
        SyncData();
        // Returning true tells the scheduler that work continues after this method returns, so the
        // run must end with jobFinished. The end of a run, a failed step and the batch result call
        // it for any job id. Other early exits call it only when jobId equals onceJobId.
        return true;
    }

    /**
     * Returning false tells the scheduler not to reschedule this stopped job. Clearing the flag
     * makes the stage that is running or waiting for a callback drop out at its next getSync test.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        myApplication.setSync(false);
        return false;
    }


    /**
     * Starts a run only when a network is present, a user id is stored and no other run holds the
     * shared sync flag. It sets the flag, stamps the run start time, resets the settings counters
     * and requests the remote settings; the chain continues in onSettingsSuccess. Every other path
     * calls jobFinished at once.
     */
    private void SyncData() {
        Log.e("SyncData", "上次同步成功时间" + UIUtils.timeStampToString("" + preferences.getLong("syncTime", 0), "MMM dd, yyyy HH:mm:ss"));
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still connecting, so a request
        // can be issued before the link is fully up; the same test is repeated before each later
        // stage.
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            Log.e("SyncData", "myApplication.getSync = " + myApplication.getSync());
            userIds = preferences.getString("userId", "");
            Log.e("SyncData", "userIds = " + userIds);
            // The shared flag works as a lock between runs: while another run, possibly under a
            // different job id, is still in progress, this one finishes at once.
            if (userIds.length() != 0 && !myApplication.getSync()) {
                firdb = myApplication.cancelFirebaseCache();
                // A new batch is created for each run, so nothing handed to the batch in an
                // earlier run is carried into this one.
                batch = firdb.batch();
                syncTime = preferences.getLong("syncTime", 0);
                // The flag is set before the first request; from here on every stage tests
                // getSync, and each exit that ends the run early clears it.
                myApplication.setSync(true);
                // Takes the current time in seconds, formats it with a pattern that has no seconds
                // field and parses it back, so the value kept is at minute precision. It becomes
                // syncTime only after a successful finish in the database2 handler, and because it
                // is taken at the start, records edited while the run is in progress have editTime
                // at or after the next syncTime.
                long synCurtime = UIUtils.StringTotimeStamp(UIUtils.timeStampToString("" + Calendar.getInstance().getTimeInMillis() / 1000, "MMM dd, yyyy HH:mm"), "MMM dd, yyyy HH:mm");
                editor.putLong("synCurtime", synCurtime);
                editor.commit();
                // The settings counters are reset here; the lists are emptied by the callbacks and
                // Runnables that fill them.
                countSync = 0;
                settingToLocal = 0;
                settingToNet = 0;
                // userIds was already tested above, so the else branch is reached only when
                // settingsPresenter is null, which happens after onDestroy.
                if (userIds != null && userIds.length() != 0 && settingsPresenter != null) {
                    settingsPresenter.getSettings(userIds);
                } else {
                    myApplication.setSync(false);
                    jobFinished(paramss, false);
                }
                Log.e("SyncData", "执行后的Sync值 = " + myApplication.getSync());
            } else {
                // The flag is left as it is here, since it may belong to a run that is still
                // going.
                jobFinished(paramss, false);
            }
        } else {
            // Without a network the flag is released and the job finished, with syncTime
            // unchanged.
            myApplication.setSync(false);
            jobFinished(paramss, false);
        }
    }

    /**
     * Receives the remote settings. When b is true, which the other success callbacks log as a
     * lost connection, or when the network is gone, the run stops and the flag is cleared;
     * otherwise the merge moves to a SettingsRunnable on a ThreadManager thread. In those stop
     * paths jobFinished is called only for the full-sync job id.
     */
    @Override
    public void onSettingsSuccess(SettingFireBean settingBean, boolean b) {
        Log.e("同步功能", "onSettingsSuccess");
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (b) {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
        } else if (isAvailable) {
            // The flag may have been cleared by onStopJob or onDestroy while the request was
            // pending; then no merge starts.
            if (myApplication.getSync()) {
                // The fetched object itself becomes fireSetting, and SettingsRunnable writes the
                // local values into it when the local side wins.
                fireSetting = settingBean;
                Log.e("同步功能", "SettingRunnable fireSetting_editTime= " + localSetting.editTime);
                settingsRunnable = new SettingsRunnable();
                ThreadManager.getInstance().exeute(settingsRunnable);
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onGetPreferSucess 断网了！！！");
        }
    }

    /**
     * This clears the sync flag and ends the job. No further list is requested, so the chain stops
     * here.
     */
    @Override
    public void onSettingsFailed(String s) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Stores the fetched tasks and starts TaskRunnable. As in the other success callbacks, b true
     * or a missing network ends the run with the flag cleared.
     */
    @Override
    public void onTaskListSuccess(List<TaskFireBean> taskBeans, boolean b) {
        Log.e("同步功能", "onTaskListSuccess task.size= " + taskBeans.size());
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (b) {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onTaskListSuccess firebase链接断开了！！！");
        } else if (isAvailable) {
            if (myApplication.getSync()) {
                // The outgoing task queue and the remote list are emptied before refilling, so
                // nothing from an earlier run on this service object is merged or sent again.
                if (taskToNet != null) {
                    taskToNet.clear();
                } else {
                    taskToNet = new ArrayList<>();
                }
                if (fireTaskLis != null) {
                    fireTaskLis.clear();
                } else {
                    fireTaskLis = new ArrayList<>();
                }
                // The list is copied but the beans are not; the merge edits these same
                // TaskFireBean objects and may queue them for sending.
                fireTaskLis.addAll(taskBeans);
                taskRunnable = new TaskRunnable();
                ThreadManager.getInstance().exeute(taskRunnable);
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onTaskListSuccess 断网了！！！");
        }
    }

    /**
     * A failed fetch ends the run for any job id and releases the flag. No local or remote write
     * has happened at this point, since all writes wait for syncDataToLF, and syncTime stays
     * unchanged.
     */
    @Override
    public void onTaskListFailed(String s) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Third stage of the chain, requested by TaskRunnable: stores the completed records and starts
     * ComRunnable, which requests the project list when done.
     */
    @Override
    public void onComListSuccess(List<CompletedFireBean> comBeans, boolean b) {
        Log.e("同步功能", "onComListSuccess");
        Log.e("同步功能", "onComListSuccess comBeans= " + comBeans.size());
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (b) {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onComListSuccess 链接断开了！！！");
        } else if (isAvailable) {
            if (myApplication.getSync()) {
                // Reset of the outgoing completed queue and of the remote list before this run's
                // records are added.
                if (ComToNet != null) {
                    ComToNet.clear();
                } else {
                    ComToNet = new ArrayList<>();
                }
                if (fireComList != null) {
                    fireComList.clear();
                } else {
                    fireComList = new ArrayList<>();
                }
                fireComList.addAll(comBeans);
                comRunnable = new ComRunnable();
                ThreadManager.getInstance().exeute(comRunnable);
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onComListSuccess 断网了！！！");
        }
    }

    /**
     * Same as the other failure callbacks: the run ends here, before anything has been written on
     * either side.
     */
    @Override
    public void onComListFailed(String s) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Fourth stage, requested by ComRunnable; ProRunnable merges projects and then requests the
     * tag list.
     */
    @Override
    public void onProListSuccess(List<ProFireBean> proBeans, boolean b) {
        Log.e("同步功能", "onProListSuccess");
        Log.e("同步功能", "onProListSuccess proBeans= " + proBeans.size());
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (b) {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onProListSuccess 链接断开了！！！");
        } else if (isAvailable) {
            if (myApplication.getSync()) {
                // Reset of the outgoing project queue and of the remote list before this run's
                // records are added.
                if (proToNet != null) {
                    proToNet.clear();
                } else {
                    proToNet = new ArrayList<>();
                }
                if (fireProLis != null) {
                    fireProLis.clear();
                } else {
                    fireProLis = new ArrayList<>();
                }
                fireProLis.addAll(proBeans);
                proRunnable = new ProRunnable();
                ThreadManager.getInstance().exeute(proRunnable);
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onProListSuccess 断网了！！！");
        }
    }

    /**
     * Ends the run for any job id, with no writes made and syncTime unchanged.
     */
    @Override
    public void onProListFailed(String s) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Last fetch, requested by ProRunnable; TagRunnable merges tags and then performs every write
     * of the run through syncDataToLF.
     */
    @Override
    public void onTagListSuccess(List<TagFireBean> tagBeans, boolean b) {
        Log.e("同步功能", "onTagListSuccess");
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (b) {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onTagListSuccess firebase链接断开了！！！");
        } else if (isAvailable) {
            if (myApplication.getSync()) {
                // Reset of the outgoing tag queue and of the remote list before this run's records
                // are added.
                if (tagToNet != null) {
                    tagToNet.clear();
                } else {
                    tagToNet = new ArrayList<>();
                }
                if (fireTagLis != null) {
                    fireTagLis.clear();
                } else {
                    fireTagLis = new ArrayList<>();
                }
                fireTagLis.addAll(tagBeans);
                tagRunnable = new TagRunnable();
                ThreadManager.getInstance().exeute(tagRunnable);
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "onTagListSuccess 断网了！！！");
        }
    }

    /**
     * Ends the run for any job id, with no writes made and syncTime unchanged.
     */
    @Override
    public void onTagListFailed(String s) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Result of runBatch. Only a successful commit moves the run on to the database2 message,
     * which records the new syncTime. A failed task ends the run with syncTime unchanged, so the
     * next incremental run covers the same period again; the local writes made before the commit
     * stay in place either way.
     */
    @Override
    public void onBatchSuccess(Task<Void> task) {
        if (task.isSuccessful()) {
            // Finishing is handed to mhandle, so it runs on the thread the handler was created on
            // rather than on the thread that delivered this result.
            mhandle.sendEmptyMessage(database2);
        } else {
            myApplication.setSync(false);
            jobFinished(paramss, false);
        }
    }

    /**
     * A batch that fails to run ends the job with syncTime unchanged, as a failed commit does in
     * onBatchSuccess.
     */
    @Override
    public void onBatchFailed(String e) {
        myApplication.setSync(false);
        jobFinished(paramss, false);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this service, and both finishing messages are handled there. database2 comes from
     * onBatchSuccess, or from syncFireTag when only local writes were made; database3 comes from
     * syncFireTag when nothing needed syncing.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case database2:
                    //清除上一次的消息，保证队列中只有一条消息。
                    mhandle.removeMessages(database2);
                    // settingToLocal is reset so a later run on this service object starts from 0
                    // even before SyncData resets it.
                    settingToLocal = 0;
                    // synCurtime was stamped in SyncData when the run started; making it the new
                    // syncTime means the next incremental run reads rows edited at or after that
                    // start. Example: a run starting at 10:00 that succeeds at 10:02 stores the
                    // 10:00 value, so an edit made at 10:01 is read again next time.
                    syncTime = preferences.getLong("synCurtime", 0);
                    editor.putLong("syncTime", syncTime);
                    editor.commit();
                    // The flag is released only after syncTime is committed, so a new run cannot
                    // read the old syncTime once this one has succeeded.
                    myApplication.setSync(false);
                    // Notifies EventBus subscribers with a StringEvents carrying "sync".
                    EventBus.getDefault().post(new StringEvents("sync"));
                    jobFinished(paramss, false);
                    Log.e("database", "database2本次同步成功时间 = " + UIUtils.timeStampToString("" + syncTime, "yyyy-MM-dd HH:mm:ss"));
                    Log.e("database", "database2myApplication.getSync = " + myApplication.getSync());
                    break;
                case database3:
                    //清除上一次的消息，保证队列中只有一条消息。
                    mhandle.removeMessages(database3);
                    settingToLocal = 0;
                    // syncTime is not advanced here, and the flag was already cleared in
                    // syncFireTag before this message was sent.
                    jobFinished(paramss, false);
                    Log.e("database", "database3 本次没有东西要同步");
                    Log.e("database", "database3 myApplication.getSync = " + myApplication.getSync());
                    break;
            }
        }
    };

    /**
     * Merges the single settings record. It reads the setting table into localSetting and decides
     * by editTime which side wins: if one side's editTime is 0 the other side's values are taken,
     * otherwise the larger editTime wins and equal values change nothing. The outcome is only
     * recorded in fireSetting, localSetting and the two counters; writing happens later in
     * syncDataToLF. It then requests the task list, full or since syncTime.
     */
    private class SettingsRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("同步功能", "SettingRunnable");
            if (myApplication.getSync()) {
                Log.e("同步功能", "SettingRunnable myApplicaion.getSync=true");
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                // Every row is read, but each iteration replaces localSetting, so the last row
                // wins; with no rows localSetting keeps its previous value.
                Cursor cursor = db.query("setting", null, null, null, null, null, null);
                Log.e("同步功能", "SettingRunnable cursor= " + cursor.getCount());
                try {
                    while (cursor.moveToNext()) {
                        Log.e("同步功能", "SettingRunnable cursorIn= " + cursor.getCount());
                        SettingBean mBean = new SettingBean();
                        mBean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                        mBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        mBean.showWeekInCalendar = cursor.getInt(cursor.getColumnIndex("showWeekInCalendar"));
                        mBean.weekStart = cursor.getString(cursor.getColumnIndex("weekStart"));
                        mBean.homepage = cursor.getString(cursor.getColumnIndex("homepage"));
                        // The badge value lives in a column named "bage"; syncToLocSetting writes
                        // back to the same column name.
                        mBean.badge = cursor.getString(cursor.getColumnIndex("bage"));
                        mBean.remindUser = cursor.getInt(cursor.getColumnIndex("remindUser"));
                        mBean.remindDate = cursor.getLong(cursor.getColumnIndex("remindDate"));
                        mBean.remindHour = cursor.getInt(cursor.getColumnIndex("remindHour"));
                        mBean.remindMinute = cursor.getInt(cursor.getColumnIndex("remindMinute"));
                        // remindTimeWeek is stored as a JSON array of integers; getSqWeek turns
                        // null or an empty string into an empty list.
                        String timeWeek = cursor.getString(cursor.getColumnIndex("remindTimeWeek"));
                        if (mBean.remindTimeWeek != null) {
                            mBean.remindTimeWeek.clear();
                        } else {
                            mBean.remindTimeWeek = new ArrayList<>();
                        }
                        Log.e("同步功能", "mBean.remindTimeWeek=" + mBean.remindTimeWeek);
                        Log.e("同步功能", "getSqWeek(timeWeek)=" + getSqWeek(timeWeek));
                        mBean.remindTimeWeek.addAll(getSqWeek(timeWeek));
                        Log.e("同步功能", "SettingRunnable cursor_editTime= " + localSetting.editTime);
                        localSetting = mBean;
                    }
                } catch (Exception e) {
                    // A read failure is logged, and the merge goes on with whatever localSetting
                    // held when it happened.
                    Log.e("jobSevice_e", Log.getStackTraceString(e));
                } finally {
                    // 关闭游标，释放资源
                    cursor.close();
                }
                // The database is closed before the next fetch is requested.
                manager.CloseDb(db);
                // A remote editTime of 0 is taken as no remote settings: the local values are sent
                // only if they were edited at some time (local editTime > 0), and when both sides
                // are 0 nothing happens.
                if (fireSetting.editTime == 0) {
                    Log.e("同步功能", "SettingRunnable preferLis.size()==0hh");
                    if (localSetting.editTime > 0) {
                        Log.e("同步功能", "SettingRunnable myPrefer.editTime>0");
                        boolean kIsShowWeekInCalendar;
                        if (localSetting.showWeekInCalendar == 1) {
                            kIsShowWeekInCalendar = true;
                        } else {
                            kIsShowWeekInCalendar = false;
                        }
                        String kReminderUserTime_minute = "" + localSetting.remindMinute;
                        boolean kReminderUser;
                        if (localSetting.remindUser == 1) {
                            kReminderUser = true;
                        } else {
                            kReminderUser = false;
                        }
                        // needSync 1 marks a local change not yet sent. It is cleared here and
                        // settingToLocal is raised, so the row is rewritten with needSync 0 once
                        // the values have been handed to the batch.
                        if (localSetting.needSync == 1) {
                            localSetting.needSync = 0;
                            settingToLocal = settingToLocal + 1;
                        }
                        // fireSetting's boolean fields come from the 0/1 ints above, and
                        // kReminderUserTime is written field by field, so that nested object must
                        // already exist in fireSetting.
                        fireSetting.editTime = localSetting.editTime;
                        fireSetting.kBadgeCount = localSetting.badge;
                        fireSetting.kFirstHomePage = localSetting.homepage;
                        fireSetting.kIsShowWeekInCalendar = kIsShowWeekInCalendar;
                        fireSetting.kReminderUser = kReminderUser;
                        fireSetting.kReminderUserTime.date = localSetting.remindDate;
                        fireSetting.kReminderUserTime.hour = localSetting.remindHour;
                        fireSetting.kReminderUserTime.minute = kReminderUserTime_minute;
                        if (fireSetting.kReminderUserTimeWeekDay != null) {
                            fireSetting.kReminderUserTimeWeekDay.clear();
                        } else {
                            fireSetting.kReminderUserTimeWeekDay = new ArrayList<>();
                        }
                        // The week-day list is copied into a cleared list rather than shared, so
                        // later changes to localSetting do not alter what is sent.
                        fireSetting.kReminderUserTimeWeekDay.addAll(localSetting.remindTimeWeek);
                        fireSetting.kWeekStartAt = localSetting.weekStart;
                        settingToNet = settingToNet + 1;
                    }
                } else {
                    // The local row was never edited, so the remote settings are taken over whole,
                    // and needSync is set to 0 because they came from the remote side.
                    if (localSetting.editTime == 0) {
                        Log.e("同步功能", "SettingRunnable myPrefer.editTime==0 hh");
                        localSetting.editTime = fireSetting.editTime;
                        localSetting.badge = fireSetting.kBadgeCount;
                        localSetting.homepage = fireSetting.kFirstHomePage;
                        if (fireSetting.kIsShowWeekInCalendar) {
                            localSetting.showWeekInCalendar = 1;
                        } else {
                            localSetting.showWeekInCalendar = 0;
                        }
                        if (fireSetting.kReminderUser) {
                            localSetting.remindUser = 1;
                        } else {
                            localSetting.remindUser = 0;
                        }
                        localSetting.remindDate = fireSetting.kReminderUserTime.date;
                        localSetting.remindHour = fireSetting.kReminderUserTime.hour;
                        // The remote minute is a string and is parsed with Integer.valueOf; it is
                        // the reverse of the "" + remindMinute conversion used when sending.
                        localSetting.remindMinute = Integer.valueOf(fireSetting.kReminderUserTime.minute);
                        if (localSetting.remindTimeWeek != null) {
                            localSetting.remindTimeWeek.clear();
                        } else {
                            localSetting.remindTimeWeek = new ArrayList<>();
                        }
                        localSetting.remindTimeWeek.addAll(fireSetting.kReminderUserTimeWeekDay);
                        localSetting.weekStart = fireSetting.kWeekStartAt;
                        localSetting.needSync = 0;
                        settingToLocal = settingToLocal + 1;
                    } else {
                        Log.e("同步功能", "SettingRunnable else");
                        Log.e("同步功能", "SettingRunnable localSetting.editTime= " + localSetting.editTime);
                        Log.e("同步功能", "SettingRunnable fireSetting.editTime= " + fireSetting.editTime);
                        Log.e("同步功能", "SettingRunnable syncTime= " + syncTime);
                        // Both sides have edit times, and the larger wins. Example: local 500 and
                        // remote 450 sends the local values; local 450 and remote 500 adopts the
                        // remote ones; 500 and 500 changes nothing and leaves both counters at 0.
                        if (localSetting.editTime > fireSetting.editTime) {
                            Log.e("同步功能", "SettingRunnable else 222");
                            boolean kIsShowWeekInCalendar;
                            if (localSetting.showWeekInCalendar == 1) {
                                kIsShowWeekInCalendar = true;
                            } else {
                                kIsShowWeekInCalendar = false;
                            }
                            String kReminderUserTime_minute = "" + localSetting.remindMinute;
                            boolean kReminderUser;
                            if (localSetting.remindUser == 1) {
                                kReminderUser = true;
                            } else {
                                kReminderUser = false;
                            }
                            if (localSetting.needSync == 1) {
                                localSetting.needSync = 0;
                                settingToLocal = settingToLocal + 1;
                            }
                            fireSetting.editTime = localSetting.editTime;
                            fireSetting.kBadgeCount = localSetting.badge;
                            fireSetting.kFirstHomePage = localSetting.homepage;
                            fireSetting.kIsShowWeekInCalendar = kIsShowWeekInCalendar;
                            fireSetting.kReminderUser = kReminderUser;
                            fireSetting.kReminderUserTime.date = localSetting.remindDate;
                            fireSetting.kReminderUserTime.hour = localSetting.remindHour;
                            fireSetting.kReminderUserTime.minute = kReminderUserTime_minute;
                            if (fireSetting.kReminderUserTimeWeekDay != null) {
                                fireSetting.kReminderUserTimeWeekDay.clear();
                            } else {
                                fireSetting.kReminderUserTimeWeekDay = new ArrayList<>();
                            }
                            fireSetting.kReminderUserTimeWeekDay.addAll(localSetting.remindTimeWeek);
                            fireSetting.kWeekStartAt = localSetting.weekStart;
                            settingToNet = settingToNet + 1;
                        } else if (localSetting.editTime < fireSetting.editTime) {
                            Log.e("同步功能", "SettingRunnable else 333");
                            localSetting.editTime = fireSetting.editTime;
                            localSetting.badge = fireSetting.kBadgeCount;
                            localSetting.homepage = fireSetting.kFirstHomePage;
                            if (fireSetting.kIsShowWeekInCalendar) {
                                localSetting.showWeekInCalendar = 1;
                            } else {
                                localSetting.showWeekInCalendar = 0;
                            }
                            if (fireSetting.kReminderUser) {
                                localSetting.remindUser = 1;
                            } else {
                                localSetting.remindUser = 0;
                            }
                            localSetting.remindDate = fireSetting.kReminderUserTime.date;
                            localSetting.remindHour = fireSetting.kReminderUserTime.hour;
                            localSetting.remindMinute = Integer.valueOf(fireSetting.kReminderUserTime.minute);
                            if (localSetting.remindTimeWeek != null) {
                                localSetting.remindTimeWeek.clear();
                            } else {
                                localSetting.remindTimeWeek = new ArrayList<>();
                            }
                            localSetting.remindTimeWeek.addAll(fireSetting.kReminderUserTimeWeekDay);
                            localSetting.weekStart = fireSetting.kWeekStartAt;
                            localSetting.needSync = 0;
                            settingToLocal = settingToLocal + 1;
                        }
                    }
                }
                // The next stage is the task list: a full fetch for the once-job id, otherwise
                // only records changed since syncTime. The result arrives in onTaskListSuccess.
                if (userIds.length() != 0 && taskListPresenter != null) {
                    Log.e("同步功能", "SettingRunnable getTaskList");
                    if (jobId == myApplication.onceJobId) {
                        taskListPresenter.getTaskList(userIds);
                    } else {
                        taskListPresenter.getTaskListWhere(userIds, syncTime);
                    }
                } else {
                    Log.e("同步功能", "SettingRunnable getTaskList失败");
                    myApplication.setSync(false);
                    if (jobId == myApplication.onceJobId) {
                        jobFinished(paramss, false);
                    }
                }
            } else {
                // When the flag was cleared before this Runnable ran, it does no work and releases
                // nothing.
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        }
    }

    /**
     * Parses a JSON array of integers from a task's weekArry column. Null or an empty string
     * yields an empty list, and each call returns a new list the caller may change.
     */
    private List<Integer> getWeekArr(String cacheSocietyStr) {
        List<Integer> mDatas = new ArrayList<>();
        if (cacheSocietyStr != null && !cacheSocietyStr.equals("") && !cacheSocietyStr.isEmpty()) {
            mDatas.addAll((Collection) GsonUtils.getInstance().fromJson(cacheSocietyStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return mDatas;
    }

    /**
     * Same parsing as getWeekArr, used for the monthArry column.
     */
    private List<Integer> getMonthArr(String cacheSocietyStr) {
        List<Integer> mDatas = new ArrayList<>();
        if (cacheSocietyStr != null && !cacheSocietyStr.equals("") && !cacheSocietyStr.isEmpty()) {
            mDatas.addAll((Collection) GsonUtils.getInstance().fromJson(cacheSocietyStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return mDatas;
    }

    /**
     * Merges local tasks with fireTaskLis in two passes. The first pass walks the loaded local
     * rows: a match by id is settled by editTime, with a deletion on either side winning over
     * edits, and a local-only row is queued for sending. The second pass takes the remote-only
     * records and queues them for insert, or for update when the row exists locally but was not
     * loaded. It then requests the completed records.
     */
    private class TaskRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("同步功能", "JobRunnable myApplication.setSync = " + myApplication.getSync());
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                // The local list and both local queues are emptied first, so each run merges only
                // what it reads now.
                if (myTaskList != null) {
                    myTaskList.clear();
                } else {
                    myTaskList = new ArrayList<>();
                }
                if (taskAddToLocal != null) {
                    taskAddToLocal.clear();
                } else {
                    taskAddToLocal = new ArrayList<>();
                }
                if (taskUpToLocal != null) {
                    taskUpToLocal.clear();
                } else {
                    taskUpToLocal = new ArrayList<>();
                }
                Cursor cursor;
                // A full sync reads every task; an incremental one reads only rows edited at or
                // after syncTime, so older unchanged rows are neither compared nor sent.
                if (jobId == myApplication.onceJobId) {
                    cursor = db.query("tasks", null, null, null, null, null, null);
                } else {
                    cursor = db.query("tasks", null, "editTime>=?",
                            new String[]{String.valueOf(syncTime)},
                            null, null, null);
                }
                try {
                    // moveToFirst plus a loop of getCount steps visits each row once; with zero
                    // rows the loop body never runs.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        TaskBean Bean = new TaskBean();
                        Bean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        Bean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        Bean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        Bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        Bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        Bean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        Bean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        Bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        Bean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        Bean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        Bean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        Bean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        Bean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        // tagAry is stored as a JSON array of tag objects and is parsed with
                        // getSqTask.
                        String tagAry = cursor.getString(cursor.getColumnIndex("tagAry"));
                        Bean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        Bean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        Bean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                        if (Bean.tagAry != null) {
                            Bean.tagAry.clear();
                        } else {
                            Bean.tagAry = new ArrayList<>();
                        }
                        Bean.tagAry.addAll(getSqTask(tagAry));
                        Bean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                        Bean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                        Bean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                        Bean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                        Bean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));
                        Bean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                        Bean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                        Bean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                        Bean.repeatEndType = cursor.getString(cursor.getColumnIndex("repeatEndType"));
                        Bean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                        Bean.repeatEndStr = cursor.getString(cursor.getColumnIndex("repeatEndStr"));
                        String week = cursor.getString(cursor.getColumnIndex("weekArry"));
                        String month = cursor.getString(cursor.getColumnIndex("monthArry"));
                        if (Bean.weekArry != null) {
                            Bean.weekArry.clear();
                        } else {
                            Bean.weekArry = new ArrayList<>();
                        }
                        // Repeat days for week and month are kept as JSON integer arrays and
                        // parsed into fresh lists.
                        Bean.weekArry.addAll(getWeekArr(week));
                        if (Bean.monthArry != null) {
                            Bean.monthArry.clear();
                        } else {
                            Bean.monthArry = new ArrayList<>();
                        }
                        Bean.monthArry.addAll(getMonthArr(month));
                        myTaskList.add(Bean);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    Log.e("jobSevice_e", Log.getStackTraceString(e));
                } finally {
                    // 关闭游标，释放资源
                    cursor.close();
                }
                // The handle is closed before merging; the merge itself works in memory, apart
                // from the judgeTaskDataExit lookups of the second pass.
                manager.CloseDb(db);
                // First pass: for each loaded task, the inner loop looks for a remote record whose
                // taskuuid equals tasksId and stops at the first one.
                for (int i = 0; i < myTaskList.size(); i++) {
                    findTask = false;
                    for (int j = 0; j < fireTaskLis.size(); j++) {
                        if (myTaskList.get(i).tasksId.equals(fireTaskLis.get(j).taskuuid)) {
                            findTask = true;
                            // Local copy is newer. Example: local editTime 120 against remote 100
                            // copies every local field into the remote bean and queues it in
                            // taskToNet.
                            if (myTaskList.get(i).editTime > fireTaskLis.get(j).editTime) {
                                if (!fireTaskLis.get(j).isDelete) {
                                    fireTaskLis.get(j).editTime = myTaskList.get(i).editTime;
                                    fireTaskLis.get(j).taskuuid = myTaskList.get(i).tasksId;
                                    fireTaskLis.get(j).chooseDatetime = myTaskList.get(i).chooseDatetime;
                                    fireTaskLis.get(j).completedTime = myTaskList.get(i).completedTime;
                                    fireTaskLis.get(j).createTime = myTaskList.get(i).createTime;
                                    if (myTaskList.get(i).isChooseTime == 1) {
                                        fireTaskLis.get(j).isChooseTime = true;
                                    } else {
                                        fireTaskLis.get(j).isChooseTime = false;
                                    }
                                    if (myTaskList.get(i).isCompleted == 1) {
                                        fireTaskLis.get(j).isCompleted = true;
                                    } else {
                                        fireTaskLis.get(j).isCompleted = false;
                                    }
                                    if (myTaskList.get(i).isDelete == 1) {
                                        fireTaskLis.get(j).isDelete = true;
                                    } else {
                                        fireTaskLis.get(j).isDelete = false;
                                    }
                                    fireTaskLis.get(j).projectColorStr = myTaskList.get(i).projectColorStr;
                                    fireTaskLis.get(j).projectName = myTaskList.get(i).projectName;
                                    fireTaskLis.get(j).projectuuid = myTaskList.get(i).projectuuid;
                                    fireTaskLis.get(j).reminderTime = myTaskList.get(i).reminderTime;
                                    fireTaskLis.get(j).reminderTimeStr = myTaskList.get(i).reminderTimeStr;
                                    // Tags are rebuilt as TagSimpleBean objects holding only id
                                    // and name, the form the remote record uses.
                                    if (fireTaskLis.get(j).tagAry != null) {
                                        fireTaskLis.get(j).tagAry.clear();
                                    } else {
                                        fireTaskLis.get(j).tagAry = new ArrayList<>();
                                    }
                                    for (int k = 0; k < myTaskList.get(i).tagAry.size(); k++) {
                                        TagSimpleBean tag = new TagSimpleBean();
                                        tag.taguuid = myTaskList.get(i).tagAry.get(k).taguuid;
                                        tag.tagName = myTaskList.get(i).tagAry.get(k).tagName;
                                        fireTaskLis.get(j).tagAry.add(tag);
                                    }
                                    if (myTaskList.get(i).isRepeat == 1) {
                                        fireTaskLis.get(j).isRepeat = true;
                                    } else {
                                        fireTaskLis.get(j).isRepeat = false;
                                    }
                                    if (myTaskList.get(i).isCustomRepeat == 1) {
                                        fireTaskLis.get(j).isCustomRepeat = true;
                                    } else {
                                        fireTaskLis.get(j).isCustomRepeat = false;
                                    }
                                    if (myTaskList.get(i).isLastMonthRepeat == 1) {
                                        fireTaskLis.get(j).isLastMonthRepeat = true;
                                    } else {
                                        fireTaskLis.get(j).isLastMonthRepeat = false;
                                    }
                                    if (myTaskList.get(i).isRepeatEnd == 1) {
                                        fireTaskLis.get(j).isRepeatEnd = true;
                                    } else {
                                        fireTaskLis.get(j).isRepeatEnd = false;
                                    }
                                    // Field names differ between the two sides: frequenc is
                                    // frequency remotely, and selectTypeAll is selectedType.
                                    fireTaskLis.get(j).frequency = myTaskList.get(i).frequenc;
                                    fireTaskLis.get(j).showRepeatStr = myTaskList.get(i).showRepeatStr;
                                    fireTaskLis.get(j).selectedType = myTaskList.get(i).selectTypeAll;
                                    fireTaskLis.get(j).repeatEndCount = myTaskList.get(i).repeatEndCount;
                                    fireTaskLis.get(j).repeatEndType = myTaskList.get(i).repeatEndType;
                                    fireTaskLis.get(j).repeatEndTime = myTaskList.get(i).repeatEndTime;
                                    fireTaskLis.get(j).repeatEndStr = myTaskList.get(i).repeatEndStr;
                                    if (fireTaskLis.get(j).weekAry != null) {
                                        fireTaskLis.get(j).weekAry.clear();
                                    } else {
                                        fireTaskLis.get(j).weekAry = new ArrayList<>();
                                    }
                                    if (fireTaskLis.get(j).monthAry != null) {
                                        fireTaskLis.get(j).monthAry.clear();
                                    } else {
                                        fireTaskLis.get(j).monthAry = new ArrayList<>();
                                    }
                                    fireTaskLis.get(j).weekAry.addAll(myTaskList.get(i).weekArry);
                                    fireTaskLis.get(j).monthAry.addAll(myTaskList.get(i).monthArry);
                                    fireTaskLis.get(j).taskName = myTaskList.get(i).taskName;
                                    fireTaskLis.get(j).taskNotes = myTaskList.get(i).taskNotes;
                                    // The local row is rewritten only when it still carries
                                    // needSync 1, to clear that flag once its values are queued
                                    // for sending.
                                    if (myTaskList.get(i).needSync == 1) {
                                        Log.e("ltsh", "myJobList.get(i).needSync==1");
                                        myTaskList.get(i).needSync = 0;
                                        taskUpToLocal.add(myTaskList.get(i));
                                    }
                                    taskToNet.add(fireTaskLis.get(j));
                                } else {
                                    // The remote record is deleted although the local one is
                                    // newer: the deletion still wins. The remote bean keeps
                                    // isDelete true and takes the local editTime, and the local
                                    // row is marked deleted with needSync 0, so both sides agree
                                    // afterwards.
                                    fireTaskLis.get(j).editTime = myTaskList.get(i).editTime;
                                    myTaskList.get(i).isDelete = 1;
                                    myTaskList.get(i).needSync = 0;
                                    taskToNet.add(fireTaskLis.get(j));
                                    taskUpToLocal.add(myTaskList.get(i));
                                }
                            } else if (myTaskList.get(i).editTime < fireTaskLis.get(j).editTime) {
                                if (myTaskList.get(i).isDelete != 1) {
                                    myTaskList.get(i).editTime = fireTaskLis.get(j).editTime;
                                    myTaskList.get(i).tasksId = fireTaskLis.get(j).taskuuid;
                                    myTaskList.get(i).chooseDatetime = fireTaskLis.get(j).chooseDatetime;
                                    myTaskList.get(i).completedTime = fireTaskLis.get(j).completedTime;
                                    myTaskList.get(i).createTime = fireTaskLis.get(j).createTime;
                                    if (fireTaskLis.get(j).isChooseTime) {
                                        myTaskList.get(i).isChooseTime = 1;
                                    } else {
                                        myTaskList.get(i).isChooseTime = 0;
                                    }
                                    if (fireTaskLis.get(j).isCompleted) {
                                        myTaskList.get(i).isCompleted = 1;
                                    } else {
                                        myTaskList.get(i).isCompleted = 0;
                                    }
                                    if (fireTaskLis.get(j).isDelete) {
                                        myTaskList.get(i).isDelete = 1;
                                    } else {
                                        myTaskList.get(i).isDelete = 0;
                                    }
                                    myTaskList.get(i).projectColorStr = fireTaskLis.get(j).projectColorStr;
                                    myTaskList.get(i).projectName = fireTaskLis.get(j).projectName;
                                    myTaskList.get(i).projectuuid = fireTaskLis.get(j).projectuuid;
                                    myTaskList.get(i).reminderTime = fireTaskLis.get(j).reminderTime;
                                    myTaskList.get(i).reminderTimeStr = fireTaskLis.get(j).reminderTimeStr;
                                    if (myTaskList.get(i).tagAry != null) {
                                        myTaskList.get(i).tagAry.clear();
                                    } else {
                                        myTaskList.get(i).tagAry = new ArrayList<>();
                                    }
                                    // Remote tags are turned back into TagBean objects carrying
                                    // only id and name.
                                    for (int a = 0; a < fireTaskLis.get(j).tagAry.size(); a++) {
                                        TagBean tag = new TagBean();
                                        tag.taguuid = fireTaskLis.get(j).tagAry.get(a).taguuid;
                                        tag.tagName = fireTaskLis.get(j).tagAry.get(a).tagName;
                                        myTaskList.get(i).tagAry.add(tag);
                                    }
                                    myTaskList.get(i).taskName = fireTaskLis.get(j).taskName;
                                    myTaskList.get(i).taskNotes = fireTaskLis.get(j).taskNotes;
                                    myTaskList.get(i).needSync = 0;
                                    if (fireTaskLis.get(j).isRepeat) {
                                        myTaskList.get(i).isRepeat = 1;
                                    } else {
                                        myTaskList.get(i).isRepeat = 0;
                                    }
                                    if (fireTaskLis.get(j).isCustomRepeat) {
                                        myTaskList.get(i).isCustomRepeat = 1;
                                    } else {
                                        myTaskList.get(i).isCustomRepeat = 0;
                                    }
                                    if (fireTaskLis.get(j).isLastMonthRepeat) {
                                        myTaskList.get(i).isLastMonthRepeat = 1;
                                    } else {
                                        myTaskList.get(i).isLastMonthRepeat = 0;
                                    }
                                    if (fireTaskLis.get(j).isRepeatEnd) {
                                        myTaskList.get(i).isRepeatEnd = 1;
                                    } else {
                                        myTaskList.get(i).isRepeatEnd = 0;
                                    }
                                    myTaskList.get(i).frequenc = fireTaskLis.get(j).frequency;
                                    myTaskList.get(i).showRepeatStr = fireTaskLis.get(j).showRepeatStr;
                                    myTaskList.get(i).selectTypeAll = fireTaskLis.get(j).selectedType;
                                    myTaskList.get(i).repeatEndCount = fireTaskLis.get(j).repeatEndCount;
                                    myTaskList.get(i).repeatEndType = fireTaskLis.get(j).repeatEndType;
                                    myTaskList.get(i).repeatEndTime = fireTaskLis.get(j).repeatEndTime;
                                    myTaskList.get(i).repeatEndStr = fireTaskLis.get(j).repeatEndStr;

                                    if (myTaskList.get(i).weekArry != null) {
                                        myTaskList.get(i).weekArry.clear();
                                    } else {
                                        myTaskList.get(i).weekArry = new ArrayList<>();
                                    }
                                    if (myTaskList.get(i).monthArry != null) {
                                        myTaskList.get(i).monthArry.clear();
                                    } else {
                                        myTaskList.get(i).monthArry = new ArrayList<>();
                                    }
                                    myTaskList.get(i).weekArry.addAll(fireTaskLis.get(j).weekAry);
                                    myTaskList.get(i).monthArry.addAll(fireTaskLis.get(j).monthAry);
                                    Log.e("countSync", "循环1 update 到 本地");
                                    taskUpToLocal.add(myTaskList.get(i));
                                } else {
                                    // The local row is deleted but older: the deletion is pushed
                                    // to the remote record unless it is already deleted, and the
                                    // local row takes the remote editTime so the two sides end
                                    // with the same time.
                                    if (!fireTaskLis.get(j).isDelete) {
                                        fireTaskLis.get(j).isDelete = true;
                                        taskToNet.add(fireTaskLis.get(j));
                                    }
                                    myTaskList.get(i).editTime = fireTaskLis.get(j).editTime;
                                    myTaskList.get(i).needSync = 0;
                                    taskUpToLocal.add(myTaskList.get(i));
                                }
                            }
                            // Equal edit times fall through both branches, so the pair is left
                            // alone and nothing is queued for it.
                            break;
                        }
                    }
                    // No remote record has this id: a new TaskFireBean is built from the local
                    // row, deleted rows included, and queued for sending.
                    if (!findTask) {
                        TaskFireBean fireBean = new TaskFireBean();
                        fireBean.editTime = myTaskList.get(i).editTime;
                        fireBean.taskuuid = myTaskList.get(i).tasksId;
                        fireBean.chooseDatetime = myTaskList.get(i).chooseDatetime;
                        fireBean.completedTime = myTaskList.get(i).completedTime;
                        fireBean.createTime = myTaskList.get(i).createTime;
                        if (myTaskList.get(i).isChooseTime == 1) {
                            fireBean.isChooseTime = true;
                        } else {
                            fireBean.isChooseTime = false;
                        }
                        if (myTaskList.get(i).isCompleted == 1) {
                            fireBean.isCompleted = true;
                        } else {
                            fireBean.isCompleted = false;
                        }
                        if (myTaskList.get(i).isDelete == 1) {
                            fireBean.isDelete = true;
                        } else {
                            fireBean.isDelete = false;
                        }
                        fireBean.projectColorStr = myTaskList.get(i).projectColorStr;
                        fireBean.projectName = myTaskList.get(i).projectName;
                        fireBean.projectuuid = myTaskList.get(i).projectuuid;
                        fireBean.reminderTime = myTaskList.get(i).reminderTime;
                        fireBean.reminderTimeStr = myTaskList.get(i).reminderTimeStr;
                        if (fireBean.tagAry != null) {
                            fireBean.tagAry.clear();
                        } else {
                            fireBean.tagAry = new ArrayList<>();
                        }
                        for (int a = 0; a < myTaskList.get(i).tagAry.size(); a++) {
                            TagSimpleBean tag = new TagSimpleBean();
                            tag.taguuid = myTaskList.get(i).tagAry.get(a).taguuid;
                            tag.tagName = myTaskList.get(i).tagAry.get(a).tagName;
                            fireBean.tagAry.add(tag);
                        }
                        fireBean.taskName = myTaskList.get(i).taskName;
                        fireBean.taskNotes = myTaskList.get(i).taskNotes;
                        if (myTaskList.get(i).isRepeat == 1) {
                            fireBean.isRepeat = true;
                        } else {
                            fireBean.isRepeat = false;
                        }
                        if (myTaskList.get(i).isCustomRepeat == 1) {
                            fireBean.isCustomRepeat = true;
                        } else {
                            fireBean.isCustomRepeat = false;
                        }
                        if (myTaskList.get(i).isLastMonthRepeat == 1) {
                            fireBean.isLastMonthRepeat = true;
                        } else {
                            fireBean.isLastMonthRepeat = false;
                        }
                        if (myTaskList.get(i).isRepeatEnd == 1) {
                            fireBean.isRepeatEnd = true;
                        } else {
                            fireBean.isRepeatEnd = false;
                        }
                        fireBean.frequency = myTaskList.get(i).frequenc;
                        fireBean.showRepeatStr = myTaskList.get(i).showRepeatStr;
                        fireBean.selectedType = myTaskList.get(i).selectTypeAll;
                        fireBean.repeatEndCount = myTaskList.get(i).repeatEndCount;
                        fireBean.repeatEndType = myTaskList.get(i).repeatEndType;
                        fireBean.repeatEndTime = myTaskList.get(i).repeatEndTime;
                        fireBean.repeatEndStr = myTaskList.get(i).repeatEndStr;
                        if (fireBean.weekAry != null) {
                            fireBean.weekAry.clear();
                        } else {
                            fireBean.weekAry = new ArrayList<>();
                        }
                        if (fireBean.monthAry != null) {
                            fireBean.monthAry.clear();
                        } else {
                            fireBean.monthAry = new ArrayList<>();
                        }
                        fireBean.weekAry.addAll(myTaskList.get(i).weekArry);
                        fireBean.monthAry.addAll(myTaskList.get(i).monthArry);
                        // As in the matched case, the local row is rewritten only to clear
                        // needSync 1.
                        if (myTaskList.get(i).needSync == 1) {
                            myTaskList.get(i).needSync = 0;
                            taskUpToLocal.add(myTaskList.get(i));
                        }
                        Log.e("countSync", "jobRunale 循环1 没找到");
                        taskToNet.add(fireBean);
                    }
                }
                // Second pass: remote records with no loaded local row. Both passes search
                // linearly, so each costs local count times remote count comparisons.
                for (int i = 0; i < fireTaskLis.size(); i++) {
                    findTask = false;
                    for (int j = 0; j < myTaskList.size(); j++) {
                        if (fireTaskLis.get(i).taskuuid.equals(myTaskList.get(j).tasksId)) {
                            findTask = true;
                            break;
                        }
                    }
                    if (!findTask) {
                        //本地数据库中没有则添加到本地，反之更新
                        int count = judgeTaskDataExit(fireTaskLis.get(i).taskuuid);
                        TaskBean myListBean = new TaskBean();
                        myListBean.editTime = fireTaskLis.get(i).editTime;
                        myListBean.tasksId = fireTaskLis.get(i).taskuuid;
                        myListBean.chooseDatetime = fireTaskLis.get(i).chooseDatetime;
                        myListBean.completedTime = fireTaskLis.get(i).completedTime;
                        myListBean.createTime = fireTaskLis.get(i).createTime;
                        if (fireTaskLis.get(i).isChooseTime) {
                            myListBean.isChooseTime = 1;
                        } else {
                            myListBean.isChooseTime = 0;
                        }
                        if (fireTaskLis.get(i).isCompleted) {
                            myListBean.isCompleted = 1;
                        } else {
                            myListBean.isCompleted = 0;
                        }
                        if (fireTaskLis.get(i).isDelete) {
                            myListBean.isDelete = 1;
                        } else {
                            myListBean.isDelete = 0;
                        }
                        myListBean.projectColorStr = fireTaskLis.get(i).projectColorStr;
                        myListBean.projectName = fireTaskLis.get(i).projectName;
                        myListBean.projectuuid = fireTaskLis.get(i).projectuuid;
                        myListBean.reminderTime = fireTaskLis.get(i).reminderTime;
                        myListBean.reminderTimeStr = fireTaskLis.get(i).reminderTimeStr;
                        if (myListBean.tagAry != null) {
                            myListBean.tagAry.clear();
                        } else {
                            myListBean.tagAry = new ArrayList<>();
                        }
                        for (int a = 0; a < fireTaskLis.get(i).tagAry.size(); a++) {
                            TagBean tag = new TagBean();
                            tag.taguuid = fireTaskLis.get(i).tagAry.get(a).taguuid;
                            tag.tagName = fireTaskLis.get(i).tagAry.get(a).tagName;
                            myListBean.tagAry.add(tag);
                        }
                        myListBean.taskName = fireTaskLis.get(i).taskName;
                        myListBean.taskNotes = fireTaskLis.get(i).taskNotes;
                        // Rows built from remote data carry needSync 0, since they already match
                        // the remote side.
                        myListBean.needSync = 0;
                        if (fireTaskLis.get(i).isRepeat) {
                            myListBean.isRepeat = 1;
                        } else {
                            myListBean.isRepeat = 0;
                        }
                        if (fireTaskLis.get(i).isCustomRepeat) {
                            myListBean.isCustomRepeat = 1;
                        } else {
                            myListBean.isCustomRepeat = 0;
                        }
                        if (fireTaskLis.get(i).isLastMonthRepeat) {
                            myListBean.isLastMonthRepeat = 1;
                        } else {
                            myListBean.isLastMonthRepeat = 0;
                        }
                        if (fireTaskLis.get(i).isRepeatEnd) {
                            myListBean.isRepeatEnd = 1;
                        } else {
                            myListBean.isRepeatEnd = 0;
                        }
                        myListBean.frequenc = fireTaskLis.get(i).frequency;
                        myListBean.showRepeatStr = fireTaskLis.get(i).showRepeatStr;
                        myListBean.selectTypeAll = fireTaskLis.get(i).selectedType;
                        myListBean.repeatEndCount = fireTaskLis.get(i).repeatEndCount;
                        myListBean.repeatEndType = fireTaskLis.get(i).repeatEndType;
                        myListBean.repeatEndTime = fireTaskLis.get(i).repeatEndTime;
                        myListBean.repeatEndStr = fireTaskLis.get(i).repeatEndStr;
                        if (myListBean.weekArry != null) {
                            myListBean.weekArry.clear();
                        } else {
                            myListBean.weekArry = new ArrayList<>();
                        }
                        if (myListBean.monthArry != null) {
                            myListBean.monthArry.clear();
                        } else {
                            myListBean.monthArry = new ArrayList<>();
                        }
                        myListBean.weekArry.addAll(fireTaskLis.get(i).weekAry);
                        myListBean.monthArry.addAll(fireTaskLis.get(i).monthAry);
                        Log.e("!findTask", "count = " + count);
                        if (count == 0) {
                            taskAddToLocal.add(myListBean);
                            Log.e("countSync", "GetTaskLis 循环2 没找到 add到本地");
                        } else {
                            Log.e("countSync", "GetTaskLis 循环2 没找到 up到本地");
                            taskUpToLocal.add(myListBean);
                        }
                    }
                }
                // The next stage is the completed records; the result arrives in onComListSuccess.
                if (userIds.length() != 0 && comListPresenter != null) {
                    if (jobId == myApplication.onceJobId) {
                        comListPresenter.getComList(userIds);
                    } else {
                        comListPresenter.getComListWhere(userIds, syncTime);
                    }
                } else {
                    myApplication.setSync(false);
                    // With no user id or no presenter the run stops here; none of the merged data
                    // is written.
                    if (jobId == myApplication.onceJobId) {
                        jobFinished(paramss, false);
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        }
    }

    /**
     * Same two-pass merge as TaskRunnable, applied to projects with fewer fields, using proId
     * locally and projectuuid remotely. A deletion on either side wins over edits, and equal edit
     * times change nothing. It then requests the tag list.
     */
    private class ProRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("同步功能", "ProRunnable myApplication.setSync = " + myApplication.getSync());
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                if (myProList != null) {
                    myProList.clear();
                } else {
                    myProList = new ArrayList<>();
                }
                if (proAddToLocal != null) {
                    proAddToLocal.clear();
                } else {
                    proAddToLocal = new ArrayList<>();
                }
                if (proUpToLocal != null) {
                    proUpToLocal.clear();
                } else {
                    proUpToLocal = new ArrayList<>();
                }
                Cursor cursor;
                if (jobId == myApplication.onceJobId) {
                    // Full sync reads every project; incremental sync only rows edited at or after
                    // syncTime.
                    cursor = db.query("project", null, null, null, null, null, null);
                } else {
                    cursor = db.query("project", null, "editTime>=?",
                            new String[]{String.valueOf(syncTime)},
                            null, null, null);
                }
                try {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        ProBean Bean = new ProBean();
                        Bean.proId = cursor.getString(cursor.getColumnIndex("proId"));
                        Bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        Bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        Bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        Bean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        Bean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        Bean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                        myProList.add(Bean);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // A read failure is logged and the merge continues with the rows read before
                    // it.
                    Log.e("jobService_e", Log.getStackTraceString(e));
                } finally {
                    // 关闭游标，释放资源
                    cursor.close();
                }
                manager.CloseDb(db);
                for (int i = 0; i < myProList.size(); i++) {
                    findPro = false;
                    for (int j = 0; j < fireProLis.size(); j++) {
                        if (myProList.get(i).proId.equals(fireProLis.get(j).projectuuid)) {
                            findPro = true;
                            // Local newer: if the remote project is not deleted the local values
                            // overwrite it; if it is deleted, the deletion wins and the local row
                            // is marked deleted, as for tasks.
                            if (myProList.get(i).editTime > fireProLis.get(j).editTime) {
                                if (!fireProLis.get(j).isDelete) {
                                    fireProLis.get(j).projectuuid = myProList.get(i).proId;
                                    fireProLis.get(j).createTime = myProList.get(i).createTime;
                                    fireProLis.get(j).editTime = myProList.get(i).editTime;
                                    if (myProList.get(i).isDelete == 1) {
                                        fireProLis.get(j).isDelete = true;
                                    } else {
                                        fireProLis.get(j).isDelete = false;
                                    }
                                    fireProLis.get(j).projectColorStr = myProList.get(i).projectColorStr;
                                    fireProLis.get(j).projectName = myProList.get(i).projectName;
                                    if (myProList.get(i).needSync == 1) {
                                        myProList.get(i).needSync = 0;
                                        proUpToLocal.add(myProList.get(i));
                                    }
                                    proToNet.add(fireProLis.get(j));
                                } else {
                                    fireProLis.get(j).editTime = myProList.get(i).editTime;
                                    myProList.get(i).isDelete = 1;
                                    myProList.get(i).needSync = 0;
                                    proToNet.add(fireProLis.get(j));
                                    proUpToLocal.add(myProList.get(i));
                                }
                            } else if (myProList.get(i).editTime < fireProLis.get(j).editTime) {
                                // Remote newer: a live local row takes every remote field; a
                                // deleted local row instead pushes the deletion to the remote
                                // record.
                                if (myProList.get(i).isDelete != 1) {
                                    myProList.get(i).editTime = fireProLis.get(j).editTime;
                                    myProList.get(i).proId = fireProLis.get(j).projectuuid;
                                    myProList.get(i).createTime = fireProLis.get(j).createTime;
                                    myProList.get(i).projectColorStr = fireProLis.get(j).projectColorStr;
                                    myProList.get(i).projectName = fireProLis.get(j).projectName;
                                    if (fireProLis.get(j).isDelete) {
                                        myProList.get(i).isDelete = 1;
                                    } else {
                                        myProList.get(i).isDelete = 0;
                                    }
                                    myProList.get(i).needSync = 0;
                                    Log.e("proRunnable", "循环1 updateTo本地");
                                    proUpToLocal.add(myProList.get(i));
                                } else {
                                    if (!fireProLis.get(j).isDelete) {
                                        fireProLis.get(j).isDelete = true;
                                        proToNet.add(fireProLis.get(j));
                                    }
                                    myProList.get(i).editTime = fireProLis.get(j).editTime;
                                    myProList.get(i).needSync = 0;
                                    proUpToLocal.add(myProList.get(i));
                                }
                            }
                            break;
                        }
                    }
                    // Project missing remotely: built from the local row and queued for sending,
                    // deleted rows included.
                    if (!findPro) {
                        ProFireBean fireBean = new ProFireBean();
                        fireBean.projectuuid = myProList.get(i).proId;
                        fireBean.createTime = myProList.get(i).createTime;
                        fireBean.editTime = myProList.get(i).editTime;
                        if (myProList.get(i).isDelete == 1) {
                            fireBean.isDelete = true;
                        } else {
                            fireBean.isDelete = false;
                        }
                        fireBean.projectColorStr = myProList.get(i).projectColorStr;
                        fireBean.projectName = myProList.get(i).projectName;
                        if (myProList.get(i).needSync == 1) {
                            myProList.get(i).needSync = 0;
                            proUpToLocal.add(myProList.get(i));
                        }
                        Log.e("countSync", "proRunale 循环1 没找到");
                        proToNet.add(fireBean);
                    }
                }
                for (int i = 0; i < fireProLis.size(); i++) {
                    findPro = false;
                    for (int j = 0; j < myProList.size(); j++) {
                        if (fireProLis.get(i).projectuuid.equals(myProList.get(j).proId)) {
                            findPro = true;
                            break;
                        }
                    }
                    if (!findPro) {
                        // The lookup is needed for the same reason as for tasks: in an incremental
                        // run an older local row is not loaded, so it may exist without being in
                        // myProList.
                        int count = judgeProDataExit(fireProLis.get(i).projectuuid);
                        ProBean myListBean = new ProBean();
                        myListBean.editTime = fireProLis.get(i).editTime;
                        myListBean.proId = fireProLis.get(i).projectuuid;
                        myListBean.createTime = fireProLis.get(i).createTime;
                        myListBean.projectColorStr = fireProLis.get(i).projectColorStr;
                        myListBean.projectName = fireProLis.get(i).projectName;
                        if (fireProLis.get(i).isDelete) {
                            myListBean.isDelete = 1;
                        } else {
                            myListBean.isDelete = 0;
                        }
                        myListBean.needSync = 0;
                        Log.e("!findPro", "count = " + count);
                        if (count == 0) {
                            proAddToLocal.add(myListBean);
                            Log.e("countSync", "proRunnable 循环2 没找到 add到本地");
                        } else {
                            Log.e("countSync", "proRunnable 循环2 没找到 up到本地");
                            proUpToLocal.add(myListBean);
                        }
                    }
                }
                // Tags are the last fetch; onTagListSuccess starts TagRunnable.
                if (userIds.length() != 0 && tagListPresenter != null) {
                    if (jobId == myApplication.onceJobId) {
                        tagListPresenter.getTagList(userIds);
                    } else {
                        tagListPresenter.getTagListWhere(userIds, syncTime);
                    }
                } else {
                    myApplication.setSync(false);
                    if (jobId == myApplication.onceJobId) {
                        jobFinished(paramss, false);
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        }
    }

    /**
     * Parses a task's tagAry column, a JSON array of tag objects, into TagBean instances; null or
     * empty input gives an empty list.
     */
    private List<TagBean> getSqTask(String cacheSocietyStr) {
        List<TagBean> mDatas = new ArrayList<>();
        if (cacheSocietyStr != null && !cacheSocietyStr.equals("") && !cacheSocietyStr.isEmpty()) {
            mDatas.addAll((Collection) GsonUtils.getInstance().fromJson(cacheSocietyStr, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));
        }
        return mDatas;
    }

    /**
     * Parses the remindTimeWeek setting column, a JSON array of integers; null or empty input
     * gives an empty list.
     */
    private List<Integer> getSqWeek(String cacheSocietyStr) {
        List<Integer> mDatas = new ArrayList<>();
        if (cacheSocietyStr != null && !cacheSocietyStr.equals("") && !cacheSocietyStr.isEmpty()) {
            mDatas.addAll((Collection) GsonUtils.getInstance().fromJson(cacheSocietyStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return mDatas;
    }

    /**
     * Same two-pass merge for tags, matched on taguuid, which the local table keeps in the tagId
     * column. A deletion on either side wins over edits, and equal edit times change nothing.
     * Unlike the other Runnables it fetches nothing further: it calls syncDataToLF on this thread
     * to perform every write of the run.
     */
    private class TagRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("同步功能", "EntryRunnable");
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                if (myTagList != null) {
                    myTagList.clear();
                } else {
                    myTagList = new ArrayList<>();
                }
                if (tagAddToLocal != null) {
                    tagAddToLocal.clear();
                } else {
                    tagAddToLocal = new ArrayList<>();
                }
                if (tagUpToLocal != null) {
                    tagUpToLocal.clear();
                } else {
                    tagUpToLocal = new ArrayList<>();
                }
                Cursor cursor;
                if (jobId == myApplication.onceJobId) {
                    // Full sync reads every tag; incremental sync only rows edited at or after
                    // syncTime.
                    cursor = db.query("tag", null, null, null, null, null, null);
                } else {
                    cursor = db.query("tag", null, "editTime>=?",
                            new String[]{String.valueOf(syncTime)},
                            null, null, null);
                }
                try {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        TagBean Bean = new TagBean();
                        Bean.taguuid = cursor.getString(cursor.getColumnIndex("tagId"));
                        Bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        Bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        Bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        Bean.tagName = cursor.getString(cursor.getColumnIndex("tagName"));
                        Bean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                        myTagList.add(Bean);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    Log.e("jobService_e", Log.getStackTraceString(e));
                } finally {
                    // 关闭游标，释放资源
                    cursor.close();
                }
                manager.CloseDb(db);
                for (int i = 0; i < myTagList.size(); i++) {
                    findTag = false;
                    for (int j = 0; j < fireTagLis.size(); j++) {
                        if (myTagList.get(i).taguuid.equals(fireTagLis.get(j).taguuid)) {
                            findTag = true;
                            // Local newer: a live remote tag takes the local values, a deleted
                            // remote tag makes the local row deleted too.
                            if (myTagList.get(i).editTime > fireTagLis.get(j).editTime) {
                                if (!fireTagLis.get(j).isDelete) {
                                    fireTagLis.get(j).taguuid = myTagList.get(i).taguuid;
                                    fireTagLis.get(j).createTime = myTagList.get(i).createTime;
                                    fireTagLis.get(j).editTime = myTagList.get(i).editTime;
                                    fireTagLis.get(j).tagName = myTagList.get(i).tagName;
                                    if (myTagList.get(i).isDelete == 1) {
                                        fireTagLis.get(j).isDelete = true;
                                    } else {
                                        fireTagLis.get(j).isDelete = false;
                                    }
                                    if (myTagList.get(i).needSync == 1) {
                                        myTagList.get(i).needSync = 0;
                                        tagUpToLocal.add(myTagList.get(i));
                                    }
                                    tagToNet.add(fireTagLis.get(j));
                                    Log.e("countSync", "TagRunnable 循环1 更新到 Net");
                                } else {
                                    fireTagLis.get(j).editTime = myTagList.get(i).editTime;
                                    myTagList.get(i).isDelete = 1;
                                    myTagList.get(i).needSync = 0;
                                    tagToNet.add(fireTagLis.get(j));
                                    tagUpToLocal.add(myTagList.get(i));
                                }
                            } else if (myTagList.get(i).editTime < fireTagLis.get(j).editTime) {
                                // Remote newer: a live local row takes the remote values, a
                                // deleted local row pushes its deletion to the remote tag.
                                if (myTagList.get(i).isDelete != 1) {
                                    myTagList.get(i).taguuid = fireTagLis.get(j).taguuid;
                                    myTagList.get(i).createTime = fireTagLis.get(j).createTime;
                                    myTagList.get(i).editTime = fireTagLis.get(j).editTime;
                                    myTagList.get(i).tagName = fireTagLis.get(j).tagName;
                                    if (fireTagLis.get(j).isDelete) {
                                        myTagList.get(i).isDelete = 1;
                                    } else {
                                        myTagList.get(i).isDelete = 0;
                                    }
                                    myTagList.get(i).needSync = 0;
                                    tagUpToLocal.add(myTagList.get(i));
                                    Log.e("countSync", "EntryRunnable 循环1 更新到 Local");
                                } else {
                                    if (!fireTagLis.get(j).isDelete) {
                                        fireTagLis.get(j).isDelete = true;
                                        tagToNet.add(fireTagLis.get(j));
                                    }
                                    myTagList.get(i).editTime = fireTagLis.get(j).editTime;
                                    myTagList.get(i).needSync = 0;
                                    tagUpToLocal.add(myTagList.get(i));
                                }
                            }
                            break;
                        }
                    }
                    // Tag missing remotely: built from the local row and queued for sending.
                    if (!findTag) {
                        TagFireBean fireBean = new TagFireBean();
                        fireBean.taguuid = myTagList.get(i).taguuid;
                        fireBean.createTime = myTagList.get(i).createTime;
                        fireBean.editTime = myTagList.get(i).editTime;
                        fireBean.tagName = myTagList.get(i).tagName;
                        if (myTagList.get(i).isDelete == 1) {
                            fireBean.isDelete = true;
                        } else {
                            fireBean.isDelete = false;
                        }
                        Log.e("nefsy", "myTagList.get(i).needSync= " + myTagList.get(i).needSync);
                        if (myTagList.get(i).needSync == 1) {
                            Log.e("nefsy", "myTagList.get(i).needSync==1");
                            myTagList.get(i).needSync = 0;
                            tagUpToLocal.add(myTagList.get(i));
                        }
                        tagToNet.add(fireBean);
                        Log.e("nefsy", "TagRunnable 循环1 add到 Net");
                    }
                }
                for (int i = 0; i < fireTagLis.size(); i++) {
                    findTag = false;
                    for (int j = 0; j < myTagList.size(); j++) {
                        if (fireTagLis.get(i).taguuid.equals(myTagList.get(j).taguuid)) {
                            findTag = true;
                            break;
                        }
                    }
                    if (!findTag) {
                        // Lookup for the incremental case, where an older local row is not loaded;
                        // count 0 means insert, anything else update.
                        int count = judgeTagDataExit(fireTagLis.get(i).taguuid);
                        Log.e("!findTag", "count= " + count);
                        TagBean fireBean = new TagBean();
                        fireBean.taguuid = fireTagLis.get(i).taguuid;
                        fireBean.createTime = fireTagLis.get(i).createTime;
                        fireBean.editTime = fireTagLis.get(i).editTime;
                        fireBean.tagName = fireTagLis.get(i).tagName;
                        if (fireTagLis.get(i).isDelete) {
                            fireBean.isDelete = 1;
                        } else {
                            fireBean.isDelete = 0;
                        }
                        fireBean.needSync = 0;
                        if (count == 0) {
                            tagAddToLocal.add(fireBean);
                        } else {
                            tagUpToLocal.add(fireBean);
                        }
                        Log.e("nefsy", "tagAddToLocal.size2= " + tagAddToLocal.size());
                        Log.e("nefsy", "TagRunnable 循环2 add到 local");
                    }
                }
                // All five merges are finished at this point, so every *ToLocal and *ToNet list is
                // final when the writes begin.
                syncDataToLF();
            }
        }
    }

    /**
     * Merges completed records by completedId. Unlike tasks, projects and tags there is no
     * deletion rule: the record with the larger editTime overwrites the other, its isDelete value
     * included, and equal times change nothing. Remote-only records are inserted or updated as for
     * tasks, and the project list is requested next.
     */
    private class ComRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("同步功能", "ProRunnable myApplication.setSync = " + myApplication.getSync());
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                if (myComList != null) {
                    myComList.clear();
                } else {
                    myComList = new ArrayList<>();
                }
                if (ComAddToLocal != null) {
                    ComAddToLocal.clear();
                } else {
                    ComAddToLocal = new ArrayList<>();
                }
                if (ComUpToLocal != null) {
                    ComUpToLocal.clear();
                } else {
                    ComUpToLocal = new ArrayList<>();
                }
                // As with tasks, projects and tags, incremental runs read only local completed
                // records with editTime >= syncTime, matching the narrowed remote fetch.
                Cursor cursor;
                if (jobId == myApplication.onceJobId) {
                    // Full sync reads every completed record.
                    cursor = db.query("completed", null, null, null, null, null, null);
                } else {
                    cursor = db.query("completed", null, "editTime>=?",
                            new String[]{String.valueOf(syncTime)},
                            null, null, null);
                }
                try {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        CompletedBean Bean = new CompletedBean();
                        Bean.completeTimeStamp = cursor.getLong(cursor.getColumnIndex("completeTimeStamp"));
                        Bean.completeTimeStr = cursor.getString(cursor.getColumnIndex("completeTimeStr"));
                        Bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        Bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        Bean.taskuuid = cursor.getString(cursor.getColumnIndex("taskuuid"));
                        Bean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                        Bean.completedId = cursor.getString(cursor.getColumnIndex("completedId"));
                        myComList.add(Bean);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // A read failure is logged and the merge continues with the rows read before
                    // it.
                    Log.e("jobService_e", Log.getStackTraceString(e));
                } finally {
                    // 关闭游标，释放资源
                    cursor.close();
                }
                manager.CloseDb(db);
                for (int i = 0; i < myComList.size(); i++) {
                    findCom = false;
                    for (int j = 0; j < fireComList.size(); j++) {
                        if (myComList.get(i).completedId.equals(fireComList.get(j).completedId)) {
                            findCom = true;
                            // Example: local editTime 300 over remote 250 copies the local fields
                            // into the remote bean and queues it for sending.
                            if (myComList.get(i).editTime > fireComList.get(j).editTime) {
                                fireComList.get(j).completedId = myComList.get(i).completedId;
                                fireComList.get(j).editTime = myComList.get(i).editTime;
                                if (myComList.get(i).isDelete == 1) {
                                    fireComList.get(j).isDelete = true;
                                } else {
                                    fireComList.get(j).isDelete = false;
                                }
                                fireComList.get(j).completeTimeStamp = myComList.get(i).completeTimeStamp;
                                fireComList.get(j).completeTimeStr = myComList.get(i).completeTimeStr;
                                fireComList.get(j).taskuuid = myComList.get(i).taskuuid;
                                if (myComList.get(i).needSync == 1) {
                                    myComList.get(i).needSync = 0;
                                    ComUpToLocal.add(myComList.get(i));
                                }
                                ComToNet.add(fireComList.get(j));
                            } else if (myComList.get(i).editTime < fireComList.get(j).editTime) {
                                myComList.get(i).editTime = fireComList.get(j).editTime;
                                myComList.get(i).completedId = fireComList.get(j).completedId;
                                myComList.get(i).completeTimeStr = fireComList.get(j).completeTimeStr;
                                myComList.get(i).completeTimeStamp = fireComList.get(j).completeTimeStamp;
                                myComList.get(i).taskuuid = fireComList.get(j).taskuuid;
                                if (fireComList.get(j).isDelete) {
                                    myComList.get(i).isDelete = 1;
                                } else {
                                    myComList.get(i).isDelete = 0;
                                }
                                myComList.get(i).needSync = 0;
                                Log.e("comRunnable", "循环1 updateTo本地");
                                ComUpToLocal.add(myComList.get(i));
                            }
                            break;
                        }
                    }
                    // Record missing remotely: built from the local row and queued for sending.
                    if (!findCom) {
                        CompletedFireBean fireBean = new CompletedFireBean();
                        fireBean.completedId = myComList.get(i).completedId;
                        fireBean.editTime = myComList.get(i).editTime;
                        if (myComList.get(i).isDelete == 1) {
                            fireBean.isDelete = true;
                        } else {
                            fireBean.isDelete = false;
                        }
                        fireBean.completeTimeStamp = myComList.get(i).completeTimeStamp;
                        fireBean.completeTimeStr = myComList.get(i).completeTimeStr;
                        fireBean.taskuuid = myComList.get(i).taskuuid;
                        if (myComList.get(i).needSync == 1) {
                            myComList.get(i).needSync = 0;
                            ComUpToLocal.add(myComList.get(i));
                        }
                        Log.e("countSync", "proRunale 循环1 没找到");
                        ComToNet.add(fireBean);
                    }
                }
                for (int i = 0; i < fireComList.size(); i++) {
                    findCom = false;
                    for (int j = 0; j < myComList.size(); j++) {
                        if (fireComList.get(i).completedId.equals(myComList.get(j).completedId)) {
                            findCom = true;
                            break;
                        }
                    }
                    if (!findCom) {
                        // Lookup for the incremental case, where an older local row is not loaded;
                        // count 0 means insert, anything else update.
                        int count = judgeComDataExit(fireComList.get(i).completedId);
                        CompletedBean myListBean = new CompletedBean();
                        myListBean.editTime = fireComList.get(i).editTime;
                        myListBean.completedId = fireComList.get(i).completedId;
                        myListBean.completeTimeStamp = fireComList.get(i).completeTimeStamp;
                        myListBean.completeTimeStr = fireComList.get(i).completeTimeStr;
                        myListBean.taskuuid = fireComList.get(i).taskuuid;
                        if (fireComList.get(i).isDelete) {
                            myListBean.isDelete = 1;
                        } else {
                            myListBean.isDelete = 0;
                        }
                        myListBean.needSync = 0;
                        Log.e("!findPro", "count = " + count);
                        if (count == 0) {
                            ComAddToLocal.add(myListBean);
                            Log.e("countSync", "proRunnable 循环2 没找到 add到本地");
                        } else {
                            Log.e("countSync", "proRunnable 循环2 没找到 up到本地");
                            ComUpToLocal.add(myListBean);
                        }
                    }
                }
                // Projects come next; onProListSuccess starts ProRunnable.
                if (userIds.length() != 0 && proListPresenter != null) {
                    if (jobId == myApplication.onceJobId) {
                        proListPresenter.getProList(userIds);
                    } else {
                        proListPresenter.getProListWhere(userIds, syncTime);
                    }
                } else {
                    myApplication.setSync(false);
                    if (jobId == myApplication.onceJobId) {
                        jobFinished(paramss, false);
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        }
    }

    /**
     * Runs on the TagRunnable thread once all merges are done. Local writes come first, each kind
     * in its own transaction, then the remote writes are handed to the batch presenter;
     * syncFireTag is called last because it decides whether to commit the batch, finish through
     * the handler or stop. When the task or project write fails it clears the flag, and each later
     * step then skips its work.
     */
    private void syncDataToLF() {
        syncToLocSetting();
        syncToLocTask();
        syncLocCom();
        syncLocPro();
        syncLocTag();
        syncFireSetting();
        syncFireTask();
        syncFireCom();
        syncFirePro();
        syncFireTag();
    }

    /**
     * Writes localSetting back only when the settings merge asked for it through settingToLocal.
     */
    private void syncToLocSetting() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable && myApplication.getSync()) {
            if (settingToLocal > 0) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                // remindTimeWeek goes back to a JSON array, the form getSqWeek reads.
                String weekArraytiming = GsonUtils.getInstance().toJson(localSetting.remindTimeWeek);
                ContentValues cv = new ContentValues();
                cv.put("editTime", localSetting.editTime);
                cv.put("showWeekInCalendar", localSetting.showWeekInCalendar);
                cv.put("weekStart", localSetting.weekStart);
                cv.put("homepage", localSetting.homepage);
                cv.put("bage", localSetting.badge);
                cv.put("remindUser", localSetting.remindUser);
                cv.put("remindDate", localSetting.remindDate);
                cv.put("remindHour", localSetting.remindHour);
                cv.put("remindMinute", localSetting.remindMinute);
                cv.put("remindTimeWeek", weekArraytiming);
                cv.put("needSync", localSetting.needSync);
                // With a null where clause the update applies to every row of the setting table;
                // if the table has no row nothing is written, since update does not insert.
                db.update("setting", cv, null, null);
                manager.CloseDb(db);
            }
        }
    }

    /**
     * Inserts new tasks and updates changed ones inside one transaction, setting or cancelling
     * reminder alarms alongside each write. On an exception the transaction is rolled back and the
     * run ends; otherwise all the rows commit together in endTransaction.
     */
    private void syncToLocTask() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                // The listener only logs. Commit happens when endTransaction runs after
                // setTransactionSuccessful, rollback when endTransaction runs without it.
                db.beginTransactionWithListener(new SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onCommit() {
                        if (taskAddToLocal.size() > 0) {
                            Log.e("syncToLocJob", "批量add commit successful");
                        }
                        if (taskUpToLocal.size() > 0) {
                            Log.e("syncToLocJob", "批量Up commit successful");
                        }
                    }

                    @Override
                    public void onRollback() {
                        Log.e("syncToLocJob 批量add", "rollback");
                    }
                });
                try {
                    // Inserts come before updates; an id appears in only one of the two lists
                    // because the list is chosen per record during the merge.
                    for (int i = 0; i < taskAddToLocal.size(); i++) {
                        // The tag list is stored as JSON in the tagAry column, the form getSqTask
                        // parses back.
                        String weekArraytiming = GsonUtils.getInstance().toJson(taskAddToLocal.get(i).tagAry);
                        String colors = taskAddToLocal.get(i).projectColorStr;
                        // Remote colours use a 0x prefix and local ones a # prefix: the first two
                        // characters are replaced, so "0xFF8800" becomes "#FF8800".
                        if (taskAddToLocal.get(i).projectColorStr.contains("0x")) {
                            colors = "#" + taskAddToLocal.get(i).projectColorStr.substring(2, taskAddToLocal.get(i).projectColorStr.length());
                        }
                        String weekArrayRepeat = GsonUtils.getInstance().toJson(taskAddToLocal.get(i).weekArry);
                        String monthArray_Repeat = GsonUtils.getInstance().toJson(taskAddToLocal.get(i).monthArry);
                        ContentValues cv = new ContentValues();
                        cv.put("tasksId", taskAddToLocal.get(i).tasksId);
                        cv.put("chooseDatetime", taskAddToLocal.get(i).chooseDatetime);
                        cv.put("completedTime", taskAddToLocal.get(i).completedTime);
                        cv.put("createTime", taskAddToLocal.get(i).createTime);
                        cv.put("editTime", taskAddToLocal.get(i).editTime);
                        cv.put("isChooseTime", taskAddToLocal.get(i).isChooseTime);
                        cv.put("isCompleted", taskAddToLocal.get(i).isCompleted);
                        cv.put("isDelete", taskAddToLocal.get(i).isDelete);
                        cv.put("projectColorStr", colors);
                        cv.put("projectName", taskAddToLocal.get(i).projectName);
                        cv.put("projectuuid", taskAddToLocal.get(i).projectuuid);
                        cv.put("reminderTime", taskAddToLocal.get(i).reminderTime);
                        cv.put("reminderTimeStr", taskAddToLocal.get(i).reminderTimeStr);
                        cv.put("tagAry", weekArraytiming);
                        cv.put("taskName", taskAddToLocal.get(i).taskName);
                        cv.put("taskNotes", taskAddToLocal.get(i).taskNotes);
                        cv.put("needSync", taskAddToLocal.get(i).needSync);
                        cv.put("isRepeat", taskAddToLocal.get(i).isRepeat);
                        cv.put("frequenc", taskAddToLocal.get(i).frequenc);
                        cv.put("showRepeatStr", taskAddToLocal.get(i).showRepeatStr);
                        cv.put("isCustomRepeat", taskAddToLocal.get(i).isCustomRepeat);
                        cv.put("selectTypeAll", taskAddToLocal.get(i).selectTypeAll);
                        cv.put("weekArry", weekArrayRepeat);
                        cv.put("monthArry", monthArray_Repeat);
                        cv.put("isLastMonthRepeat", taskAddToLocal.get(i).isLastMonthRepeat);
                        cv.put("isRepeatEnd", taskAddToLocal.get(i).isRepeatEnd);
                        cv.put("repeatEndCount", taskAddToLocal.get(i).repeatEndCount);
                        cv.put("repeatEndType", taskAddToLocal.get(i).repeatEndType);
                        cv.put("repeatEndTime", taskAddToLocal.get(i).repeatEndTime);
                        cv.put("repeatEndStr", taskAddToLocal.get(i).repeatEndStr);
                        // A new task row is inserted with needSync 0, as set by the merge.
                        db.insert("tasks", null, cv);
                        // An alarm is set only for non-repeating, incomplete, undeleted tasks with a
                        // positive reminder time. Repeating tasks get no alarm here.
                        if (taskAddToLocal.get(i).isRepeat == 0 && taskAddToLocal.get(i).reminderTime > 0 && taskAddToLocal.get(i).isCompleted == 0 && taskAddToLocal.get(i).isDelete == 0) {
                            // The alarm's display text is the reminder time formatted as HH:mm.
                            String taskName = UIUtils.timeStampToString("" + taskAddToLocal.get(i).reminderTime, "HH:mm");
                            // The alarm request code is derived from the task id, so a later set
                            // or cancel for the same task targets the same PendingIntent.
                            int toDoBeanId = UIUtils.getReminderId(taskAddToLocal.get(i).tasksId);
                            // reminderTime is in seconds; multiplying by 1000 gives the
                            // milliseconds that setRemindTask compares and AlarmManager expects.
                            setRemindTask(taskAddToLocal.get(i).reminderTime * 1000, toDoBeanId, taskName, taskAddToLocal.get(i).taskName);
                        }
                    }
                    Log.e("upjob", "taskUpToLocal= " + taskUpToLocal.size());
                    // Updates go by tasksId; a row with no matching id is left unchanged and no
                    // error is raised.
                    for (int i = 0; i < taskUpToLocal.size(); i++) {
                        String weekArraytiming = GsonUtils.getInstance().toJson(taskUpToLocal.get(i).tagAry);
                        String colors = taskUpToLocal.get(i).projectColorStr;
                        if (taskUpToLocal.get(i).projectColorStr.contains("0x")) {
                            colors = "#" + taskUpToLocal.get(i).projectColorStr.substring(2, taskUpToLocal.get(i).projectColorStr.length());
                        }
                        String weekArrayRepeat = GsonUtils.getInstance().toJson(taskUpToLocal.get(i).weekArry);
                        String monthArray_Repeat = GsonUtils.getInstance().toJson(taskUpToLocal.get(i).monthArry);
                        ContentValues cv = new ContentValues();
                        cv.put("tasksId", taskUpToLocal.get(i).tasksId);
                        cv.put("chooseDatetime", taskUpToLocal.get(i).chooseDatetime);
                        cv.put("completedTime", taskUpToLocal.get(i).completedTime);
                        cv.put("createTime", taskUpToLocal.get(i).createTime);
                        cv.put("editTime", taskUpToLocal.get(i).editTime);
                        cv.put("isChooseTime", taskUpToLocal.get(i).isChooseTime);
                        cv.put("isCompleted", taskUpToLocal.get(i).isCompleted);
                        cv.put("isDelete", taskUpToLocal.get(i).isDelete);
                        cv.put("projectColorStr", colors);
                        cv.put("projectName", taskUpToLocal.get(i).projectName);
                        cv.put("projectuuid", taskUpToLocal.get(i).projectuuid);
                        cv.put("reminderTime", taskUpToLocal.get(i).reminderTime);
                        cv.put("reminderTimeStr", taskUpToLocal.get(i).reminderTimeStr);
                        cv.put("tagAry", weekArraytiming);
                        cv.put("taskName", taskUpToLocal.get(i).taskName);
                        cv.put("taskNotes", taskUpToLocal.get(i).taskNotes);
                        cv.put("needSync", taskUpToLocal.get(i).needSync);
                        cv.put("isRepeat", taskUpToLocal.get(i).isRepeat);
                        cv.put("frequenc", taskUpToLocal.get(i).frequenc);
                        cv.put("showRepeatStr", taskUpToLocal.get(i).showRepeatStr);
                        cv.put("isCustomRepeat", taskUpToLocal.get(i).isCustomRepeat);
                        cv.put("selectTypeAll", taskUpToLocal.get(i).selectTypeAll);
                        cv.put("weekArry", weekArrayRepeat);
                        cv.put("monthArry", monthArray_Repeat);
                        cv.put("isLastMonthRepeat", taskUpToLocal.get(i).isLastMonthRepeat);
                        cv.put("isRepeatEnd", taskUpToLocal.get(i).isRepeatEnd);
                        cv.put("repeatEndCount", taskUpToLocal.get(i).repeatEndCount);
                        cv.put("repeatEndType", taskUpToLocal.get(i).repeatEndType);
                        cv.put("repeatEndTime", taskUpToLocal.get(i).repeatEndTime);
                        cv.put("repeatEndStr", taskUpToLocal.get(i).repeatEndStr);
                        db.update("tasks", cv, "tasksId = ?", new String[]{taskUpToLocal.get(i).tasksId});
                        // For repeating tasks neither set nor cancel is called, so an existing
                        // alarm is left as it is. A non-repeating task that lost its reminder, was
                        // completed or was deleted has its alarm cancelled.
                        if (taskUpToLocal.get(i).isRepeat == 0) {
                            // A non-repeating task keeps an alarm only while it has a positive
                            // reminder time and is neither completed nor deleted.
                            if (taskUpToLocal.get(i).reminderTime > 0 && taskUpToLocal.get(i).isCompleted == 0 && taskUpToLocal.get(i).isDelete == 0) {
                                String taskName = UIUtils.timeStampToString("" + taskUpToLocal.get(i).reminderTime, "HH:mm");
                                int toDoBeanId = UIUtils.getReminderId(taskUpToLocal.get(i).tasksId);
                                setRemindTask(taskUpToLocal.get(i).reminderTime * 1000, toDoBeanId, taskName, taskUpToLocal.get(i).taskName);
                            } else {
                                int toDoBeanId = UIUtils.getReminderId(taskUpToLocal.get(i).tasksId);
                                cancelRemind(toDoBeanId);
                            }
                        }
                    }
                    // Reached only when every insert, update and alarm call succeeded, so the
                    // whole set commits together.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("jobService_e", Log.getStackTraceString(e));
                    // The run ends here, so the batch is not committed and syncTime stays as it
                    // was, letting the next run cover the same window.
                    myApplication.setSync(false);
                    jobFinished(paramss, false);
                } finally {
                    // endTransaction runs in finally so the transaction is closed on both the
                    // success and the failure path before the handle is closed.
                    db.endTransaction();
                    manager.CloseDb(db);
                }
            }
        }
    }

    /**
     * Inserts and updates completed records in one transaction. Unlike the task and project
     * writes, a failure here is only logged: the transaction rolls back but the run goes on, so
     * the remote writes and the new syncTime can still follow.
     */
    private void syncLocCom() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                db.beginTransactionWithListener(new SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onCommit() {
                        if (ComAddToLocal.size() > 0) {
                            Log.e("syncLocCom 批量Add", "commit successful");
                        }
                        if (ComUpToLocal.size() > 0) {
                            Log.e("syncLocCom 批量Up", "commit successful");
                        }
                    }

                    @Override
                    public void onRollback() {
                        Log.e("syncLocTe 批量Add", "rollback");
                    }
                });
                try {
                    for (int i = 0; i < ComAddToLocal.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("completedId", ComAddToLocal.get(i).completedId);
                        cv.put("completeTimeStamp", ComAddToLocal.get(i).completeTimeStamp);
                        cv.put("completeTimeStr", ComAddToLocal.get(i).completeTimeStr);
                        cv.put("editTime", ComAddToLocal.get(i).editTime);
                        cv.put("isDelete", ComAddToLocal.get(i).isDelete);
                        cv.put("taskuuid", ComAddToLocal.get(i).taskuuid);
                        cv.put("needSync", ComAddToLocal.get(i).needSync);
                        db.insert("completed", null, cv);
                    }
                    // Updates go by completedId; no row is changed when the id is absent.
                    for (int i = 0; i < ComUpToLocal.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("completedId", ComUpToLocal.get(i).completedId);
                        cv.put("completeTimeStamp", ComUpToLocal.get(i).completeTimeStamp);
                        cv.put("completeTimeStr", ComUpToLocal.get(i).completeTimeStr);
                        cv.put("editTime", ComUpToLocal.get(i).editTime);
                        cv.put("isDelete", ComUpToLocal.get(i).isDelete);
                        cv.put("taskuuid", ComUpToLocal.get(i).taskuuid);
                        cv.put("needSync", ComUpToLocal.get(i).needSync);
                        db.update("completed", cv, "completedId = ?", new String[]{ComUpToLocal.get(i).completedId});
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("MainAc_e", Log.getStackTraceString(e));
                } finally {
                    db.endTransaction();
                    manager.CloseDb(db);
                }
            }
        }
    }

    /**
     * Writes projects in one transaction, turning 0x colours into # form as for tasks; a failure
     * rolls back and ends the run.
     */
    private void syncLocPro() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                db.beginTransactionWithListener(new SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onCommit() {
                        if (proAddToLocal.size() > 0) {
                            Log.e("syncLocPro 批量Add", "commit successful");
                        }
                        if (proUpToLocal.size() > 0) {
                            Log.e("syncLocPro 批量Up", "commit successful");
                        }
                    }

                    @Override
                    public void onRollback() {
                        Log.e("syncLocTe 批量Add", "rollback");
                    }
                });
                try {
                    for (int i = 0; i < proAddToLocal.size(); i++) {
                        String colors = proAddToLocal.get(i).projectColorStr;
                        // Example: "0x3366CC" is stored locally as "#3366CC".
                        if (proAddToLocal.get(i).projectColorStr.contains("0x")) {
                            colors = "#" + proAddToLocal.get(i).projectColorStr.substring(2, proAddToLocal.get(i).projectColorStr.length());
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("proId", proAddToLocal.get(i).proId);
                        cv.put("projectName", proAddToLocal.get(i).projectName);
                        cv.put("createTime", proAddToLocal.get(i).createTime);
                        cv.put("editTime", proAddToLocal.get(i).editTime);
                        cv.put("isDelete", proAddToLocal.get(i).isDelete);
                        cv.put("projectColorStr", colors);
                        cv.put("needSync", proAddToLocal.get(i).needSync);
                        db.insert("project", null, cv);
                    }
                    for (int i = 0; i < proUpToLocal.size(); i++) {
                        String colors = proUpToLocal.get(i).projectColorStr;
                        if (proUpToLocal.get(i).projectColorStr.contains("0x")) {
                            colors = "#" + proUpToLocal.get(i).projectColorStr.substring(2, proUpToLocal.get(i).projectColorStr.length());
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("proId", proUpToLocal.get(i).proId);
                        cv.put("projectName", proUpToLocal.get(i).projectName);
                        cv.put("createTime", proUpToLocal.get(i).createTime);
                        cv.put("editTime", proUpToLocal.get(i).editTime);
                        cv.put("isDelete", proUpToLocal.get(i).isDelete);
                        cv.put("projectColorStr", colors);
                        cv.put("needSync", proUpToLocal.get(i).needSync);
                        db.update("project", cv, "proId = ?", new String[]{proUpToLocal.get(i).proId});
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("MainAc_e", Log.getStackTraceString(e));
                    // As for tasks, the run ends here: the batch is not committed and syncTime
                    // stays as it was.
                    myApplication.setSync(false);
                    jobFinished(paramss, false);
                } finally {
                    db.endTransaction();
                    manager.CloseDb(db);
                }
            }
        }
    }

    /**
     * Writes tags in one transaction; as with completed records, a failure rolls back and is only
     * logged, and the run goes on.
     */
    private void syncLocTag() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                manager = DBManager.getIntance(JobScheduleService.this);
                db = manager.openDb();
                db.beginTransactionWithListener(new SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onCommit() {
                        if (tagAddToLocal.size() > 0) {
                            Log.e("syncLocTag 批量Add", "commit successful");
                        }
                        if (tagUpToLocal.size() > 0) {
                            Log.e("syncLocTag 批量Up", "commit successful");
                        }
                    }

                    @Override
                    public void onRollback() {
                        Log.e("syncLocEntry 批量Add", "rollback");
                    }
                });
                try {
                    for (int i = 0; i < tagAddToLocal.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("tagId", tagAddToLocal.get(i).taguuid);
                        cv.put("tagName", tagAddToLocal.get(i).tagName);
                        cv.put("createTime", tagAddToLocal.get(i).createTime);
                        cv.put("editTime", tagAddToLocal.get(i).editTime);
                        cv.put("isDelete", tagAddToLocal.get(i).isDelete);
                        cv.put("needSync", tagAddToLocal.get(i).needSync);
                        db.insert("tag", null, cv);
                    }
                    for (int i = 0; i < tagUpToLocal.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("tagId", tagUpToLocal.get(i).taguuid);
                        cv.put("tagName", tagUpToLocal.get(i).tagName);
                        cv.put("createTime", tagUpToLocal.get(i).createTime);
                        cv.put("editTime", tagUpToLocal.get(i).editTime);
                        cv.put("isDelete", tagUpToLocal.get(i).isDelete);
                        cv.put("needSync", tagUpToLocal.get(i).needSync);
                        db.update("tag", cv, "tagId = ?", new String[]{tagUpToLocal.get(i).taguuid});
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("jobService_e", Log.getStackTraceString(e));
                } finally {
                    db.endTransaction();
                    manager.CloseDb(db);
                }
            }
        }
    }

    /**
     * Passes the merged fireSetting values to addbatchSettings together with the run's batch, only
     * when the settings merge chose to send them. A missing presenter or network ends the run.
     */
    private void syncFireSetting() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                // settingToNet stays 0 when the remote side won or nothing changed, and then no
                // settings write is added.
                if (settingToNet > 0) {
                    if (batchPresenter != null) {
                        batchPresenter.addbatchSettings(firdb, batch, userIds, fireSetting.editTime, fireSetting.kBadgeCount,
                                fireSetting.kFirstHomePage, fireSetting.kIsShowWeekInCalendar, fireSetting.kReminderUser,
                                fireSetting.kReminderUserTime.date, fireSetting.kReminderUserTime.hour, fireSetting.kReminderUserTime.minute,
                                fireSetting.kReminderUserTimeWeekDay, fireSetting.kWeekStartAt);
                    } else {
                        myApplication.setSync(false);
                        if (jobId == myApplication.onceJobId) {
                            jobFinished(paramss, false);
                        }
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "syncSetting 断网了！！！");
        }

    }

    /**
     * Passes each queued task to addbatchTask together with the run's batch. If the presenter is
     * gone, the flag is cleared and the loop stops, so later queued tasks are not passed on.
     */
    private void syncFireTask() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                Log.e("同步功能", "syncJob jobToNet= " + taskToNet.size());
                for (int i = 0; i < taskToNet.size(); i++) {
                    if (batchPresenter != null) {
                        String colorss = taskToNet.get(i).projectColorStr;
                        // The colour goes back to the remote 0x form: "#FF8800" becomes
                        // "0xFF8800".
                        if (taskToNet.get(i).projectColorStr.contains("#")) {
                            colorss = "0x" + taskToNet.get(i).projectColorStr.substring(1, taskToNet.get(i).projectColorStr.length());
                        }
                        batchPresenter.addbatchTask(firdb, batch, userIds, taskToNet.get(i).taskuuid, taskToNet.get(i).chooseDatetime,
                                taskToNet.get(i).completedTime, taskToNet.get(i).createTime, taskToNet.get(i).editTime,
                                taskToNet.get(i).isChooseTime, taskToNet.get(i).isCompleted, taskToNet.get(i).isDelete,
                                colorss, taskToNet.get(i).projectName, taskToNet.get(i).projectuuid,
                                taskToNet.get(i).reminderTime, taskToNet.get(i).reminderTimeStr, taskToNet.get(i).tagAry,
                                "", "", taskToNet.get(i).taskName, taskToNet.get(i).taskNotes,
                                taskToNet.get(i).isRepeat, taskToNet.get(i).frequency, taskToNet.get(i).showRepeatStr,
                                taskToNet.get(i).isCustomRepeat, taskToNet.get(i).selectedType, taskToNet.get(i).weekAry,
                                taskToNet.get(i).monthAry, taskToNet.get(i).isLastMonthRepeat, taskToNet.get(i).isRepeatEnd,
                                taskToNet.get(i).repeatEndCount, taskToNet.get(i).repeatEndType, taskToNet.get(i).repeatEndTime, taskToNet.get(i).repeatEndStr);
                    } else {
                        myApplication.setSync(false);
                        if (jobId == myApplication.onceJobId) {
                            jobFinished(paramss, false);
                        }
                        break;
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
            Log.e("同步功能", "syncTask 断网了！！！");
        }
    }

    /**
     * Passes each queued completed record to addbatchCom with the run's batch; a missing presenter
     * clears the flag and stops the loop.
     */
    private void syncFireCom() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                Log.e("同步功能", "syncCom comToNet= " + ComToNet.size());
                for (int i = 0; i < ComToNet.size(); i++) {
                    if (batchPresenter != null) {
                        batchPresenter.addbatchCom(firdb, batch, userIds, ComToNet.get(i).completedId, ComToNet.get(i).editTime,
                                ComToNet.get(i).isDelete, ComToNet.get(i).completeTimeStr, ComToNet.get(i).completeTimeStamp, ComToNet.get(i).taskuuid);
                    } else {
                        myApplication.setSync(false);
                        if (jobId == myApplication.onceJobId) {
                            jobFinished(paramss, false);
                        }
                        break;
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
        }
    }

    /**
     * Passes each queued project to addbatchPro with the run's batch, converting the colour from #
     * to 0x form as for tasks.
     */
    private void syncFirePro() {
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                Log.e("同步功能", "syncPro proToNet= " + proToNet.size());
                for (int i = 0; i < proToNet.size(); i++) {
                    if (batchPresenter != null) {
                        String colorss = proToNet.get(i).projectColorStr;
                        if (proToNet.get(i).projectColorStr.contains("#")) {
                            colorss = "0x" + proToNet.get(i).projectColorStr.substring(1, proToNet.get(i).projectColorStr.length());
                        }
                        batchPresenter.addbatchPro(firdb, batch, userIds, proToNet.get(i).projectuuid, proToNet.get(i).createTime,
                                proToNet.get(i).editTime, proToNet.get(i).isDelete, colorss, proToNet.get(i).projectName);
                    } else {
                        myApplication.setSync(false);
                        if (jobId == myApplication.onceJobId) {
                            jobFinished(paramss, false);
                        }
                        break;
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
        }
    }

    /**
     * Passes queued tags to the batch like the other syncFire methods, then decides how the run
     * ends: nothing to write on either side sends database3; only local writes sends database2, so
     * syncTime still advances; anything to send runs the batch, whose result returns through
     * onBatchSuccess or onBatchFailed.
     */
    private void syncFireTag() {
        new ArrayList<TagFireBean>();
        //批量写入
        // 网络是否可用
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMgr.getActiveNetworkInfo();
        boolean isAvailable = mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting();
        if (isAvailable) {
            if (myApplication.getSync()) {
                Log.e("同步功能", "syncTag tagToNet= " + tagToNet.size());
                for (int i = 0; i < tagToNet.size(); i++) {
                    if (batchPresenter != null) {
                        batchPresenter.addbatchTag(firdb, batch, userIds, tagToNet.get(i).taguuid, tagToNet.get(i).createTime,
                                tagToNet.get(i).editTime, tagToNet.get(i).isDelete, tagToNet.get(i).tagName);
                    } else {
                        myApplication.setSync(false);
                        if (jobId == myApplication.onceJobId) {
                            jobFinished(paramss, false);
                        }
                        // Returning here skips the decision below, so no batch is run and no
                        // handler message is sent.
                        return;
                    }
                }
                // The flag is tested again because an earlier write step may have cleared it.
                if (myApplication.getSync()) {
                    // The run counts as empty only when all fourteen values are 0: both settings
                    // counters and all twelve queues.
                    if (settingToLocal == 0 && taskAddToLocal.size() == 0 && taskUpToLocal.size() == 0 && proAddToLocal.size() == 0 &&
                            proUpToLocal.size() == 0 && ComAddToLocal.size() == 0 && ComUpToLocal.size() == 0 &&
                            tagAddToLocal.size() == 0 && tagUpToLocal.size() == 0 && settingToNet == 0 && taskToNet.size() == 0 &&
                            proToNet.size() == 0 && ComToNet.size() == 0 && tagToNet.size() == 0) {
                        Log.e("SyncService", "没有任何东西需要同步");
                        // The flag is cleared here because the database3 handler case does not
                        // clear it.
                        myApplication.setSync(false);
                        mhandle.sendEmptyMessage(database3);
                    } else {
                        // No remote writes were queued, so no batch is sent; database2 still
                        // stores the new syncTime because local rows changed.
                        if (settingToNet == 0 && taskToNet.size() == 0 && proToNet.size() == 0 && ComToNet.size() == 0 && tagToNet.size() == 0) {
                            Log.e("SyncService", "没有数据toNet只有toLocal");
                            mhandle.sendEmptyMessage(database2);
                        } else {
                            if (batchPresenter != null) {
                                // The batch is sent once, with every write of the run in it.
                                batchPresenter.runBatch(batch);
                            } else {
                                myApplication.setSync(false);
                                if (jobId == myApplication.onceJobId) {
                                    jobFinished(paramss, false);
                                }
                            }
                        }
                    }
                } else {
                    if (jobId == myApplication.onceJobId) {
                        jobFinished(paramss, false);
                    }
                }
            } else {
                if (jobId == myApplication.onceJobId) {
                    jobFinished(paramss, false);
                }
            }
        } else {
            myApplication.setSync(false);
            if (jobId == myApplication.onceJobId) {
                jobFinished(paramss, false);
            }
        }
    }

    // 开启任务提醒
    private void setRemindTask(long time, int todoNotyId, String timeStr, String reminderTaskName) {
        Log.e("setRemind", "setnotyId= " + todoNotyId);
        // Alarms whose time is before UIUtils.getCurTimeNoS() * 1000 are not set, so an expired
        // reminder produces no notification.
        if (time >= UIUtils.getCurTimeNoS() * 1000) {
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.setAction("com.tiny.TodoNotification");
            intent.putExtra("taskTime", timeStr);
            intent.putExtra("remindTaskName", reminderTaskName);
            intent.putExtra("todoNotyId", todoNotyId);
            // Lets the broadcast reach the app even while it is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // From Android 12 (API S) a PendingIntent must state its mutability, hence
            // FLAG_IMMUTABLE there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(this, todoNotyId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(this, todoNotyId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // 获取AlarmManager实例
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // On current Android versions set is not exact, so the system may deliver the alarm
            // somewhat later.
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    // 取消任务提醒
    private void cancelRemind(int todoNotyId) {
        // Rebuilds an intent with the same component, action and request code as setRemindTask;
        // PendingIntent matching ignores extras, so this refers to the same PendingIntent. The
        // alarm is cancelled and the PendingIntent itself is cancelled as well. If none existed,
        // getBroadcast with FLAG_UPDATE_CURRENT creates one only for it to be cancelled.
        Log.e("cancelRemind", "cancelRemindID= " + todoNotyId);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, todoNotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(this, todoNotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * Returns how many task rows have this id, 0 meaning absent; callers only test for 0. It opens
     * and closes the database itself and reassigns the shared manager and db fields, so it is
     * called only after the Runnable has closed its own handle.
     */
    private int judgeTaskDataExit(String tasksId) {
        manager = DBManager.getIntance(JobScheduleService.this);
        db = manager.openDb();
        Cursor cursor = db.query("tasks", null, "tasksId=?",
                new String[]{tasksId},
                null, null, null);
        int a = cursor.getCount();
        cursor.close();
        manager.CloseDb(db);
        return a;
    }

    /**
     * Same row count as judgeTaskDataExit, for the project table by proId.
     */
    private int judgeProDataExit(String proId) {
        manager = DBManager.getIntance(JobScheduleService.this);
        db = manager.openDb();
        Cursor cursor = db.query("project", null, "proId=?",
                new String[]{proId},
                null, null, null);
        int a = cursor.getCount();
        cursor.close();
        manager.CloseDb(db);
        return a;
    }

    /**
     * Same row count, for the completed table by completedId.
     */
    private int judgeComDataExit(String taskId) {
        manager = DBManager.getIntance(JobScheduleService.this);
        db = manager.openDb();
        Cursor cursor = db.query("completed", null, "completedId=?",
                new String[]{taskId},
                null, null, null);
        int a = cursor.getCount();
        cursor.close();
        manager.CloseDb(db);
        return a;
    }

    /**
     * Same row count, for the tag table by tagId.
     */
    private int judgeTagDataExit(String projectthId) {
        manager = DBManager.getIntance(JobScheduleService.this);
        db = manager.openDb();
        Cursor cursor = db.query("tag", null, "tagId=?",
                new String[]{projectthId},
                null, null, null);
        int a = cursor.getCount();
        cursor.close();
        manager.CloseDb(db);
        return a;
    }

}
