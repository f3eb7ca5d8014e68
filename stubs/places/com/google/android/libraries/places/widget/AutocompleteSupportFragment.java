package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Places SDK's AutocompleteSupportFragment: a fragment showing one plain
 * single-line search field (id places_autocomplete_search_input, which the app restyles). There is
 * no network search: the host or a test hands over the chosen place with selectPlace(Place).
 */
public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        searchInput = new EditText(requireContext());
        // The id is the app's (merged) resource id, looked up by name.
        searchInput.setId(getResources().getIdentifier("places_autocomplete_search_input", "id",
                requireContext().getPackageName()));
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(searchInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchInput = null;
    }

    public void setPlaceFields(@NonNull List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setOnPlaceSelectedListener(@Nullable PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(@Nullable CharSequence text) {
        if (searchInput != null) {
            searchInput.setText(text);
        }
    }

    /**
     * Delivers a chosen place as the SDK widget does after a search: the field shows its name and
     * the listener gets the place with only the fields asked for in setPlaceFields.
     */
    public void selectPlace(@NonNull Place place) {
        setText(place.getName());
        if (listener == null) {
            return;
        }
        Place.Builder asked = Place.builder();
        if (placeFields.contains(Place.Field.ID)) {
            asked.setId(place.getId());
        }
        if (placeFields.contains(Place.Field.NAME)) {
            asked.setName(place.getName());
        }
        if (placeFields.contains(Place.Field.ADDRESS)) {
            asked.setAddress(place.getAddress());
        }
        if (placeFields.contains(Place.Field.LAT_LNG)) {
            asked.setLatLng(place.getLatLng());
        }
        listener.onPlaceSelected(asked.build());
    }
}
