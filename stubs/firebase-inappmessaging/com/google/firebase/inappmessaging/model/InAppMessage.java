package com.google.firebase.inappmessaging.model;

/**
 * Stand-in for Firebase In-App Messaging's InAppMessage: a message shown in the app. The app
 * reads nothing from it.
 */
public abstract class InAppMessage {
}
