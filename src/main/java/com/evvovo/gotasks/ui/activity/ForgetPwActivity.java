/*
 * Sends a Firebase password-reset email to an address that is prefilled from the stored "email"
 * preference each time the screen resumes. The watcher keeps email and isClick in step with the
 * field. Before calling forgetPw, onClick checks the network, isClick and a 60-second cooldown. On
 * success forgetPw records the send time and shows a closing dialog; on failure it shows a tip.
 * isRunning is true from resume to pause and keeps the failure and offline dialogs from appearing
 * once the screen is left. A handler message clears duodianC 500 ms after the last tap on back or
 * next.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;

public class ForgetPwActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.forgetpw_back)
    LinearLayout forgetpw_back;
    @BindView(R.id.forgetpw_edt)
    EditText forgetpw_email_edt;
    @BindView(R.id.forgetpw_x)
    ImageView forgetpw_email_x;
    @BindView(R.id.forgetpw_next)
    TextView forgetpw_next;
    @BindView(R.id.forgetpw_layout)
    RelativeLayout forgetpw_text_layout;
    private FirebaseAuth mAuth;
    /**
     * tipNullDialog reports problems and only dismisses; tipNullDialogOk reports a sent email and
     * closes the screen.
     */
    private TipDialog tipNullDialog,tipNullDialogOk;
    private FirebaseUser user;
    private boolean duodianC = false;
    private String email = "";
    private boolean isClick = false;
    /**
     * Set in onCreate and onResume and cleared in onPause and onDestroy; failure and offline
     * dialogs check it.
     */
    private boolean isRunning=false;
    /**
     * The what value of the message that ends the tap lock.
     */
    private static final int duodianm = 3678;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        ButterKnife.bind(this);
        isRunning=true;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning=true;
        // Setting the text fires the watcher, so styling and isClick follow the stored address,
        // and any edit made before leaving is replaced by the stored value.
        email=preferences.getString("email","");
        forgetpw_email_edt.setText(email);
        forgetpw_email_edt.clearFocus();
        // This check can only arm next; disarming is left to the watcher.
        if (UIUtils.isEmail(email)) {
            isClick = true;
        }
    }

    @Override
    public void onPause() {
        isRunning=false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isRunning=false;
        super.onDestroy();
    }
    private void initView() {
        mAuth = FirebaseAuth.getInstance();
        forgetpw_email_x.setOnClickListener(this);
        forgetpw_text_layout.setOnClickListener(this);
        forgetpw_back.setOnClickListener(this);
        forgetpw_next.setOnClickListener(this);
        UIUtils.setNoSpace(forgetpw_email_edt);
        forgetpw_email_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                email = s.toString();
                Log.e("okoko", "emialisok= " + UIUtils.isEmail(email));
                Log.e("okoko", "emial= " + email);
                if (s.length() != 0) {
                    forgetpw_email_x.setVisibility(View.VISIBLE);
                } else {
                    forgetpw_email_x.setVisibility(View.GONE);
                }
                if (s.toString().length() != 0) {
                    if (UIUtils.isEmail(email)) {
                        forgetpw_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                        forgetpw_next.setTextColor(getResources().getColor(R.color.main_white));
                        isClick = true;
                    } else {
                        forgetpw_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                        forgetpw_next.setTextColor(getResources().getColor(R.color.qianhui));
                        isClick = false;
                    }
                } else {
                    forgetpw_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    forgetpw_next.setTextColor(getResources().getColor(R.color.qianhui));
                    isClick = false;
                }
            }
        });
    }

    private void showNullTips(String email) {
        tipNullDialog = new TipDialog(ForgetPwActivity.this);
        tipNullDialog.setTipText(email);
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }

    /**
     * Unlike showNullTips, Yes here also finishes the activity, so a successful send leaves the
     * screen.
     */
    private void showNullTipsOk(String pw) {
        tipNullDialogOk = new TipDialog(ForgetPwActivity.this);
        tipNullDialogOk.setTipText(pw);
        tipNullDialogOk.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialogOk.dismiss();
                finish();
            }
        });
        tipNullDialogOk.show();
    }

    private void forgetPw(String emialok) {
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.e("reset password","task = "+task.getResult());
                            // Stored in whole seconds since the epoch, the unit the cooldown check
                            // in onClick compares against.
                            long currentTime =Calendar.getInstance().getTimeInMillis() / 1000;
                            editor.putLong("forgetPwTime", currentTime);
                            editor.commit();
                            // A screen the user has already left shows no dialog.
                            if (!isFinishing()) {
                                showNullTipsOk(getString(R.string.forgetpw_title_ok));
                            }
                        } else {
                            // Clearing isClick means another attempt needs an edit or a resume to
                            // re-arm next.
                            isClick = false;
                            // The two substring checks are independent: text matching both
                            // resource strings shows two dialogs, and text matching neither shows
                            // none, only the log line.
                            if(task.getException().toString().contains(getResources().getString(R.string.nouser_e))&&isRunning){
                                showNullTips(getString(R.string.forgetpw_title_erorr));
                            }
                            if(task.getException().toString().contains(getResources().getString(R.string.firebase_error))&&isRunning){
                                showNullTips(getString(R.string.firebase_error_tips));
                            }
                            Log.e("forgetPw", "resetPassword exception = "+task.getException().toString());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetpw_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.forgetpw_x:
                // Clearing the text runs the watcher, which hides the icon and disarms next.
                forgetpw_email_edt.setText("");
                break;
            case R.id.forgetpw_next:
                // Same lock as back: the first tap acts, and taps that follow within 500 ms of
                // each other only push the release later.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    Log.e("forgetPwBtn", "isClick= " + isClick);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    boolean isconnect = networkInfo != null && networkInfo.isConnectedOrConnecting();
                    if (isconnect) {
                        if (isClick) {
                            // isClick is cleared before the cooldown check, so a refused tap also
                            // leaves next disarmed until it is re-armed.
                            isClick = false;
                            // cishu is the last successful send in seconds, or 0 if there has been
                            // none. Example: after a send at 1000, a tap at 1060 gives a range of
                            // 60, which is not above 60, so the tip shows; a tap at 1061 sends.
                            // With no stored time, range is the whole current epoch seconds and
                            // the send goes ahead.
                            long cishu=preferences.getLong("forgetPwTime",0);
                            long currentTime =Calendar.getInstance().getTimeInMillis() / 1000;
                            long range=currentTime-cishu;
                            if(range>60){
                                Log.e("forgetPwBtn", "forgetPw= " );
                                forgetPw(email);
                            }else{
                                showNullTips(getString(R.string.forgetpw_title_ci));
                                isClick = false;
                            }
                        }
                    } else {
                        // The offline tip is shown only while the screen is running.
                        if(isRunning) {
                            showNullTips(getString(R.string.no_net_string));
                        }
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }

    /**
     * Created during field initialization, it posts to the main thread that constructs the
     * activity, and it alone resets duodianC.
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
}
