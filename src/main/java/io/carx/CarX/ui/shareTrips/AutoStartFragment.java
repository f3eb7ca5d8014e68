/*
 * Lets the user pick a start and a destination with two Places autocomplete widgets, then asks the
 * server to run an automatic trip between them for the car named in the fragment arguments.
 * onCreateView reads the car id and sttype from the arguments and the access key from the
 * "IDvalue" preferences, then initComp wires every widget. Each place selection writes an address
 * and a lat/lng/address JSON object into fields that the swap and start buttons later read. The
 * start button sends requests only when both addresses are set; with sttype "autoini" it first
 * cancels the car's automatic trip and starts only after a success reply, otherwise it starts
 * directly. A successful start reply closes the hosting activity.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoStartFragment extends Fragment {
    private View root;
    private String carId;
    /**
     * Filled by the source widget's listener with the keys lat, lng and address and sent as-is to
     * autoTripNow; it stays an empty object until a place is picked or swapped in.
     */
    private JSONObject start_location = new JSONObject();
    private JSONObject stop_location = new JSONObject();
    private EditText etPlace;
    private EditText destPlace;
    /**
     * Copied into the JSON objects on selection; the requests themselves read only the JSON
     * objects and the address strings.
     */
    private double from_lat, from_lng, to_lat, to_lng;
    private String from_address, to_address;
    private Button start_trip;
    private TextView empty_warning;
    /**
     * Decides the start button's path; when the fragment has no arguments it stays null, which the
     * button treats like any value other than "autoini".
     */
    private String sttype;
    private ImageView swap;
    private String email, acckey;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initComp finds every view through root, so it must be inflated
        // before initComp runs.
        root = inflater.inflate(io.carx.CarX.R.layout.fragment_auto_start, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            carId = bundle.getString("carId");
            sttype = bundle.getString("sttype");
            // An arguments bundle without the key gives null here, replaced by "nn" so the value
            // is never null once arguments exist.
            if (sttype == null) {
                sttype = "nn";
            }
        }
        // The access key is read once per view creation, and every request sends this copy.
        SharedPreferences readid = getActivity()
                .getSharedPreferences(
                        "IDvalue", Context.MODE_PRIVATE);
        email = readid.getString("UserEmail", "");
        acckey = readid.getString("acckey", "");
        Tools.getInternetState(getActivity());
        initComp();
        return root;
    }

    private void initComp() {
        start_trip = root.findViewById(R.id.start_trip);
        empty_warning = root.findViewById(R.id.error_msg);
        swap = root.findViewById(R.id.swap);
        String apiKey = getString(R.string.google_places_key);

        // Setup Places Client
        if (!Places.isInitialized()) {
            // The Places SDK must be initialized with the key before the autocomplete widgets can
            // search; the guard skips a second initialization when the fragment is shown again.
            Places.initialize(requireActivity().getApplicationContext(), apiKey);
        }

        // Create a new Places client instance.
        Places.createClient(requireActivity().getApplicationContext());


        // The autocomplete widgets are declared as child fragments in this layout, so they are
        // found through the child fragment manager; requireView throws if the child has no view
        // yet.
        AutocompleteSupportFragment autocompleteSupportFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(io.carx.CarX.R.id.toll_from);

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteSupportFragment.requireView().setBackgroundResource(R.drawable.white_background);
        // Reaches the search box inside the Places widget by the library's own id so its hint and
        // text size can be changed.
        etPlace = (EditText) autocompleteSupportFragment.requireView().findViewById(R.id.places_autocomplete_search_input);
        etPlace.setHint("Select source City");
        etPlace.setTextSize(14);
        // Specify the types of place data to return.
        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {
                from_address = place.getAddress();
                LatLng latLng = place.getLatLng();
                from_lat = latLng.latitude;
                from_lng = latLng.longitude;
                // Hides the warning once any field is chosen, even if the other one is still
                // empty; the start button shows it again if so.
                empty_warning.setVisibility(View.GONE);
                try {
                    // put overwrites the same three keys, so picking again replaces the old place
                    // rather than adding to it.
                    start_location.put("lat", from_lat);
                    start_location.put("lng", from_lng);
                    start_location.put("address", from_address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Status status) {
                Log.i("Geolocation", "An error occurred: " + status);
            }
        });

        AutocompleteSupportFragment autocompleteSupportFragment2 = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(io.carx.CarX.R.id.toll_to);

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteSupportFragment2.requireView().setBackgroundResource(R.drawable.white_background);
        destPlace = (EditText) autocompleteSupportFragment2.requireView().findViewById(R.id.places_autocomplete_search_input);
        destPlace.setHint("Select destination City");
        destPlace.setTextSize(14);
        // Specify the types of place data to return.
        autocompleteSupportFragment2.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        autocompleteSupportFragment2.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {
                to_address = place.getAddress();
                LatLng latLng = place.getLatLng();
                to_lat = latLng.latitude;
                to_lng = latLng.longitude;
                empty_warning.setVisibility(View.GONE);
                try {
                    // Same pattern as the source listener, writing the destination object that
                    // autoTripNow sends as the stop location.
                    stop_location.put("lat", to_lat);
                    stop_location.put("lng", to_lng);
                    stop_location.put("address", to_address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Status status) {
                Log.i("Geolocation", "An error occurred: " + status);
            }
        });
        // The visible text, the two addresses and the two JSON locations are exchanged together.
        swap.setOnClickListener(view -> {
            // If only the source was chosen, a swap moves it to the destination side, and the
            // start button still refuses because from_address becomes null.
            String from = etPlace.getText().toString();
            String to = destPlace.getText().toString();
            etPlace.setText(to);
            destPlace.setText(from);
            // Exchanging the object references is enough because the start button reads these
            // fields when it builds its call.
            JSONObject location = start_location;
            start_location = stop_location;
            stop_location = location;
            String address = from_address;
            from_address = to_address;
            to_address = address;

        });
        start_trip.setOnClickListener(view -> {
            // TextUtils.isEmpty treats null and "" alike, so an unpicked field or a place with no
            // address both show the warning instead of sending.
            if (!TextUtils.isEmpty(from_address) && !TextUtils.isEmpty(to_address)) {
                if ("autoini".equals(sttype)) {
                    ProgressDialog pd = new ProgressDialog(getActivity());
                    pd.setMessage("cancelling automatic trip");
                    // The dialog cannot be dismissed by the user, so the button cannot be pressed
                    // again while a request is in flight.
                    pd.setCancelable(false);
                    pd.show();
                    Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                            .cancelAutoTripNow(carId, acckey);
                    callapi.enqueue(new Callback<TripStatusModel>() {
                        @Override
                        public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Only a success reply leads to the start request; a null body or any
                            // other status just closes the dialog with no message.
                            if (response.body() != null && response.body().getStatus().equals("success")) {
                                ProgressDialog pd = new ProgressDialog(getActivity());
                                pd.setMessage("Trip will start automatically");
                                pd.setCancelable(false);
                                pd.show();
                                Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                                        .autoTripNow(acckey, carId, start_location, stop_location);
                                callapi.enqueue(new Callback<TripStatusModel>() {
                                    @Override
                                    public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        // getActivity is checked because the reply can arrive
                                        // after the fragment is detached, when requireActivity
                                        // would throw.
                                        if (response.body() != null && response.body().getStatus().equals("success") && getActivity() != null) {
                                            requireActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<TripStatusModel> call, Throwable t) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        // Distinct log tags separate start failures here from
                                        // cancel failures in the outer callback.
                                        Log.e("#starttriperror", String.valueOf(t.getMessage()));
                                        Toast.makeText(getActivity(), "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<TripStatusModel> call, Throwable t) {

                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Log.e("#stopetriperror", String.valueOf(t.getMessage()));
                            Toast.makeText(getActivity(), "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Any sttype other than "autoini" skips the cancel step and requests the
                    // automatic start at once.
                    ProgressDialog pd = new ProgressDialog(getActivity());
                    pd.setMessage("Trip will start automatically");
                    pd.setCancelable(false);
                    pd.show();
                    Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                            .autoTripNow(acckey, carId, start_location, stop_location);
                    callapi.enqueue(new Callback<TripStatusModel>() {
                        @Override
                        public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            // A non-success reply only closes the dialog, leaving the user on this
                            // screen to try again.
                            if (response.body() != null && response.body().getStatus().equals("success") && getActivity() != null) {
                                requireActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripStatusModel> call, Throwable t) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            Log.e("#starttriperror", String.valueOf(t.getMessage()));
                            Toast.makeText(getActivity(), "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                empty_warning.setVisibility(View.VISIBLE);
            }
        });
    }
}
