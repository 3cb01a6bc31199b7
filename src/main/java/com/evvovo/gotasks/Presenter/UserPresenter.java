/*
 * Looks up a user's profile in Firestore by userUID and delivers it to a UserView. The constructor
 * stores the view and takes the Firestore instance from the MyApplication singleton. getUser runs
 * the query and answers from its completion listener. A server result goes to onUserSuccess, a
 * failure goes to onUserFailed with the exception's message, and a result served from the local
 * cache gets no callback.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import com.evvovo.gotasks.Model.UserView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.UserBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;

public class UserPresenter extends PresenterFather<UserView> {
    private UserView userView;
    /**
     * Survives between calls. If no document matches, the view gets the previously loaded user, or
     * an empty new UserBean on the first call.
     */
    private UserBean userBeans = new UserBean();
    private boolean fromCache=false;
    private MyApplication myApplication;
    private FirebaseFirestore db;
    public UserPresenter(UserView userView){
        this.userView=userView;
        mViewReference = new WeakReference<UserView>(this.userView);
        myApplication = MyApplication.getInstance();
        db = myApplication.cancelFirebaseCache();
    }

    public void getUser(String userUid){
        db.collection(myApplication.userColection)
                .whereEqualTo("userUID",userUid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.e("getUserWhere", "task.getResult()= "+task.getResult().size());
                            if (!task.getResult().getMetadata().isFromCache()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getUserWhere", document.getId() + " => " + document.getData());
                                    // Each match replaces userBeans, so when several documents
                                    // share the userUID, the last one iterated is delivered.
                                    userBeans = document.toObject(UserBean.class);
                                }
                                // Always false by the time it is read, since this line sits inside
                                // the not-from-cache branch.
                                fromCache=task.getResult().getMetadata().isFromCache();
                                userView.onUserSuccess(userBeans, fromCache);
                            }
                        } else {
                            Log.e("getUserWhere", "error " + task.getException().getMessage());
                            userView.onUserFailed(task.getException().getMessage());
                        }
                    }

                });
    }
}
