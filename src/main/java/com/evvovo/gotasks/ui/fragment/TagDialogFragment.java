/*
 * Bottom-sheet dialog for choosing tags, hosted by either NewTaskActivity or MulSelectActivity,
 * with the flags on MyApplication deciding which one. Each time it starts, ReadTagRunnable reads
 * the non-deleted rows of the tag table on ThreadManager. It marks a row as selected when its id
 * appears in myApplication.taglis, then posts the rows to mhandler. mhandler refills the shared
 * tagBeanList, sorts it and refreshes TagAdapter. Tapping a row toggles its selection, "add"
 * validates a name and inserts a new tag row, and "done" hands the selected tags to the host.
 * Every close path runs the slide-out animation, which dismisses the dialog when it ends.
 */
package com.evvovo.gotasks.ui.fragment;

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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.adapter.TagAdapter;
import com.evvovo.gotasks.utils.CreateTimeTagComparator;
import com.evvovo.gotasks.utils.TagDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/****
 *  选择标签的dialog.
 */
public class TagDialogFragment extends DialogFragment implements View.OnClickListener {
    private View mView;
    /**
     * Decor view of the dialog window; its touch listener closes the dialog on taps that no child
     * view consumes.
     */
    private View mDecorView;

    private Animation mIntoSlide;// 进场动画
    private Animation mOutSlide;// 出场动画

    /**
     * True from the moment the slide-out begins until it ends, so dimissDialog2 starts the exit
     * only once.
     */
    private boolean isClick=false;//防止多次点击

    private LinearLayout mParent;//Dialog父容器
    /**
     * Looked up in the host activity, not in this layout. Only the view that matches the host flag
     * is touched: it is shown in onStart and hidden in onPause and at the end of the slide-out.
     */
    private View bg_tranparent,bg_tranparent_mul;//背景透明的View
    private RecyclerView tag_rv;//显示tag列表的rv
    private RelativeLayout add_tag_layout;//添加tag view
    private TextView tag_done;

    private NewTaskActivity newTaskActivity;
    private MulSelectActivity mulSelectActivity;
    private LinearLayoutManager linearLayoutManager;
    private DBManager manager;
    private SQLiteDatabase database;

    /**
     * Same list instance the adapter holds. It is only ever refilled in place (clear/addAll/add)
     * on the handler's thread, so the adapter never needs a new reference.
     */
    private List<TagBean> tagBeanList;
    private TagAdapter tagAdapter;

    private ReadTagRunnable readTagRunnable;
    private CreateTimeTagComparator mTagComparator;

    private TagDialog tagDialog;
    private TipDialog tipNameDialog;//重复的tag 提示
    private TipDialog tipNullDialog;//输入的tag的名字为空

    private MyApplication myApplication;

    /**
     * Set when a button click is handled; the duodianm message clears it 500 ms after the latest
     * click.
     */
    private boolean duodianC=false;//按钮点击后500ms内忽略再次点击
    private final static int duodianm=1007;
    private final static int show_tag=1403;

    /**
     * The list is created here so the adapter built later in initData wraps this same instance.
     */
    public TagDialogFragment() {
        myApplication=MyApplication.getInstance();
        tagBeanList=new ArrayList<>();
        duodianC=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog","onCreateView");
        mView = inflater.inflate(R.layout.tag_dialog, container, false);
        mParent = (LinearLayout) mView.findViewById(R.id.tag_parent);
        // The host exposes only one of these ids, so the other lookup can be null; each is used
        // only under its matching flag.
        bg_tranparent=getActivity().findViewById(R.id.new_task_translate);
        bg_tranparent_mul=getActivity().findViewById(R.id.mul_select_translate);
        add_tag_layout=(RelativeLayout)mView.findViewById(R.id.newTask_add_tag);
        tag_rv=(RecyclerView)mView.findViewById(R.id.tag_rv);
        tag_done=(TextView)mView.findViewById(R.id.tag_done);

        mTagComparator=new CreateTimeTagComparator();
        initDialogView();
        return mView;
    }

