/*
 * Receives the result of committing a Firestore write batch: the task on success, or an error
 * message.
 */
package com.evvovo.gotasks.Model;

import com.google.android.gms.tasks.Task;

public interface BatchView {
    void onBatchSuccess(Task<Void> task );
    void onBatchFailed(String failLog);
}
