/*
 * Creates an account for the email address saved in preferences, then uploads this device's local
 * tasks, completions, projects, tags and settings to Firestore as a single write batch. onCreate
 * binds the views, creates the BatchPresenter and starts ReadDataRunnable, which fills the bean
 * lists from SQLite and sets dataReady when it finishes. The two password watchers leave
 * hasClicked false only while both fields are non-empty and equal. The create tap goes ahead only
 * when hasClicked is false and dataReady is true. After createUserWithEmailAndPassword succeeds,
 * upDataTofirebase queues the loaded records, and runBatch reports back through onBatchSuccess,
 * which closes the screen, or onBatchFailed, which re-enables the button.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.evvovo.gotasks.Model.BatchView;
import com.evvovo.gotasks.Presenter.BatchPresenter;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.SettingBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/*注册界面，注册成功后把本地数据上传到Firebase*/
public class RegisterActivity extends BaseActivity implements View.OnClickListener, BatchView {

    /**
     * ButterKnife fills these view fields in ButterKnife.bind(this) during onCreate, so they are
     * null before that call and initData must run after it.
     */
    @BindView(R.id.register_back)
    LinearLayout mbackBtn;
    @BindView(R.id.register_email)
    TextView email;
    @BindView(R.id.register_pw_edt)
    EditText pw_edt;
    @BindView(R.id.register_pw_show)
    ImageView pw_show;
    @BindView(R.id.register_copw_edt)
    EditText copw_edt;
    @BindView(R.id.register_copw_show)
    ImageView copw_show;
    @BindView(R.id.pw_error)
    TextView pw_error;
    @BindView(R.id.create_layout)
    RelativeLayout create_layout;
    @BindView(R.id.create_text)
    TextView create_text;
    @BindView(R.id.register_progress_bar)
    RelativeLayout register_progress_bar;

    /*防止多点*/
    private boolean duodianC = false;
    /**
     * Message code for the delayed unlock that clears duodianC 500 ms after a back or create tap.
     * Each tap first removes any pending unlock, so taps in quick succession keep pushing the
     * unlock back, and only the first tap of a burst acts.
     */
    private static final int duodianm = 4020;
    /**
     * pw and copw hold the current text of the two password fields and are kept current by the
     * watchers. Both start empty, so the button cannot enable until each field has text.
     */
    private String pw = "";
    private String copw = "";
    /**
     * While true, a create tap is ignored. It starts true because the fields are empty. The
     * watchers set it false on a non-empty match and true otherwise. onClick sets it true while a
     * registration is running, and the failure paths set it false again.
     */
    private boolean hasClicked = true;
    /**
     * Whether each password field currently shows plain text. initData resets both to hidden
     * together with their icons.
     */
    private boolean show_pw = false;
    private boolean show_copw = false;
    /**
     * Email from the "email" preference, loaded in initData. It is used both as the account email
     * and in the users record of the batch.
     */
    private String email_text = "";

    /**
     * Opened and closed on the worker thread by ReadDataRunnable only.
     */
    private DBManager manager;
    private SQLiteDatabase database;
    private ReadDataRunnable readDataRunnable;
    /*本地数据是否已读取完成*/
    private volatile boolean dataReady = false;

    /**
     * Written by ReadDataRunnable and read on the main thread by upDataTofirebase. The volatile
     * dataReady write after filling them, and the dataReady check in onClick, order the two.
     * settingBean keeps its defaults if the setting table has no rows.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    private List<CompletedBean> comBeanList = new ArrayList<>();
    private List<ProBean> proBeanList = new ArrayList<>();
    private List<TagBean> tagBeanList = new ArrayList<>();
    private SettingBean settingBean = new SettingBean();

    /**
     * uid stays empty until account creation succeeds. onClick uses an empty uid to decide between
     * creating the account and only retrying the upload.
     */
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private String uid = "";

    /**
     * Built with this activity as its BatchView, so batch results come back through onBatchSuccess
     * and onBatchFailed.
     */
    private BatchPresenter batchPresenter;


