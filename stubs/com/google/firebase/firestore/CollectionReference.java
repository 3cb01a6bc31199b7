package com.google.firebase.firestore;

/**
 * A local stand-in for a Firestore collection in the in-process store: a query matching all of
 * its documents, and the maker of references to them.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collectionPath) {
        super(db, collectionPath, doc -> true);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }
}
