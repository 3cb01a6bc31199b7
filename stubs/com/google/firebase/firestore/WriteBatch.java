package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local stand-in for a Firestore write batch on the in-process store. set() copies the data at
 * once, so later changes by the caller do not reach it; commit() applies all the sets together.
 */
public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<DocumentReference> refs = new ArrayList<>();
    private final List<JsonObject> data = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    /** Merges data into the document: given fields are replaced, the others kept. */
    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        refs.add(documentRef);
        this.data.add(FirebaseFirestore.gson.toJsonTree(data).getAsJsonObject());
        return this;
    }

    public Task<Void> commit() {
        db.write(refs, data);
        return Tasks.forResult(null);
    }
}
