package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseAuth: the app's sign-in service. Nobody is
 * signed in through it here, so there is no current user and signing out has nothing to end.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Needs no FirebaseApp here; the real getInstance throws when none is initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        currentUser = null;
    }
}
