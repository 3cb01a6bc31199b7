/*
 * This dialog fragment slides up from the bottom inside MulSelectActivity, lists the projects that
 * are not deleted from the local "project" table, and lets the user pick one or create a new one.
 * On start it shows the activity's translucent overlay, recolors the status bar and reads projects
 * on a ThreadManager worker. The worker posts the result to mhandler, which refills proBeanList on
 * the main thread, sorts it and refreshes ProAdapter. Picking a row hands that ProBean to the
 * activity and starts the slide-out, whose end restores the status bar, hides the overlay and
 * dismisses. New projects come through a CustomDialog and take their name and color from shared
 * fields on MyApplication.
 */
package com.evvovo.gotasks.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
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

public class ProjectDialogFragment3 extends DialogFragment implements View.OnClickListener{
    private View mView;
    private LinearLayout mParent;
    private View bg_tranparent_mul;
    private Animation mIntoSlide;
    private Animation mOutSlide;

    /**
     * Set while the slide-out runs so that repeated row taps, outside touches or back presses
     * start only one close animation; onAnimationEnd clears it.
     */
    private boolean isClick=false;
    private View mDecorView;

    /**
     * Assigned in onActivityCreated and cleared in onDetach; it is the Context for the adapter,
     * DBManager and tip dialogs, and receives the chosen project.
     */
    private MulSelectActivity mulSelectActivity;

    private RelativeLayout add_pro_layout;
    private RecyclerView project_rv;
    private ProAdapter proAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TipDialog tipNameDialog;
    private TipDialog tipNullDialog;
    private CustomDialog customDialog;
    private ReadProRunnable readProRunnable;
    private DBManager manager;
    private SQLiteDatabase database;
    private CreateTimeProComparator mproComparator;
    private MyApplication myApplication=MyApplication.getInstance();
    /**
     * Message code for a finished project load; msg.obj carries the loaded list.
     */
    private static final int show_pro=1303;
    /**
     * True while the add-button debounce window is open; the duodianm message clears it.
     */
    private boolean duodianC=false;
    private static final int  duodianm=1004;

    /**
     * Passed to ProAdapter and only changed in place (clear, addAll, add, sort). Item clicks
     * resolve positions against this list.
     */
    private List<ProBean> proBeanList=new ArrayList<ProBean>();
    @SuppressLint("HandlerLeak")
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case show_pro:
                    // Drops any other queued load results, so only one list is applied from a
                    // batch of queued loads.
                    removeMessages(show_pro);
                    proBeanList.clear();
                    // Unchecked cast; the only sender of show_pro posts the List<ProBean> built by
                    // ReadProRunnable.
                    proBeanList.addAll((List<ProBean>) msg.obj);
                    showProList();
                    break;
                case duodianm:
                    removeMessages(duodianm);
                    duodianC=false;
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog","onCreateView");
        mView =inflater.inflate(R.layout.project_dialog, container,false);
        mParent = (LinearLayout) mView.findViewById(R.id.project_parent);
        // This overlay belongs to the host activity's layout, not to the dialog. It is shown in
        // onStart and hidden in onPause and at the end of the slide-out.
        bg_tranparent_mul=getActivity().findViewById(R.id.mul_select_translate);

