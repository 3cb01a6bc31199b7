/*
 * Shows a bottom-anchored sheet that lists the stored tags, lets the user toggle which ones are
 * selected, add new tags, and hand the selection back to TaskDetailActivity. onCreateView and
 * initDialogView set up the window, and onViewCreated starts the slide-in and wires the click,
 * touch-outside and back-key handling. onActivityCreated builds the adapter over tagBeanList. Each
 * onStart then runs ReadTagRunnable on a ThreadManager thread, which posts the loaded rows to
 * mhandler; the handler refills tagBeanList in place and sorts it. The add and done buttons share
 * the duodianC debounce, and every dismissal goes through dimissDialog2 so the slide-out plays
 * first.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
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

/*
 * 标签选择弹窗
 * */
public class TagDialogFragment2 extends DialogFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; both slide animations run on it.
     */
    private View mView;
    /**
     * Decor view of the dialog window; it gets the touch listener that closes the sheet.
     */
    private View mDecorView;
    private LinearLayout mParent;
    private RelativeLayout add_tag_layout;
    private RecyclerView tag_rv;
    private LinearLayoutManager linearLayoutManager;
    private TagAdapter tagAdapter;
    private TextView tag_done;
    /**
     * Looked up in the host activity rather than in this layout; it is shown in onStart and hidden
     * in onPause and after the slide-out, only when isTaskDetailActivity is set.
     */
    private View bg_tranparent_detail;
    /**
     * Set only when myApplication.isTaskDetailActivity is true, otherwise null, and cleared in
     * onDetach; later code uses it as the Context for the layout manager, adapter, database
     * manager and tip dialogs.
     */
    private TaskDetailActivity taskDetailActivity;
    private TagDialog tagDialog;//标签dialog
    private TipDialog tipNameDialog;//名字重复提示
    private TipDialog tipNullDialog;//名字为空提示

    private SQLiteDatabase database;
    private DBManager manager;
    private ReadTagRunnable readTagRunnable;

    private CreateTimeTagComparator mTagComparator;
    /**
     * True while the slide-out runs, so repeated dismiss requests are ignored until onAnimationEnd
     * resets it.
     */
    private boolean isClick = false;
    private MyApplication myApplication = MyApplication.getInstance();

    /**
     * Message codes for mhandler: show_tag carries the list read from the database, and duodianm
     * clears duodianC after its delay.
     */
    private static final int show_tag = 1403;
    private static final int duodianm = 10010;
    /**
     * Set by the first click on add or done; later clicks are ignored until duodianm arrives. Each
     * click removes the pending message and posts it again, so the window runs 500 ms from the
     * last click.
     */
    private boolean duodianC = false;//双击控制
    /**
     * The adapter is given this same instance, so it must be changed in place with clear/addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<TagBean> tagBeanList = new ArrayList<>();//本地拿出来的tag

    private Animation mIntoSlide;
    private Animation mOutSlide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog", "onCreateView");
        mView = inflater.inflate(R.layout.tag_dialog, container, false);
        mParent = (LinearLayout) mView.findViewById(R.id.tag_parent);
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        bg_tranparent_detail = getActivity().findViewById(R.id.detail_translate);
        add_tag_layout = (RelativeLayout) mView.findViewById(R.id.newTask_add_tag);
        tag_rv = (RecyclerView) mView.findViewById(R.id.tag_rv);
        mTagComparator = new CreateTimeTagComparator();
        tag_done = (TextView) mView.findViewById(R.id.tag_done);
        // getDialog() already returns the dialog at this point because DialogFragment builds it
        // before the view is inflated.
        initDialogView();
        return mView;
    }

    public void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        // Transparent background, bottom gravity, full width, no dimming and zero decor padding
        // make the layout sit flush along the bottom edge with the screen behind still visible.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(params);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("pedialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // mView and mDecorView come from onCreateView and getView() is non-null only after it
        // returns, so these calls belong here and not earlier.
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on every start so the root view keeps receiving the back key.
        getFocus();
        Log.e("pedialog", "onStart");
        if (myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
        // The list is reloaded on every start, and selection is rebuilt from myApplication.taglis,
        // so toggles not yet confirmed with done are replaced.
        readTagData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the status-bar colour set in onStart by restoring the translucent, immersive bar;
        // onAnimationEnd repeats the same steps.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if (myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any running slide so it does not keep running on a destroyed view.
        if(mIntoSlide != null){
            mIntoSlide.cancel();
        }
        if(mOutSlide != null){
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("lolo", "onActivityCreated");
        if (myApplication.isTaskDetailActivity){
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskDetailActivity = null;
    }

    private void initData() {
        // Built in onActivityCreated, which runs before onStart, so the adapter already exists
        // when the first show_tag message arrives.
        linearLayoutManager = new LinearLayoutManager(taskDetailActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tag_rv.setLayoutManager(linearLayoutManager);
        tagAdapter = new TagAdapter(taskDetailActivity,tagBeanList);
        tag_rv.setAdapter(tagAdapter);
        initEvent();
    }

    private void initEvent() {
        tagAdapter.setOnItemClick(new TagAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                Log.e("tagAdapter", "position = " + position);
                // Flips the flag on the bean itself; position indexes tagBeanList directly, which
                // is valid because sorting happens in place on the same list the adapter shows.
                if (tagBeanList.get(position).selected) {
                    tagBeanList.get(position).selected = false;
                } else {
                    tagBeanList.get(position).selected = true;
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initListener() {
        // A clickable panel consumes its own touches, so taps on the sheet do not reach the
        // decor-view listener that closes it.
        mParent.setClickable(true);
        add_tag_layout.setOnClickListener(this);
        tag_done.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if(mIntoSlide != null){
            mIntoSlide.cancel();
        }
        // Moves from one full own height below to the resting position in 100 ms; fill-after keeps
        // the view at the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    /**
     * Shared close path for tap outside, the back key and the done button.
     */
    public void dimissDialog2() {
        //防止快速点击
        if (isClick) {
            return;
        }
        isClick = true;
        //关闭动画
        initOutAnimation();
    }

    private void initOutAnimation() {
        if(mOutSlide != null){
            mOutSlide.cancel();
        }
        // Slides from rest down by one own height; dismiss() is called only when this animation
        // ends, so the sheet stays up until the slide finishes.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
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
                // Allows the next dismiss request once this one has completed.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if (myApplication.isTaskDetailActivity){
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
        // Only touches the panel does not consume reach this listener; any ACTION_UP there closes
        // the sheet, and returning true consumes every event.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dimissDialog2();
                }
                return true;
            }
        });
    }

    //获取焦点
    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only; returning true stops the dialog's own back handling,
                // so the slide-out plays instead of an instant cancel.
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

    //标签dialog
    private void showTagDialog() {
        // The confirm handler reads the typed name from myApplication.tag_name.
        tagDialog = new TagDialog(getActivity());
        tagDialog.setYesOnclickListener(new TagDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // trim() is used only for the emptiness test; the untrimmed name is checked and
                // saved, so " work" and "work" count as different names.
                if (myApplication.tag_name.trim().length() > 0) {//名字不为空
                    // checkNameRule returns true when the name already exists, hence the negation.
                    // On a duplicate or empty name the input dialog stays open behind the tip.
                    if (!checkNameRule(myApplication.tag_name)) {//符合条件，通过
                        saveTagToLocal();
                        tagDialog.dismiss();
                        // Clearing the shared name on both confirm and cancel keeps it from
                        // carrying over to the next dialog.
                        myApplication.tag_name = "";
                    } else {//名字重复
                        showNameTips();
                    }
                } else {//名字为空
                    showNullTips();
                }
            }
        });
        tagDialog.setNoOnclickListener(new TagDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                tagDialog.dismiss();
                myApplication.tag_name = "";
            }
        });
        tagDialog.show();
    }

    //标签名字重复提示dialog
    private void showNameTips() {
        tipNameDialog = new TipDialog(taskDetailActivity);
        tipNameDialog.setTipText("This tag already exists.");
        tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNameDialog.dismiss();
            }
        });
        tipNameDialog.show();
    }

    //标签为空提示dialog
    private void showNullTips() {
        tipNullDialog = new TipDialog(taskDetailActivity);
        tipNullDialog.setTipText(getString(R.string.tag_empty));
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }

    //保存标签到本地
    private void saveTagToLocal() {
        // Time is stored in whole seconds: 1234567 ms becomes 1234.
        String tag_uuid = UUID.randomUUID().toString();
        long time = (Calendar.getInstance().getTimeInMillis()) / 1000;
        manager = DBManager.getIntance(taskDetailActivity);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("tagId", tag_uuid);
        values.put("tagName", myApplication.tag_name);
        values.put("createTime", time);
        values.put("editTime", time);
        // isDelete 0 means the read query in ReadTagRunnable will include this row; needSync is
        // set to 1.
        values.put("isDelete", 0);
        values.put("needSync", 1);
        // Unlike the read, this insert runs on the calling (UI) thread.
        database.insert("tag", null, values);
        manager.CloseDb(database);
        //插入一条标签
        TagBean newBean = new TagBean();
        newBean.createTime = time;
        newBean.taguuid = tag_uuid;
        newBean.editTime = time;
        newBean.isDelete = 0;
        newBean.tagName = myApplication.tag_name;
        // Appended unselected at the end; it is put in order by the next showTagList.
        tagBeanList.add(newBean);
        tagAdapter.notifyDataSetChanged();
    }

    //从本地数据库拿数据
    private void readTagData() {
        //从数据库存得标签
        readTagRunnable = new ReadTagRunnable();
        // The read runs off the main thread and reports back through mhandler.
        ThreadManager.getInstance().exeute(readTagRunnable);
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing the
     * fragment; show_tag messages from the worker are handled there, where the adapter is touched.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case show_tag:
                    // Drops any queued duplicate of the same code so only this result is applied.
                    removeMessages(show_tag);
                    tagBeanList.clear();
                    // msg.obj for show_tag is always the readList posted by ReadTagRunnable.
                    tagBeanList.addAll((List<TagBean>) msg.obj);
                    showTagList();//显示出来
                    break;
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
            }
        }
    };

    private class ReadTagRunnable implements Runnable {
        @Override
        public void run() {
            //读取操作
            Log.e("proRunnable", "begin");
            manager = DBManager.getIntance(taskDetailActivity);
            database = manager.openDb();
            // Rows are collected in a new list here. The adapter holds tagBeanList, passed in
            // initData, so that list is cleared and refilled in place on the main thread.
            List<TagBean> readList = new ArrayList<>();
            Cursor cursor;
            // Only rows with isDelete = 0 are read, in no specified order.
            cursor = database.query("tag", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("tag_query", "cursor.size= " + cursor.getCount());
            try {
                // With an empty result the count is 0 and the loop body never runs. An exception
                // during reading is logged, and the rows read so far are still posted.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String tagUuid = cursor.getString(cursor.getColumnIndex("tagId"));
                    TagBean tagBean = new TagBean();
                    tagBean.taguuid = tagUuid;
                    tagBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    tagBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                    tagBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    tagBean.tagName = cursor.getString(cursor.getColumnIndex("tagName"));
                    // A tag starts selected when its uuid appears in myApplication.taglis; with
                    // taglis null none are selected.
                    if (myApplication.taglis != null) {
                        for (int n = 0; n < myApplication.taglis.size(); n++) {
                            if (myApplication.taglis.get(n).taguuid.equals(tagUuid)) {
                                tagBean.selected = true;
                                break;
                            }
                        }
                    }
                    readList.add(tagBean);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Log.e("TagList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("tag_query", "tagBeanList.size= " + readList.size());
            // Hands the list to the handler's thread, which copies it into tagBeanList.
            mhandler.obtainMessage(show_tag, readList).sendToTarget();
        }
    }

    //显示标签列表
    private void showTagList() {
        //按创建时间排序
        Collections.sort(tagBeanList, mTagComparator);
        tagAdapter.notifyDataSetChanged();
    }

    //检查名字是否重复
    private boolean checkNameRule(String name) {
        for (int i = 0; i < tagBeanList.size(); i++) {
            if (name.equals(tagBeanList.get(i).tagName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newTask_add_tag://点击添加标签
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tag_done:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    //把选中的标签返回给TaskDetailActivity
                    List<TagBean> tagBeans = new ArrayList<TagBean>();
                    for (int i = 0; i < tagBeanList.size(); i++) {
                        if (tagBeanList.get(i).selected) {
                            tagBeans.add(tagBeanList.get(i));
                        }
                    }
                    // The selection goes back only when isTaskDetailActivity is set; the sheet
                    // closes either way.
                    if (myApplication.isTaskDetailActivity){
                        taskDetailActivity.updateTag(tagBeans);
                    }
                    dimissDialog2();
                }
                // Re-arms the 500 ms timer that clears duodianC.
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

        }
    }
}
