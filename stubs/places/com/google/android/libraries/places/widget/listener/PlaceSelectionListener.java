package com.google.android.libraries.places.widget.listener;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

/**
 * Stand-in for the Google Places SDK's PlaceSelectionListener: told when the autocomplete widget
 * has a chosen place, or when choosing failed.
 */
public interface PlaceSelectionListener {

    void onPlaceSelected(@NonNull Place place);

    void onError(@NonNull Status status);
}
