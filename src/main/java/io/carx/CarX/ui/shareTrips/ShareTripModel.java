/*
 * Fetches the user's vehicles from the server, normalizes each record and publishes the list
 * through a LiveData that screens observe. makeApiCall reads the auth token and access key from
 * the "IDvalue" preferences, sends the request and, on reply, updates views of the passed activity
 * directly (refresh spinner, no-car panel, add-vehicle button) as well as posting the list. A null
 * body or an "Unauthorized token" message sends the user to sign-in through openSignin, which uses
 * the activity stored by makeApiCall, so makeApiCall must run before it. Other non-success replies
 * and transport failures show server error dialogs carrying the user's email and the error text.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.home.AllVehicleResData;
import io.carx.CarX.ui.home.VehicleModel;
import io.carx.CarX.ui.home.allvehicle_resp_model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareTripModel extends ViewModel {
    /**
     * Receives a new list after each successful fetch with vehicles and null after a transport
     * failure; it is left unchanged when the server reports no vehicles.
     */
    private MutableLiveData<ArrayList<VehicleModel>> vehiclelist = new MutableLiveData<>();
    /**
     * Stored by makeApiCall only so openSignin has an activity to start from.
     */
    Activity act;

    public MutableLiveData<ArrayList<VehicleModel>> getVehicleListObserver() {
        return vehiclelist;
    }

    public void makeApiCall(Activity activity) {

        act = activity;
        SharedPreferences readid = activity
                .getSharedPreferences(
                        "IDvalue", Context.MODE_PRIVATE);

        String email = readid.getString("UserEmail", "");
        String authToken = readid.getString("AuthToken", "");
        String acckey = readid.getString("acckey", "");

        // The auth token configures the client while the access key goes in the request itself.
        Call<allvehicle_resp_model> callapi = Retro.getLocalClient(authToken).create(APIInterface.class)
                .getvehicles(acckey);
        callapi.enqueue(new Callback<allvehicle_resp_model>() {
            @Override
            public void onResponse(Call<allvehicle_resp_model> call, Response<allvehicle_resp_model> response) {
                // A reply for a screen that is gone (rotated or closed) is dropped; the screen
                // that replaced it asks again.
                if (activity.isDestroyed()) {
                    return;
                }
                // Retrofit leaves the body null for non-2xx replies, so any HTTP error status also
                // leads to the sign-in screen.
                if (response.body() == null) {
                    openSignin();
                } else if (response.body().getStatus().toString().equals("success")) {
                    AllVehicleResData data2 = response.body().getData();
                    // Any exception during processing, such as a missing view, is logged and
                    // nothing is posted.
                    try {
                        ArrayList<VehicleModel> output = data2.getOutput();
                        ArrayList<VehicleModel> list = new ArrayList<>();
                        Activity context1 = activity;
                        ExtendedFloatingActionButton addcar = context1.findViewById(R.id.addvehicle_fab);
                        SwipeRefreshLayout sref = context1.findViewById(R.id.swipeRefresh);
                        // Stops the pull-to-refresh spinner whether or not vehicles were returned.
                        if (sref != null) {
                            if (sref.isRefreshing()) {
                                sref.setRefreshing(false);
                            }
                        }
                        // Current time in seconds, the unit the vehicle date is compared in.
                        long curtime = System.currentTimeMillis() / 1000L;
                        if (output != null && output.size() > 0) {
                            sref.setVisibility(View.VISIBLE);
                            LinearLayout nocar = context1.findViewById(R.id.nocar);
                            nocar.setVisibility(View.GONE);
                            for (int k = 0; k < output.size(); k++) {
                                VehicleModel vehicleModel = output.get(k);

                                double lat = 0.0;
                                double lon = 0.0;
                                // Default position [0.0, 0.0] used when the record has no location
                                // or its first element is null.
                                List<Double> geolocation = Arrays.asList(lat,lon);
                                if(vehicleModel.getLastlocation()!=null)
                                    if(vehicleModel.getLastlocation().get(0)!=null)
                                        geolocation = vehicleModel.getLastlocation();

                                String name = "";
                                if(vehicleModel.getName()!=null)
                                    name = vehicleModel.getName();

                                String carid = "";
                                if(vehicleModel.getCarId()!=null)
                                    carid = vehicleModel.getCarId();

                                String vehicle = "";
                                if(vehicleModel.getVehicle()!=null)
                                    vehicle = vehicleModel.getVehicle();

                                int lastposdatelong = 0;
                                boolean iscaractive = false;
                                if (vehicleModel.date() != null) {
                                    try {
                                        String lastposdate = vehicleModel.date();
                                        // The date may arrive with a fraction; e.g. "6000.7" gives
                                        // 6000, and with curtime 10000 the difference 4000 exceeds
                                        // 3600, so the car counts as inactive.
                                        lastposdatelong = (int) Float.parseFloat(lastposdate);
                                        long diff = curtime - lastposdatelong;
                                        if (diff <= 3600)
                                            iscaractive = true;
                                    } catch (Exception e) {
                                        // An unparsable date counts as inactive and is stored as
                                        // "0".
                                        iscaractive = false;
                                        lastposdatelong = 0;
                                        e.printStackTrace();
                                    }
                                }

                                // Missing status and type fall back to "Inactive" and "Car" so the
                                // list never carries null for them.
                                String status;
                                if (vehicleModel.getStatus() == null)
                                    status = "Inactive";
                                else
                                    status = vehicleModel.getStatus();

                                String type;
                                if (vehicleModel.getVtype() == null)
                                    type = "Car";
                                else
                                    type = vehicleModel.getVtype();

                                String org = "";
                                if (vehicleModel.getOrg() != null)
                                    org = vehicleModel.getOrg();

                                if(vehicleModel.getLastlocation()!=null && vehicleModel.getLastlocation().get(0)!=null)
                                    geolocation = vehicleModel.getLastlocation();

                                int ignition = vehicleModel.getIgnition();

                                String statechange = "";
                                if(vehicleModel.getStatechange()!=null)
                                    statechange = vehicleModel.getStatechange();

                                // A car not heard from within the last hour is shown with ignition
                                // 0, whatever the server reported.
                                if (!iscaractive)
                                    ignition = 0;

                                int mileage = vehicleModel.getMileage();
                                int share_trip = vehicleModel.getShare_trip();
                                String sttype = vehicleModel.getSt_type();

                                // A fresh model is built so that the published list carries only
                                // the defaulted values; the date is written back as whole seconds,
                                // e.g. "6000".
                                VehicleModel vmodel = new VehicleModel();
                                vmodel.setName(name);
                                vmodel.setCarId(carid);
                                vmodel.setVehicle(vehicle);
                                vmodel.setDate(String.valueOf(lastposdatelong));
                                vmodel.setStatus(status);
                                vmodel.setVtype(type);
                                vmodel.setlastlocation(geolocation);
                                vmodel.setOrg(org);
                                vmodel.setIgnition(ignition);
                                vmodel.setStatechange(String.valueOf(statechange));
                                vmodel.setMileage(mileage);
                                vmodel.setShare_trip(share_trip);
                                vmodel.setSt_type(sttype);
                                list.add(vmodel);
                            }
                            // postValue hands the list to observers on the main thread; if several
                            // posts come before delivery, only the last is seen.
                            vehiclelist.postValue(list);
                        } else {
                            // With no vehicles the list and add button are hidden and the no-car
                            // panel is shown instead.
                            sref.setVisibility(View.GONE);
                            addcar.hide();
                            LinearLayout nocar = context1.findViewById(R.id.nocar);
                            nocar.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        Log.e("@#Exceptionhome", " " + e.getMessage());
                    }
                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    // Any other non-success reply opens the timeout dialog with the raw response
                    // as the error text.
                    Log.e("@@REsponse@@", "zero vech data");
                    ferror_model model = new ferror_model();
                    model.setEmail(email);
                    model.setError(response.toString());
                    ServerTimeoutDialog dialog = new ServerTimeoutDialog(activity, model);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<allvehicle_resp_model> call, Throwable t) {
                // As with onResponse, a failure for a destroyed activity is ignored so no dialog
                // is attached to it.
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    // Posting null tells observers the fetch failed, so they must handle a null
                    // list.
                    vehiclelist.postValue(null);
                    Log.e("@@resPonse", String.valueOf(t));

                    ferror_model model = new ferror_model();
                    model.setEmail(email);
                    model.setError(String.valueOf(t.toString()));
                    ServerIssueDialog dialog = new ServerIssueDialog(activity, model);
                    dialog.show();

                } catch (Exception e) {
                    Log.e("exception", e.getMessage());
                }
            }
        });
    }

    /**
     * Depends on act set by makeApiCall; called before it, act is null and the Intent has no
     * context.
     */
    public void openSignin() {
        Intent intent = new Intent(act, Signin.class);
        act.startActivity(intent);
    }
}
