package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseUser: a signed-in user. The app only declares a
 * field of this type; no user is ever made here.
 */
public abstract class FirebaseUser {
}
