/*
 * Loads a user's project documents from the project collection in three ways: edited at or after a
 * time, not deleted, or all. Each method keeps its own list and clears it, then runs the query on
 * the non-persisting Firestore instance from MyApplication. It turns each document into a
 * ProFireBean and passes the list to the same onProListSuccess callback, so the view cannot tell
 * which query answered. Snapshots marked as from cache are ignored without any callback. Callbacks
 * go through the strongly held proListView field, not the weak reference.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evvovo.gotasks.Model.ProListView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.ProFireBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProjectListPresenter extends PresenterFather<ProListView>{

    private ProListView proListView;
    private FirebaseFirestore db;
    private List<ProFireBean> proListBeans= new ArrayList<>();
    private List<ProFireBean> proListNDBeans= new ArrayList<>();
    private List<ProFireBean> proListWhereBeans= new ArrayList<>();
    private boolean fromCache = false;
    private MyApplication myApplication = MyApplication.getInstance();
    public ProjectListPresenter(ProListView proListView) {
        this.proListView = proListView;
        mViewReference = new WeakReference<>(this.proListView);
        db = myApplication.cancelFirebaseCache();
    }

    /**
     * startTime is inclusive: a project whose editTime equals startTime is included.
     */
    public void getProListWhere(String userUID,long startTime){
        // The view gets this same list object each time, and it is cleared before the query runs
        // and again when the result arrives.
        if (!proListWhereBeans.isEmpty()){
            proListWhereBeans.clear();
        }else {
            // When the list is empty a new object replaces it, so a view keeping the previous
            // empty list does not see these results.
            proListWhereBeans = new ArrayList<>();
        }
        db.collection(myApplication.proColection)
                .whereEqualTo("userUID",userUID)
                .whereGreaterThanOrEqualTo("editTime",startTime)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {

                                Log.e("getProListWhere","task.getResult()= "+task.getResult().size());
                                // A cache snapshot ends here with neither success nor failure
                                // reported.
                                if (!task.getResult().getMetadata().isFromCache()){
                                    proListWhereBeans.clear();
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        Log.e("getProListWhere", document.getId() + " => " + document.getData());
                                        // toObject maps document fields onto ProFireBean members
                                        // by name; fields with no matching member are ignored.
                                        ProFireBean proBean = document.toObject(ProFireBean.class);
                                        proListWhereBeans.add(proBean);
                                    }
                                    // Only reached for server results, so fromCache is always
                                    // false when passed on.
                                    fromCache = task.getResult().getMetadata().isFromCache();
                                    proListView.onProListSuccess(proListWhereBeans,fromCache);
                                }
                        } else {
                            Log.e("getProListWhere", "error " + task.getException().getMessage());
                            // Only the exception message reaches the view; the list is not passed.
                            proListView.onProListFailed(task.getException().getMessage());
                        }
                    }
                });
    }

    public void getProNDList(String userUID){
        if (!proListNDBeans.isEmpty()){
            proListNDBeans.clear();
        }else {
            proListNDBeans = new ArrayList<>();
        }
        // Filters on isDelete == false, so projects marked deleted and documents with no isDelete
        // field are left out; BatchPresenter.addbatchPro always writes that field.
        db.collection(myApplication.proColection).whereEqualTo("userUID",userUID)
                .whereEqualTo("isDelete",false)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if (!task.getResult().getMetadata().isFromCache()){
                                // Cleared again here because an earlier call's results may have
                                // been added to the same list while this query ran.
                                proListNDBeans.clear();

                                Log.e("getProNDList","task.getResult()= "+task.getResult().size());
                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    Log.e("getProNDList", document.getId() + " => " + document.getData());
                                    ProFireBean proBean = document.toObject(ProFireBean.class);
                                    proListNDBeans.add(proBean);
                                }
                                fromCache = task.getResult().getMetadata().isFromCache();
                                // Reports success even when no project matched, with an empty
                                // list.
                                proListView.onProListSuccess(proListNDBeans,fromCache);
                            }
                        } else {
                            Log.e("getProNDList", "error " + task.getException().getMessage());
                            proListView.onProListFailed(task.getException().getMessage());
                        }
                    }
                });
    }

    public void getProList(String userUID){
        // Unlike the other two methods, an empty list is kept rather than replaced. proListBeans
        // is never reassigned, so the view always receives this same object from getProList.
        if (!proListBeans.isEmpty()){
            proListBeans.clear();
        }
        // No isDelete filter, so deleted projects are returned along with the rest.
        db.collection(myApplication.proColection).whereEqualTo("userUID",userUID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if (!task.getResult().getMetadata().isFromCache()){
                                proListBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getProNDList", "FireTemID" + document.getId());
                                    ProFireBean proBean = document.toObject(ProFireBean.class);
                                    proListBeans.add(proBean);
                                }
                                fromCache = task.getResult().getMetadata().isFromCache();
                                proListView.onProListSuccess(proListBeans,fromCache);
                            }
                        } else {
                            Log.e("getProNDList", "error " + task.getException().getMessage());
                            proListView.onProListFailed(task.getException().getMessage());
                        }
                    }
                });
    }

}
