package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings: the map's on-screen controls. The app turns on
 * the zoom buttons on the geofence map; the setting is kept.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no zoom buttons ever appear.
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
