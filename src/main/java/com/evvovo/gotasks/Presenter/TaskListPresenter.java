/*
 * Fetches a user's tasks from Firestore in three variants and hands each result to a TaskListView:
 * every task, tasks whose isDelete is false, and tasks edited at or after a given time. Each
 * variant keeps its own list field. That list is cleared before the query and again when the
 * server answer arrives, and the same list object goes to onTaskListSuccess. Only the edited-since
 * variant fills in defaults for missing or non-positive schedule fields before delivery.
 * Cache-served snapshots trigger no callback, and failures go to onTaskListFailed with the
 * exception's message.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import com.evvovo.gotasks.Model.TaskListView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.TaskFireBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaskListPresenter extends PresenterFather<TaskListView> {
    private TaskListView taskListView;
    private List<TaskFireBean> taskListBeans = new ArrayList<>();//所有
    private List<TaskFireBean> taskListNDBeans = new ArrayList<>();//未删除
    private List<TaskFireBean> taskListWhereBeans = new ArrayList<>();//按时间
    /**
     * Shared by the three queries. It is assigned only inside not-from-cache branches, so every
     * delivery passes false.
     */
    private boolean fromCache=false;
    private MyApplication myApplication;
    private FirebaseFirestore db;
    public TaskListPresenter(TaskListView taskListView){
        this.taskListView=taskListView;
        // The view is also held strongly in taskListView, which is the field the callbacks use.
        mViewReference = new WeakReference<TaskListView>(this.taskListView);
        myApplication = MyApplication.getInstance();
        db = myApplication.cancelFirebaseCache();
    }

    /**
     * editTime is inclusive. With 5000, tasks whose stored editTime is 5000 or more are returned.
     * Tasks lacking an editTime field never match a range filter.
     */
    public void getTaskListWhere(String userUid,long editTime){
        // Cleared when the call starts and again when the result arrives.
        if(!taskListWhereBeans.isEmpty()){
            taskListWhereBeans.clear();
        }else {
            taskListWhereBeans = new ArrayList<>();
        }
        db.collection(myApplication.taskColection)
                .whereEqualTo("userUID",userUid)
                .whereGreaterThanOrEqualTo("editTime", editTime)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.e("getTaskListWhere", "task.getResult()= "+task.getResult().size());
                            if(!task.getResult().getMetadata().isFromCache()){
                                // If an earlier overlapping call already filled the list, this
                                // clear keeps its tasks from being mixed into this answer.
                                taskListWhereBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTaskListWhere", document.getId() + " => " + document.getData());
                                    TaskFireBean taskBean = document.toObject(TaskFireBean.class);
                                    // Defaults are applied before delivery. An empty selectedType
                                    // becomes "Day", and a repeatEndCount or frequency of 0 or
                                    // below becomes 1. A stored frequency of -2 reaches the view
                                    // as 1, while 3 stays 3.
                                    if(taskBean.selectedType.length()==0){
                                        taskBean.selectedType="Day";
                                    }
                                    if(taskBean.repeatEndCount<=0){
                                        taskBean.repeatEndCount=1;
                                    }
                                    if(taskBean.frequency<=0){
                                        taskBean.frequency = 1;
                                    }
                                    taskListWhereBeans.add(taskBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                taskListView.onTaskListSuccess(taskListWhereBeans, fromCache);
                            }
                        } else {
                            Log.e("getTaskListWhere", "error " + task.getException().getMessage());
                            taskListView.onTaskListFailed(task.getException().getMessage());
                        }
                    }

                });
    }
    /**
     * Tasks with no isDelete field are never returned, because a Firestore equality filter
     * requires the field to exist.
     */
    public void getTaskNDList(String userUid){
        if(!taskListNDBeans.isEmpty()){
            taskListNDBeans.clear();
        }else {
            taskListNDBeans = new ArrayList<>();
        }
        android.util.Log.e("Loginssss", "useruid= "+userUid);
        db.collection(myApplication.taskColection)
                .whereEqualTo("userUID",userUid)
                .whereEqualTo("isDelete",false)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if(task.getResult().getMetadata().isFromCache()==false){
                                Log.e("getTaskNDList", "task.getResult()= "+task.getResult().size());
                                // Cleared again here because an overlapping call of this method
                                // may have filled the list since this call started.
                                taskListNDBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTaskNDList", document.getId() + " => " + document.getData());
                                    // Unlike getTaskListWhere, beans here reach the view exactly
                                    // as stored, with no defaults for selectedType, repeatEndCount
                                    // or frequency.
                                    TaskFireBean taskBean = document.toObject(TaskFireBean.class);
                                    taskListNDBeans.add(taskBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                taskListView.onTaskListSuccess(taskListNDBeans,fromCache);
                            }
                        } else {
                            Log.e("getTaskNDList", "error " + task.getException().getMessage());
                            taskListView.onTaskListFailed(task.getException().getMessage());
                        }
                    }

                });
    }

    /**
     * The list is only cleared, never replaced. A non-empty list the view got from the previous
     * call is therefore emptied the moment this call begins.
     */
    public void getTaskList(String userUid){
        if(!taskListBeans.isEmpty()){
            taskListBeans.clear();
        }
        db.collection(myApplication.taskColection)
                .whereEqualTo("userUID",userUid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if(task.getResult().getMetadata().isFromCache()==false){
                                // This second clear keeps overlapping calls from appending their
                                // tasks to one another's results.
                                taskListBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTemNDList", "FireTemID"+document.getId());
                                    TaskFireBean taskBean = document.toObject(TaskFireBean.class);
                                    taskListBeans.add(taskBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                // Beans are passed without the default values that
                                // getTaskListWhere applies.
                                taskListView.onTaskListSuccess(taskListBeans,fromCache);
                            }
                        } else {
                            Log.e("getTaskNDList", "error " + task.getException().getMessage());
                            taskListView.onTaskListFailed(task.getException().getMessage());
                        }
                    }

                });
    }

}
