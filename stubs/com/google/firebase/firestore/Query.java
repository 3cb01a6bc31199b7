package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/**
 * A local stand-in for a Firestore query over the in-process store: its filters are checked
 * against the stored documents when get() runs. A missing field matches no filter.
 */
public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final Predicate<JsonObject> filter;

    Query(FirebaseFirestore db, String collection, Predicate<JsonObject> filter) {
        this.db = db;
        this.collection = collection;
        this.filter = filter;
    }

    /** Equal values of the same kind: true never equals 1, numbers compare by value. */
    public Query whereEqualTo(String field, Object value) {
        JsonElement wanted = FirebaseFirestore.gson.toJsonTree(value);
        return new Query(db, collection, filter.and(doc -> wanted.equals(doc.get(field))));
    }

    /** Only numeric fields at or above the number given. */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        double least = ((Number) value).doubleValue();
        return new Query(db, collection, filter.and(doc -> {
            JsonElement stored = doc.get(field);
            return stored != null && stored.isJsonPrimitive() && stored.getAsJsonPrimitive().isNumber()
                    && stored.getAsDouble() >= least;
        }));
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(db.find(collection, filter)));
    }
}
