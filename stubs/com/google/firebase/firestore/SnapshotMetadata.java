package com.google.firebase.firestore;

/**
 * A local stand-in for a Firestore snapshot's metadata. Results come straight from the in-process
 * store, never from a cache.
 */
public class SnapshotMetadata {

    public boolean isFromCache() {
        return false;
    }
}