    /**
     * Replaced by a new dialog on every showNullTips call.
     */
    private TipDialog tipNullDialog;

    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     * Its only job is to clear the tap lock when the duodianm message arrives.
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
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come before initData, which touches bound views. readData comes last so the
        // worker starts once the screen is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        initData();
        initView();
        readData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference when the screen is destroyed.
        if (batchPresenter!=null){
            batchPresenter = null;
        }
    }

    private void initData() {
        /*初始化Firebase注册*/
        mAuth = FirebaseAuth.getInstance();
        /*创建批量提交presenter*/
        batchPresenter = new BatchPresenter(this);
        // preferences and editor are inherited. A missing "email" key yields an empty email.
        email_text = preferences.getString("email", "");
        email.setText(email_text);
        show_pw = false;
        pw_show.setBackgroundResource(R.mipmap.hide_completed);
        show_copw = false;
        copw_show.setBackgroundResource(R.mipmap.hide_completed);
    }

    private void initView() {
        pw_show.setOnClickListener(this);
        copw_show.setOnClickListener(this);
        mbackBtn.setOnClickListener(this);
        create_layout.setOnClickListener(this);
        // Both fields get the same UIUtils input setting before their watchers are attached.
        UIUtils.setNoSpace(pw_edt);
        UIUtils.setNoSpace(copw_edt);
        pw_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit moves the caret to the end, stores the text in pw and recomputes the
                // button state against copw. Unlike the confirm watcher, this one only hides
                // pw_error on a match and never shows it.
                pw_edt.setSelection(s.toString().length());
                pw = s.toString();
                if (pw.length() > 0){
                    // Example: with copw "abc123", typing pw up to "abc123" enables the button and
                    // sets hasClicked false. Typing one more character turns it grey and sets
                    // hasClicked true again.
                    if (pw.equals(copw)){
                        pw_error.setVisibility(View.GONE);
                        create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                        create_text.setTextColor(getResources().getColor(R.color.main_white));
                        hasClicked = false;
                    }else {
                        create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                        create_text.setTextColor(getResources().getColor(R.color.qianhui));
                        hasClicked = true;
                    }
                }else {
                    create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    create_text.setTextColor(getResources().getColor(R.color.qianhui));
                    hasClicked = true;
                }
            }
        });
        copw_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the password watcher for the confirm field. Here pw_error is shown
                // whenever copw is empty or differs from pw, so the error follows the confirm
                // field.
                copw_edt.setSelection(s.toString().length());
                copw = s.toString();
                if (copw.length() > 0){
                    // Example: with pw "abc123", copw "abc12" shows the error and keeps the button
                    // inert. Adding "3" hides the error and enables the button.
                    if (copw.equals(pw)){
                        pw_error.setVisibility(View.GONE);
                        create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                        create_text.setTextColor(getResources().getColor(R.color.main_white));
                        hasClicked = false;
                    }else {
                        pw_error.setVisibility(View.VISIBLE);
                        create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                        create_text.setTextColor(getResources().getColor(R.color.qianhui));
                        hasClicked = true;
                    }
                }else {
                    pw_error.setVisibility(View.VISIBLE);
                    create_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    create_text.setTextColor(getResources().getColor(R.color.qianhui));
                    hasClicked = true;
                }
            }
        });
    }

    private void readData() {
        // The bean lists stay empty and dataReady stays false until this runnable completes. The
        // create tap checks for that.
        readDataRunnable = new ReadDataRunnable();
        ThreadManager.getInstance().exeute(readDataRunnable);
    }

    /*task里面重复的星期*/
    private List<Integer> getWeekArr(String weekStr) {
        List<Integer> tmpList = new ArrayList<>();
        // Parses a JSON integer array with Gson. For example, "[1,3,5]" becomes [1, 3, 5]. Null or
        // empty input returns an empty list without parsing. Any exception from parsing propagates
        // to the catch in ReadDataRunnable.
        if (weekStr != null && !weekStr.equals("") && !weekStr.isEmpty()) {
            tmpList.addAll((Collection<? extends Integer>) GsonUtils.getInstance().fromJson(weekStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return tmpList;
    }

    /*task里面重复的月份日期*/
    private List<Integer> getMonthArr(String monthStr) {
        List<Integer> tmpList = new ArrayList<>();
        // Same parsing as getWeekArr, applied to the monthArry column.
        if (monthStr != null && !monthStr.equals("") && !monthStr.isEmpty()) {
            tmpList.addAll((Collection<? extends Integer>) GsonUtils.getInstance().fromJson(monthStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return tmpList;
    }

    /*task里面的标签*/
    private List<TagBean> getSqTask(String tagAryStr) {
        List<TagBean> tmpList = new ArrayList<>();
        // Parses the tagAry column as a JSON array of TagBean objects. Null or empty input gives
        // an empty list.
        if (tagAryStr != null && !tagAryStr.equals("") && !tagAryStr.isEmpty()) {
            tmpList.addAll((Collection<? extends TagBean>) GsonUtils.getInstance().fromJson(tagAryStr, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));
        }
        return tmpList;
    }

    /*提醒时间里面的Week*/
    private List<Integer> getSqWeek(String weekstr) {
        List<Integer> tmpList = new ArrayList<>();
        // Parses the remindTimeWeek setting column as a JSON integer array. Null or empty input
        // gives an empty list.
        if (weekstr != null && !weekstr.equals("") && !weekstr.isEmpty()) {
            tmpList.addAll((Collection<? extends Integer>) GsonUtils.getInstance().fromJson(weekstr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return tmpList;
    }

    /**
     * Expects uid to be set by a successful registration and the lists to be loaded. It queues
     * settings, the users record, then every task, completion, project and tag into one batch and
     * commits it once.
     */
    private void upDataTofirebase() {
        //再次检测网络状态
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Without a connection nothing is queued. The offline branch below clears the sync flag,
        // re-enables the button, hides the progress overlay and shows the no-network tip.
        boolean haveNet = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (haveNet) {
            //无网络缓存
            final FirebaseFirestore db = myApplication.cancelFirebaseCache();
            final WriteBatch batch = db.batch();
            /*提交Setting*/
            long editTime = settingBean.editTime;
            String badge = settingBean.badge;
            String homepage = settingBean.homepage;
            // SQLite stores flags as ints. Only 1 becomes true, so 0 or any other value uploads as
            // false.
            boolean showWeekInCalendar = settingBean.showWeekInCalendar == 1;
            long remindDate = settingBean.remindDate;
            int remindHour = settingBean.remindHour;
            // The minute is sent as its decimal string without padding. For example, 5 becomes
            // "5".
            String remindMinute = settingBean.remindMinute + "";
            boolean remindUser = settingBean.remindUser == 1;
            List<Integer> remindTimeWeek = new ArrayList<>();
            // The batch gets its own list holding the same week values as the setting bean.
            remindTimeWeek.addAll(settingBean.remindTimeWeek);
            String weekStart = settingBean.weekStart;
            batchPresenter.addbatchSettings(db, batch, uid, editTime, badge, homepage, showWeekInCalendar, remindUser, remindDate, remindHour, remindMinute, remindTimeWeek, weekStart);
            // Converts milliseconds to whole seconds. For example, 1234567890123 ms becomes
            // 1234567890. The same value is passed in both time positions of the users record.
            long currenttime = Calendar.getInstance().getTimeInMillis()/1000;
            batchPresenter.addbatchUsers(db,batch,uid,currenttime,email_text,currenttime,false,"2.0");
            /*提交task*/
            for (int i = 0; i < taskBeanList.size(); i++) {
                String tasksId = taskBeanList.get(i).tasksId;
                long chooseDatetime = taskBeanList.get(i).chooseDatetime;
                long completedTime = taskBeanList.get(i).completedTime;
                long createTime = taskBeanList.get(i).createTime;
                long editTime1 = taskBeanList.get(i).editTime;
                boolean isChooseTime = taskBeanList.get(i).isChooseTime==1;
                boolean isCompleted = taskBeanList.get(i).isCompleted==1;
                boolean isDelete = taskBeanList.get(i).isDelete==1;
                String projectColorStr = taskBeanList.get(i).projectColorStr;
                // Color strings with a "#" have their first character replaced by "0x". For
                // example, "#FF5722" is sent as "0xFF5722". Strings without "#" are sent
                // unchanged.
                if (taskBeanList.get(i).projectColorStr.contains("#")) {
                    projectColorStr = "0x" + taskBeanList.get(i).projectColorStr.substring(1, taskBeanList.get(i).projectColorStr.length());
                }
                String projectName = taskBeanList.get(i).projectName;
                String projectuuid = taskBeanList.get(i).projectuuid;
                long reminderTime = taskBeanList.get(i).reminderTime;
                String reminderTimeStr = taskBeanList.get(i).reminderTimeStr;
                // Each task's tags are reduced to id and name pairs before upload.
                List<TagSimpleBean> tagAry = new ArrayList<>();
                for (int k = 0; k < taskBeanList.get(i).tagAry.size(); k++) {
                    TagSimpleBean tagSimpleBean = new TagSimpleBean();
                    tagSimpleBean.taguuid = taskBeanList.get(i).tagAry.get(k).taguuid;
                    tagSimpleBean.tagName = taskBeanList.get(i).tagAry.get(k).tagName;
                    tagAry.add(tagSimpleBean);
                }
                String taskName = taskBeanList.get(i).taskName;
                String taskNotes = taskBeanList.get(i).taskNotes;
                boolean isRepeat = taskBeanList.get(i).isRepeat==1;
                boolean isCustomRepeat = taskBeanList.get(i).isCustomRepeat==1;
                boolean isLastMonthRepeat = taskBeanList.get(i).isLastMonthRepeat==1;
                boolean isRepeatEnd = taskBeanList.get(i).isRepeatEnd==1;
                int frequenc = taskBeanList.get(i).frequenc;
                String showRepeatStr = taskBeanList.get(i).showRepeatStr;
                String selectTypeAll = taskBeanList.get(i).selectTypeAll;
                List<Integer> weekArry = taskBeanList.get(i).weekArry;
                List<Integer> monthArry = taskBeanList.get(i).monthArry;
                int repeatEndCount = taskBeanList.get(i).repeatEndCount;
                String repeatEndType = taskBeanList.get(i).repeatEndType;
                long repeatEndTime = taskBeanList.get(i).repeatEndTime;
                String repeatEndStr = taskBeanList.get(i).repeatEndStr;
                batchPresenter.addbatchTask(db, batch, uid, tasksId, chooseDatetime, completedTime, createTime, editTime1, isChooseTime, isCompleted, isDelete, projectColorStr,
                        projectName, projectuuid, reminderTime, reminderTimeStr, tagAry, "", "", taskName, taskNotes, isRepeat, frequenc, showRepeatStr,
                        isCustomRepeat, selectTypeAll, weekArry, monthArry, isLastMonthRepeat, isRepeatEnd, repeatEndCount, repeatEndType,
                        repeatEndTime, repeatEndStr);
            }
            /*提交completed*/
            for (int i = 0; i < comBeanList.size(); i++) {
                // The completed list was read without an isDelete filter, so each row's delete
                // flag is sent as a boolean.
                String completedId = comBeanList.get(i).completedId;
                long completeTimeStamp = comBeanList.get(i).completeTimeStamp;
                long editTime1 = comBeanList.get(i).editTime;
                String completeTimeStr = comBeanList.get(i).completeTimeStr;
                String taskuuid = comBeanList.get(i).taskuuid;
                boolean isDelete = comBeanList.get(i).isDelete==1;
                batchPresenter.addbatchCom(db,batch,uid,completedId,editTime1,isDelete,completeTimeStr,completeTimeStamp,taskuuid);
            }
            /*提交project*/
            for (int i = 0; i < proBeanList.size(); i++) {
                String proId = proBeanList.get(i).proId;
                long createTime = proBeanList.get(i).createTime;
                long editTime1 = proBeanList.get(i).editTime;
                boolean isDelete = proBeanList.get(i).isDelete==1;
                String projectColorStr = proBeanList.get(i).projectColorStr;
                // Same "#" to "0x" color conversion as for tasks. For example, "#2196F3" becomes
                // "0x2196F3".
                if (proBeanList.get(i).projectColorStr.contains("#")) {
                    projectColorStr = "0x" + proBeanList.get(i).projectColorStr.substring(1, proBeanList.get(i).projectColorStr.length());
                }
                String projectName = proBeanList.get(i).projectName;
                batchPresenter.addbatchPro(db,batch,uid,proId,createTime,editTime1,isDelete,projectColorStr,projectName);
            }
            /*提交tag*/
            for (int i = 0; i < tagBeanList.size(); i++) {
                // taguuid holds the value read from the tag table's tagId column.
                String taguuid = tagBeanList.get(i).taguuid;
                long createTime = tagBeanList.get(i).createTime;
                long editTime1 = tagBeanList.get(i).editTime;
                boolean isDelete = tagBeanList.get(i).isDelete==1;
                String tagName = tagBeanList.get(i).tagName;
                batchPresenter.addbatchTag(db,batch,uid,taguuid,createTime,editTime1,isDelete,tagName);
            }
            // Commits everything queued above. The outcome arrives in onBatchSuccess or
            // onBatchFailed.
            batchPresenter.runBatch(batch);
        } else {
            myApplication.setSync(false);
            // Clearing hasClicked lets the user tap create again once back online. uid is kept, so
            // that tap only retries the upload.
            hasClicked = false;
            register_progress_bar.setVisibility(View.GONE);
            showNullTips(getResources().getString(R.string.no_net));
        }
    }

    @Override
    public void onBatchSuccess(Task<Void> task) {
        // commit writes the uid under "userId" synchronously before finish closes the screen.
        // enterEmailViewOff is set true only on this path.
        register_progress_bar.setVisibility(View.GONE);
        myApplication.setSync(false);
        editor.putString("userId", uid);
        editor.commit();
        myApplication.enterEmailViewOff = true;
        finish();
    }

    @Override
    public void onBatchFailed(String error) {
        // uid is not cleared here, so the next create tap takes the uid-not-empty branch in
        // onClick and retries only the batch, without creating the account again.
        myApplication.setSync(false);
        myApplication.enterEmailViewOff = false;
        register_progress_bar.setVisibility(View.GONE);
        hasClicked = false;
        showNullTips(error);
    }

    private void register(String mail, String pw) {
        // The completion listener is tied to this activity, and its callback updates views and
        // fields directly.
        mAuth.createUserWithEmailAndPassword(mail, pw)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The sync flag is set before the upload. Every upload outcome and the
                            // offline branch set it back to false.
                            myApplication.setSync(true);
                            // Registration succeeded, save the user and upload the local data
                            user = mAuth.getCurrentUser();
                            // The uid is stored before upDataTofirebase runs, because every batch
                            // write is keyed by it.
                            uid = user.getUid();
                            editor.putString("userEmail", user.getEmail());
                            editor.commit();
                            Log.e("userId","userId = "+uid);
                            upDataTofirebase();
                        } else {
                            // If registration fails, display a message to the user.
                            Log.e("register", "failed = " + task.getException());
                            register_progress_bar.setVisibility(View.GONE);
                            myApplication.setSync(false);
                            hasClicked = false;
                            // The exception text is matched against string resources in this
                            // order, and the first match picks the tip. Text matching none of them
                            // falls through to the generic message.
                            if (task.getException().toString().contains(getResources().getString(R.string.email_firabase_errorStr))) {
                                showNullTips(getResources().getString(R.string.pw_user_wrong));
                            }else if (task.getException().toString().contains(getResources().getString(R.string.pw_least_firebase))){
                                showNullTips(getResources().getString(R.string.pw_least_tips));
                            }else if (task.getException().toString().contains(getResources().getString(R.string.registe_account_firebase))){
                                showNullTips(getResources().getString(R.string.registe_account_tips));
                            }else if (task.getException().toString().contains(getResources().getString(R.string.firebase_error))){
                                showNullTips(getResources().getString(R.string.firebase_register_error));
                            }else if (task.getException().toString().contains(getResources().getString(R.string.no_net_eroor))){
                                showNullTips(getString(R.string.no_net_string));
                            }else {
                                showNullTips("Registe failed!");
                            }
                        }
                    }
                });
    }

    /*弹出tip提示dialog*/
    private void showNullTips(String tips) {
        // A new dialog is built for each tip. Its only button dismisses it.
        tipNullDialog = new TipDialog(this);
        tipNullDialog.setTipText(tips);
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_pw_show:
                //密码显示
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
            case R.id.register_copw_show:
                //确认密码
                if (!show_copw) {
                    show_copw = true;
                    copw_edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    copw_show.setBackgroundResource(R.mipmap.show_completed);
                } else {
                    show_copw = false;
                    copw_edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    copw_show.setBackgroundResource(R.mipmap.hide_completed);
                }
                break;
            case R.id.register_back:
                //回退
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.create_layout:
                //注册
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // The network is checked before anything else. Offline, only a tip is shown
                    // and hasClicked is left unchanged.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    boolean havenet = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                    if (havenet) {
                        // hasClicked is true while the passwords are empty or differ, or while a
                        // registration is in progress; a tap before the local data is read is
                        // ignored too. The 500 ms unlock is still posted, so the next tap acts.
                        if (hasClicked || !dataReady) {
                            mhandler.sendEmptyMessageDelayed(duodianm, 500);
                            return;
                        }
                        // Set before starting work so further taps are ignored while registration
                        // or upload runs. The failure callbacks set it back to false.
                        hasClicked = true;
                        // copw equals pw whenever hasClicked was false. If it is too short,
                        // hasClicked stays true, so the button does nothing until an edit reruns a
                        // watcher.
                        if (copw.length()<6){
                            showNullTips("Password must be at least 6 characters.");
                        } else {
                            Log.e("register", "register");
                            long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
                            String timeStr = UIUtils.timeStampToString(currentTime + "", "MMM dd, yyyy HH:mm");
                            // The pattern has no seconds field, so the value saved as syncTime
                            // comes from a minute-precision string of the current time.
                            long currentSyncTime = UIUtils.StringTotimeStamp(timeStr, "MMM dd, yyyy HH:mm");
                            editor.putLong("syncTime", currentSyncTime);
                            editor.commit();
                            register_progress_bar.setVisibility(View.VISIBLE);
                            // An empty uid means no account has been created yet. A non-empty uid
                            // means registration succeeded earlier but the upload failed, so only
                            // the upload is repeated.
                            if (uid.isEmpty()) {
                                register(email_text, copw);
                            } else {
                                myApplication.setSync(true);
                                upDataTofirebase();
                            }
                        }
                    } else {
                        showNullTips(getString(R.string.no_net_string));
                    }
                }
                // Posted on every path through this case, including the offline tip, so the lock
                // always clears 500 ms after the last tap.
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }

    /*读取数据库里面的数据，进行组装*/
    private class ReadDataRunnable implements Runnable {
        /**
         * Runs on the ThreadManager worker. It refills the four lists and settingBean from SQLite,
         * then closes the database and sets dataReady. Tasks, projects and tags are limited to
         * rows with isDelete 0. Setting and completed rows are read in full.
         */
        @Override
        public void run() {
            Log.e("proRunnable", "begin");
            manager = DBManager.getIntance(RegisterActivity.this);
            database = manager.openDb();
            if (taskBeanList != null) {
                taskBeanList.clear();
            } else {
                taskBeanList = new ArrayList<>();
            }
            if (comBeanList != null) {
                comBeanList.clear();
            } else {
                comBeanList = new ArrayList<>();
            }
            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }
            if (tagBeanList != null) {
                tagBeanList.clear();
            } else {
                tagBeanList = new ArrayList<>();
            }
            Cursor taskCursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor projectCursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor tagCursor = database.query("tag", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor settingCursor = database.query("setting", null, null, null, null, null, null);
            Cursor compCursor = database.query("completed", null, null, null, null, null, null);
            try {
                // On an empty cursor, moveToFirst returns false and getCount is 0, so the loop
                // body never runs.
                taskCursor.moveToFirst();
                for (int i = 0; i < taskCursor.getCount(); i++) {
                    TaskBean taskBean = new TaskBean();
                    taskBean.tasksId = taskCursor.getString(taskCursor.getColumnIndex("tasksId"));
                    taskBean.chooseDatetime = taskCursor.getLong(taskCursor.getColumnIndex("chooseDatetime"));
                    taskBean.completedTime = taskCursor.getLong(taskCursor.getColumnIndex("completedTime"));
                    taskBean.createTime = taskCursor.getLong(taskCursor.getColumnIndex("createTime"));
                    taskBean.editTime = taskCursor.getLong(taskCursor.getColumnIndex("editTime"));
                    taskBean.isChooseTime = taskCursor.getInt(taskCursor.getColumnIndex("isChooseTime"));
                    taskBean.isCompleted = taskCursor.getInt(taskCursor.getColumnIndex("isCompleted"));
                    taskBean.isDelete = taskCursor.getInt(taskCursor.getColumnIndex("isDelete"));
                    taskBean.projectColorStr = taskCursor.getString(taskCursor.getColumnIndex("projectColorStr"));
                    taskBean.projectName = taskCursor.getString(taskCursor.getColumnIndex("projectName"));
                    taskBean.projectuuid = taskCursor.getString(taskCursor.getColumnIndex("projectuuid"));
                    taskBean.reminderTime = taskCursor.getLong(taskCursor.getColumnIndex("reminderTime"));
                    taskBean.reminderTimeStr = taskCursor.getString(taskCursor.getColumnIndex("reminderTimeStr"));
                    String tagAryStr = taskCursor.getString(taskCursor.getColumnIndex("tagAry"));
                    taskBean.taskName = taskCursor.getString(taskCursor.getColumnIndex("taskName"));
                    taskBean.taskNotes = taskCursor.getString(taskCursor.getColumnIndex("taskNotes"));
                    // A TaskBean may come with a tag list already created. It is cleared or
                    // created before the parsed tags are added.
                    if (taskBean.tagAry != null) {
                        taskBean.tagAry.clear();
                    } else {
                        taskBean.tagAry = new ArrayList<>();
                    }
                    taskBean.tagAry.addAll(getSqTask(tagAryStr));
                    taskBean.isRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isRepeat"));
                    taskBean.frequenc = taskCursor.getInt(taskCursor.getColumnIndex("frequenc"));
                    taskBean.showRepeatStr = taskCursor.getString(taskCursor.getColumnIndex("showRepeatStr"));
                    taskBean.isCustomRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isCustomRepeat"));
                    taskBean.selectTypeAll = taskCursor.getString(taskCursor.getColumnIndex("selectTypeAll"));
                    taskBean.isLastMonthRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isLastMonthRepeat"));
                    taskBean.isRepeatEnd = taskCursor.getInt(taskCursor.getColumnIndex("isRepeatEnd"));
                    taskBean.repeatEndCount = taskCursor.getInt(taskCursor.getColumnIndex("repeatEndCount"));
                    taskBean.repeatEndType = taskCursor.getString(taskCursor.getColumnIndex("repeatEndType"));
                    taskBean.repeatEndTime = taskCursor.getLong(taskCursor.getColumnIndex("repeatEndTime"));
                    taskBean.repeatEndStr = taskCursor.getString(taskCursor.getColumnIndex("repeatEndStr"));
                    String weekArryStr = taskCursor.getString(taskCursor.getColumnIndex("weekArry"));
                    String monthArryStr = taskCursor.getString(taskCursor.getColumnIndex("monthArry"));
                    // The week and month repeat lists are rebuilt the same way from their JSON
                    // columns.
                    if (taskBean.weekArry != null) {
                        taskBean.weekArry.clear();
                    } else {
                        taskBean.weekArry = new ArrayList<>();
                    }
                    taskBean.weekArry.addAll(getWeekArr(weekArryStr));
                    if (taskBean.monthArry != null) {
                        taskBean.monthArry.clear();
                    } else {
                        taskBean.monthArry = new ArrayList<>();
                    }
                    taskBean.monthArry.addAll(getMonthArr(monthArryStr));
                    taskBeanList.add(taskBean);
                    taskCursor.moveToNext();
                }
                projectCursor.moveToFirst();
                for (int i = 0; i < projectCursor.getCount(); i++) {
                    ProBean proBean = new ProBean();
                    proBean.proId = projectCursor.getString(projectCursor.getColumnIndex("proId"));
                    proBean.createTime = projectCursor.getLong(projectCursor.getColumnIndex("createTime"));
                    proBean.editTime = projectCursor.getLong(projectCursor.getColumnIndex("editTime"));
                    proBean.isDelete = projectCursor.getInt(projectCursor.getColumnIndex("isDelete"));
                    proBean.projectColorStr = projectCursor.getString(projectCursor.getColumnIndex("projectColorStr"));
                    proBean.projectName = projectCursor.getString(projectCursor.getColumnIndex("projectName"));
                    proBeanList.add(proBean);
                    projectCursor.moveToNext();
                }
                tagCursor.moveToFirst();
                for (int i = 0; i < tagCursor.getCount(); i++) {
                    TagBean tagBean = new TagBean();
                    tagBean.taguuid = tagCursor.getString(tagCursor.getColumnIndex("tagId"));
                    tagBean.createTime = tagCursor.getLong(tagCursor.getColumnIndex("createTime"));
                    tagBean.editTime = tagCursor.getLong(tagCursor.getColumnIndex("editTime"));
                    tagBean.isDelete = tagCursor.getInt(tagCursor.getColumnIndex("isDelete"));
                    tagBean.tagName = tagCursor.getString(tagCursor.getColumnIndex("tagName"));
                    tagBeanList.add(tagBean);
                    tagCursor.moveToNext();
                }
                // Each setting row replaces settingBean, so the last row read is the one uploaded.
                // With no rows, the default SettingBean stays.
                while (settingCursor.moveToNext()) {
                    SettingBean mBean = new SettingBean();
                    mBean.editTime = settingCursor.getLong(settingCursor.getColumnIndex("editTime"));
                    mBean.showWeekInCalendar = settingCursor.getInt(settingCursor.getColumnIndex("showWeekInCalendar"));
                    mBean.weekStart = settingCursor.getString(settingCursor.getColumnIndex("weekStart"));
                    mBean.homepage = settingCursor.getString(settingCursor.getColumnIndex("homepage"));
                    // The badge value is read from the column named "bage".
                    mBean.badge = settingCursor.getString(settingCursor.getColumnIndex("bage"));
                    mBean.remindUser = settingCursor.getInt(settingCursor.getColumnIndex("remindUser"));
                    mBean.remindDate = settingCursor.getLong(settingCursor.getColumnIndex("remindDate"));
                    mBean.remindHour = settingCursor.getInt(settingCursor.getColumnIndex("remindHour"));
                    mBean.remindMinute = settingCursor.getInt(settingCursor.getColumnIndex("remindMinute"));
                    String timeWeek = settingCursor.getString(settingCursor.getColumnIndex("remindTimeWeek"));
                    if (mBean.remindTimeWeek != null) {
                        mBean.remindTimeWeek.clear();
                    } else {
                        mBean.remindTimeWeek = new ArrayList<>();
                    }
                    Log.e("ffff", "mBean.remindTimeWeek=" + mBean.remindTimeWeek);
                    Log.e("ffff", "getSqWeek(timeWeek)=" + String.valueOf(getSqWeek(timeWeek)));
                    mBean.remindTimeWeek.addAll(getSqWeek(timeWeek));
                    settingBean = mBean;
                }
                compCursor.moveToFirst();
                for (int i = 0; i < compCursor.getCount(); i++) {
                    CompletedBean completedBean = new CompletedBean();
                    completedBean.completeTimeStamp = compCursor.getLong(compCursor.getColumnIndex("completeTimeStamp"));
                    completedBean.completeTimeStr = compCursor.getString(compCursor.getColumnIndex("completeTimeStr"));
                    completedBean.editTime = compCursor.getLong(compCursor.getColumnIndex("editTime"));
                    completedBean.isDelete = compCursor.getInt(compCursor.getColumnIndex("isDelete"));
                    completedBean.taskuuid = compCursor.getString(compCursor.getColumnIndex("taskuuid"));
                    // needSync is read into the bean, but the upload loop does not send it.
                    completedBean.needSync = compCursor.getInt(compCursor.getColumnIndex("needSync"));
                    completedBean.completedId = compCursor.getString(compCursor.getColumnIndex("completedId"));
                    comBeanList.add(completedBean);
                    compCursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e("ProList_e", Log.getStackTraceString(e));
            } finally {
                // All five cursors are closed here whether reading finished or failed.
                taskCursor.close();
                projectCursor.close();
                tagCursor.close();
                settingCursor.close();
                compCursor.close();
            }
            manager.CloseDb(database);
            // Set last, after the lists and settingBean are complete. Because the field is
            // volatile, the main thread sees the filled data once it reads true.
            dataReady = true;
        }
    }
}
