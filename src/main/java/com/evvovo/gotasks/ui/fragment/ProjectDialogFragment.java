/*
 * Shows a bottom-anchored dialog that lists the non-deleted rows of the SQLite "project" table and
 * lets the user pick one or add a new one. ReadProRunnable runs a query on a ThreadManager worker
 * each time the dialog starts and hands the rows to mhandler, which refills proBeanList, sorts it
 * and refreshes ProAdapter. Tapping a row passes its ProBean to NewTaskActivity.updatePro when
 * MyApplication.isNewTaskActivity is set, then slides the content out and dismisses. The add row
 * opens a CustomDialog whose name and color are read from MyApplication.pro_name and pro_color,
 * rejected if empty or duplicate, and inserted both into the table and into the shown list. The
 * lifecycle order matters: onCreateView configures the window, onActivityCreated builds the
 * adapter, and only then does onStart begin the load whose result needs that adapter.
 */
package com.evvovo.gotasks.ui.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.adapter.ProAdapter;
import com.evvovo.gotasks.utils.CreateTimeProComparator;
import com.evvovo.gotasks.utils.CustomDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProjectDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * mView is the inflated content that the slide animations move; bg_tranparent belongs to the
     * host activity and is shown while this dialog is started.
     */
    private View mView, bg_tranparent;
    private Animation mIntoSlide, mOutSlide;
    private LinearLayout mParent;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True from the start of the slide-out until it ends, so touch-outside, back key and item taps
     * together start only one slide-out.
     */
    private boolean isClick = false;
    private MyApplication myApplication = MyApplication.getInstance();
    private RelativeLayout add_pro_layout;
    private CustomDialog customDialog;
    private DBManager manager;
    private SQLiteDatabase database;
    private ReadProRunnable readProRunnable;
    private RecyclerView project_rv;
    private ProAdapter proAdapter;
    private CreateTimeProComparator mproComparator;
    private NewTaskActivity newTaskActivity;
    /**
     * Message codes for mhandler: show_pro carries a loaded List of ProBean, duodianm clears the
     * add-button tap guard.
     */
    private static final int show_pro = 1303, duodianm = 1005;
    /**
     * True while taps on the add row are being ignored; set in onClick and cleared by a delayed
     * duodianm message.
     */
    private boolean duodianC = false;
    /**
     * The same list object is handed to ProAdapter, so item positions, duplicate-name checks and
     * the adapter all read this one list.
     */
    private List<ProBean> proBeanList = new ArrayList<>();
    private TipDialog tipNameDialog, tipNullDialog;


    /**
     * Bound to the Looper of the thread that creates the fragment; ReadProRunnable posts here so
     * the list and adapter are changed on that thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case show_pro:
                    // Drops any other queued show_pro so that, when several loads have finished,
                    // only this result is applied.
                    removeMessages(show_pro);
                    // Refilled in place because the adapter holds this same list object.
                    proBeanList.clear();
                    proBeanList.addAll((List<ProBean>) msg.obj);
                    showProList();
                    break;
                case duodianm://多点点击
                    removeMessages(duodianm);
                    duodianC = false;
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog","onCreateView");
        mView = inflater.inflate(R.layout.project_dialog, container, false);
        mParent = (LinearLayout) mView.findViewById(R.id.project_parent);
        // Looked up in the host activity rather than in this layout, so the overlay sits behind
        // the dialog window.
        bg_tranparent = getActivity().findViewById(R.id.new_task_translate);
        add_pro_layout = mView.findViewById(R.id.newTask_add_pro);
        project_rv = mView.findViewById(R.id.project_rv);
        mproComparator = new CreateTimeProComparator();
        // getDialog() already exists when onCreateView runs in a DialogFragment, so the window can
        // be configured here.
        initDialogView();
        return mView;
    }

    /**
     * 初始化Dialog 的一些配置
     */
    public void initDialogView() {

        // A transparent background and zero padding remove the window frame, letting the content
        // span the full width at the bottom.
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The system dim is turned off; the host's bg_tranparent view darkens the screen instead.
        lp.dimAmount = 0f;
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(lp);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("pedialog","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The animation needs mView, touchOutShowDialog needs mDecorView from initDialogView, and
        // getFocus needs getView(), all set during onCreateView.
        initIntAnimation();//动画效果
        initListener();
        touchOutShowDialog();
        getFocus();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Repeated on every start so the view holding the back-key listener regains focus when the
        // dialog comes back to the foreground.
        getFocus();//获取焦点
        Log.e("pedialog","onStart");
        if (myApplication.isNewTaskActivity) {
            bg_tranparent.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
        // Reloaded on every start; onActivityCreated has already built proAdapter, which the
        // result message refreshes.
        readProData();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onStart: restores the translucent, immersive status bar and hides the host
        // overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if (myApplication.isNewTaskActivity) {
            bg_tranparent.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("lolo", "onActivityCreated");
        if (myApplication.isNewTaskActivity) {
            // The host is cast only when the flag says it is a NewTaskActivity; otherwise
            // newTaskActivity stays null.
            newTaskActivity = (NewTaskActivity) getActivity();
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        newTaskActivity = null;
    }

    private void initData() {
        linearLayoutManager = new LinearLayoutManager(newTaskActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        project_rv.setLayoutManager(linearLayoutManager);
        // The adapter wraps proBeanList itself, so later in-place changes appear after
        // notifyDataSetChanged.
        proAdapter = new ProAdapter(newTaskActivity, proBeanList);
        project_rv.setAdapter(proAdapter);
        initEvent();
    }

    private void initEvent() {
        proAdapter.setOnItemClick(new ProAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("proAdapter", "position = " + position);
                if (myApplication.isNewTaskActivity) {
                    // position indexes proBeanList in the order showProList sorted it, which is
                    // the order the adapter displays.
                    newTaskActivity.updatePro(proBeanList.get(position));
                }

                dimissDialog2();
            }
        });
    }

    private void initListener() {
        // A clickable parent consumes touches inside the content, so only touches outside it fall
        // through to the decor view listener.
        mParent.setClickable(true);
        add_pro_layout.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Moves Y from one full own height below to the resting place in 25 ms; fill-after keeps
        // the view at the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(25);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    private View mDecorView;

    /**
     * Single entry point for every dismissal; calls made while a slide-out is running return at
     * once.
     */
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
        // Reverse of the entry slide: Y goes from 0 to one own height below over 100 ms.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before dismiss() so a later showing of this fragment can start a new
                // slide-out.
                isClick = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if (myApplication.isNewTaskActivity) {
                    bg_tranparent.setVisibility(View.GONE);
                }

                // Dismissed only after the slide finishes, so the content is seen leaving before
                // the window closes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    public void touchOutShowDialog() {
        // The decor view sees only touches no child consumed, which with mParent clickable means
        // touches outside the content; returning true swallows the whole gesture and dismisses on
        // release.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    private void getFocus() {
        // Focus lets the view receive key events, so the back key reaches this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the back release while showing keeps the dialog's own back handling
                // from closing it without the slide-out.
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

    private void showProList() {
        // Sorts in place with mproComparator, then redraws because the adapter shares this list.
        Collections.sort(proBeanList, mproComparator);
        proAdapter.notifyDataSetChanged();
    }

    private void readProData() {
        readProRunnable = new ReadProRunnable();
        // The query runs on a ThreadManager worker instead of the UI thread.
        ThreadManager.getInstance().exeute(readProRunnable);
    }

    private class ReadProRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("proRunnable", "begin");
            // manager and database are fields also reused by saveProToLocal.
            manager = DBManager.getIntance(newTaskActivity);
            database = manager.openDb();
            // Rows are gathered here and copied into the adapter's list on the UI thread.
            List<ProBean> loaded = new ArrayList<>();
            Cursor cursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("pro_query", "cursor.size= " + cursor.getCount());
            try {
                // On an empty result getCount() is 0, so the loop is skipped and an empty list is
                // posted, clearing the shown rows.
                cursor.moveToFirst();
                for (int j = 0; j < cursor.getCount(); j++) {
                    String proId = cursor.getString(cursor.getColumnIndex("proId"));
                    ProBean proBean = new ProBean();
                    proBean.proId = proId;
                    proBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    proBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                    proBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    proBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                    proBean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                    // Marks as selected the row whose proId equals MyApplication.pro_id; every
                    // other row is unselected.
                    if (proId.equals(myApplication.pro_id)) {
                        proBean.selected = true;
                    } else {
                        proBean.selected = false;
                    }
                    loaded.add(proBean);
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                // Rows read before the failure are still posted, and the finally block closes the
                // cursor either way.
                Log.e("ProList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("pro_query", "proBeanList.size= " + loaded.size());
            // Handing the list to mhandler moves it to the handler's thread, where it replaces
            // proBeanList's contents.
            mhandler.obtainMessage(show_pro, loaded).sendToTarget();
        }
    }


    private void saveProToLocal() {
        // A random UUID gives each new project its own id.
        String proId = UUID.randomUUID().toString();
        Calendar calendar = Calendar.getInstance();
        long second_long = calendar.getTimeInMillis();
        // Times are stored in whole seconds: for example 123456789 ms becomes 123456 s.
        long l = second_long / 1000;
        manager = DBManager.getIntance(newTaskActivity);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("proId", proId);
        values.put("projectName", myApplication.pro_name);
        values.put("createTime", l);
        values.put("editTime", l);
        values.put("isDelete", 0);
        values.put("projectColorStr", myApplication.pro_color);
        values.put("needSync", 1);
        database.insert("project", null, values);
        manager.CloseDb(database);

        // The new bean is appended without re-sorting and without its selected flag being set, so
        // it stays last until the next load sorts the list.
        ProBean bean = new ProBean();
        bean.createTime = l;
        bean.proId = proId;
        bean.editTime = l;
        bean.isDelete = 0;
        bean.projectColorStr = myApplication.pro_color;
        bean.projectName = myApplication.pro_name;
        proBeanList.add(bean);
        proAdapter.notifyDataSetChanged();

    }

    private void showCusDialog() {
        customDialog = new CustomDialog(getActivity(), "", "");
        customDialog.setYesOnclickListener(new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Whitespace-only names count as empty, for example "   " trims to length 0 and
                // shows the empty-name tip.
                if (myApplication.pro_name.trim().length() > 0) {
                    if (!checkNameRule(myApplication.pro_name)) {
                        saveProToLocal();
                        customDialog.dismiss();
                        // After a save, the shared name and color go back to their defaults so the
                        // next add dialog starts fresh.
                        myApplication.pro_name = "";
                        myApplication.pro_color = "#FF5D4F";
                    } else {
                        showNameTips();
                    }
                } else {
                    showNullTips();
                }

            }
        });

        customDialog.setNoOnclickListener(new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Cancelling resets the same shared name and color as a successful save.
                myApplication.pro_color = "#FF5D4F";
                myApplication.pro_name = "";
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


    private void showNameTips() {
        tipNameDialog = new TipDialog(newTaskActivity);
        tipNameDialog.setTipText("This project already exists.");
        tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNameDialog.dismiss();
            }
        });
        tipNameDialog.show();
    }

    private void showNullTips() {
        tipNullDialog = new TipDialog(newTaskActivity);
        tipNullDialog.setTipText(getString(R.string.pro_empty));
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }


    /**
     * Returns true when any loaded, non-deleted project has exactly this name; the check is
     * case-sensitive and untrimmed, so "Work" and "work" both pass.
     */
    private boolean checkNameRule(String pro_name) {
        boolean res = false;
        for (int i = 0; i < proBeanList.size(); i++) {
            if (pro_name.equals(proBeanList.get(i).projectName)) {
                res = true;
                break;
            }
        }
        return res;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.newTask_add_pro:
                // Each tap cancels the pending reset and schedules a new one 500 ms later, so the
                // dialog opens on the first tap and later taps are ignored until 500 ms pass with
                // no tap; taps at 0, 300 and 700 ms open it once and clear the guard at 1200 ms.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showCusDialog();
                }

                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;
        }
    }
}
