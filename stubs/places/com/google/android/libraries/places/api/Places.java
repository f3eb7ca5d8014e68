package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Google Places SDK's Places entry point: it keeps the API key given once per
 * process and answers whether that has happened. The app calls initialize, isInitialized and
 * createClient (whose result it never uses). Nothing here talks to a network.
 */
public final class Places {

    private static Context appContext;
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API key must not be null or empty");
        }
        appContext = context.getApplicationContext();
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /** The app only calls this as a statement; it fails the same way as the SDK before initialize. */
    public static synchronized void createClient(Context context) {
        // Only checks that initialize has run. The SDK's createClient also returns a PlacesClient,
        // but this one returns nothing.
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
    }
}
