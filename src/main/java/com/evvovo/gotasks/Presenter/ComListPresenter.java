/*
 * Loads a user's completed-task records from the completed-task collection: either all of them, or
 * only those whose editTime is at or after a given time. Each query fills a list held by the
 * presenter, turning each document into a CompletedFireBean. It sets completedId to taskuuid + "_"
 * + completeTimeStr and replaces completeTimeStamp with UIUtils.getDayEnd of it. The list then
 * goes to the view, if the weak reference still holds one. The Firestore instance comes from
 * cancelFirebaseCache, and answers marked as coming from the cache are dropped with no callback.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evvovo.gotasks.Model.ComListView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.CompletedFireBean;
import com.evvovo.gotasks.utils.UIUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComListPresenter extends PresenterFather<ComListView> {
    private FirebaseFirestore db;
    private List<CompletedFireBean> comListBeans= new ArrayList<>();
    private List<CompletedFireBean> comListNDBeans= new ArrayList<>();
    private List<CompletedFireBean> comListWhereBeans= new ArrayList<>();
    private boolean fromCache = false;
    private MyApplication myApplication = MyApplication.getInstance();
    public ComListPresenter(ComListView comListView) {
        mViewReference = new WeakReference<>(comListView);
        db = myApplication.cancelFirebaseCache();
    }

    /**
     * startTime is an inclusive lower bound on editTime: a record edited exactly at startTime is
     * returned.
     */
    public void getComListWhere(String userUID, long startTime){
        // The same list object is handed to the view on every call and is emptied here and again
        // when the new results arrive.
        if (!comListWhereBeans.isEmpty()){
            comListWhereBeans.clear();
        }else {
            // An empty list is replaced by a new object, so a view still holding the earlier empty
            // list will not see these results; a non-empty list is cleared in place instead.
            comListWhereBeans = new ArrayList<>();
        }
        db.collection(myApplication.comColection)
                .whereEqualTo("userUID",userUID)
                .whereGreaterThanOrEqualTo("editTime",startTime)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {

                                Log.e("getComListWhere","task.getResult()= "+task.getResult().size());
                                // A cache-sourced snapshot produces no callback at all, neither
                                // success nor failure, so the view gets no answer for that call.
                                if (!task.getResult().getMetadata().isFromCache()){
                                    comListWhereBeans.clear();
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.e("getComListWhere", document.getId() + " => " + document.getData());
                                        CompletedFireBean comBean = document.toObject(CompletedFireBean.class);
                                        // Rebuilds the document id that BatchPresenter.addbatchCom
                                        // writes: taskuuid "t1" with completeTimeStr "S" gives
                                        // "t1_S".
                                        comBean.completedId = comBean.taskuuid + "_" + comBean.completeTimeStr;
                                        // The stored timestamp is swapped for the value
                                        // UIUtils.getDayEnd returns for it, so the view never sees
                                        // the raw stored value.
                                        comBean.completeTimeStamp = UIUtils.getDayEnd(comBean.completeTimeStamp);
                                        comListWhereBeans.add(comBean);
                                    }
                                    // This line is only reached when isFromCache() was false, so
                                    // the flag handed to the view here is always false.
                                    fromCache = task.getResult().getMetadata().isFromCache();
                                    ComListView view = mViewReference.get();
                                    if (view != null) {
                                        view.onComListSuccess(comListWhereBeans,fromCache);
                                    }
                                }
                        } else {
                            // On failure the list keeps its cleared state, and only the exception
                            // message reaches the view.
                            Log.e("getComListWhere", "error " + task.getException().getMessage());
                            ComListView view = mViewReference.get();
                            if (view != null) {
                                view.onComListFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as getComListWhere without the editTime filter. It returns every record of the
     * user, deleted ones included, since isDelete is not filtered.
     */
    public void getComList(String userUID){
        if (!comListBeans.isEmpty()){
            comListBeans.clear();
        }else {
            comListBeans = new ArrayList<>();
        }
        db.collection(myApplication.comColection).whereEqualTo("userUID",userUID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if (!task.getResult().getMetadata().isFromCache()){
                                comListBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getComNDList", "FireTemID" + document.getId());
                                    CompletedFireBean comBean = document.toObject(CompletedFireBean.class);
                                    comBean.completedId = comBean.taskuuid + "_" + comBean.completeTimeStr;
                                    comBean.completeTimeStamp = UIUtils.getDayEnd(comBean.completeTimeStamp);
                                    comListBeans.add(comBean);
                                }
                                fromCache = task.getResult().getMetadata().isFromCache();
                                ComListView view = mViewReference.get();
                                if (view != null) {
                                    view.onComListSuccess(comListBeans,fromCache);
                                }
                            }
                        } else {
                            Log.e("getComNDList", "error " + task.getException().getMessage());
                            ComListView view = mViewReference.get();
                            if (view != null) {
                                view.onComListFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
    }
}
