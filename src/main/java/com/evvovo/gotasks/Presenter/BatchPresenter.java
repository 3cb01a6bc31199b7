/*
 * Queues Firestore writes into a WriteBatch that the caller supplies, then commits it. Each
 * addbatch method builds a field map for one task, completed-task record, project, tag, settings
 * or user document. It stages that map with set and SetOptions.merge: listed fields are
 * overwritten, other fields already on the document are kept, and a missing document is created.
 * Nothing is sent until runBatch commits. The caller creates the batch, adds to it any number of
 * times, then calls runBatch once, and the result goes to the BatchView passed to the constructor.
 */
package com.evvovo.gotasks.Presenter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evvovo.gotasks.Model.BatchView;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchPresenter extends PresenterFather<BatchView> {
    private BatchView batchView;
    private WriteBatch batch;
    private boolean fromCache = false;
    private FirebaseFirestore db;

    /**
     * These names duplicate those in MyApplication and must match the collections the list
     * presenters read from.
     */
    private String taskColection = "GoTasks_Task";
    private String proColection = "GoTasks_Project";
    private String comColection = "GoTasks_CompleteTask";
    private String tagColection = "GoTasks_Tag";
    private String setColection = "GoTasks_Settings";
    private String userColection = "GoTasks_User";

    public BatchPresenter(BatchView batchView) {
        this.batchView = batchView;
        // The weak reference is filled for the base class, but runBatch calls the strongly held
        // batchView field, so the view stays reachable until a commit finishes.
        mViewReference = new WeakReference<>(this.batchView);
    }

    public void addbatchTask(FirebaseFirestore db, WriteBatch batch, String userUID, String taskuuid, long chooseDatetime, long completedTime, long createTime,
                             long editTime, boolean isChooseTime,
                             boolean isCompleted, boolean isDelete,
                             String projectColorStr, String projectName, String projectuuid, long reminderTime, String reminderTimeStr,
                             List<TagSimpleBean> tagAry, String tagName, String taguuid, String taskName, String taskNotes,
                             boolean isRepeat,int frequency,String showRepeatStr,boolean isCustomRepeat,
                             String selectedType,List<Integer> weekAry,List<Integer> monthAry,
                             boolean isLastMonthRepeat,boolean isRepeatEnd,int repeatEndCount,String repeatEndType,long repeatEndTime,String repeatEndStr) {
        // The task's document id is its taskuuid. Staging the same uuid twice targets one
        // document, and the later map merges over the earlier one.
        final DocumentReference taskref = db.collection(taskColection).document(taskuuid);
        // A repeat end count of zero or less is stored as 1: for example, 0 and -3 both become 1.
        // Positive counts pass through unchanged.
        if (repeatEndCount<=0){
            repeatEndCount = 1;
        }
        Map<String, Object> newData = new HashMap<>();
        newData.put("chooseDatetime", chooseDatetime);
        newData.put("completedTime", completedTime);
        newData.put("createTime", createTime);
        newData.put("editTime", editTime);
        newData.put("isChooseTime", isChooseTime);
        newData.put("isCompleted", isCompleted);
        newData.put("isDelete", isDelete);
        newData.put("projectColorStr",projectColorStr);
        newData.put("projectName", projectName);
        newData.put("projectuuid", projectuuid);
        newData.put("reminderTime", reminderTime);
        newData.put("reminderTimeStr", reminderTimeStr);
        newData.put("tagAry", tagAry);
        // tagName and taguuid are always written as empty strings, whatever the tagName and
        // taguuid arguments hold; only tagAry carries tag data into the document.
        newData.put("tagName", "");
        newData.put("taguuid", "");
        newData.put("taskName", taskName);
        newData.put("taskNotes", taskNotes);
        newData.put("taskuuid", taskuuid);
        newData.put("userUID", userUID);
        newData.put("isRepeat", isRepeat);
        newData.put("frequency", frequency);
        newData.put("showRepeatStr", showRepeatStr);
        newData.put("isCustomRepeat", isCustomRepeat);
        newData.put("selectedType", selectedType);
        newData.put("weekAry", weekAry);
        newData.put("monthAry", monthAry);
        newData.put("isLastMonthRepeat", isLastMonthRepeat);
        newData.put("isRepeatEnd", isRepeatEnd);
        newData.put("repeatEndCount", repeatEndCount);
        newData.put("repeatEndType", repeatEndType);
        newData.put("repeatEndTime", repeatEndTime);
        newData.put("repeatEndStr", repeatEndStr);
        batch.set(taskref, newData, SetOptions.merge());
    }

    public void addbatchCom(FirebaseFirestore db, WriteBatch batch, String userUID, String Uuid, long editTime, boolean isDelete, String completeTimeStr, long completeTimeStamp, String taskuuid) {
        Map<String, Object> newData = new HashMap<>();
        newData.put("editTime", editTime);
        newData.put("isDelete", isDelete);
        newData.put("completeTimeStamp", completeTimeStamp);
        newData.put("completeTimeStr", completeTimeStr);
        newData.put("taskuuid", taskuuid);
        newData.put("userUID", userUID);
        // Completed records are keyed by taskuuid + "_" + completeTimeStr: taskuuid "abc" with
        // completeTimeStr "X" gives "abc_X". One task therefore gets one record per distinct
        // completion string. ComListPresenter rebuilds the same string as completedId, so the two
        // must change together. The Uuid argument is never written.
        String completedDocId = taskuuid + "_" + completeTimeStr;
        final DocumentReference docRef = db.collection(comColection).document(completedDocId);
        batch.set(docRef, newData, SetOptions.merge());
    }

    public void addbatchPro(FirebaseFirestore db, WriteBatch batch, String userUID, String Uuid, long createTime, long editTime, boolean isDelete, String projectColorStr, String projectName) {
        Map<String, Object> newData = new HashMap<>();
        newData.put("createTime", createTime);
        newData.put("editTime", editTime);
        newData.put("isDelete", isDelete);
        newData.put("projectColorStr", projectColorStr);
        newData.put("projectName", projectName);
        newData.put("projectuuid", Uuid);
        newData.put("userUID", userUID);
        // The Uuid argument is both the document id and the stored projectuuid, so the id can be
        // read back from the fields.
        final DocumentReference proref = db.collection(proColection).document(Uuid);
        batch.set(proref, newData, SetOptions.merge());
    }

    public void addbatchTag(FirebaseFirestore db, WriteBatch batch, String userUID, String Uuid, long createTime, long editTime, boolean isDelete, String tagName) {
        Map<String, Object> newData = new HashMap<>();
        newData.put("createTime", createTime);
        newData.put("editTime", editTime);
        newData.put("isDelete", isDelete);
        newData.put("tagName", tagName);
        newData.put("taguuid", Uuid);
        newData.put("userUID", userUID);
        // Same scheme as projects: the tag's Uuid is both the document id and the taguuid field.
        final DocumentReference tagref = db.collection(tagColection).document(Uuid);
        batch.set(tagref, newData, SetOptions.merge());
    }

    public void addbatchSettings(FirebaseFirestore db, WriteBatch batch, String userUID,
                                 long editTime, String kBadgeCount, String kFirstHomePage,
                                 boolean kIsShowWeekInCalendar, boolean kReminderUser,
                                 long date,int hour,String minute,List<Integer> weekAry,
                                 String kWeekStartAt) {

        // The reminder time is nested as a map under kReminderUserTime with date, hour and minute.
        // hour is stored as a number and minute as a string, exactly as passed in.
        Map<String, Object> timeData = new HashMap<>();
        timeData.put("date", date);
        timeData.put("hour", hour);
        timeData.put("minute", minute);

        Map<String, Object> newData = new HashMap<>();
        newData.put("editTime", editTime);
        newData.put("kBadgeCount", kBadgeCount);
        newData.put("kFirstHomePage", kFirstHomePage);
        newData.put("kIsShowWeekInCalendar", kIsShowWeekInCalendar);
        newData.put("kReminderUser", kReminderUser);
        newData.put("kReminderUserTime", timeData);
        newData.put("kReminderUserTimeWeekDay", weekAry);
        newData.put("kWeekStartAt", kWeekStartAt);
        newData.put("userUID", userUID);
        // One settings document per user, keyed by userUID, so each call overwrites that user's
        // listed setting fields.
        DocumentReference tagref = db.collection(setColection).document(userUID);
        batch.set(tagref, newData, SetOptions.merge());
    }

    public void addbatchUsers(FirebaseFirestore db, WriteBatch batch, String userUID,
                              long editTime, String email,
                              long emailRegisterTime, boolean isAnonymous, String registerVersion) {
        Log.e("addbatchUsers","addbatchUsers");
        Map<String, Object> newData = new HashMap<>();
        newData.put("editTime", editTime);
        newData.put("email", email);
        newData.put("emailRegisterTime", emailRegisterTime);
        newData.put("isAnonymous", isAnonymous);
        newData.put("registerVersion", registerVersion);
        newData.put("userUID", userUID);
        // User documents are also keyed by userUID, one per account.
        final DocumentReference docRef = db.collection(userColection).document(userUID);
        batch.set(docRef, newData, SetOptions.merge());
    }

    public void runBatch(WriteBatch batch) {
        // commit() sends all staged writes as one atomic request, so either every write applies or
        // none does. The listener runs after the server answers, on the main thread by default.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // getResult() throws on a failed task, so only read it after success
                Log.e("runBatch","exception= "+(task.isSuccessful() ? task.getResult() : null));
                Log.e("runBatch","exception= "+task.getException());
                Log.e("runBatch","exception= "+task.isSuccessful());
                // Success passes the whole Task to the view; failure passes only the exception
                // message.
                if (task.isSuccessful()) {
                    batchView.onBatchSuccess(task);
                } else {
                    batchView.onBatchFailed(task.getException().getMessage());
                }
            }
        });
    }
}
