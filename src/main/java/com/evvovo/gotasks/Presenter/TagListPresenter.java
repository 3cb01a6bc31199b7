/*
 * Fetches a user's tags from Firestore in three variants and passes them to a TagListView: every
 * tag, tags whose isDelete field is false, and tags edited at or after a given time. Each variant
 * fills its own list field. That list is emptied before the query is sent and again when the
 * answer arrives, and the same list object is passed to onTagListSuccess. Answers served from
 * Firestore's local cache produce no callback, and errors go to onTagListFailed with the
 * exception's message. The lists persist between calls, so a later call of the same variant can
 * empty a list the view is still holding.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import com.evvovo.gotasks.Model.TagListView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.TagFireBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TagListPresenter extends PresenterFather<TagListView> {
    private TagListView tagListView;
    private List<TagFireBean> tagListBeans = new ArrayList<>();//所有
    private List<TagFireBean> tagListNDBeans = new ArrayList<>();//未删除
    private List<TagFireBean> tagListWhereBeans = new ArrayList<>();//按时间
    /**
     * Shared by all three queries. It is written only inside not-from-cache branches, so it is
     * false whenever a list is delivered.
     */
    private boolean fromCache=false;
    private MyApplication myApplication;
    private FirebaseFirestore db;
    public TagListPresenter(TagListView tagListView){
        this.tagListView=tagListView;
        // The callbacks use the strong tagListView field, not this weak reference.
        mViewReference = new WeakReference<TagListView>(this.tagListView);
        myApplication = MyApplication.getInstance();
        db = myApplication.cancelFirebaseCache();
    }

    /**
     * editTime is an inclusive lower bound. With editTime 1000, tags stored at 1000 or 1500 are
     * returned and one at 999 is not. Tags with no editTime field never match a range filter.
     */
    public void getTagListWhere(String userUid,long editTime){
        // Emptied when the call starts and again when the result arrives. An empty list is
        // swapped for a new one instead, so a list already handed to the view is left as it was.
        if(!tagListWhereBeans.isEmpty()){
            tagListWhereBeans.clear();
        }else {
            tagListWhereBeans = new ArrayList<>();
        }
        db.collection(myApplication.tagColection)
                .whereEqualTo("userUID",userUid)
                .whereGreaterThanOrEqualTo("editTime", editTime)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.e("getTagListWhere", "task.getResult()= "+task.getResult().size());
                            if(!task.getResult().getMetadata().isFromCache()){
                                // Two overlapping calls share this list. If call A fills it and
                                // call B completes afterwards, this clear keeps B's tags from
                                // being appended after A's.
                                tagListWhereBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTagListWhere", document.getId() + " => " + document.getData());
                                    // toObject is not guarded here, unlike in the settings
                                    // presenter, so a document that cannot be mapped onto
                                    // TagFireBean throws out of the listener.
                                    TagFireBean tagBean = document.toObject(TagFireBean.class);
                                    tagListWhereBeans.add(tagBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                tagListView.onTagListSuccess(tagListWhereBeans, fromCache);
                            }
                        } else {
                            Log.e("getTagListWhere", "error " + task.getException().getMessage());
                            tagListView.onTagListFailed(task.getException().getMessage());
                        }
                    }

                });
    }

    /**
     * A Firestore equality filter matches only documents that have the field, so a tag with no
     * isDelete field at all is not returned by this variant.
     */
    public void getTagNDList(String userUid){
        if(!tagListNDBeans.isEmpty()){
            tagListNDBeans.clear();
        }else {
            tagListNDBeans = new ArrayList<>();
        }
        db.collection(myApplication.tagColection)
                .whereEqualTo("userUID",userUid)
                .whereEqualTo("isDelete",false)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if(task.getResult().getMetadata().isFromCache()==false){
                                Log.e("getTagNDList", "task.getResult()= "+task.getResult().size());
                                // Emptied again so that results of an overlapping earlier call are
                                // not mixed into this answer.
                                tagListNDBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTagNDList", document.getId() + " => " + document.getData());
                                    TagFireBean tagBean = document.toObject(TagFireBean.class);
                                    tagListNDBeans.add(tagBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                tagListView.onTagListSuccess(tagListNDBeans,fromCache);
                            }
                        } else {
                            Log.e("getProNDList", "error " + task.getException().getMessage());
                            tagListView.onTagListFailed(task.getException().getMessage());
                        }
                    }

                });
    }

    /**
     * Unlike the other two variants, this one never replaces its list. The list the view received
     * from the previous call is therefore emptied as soon as this call starts, before any new data
     * arrives.
     */
    public void getTagList(String userUid){
        if(!tagListBeans.isEmpty()){
            tagListBeans.clear();
        }
        db.collection(myApplication.tagColection)
                .whereEqualTo("userUID",userUid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            if(task.getResult().getMetadata().isFromCache()==false){
                                // Clearing again here keeps overlapping calls from stacking their
                                // results in the shared list.
                                tagListBeans.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getTagNDList", "FireTemID"+document.getId());
                                    TagFireBean tagBean = document.toObject(TagFireBean.class);
                                    tagListBeans.add(tagBean);
                                }
                                fromCache=task.getResult().getMetadata().isFromCache();
                                tagListView.onTagListSuccess(tagListBeans,fromCache);
                            }
                        } else {
                            // Nothing is delivered on failure, and tagListBeans keeps whatever the
                            // start of the call left in it.
                            Log.e("getTagNDList", "error " + task.getException().getMessage());
                            tagListView.onTagListFailed(task.getException().getMessage());
                        }
                    }

                });
    }

}
