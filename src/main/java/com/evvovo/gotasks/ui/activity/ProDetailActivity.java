/*
 * Loads one project row and its live tasks from the local SQLite database, shows the project's
 * name and one of six preset colors, and lets the user rename it, recolor it or soft-delete it.
 * onCreate binds the views and wires listeners in initView, then initData reads the id from the
 * launching intent. readPro fills proBeand and taskBeanList, and updateView then paints the name
 * and the color marker. Saving or deleting writes the project row and then each cached task row
 * inside one transaction, whose commit listener posts data_update so that mhandler finishes the
 * activity only after a commit. The buttons that leave or write share one tap-suppression flag,
 * which a delayed duodianm message clears.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the click listener for every bound clickable view, and onClick dispatches on the view
 * id.
 */
public class ProDetailActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.mmkparent)
    RelativeLayout mparent;
    @BindView(R.id.pro_color_one1)
    FrameLayout pro_color_one;
    @BindView(R.id.pro_color_two1)
    FrameLayout pro_color_two;
    @BindView(R.id.pro_color_three1)
    FrameLayout pro_color_three;
    @BindView(R.id.pro_color_four1)
    FrameLayout pro_color_four;
    @BindView(R.id.pro_color_five1)
    FrameLayout pro_color_five;
    @BindView(R.id.pro_color_six1)
    FrameLayout pro_color_six;
    @BindView(R.id.pro_detail_done)
    RelativeLayout pro_detail_done;
    @BindView(R.id.pro_detail_del)
    RelativeLayout pro_detail_del;
    @BindView(R.id.pro_detail_cancel)
    RelativeLayout pro_detail_cancel;

    @BindView(R.id.pro_detail_name)
    EditText edit_name;
    @BindView(R.id.pro_edit_name_x)
    ImageView edit_name_x;

    @BindView(R.id.pro_name_v)
    TextView pro_names_show;
    @BindView(R.id.pro_edit_layout)
    RelativeLayout edit_layout;
    @BindView(R.id.new_pro_layout_more)
    LinearLayout more_btn;
    @BindView(R.id.pro_list_back2)
    LinearLayout back_btn;

    @BindView(R.id.img_11)
    ImageView img_1;
    @BindView(R.id.img_21)
    ImageView img_2;
    @BindView(R.id.img_31)
    ImageView img_3;
    @BindView(R.id.img_41)
    ImageView img_4;
    @BindView(R.id.img_51)
    ImageView img_5;
    @BindView(R.id.img_61)
    ImageView img_6;

    @BindView(R.id.img_1_select1)
    ImageView img_1_select;
    @BindView(R.id.img_2_select1)
    ImageView img_2_select;
    @BindView(R.id.img_3_select1)
    ImageView img_3_select;
    @BindView(R.id.img_4_select1)
    ImageView img_4_select;
    @BindView(R.id.img_5_select1)
    ImageView img_5_select;
    @BindView(R.id.img_6_select1)
    ImageView img_6_select;

    /**
     * Set on the first accepted tap of a guarded button and cleared by the duodianm message 500 ms
     * after the last such tap. While it is true, taps on back, done, cancel, delete and the
     * background only reschedule the reset.
     */
    private boolean duodianC = false;
    /**
     * pro_name and pro_color hold the pending edit. updateView seeds them from the stored row, the
     * text watcher and color taps overwrite them, and the done handler compares them with proBeand
     * to decide whether anything needs saving.
     */
    private String pro_name = "";
    private String pro_color = "#FF5D4F";
    private String proId = "";
    /**
     * Last row read from the project table for proId. It stays the stored baseline while the user
     * edits, because edits go to pro_name and pro_color instead.
     */
    private ProBean proBeand;
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * Tasks that currently reference this project. editPro and deletePro both iterate it to
     * rewrite each task by tasksId, so readPro must fill it before either runs.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    private TipDialog tipNullDialog;
    private DeleteDialog deleteDialog;

    /**
     * Message codes for mhandler: duodianm resets the tap flag, and data_update closes the screen
     * after a transaction commits.
     */
    private static final int duodianm = 7502;
    private static final int data_update = 7506;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so its
     * messages are handled on that thread's looper after the current click or commit callback
     * returns.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case duodianm:
                    // removeMessages drops any duplicate queued reset, so the flag is cleared
                    // once.
                    this.removeMessages(duodianm);
                    duodianC = false;
                    break;
                case data_update:
                    this.removeMessages(data_update);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_detail);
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
     * Expects the launching intent to carry the project id under the key "setProId". readPro uses
     * it as the query argument for both tables.
     */
    private void initData(){
        proId = getIntent().getStringExtra("setProId");
        readPro();
    }

    /**
     * Only registers listeners; nothing is shown until initData runs right after.
     */
    private void initView(){
        mparent.setOnClickListener(this);
        pro_color_one.setOnClickListener(this);
        pro_color_two.setOnClickListener(this);
        pro_color_three.setOnClickListener(this);
        pro_color_four.setOnClickListener(this);
        pro_color_five.setOnClickListener(this);
        pro_color_six.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        pro_detail_del.setOnClickListener(this);
        pro_detail_cancel.setOnClickListener(this);
        pro_detail_done.setOnClickListener(this);
        edit_name_x.setOnClickListener(this);

        pro_names_show.setOnClickListener(this);

        // Of the three callbacks, only afterTextChanged does any work.
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs for user typing and also for setText calls, such as the ones made when the name
            // label is tapped or the clear button is pressed. Those calls therefore also update
            // pro_name and hide the delete button.
            @Override
            public void afterTextChanged(Editable s) {
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_name = s.toString();
                // The clear button is shown only while there is text to clear. For example, typing
                // "a" shows it, and deleting back to "" hides it.
                if(s.length() != 0) edit_name_x.setVisibility(View.VISIBLE);
                else edit_name_x.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the shared database, loads the task list and the project row for proId, closes the
     * database, then repaints through updateView. It is called once, from initData.
     */
    private void readPro(){
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        // Clearing keeps the same list instance; the null branch matters only if the field is ever
        // reset to null.
        if(taskBeanList != null){
            taskBeanList.clear();
        }else{
            taskBeanList = new ArrayList<>();
        }
        // Selects task rows with isDelete = 0 whose projectuuid equals proId. Only the id, the
        // edit time and the copied project fields are read from each row.
        Cursor cursor = database.query("tasks", null,
                "isDelete=? and projectuuid==?", new String[]{"0",proId}, null, null, null);

        // Both cursors are opened before the try, so the finally block can close both.
        Cursor cs = database.query("project", null,
                "proId=?", new String[]{proId}, null, null, null);

        try {
            // Moving to the first row and then stepping getCount times visits every row. On an
            // empty result the loop body never runs and the list stays empty.
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                TaskBean taskBean = new TaskBean();
                taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                taskBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                taskBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                taskBean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                taskBeanList.add(taskBean);
                cursor.moveToNext();
            }
            // The project cursor is walked the same way.
            cs.moveToFirst();
            for(int x =0; x < cs.getCount(); x++){
                ProBean proBean = new ProBean();
                proBean.proId = cs.getString(cs.getColumnIndex("proId"));
                proBean.projectColorStr = cs.getString(cs.getColumnIndex("projectColorStr"));
                proBean.projectName = cs.getString(cs.getColumnIndex("projectName"));
                // Assigned on every row, so if several rows shared the same proId, the last one
                // read would win.
                proBeand = proBean;
                cs.moveToNext();
            }
        }catch (Exception e){
            // A failure while reading is only logged. The cursors are still closed, and execution
            // continues to updateView with whatever was read.
            Log.e("proDetail",Log.getStackTraceString(e));
        }finally {
            cursor.close();
            cs.close();
        }
        // The database is closed before painting; later writes reopen it through the same manager.
        manager.CloseDb(database);
        updateView();
    }

    /**
     * Shows the stored name, copies the name and color into the pending edit fields, and marks the
     * matching swatch. Each branch shows the plain image for five swatches and the selected image
     * for one. The six color strings are the ones assigned in the onClick color cases, matching
     * img_1 through img_6 in that order.
     */
    private void updateView(){
        pro_names_show.setVisibility(View.VISIBLE);
        pro_names_show.setText(proBeand.projectName);
        pro_name = proBeand.projectName;
        pro_color = proBeand.projectColorStr;
        // The branches are independent ifs with distinct literals, so at most one runs. A color
        // outside the six leaves every swatch as the layout defines it.
        if(pro_color.equals("#FF5D4F")){
            img_1.setVisibility(View.GONE);
            img_1_select.setVisibility(View.VISIBLE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if (pro_color.equals("#FFB24F")){
            img_2.setVisibility(View.GONE);
            img_2_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if(pro_color.equals("#FF4FF7")){
            img_3.setVisibility(View.GONE);
            img_3_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if(pro_color.equals("#4F6FFF")){
            img_4.setVisibility(View.GONE);
            img_4_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if(pro_color.equals("#3EB700")){
            img_5.setVisibility(View.GONE);
            img_5_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if(pro_color.equals("#04B0E6")){
            img_6.setVisibility(View.GONE);
            img_6_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh confirmation dialog on each call. Only the yes button leads to deletePro, and
     * both buttons dismiss the dialog first.
     */
    private void showDeleteDialog(final ProBean bean){
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete this project?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deleteDialog.dismiss();
                deletePro(bean);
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

    private void deletePro(ProBean bean){
        // Edit time is stored in whole seconds: a clock reading of 1234567 ms gives 1234 after the
        // integer division.
        final long modifyTime = Calendar.getInstance().getTimeInMillis()/1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        // The listener ties closing the screen to a real commit. onCommit posts data_update, while
        // a rollback only logs and leaves the activity open.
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
        try{
            ContentValues proValues = new ContentValues();
            // Soft delete: the project row is kept, with isDelete set to 1, a new editTime and
            // needSync set to 1, rather than removed.
            proValues.put("isDelete",1);
            proValues.put("editTime",modifyTime);
            proValues.put("needSync",1);
            database.update("project",proValues,"proId = ?",new String[]{bean.proId});

            // 清除任务上的项目关联
            for(int i=0; i<taskBeanList.size(); i++){
                // Each task loaded by readPro loses its copied project name, color and uuid. It is
                // also stamped with the same editTime and with needSync set to 1.
                ContentValues value = new ContentValues();
                value.put("projectColorStr","");
                value.put("projectName","");
                value.put("projectuuid","");
                value.put("editTime",modifyTime);
                value.put("needSync",1);
                database.update("tasks",value,"tasksId = ?",new String[]{taskBeanList.get(i).tasksId});
            }

            // Reached only if every update above ran without throwing; otherwise endTransaction
            // rolls all of them back together.
            database.setTransactionSuccessful();
        }catch (Exception ex){
            Log.e("proDetail_e",Log.getStackTraceString(ex));
        }finally {
            // Ends the transaction, which commits or rolls back and fires the listener, before the
            // database is closed.
            database.endTransaction();
            manager.CloseDb(database);
        }
    }

    /**
     * Writes pro_name and pro_color rather than fields of bean; bean supplies only the project id.
     * The done handler calls it only after checking that something changed and that the name is
     * not empty.
     */
    private void editPro(ProBean bean){
        UIUtils.logEvent(this,"PROJECT1_G_EDIT");
        // Seconds, computed the same way as in deletePro.
        final long modefyTime = Calendar.getInstance().getTimeInMillis()/1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                mhandler.sendEmptyMessage(data_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除","rollback");
            }
        });
        try {
            ContentValues proValues = new ContentValues();
            proValues.put("projectName",pro_name);
            proValues.put("projectColorStr",pro_color);
            proValues.put("editTime",modefyTime);
            proValues.put("needSync", 1);
            database.update("project",proValues,"proId = ?",new String[]{bean.proId});

            //更改到对应任务上
            for(int i=0; i<taskBeanList.size(); i++){
                // Tasks keep their projectuuid; only the copied name and color are refreshed,
                // together with editTime and needSync.
                ContentValues value = new ContentValues();
                value.put("projectColorStr",pro_color);
                value.put("projectName",pro_name);
                value.put("editTime",modefyTime);
                value.put("needSync", 1);
                database.update("tasks",value,"tasksId = ?",new String[]{taskBeanList.get(i).tasksId});
            }
            // As in deletePro, an exception skips this call, so the whole batch rolls back and the
            // screen stays open.
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e("proDetail_e",Log.getStackTraceString(e));
        }finally {
            database.endTransaction();
            manager.CloseDb(database);
        }

    }

    /**
     * The done handler shows this when the edited name is empty. It only informs and dismisses,
     * leaving the edit in place.
     */
    private void showNullTips(){
        tipNullDialog = new TipDialog(this);
        tipNullDialog.setTipText(getString(R.string.pro_empty));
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
        switch (v.getId()){
            case R.id.mmkparent:
                // Several cases follow this guarded pattern: drop the pending reset, act only if
                // the flag is clear, then schedule the reset 500 ms out. With taps at 0, 300 and
                // 700 ms, only the tap at 0 acts; the later taps push the reset to 800 ms and then
                // to 1200 ms.
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    // Tapping the background clears focus from the name field and hides the
                    // keyboard.
                    edit_name.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            case R.id.pro_detail_done:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    // If the name and color are unchanged, the screen closes without touching the
                    // database. The comparison calls equals on the stored values, so proBeand's
                    // name and color must be non-null here.
                    if(proBeand.projectName.equals(pro_name)
                            && proBeand.projectColorStr.equals(pro_color)){
                        finish();
                    }else{
                        // A changed but empty name, for example after the clear button, shows the
                        // tip instead of saving. A non-empty change goes through editPro, and the
                        // screen then closes from the commit callback.
                        if(pro_name.length() > 0){
                            editPro(proBeand);
                        }else{
                            showNullTips();
                        }
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            // Cancel closes without writing, so any pending name or color edit is dropped.
            case R.id.pro_detail_cancel:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            // Deletion goes through the confirmation dialog, and the screen closes only after
            // deletePro commits.
            case R.id.pro_detail_del:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    showDeleteDialog(proBeand);
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
            // The color cases are not guarded by the tap flag. Each one sets pro_color and marks
            // only its own swatch as selected. Like typing, each hides the delete button and shows
            // more_btn. Nothing is saved until done is tapped.
            case R.id.pro_color_one1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#FF5D4F";
                img_1.setVisibility(View.GONE);
                img_1_select.setVisibility(View.VISIBLE);

                img_2.setVisibility(View.VISIBLE);
                img_2_select.setVisibility(View.GONE);

                img_3.setVisibility(View.VISIBLE);
                img_3_select.setVisibility(View.GONE);

                img_4.setVisibility(View.VISIBLE);
                img_4_select.setVisibility(View.GONE);

                img_5.setVisibility(View.VISIBLE);
                img_5_select.setVisibility(View.GONE);

                img_6.setVisibility(View.VISIBLE);
                img_6_select.setVisibility(View.GONE);
                break;
            case R.id.pro_color_two1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#FFB24F";
                img_2.setVisibility(View.GONE);
                img_2_select.setVisibility(View.VISIBLE);

                img_1.setVisibility(View.VISIBLE);
                img_1_select.setVisibility(View.GONE);

                img_3.setVisibility(View.VISIBLE);
                img_3_select.setVisibility(View.GONE);

                img_4.setVisibility(View.VISIBLE);
                img_4_select.setVisibility(View.GONE);

                img_5.setVisibility(View.VISIBLE);
                img_5_select.setVisibility(View.GONE);

                img_6.setVisibility(View.VISIBLE);
                img_6_select.setVisibility(View.GONE);
                break;
            case R.id.pro_color_three1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#FF4FF7";
                img_3.setVisibility(View.GONE);
                img_3_select.setVisibility(View.VISIBLE);

                img_1.setVisibility(View.VISIBLE);
                img_1_select.setVisibility(View.GONE);

                img_2.setVisibility(View.VISIBLE);
                img_2_select.setVisibility(View.GONE);

                img_4.setVisibility(View.VISIBLE);
                img_4_select.setVisibility(View.GONE);

                img_5.setVisibility(View.VISIBLE);
                img_5_select.setVisibility(View.GONE);

                img_6.setVisibility(View.VISIBLE);
                img_6_select.setVisibility(View.GONE);
                break;
            case R.id.pro_color_four1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#4F6FFF";
                img_4.setVisibility(View.GONE);
                img_4_select.setVisibility(View.VISIBLE);

                img_1.setVisibility(View.VISIBLE);
                img_1_select.setVisibility(View.GONE);

                img_2.setVisibility(View.VISIBLE);
                img_2_select.setVisibility(View.GONE);

                img_3.setVisibility(View.VISIBLE);
                img_3_select.setVisibility(View.GONE);

                img_5.setVisibility(View.VISIBLE);
                img_5_select.setVisibility(View.GONE);

                img_6.setVisibility(View.VISIBLE);
                img_6_select.setVisibility(View.GONE);
                break;
            case R.id.pro_color_five1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#3EB700";
                img_5.setVisibility(View.GONE);
                img_5_select.setVisibility(View.VISIBLE);

                img_1.setVisibility(View.VISIBLE);
                img_1_select.setVisibility(View.GONE);

                img_2.setVisibility(View.VISIBLE);
                img_2_select.setVisibility(View.GONE);

                img_3.setVisibility(View.VISIBLE);
                img_3_select.setVisibility(View.GONE);

                img_4.setVisibility(View.VISIBLE);
                img_4_select.setVisibility(View.GONE);

                img_6.setVisibility(View.VISIBLE);
                img_6_select.setVisibility(View.GONE);
                break;
            case R.id.pro_color_six1:
                pro_detail_del.setVisibility(View.GONE);
                more_btn.setVisibility(View.VISIBLE);
                pro_color = "#04B0E6";
                img_6.setVisibility(View.GONE);
                img_6_select.setVisibility(View.VISIBLE);

                img_1.setVisibility(View.VISIBLE);
                img_1_select.setVisibility(View.GONE);

                img_2.setVisibility(View.VISIBLE);
                img_2_select.setVisibility(View.GONE);

                img_3.setVisibility(View.VISIBLE);
                img_3_select.setVisibility(View.GONE);

                img_4.setVisibility(View.VISIBLE);
                img_4_select.setVisibility(View.GONE);

                img_5.setVisibility(View.VISIBLE);
                img_5_select.setVisibility(View.GONE);
                break;
            // Swaps the name label for the edit field, preloads it with pro_name and opens the
            // keyboard on it. The setText call here runs the text watcher.
            case R.id.pro_name_v:
                pro_names_show.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                edit_name.setText(pro_name);
                edit_name.setFocusable(true);
                edit_name.requestFocus();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_name,InputMethodManager.SHOW_FORCED);
                break;
            case R.id.pro_edit_name_x:
                // Clearing goes through the watcher, which sets pro_name to "" and hides this
                // button.
                edit_name.setText("");
                break;
            // Back hides the keyboard before finishing, and it is guarded like the other exit
            // buttons.
            case R.id.pro_list_back2:
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    InputMethodManager backInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    backInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,500);
                break;
        }
    }
}
