/*
 * Shows a bottom-anchored sheet over SignOutActivity with three actions: sign out, a sync step,
 * and cancel. onCreateView finds the views, including a dimming overlay in the host's layout, and
 * sizes the window. onViewCreated starts the slide-in and installs the touch and back-key
 * handlers, and onActivityCreated then stores the host, which stays held until onDetach. Each
 * button passes a 500 ms tap gate kept by duodianC and mhandler, calls into the host where needed,
 * and slides the sheet out before dismissing it. The overlay is shown in onStart and hidden in
 * onPause and at the end of the slide-out.
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.SignOutActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

public class SignOutFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    private LinearLayout mParent;
    /**
     * True while the slide-out runs; dimissDialog2 returns at once until onAnimationEnd clears it.
     */
    private boolean isClick = false;
    private View mDecorView;
    private Animation mIntoSlide;
    private Animation mOutSlide;
    private SignOutActivity signOutActivity;
    private RelativeLayout logOutBtn;
    /**
     * Dimming overlay in the host activity's layout, shown while the sheet is up.
     */
    private View bg_tranparent;
    private View bg_tranparent_mul;
    private RelativeLayout firstSync;
    private RelativeLayout cancel;
    private MyApplication myApplication = MyApplication.getInstance();
    /**
     * Tap gate: while true, button actions are skipped; the duodianm message clears it 500 ms
     * after the last tap.
     */
    private boolean duodianC = false;
    private static final int duodianm = 2908;
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("pedialog", "onCreateView");
        mView = inflater.inflate(R.layout.out_dialog, container, false);
        mParent = mView.findViewById(R.id.out_parent);
        // Looked up in the host's view tree rather than the sheet's, since the overlay belongs to
        // the activity layout.
        bg_tranparent = getActivity().findViewById(R.id.out_translate);
        logOutBtn = mView.findViewById(R.id.log_out);
        firstSync = mView.findViewById(R.id.first_sync);
        cancel = mView.findViewById(R.id.cancel_out);
        initDialogView();
        return mView;
    }

    public void initDialogView() {
        // Transparent window, bottom gravity, full width, no system dim and zero padding so the
        // sheet spans edge to edge; the host overlay supplies the shade.
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0f;
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("pedialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mView and the found views are ready for the animation and
        // listeners.
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on each start so the back key still reaches the key listener.
        getFocus();
        Log.e("pedialog", "onStart");
        bg_tranparent.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores a translucent immersive status bar; FLAG_TRANSLUCENT_STATUS exists from API 19
        // on.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        bg_tranparent.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Stops any slide still running when the fragment is destroyed.
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("lolo", "onActivityCreated");
        // onActivityCreated runs after onViewCreated, so the host is set before onClick uses it; a
        // host other than SignOutActivity makes this cast throw.
        signOutActivity = (SignOutActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to an activity it has left.
        signOutActivity = null;
    }

    private void initListener() {
        // A clickable panel consumes touches inside it, so the decor listener only dismisses on
        // touches outside.
        mParent.setClickable(true);
        logOutBtn.setOnClickListener(this);
        firstSync.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Slides up from one own height below to its place in 100 ms; fill-after holds the end
        // position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    public void dimissDialog2() {
        if (isClick) {
            return;
        }
        isClick = true;
        initOutAnimation();
    }

    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Slides down by one own height; fill-after keeps it out of view until dismiss runs.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        // Attached after startAnimation yet still notified, since the animation starts on the next
        // drawn frame.
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset before dismissing. The status bar and overlay are then restored as in
                // onPause, and dismiss runs only after the slide has played.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);

                bg_tranparent.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void touchOutShowDialog() {
        // Gets touches the panel left unconsumed; returning true for every action keeps the
        // gesture here so its ACTION_UP starts the slide-out.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dimissDialog2();
                        break;
                }
                return true;
            }
        });
    }

    private void getFocus() {
        // Focusable in touch mode so the root view can hold focus and receive the back key on a
        // touch screen; only the back key-up is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("onKey", "back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                    if (getDialog().isShowing()) {
                        Log.e("onKey", "back键 getDialog().isShowing()2 = " + getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_out:
                // Tap gate, traced: a tap at 0 ms finds duodianC false, sets it, signs out and
                // posts a reset for 500 ms. A second tap at 200 ms removes that reset, is skipped,
                // and reposts it for 700 ms. The action runs again only after 500 ms with no tap.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    signOutActivity.signOut();
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.first_sync:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // An analytics event is logged before the sync branch is chosen.
                    UIUtils.logEvent(getActivity(), "SET1_D_SIGNOUT_SYNC");
                    Log.e("first_sync", "ggg=" + myApplication.getSync());
                    // With the application's sync setting on, the host only shows the sync_tips
                    // text; otherwise it runs outfirstSync.
                    if (myApplication.getSync()) {
                        signOutActivity.showRemindTips(getString(R.string.sync_tips));
                    } else {
                        signOutActivity.outfirstSync();
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;
            case R.id.cancel_out:
                mhandler.removeMessages(duodianm);
                // Same gate as the other buttons; cancel only logs an event and slides the sheet
                // out.
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(getActivity(), "SET1_D_SIGNOUT_CANCEL");
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

        }
    }
}
