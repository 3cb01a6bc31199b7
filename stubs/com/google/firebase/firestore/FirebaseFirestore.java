package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * A local stand-in for Cloud Firestore, keeping data in the app's process: one store shared by
 * every caller, holding each document as a JSON tree by collection and id. Nothing is sent
 * anywhere and nothing outlives the process.
 */
public class FirebaseFirestore {
    /** Turns written maps (and the beans inside them) into trees and trees back into beans. */
    static final Gson gson = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** collection -> document id -> fields; ids kept in order. Guarded by this. */
    private final Map<String, TreeMap<String, JsonObject>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Nothing is cached in-process, so there is nothing to turn off. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Applies every write under one lock, so no query sees part of them. */
    synchronized void write(List<DocumentReference> refs, List<JsonObject> data) {
        for (int i = 0; i < refs.size(); i++) {
            DocumentReference ref = refs.get(i);
            JsonObject doc = collections.computeIfAbsent(ref.collection, c -> new TreeMap<>())
                    .computeIfAbsent(ref.id, id -> new JsonObject());
            merge(doc, data.get(i));
        }
    }

    /** Given fields replace stored ones, nested maps key by key; other stored fields stay. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            JsonElement old = into.get(field.getKey());
            if (old != null && old.isJsonObject() && field.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), field.getValue().getAsJsonObject());
            } else {
                into.add(field.getKey(), field.getValue().deepCopy());
            }
        }
    }

    /** Copies of the documents of a collection that pass the filter, in id order. */
    synchronized List<QueryDocumentSnapshot> find(String collection, Predicate<JsonObject> filter) {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> doc : collections.getOrDefault(collection, new TreeMap<>()).entrySet()) {
            if (filter.test(doc.getValue())) {
                found.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue().deepCopy()));
            }
        }
        return found;
    }
}
