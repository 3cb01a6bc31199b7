/*
 * Takes an email address and enables its next control only when UIUtils.isEmail accepts the text.
 * On a tap with a network present, it probes Firebase sign-in with a fixed password to choose the
 * next screen. The text watcher keeps email and isClick in step with the field, and onClick
 * consumes isClick and hands the address to login. The result of login opens RegisterActivity,
 * LoginActivity or a tip dialog, and the address is first stored through the inherited editor. A
 * handler message clears duodianC 500 ms after the last tap, so back and next act at most once per
 * burst of taps.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class EnterEmailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.enter_back)
    LinearLayout enter_back;
    @BindView(R.id.enter_email_edt)
    EditText enter_email_edt;
    @BindView(R.id.enter_email_x)
    ImageView enter_email_x;
    @BindView(R.id.enter_text_layout)
    RelativeLayout enter_text_layout;
    @BindView(R.id.enter_next)
    TextView enter_next;
    private FirebaseAuth mAuth;
    private TipDialog tipNullDialog;
    private FirebaseUser user;
    /**
     * The what value of the message that ends the tap lock started in onClick.
     */
    private static final int duodianm = 6020;
    /**
     * True while taps on back or next are ignored; only the handler's message sets it back to
     * false.
     */
    private boolean duodianC=false;
    private String email="";
    /**
     * Gate for the next control: true only while the current text is a valid address, and cleared
     * as soon as a probe starts so a second tap cannot start another one.
     */
    private boolean isClick=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(UIUtils.isEmail(email)){
            isClick=true;
        }
        // A flag on the shared application object lets another screen ask this one to close; it is
        // reset before finishing so it affects only one resume.
        if(myApplication.enterEmailViewOff){
            myApplication.enterEmailViewOff=false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mAuth=FirebaseAuth.getInstance();
        enter_email_x.setOnClickListener(this);
        enter_text_layout.setOnClickListener(this);
        enter_back.setOnClickListener(this);
        UIUtils.setNoSpace(enter_email_edt);
        enter_email_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                email=s.toString();
                Log.e("okoko","emialisok= "+UIUtils.isEmail(email));
                Log.e("okoko","emial= "+email);
                // The clear icon shows for any non-empty text, whether or not it is a valid
                // address.
                if (s.length() != 0) {
                    enter_email_x.setVisibility(View.VISIBLE);
                } else {
                    enter_email_x.setVisibility(View.GONE);
                }
                // A valid address gives the filled background, a white label and isClick true;
                // invalid or empty text gives the bordered background, a grey label and isClick
                // false.
                if (s.toString().length() != 0) {
                    if(UIUtils.isEmail(email)){
                        enter_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_bg7);
                        enter_next.setTextColor(getResources().getColor(R.color.main_white));
                        isClick=true;
                    }else{
                        enter_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                        enter_next.setTextColor(getResources().getColor(R.color.qianhui));
                        isClick=false;
                    }
                } else {
                    enter_text_layout.setBackgroundResource(R.drawable.layout_yuanjiao_border3);
                    enter_next.setTextColor(getResources().getColor(R.color.qianhui));
                    isClick=false;
                }
            }
        });
    }

    /**
     * Builds a new one-button dialog on each call; the parameter is the message text, not an
     * address, and Yes only dismisses.
     */
    private void showNullTips(String email) {
        tipNullDialog = new TipDialog(EnterEmailActivity.this);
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
     * A successful probe (the account's password is the probe's) is a known address too and goes
     * to sign-in. The exception text is matched by substring against string resources, so the
     * order of checks decides which route wins when several match.
     */
    private void login(String emailok,String password){
        Log.e("login","login()");
        Log.e("login","mAuth= "+mAuth);
        mAuth.signInWithEmailAndPassword(emailok,password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Signing out right after success keeps the probe from leaving a signed-in
                        // session; the address is committed synchronously before LoginActivity
                        // starts.
                        if (task.isSuccessful()) {
                            Log.e("login","login——onComplete");
                            mAuth.signOut();
                            editor.putString("email",emailok);
                            editor.commit();
                            startActivity(new Intent(EnterEmailActivity.this,LoginActivity.class));
                        }else{
                            Log.e("login","login exception= "+task.getException());
                            // A network failure keeps the user here and a no-user match goes to
                            // registration; any other failure falls through to LoginActivity with
                            // the address stored.
                            if(task.getException().toString().contains(getResources().getString(R.string.no_net_eroor))){
                                showNullTips(getString(R.string.no_net_string));
                            }else if(task.getException().toString().contains(getResources().getString(R.string.nouser_e))){
                                Intent intent=new Intent(EnterEmailActivity.this,RegisterActivity.class);
                                editor.putString("email",emailok);
                                editor.commit();
                                startActivity(intent);
                            }else{
                                Intent intent=new Intent(EnterEmailActivity.this,LoginActivity.class);
                                editor.putString("email",emailok);
                                editor.commit();
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_back:
                // Example: a tap at 0 ms acts and sets duodianC. A tap at 300 ms removes the
                // pending clear and posts a new one, so the lock lasts until 800 ms, and a tap at
                // 900 ms acts again.
                mhandler.removeMessages(duodianm);
                if(!duodianC) {
                    duodianC=true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.enter_email_x:
                // Clearing the text runs the watcher, which hides this icon and disarms next.
                enter_email_edt.setText("");
                break;
            case R.id.enter_text_layout:
                mhandler.removeMessages(duodianm);
                if(!duodianC) {
                    duodianC=true;
                    // Connectivity is read from the active network, and a null network counts as
                    // offline. An offline tap shows the tip even when isClick is false.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    boolean isconnect = networkInfo != null && networkInfo.isConnectedOrConnecting();
                    Log.e("jok", "isconnect= " + isconnect);
                    Log.e("jok", "isClick= " + isClick);
                    if (isconnect) {
                        // With a network but no valid address, the tap does nothing except hold
                        // the lock.
                        if(isClick){
                            isClick=false;
                            login(email,"000000");
                        }
                    } else {
                        showNullTips(getString(R.string.no_net_string));
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
        }
    }

    /**
     * Created during field initialization with the no-argument constructor, it posts to the thread
     * that constructs the activity, the main thread, so duodianC is only touched there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == duodianm) {
                // Removing any other queued copy ensures a single message ends the lock.
                removeMessages(duodianm);
                duodianC=false;
            }
        }
    };
}
