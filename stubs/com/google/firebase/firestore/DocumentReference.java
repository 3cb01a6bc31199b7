package com.google.firebase.firestore;

/**
 * A local stand-in for a Firestore document reference into the in-process store: only names the
 * collection and id that a WriteBatch writes to.
 */
public class DocumentReference {
    final String collection;
    final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }
}