    /**
     * Needs getDialog() to be non-null, so it only works while the fragment is shown as a dialog.
     * The window is made transparent, full width, bottom-aligned and undimmed; the dimming comes
     * from the host's translucent view instead.
     */
    public void initDialogView(){
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(0));
        }
        Window dialogWindow=getDialog().getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        lp.gravity= Gravity.BOTTOM;
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount=0;
        mDecorView.setPadding(0,0,0,0);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("pedialog","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Builds the entry slide, then the click listeners, the outside-tap listener and the
        // back-key handling, all on the freshly inflated views.
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on every start so the back-key listener on the root view keeps
        // receiving key events.
        getFocus();
        Log.e("pedialog","onStart");
        if(myApplication.isNewTaskActivity){
            bg_tranparent.setVisibility(View.VISIBLE);
        }
        if(myApplication.isMulSelectActivity){
            bg_tranparent_mul.setVisibility(View.VISIBLE);
        }
        // Status bar colour is changed while the dialog is visible; onPause and the end of the
        // slide-out switch back to a translucent, immersive bar.
        StatusBarUtil.setStatusBarColor(getActivity(),getResources().getColor(R.color.na_color));
        // Tags are re-read on every start, so selections are derived again from
        // myApplication.taglis.
        readTagData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
        if(myApplication.isNewTaskActivity){
            bg_tranparent.setVisibility(View.GONE);
        }
        if(myApplication.isMulSelectActivity){
            bg_tranparent_mul.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a running animation from reaching its end callback after the fragment
        // is gone.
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
        Log.e("lolo","onActivityCreated");
        if(myApplication.isNewTaskActivity){
            // The host reference is taken from getActivity() by cast and cleared in onDetach.
            newTaskActivity=(NewTaskActivity)getActivity();
        }
        if(myApplication.isMulSelectActivity){
            mulSelectActivity=(MulSelectActivity) getActivity();
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        newTaskActivity=null;
        mulSelectActivity=null;
    }

    /**
     * The layout manager and adapter are built with the host activity as context; the two branches
     * differ only in which host they use.
     */
    private void initData() {
        if(myApplication.isNewTaskActivity){
            linearLayoutManager = new LinearLayoutManager(newTaskActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            tag_rv.setLayoutManager(linearLayoutManager);
            tagAdapter=new TagAdapter(newTaskActivity,tagBeanList);
            tag_rv.setAdapter(tagAdapter);
            initEvent();
        }
        if(myApplication.isMulSelectActivity){
            linearLayoutManager = new LinearLayoutManager(mulSelectActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            tag_rv.setLayoutManager(linearLayoutManager);
            tagAdapter=new TagAdapter(mulSelectActivity,tagBeanList);
            tag_rv.setAdapter(tagAdapter);
            initEvent();
        }
    }

    private void initEvent() {
        tagAdapter.setOnItemClick(new TagAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("tagAdapter","position = "+position);
                if(tagBeanList.get(position).selected==true){
                    tagBeanList.get(position).selected=false;
                }else{
                    tagBeanList.get(position).selected=true;
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initListener() {
        // A clickable panel consumes touches inside it, so only taps outside reach the decor
        // view's dismiss listener.
        mParent.setClickable(true);
        add_tag_layout.setOnClickListener(this);
        tag_done.setOnClickListener(this);
    }

    //进场动画
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Moves from one full own height below to the resting position in 100 ms; fillAfter keeps
        // the final position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    /**
     * Shared exit for outside taps, the back key and "done"; the real dismiss() waits for the
     * slide-out to finish.
     */
    public void dimissDialog2() {
        if(isClick){
            return;
        }
        isClick=true;
        initOutAnimation();
    }

    //出场动画
    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Reverse of the entry slide: from rest down by one own height in 100 ms.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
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
                isClick=false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(),true);

                if(myApplication.isNewTaskActivity){
                    bg_tranparent.setVisibility(View.GONE);
                }
                if(myApplication.isMulSelectActivity){
                    bg_tranparent_mul.setVisibility(View.GONE);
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
                // Only ACTION_UP starts the exit, and returning true consumes every event that
                // reaches the decor view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    //获取焦点
    private void getFocus(){
        // Relies on getView(), so it can only run after onCreateView has returned a view.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the up event of the back key is consumed, and only while the dialog is
                // showing. This keeps the dialog's own back handling from closing it without the
                // slide-out.
                if(event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK){
                    Log.e("onKey", "back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                    if(getDialog().isShowing()){
                        Log.e("onKey", "back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * The entered name is read from myApplication.tag_name. Blank after trim shows the empty tip,
     * and an exact match with an existing tag shows the duplicate tip. Otherwise the tag is saved
     * and the field is cleared. The check and the saved value both use the untrimmed name, so
     * "Work" and "Work " count as different names.
     */
    private void showTagDialog(){
        tagDialog = new TagDialog(getActivity());
        tagDialog.setYesOnclickListener(new TagDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if(myApplication.tag_name.trim().length()>0){
                    //判断重复
                    if(!checkNameRule(myApplication.tag_name)){
                        //插入，更新数据库,更新列表
                        saveTagToLocal();
                        tagDialog.dismiss();
                        // Cleared after a save and on cancel, but left as is when a tip is shown.
                        myApplication.tag_name="";
                    }else{
                        showNameTips();
                    }
                }else{
                    showNullTips();
                }
            }
        });
        tagDialog.setNoOnclickListener(new TagDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                tagDialog.dismiss();
                myApplication.tag_name="";
            }
        });
        tagDialog.show();
    }

    /**
     * Builds the duplicate-name tip with the host activity as its context; showNullTips follows
     * the same pattern for a blank name.
     */
    private void showNameTips() {
        if(myApplication.isNewTaskActivity){
            tipNameDialog=new TipDialog(newTaskActivity);
            tipNameDialog.setTipText("This tag already exists.");
            tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    tipNameDialog.dismiss();
                }
            });
            tipNameDialog.show();
        }
        if(myApplication.isMulSelectActivity){
            tipNameDialog=new TipDialog(mulSelectActivity);
            tipNameDialog.setTipText("This tag already exists.");
            tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    tipNameDialog.dismiss();
                }
            });
            tipNameDialog.show();
        }
    }

    private void showNullTips() {
        if(myApplication.isNewTaskActivity){
            tipNullDialog=new TipDialog(newTaskActivity);
            tipNullDialog.setTipText(getString(R.string.tag_empty));
            tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    tipNullDialog.dismiss();
                }
            });
            tipNullDialog.show();
        }
        if(myApplication.isMulSelectActivity){
            tipNullDialog=new TipDialog(mulSelectActivity);
            tipNullDialog.setTipText(getString(R.string.tag_empty));
            tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    tipNullDialog.dismiss();
                }
            });
            tipNullDialog.show();
        }
    }

    /**
     * Runs synchronously on the calling thread. Timestamps are whole seconds (for example,
     * 1700000000123 ms becomes 1700000000), and createTime and editTime start out equal.
     */
    private void saveTagToLocal() {
        String tag_uuid=UUID.randomUUID().toString();
        long mTime = Calendar.getInstance().getTimeInMillis()/1000L;
        if(myApplication.isNewTaskActivity){
            manager = DBManager.getIntance(newTaskActivity);
        }
        if(myApplication.isMulSelectActivity){
            manager = DBManager.getIntance(mulSelectActivity);
        }
        // manager and database are fields shared with ReadTagRunnable, which assigns them from a
        // worker thread.
        database = manager.openDb();
        //插入数据到数据库
        ContentValues values=new ContentValues();
        values.put("tagId",tag_uuid);
        values.put("tagName",myApplication.tag_name);
        values.put("createTime",mTime);
        values.put("editTime",mTime);
        values.put("isDelete",0);
        // needSync is written as 1 on every insert from here.
        values.put("needSync",1);
        //插入数据
        database.insert("tag",null,values);
        manager.CloseDb(database);
        //更新列表
        TagBean tagBean=new TagBean();
        tagBean.createTime=mTime;
        tagBean.taguuid=tag_uuid;
        tagBean.editTime=mTime;
        tagBean.isDelete=0;
        tagBean.tagName=myApplication.tag_name;
        // Appended at the end without sorting and left unselected; it only moves to its sorted
        // place on the next reload in onStart.
        tagBeanList.add(tagBean);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * A new runnable is created for each read; its result comes back only through mhandler.
     */
    private void readTagData(){
        readTagRunnable=new ReadTagRunnable();
        ThreadManager.getInstance().exeute(readTagRunnable);
    }

    private class ReadTagRunnable implements Runnable{

        @Override
        public void run() {
            Log.e("proRunnable","begin");
            if(myApplication.isNewTaskActivity){
                manager = DBManager.getIntance(newTaskActivity);
            }
            if(myApplication.isMulSelectActivity){
                manager = DBManager.getIntance(mulSelectActivity);
            }
            // The rows are read on the ThreadManager thread, while the adapter's list is only
            // touched later by the handler.
            database=manager.openDb();
            // Rows are collected into a new list. The shared list the adapter holds is refilled
            // on the handler's thread.
            List<TagBean> list=new ArrayList<>();
            // Selects only rows whose isDelete equals "0", in whatever order the database returns
            // them.
            Cursor cursor = database.query("tag", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("tag_query","cursor.size= "+cursor.getCount());
            try{
                cursor.moveToFirst();
                for (int i=0;i<cursor.getCount();i++){
                    String tagId=cursor.getString(cursor.getColumnIndex("tagId"));
                    TagBean tagBean=new TagBean();
                    tagBean.taguuid=tagId;
                    tagBean.createTime=cursor.getLong(cursor.getColumnIndex("createTime"));
                    tagBean.editTime=cursor.getLong(cursor.getColumnIndex("editTime"));
                    tagBean.isDelete=cursor.getInt(cursor.getColumnIndex("isDelete"));
                    tagBean.tagName=cursor.getString(cursor.getColumnIndex("tagName"));
                    // Linear scan per row: with 20 tags and 5 entries in taglis, this makes at
                    // most 100 id comparisons.
                    if(myApplication.taglis!=null){
                        for(int j=0;j<myApplication.taglis.size();j++){
                            if(myApplication.taglis.get(j).taguuid.equals(tagId)){
                                tagBean.selected=true;
                                break;
                            }
                        }
                    }
                    list.add(tagBean);
                    cursor.moveToNext();
                }
            }catch(Exception e){
                Log.e("TagList_e",Log.getStackTraceString(e));
            }finally {
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("tag_query","tagBeanList.size= "+list.size());
            // The list object itself travels in msg.obj to the handler.
            mhandler.obtainMessage(show_tag,list).sendToTarget();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and handleMessage runs there.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case show_tag:
                    // Drops any other show_tag still queued, so when reads overlap, only the first
                    // delivered result is applied.
                    removeMessages(show_tag);
                    tagBeanList.clear();
                    tagBeanList.addAll((List<TagBean>) msg.obj);
                    showTagList();
                    break;
                case duodianm:
                    removeMessages(duodianm);
                    // Releases the double-tap lock 500 ms after the most recent button click.
                    duodianC=false;
                    break;
            }
        }
    };

    private void showTagList(){
        // Sorts the shared list in place with mTagComparator, then redraws every row.
        Collections.sort(tagBeanList,mTagComparator);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when an exact, case-sensitive match already exists in the loaded list; with an
     * empty list it returns false.
     */
    private boolean checkNameRule(String name){
        boolean re=false;
        for(int i=0;i<tagBeanList.size();i++){
            if(name.equals(tagBeanList.get(i).tagName)){
                re=true;
                break;
            }
        }
        return re;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.newTask_add_tag:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC=true;
                    showTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.tag_done:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC=true;

                    // Collects the selected beans in list order, passing on the same objects the
                    // adapter shows.
                    List<TagBean> temp=new ArrayList<>();
                    for(int i=0;i<tagBeanList.size();i++){
                        if(tagBeanList.get(i).selected){
                            temp.add(tagBeanList.get(i));
                        }
                    }
                    Log.e("ceTag","0000p1= "+temp.size());
                    // The host gets the selection before the slide-out starts.
                    if(myApplication.isNewTaskActivity){
                        newTaskActivity.updateTag(temp);
                    }
                    if(myApplication.isMulSelectActivity){
                        mulSelectActivity.updateTag(temp);
                    }

                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
        }
    }
}
