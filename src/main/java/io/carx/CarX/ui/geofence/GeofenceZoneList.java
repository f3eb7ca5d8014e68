/*
 * Shows the account's geofence zones in a list fetched from the server. onCreateView inflates the
 * layout, then iniComponent reads login values and the cached vehicle list from the "IDvalue"
 * preferences, builds a car-id-to-label map and calls generateZoneList. That request runs behind a
 * modal loader. On success it hands the zones, the map and the root view to geozone_Adapter, or
 * shows the empty-list card when there are none. Other outcomes end in an error dialog or the
 * sign-in screen.
 */
package io.carx.CarX.ui.geofence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceZoneList extends Fragment {

    private String email,token,acckey;
    private View root;
    ArrayList<vehicledetails_output_model> allvehicles;
    Activity activity;
    /**
     * Maps a car id as text to a "name (vehicle)" label, which the adapter uses for the vehicle
     * chips.
     */
    private HashMap<String,String> vehicles_details;
    private RecyclerView vehicle_recycle;



    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // root must be set before iniComponent, which finds the RecyclerView in it; the response
        // callback later finds the empty-list card through it too.
        root = inflater.inflate(R.layout.fragment_geofence_zone_list, container, false);
        iniComponent();
        return root;
    }



    public void iniComponent() {

        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = sharedPreferences.getString("UserEmail", "");
        token = sharedPreferences.getString("AuthToken", "");
        acckey=sharedPreferences.getString("acckey", "");
        String vehiclelist = sharedPreferences.getString("myvehicles", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // Gson returns null for the empty string that a missing "myvehicles" entry yields, hence
        // the fallback to an empty list on the next line.
        allvehicles = gson.fromJson(vehiclelist, type);
        if (allvehicles == null) allvehicles = new ArrayList<>();
        // activity must be assigned before generateZoneList, which builds the loader and the error
        // dialogs from it.
        activity=getActivity();
        vehicle_recycle = root.findViewById(R.id.zonelistView);

        vehicles_details= new HashMap<String, String>();

        // Example: car id 12, name "Van" and vehicle "KA01" add the entry "12" -> "Van (KA01)"; a
        // repeated car id overwrites the earlier label.
        for(int i = 0; i<allvehicles.size(); i++){
            final String vech_id=String.valueOf(allvehicles.get(i).getCarId());
            final String vech_details = allvehicles.get(i).getName()+" ("+allvehicles.get(i).getVehicle()+")";

            vehicles_details.put(vech_id,vech_details);
        }

        generateZoneList();
    }


    public void generateZoneList() {

        View apploader = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder creatorz = new AlertDialog.Builder(activity);
        creatorz.setView(apploader);
        final AlertDialog loader = creatorz.create();
        loader.setMessage("Processing..");
        loader.show();
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<zonelist_responsemodel> call = apiInterface.getZonelist(acckey);
        // On Android, Retrofit delivers both callbacks on the main thread, so they may change
        // views directly.
        call.enqueue(new Callback<zonelist_responsemodel>() {

            @Override
            public void onResponse(Call<zonelist_responsemodel> call, Response<zonelist_responsemodel> response) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                // Retrofit leaves body() null for non-2xx statuses as well as for empty replies.
                if (response.body() == null) {
                    showdialog("generateZonelist responds null");
                }
                else {
                    // Only a status of exactly "success" fills the list. Otherwise an
                    // "Unauthorized token" message opens sign-in, and any other reply is logged
                    // and its HTTP status message is shown.
                    if (response.body().getStatus().equals("success")) {
                        // Exceptions while reading the data or building the list are only logged,
                        // and the list is left as it was.
                        try {
                            CardView maintenancemsg = root.findViewById(R.id.zonemessage);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            vehicle_recycle.setLayoutManager(layoutManager);
                            ArrayList<zone_model> gets = response.body().getData().getOutput();

                            // With no zones, the zonemessage card is shown instead of attaching an
                            // adapter; the adapter shows the same card after the last zone is
                            // deleted, which is why it gets root.
                            if (gets.size() == 0) {
                                maintenancemsg.setVisibility(View.VISIBLE);

                            } else {
                                maintenancemsg.setVisibility(View.GONE);
                                geozone_Adapter adapter = new geozone_Adapter(getContext(), gets,email,acckey,root,vehicles_details);
                                vehicle_recycle.setAdapter(adapter);
                            }

                        } catch (Exception e) {Log.e("@#Exception", " " + e);}

                    } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {openSignin();
                    } else {Log.e("@@REsponse@@","zero vech data");showdialog(response.message());}
                }

            }

            @Override
            public void onFailure(Call<zonelist_responsemodel> call, Throwable t) {
                // Network errors and replies that could not be converted are reported, with the
                // throwable text and the user's email, through ServerIssueDialog.
                Log.e("lessss", String.valueOf(t.getMessage()));
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                ferror_model logerror = new ferror_model();
                logerror.setEmail(email);
                logerror.setError(t.toString());
                Dialog dialog = new ServerIssueDialog(activity, logerror);
                dialog.show();

            }
        });
    }

    public void openSignin() {
        Intent openSign = new Intent(activity, Signin.class);
        startActivity(openSign);
    }
    /**
     * Reports err with the user's email through ServerTimeoutDialog; used for null bodies and
     * non-success replies.
     */
    public void showdialog(String err){
        ferror_model logerror = new ferror_model();
        logerror.setEmail(email);
        logerror.setError(err);
        Dialog dialog = new ServerTimeoutDialog(activity, logerror);
        dialog.show();
    }
}
