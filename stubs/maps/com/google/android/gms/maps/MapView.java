package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps SDK's MapView: a map placed straight in a layout (route playback,
 * the alert location dialog). It is an empty FrameLayout; its host forwards onCreate, onStart and
 * onResume, and getMapAsync hands its one GoogleMap to the callback, posted on the main looper.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
        map.view = this;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map.view = this;
    }

    // Lifecycle calls the host forwards. There is no renderer to start or stop here.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here; the Maps SDK throws IllegalStateException unless
        // getMapAsync runs on the main thread.
        handler.post(() -> callback.onMapReady(map));
    }
}
