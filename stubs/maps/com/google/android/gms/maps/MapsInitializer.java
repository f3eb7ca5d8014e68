package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps SDK's MapsInitializer: the app calls initialize(context) before it
 * uses CameraUpdateFactory outside a map callback. There is no renderer to load here; it records
 * that it ran and answers 0, the success code.
 */
public final class MapsInitializer {

    private static boolean initialized;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        initialized = true;
        // Always 0 here; the Maps SDK can return an error code when Google Play services are
        // unavailable.
        return 0;
    }

    /** Whether initialize has run in this process. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
