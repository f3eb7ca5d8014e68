package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's SupportMapFragment: the map fragment in the app's layouts
 * (found with findFragmentById). Its view is a plain empty FrameLayout; getMapAsync hands the
 * fragment's one GoogleMap to the callback, posted on the main looper once the view exists and
 * only while the fragment is added.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout; nothing is ever drawn in it.
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.view = view;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.view = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // No thread check here; the Maps SDK throws IllegalStateException when getMapAsync runs
        // off the main thread.
        if (map.view == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (isAdded()) {
                callback.onMapReady(map);
            }
        });
    }
}
