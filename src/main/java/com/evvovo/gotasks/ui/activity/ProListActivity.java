/*
 * Shows the saved projects in a RecyclerView with each project's task-completion percentage, and
 * lets the user add a project through a dialog or delete one from a long-press popup. Each
 * onResume, and each committed delete, runs ReadProRunnable on ThreadManager, which loads live
 * projects and tasks from SQLite and hands them to the main thread through mhandler. There
 * showProList counts tasks per project, sorts the list and refreshes the adapter. proBeanList and
 * taskBeanList are shared by the adapter, the duplicate-name check and the delete path, and they
 * are changed only on the main thread. Adding a project inserts a row and appends it to the list.
 * Deleting one flags the project and unlinks its tasks in one transaction, and the reload follows
 * the commit.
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
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.ui.adapter.ProAdapter2;
import com.evvovo.gotasks.utils.CreateTimeProComparator;
import com.evvovo.gotasks.utils.CustomDialog;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.ThreadManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProListActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.pro_list_back)
    LinearLayout  back_btn;
    @BindView(R.id.pro_list_recycle)
    RecyclerView mRecycle;

    @BindView(R.id.new_pro_layout)
    RelativeLayout new_pro_layout;

    /**
     * Message codes for mhandler: data_update reloads from the database, duodianm ends the
     * click-lock window, and show_pro redraws the list after a read.
     */
    private static final int data_update = 8506;
    private static final int duodianm = 7602;
    private ReadProRunnable readProRunnable;


    /**
     * Live projects passed to proAdapter2 at setup. The list is cleared and refilled in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ProBean> proBeanList = new ArrayList<>();
    /**
     * Live tasks from the last read, used only to count per-project totals and to find a project's
     * tasks before it is deleted.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Tasks of the project being deleted. getProTaskList fills it just before the delete dialog
     * opens, and deletePro reads it.
     */
    private List<TaskBean> proTaskList = new ArrayList<>();

    private CreateTimeProComparator mproComparator;


    /**
     * Reassigned by every method that touches the database, including ReadProRunnable on its
     * worker thread.
     */
    private DBManager manager;
    private SQLiteDatabase database;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_list);

        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes to the front, so the list matches the database after
        // returning from another screen.
        readProData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ProAdapter2 proAdapter2;
    private LinearLayoutManager linearLayoutManager;
    //删除按钮弹窗
    private PopupWindow mDelPopWindow;


    private void initView() {
        mproComparator = new CreateTimeProComparator();

        back_btn.setOnClickListener(this);
        new_pro_layout.setOnClickListener(this);

    }

    private void initData() {

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycle.setLayoutManager(linearLayoutManager);

        proAdapter2 = new ProAdapter2(this,proBeanList);
        mRecycle.setAdapter(proAdapter2);

        // Listeners are attached only after the adapter exists, because initEvent calls setters on
        // it.
        initEvent();

    }

    private void initEvent() {

        proAdapter2.setOnItemLongClick(new ProAdapter2.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View v, int position) {
                // Remembers the long-pressed project so that the popup's delete button, handled in
                // onClick, knows which project to delete.
                delProBean = new ProBean();
                delProBean = proBeanList.get(position);
                showDelPopupWindow(v, position);
            }
        });
        proAdapter2.setOnItemClick(new ProAdapter2.OnItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(ProListActivity.this, ProDetailActivity.class);
                // Passes the project's proId under the extra key setProId.
                intent.putExtra("setProId", proBeanList.get(position).proId);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs through ThreadManager, off the UI thread. It reads rows with isDelete = 0 into new
     * lists, then posts them to the handler's thread, which refills proBeanList and taskBeanList
     * and refreshes the UI.
     */
    private class ReadProRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("proRunnable","begin");

            manager = DBManager.getIntance(ProListActivity.this);
            database = manager.openDb();

            final List<ProBean> newProList = new ArrayList<ProBean>();
            final List<TaskBean> newTaskList = new ArrayList<TaskBean>();

            // Both queries keep only rows with isDelete 0, so soft-deleted projects and tasks are
            // never loaded. The cursors are opened before the try block, so a failing query
            // propagates out of run instead of being logged.
            Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"},
                    null, null, null);
            Cursor cursor_p = database.query("project", null, "isDelete=?", new String[]{"0"},
                    null, null, null);

            Log.e("pro_query", "cursor.size= " + cursor.getCount());

            try {
                // The loop runs getCount times, so an empty cursor reads nothing. Each pass reads
                // the current row and then advances.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    TaskBean taskBean = new TaskBean();
                    // Tasks load only their id, completion flag and project link, which is all
                    // that countTaskCompelte and getProTaskList use.
                    taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                    taskBean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                    newTaskList.add(taskBean);
                    cursor.moveToNext();
                }


                cursor_p.moveToFirst();
                for (int i = 0; i < cursor_p.getCount(); i++) {
                    ProBean bean = new ProBean();
                    bean.proId = cursor_p.getString(cursor_p.getColumnIndex("proId"));
                    bean.createTime = cursor_p.getLong(cursor_p.getColumnIndex("createTime"));
                    bean.editTime = cursor_p.getLong(cursor_p.getColumnIndex("editTime"));
                    bean.isDelete = cursor_p.getInt(cursor_p.getColumnIndex("isDelete"));
                    bean.projectColorStr = cursor_p.getString(cursor_p.getColumnIndex("projectColorStr"));
                    bean.projectName = cursor_p.getString(cursor_p.getColumnIndex("projectName"));
                    newProList.add(bean);
                    cursor_p.moveToNext();
                }

            } catch (Exception e) {
                Log.e("ProList_e",Log.getStackTraceString(e));

            } finally {
                cursor.close();
                cursor_p.close();
            }
            manager.CloseDb(database);

            Log.e("pro_query", "proBeanList.size= " + newProList.size());
            // The shared lists are swapped on the main thread, where mhandler was created, so the
            // UI never sees them half-filled. show_pro then triggers the redraw as a separate
            // message.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (proBeanList != null) {
                        proBeanList.clear();
                    } else {
                        proBeanList = new ArrayList<ProBean>();
                    }
                    if (taskBeanList != null) {
                        taskBeanList.clear();
                    } else {
                        taskBeanList = new ArrayList<TaskBean>();
                    }
                    proBeanList.addAll(newProList);
                    taskBeanList.addAll(newTaskList);
                    mhandler.sendEmptyMessage(show_pro);
                }
            });

        }
    }

    private static final int show_pro = 7804;


    private TipDialog tipNameDialog;
    private TipDialog tipNullDialog;

    /**
     * Shown when the entered name matches an existing project's name.
     */
    private void showNameTips() {
        tipNameDialog = new TipDialog(this);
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
     * Shown when the entered name is empty or contains only spaces.
     */
    private void showNullTips() {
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




    private CustomDialog customDialog;
    /**
     * Opens the new-project dialog. On Yes, the name and color are read from
     * myApplication.pro_name and pro_color, not from the dialog. After a save or a cancel, both
     * are reset (name to empty, color to #FF5D4F) so the next dialog starts from the default. An
     * empty or duplicate name keeps the dialog open and shows a tip.
     */
    private void showCusDialog() {
        customDialog = new CustomDialog(this, "", "");
        customDialog.setYesOnclickListener(new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if(myApplication.pro_name.trim().length()>0){
                    if(!checkNameRule(myApplication.pro_name)){
                        saveProToLocal();
                        customDialog.dismiss();
                        myApplication.pro_name = "";
                        myApplication.pro_color="#FF5D4F";
                    }else{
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
                myApplication.pro_name = "";
                customDialog.dismiss();

            }
        });
        customDialog.show();

    }

    /**
     * Returns true when some loaded project has exactly this name, compared case-sensitively with
     * String.equals, which marks it as a duplicate. Returns false on an empty list. Only projects
     * loaded with isDelete 0 are checked.
     */
    private boolean checkNameRule(String proname){
        for(int i=0;i<proBeanList.size();i++){
            if(proname.equals(proBeanList.get(i).projectName)){
                return true;
            }
        }

        return false;
    }

    /**
     * Counts first and sorts second, then notifies the adapter once for both changes.
     */
    private void showProList() {
        countTaskCompelte();
        Collections.sort(proBeanList, mproComparator);
        proAdapter2.notifyDataSetChanged();
    }


    /**
     * For each project it scans every task, so the cost is projects times tasks. Counts are reset
     * to zero first so that repeated runs do not accumulate.
     */
    private void countTaskCompelte() {
        Log.e("percentage", "proBeanList= " + proBeanList.size());
        for (int i = 0; i < proBeanList.size(); i++) {
            proBeanList.get(i).allTask = 0;
            proBeanList.get(i).completedTask = 0;
            double per = 0;

            for (int x = 0; x < taskBeanList.size(); x++) {
                if (taskBeanList.get(x).projectuuid.equals(proBeanList.get(i).proId)) {//按照project统计已完成的task和全部task
                    Log.e("percentage", "proBeanList2222= ");
                    proBeanList.get(i).allTask = proBeanList.get(i).allTask + 1;
                    if (taskBeanList.get(x).isCompleted == 1) {
                        proBeanList.get(i).completedTask = proBeanList.get(i).completedTask + 1;

                    }
                }
            }
            // Projects with no tasks keep per at 0, which avoids a division by zero.
            if (proBeanList.get(i).allTask>0) {
                per = ((double) (proBeanList.get(i).completedTask) / (double) (proBeanList.get(i).allTask));
            }

            // Truncates rather than rounds: 2 of 3 completed gives 0.666..., times 100 is
            // 66.66..., stored as 66; 3 of 4 gives 75.
            int per1 = (int) (per * 100);

            proBeanList.get(i).percentage = per1;

        }

    }

    private void saveProToLocal() {
        String uuid = UUID.randomUUID().toString();//存入tasks表的projectuuid
        // Times are stored in whole seconds, so 12345 ms becomes 12.
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;


        manager = DBManager.getIntance(this);
        database = manager.openDb();

        ContentValues values = new ContentValues();
        values.put("proId", uuid);
        values.put("projectName", myApplication.pro_name);
        values.put("createTime", currentTimeStamp);
        values.put("editTime", currentTimeStamp);
        values.put("isDelete", 0);
        values.put("projectColorStr", myApplication.pro_color);
        values.put("needSync",1);

        // Writes on the main thread. The new row gets needSync 1, as does every row this class
        // writes.
        database.insert("project", null, values);
        manager.CloseDb(database);

        ProBean bean = new ProBean();
        bean.createTime = currentTimeStamp;
        bean.proId = uuid;
        bean.editTime = currentTimeStamp;
        bean.isDelete = 0;
        bean.projectColorStr = myApplication.pro_color;
        bean.projectName = myApplication.pro_name;
        // The new bean is appended without task counts or sorting; those are recomputed on the
        // next read, for example in onResume.
        proBeanList.add(bean);

        proAdapter2.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pro_list_back:
                // Debounce: a click acts only while duodianC is false, then sets it. Each click
                // cancels any pending reset and schedules a new one 500 ms later, so the lock
                // lasts until 500 ms after the last tap on either button.
                mhandler.removeMessages(duodianm);
                if(duodianC == false){
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.new_pro_layout:
                mhandler.removeMessages(duodianm);

                if(duodianC == false){
                    duodianC = true;

                    UIUtils.logEvent(ProListActivity.this, "PROJECT1_G_ADD");
                    showCusDialog();

                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;

            // Delete button inside the long-press popup; delProBean was set by the long-click
            // listener. The project's tasks are collected before the dialog opens so that
            // deletePro can unlink them.
            case R.id.task_delete_wi:
                UIUtils.logEvent(ProListActivity.this, "PROJECT1_G_DELETE");
                mDelPopWindow.dismiss();
                getProTaskList(delProBean);
                showDeleteDialog(delProBean);

                break;

            default:
                break;
        }
    }

    //显示popwindow删除按钮
    private void showDelPopupWindow(View view, int position) {
        // The popup's task_delete_wi view routes its clicks back to onClick. Passing true as the
        // last constructor argument makes the popup focusable while it is open.
        View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);
        mDelPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(contentView);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout delete_projects = contentView.findViewById(R.id.task_delete_wi);
        delete_projects.setOnClickListener(this);

        // Anchored directly under the long-pressed item view with no offset.
        mDelPopWindow.showAsDropDown(view, 0, 0);
    }

    private ProBean delProBean;

    private DeleteDialog deleteDialog;
    private void showDeleteDialog(ProBean projectBean) {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete this project?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deleteDialog.dismiss();
                // The dialog closes before the delete runs. The list refresh comes from the
                // transaction listener, not from here.
                deletePro(projectBean);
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
     * Soft delete: the project row is flagged isDelete 1 rather than removed. Each of its tasks is
     * kept but unlinked by blanking projectuuid, projectName and projectColorStr. All updates
     * share one transaction, so either every row changes or none does.
     */
    private void deletePro(ProBean bean){

        long currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();

        // onCommit fires only when setTransactionSuccessful was reached, and it sends data_update
        // so the list reloads from the database. On rollback nothing is sent and the list stays as
        // it was.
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
            ContentValues values_pro = new ContentValues();
            values_pro.put("isDelete",1);
            values_pro.put("editTime",currentTimeStamp);
            values_pro.put("needSync",1);

            database.update("project",values_pro,"proId = ?", new String[]{bean.proId});

            for(int i=0;i<proTaskList.size();i++){
                ContentValues taskValues = new ContentValues();
                taskValues.put("projectColorStr","");
                taskValues.put("projectName","");
                taskValues.put("projectuuid","");
                taskValues.put("editTime", currentTimeStamp);
                taskValues.put("needSync",1);

                database.update("tasks",taskValues,"tasksId = ?", new String[]{proTaskList.get(i).tasksId});
            }

            // Skipped if any update throws, so endTransaction in finally rolls back instead of
            // committing.
            database.setTransactionSuccessful();
        }catch (Exception e){
            Log.e("proDetail_e",Log.getStackTraceString(e));

        }finally {
            database.endTransaction();
            manager.CloseDb(database);
        }
    }

    private void getProTaskList(ProBean bean){
        // Rebuilds the list for the given project by comparing each task's projectuuid with the
        // project's proId. Tasks already unlinked, with an empty projectuuid, match no project
        // that has a non-empty proId.
        if(proTaskList!=null){
            proTaskList.clear();
        }else{
            proTaskList = new ArrayList<TaskBean>();
        }

        for(int i=0; i<taskBeanList.size();i++){
            if(taskBeanList.get(i).projectuuid.equals(bean.proId)){
                proTaskList.add(taskBeanList.get(i));
            }
        }
    }

    /**
     * Click lock shared by the back and new-project buttons; the duodianm message resets it.
     */
    private boolean duodianC = false;
    /**
     * Created with no Looper argument while the activity is constructed, so it runs its messages
     * and posted runnables on the main thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case data_update:
                    // Drops any queued duplicates so that a burst of requests leads to one reload
                    // or one redraw.
                    mhandler.removeMessages(data_update);
                    readProData();
                    break;

                case show_pro:
                    mhandler.removeMessages(show_pro);
                    showProList();
                    break;

                case duodianm:
                    mhandler.removeMessages(duodianm);
                    duodianC = false;
                    break;

                default:
                    break;
            }
        }
    };

    private void readProData() {
        readProRunnable = new ReadProRunnable();
        // Each call makes a new runnable. If reads overlap, each one posts its own result, and the
        // list shows whichever finishes last.
        ThreadManager.getInstance().exeute(readProRunnable);
    }

}
