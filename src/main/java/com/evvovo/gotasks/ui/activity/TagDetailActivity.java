/*
 * Shows one tag, picked by the id in the launching intent, and lets the user rename or soft-delete
 * it in the local SQLite store. onCreate binds the views and wires the listeners; readTag then
 * loads every non-deleted task and the tag row, and updateView keeps in taskTagList the tasks
 * whose tagAry JSON list holds that id. Rename and delete both reuse that list. In one transaction
 * they update the tag row, rewrite each affected task's tagAry JSON and set needSync. The commit
 * listener posts MSG_FINISH, so the screen closes only after a commit. The click handlers share an
 * isClicking flag that a delayed MSG_DEBOUNCE message clears.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TagDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by mhandler; they only need to differ from each other.
     */
    private static final int MSG_DEBOUNCE = 7702;
    private static final int MSG_FINISH = 7706;


    @BindView(R.id.tag_list_back2)
    LinearLayout back_btn;
    @BindView(R.id.new_tag_layout_more)
    LinearLayout more_btn;

    @BindView(R.id.tag_detail_cancel)
    RelativeLayout tag_detail_cancel;
    @BindView(R.id.tag_detail_done)
    RelativeLayout tag_detail_done;
    @BindView(R.id.tag_detail_del)
    RelativeLayout tag_detail_del;
    @BindView(R.id.edit_layout)
    RelativeLayout edit_layout;
    @BindView(R.id.tag_detail_name)
    EditText edit_name;
    @BindView(R.id.edit_name_x)
    ImageView edit_name_x;
    @BindView(R.id.tag_name_v)
    TextView tag_names_show;
    @BindView(R.id.mmtparent)
    RelativeLayout mparent;

    /**
     * Set by readTag from the matching row of table "tag"; stays null if no row matches tagId.
     */
    private TagBean tagBean;  //点击进来的是哪个tag

    private DBManager manager;
    private SQLiteDatabase database;

    /**
     * Debounce flag: while true, the guarded click cases skip their action until MSG_DEBOUNCE
     * clears it.
     */
    private boolean isClicking = false;
    /**
     * Name shown or typed. updateView sets it to the stored name and afterTextChanged overwrites
     * it on every edit; Done compares it with tagBean.tagName to decide whether to rename.
     */
    private String tag_name = "";

    /**
     * Read from the intent extra "setTagId"; used as the query key and to match entries inside
     * each task's tagAry.
     */
    private String tagId = "";

    private DeleteDialog deleteDialog;
    private TipDialog tipNullDialog;

    private List<TaskBean> taskBeanList = new ArrayList<>();//本地tasks

    /**
     * Subset of taskBeanList whose tagAry has an entry with tagId; deleteTag and editTag rewrite
     * only these tasks.
     */
    private List<TaskBean> taskTagList = new ArrayList<>();//包含这个tagId的tasks
    /**
     * Scratch list reused per task when re-serializing tagAry; it is cleared before each task.
     */
    private List<TagSimpleBean> tagSimpleList = new ArrayList<>();

    /**
     * Created during construction on the main thread, so both messages run there, including
     * MSG_FINISH posted from a transaction commit callback.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DEBOUNCE://防抖动
                    // Dropping any still-queued copy makes one reset per burst of clicks.
                    removeMessages(MSG_DEBOUNCE); //防抖动
                    isClicking = false;
                    break;
                case MSG_FINISH:
                    removeMessages(MSG_FINISH);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);
        // Binding must come before initView, which attaches listeners to the bound views; initData
        // comes last because updateView writes to tag_names_show.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 页面数据接收
     */
    private void initData() {
        tagId = getIntent().getStringExtra("setTagId");
        readTag();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        mparent.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        tag_detail_del.setOnClickListener(this);
        tag_detail_cancel.setOnClickListener(this);
        tag_detail_done.setOnClickListener(this);
        edit_name_x.setOnClickListener(this);
        tag_names_show.setOnClickListener(this);


        // Keeps tag_name in step with the field and toggles the clear icon.
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit, including the setText when edit mode opens, hides the delete button.
                // So delete is offered only before editing starts.
                tag_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                tag_name = s.toString();
                // Example: typing "a" shows the clear icon; tapping it sets "", which fires this
                // again and hides it.
                if (s.length() != 0) {
                    edit_name_x.setVisibility(View.VISIBLE);
                } else {
                    edit_name_x.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Rebuilds taskTagList by scanning every task's tagAry for tagId; a task is added once per
     * matching entry. It then shows the stored name.
     */
    private void updateView() {

        if (taskTagList != null) {
            taskTagList.clear();
        } else {
            taskTagList = new ArrayList<>();
        }

        for (int i = 0; i < taskBeanList.size(); i++) { //task列表

            for (int j = 0; j < taskBeanList.get(i).tagAry.size(); j++) {//tag列表

                if (tagId.equals(taskBeanList.get(i).tagAry.get(j).taguuid)) {
                    taskTagList.add(taskBeanList.get(i));//得到本地任务列表里有这个tagid的
                }
            }

        }
        tag_names_show.setVisibility(View.VISIBLE);
        tag_names_show.setText(tagBean.tagName);
        // Resetting tag_name to the stored name means Done without edits just finishes, with no
        // write.
        tag_name = tagBean.tagName;
    }

    //拿到json转换到List
    private List<TagBean> getSqTask(String sqStr) {
        // Parses a JSON array of TagBean; a null or empty string gives an empty list, so a task
        // with no tags gets an empty tagAry.
        List<TagBean> tempList = new ArrayList<>();

        if (sqStr != null && !sqStr.equals("") && !sqStr.isEmpty()) {
            tempList.addAll(GsonUtils.getInstance().
                    fromJson(sqStr, new TypeToken<ArrayList<TagBean>>() {
                    }.getType()));
        }
        return tempList;
    }

    /**
     * tasks放进列表中
     */
    private void readTag() {

        // Loads all state from the database into memory, closes the database, and only then calls
        // updateView, which works on the lists alone.
        manager = DBManager.getIntance(this);
        database = manager.openDb();

        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        // Only tasks with isDelete "0"; of each row only tasksId and tagAry are read.
        Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);//找tasks
        // Not filtered by isDelete; if several rows share the id, the last one read becomes
        // tagBean.
        Cursor cursor3 = database.query("tag", null, "tagId=?", new String[]{tagId}, null, null, null);//找点进来的tag

        try {
            // Each loop starts at moveToFirst and steps with moveToNext exactly getCount times.
            cursor.moveToFirst();

            for (int m = 0; m < cursor.getCount(); m++) {
                TaskBean taskBean = new TaskBean();
                taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                String tagAry = cursor.getString(cursor.getColumnIndex("tagAry"));

                // Covers both a TaskBean that starts with a list and one that starts with null.
                if (taskBean.tagAry != null) {
                    taskBean.tagAry.clear();
                } else {
                    taskBean.tagAry = new ArrayList<>();
                }
                taskBean.tagAry.addAll(getSqTask(tagAry));

                taskBeanList.add(taskBean);
                cursor.moveToNext();
            }

            cursor3.moveToFirst();

            for (int i = 0; i < cursor3.getCount(); i++) {

                TagBean tagBean2 = new TagBean();
                tagBean2.taguuid = cursor3.getString(cursor3.getColumnIndex("tagId"));
                tagBean2.createTime = cursor3.getLong(cursor3.getColumnIndex("createTime"));
                tagBean2.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                tagBean2.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                tagBean2.tagName = cursor3.getString(cursor3.getColumnIndex("tagName"));
                tagBean = tagBean2;

                cursor3.moveToNext();
            }

        } catch (Exception e) {
            // A failure is only logged; the lists keep whatever was read before it, and updateView
            // still runs.
            Log.e("TagList_e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
            cursor3.close();
        }
        manager.CloseDb(database);

        updateView();

    }

    /**
     * Yes dismisses and then deletes; No only dismisses, so the screen stays open.
     */
    private void showDeleteDialog(TagBean tagBean) {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete this tag?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deleteDialog.dismiss();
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
     * 删除标签的操作，修改tag表项和tasks的tagAry
     */
    private void deleteTag(TagBean tagBean) {

        // Seconds since the epoch, truncated from milliseconds: 12345 ms becomes 12. The same
        // value is stamped on the tag row and every rewritten task.
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TagDetailActivity.this);
        database = manager.openDb();

        //开始事务
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCommit() {//提交时
                Log.e("ex 批量删除", "commit successful");
                mhandler.sendEmptyMessage(MSG_FINISH); //事务提交后关闭页面
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });

        try {

            // Soft delete: the row stays, with isDelete 1, a new editTime and needSync 1.
            ContentValues values = new ContentValues();
            values.put("isDelete", 1);
            values.put("editTime", editTime);
            values.put("needSync", 1);

            database.update("tag", values, "tagId = ?", new String[]{tagBean.taguuid});

            //将tasks表中的tagAry去掉有这个tagId的

            for (int i = 0; i < taskTagList.size(); i++) {//含有这个tag的tasks

                for (int j = 0; j < taskTagList.get(i).tagAry.size(); j++) {//这个task里含有这个tagId

                    if (tagId.equals(taskTagList.get(i).tagAry.get(j).taguuid)) {

                        taskTagList.get(i).tagAry.remove(j);
                    }
                }
            }

            // Stores each task's remaining tags as TagSimpleBean JSON (only taguuid and tagName).
            // Example: a task tagged A and this tag is saved with just A.
            for (int i = 0; i < taskTagList.size(); i++) {
                if (tagSimpleList != null) {
                    tagSimpleList.clear();
                } else {
                    tagSimpleList = new ArrayList<>();
                }
                for (int j = 0; j < taskTagList.get(i).tagAry.size(); j++) {

                    TagSimpleBean bb = new TagSimpleBean();
                    bb.taguuid = taskTagList.get(i).tagAry.get(j).taguuid;
                    bb.tagName = taskTagList.get(i).tagAry.get(j).tagName;
                    tagSimpleList.add(bb);
                }

                String tagstr = GsonUtils.getInstance().toJson(tagSimpleList);
                ContentValues values2 = new ContentValues();
                values2.put("tagAry", tagstr);//更新，更换成新的tagAry
                values2.put("editTime", editTime);
                values2.put("needSync", 1);

                database.update("tasks", values2, "tasksId = ?", new String[]{taskTagList.get(i).tasksId});
            }

            // Reached only if no update threw; otherwise endTransaction rolls back the tag row and
            // all task rows together.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("proDetail_e", Log.getStackTraceString(e));
        } finally {
            // Runs on both paths, so the transaction ends and the database closes even after an
            // exception.
            database.endTransaction(); //事务结束
            manager.CloseDb(database);
        }
    }

    /**
     * 修改标签的操作，修改tag表项名称
     */
    private void editTag(TagBean tagBean) {

        // Mirrors deleteTag, with the same transaction and close-on-commit path. It renames the
        // tag row and also the name copy each task keeps inside its tagAry JSON.
        UIUtils.logEvent(TagDetailActivity.this, "TAG1_F_EDIT");

        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TagDetailActivity.this);
        database = manager.openDb();

        //开始事务
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除", "commit successful");
                mhandler.sendEmptyMessage(MSG_FINISH); //事务提交后
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });

        try {

            ContentValues values = new ContentValues();
            // onClick calls this only when tag_name is non-empty and differs from the stored name.
            values.put("tagName", tag_name);
            values.put("editTime", editTime);
            values.put("needSync", 1);

            database.update("tag", values, "tagId = ?", new String[]{tagBean.taguuid});

            //更新tasks表中tagAry里这个tagId的名称

            Log.e("tagname", "taskTagList.size= " + taskTagList.size());

            for (int i = 0; i < taskTagList.size(); i++) {

                for (int j = 0; j < taskTagList.get(i).tagAry.size(); j++) {

                    if (tagId.equals(taskTagList.get(i).tagAry.get(j).taguuid)) {
                        Log.e("tagname", "namess= " + taskTagList.get(i).tagAry.get(j).tagName);
                        // Edits the in-memory entries first; the next loop writes them back as
                        // JSON.
                        taskTagList.get(i).tagAry.get(j).tagName = tag_name;
                    }
                }
            }

            // Same re-serialization as in deleteTag, now carrying the new name for this tagId.
            for (int i = 0; i < taskTagList.size(); i++) {
                if (tagSimpleList != null) {
                    tagSimpleList.clear();
                } else {
                    tagSimpleList = new ArrayList<>();
                }
                for (int j = 0; j < taskTagList.get(i).tagAry.size(); j++) {
                    TagSimpleBean ba = new TagSimpleBean();
                    ba.taguuid = taskTagList.get(i).tagAry.get(j).taguuid;
                    ba.tagName = taskTagList.get(i).tagAry.get(j).tagName;
                    tagSimpleList.add(ba);
                    Log.e("tagname", "tagName= " + tag_name);
                    Log.e("tagname", "tagName2= " + taskTagList.get(i).tagAry.get(j).tagName);
                }

                String tagstr = GsonUtils.getInstance().toJson(tagSimpleList);
                ContentValues values2 = new ContentValues();
                values2.put("tagAry", tagstr);
                values2.put("editTime", editTime);
                values2.put("needSync", 1);

                database.update("tasks", values2, "tasksId = ?", new String[]{taskTagList.get(i).tasksId});
            }

            // Without this call, endTransaction rolls back and the onCommit finish never fires.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("proDetail_e", Log.getStackTraceString(e));
        } finally {
            database.endTransaction(); //事务结束
            manager.CloseDb(database);
        }
    }

    /**
     * Shown when Done is pressed with an emptied name; Yes only dismisses, so editing can
     * continue.
     */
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

    @Override
    public void onClick(View v) {
        // The guarded cases share one pattern: cancel the pending reset, act only if isClicking is
        // false, then schedule the reset 500 ms later. Taps at 0 and 300 ms act once, and the flag
        // clears at 800 ms.
        switch (v.getId()) {
            case R.id.mmtparent:
                mhandler.removeMessages(MSG_DEBOUNCE); //防抖动
                if (!isClicking) {
                    isClicking = true;
                    edit_name.clearFocus();
                    // Tapping the background drops focus and hides the keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                mhandler.sendEmptyMessageDelayed(MSG_DEBOUNCE, 500); //0.5s后更换
                break;
            case R.id.edit_name_x:
                // Setting "" fires afterTextChanged, which empties tag_name and hides this icon.
                edit_name.setText("");
                break;
            case R.id.tag_name_v:
                // Swaps the label for the edit field, pre-filled with the current name, and opens
                // the keyboard on it.
                tag_names_show.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                edit_name.setText(tag_name);
                edit_name.setFocusable(true);
                edit_name.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_name, 2);

                break;
            case R.id.tag_list_back2://back退出
                mhandler.removeMessages(MSG_DEBOUNCE); //防抖动
                if (!isClicking) {
                    isClicking = true;

                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    // Closes without saving; the keyboard is hidden first.
                    finish();

                }
                mhandler.sendEmptyMessageDelayed(MSG_DEBOUNCE, 500); //0.5s后更换
                break;
            case R.id.tag_detail_cancel:
                mhandler.removeMessages(MSG_DEBOUNCE); //防抖动
                if (!isClicking) {
                    isClicking = true;

                    // Closes without saving.
                    finish();

                }
                mhandler.sendEmptyMessageDelayed(MSG_DEBOUNCE, 500); //0.5s后更换
                break;
            case R.id.tag_detail_del:
                mhandler.removeMessages(MSG_DEBOUNCE); //防抖动
                if (!isClicking) {
                    isClicking = true;

                    showDeleteDialog(tagBean);

                }
                mhandler.sendEmptyMessageDelayed(MSG_DEBOUNCE, 500); //0.5s后更换
                break;
            case R.id.tag_detail_done:
                mhandler.removeMessages(MSG_DEBOUNCE); //防抖动
                if (!isClicking) {
                    isClicking = true;

                    // Unchanged name: close. Changed and non-empty: rename, closing after commit.
                    // Emptied: tip. Example: stored "Work", field "" gives the tip.
                    if (!tagBean.tagName.equals(tag_name)) {//需要修改tagName

                        if (tag_name.length() > 0) {
                            editTag(tagBean);
                        } else {
                            showNullTips();
                        }

                    } else {
                        finish();
                    }

                }
                mhandler.sendEmptyMessageDelayed(MSG_DEBOUNCE, 500); //0.5s后更换
                break;
        }
    }
}
