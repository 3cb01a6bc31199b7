/*
 * Loads a user's settings document from Firestore and hands it to a SettingsView. The constructor
 * stores the view and gets the Firestore instance from the MyApplication singleton. getSettings
 * then queries the settings collection by userUID and answers from its completion listener,
 * through onSettingsSuccess or onSettingsFailed. A result that Firestore serves from its local
 * cache is dropped with no callback, so the view hears back only on a server answer or an error.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import com.evvovo.gotasks.Model.SettingsView;
import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.beans.SettingFireBean;
import com.evvovo.gotasks.beans.SettingLinshiBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingsPresenter extends PresenterFather<SettingsView> {
    private SettingsView settingsView;
    /**
     * Kept across calls. When a query returns no documents, the view receives whatever this field
     * already held: a new SettingFireBean on the first call, or the previous result after that.
     */
    private SettingFireBean setBeans = new SettingFireBean();
    private boolean fromCache=false;
    private MyApplication myApplication;
    private FirebaseFirestore db;
    public SettingsPresenter(SettingsView settingsView){
        this.settingsView=settingsView;
        // The weak reference goes into the inherited field, but the callbacks below go through the
        // strong settingsView field.
        mViewReference = new WeakReference<SettingsView>(this.settingsView);
        myApplication = MyApplication.getInstance();
        db = myApplication.cancelFirebaseCache();
    }

    public void getSettings(String userUid){
        db.collection(myApplication.setColection)
                .whereEqualTo("userUID",userUid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.e("getSettingsWhere", "task.getResult()= "+task.getResult().size());
                            if (!task.getResult().getMetadata().isFromCache()) {
                                // Each matching document overwrites setBeans, so if several
                                // documents share the userUID, the view gets the last one
                                // iterated.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("getSettingsWhere", document.getId() + " => " + document.getData());
                                    try {
                                        // toObject throws when a stored field cannot be mapped
                                        // onto SettingFireBean's field types, and that sends the
                                        // document down the field-by-field path below.
                                        setBeans = document.toObject(SettingFireBean.class);
                                    }catch (Exception e){
                                        // Older documents store the hour as text; map them field by field
                                        e.printStackTrace();
                                        SettingLinshiBean setBe = document.toObject(SettingLinshiBean.class);
                                        setBeans = new SettingFireBean();
                                        // Integer.valueOf parses the stored text, so "9" becomes
                                        // 9. Non-numeric text throws NumberFormatException, and
                                        // nothing in this listener catches it.
                                        setBeans.kReminderUserTime.hour=Integer.valueOf(setBe.kReminderUserTime.hour);
                                        setBeans.kReminderUserTime.minute=setBe.kReminderUserTime.minute;
                                        setBeans.kReminderUserTime.date=setBe.kReminderUserTime.date;
                                        setBeans.editTime=setBe.editTime;
                                        setBeans.kBadgeCount=setBe.kBadgeCount;
                                        setBeans.kFirstHomePage=setBe.kFirstHomePage;
                                        setBeans.kIsShowWeekInCalendar=setBe.kIsShowWeekInCalendar;
                                        setBeans.kReminderUser=setBe.kReminderUser;
                                        // The weekday list is copied into a new ArrayList instead
                                        // of sharing the list object of the temporary bean.
                                        setBeans.kReminderUserTimeWeekDay=new ArrayList<>();
                                        setBeans.kReminderUserTimeWeekDay.addAll(setBe.kReminderUserTimeWeekDay);
                                        setBeans.kWeekStartAt=setBe.kWeekStartAt;
                                    }
                                }
                                // This runs only inside the not-from-cache branch, so the flag
                                // handed to the view here is always false.
                                fromCache=task.getResult().getMetadata().isFromCache();
                                settingsView.onSettingsSuccess(setBeans, fromCache);
                            }
                        } else {
                            // On failure the view receives only the exception's message, and
                            // setBeans is left as it was.
                            Log.e("getSettingsWhere", "error " + task.getException().getMessage());
                            settingsView.onSettingsFailed(task.getException().getMessage());
                        }
                    }

                });
    }
}
