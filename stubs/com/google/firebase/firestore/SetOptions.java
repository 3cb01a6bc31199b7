package com.google.firebase.firestore;

/**
 * A local stand-in for Firestore's set options. merge() is the only option the app uses, so every
 * WriteBatch.set of the in-process store merges.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
