/*
 * First step of a password change: the user re-enters the current password, which is checked by
 * signing in to Firebase with the email stored in preferences as userEmail. The text watcher keeps
 * pw and isClick in step with the field and restyles the continue button. A click on continue
 * needs a non-empty entry of at least six characters before loginTest runs. A successful sign-in
 * opens ChangePwAgainActivity and closes this screen. Back and continue share a 500 ms debounce
 * driven by mhandler and duodianC.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.Intent;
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

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.utils.TipDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * 修改密码 - 验证当前密码
 */

public class ChangePwActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that mhandler watches to clear duodianC; while duodianC is true, back and
     * continue clicks are ignored.
     */
    private static final int duodianm = 9430;
    private boolean duodianC = false;

    @BindView(R.id.change_pw_back)
    LinearLayout mBack;
    @BindView(R.id.change_pw_edt)
    EditText change_pw_edt;
    @BindView(R.id.change_pw_show)
    ImageView change_pw_show;
    @BindView(R.id.conext_layout)
    RelativeLayout conext_layout;
    @BindView(R.id.conext_text)
    TextView conext_text;


    /**
     * Mirrors the password field's text; updated only by the watcher in initView.
     */
    private String pw = "";
    private String email = "";
    private TipDialog tipNullDialog;
    /**
     * True only while the field is non-empty; a continue click does nothing while it is false.
     */
    private boolean isClick = false;
    private boolean show_pw = false;
    private FirebaseUser user;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw);
        ButterKnife.bind(this);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAuth and email are set on resume rather than in onCreate; preferences is already
        // reopened here because super.onResume runs BaseActivity's initBaseData first.
        mAuth = FirebaseAuth.getInstance();
        email = preferences.getString("userEmail", "");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        show_pw = false;
        change_pw_show.setOnClickListener(this);
        // The field starts masked, so show_pw false matches the hide icon.
        change_pw_show.setBackgroundResource(R.mipmap.hide_completed);

        mBack.setOnClickListener(this);
        conext_layout.setOnClickListener(this);


        change_pw_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text after every edit.
                change_pw_edt.setSelection(s.toString().length());
                pw = s.toString();
                if (pw.length() > 0) {
                    conext_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                    conext_text.setTextColor(getResources().getColor(R.color.main_white));
                    isClick = true;
                } else {
                    conext_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    conext_text.setTextColor(getResources().getColor(R.color.qianhui));
                    isClick = false;
                }
            }
        });
    }


    /**
     * Each call builds a new TipDialog and overwrites tipNullDialog; its yes button dismisses that
     * same dialog.
     */
    private void showNullTips(String msg) {
        tipNullDialog = new TipDialog(this);
        tipNullDialog.setTipText(msg);
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }


    /**
     * The listener is tied to this activity and runs on the main thread. Only success moves on; on
     * failure the exception text is matched against two string resources, and an exception that
     * matches neither shows no dialog.
     */
    private void loginTest(String email, String pw) {
        Log.e("login", "login()");
        mAuth.signInWithEmailAndPassword(email, pw).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e("loginTest", "login——onComplete");
                            startActivity(new Intent(ChangePwActivity.this, ChangePwAgainActivity.class));
                            finish();

                        } else {
                            Log.e("loginTest", "login exception= " + task.getException());
                            if (task.getException().toString().contains(getResources().getString(R.string.pw_user_wrong_e))) {
                                showNullTips(getResources().getString(R.string.pw_er));
                            }
                            if (task.getException().toString().contains(getResources().getString(R.string.firebase_error))) {
                                showNullTips(getResources().getString(R.string.firebase_login_error));
                            }
                        }
                    }
                });

    }


    // 防止连续点击
    private Handler mhandler = new Handler() {
        // Runs 500 ms after the last back or continue click and makes clicks act again.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == duodianm) {
                removeMessages(duodianm);
                duodianC = false;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Debounce trace: a click at 0 ms acts, sets duodianC and schedules the release for 500
        // ms. A second click at 300 ms removes that message, is ignored and reschedules the
        // release for 800 ms, so clicks act again only 500 ms after the latest tap.
        switch (v.getId()) {
            case R.id.change_pw_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.change_pw_show:
                // Switches between plain and masked display; the icon follows show_pw.
                if (!show_pw) {
                    show_pw = true;
                    change_pw_edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    change_pw_show.setBackgroundResource(R.mipmap.show_completed);
                } else {
                    show_pw = false;
                    change_pw_edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    change_pw_show.setBackgroundResource(R.mipmap.hide_completed);
                }
                break;
            case R.id.conext_layout:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    Log.e("huiji", "pw length= " + pw.length());
                    // With isClick false the field is empty and nothing happens; an entry of one
                    // to five characters, e.g. "abc", shows the six-character tip without
                    // contacting Firebase.
                    if (isClick) {
                        if (pw.length() < 6) {
                            Log.e("huiji", "333= ");
                            showNullTips(getResources().getString(R.string.low_6_zi));
                        } else {
                            Log.e("huiji", "444= ");
                            loginTest(email, pw);
                        }
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }


}
