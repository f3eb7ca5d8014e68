/*
 * Starts a manual trip for the car named in the fragment arguments when the user presses the
 * single button, closing the hosting activity on success. The car id and sttype come from the
 * arguments, the access key from the "IDvalue" preferences. With sttype "autoini" the press first
 * cancels the car's automatic trip and sends the start request only after a success reply; any
 * other sttype sends the start request directly.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManualStartFragment extends Fragment {
    private String carid;
    private Button start_trip;
    private String email, acckey;
    /**
     * Defaults to "nn" so the equals call in the click handler has a non-null receiver even when
     * no arguments are passed.
     */
    private String sttype = "nn";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_start, container, false);
        start_trip = view.findViewById(R.id.start_trip);
        Bundle bundle = getArguments();

        if (bundle != null) {
            carid = bundle.getString("carId");
            sttype = bundle.getString("sttype");
            // A bundle without the key yields null, which is replaced so sttype.equals in the
            // click handler cannot throw.
            if (sttype == null) {
                sttype = "nn";
            }
        }
        SharedPreferences readid = getActivity()
                .getSharedPreferences(
                        "IDvalue", Context.MODE_PRIVATE);
        email = readid.getString("UserEmail", "");
        // Read once per view creation; every request in the click handler sends this copy of the
        // key.
        acckey = readid.getString("acckey", "");
        Tools.getInternetState(getActivity());
        start_trip.setOnClickListener(v -> {
            if (sttype.equals("autoini")) {
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("cancelling automatic trip");
                pd.setCancelable(false);
                // Not cancelable, so the user cannot press the button again while the cancel
                // request runs.
                pd.show();
                Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                        .cancelAutoTripNow(carid, acckey);
                callapi.enqueue(new Callback<TripStatusModel>() {
                    @Override
                    public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // Only a success reply goes on to start the trip; a null body or another
                        // status just closes the dialog silently.
                        if (response.body() != null && response.body().getStatus().equals("success")) {
                            ProgressDialog pd = new ProgressDialog(getActivity());
                            pd.setMessage("Starting your trip..");
                            pd.setCancelable(false);
                            pd.show();
                            // Seconds since the epoch taken after the cancel reply arrives, e.g.
                            // 1700000000123 ms becomes 1700000000; Integer.valueOf would throw if
                            // the seconds count ever exceeded the int range.
                            int st_timestamp = Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L));
                            Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                                    .startTripNow(acckey, carid, "manual",st_timestamp);
                            callapi.enqueue(new Callback<TripStatusModel>() {
                                @Override
                                public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // getActivity is checked because the reply may arrive after
                                    // the fragment is detached.
                                    if (response.body() != null && response.body().getStatus().equals("success") && getActivity() != null) {
                                        getActivity().finish();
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
                    }

                    @Override
                    public void onFailure(Call<TripStatusModel> call, Throwable t) {

                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // The "#stopetriperror" tag marks a failed cancel, unlike
                        // "#starttriperror" for a failed start.
                        Log.e("#stopetriperror", String.valueOf(t.getMessage()));
                        Toast.makeText(getActivity(), "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("Starting your trip..");
                pd.setCancelable(false);
                pd.show();
                // Here the start time is taken at the moment of the press, since no cancel request
                // comes first.
                int st_timestamp = Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L));
                Call<TripStatusModel> callapi = Retro.getwebClient().create(APIInterface.class)
                        .startTripNow(acckey, carid, "manual",st_timestamp);
                callapi.enqueue(new Callback<TripStatusModel>() {
                    @Override
                    public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // A non-success reply leaves the activity open so the user can press
                        // again.
                        if (response.body() != null && response.body().getStatus().equals("success") && getActivity() != null) {
                            getActivity().finish();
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
        });
        return view;
    }


}
