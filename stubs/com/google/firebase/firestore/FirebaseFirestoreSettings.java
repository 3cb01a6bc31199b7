package com.google.firebase.firestore;

/**
 * A local stand-in for Firestore's settings, whose store lives in the app's process: there is no
 * cache to enable or disable, so the settings hold nothing.
 */
public final class FirebaseFirestoreSettings {

    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
