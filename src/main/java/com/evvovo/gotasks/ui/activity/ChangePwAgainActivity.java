/*
 * Second step of a password change: the user types the new password twice, and it is applied to
 * the signed-in Firebase user. Two text watchers keep pw1 and pw2 in step with the fields. isClick
 * is true only when both entries are non-empty and equal, and the confirm button is restyled to
 * match. A confirm click then needs at least six characters before changePw calls updatePassword,
 * and the screen closes on success. Back and confirm share a 500 ms debounce through mhandler and
 * duodianC, and each field has its own show/hide toggle.
 */
package com.evvovo.gotasks.ui.activity;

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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * 修改密码 - 设置新密码
 */

public class ChangePwAgainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that mhandler watches to clear duodianC, which blocks back and confirm clicks
     * while true.
     */
    private static final int duodianm = 11230;
    private boolean duodianC = false;
    @BindView(R.id.change_pw_back2)
    LinearLayout mBack;
    @BindView(R.id.change_pw_edt2)
    EditText change_pw_edt2;
    @BindView(R.id.change_pw_show2)
    ImageView change_show2;
    @BindView(R.id.conext_layout2)
    RelativeLayout context_layout2;
    @BindView(R.id.conext_text2)
    TextView context_text2;
    @BindView(R.id.pw_change_er)
    TextView pw_change_er;
    @BindView(R.id.change_pw_edt3)
    EditText change_pw_edt3;
    @BindView(R.id.change_pw_show3)
    ImageView change_show3;


    /**
     * pw1 mirrors the first field and pw2 the confirmation field; both start empty, so isClick
     * starts false.
     */
    private String pw1 = "";
    private String pw2 = "";
    private TipDialog tipNullDialog;
    /**
     * Set by whichever watcher ran last; true only when pw1 and pw2 are equal and non-empty.
     */
    private boolean isClick = false;
    private boolean show_pw2 = false;
    private boolean show_pw3 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw_again);
        ButterKnife.bind(this);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Both fields start masked, each with its own flag and icon.
        show_pw2 = false;
        change_show2.setOnClickListener(this);
        change_show2.setBackgroundResource(R.mipmap.hide_completed);

        show_pw3 = false;
        change_show3.setOnClickListener(this);
        change_show3.setBackgroundResource(R.mipmap.hide_completed);

        mBack.setOnClickListener(this);
        context_layout2.setOnClickListener(this);


        change_pw_edt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the first field can hide the mismatch label but never shows it; only the
                // second field's watcher makes the label visible.
                change_pw_edt2.setSelection(s.toString().length());
                pw1 = s.toString();
                // Example: pw1 "abcdef" with pw2 still empty fails the check, so the button stays
                // grey and isClick stays false.
                if (pw1.length() > 0 && pw1.equals(pw2)) {
                    context_layout2.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                    context_text2.setTextColor(getResources().getColor(R.color.main_white));
                    pw_change_er.setVisibility(View.GONE);
                    isClick = true;
                } else {
                    context_layout2.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    context_text2.setTextColor(getResources().getColor(R.color.qianhui));
                    isClick = false;
                }
            }
        });


        change_pw_edt3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                change_pw_edt3.setSelection(s.toString().length());

                pw2 = s.toString();
                // Example: pw2 "abcde" against pw1 "abcdef" shows the mismatch label; typing "f"
                // makes the two equal, which hides the label and enables the button.
                if (pw2.length() > 0 && pw2.equals(pw1)) {
                    context_layout2.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                    context_text2.setTextColor(getResources().getColor(R.color.main_white));
                    pw_change_er.setVisibility(View.GONE);
                    isClick = true;
                } else {
                    context_layout2.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    context_text2.setTextColor(getResources().getColor(R.color.qianhui));
                    pw_change_er.setVisibility(View.VISIBLE);
                    isClick = false;
                }
            }
        });
    }


    /**
     * 修改密码
     */
    private void changePw(String password) {
        // Acts on whoever is currently signed in; with no current user nothing happens and the
        // screen stays open.
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser User = mFirebaseAuth.getCurrentUser();
        Log.e("change_pw", "User=" + User);
        if (User != null) {
            User.updatePassword(password)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.e("change_pw", "onComplete");
                            if (task.isSuccessful()) {
                                Log.e("change_pw", "User password updated.");
                                // ChangePwActivity finished itself before opening this screen, so
                                // closing here leaves the whole password-change flow.
                                finish();

                            } else if (!isFinishing()) {
                                // 网络异常; a screen the user has already left shows no tip.
                                if (task.getException().toString().contains(getResources().getString(R.string.no_net_eroor))) {
                                    showNullTips(getString(R.string.no_net_string));
                                } else {
                                    showNullTips(task.getException().getLocalizedMessage());
                                }
                                // Failures other than the network case show the exception's own
                                // message to the user.
                                Log.e("change_pw", "changePw_exception= " + task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Each call builds a new TipDialog and replaces tipNullDialog; its yes button dismisses that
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


    // 防止连续点击
    private Handler mhandler = new Handler() {
        // Runs 500 ms after the last back or confirm click and makes those clicks act again.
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
        // Debounce trace: a confirm at 0 ms acts and schedules the release for 500 ms. A second
        // tap at 200 ms cancels that message, is ignored and moves the release to 700 ms.
        switch (v.getId()) {
            case R.id.change_pw_back2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.change_pw_show2:
                // The two toggles are independent, so one field can be shown while the other stays
                // masked.
                if (!show_pw2) {
                    show_pw2 = true;
                    change_pw_edt2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    change_show2.setBackgroundResource(R.mipmap.show_completed);
                } else {
                    show_pw2 = false;
                    change_pw_edt2.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    change_show2.setBackgroundResource(R.mipmap.hide_completed);
                }
                break;
            case R.id.change_pw_show3:
                if (!show_pw3) {
                    show_pw3 = true;
                    change_pw_edt3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    change_show3.setBackgroundResource(R.mipmap.show_completed);
                } else {
                    show_pw3 = false;
                    change_pw_edt3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    change_show3.setBackgroundResource(R.mipmap.hide_completed);
                }
                break;
            case R.id.conext_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC=true;
                    Log.e("huiji2", "isClick= " + isClick);
                    Log.e("huiji2", "pw1 length= " + pw1.length());
                    Log.e("huiji2", "pw2 length= " + pw2.length());
                    // isClick already requires equal, non-empty entries, so length decides here:
                    // equal entries of one to five characters, e.g. "abc", get the six-character
                    // tip and never reach Firebase.
                    if(isClick){
                        if(pw1.equals(pw2) && pw2.length()>=6){
                            // Returns at once; the outcome arrives later in changePw's completion
                            // listener.
                            changePw(pw2);
                            Log.e("huiji2", "11133= ");
                        }else{
                            Log.e("huiji2", "22233= ");
                            if(pw2.length()<6){
                                Log.e("huiji2", "33333= ");

                                showNullTips(getResources().getString(R.string.low_6_zi));
                            }
                        }
                    }
                }
                // Rescheduled even when the click was ignored, so the release always comes 500 ms
                // after the latest tap.
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }

}
