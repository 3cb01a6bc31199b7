package com.google.firebase.auth;

/**
 * A local stand-in for the result of a Firebase Auth sign-in or sign-up in the app's process.
 * The app reads nothing from it; the signed-in user is FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