        add_pro_layout=(RelativeLayout)mView.findViewById(R.id.newTask_add_pro);
        project_rv=(RecyclerView)mView.findViewById(R.id.project_rv);
        mproComparator=new CreateTimeProComparator();
        // Relies on getDialog() already being non-null here, because it configures the dialog
        // window before the view is returned.
        initDialogView();
        return mView;
    }

    /**
     * 初始化dialog
     */
    public void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(0));  //Dialog透明背景
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Together with full width, zero dim and zero decor padding, this makes the panel sit
        // flush against the bottom edge and across the whole screen width, with no darkened
        // backdrop.
        wl.gravity = Gravity.BOTTOM;  //Dialog显示在屏幕底部
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.dimAmount = 0;  // 周围包裹背景色（覆盖率为0）
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(wl);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("pedialog","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // These all need mView or getView(), which exist from this callback on. The slide-in
        // starts as soon as the view is created.
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on every start so that the back key keeps reaching the key
        // listener set in getFocus.
        getFocus();
        Log.e("pedialog","onStart");
        bg_tranparent_mul.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(getActivity(),getResources().getColor(R.color.na_color));
        // Projects are reloaded each time the fragment starts, so the list reflects rows added or
        // deleted elsewhere.
        readProData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the cleanup from onAnimationEnd, so leaving without the slide-out still restores
        // the translucent status bar and hides the overlay.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
        bg_tranparent_mul.setVisibility(View.GONE);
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e("lolo","onActivityCreated");
        // Assumes the host is MulSelectActivity; any other host throws ClassCastException here.
        mulSelectActivity=(MulSelectActivity) getActivity();

        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mulSelectActivity=null;
    }

    private void initData() {
        // Runs from onActivityCreated because it needs mulSelectActivity as the Context.
        linearLayoutManager=new LinearLayoutManager(mulSelectActivity);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        project_rv.setLayoutManager(linearLayoutManager);
        proAdapter=new ProAdapter(mulSelectActivity,proBeanList);
        project_rv.setAdapter(proAdapter);

        initEvent();
    }

    private void initEvent() {
        proAdapter.setOnItemClick(new ProAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("proAdapter","position = "+position);
                // The position indexes proBeanList as currently shown. After a load it is sorted,
                // but saveProToLocal appends new projects at the end until the next reload.
                mulSelectActivity.updatePro(proBeanList.get(position));

                dimissDialog2();
            }
        });
    }

    /**
     * 设置监听，防止点击穿透
     */
    private void initListener() {
        // 通过点击事件将事件拦截掉，防止触摸到背后的布局
        mParent.setClickable(true);
        // Only the add-project row is routed to onClick.
        add_pro_layout.setOnClickListener(this);
    }

    /**
     * Dialog 弹出时动画效果
     */
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Moves on the Y axis from one full own height below (1) to the resting spot (0) over 25
        // ms. Fill-after keeps the panel at its end position.
        mIntoSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        mIntoSlide.setDuration(25);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }
    /**
     * This is the common entry for every close path: row click, an outside touch and the back key.
     */
    public void dimissDialog2() {
        if(isClick){
            return;
        }
        isClick=true;
        initOutAnimation();
    }

    /**
     * Dialog 关闭时动画效果
     */
    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Reverse of the slide-in: from 0 to one own height down over 100 ms, after which the
        // listener dismisses the dialog.
        mOutSlide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);

        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            /**
             * 动画结束后隐藏并解散dialog
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared here so the guard in dimissDialog2 does not block a later close.
                isClick=false;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
                bg_tranparent_mul.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * dialog外部点击时触发关闭动画
     */
    public void touchOutShowDialog() {
        // A ViewGroup offers touches to its children first, so touches inside the clickable
        // mParent are consumed there. Any ACTION_UP that reaches the decor view starts the close,
        // and returning true swallows every such event.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {  //抬起事件
                    dimissDialog2();  //触发关闭动画
                }
                return true;
            }
        });
    }

    private void getFocus(){
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the ACTION_UP of the back key closes the dialog, so one press cannot fire
                // twice. All other keys return false and pass through.
                if(event.getAction() == KeyEvent.ACTION_UP&&keyCode==KeyEvent.KEYCODE_BACK){
                    Log.e("onKey","back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                    if (getDialog().isShowing()){
                        Log.e("onKey","back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }

                }
                return false;
            }
        });
    }


    /**
     * 调整list顺序并显示
     */
    private void showProList(){
        // Sorts in place in the order defined by CreateTimeProComparator, then redraws every row.
        Collections.sort(proBeanList,mproComparator);
        proAdapter.notifyDataSetChanged();
    }
    /**
     * 查询所有未删除的项目
     */
    private void readProData() {
        readProRunnable=new ReadProRunnable();
        ThreadManager.getInstance().exeute(readProRunnable);
    }
    private class ReadProRunnable implements Runnable{
        @Override
        public void run() {
            Log.e("proRunnable","begin");
            //数据库操作
            manager = DBManager.getIntance(mulSelectActivity);
            database = manager.openDb();
            List<ProBean> loaded=new ArrayList<ProBean>();
            // Selects all columns of the rows whose isDelete column equals "0", passed as a bound
            // argument.
            Cursor cursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("pro_query","cursor.size= "+cursor.getCount());
            try {
                ProBean proBean;//临时记录
                // With an empty result, moveToFirst has no row and the loop runs zero times.
                // Otherwise it advances once per counted row.
                cursor.moveToFirst();
                for (int i=0;i<cursor.getCount();i++){
                    proBean=new ProBean();
                    proBean.proId=cursor.getString(cursor.getColumnIndex("proId"));
                    proBean.createTime=cursor.getLong(cursor.getColumnIndex("createTime"));
                    proBean.editTime=cursor.getLong(cursor.getColumnIndex("editTime"));
                    proBean.isDelete=cursor.getInt(cursor.getColumnIndex("isDelete"));
                    proBean.projectColorStr=cursor.getString(cursor.getColumnIndex("projectColorStr"));
                    proBean.projectName=cursor.getString(cursor.getColumnIndex("projectName"));
                    loaded.add(proBean);
                    cursor.moveToNext();
                }
            }catch (Exception e){
                Log.e("ProList_e", Log.getStackTraceString(e));
            }finally {
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("pro_query","proBeanList.size= "+loaded.size());
            // Hands the list to the main thread; the handler copies its items into proBeanList.
            mhandler.obtainMessage(show_pro, loaded).sendToTarget();
        }
    }

    /**
     * 保存项目到本地
     */
    private void saveProToLocal() {
        // Each project gets a random UUID key. Times are stored in whole seconds, e.g. 12,345,678
        // ms / 1000 = 12,345.
        String pro_id=UUID.randomUUID().toString();
        Calendar now = Calendar.getInstance();
        long time_now=now.getTimeInMillis()/1000;

        //数据库操作
        manager = DBManager.getIntance(mulSelectActivity);
        database = manager.openDb();

        ContentValues values = new ContentValues();
        values.put("proId",pro_id);
        values.put("projectName", myApplication.pro_name);
        values.put("createTime", time_now);
        values.put("editTime", time_now);
        values.put("isDelete", 0);
        values.put("projectColorStr",  myApplication.pro_color);
        // needSync is written to the row but is not read back into ProBean by the loader.
        values.put("needSync", 1);
        // The insert runs on the calling main thread. Its return value is not checked, and the
        // item is added to the list either way.
        database.insert("project", null, values);
        manager.CloseDb(database);

        //加入本地列表
        ProBean projectInfo=new ProBean();
        projectInfo.createTime=time_now;
        projectInfo.proId=pro_id;
        projectInfo.editTime=time_now;
        projectInfo.isDelete=0;
        projectInfo.projectColorStr=myApplication.pro_color;
        projectInfo.projectName=myApplication.pro_name;

        // Appended unsorted; it takes its sorted place on the next load.
        proBeanList.add(projectInfo);
        proAdapter.notifyDataSetChanged();
    }

    private void showCusDialog() {
        // The Yes handler reads the entered name and color from myApplication.pro_name and
        // pro_color.
        customDialog=new CustomDialog(getActivity(),"","");
        customDialog.setYesOnclickListener(new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // A name that is blank after trimming shows the empty tip. A name equal to an
                // existing one shows the duplicate tip. In both cases the dialog stays open. The
                // duplicate check compares the untrimmed name with exact case, so "Work", "work"
                // and " Work" count as different.
                if(myApplication.pro_name.trim().length()>0){
                    if(!checkNameRule(myApplication.pro_name)){
                        //保存新项目到本地
                        saveProToLocal();

                        customDialog.dismiss();
                        // Both the Yes and No paths reset the shared name to empty and the color
                        // to "#FF5D4F", so the next dialog starts clean.
                        myApplication.pro_name="";
                        myApplication.pro_color="#FF5D4F";
                    }else {
                        showNameTips();
                    }
                }else{
                    showNullTips();
                }
            }
        });
        customDialog.setNoOnclickListener(new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myApplication.pro_color="#FF5D4F";
                myApplication.pro_name="";
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * 显示项目名称已存在的错误提示
     */
    private void showNameTips() {
        tipNameDialog=new TipDialog(mulSelectActivity);
        tipNameDialog.setTipText("This project already exists.");
        tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNameDialog.dismiss();
            }
        });

        tipNameDialog.show();
    }
    /**
     * 显示项目名称为空的错误提示
     */
    private void showNullTips() {
        tipNullDialog=new TipDialog(mulSelectActivity);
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
     * 判断项目名称是否已存在于本地，若存在则不进行新建操作
     */
    private boolean checkNameRule(String name) {
        // A linear scan of the loaded list; true means the name already exists and the project
        // must not be created.
        for(int i=0;i<proBeanList.size();i++){
            if(name.equals(proBeanList.get(i).projectName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.newTask_add_pro:
                // Debounce: every tap cancels the pending reset and sets a new one 500 ms later,
                // and only a tap while duodianC is false opens the dialog. For taps at 0, 300 and
                // 700 ms, only the first opens a dialog, because the reset moves to 800 and then
                // to 1200 ms.
                mhandler.removeMessages(duodianm);
                if (!duodianC){
                    duodianC=true;
                    showCusDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
        }
    }
}
