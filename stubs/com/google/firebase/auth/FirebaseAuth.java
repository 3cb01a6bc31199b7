package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A local stand-in for Firebase Auth, keeping accounts in the app's process: email (in any case)
 * to account, each with its password and a uid made once. Failures carry the texts the screens
 * look for in the exception (strings.xml: pw_least_firebase, registe_account_firebase,
 * pw_user_wrong_e, nouser_e).
 */
public class FirebaseAuth {
    static final String WEAK_PASSWORD = "Password should be at least 6 characters";
    private static final String EMAIL_TAKEN = "The email address is already in use by another account.";
    private static final String WRONG_PASSWORD = "The password is invalid.";
    private static final String NO_USER = "There is no user record corresponding to this identifier.";
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** A new account becomes the current user before the task completes. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (password.length() < 6) {
            return Tasks.forException(new Exception(WEAK_PASSWORD));
        }
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception(EMAIL_TAKEN));
        }
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), email, password);
        accounts.put(key(email), currentUser);
        return Tasks.forResult(new AuthResult() { });
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null) {
            return Tasks.forException(new Exception(NO_USER));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception(WRONG_PASSWORD));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() { });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Succeeds for a known address; no mail leaves the process. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception(NO_USER));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}
