/*
 * Shows a bottom-anchored dialog that lists the rows of the SQLite "project" table not marked
 * deleted, lets the user pick one for the host task detail screen, and lets them add a new
 * project. onCreateView and initDialogView set up the view and window, onViewCreated starts the
 * slide-in and wires touch and key handling, and onActivityCreated binds the RecyclerView to
 * proBeanList. Each onStart reloads the table on a ThreadManager thread and hands the result to
 * mhandler, which refills and sorts proBeanList on the handler's thread. The outside-tap, back-key
 * and item-click paths all go through dimissDialog2, which plays a slide-out and calls dismiss()
 * when it ends.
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
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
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

public class ProjectDialogFragment2 extends DialogFragment implements View.OnClickListener{
    private Animation mIntoSlide,mOutSlide;
    /**
     * True from the start of the slide-out until its onAnimationEnd, so repeated taps or back
     * presses start only one exit animation.
     */
    private boolean isClick=false;
    private LinearLayout mParent;
    /**
     * bg_tranparent_detail is looked up in the host activity's layout, not in this dialog's, and
     * is shown or hidden only when myApplication.isTaskDetailActivity is set.
     */
    private View mView,mDecorView,bg_tranparent_detail;
    private RelativeLayout add_pro_layout;
    private CustomDialog customDialog;

    /**
     * Shared application state: pro_id marks which project is shown as selected, and the add flow
     * reads the new project's name and color from pro_name and pro_color.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * The adapter is given this same list instance, so it is only ever cleared, refilled, sorted
     * or appended in place; the list reference itself is not replaced.
     */
    private List<ProBean> proBeanList = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView project_rv;
    private ProAdapter proAdapter;
    private TipDialog tipNameDialog,tipNullDialog;
    private CreateTimeProComparator mproComparator;
    private ReadProRunnable readProRunnable;


    /**
     * Set only when isTaskDetailActivity is true; it is the Context for the adapter, DBManager and
     * tip dialogs, and it receives the chosen project through updatePro.
     */
    private TaskDetailActivity taskDetailActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog","onCreateView");
        mView = inflater.inflate(R.layout.project_dialog, container, false);
        mParent= (LinearLayout) mView.findViewById(R.id.project_parent);
        bg_tranparent_detail=getActivity().findViewById(R.id.detail_translate);
        add_pro_layout= (RelativeLayout) mView.findViewById(R.id.newTask_add_pro);
        project_rv= (RecyclerView) mView.findViewById(R.id.project_rv);
        mproComparator=new CreateTimeProComparator();
        // getDialog() already returns the dialog at this point, so its window can be adjusted
        // before the content view is returned.
        initDialogView();
        return mView;
    }

    public void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // With no dim, the activity behind is not darkened by the window; in task-detail mode
        // onStart shows bg_tranparent_detail instead.
        wl.dimAmount=0.0f;
        // Zero padding on the transparent decor view lets the full-width content sit flush against
        // the bottom edge.
        mDecorView.setPadding(0,0, 0, 0);
        window.setAttributes(wl);
    }

    /**
     * The order matters: the slide-in needs mView, touchOutShowDialog needs mDecorView from
     * initDialogView, and getFocus needs getView(), which is set once onCreateView has returned.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("pedialog","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on every start so the back-key listener in getFocus keeps
        // receiving key events.
        getFocus();
        Log.e("pedialog","onStart");
        if(myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(),getResources().getColor(R.color.na_color));
        // The list is read again on every start, so each showing reflects the current table.
        readProData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Restores the translucent, immersive status bar and hides the overlay as onAnimationEnd
        // does, covering the case where the dialog stops without the slide-out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if(myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any running slide so no animation stays active on mView after the fragment is
        // destroyed.
        if(mIntoSlide!=null){
            mIntoSlide.cancel();
        }
        if(mOutSlide!=null){
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("lolo","onActivityCreated");
        if(myApplication.isTaskDetailActivity){
            taskDetailActivity=(TaskDetailActivity)getActivity();
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds the activity.
        taskDetailActivity=null;
    }

    private void initData(){
        linearLayoutManager=new LinearLayoutManager(taskDetailActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        project_rv.setLayoutManager(linearLayoutManager);
        proAdapter=new ProAdapter(taskDetailActivity,proBeanList);
        project_rv.setAdapter(proAdapter);
        initEvent();
    }

    private void initEvent(){


        proAdapter.setOnItemClick(new ProAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("proAdapter","position = "+position);
                // position indexes proBeanList directly; this matches what the adapter shows
                // because showProList sorts the same list in place before notifying.
                taskDetailActivity.updatePro(proBeanList.get(position));
                dimissDialog2();
            }
        });
    }
    private void initListener(){
        // A clickable mParent consumes touches on the sheet, so the decor view's touch listener in
        // touchOutShowDialog only gets touches outside it.
        mParent.setClickable(true);
        add_pro_layout.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if(mIntoSlide!=null){
            mIntoSlide.cancel();
        }
        // Y moves from 1 to 0 of the view's own height: the sheet starts one full height below its
        // place and rises into it in 25 ms, and fill-after keeps it there.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(25);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    public void dimissDialog2() {
        if(isClick){
            return;
        }else {
            isClick = true;
            initOutAnimation();
        }
    }
    private void initOutAnimation(){
        if(mOutSlide!=null){
            mOutSlide.cancel();
        }
        // Y moves from 0 to 1 of the view's own height, so the sheet slides down out of sight over
        // 100 ms; fill-after keeps it hidden until dismiss() runs.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1);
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
                // isClick is cleared before dismissing so a later showing of this fragment can
                // close again.
                isClick=false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if(myApplication.isTaskDetailActivity){
                    bg_tranparent_detail.setVisibility(View.GONE);
                }
                dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    public void touchOutShowDialog() {
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event, ACTION_DOWN included, keeps the touch stream
                // coming to this listener, and acting only on ACTION_UP makes one tap close the
                // dialog once.
                if (event.getAction()==MotionEvent.ACTION_UP){
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                //按下键盘上返回按钮
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
                    // Only the back key's ACTION_UP is handled; consuming it while the dialog
                    // shows keeps the dialog's own back handling from closing it without the
                    // slide-out.
                    Log.e("onKey","back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                    if (getDialog().isShowing()){
                        Log.e("onKey","back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }
                }
                return false;
            }});
    }
    /**
     * show_pro carries a loaded project list; duodianm clears duodianC, the debounce flag for the
     * add button.
     */
    private static final int show_pro=1603;
    private static final int duodianm=9003;
    private boolean duodianC=false;
    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment,
     * so list updates and adapter refreshes run on that thread.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case show_pro:
                    // Any other show_pro still queued is dropped, so only this message's list is
                    // applied.
                    removeMessages(show_pro);
                    proBeanList.clear();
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
    private void showProList(){
        // The ordering comes from CreateTimeProComparator; sorting in place keeps the adapter's
        // list and the click positions in step.
        Collections.sort(proBeanList,mproComparator);
        proAdapter.notifyDataSetChanged();
    }

    private void readProData(){
        // A new runnable is queued on each call, so every onStart starts its own read.
        readProRunnable=new ReadProRunnable();
        ThreadManager.getInstance().exeute(readProRunnable);
    }
    /**
     * Runs on a ThreadManager thread. It reads the project table into a new list, then posts it
     * with show_pro so that replacing proBeanList, sorting and the adapter refresh happen on the
     * handler's thread.
     */
    private class ReadProRunnable implements Runnable{
        @Override
        public void run() {
            //读取数据库，给proBeanList赋值
            Log.e("proRunnable","begin");
            // manager and database are fields shared with saveProToLocal, and here they are
            // written on the worker thread.
            manager=DBManager.getIntance(taskDetailActivity);
            database=manager.openDb();
            List<ProBean> loadedList=new ArrayList<>();
            // The selection keeps only rows whose isDelete is 0; null columns means every column
            // is returned, and no ordering is requested.
            Cursor cursor=database.query("project",null,"isDelete=?",new String[]{0+""},null, null, null);
            Log.e("pro_query","cursor.size= "+cursor.getCount());
            try{
                // The loop is bounded by getCount(), so an empty result adds nothing; if a read
                // throws, the exception is logged and the rows read so far are still posted.
                cursor.moveToFirst();
                for (int i=0;i<cursor.getCount();i++){
                    String tId=cursor.getString(cursor.getColumnIndex("proId"));
                    ProBean proBean=new ProBean();
                    proBean.proId=tId;
                    proBean.createTime=cursor.getLong(cursor.getColumnIndex("createTime"));
                    proBean.editTime=cursor.getLong(cursor.getColumnIndex("editTime"));
                    proBean.isDelete=cursor.getInt(cursor.getColumnIndex("isDelete"));
                    proBean.projectColorStr=cursor.getString(cursor.getColumnIndex("projectColorStr"));
                    proBean.projectName=cursor.getString(cursor.getColumnIndex("projectName"));
                    //设置是否选中标志位
                    if(tId.equals(myApplication.pro_id)){
                        proBean.selected=true;
                    }else {
                        proBean.selected=false;
                    }
                    loadedList.add(proBean);
                    cursor.moveToNext();
                }
            }catch (Exception e){
                Log.e("ProList_e", Log.getStackTraceString(e));
            }
            finally {
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("pro_query","proBeanList.size= "+loadedList.size());
            // The loaded list goes to mhandler's thread, which copies it into proBeanList.
            mhandler.obtainMessage(show_pro, loadedList).sendToTarget();
        }
    }
    private void saveProToLocal(){
        String uuid = UUID.randomUUID().toString();
        // createTime and editTime are stored in seconds, so for example 12,345 ms becomes 12.
        long time = Calendar.getInstance().getTimeInMillis()/1000;

        manager=DBManager.getIntance(taskDetailActivity);
        database=manager.openDb();
        ContentValues newValues = new ContentValues();
        newValues.put("proId", uuid);
        newValues.put("projectName", myApplication.pro_name);
        newValues.put("createTime", time);
        newValues.put("editTime", time);
        newValues.put("isDelete", 0);
        newValues.put("projectColorStr", myApplication.pro_color);
        // needSync is written only to the table; ProBean has no such field.
        newValues.put("needSync", 1);
        database.insert("project", null, newValues);
        manager.CloseDb(database);
        ProBean proBean_t = new ProBean();
        proBean_t.createTime = time;
        proBean_t.proId = uuid;
        proBean_t.editTime = time;
        proBean_t.isDelete = 0;
        proBean_t.projectColorStr = myApplication.pro_color;
        proBean_t.projectName = myApplication.pro_name;

        // The new project is appended after the sorted rows and stays there until the next read
        // sorts the list again.
        proBeanList.add(proBean_t);
        proAdapter.notifyDataSetChanged();
    }

    private void showCusDialog() {
        // Opens the add-project dialog; the yes-handler reads the entered name from
        // myApplication.pro_name, not from the dialog.
        customDialog = new CustomDialog(getActivity(), "", "");
        //设置确定按钮的点击事件
        customDialog.setYesOnclickListener(new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                //判断项目名是否为空以及是否已有重名
                if (myApplication.pro_name.trim().length() > 0) {
                    if (checkNameRule(myApplication.pro_name)) {
                        showNameTips();
                    } else {
                        saveProToLocal();
                        customDialog.dismiss();
                        myApplication.pro_name = "";
                        // Both success and cancel restore pro_name to empty and pro_color to
                        // "#FF5D4F", so the next add starts from the same values.
                        myApplication.pro_color = "#FF5D4F";
                    }
                }else {
                    showNullTips();
                }
            }
        });
        //设置取消按钮的点击事件
        customDialog.setNoOnclickListener(new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myApplication.pro_color = "#FF5D4F";
                myApplication.pro_name = "";
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    private void showNameTips(){
        tipNameDialog=new TipDialog(taskDetailActivity);
        tipNameDialog.setTipText("This project already exists.");
        tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNameDialog.dismiss();
            }
        });
        tipNameDialog.show();
    }
    private void showNullTips(){
        tipNullDialog=new TipDialog(taskDetailActivity);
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
     * Returns true when the name is already used; it uses exact, case-sensitive equals against the
     * loaded list without trimming, so "Home" and "Home " both pass as new.
     */
    private boolean checkNameRule(String name) {
        for (int i = 0; i < proBeanList.size(); i++) {
            String projectName = proBeanList.get(i).projectName;
            if (name.equals(projectName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.newTask_add_pro:
                // Each tap moves the flag reset to 500 ms after the latest tap: taps at 0 and 300
                // ms open one dialog, the reset then comes at 800 ms, and a tap at 900 ms opens
                // another.
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC=true;
                    showCusDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;

        }
    }
}
