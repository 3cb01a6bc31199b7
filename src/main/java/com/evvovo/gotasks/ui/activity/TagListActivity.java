/*
 * Shows every non-deleted tag in a vertical list, adds new tags through a name dialog, and
 * soft-deletes a tag picked by long-press after a popup and a confirm dialog. Loading runs on a
 * worker thread via ReadTagRunnable, which reads the tasks and tag tables into local lists and
 * posts back to the main-thread handler; that handler swaps them into the shared lists and sends
 * show_tag to sort and refresh the adapter. Deleting first collects the tasks that carry the tag
 * (updateListAtrr), then deleteTag marks the tag deleted and rewrites those tasks' tag JSON in one
 * transaction, whose commit sends data_update to reload. The duodianm message ends a 500 ms
 * tap-debounce window on the back and new-tag buttons.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.ui.adapter.TagSetingListAdapter;
import com.evvovo.gotasks.utils.CreateTimeTagComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TagDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TagListActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tag_list_back)
    LinearLayout back_btn;
    @BindView(R.id.tag_list_recycle)
    RecyclerView mRecycle;
    @BindView(R.id.new_tag_layout)
    RelativeLayout new_tag_layout;

    private TipDialog tipNullDialog, tipNameDialog;
    private DeleteDialog deleteDialog;
    private TagDialog tagDialog;

    /**
     * Message codes for mhandler: data_update reloads from the database, duodianm ends the
     * debounce window, show_tag sorts and refreshes the list.
     */
    private static final int data_update = 9506;
    private static final int duodianm = 7802;
    private static final int show_tag = 7803;
    /**
     * True while back or new-tag taps are being ignored; set by the accepted tap and cleared by
     * duodianm 500 ms after the latest tap.
     */
    private boolean duodianC = false;

    private PopupWindow mDelPopWindow;
    /**
     * Tag picked by long-press, kept until the popup's delete item hands it to the confirm dialog.
     */
    private TagBean delTagBean;

    private TagSetingListAdapter tagAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Reassigned by each database operation, which opens it through DBManager and closes it again
     * before returning.
     */
    private SQLiteDatabase database;

    private ReadTagRunnable readTagRunnable;
    /**
     * Handed to the adapter at creation, so it is only changed in place with clear/addAll/add and
     * never reassigned.
     */
    private List<TagBean> tagBeanList = new ArrayList<>();
    /**
     * Every non-deleted task with its parsed tags, used to find the tasks that hold a tag being
     * deleted.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Tasks holding the tag being deleted; filled by updateListAtrr and read by deleteTag, so
     * those two must run in that order.
     */
    private List<TaskBean> taskTagList = new ArrayList<>();
    /**
     * Scratch list reused per task while deleteTag builds the JSON written back to that task's
     * tagAry column.
     */
    private List<TagSimpleBean> tagSimpleList = new ArrayList<>();
    private CreateTimeTagComparator mTagComparator;
    private DBManager manager;

    /**
     * Created on the main thread, so the no-argument Handler uses that thread's looper and every
     * case runs there; each case first removes queued messages of its own kind so duplicates
     * collapse into one run.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case show_tag:
                    removeMessages(show_tag);
                    showTagList();
                    break;
                case data_update:
                    removeMessages(data_update);
                    readTagData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_list);

        ButterKnife.bind(this);

        initView();
        initData();
    }

    /**
     * Reloads on every resume so the list matches the database after other screens change it;
     * isTagListActivity stays true from here until onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myApplication.isTagListActivity = true;
        readTagData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApplication.isTagListActivity = false;
    }

    private void initView() {
        mTagComparator = new CreateTimeTagComparator();

        back_btn.setOnClickListener(this);
        new_tag_layout.setOnClickListener(this);
    }

    /**
     * initEvent runs last because it registers listeners on the adapter created just above.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycle.setLayoutManager(linearLayoutManager);
        tagAdapter = new TagSetingListAdapter(this, tagBeanList);
        mRecycle.setAdapter(tagAdapter);
        initEvent();
    }

    private void initEvent() {
        tagAdapter.setOnItemLongClick(new TagSetingListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View v, int position) {
                delTagBean = new TagBean();
                delTagBean = tagBeanList.get(position);
                showDelPopupWindow(v, position);
            }
        });

        tagAdapter.setOnItemClick(new TagSetingListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                // The detail screen receives only the tag's uuid, under the key "setTagId".
                Intent tagDetail = new Intent(TagListActivity.this, TagDetailActivity.class);
                tagDetail.putExtra("setTagId",tagBeanList.get(position).taguuid);
                startActivity(tagDetail);
            }
        });
    }

    /**
     * Reads into local lists on the worker thread and touches the shared lists only inside the
     * posted Runnable, so the adapter's data changes on the main thread.
     */
    private class ReadTagRunnable implements Runnable{
        @Override
        public void run() {
            Log.e("proRunnable","begin");
            //查询表中所有数据
            manager = DBManager.getIntance(TagListActivity.this);
            database = manager.openDb();
            final List<TaskBean> readTaskList = new ArrayList<>();
            final List<TagBean> readTagList = new ArrayList<>();
            // Both queries keep only rows with isDelete 0, so soft-deleted tasks and tags are
            // skipped.
            Cursor taskCursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor = database.query("tag",null,"isDelete=?",new String[]{"0"},null,null,null);
            Log.e("tag_query", "cursor.size= "+ cursor.getCount());
            try{
                // The loops are bounded by getCount; on an empty table moveToFirst returns false
                // and no row is read.
                taskCursor.moveToFirst();
                for (int i = 0;i < taskCursor.getCount();i++){
                    TaskBean taskBean = new TaskBean();
                    taskBean.tasksId = taskCursor.getString(taskCursor.getColumnIndex("tasksId"));
                    // The tagAry column holds a JSON array of tags, parsed by getSqTask.
                    String tagString = taskCursor.getString(taskCursor.getColumnIndex("tagAry"));
                    if (taskBean.tagAry != null) {
                        taskBean.tagAry.clear();
                    } else {
                        taskBean.tagAry = new ArrayList<>();
                    }
                    taskBean.tagAry.addAll(getSqTask(tagString));
                    readTaskList.add(taskBean);
                    taskCursor.moveToNext();
                }
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++){
                    TagBean tagBean = new TagBean();
                    tagBean.taguuid = cursor.getString(cursor.getColumnIndex("tagId"));
                    tagBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    tagBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                    tagBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    tagBean.tagName = cursor.getString(cursor.getColumnIndex("tagName"));
                    readTagList.add(tagBean);
                    cursor.moveToNext();
                }
            }catch (Exception e){
                Log.e("TagList_e",Log.getStackTraceString(e));
            }finally {
                taskCursor.close();
                cursor.close();
            }
            manager.CloseDb(database);
            Log.e("tag_query", "tagBeanList.size= "+ readTagList.size());
            //更新Recycle
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    taskBeanList.clear();
                    taskBeanList.addAll(readTaskList);
                    tagBeanList.clear();
                    tagBeanList.addAll(readTagList);
                    mhandler.sendEmptyMessage(show_tag);
                }
            });
        }
    }

    /**
     * Returns an empty list for a null or empty string; otherwise Gson parses the JSON array into
     * TagBean objects, so "[]" also yields an empty list.
     */
    private List<TagBean> getSqTask(String string) {
        List<TagBean> tagAry = new ArrayList<>();
        if (string != null && !string.equals("") && !string.isEmpty()) {
            List<TagBean> tagBeans = GsonUtils.getInstance().fromJson(string, new TypeToken<ArrayList<TagBean>>() {
            }.getType());
            tagAry.addAll(tagBeans);
        }
        return tagAry;
    }

    private void readTagData(){
        readTagRunnable = new ReadTagRunnable();
        ThreadManager.getInstance().exeute(readTagRunnable);
    }

    /**
     * Sorts the shared list in place with CreateTimeTagComparator, then redraws the whole list.
     */
    private void showTagList(){
        Collections.sort(tagBeanList,mTagComparator);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * The entered name is read from myApplication.tag_name: blank after trimming shows the
     * empty-name tip, a duplicate shows the exists tip, otherwise the tag is saved. Both saving
     * and cancelling reset tag_name to "", so the next dialog does not check a stale name.
     */
    private void showTagDialog() {
        tagDialog = new TagDialog(this);
        tagDialog.setYesOnclickListener(new TagDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (myApplication.tag_name.trim().length() > 0) {
                    if (!checkNameRule(myApplication.tag_name)) {
                        saveTagToLocal();
                        tagDialog.dismiss();
                        myApplication.tag_name = "";
                    } else {
                        showNameTips();
                    }
                } else {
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

    /**
     * Exact, case-sensitive match against the loaded tags, compared without trimming: "Work"
     * against "work" or "Work " against "Work" is not a duplicate, and "Work" against "Work"
     * returns true.
     */
    private boolean checkNameRule(String tagName) {
        boolean hasSameName = false;
        for (int i = 0; i < tagBeanList.size(); i++) {
            if (tagName.equals(tagBeanList.get(i).tagName)) {
                hasSameName = true;
            }
        }
        return hasSameName;
    }

    /**
     * Runs on the main thread. The time is stored in seconds (milliseconds / 1000) as both
     * createTime and editTime, and needSync 1 flags the row. The new bean is appended without
     * sorting, so it shows at the end until the next reload sorts the list.
     */
    private void saveTagToLocal() {
        String tagId = UUID.randomUUID().toString();
        long createTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TagListActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("tagName", myApplication.tag_name);
        values.put("createTime", createTime);
        values.put("editTime", createTime);
        values.put("isDelete", 0);
        values.put("needSync", 1);
        database.insert("tag", null, values);
        manager.CloseDb(database);
        TagBean tagBean = new TagBean();
        tagBean.createTime = createTime;
        tagBean.taguuid = tagId;
        tagBean.editTime = createTime;
        tagBean.isDelete = 0;
        tagBean.tagName = myApplication.tag_name;
        tagBeanList.add(tagBean);
        tagAdapter.notifyDataSetChanged();
    }


    private void showNameTips() {
        tipNameDialog = new TipDialog(this);
        tipNameDialog.setTipText("This tag already exists.");
        tipNameDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNameDialog.dismiss();
            }
        });
        tipNameDialog.show();
    }

    private void showNullTips() {
        tipNullDialog = new TipDialog(this);
        tipNullDialog.setTipText(getString(R.string.tag_empty));
        tipNullDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipNullDialog.dismiss();
            }
        });
        tipNullDialog.show();
    }

    /**
     * Opens a focusable popup (last argument true) just below the long-pressed row; its delete
     * item is routed to onClick as task_delete_wi.
     */
    private void showDelPopupWindow(View v, int position) {

        final View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);

        mDelPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mDelPopWindow.setContentView(contentView);

        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((RelativeLayout) contentView.findViewById(R.id.task_delete_wi)).setOnClickListener(this);

        mDelPopWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * On confirm, updateListAtrr runs before deleteTag because deleteTag works on the taskTagList
     * it fills.
     */
    private void showDeleteDialog(final TagBean tagBean) {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete this tag?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deleteDialog.dismiss();
                updateListAtrr(tagBean);
                deleteTag(tagBean);
            }
        });
        deleteDialog.setNoOnclickListener(new DeleteDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Soft delete: the tag row gets isDelete 1, a new editTime in seconds and needSync 1. The tag
     * is then removed from each affected task's in-memory tagAry, and each task's tagAry column is
     * rewritten with the remaining tags. All writes share one transaction: an exception skips
     * setTransactionSuccessful, so endTransaction rolls everything back, and only a commit sends
     * data_update to reload the list.
     */
    private void deleteTag(final TagBean tagBean) {
        final long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TagListActivity.this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除","commit successful");
                mhandler.sendEmptyMessage(data_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除","rollback");
            }
        });
        try {
            //更新tag表中数据
            ContentValues values = new ContentValues();
            values.put("isDelete", 1);
            values.put("editTime", editTime);
            values.put("needSync", 1);
            database.update("tag",values,"tagId = ?",new String[]{tagBean.taguuid});
            for (int i=0;i<taskTagList.size();i++){
                for (int j=0;j<taskTagList.get(i).tagAry.size();j++){
                    if (tagBean.taguuid.equals(taskTagList.get(i).tagAry.get(j).taguuid)){
                        taskTagList.get(i).tagAry.remove(j);
                    }
                }
            }
            //更新tasks表中的tagAry
            for (int m = 0; m < taskTagList.size(); m++) {
                if (tagSimpleList != null) {
                    tagSimpleList.clear();
                } else {
                    tagSimpleList = new ArrayList<>();
                }
                for (int n = 0; n < taskTagList.get(m).tagAry.size(); n++) {
                    TagSimpleBean simpleBean = new TagSimpleBean();
                    simpleBean.taguuid = taskTagList.get(m).tagAry.get(n).taguuid;
                    simpleBean.tagName = taskTagList.get(m).tagAry.get(n).tagName;
                    tagSimpleList.add(simpleBean);
                }
                String tagStr = GsonUtils.getInstance().toJson(tagSimpleList);
                ContentValues values1 = new ContentValues();
                values1.put("tagAry", tagStr);
                values1.put("editTime", editTime);
                values1.put("needSync", 1);
                database.update("tasks", values1, "tasksId = ?", new String[]{taskTagList.get(m).tasksId});
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e("proDetail_e", Log.getStackTraceString(e));
        }finally {
            database.endTransaction();
            manager.CloseDb(database);
        }
    }

    /**
     * Adds a task once for each entry in its tagAry whose uuid matches the tag; a task with tags A
     * and B is added once when A is deleted.
     */
    private void updateListAtrr(TagBean tagBean) {
        if (taskTagList != null) {
            taskTagList.clear();
        } else {
            taskTagList = new ArrayList<>();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            for (int j = 0; j < taskBeanList.get(i).tagAry.size(); j++) {
                if (tagBean.taguuid.equals(taskBeanList.get(i).tagAry.get(j).taguuid)) {
                    taskTagList.add(taskBeanList.get(i));
                }
            }
        }
    }

    /**
     * Back and new-tag share the debounce: each tap cancels the pending reset and schedules it
     * again 500 ms later. Taps at 0, 300 and 700 ms act only at 0, since the reset keeps moving to
     * 1200 ms. The popup's delete item is not debounced.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tag_list_back://返回
                mhandler.removeMessages(duodianm);
                if (!duodianC){
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.new_tag_layout://新建tag
                mhandler.removeMessages(duodianm);
                if (!duodianC){
                    duodianC = true;
                    UIUtils.logEvent(this,"TAG1_F_ADD");
                    showTagDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.task_delete_wi://删除tag
                mDelPopWindow.dismiss();
                UIUtils.logEvent(this,"TAG1_F_DELETE");
                showDeleteDialog(delTagBean);
                break;
        }
    }
}
