/*
 * Writes a given registration token straight into Firebase Messaging's token store, keyed by
 * subtype, default sender id and app version code, so a later getToken() reads it without asking
 * Play services. FirebaseApp must already be initialised, since hold() reads
 * FirebaseApp.getInstance().
 */
package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The FCM registration token a phone already holds (Play services handed it out earlier and
 * Firebase Messaging keeps it in its own store): getToken() then answers from that store, as on a
 * phone, where the host has no Play services to ask.
 */
public final class HeldToken {
    private HeldToken() {
    }

    public static void hold(Context context, String token) {
        FirebaseMessaging.clearStoreForTest();
        FirebaseApp app = FirebaseApp.getInstance();
        // The default app stores under an empty subtype, any other app under its persistence key.
        String subtype = FirebaseApp.DEFAULT_APP_NAME.equals(app.getName()) ? "" : app.getPersistenceKey();
        // Firebase keeps the context of the test that first started it; its store lives there.
        Context firebase = app.getApplicationContext();
        new Store(firebase).saveToken(subtype, Metadata.getDefaultSenderId(app), token, new Metadata(firebase).getAppVersionCode());
    }
}
