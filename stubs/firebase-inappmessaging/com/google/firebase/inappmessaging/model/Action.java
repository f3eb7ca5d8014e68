package com.google.firebase.inappmessaging.model;

/**
 * Stand-in for Firebase In-App Messaging's Action: what a clicked message asks for. The app reads
 * nothing from it.
 */
public class Action {
}
