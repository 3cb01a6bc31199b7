package com.google.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A local stand-in for one document of a Firestore query result, a copy taken from the in-process
 * store. toObject fills a bean's public fields by name; stored keys without a field are ignored,
 * fields without a stored key keep their initial values, and a value that does not fit its
 * field's type throws.
 */
public class QueryDocumentSnapshot {
    private final String id;
    private final JsonObject data;

    QueryDocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return FirebaseFirestore.gson.fromJson(data, Map.class);
    }

    public <T> T toObject(Class<T> valueType) {
        return FirebaseFirestore.gson.fromJson(data, valueType);
    }
}
