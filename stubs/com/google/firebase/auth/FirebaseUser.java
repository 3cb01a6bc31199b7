package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A local stand-in for a Firebase Auth user: one account of the in-process FirebaseAuth, with
 * its uid, email and password.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Later sign-ins need the new password. */
    public Task<Void> updatePassword(String password) {
        synchronized (FirebaseAuth.getInstance()) {
            if (password.length() < 6) {
                return Tasks.forException(new Exception(FirebaseAuth.WEAK_PASSWORD));
            }
            this.password = password;
            return Tasks.forResult(null);
        }
    }
}
