/*
 * Fetches the account's vehicles from the server with the credentials stored in the "IDvalue"
 * preferences, then rebuilds each vehicle with defaults for missing fields and publishes the
 * copies through LiveData. makeApiCall must run before openSignin or showdialog, because it stores
 * the activity they use. On success it also sets the home screen's counters, swipe refresh state
 * and empty-state view directly. An "Unauthorized token" message opens sign-in and other replies
 * show a timeout dialog. A network failure posts null and shows a server issue dialog.
 */
package io.carx.CarX.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehiclesViewModel extends ViewModel {
    //variables
    Activity act;
    /**
     * Holds the rebuilt list after a successful load and null after a network failure; other
     * replies set nothing, so observers keep the previous value.
     */
    private final MutableLiveData<ArrayList<VehicleModel>> vehiclelist = new MutableLiveData<>();

    public MutableLiveData<ArrayList<VehicleModel>> getVehicleListObserver() {
        return vehiclelist;
    }

    /**
     * Reads email, auth token and account key, each defaulting to an empty string: the token
     * configures the client and the account key picks the vehicles. The activity is kept in act
     * for the later dialogs and sign-in.
     */
    public void makeApiCall(Activity activity) {
        act = activity;
        SharedPreferences userdetails = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String userid = userdetails.getString("UserEmail", "");
        String token = userdetails.getString("AuthToken", "");
        String accKey = userdetails.getString("acckey", "");
        APIInterface apiservice = Retro.getLocalClient(token).create(APIInterface.class);
        Call<allvehicle_resp_model> call = apiservice.getvehicles(accKey);

        call.enqueue(new Callback<allvehicle_resp_model>() {
            @Override
            public void onResponse(Call<allvehicle_resp_model> call, final Response<allvehicle_resp_model> response) {
                // A reply for a screen that is gone (rotated or closed) is dropped; the screen
                // that replaced it asks again.
                if (activity.isDestroyed()) {
                    return;
                }
                // Retrofit leaves the body null for non-2xx responses, so HTTP errors end here
                // with only a toast.
                if (response.body() == null) {
                    Toast.makeText(activity,"Request failed",Toast.LENGTH_SHORT).show();
                } else if (response.body() != null && response.body().getStatus().toString().equals("success")) {
                    AllVehicleResData result=response.body().getData();
                    try {
                        ArrayList<VehicleModel> vehiclemodlearray = result.getOutput();
                        // A vehicle with no usable last location is given the point [0.0, 0.0].
                        List<Double> current_loc = Arrays.asList(0.0,0.0);
                        ArrayList<VehicleModel> cloned_vehiclemodlearray = new ArrayList<>();
                        FloatingActionButton buttton = activity.findViewById(R.id.addvehicle_fab);
                        SwipeRefreshLayout swipeLayout = activity.findViewById(R.id.swipeRefresh);
                        /***STOP THE REFRESH ANIMATION ONCE, REQUEST IS COMPLETE*/
                        if (swipeLayout != null) {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);  // Disable the progress bar
                            }
                        }
                        // Current time in whole seconds, the unit of each vehicle's date field, so
                        // the two can be subtracted directly.
                        Long tsLong = System.currentTimeMillis() / 1000;
                        // A non-empty list shows the list and hides the empty-state view; a null
                        // or empty list takes the else branch.
                        if (vehiclemodlearray != null && vehiclemodlearray.size() > 0) {
                            swipeLayout.setVisibility(View.VISIBLE);
                            LinearLayout nocar = activity.findViewById(R.id.nocar);
                            nocar.setVisibility(View.GONE);
                            // Counts vehicles with ignition 1 that reported within the last hour.
                            int active = 0;
                            try {
                                for (int iter = 0; iter < vehiclemodlearray.size(); iter++) {
                                    VehicleModel vehicle = vehiclemodlearray.get(iter);
                                    //to get last location of the car
                                    current_loc = Arrays.asList(0.0,0.0);
                                    Double lat = 0.0;
                                    Double lon = 0.0;
                                    if (vehicle.getLastlocation() != null && vehicle.getLastlocation().get(0) != null) {
                                        current_loc = vehicle.getLastlocation();
                                    }
                                    String name = "";
                                    if (vehicle.getName() != null) {
                                        name = vehicle.getName();
                                    }
                                    String carId = "";
                                    if (vehicle.getCarId() != null) {
                                        carId = vehicle.getCarId();
                                    }
                                    String vehicletemp = "";
                                    if (vehicle.getVehicle() != null) {
                                        vehicletemp = vehicle.getVehicle();
                                    }
                                    // Stays 0 when the date is missing or not numeric, and that 0
                                    // is what the copy stores as its date.
                                    int templastupdated = 0;
                                    // 1 when the vehicle reported within the last hour
                                    int recent = 0;
                                    if (vehicle.date() != null) {
                                        try {
                                            // Parsing as a float accepts decimal strings such as
                                            // "1000.7", which the cast truncates to 1000; a parse
                                            // failure is only printed and leaves recent at 0.
                                            int lastupdated = (int) Float.parseFloat(vehicle.date());
                                            templastupdated = lastupdated;
                                            // Example: with now at 10000, a report at 6000 gives
                                            // 4000 > 3600, so it is not recent, while one at 7000
                                            // gives 3000 and is recent; exactly 3600 still counts
                                            // as recent.
                                            if (tsLong - lastupdated > 60 * 60) {
                                                recent = 0;
                                            } else {
                                                recent = 1;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // Defaults are "Inactive" for status and "Car" for type, and
                                    // other strings default to empty, so these fields in the copy
                                    // are never null.
                                    String status = "Inactive";
                                    if (vehicle.getStatus() != null) {
                                        status = vehicle.getStatus();
                                    }

                                    String vtype = "Car";
                                    if (vehicle.getVtype() != null) {
                                        vtype = vehicle.getVtype();
                                    }

                                    String org = "";
                                    if (vehicle.getOrg() != null) {
                                        org = vehicle.getOrg();
                                    }
                                    // The [0.0, 0.0] fallback replaces a null list or one whose
                                    // first entry is null.
                                    List<Double> lastlocation = current_loc;
                                    if (vehicle.getLastlocation() != null && vehicle.getLastlocation().get(0) != null) {
                                        lastlocation = vehicle.getLastlocation();
                                    }
                                    int statusnum = 0;
                                    String statechange = "";
                                    statusnum = vehicle.getIgnition();
                                    if (vehicle.getStatechange() != null) {
                                        statechange = vehicle.getStatechange();
                                    }
                                    // statusnum is used to flag the on off/ inactive
                                    if ( statusnum==1 && recent != 0) {

                                        active = active + 1;
                                    } else if (recent == 0) {
                                        statusnum = 0;
                                    }
                                    int mileage = vehicle.getMileage();
                                    // Copies go into a new list, so the response objects stay
                                    // unchanged and the published list carries the defaults.
                                    VehicleModel clonedvehicle = new VehicleModel();
                                    clonedvehicle.setName(name);
                                    clonedvehicle.setCarId(carId);
                                    clonedvehicle.setVehicle(vehicletemp);
                                    clonedvehicle.setDate(String.valueOf(templastupdated));
                                    clonedvehicle.setStatus(status);
                                    clonedvehicle.setVtype(vtype);
                                    clonedvehicle.setlastlocation(lastlocation);
                                    clonedvehicle.setOrg(org);
                                    clonedvehicle.setIgnition(statusnum);
                                    clonedvehicle.setStatechange(String.valueOf(statechange));
                                    clonedvehicle.setMileage(mileage);
                                    cloned_vehiclemodlearray.add(clonedvehicle);
                                }
                                // Everything not counted active is inactive: 5 vehicles with 2
                                // active gives 3, which is shown in the allcars field.
                                int inactive = vehiclemodlearray.size() - active;
                                // vehicles counter in the home screen
                                ((TextView) activity.findViewById(R.id.totalcars)).setText(Integer.toString(vehiclemodlearray.size()));
                                ((TextView) activity.findViewById(R.id.activecars)).setText(Integer.toString(active));
                                ((TextView) activity.findViewById(R.id.allcars)).setText(Integer.toString(inactive));
                                // An exception anywhere in the loop skips the counters and this
                                // post, so observers keep the previous list.
                                vehiclelist.postValue(cloned_vehiclemodlearray);
                            } catch (Exception ex) {
                                Log.e("@#Exceptionhome", " " + ex.getMessage());
                            }
                        } else {
                            // Empty result: the counters read zero, the list and the add button
                            // are hidden, and the no-car layout is shown.
                            swipeLayout.setVisibility(View.GONE);
                            ((TextView) activity.findViewById(R.id.totalcars)).setText("0");
                            ((TextView) activity.findViewById(R.id.activecars)).setText("0");
                            ((TextView) activity.findViewById(R.id.allcars)).setText("0");
                            buttton.hide(); //to hide the floating button
                            //displaying the no car found text
                            LinearLayout nocar = activity.findViewById(R.id.nocar);
                            nocar.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        Log.e("@#Exceptionhome", " " + ex.getMessage());
                    }
                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    //logout
                    openSignin();
                } else {
                    // Any other reply shows the timeout dialog with the HTTP status message.
                    Log.e("@@REsponse@@","zero vech data");
                    showdialog(response.message());
                }
            }

            @Override
            public void onFailure(Call<allvehicle_resp_model> call, Throwable t) {
                // Same guard as onResponse, so no dialog is shown over a destroyed activity.
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    // Posting null tells observers the load failed; the error message and user
                    // email then go into a ServerIssueDialog.
                    vehiclelist.postValue(null);
                    Log.e("@@resPonse",String.valueOf(t));
                    ferror_model firebase_model= new ferror_model();
                    //user mail id
                    firebase_model.setEmail(userid);
                    //error
                    firebase_model.setError(t.getMessage());

                    new ServerIssueDialog(activity,firebase_model).show();
                } catch (Exception e) {
                    Log.e("exception",e.getMessage());
                }
            }
        });

    }
    /**
     * Uses the activity stored by makeApiCall, so it only works after that call.
     */
    public void openSignin(){
        Intent signin= new Intent(act, Signin.class);
        act.startActivity(signin);
    }
    /**
     * Rereads the user email from preferences and shows it with the message in a
     * ServerTimeoutDialog, using the activity stored by makeApiCall.
     */
    public void showdialog(String mess){
        SharedPreferences userdetails = act.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String userid = userdetails.getString("UserEmail", "");

        ferror_model firebase_model= new ferror_model();
        firebase_model.setEmail(userid);
        //error
        firebase_model.setError(mess);
        new ServerTimeoutDialog(act,firebase_model).show();
    }
}
