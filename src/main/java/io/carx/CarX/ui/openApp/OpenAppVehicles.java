/*
 * Lists demo vehicles that the server returns for the stored account key. When the view is
 * created, a loading dialog is shown and the key is posted to the RC-info endpoint. The background
 * callback then either shows an empty-state panel or fills the RecyclerView with one model per
 * array entry. Every view change is posted to the activity's UI thread.
 */
package io.carx.CarX.ui.openApp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.ui.RcVehicleInfoMin.NewRcVehAdapter;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAppVehicles extends Fragment {
    public View root;
    public Activity activity;
    public RecyclerView recyclerView;
    /**
     * Built and shown in onCreateView before initComponent starts the request, so the callbacks
     * always have a dialog to dismiss.
     */
    AlertDialog loading;
    /**
     * Empty-state panel, shown in place of the list when the server returns no vehicles.
     */
    private LinearLayout nocar;

    public OpenAppVehicles() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        root = inflater.inflate(R.layout.carx_rc_vehicle_info, container, false);
        // Captured first because the dialog builder below and the later callbacks need it.
        activity = getActivity();
        recyclerView = (RecyclerView) root.findViewById(R.id.rc_listView);
        final View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        loading = builder.create();
        loading.setMessage(getString(R.string.newvehfrg_loading));
        // Shown before the request starts; the two success branches, a failed request and a
        // non-2xx reply dismiss it.
        loading.show();
        // Must run after loading is assigned, since the callbacks reference it.
        initComponent();
        return root;
    }

    private void initComponent() {
        // A RecyclerView lays out nothing without a layout manager, so it is set before any
        // adapter arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "IDvalue", Context.MODE_PRIVATE);
        String email=sharedPref.getString("UserEmail", "");
        String myvehicles=sharedPref.getString("myvehicles", "");
        String token=sharedPref.getString("AuthToken", "");
        // A missing key falls back to an empty string, which is still posted.
        String acckey=sharedPref.getString("acckey", "");
        nocar=(LinearLayout) root.findViewById(R.id.nocar);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)  // Set connection timeout to 30 seconds
                .writeTimeout(30, TimeUnit.SECONDS)    // Set write timeout to 30 seconds
                .readTimeout(30, TimeUnit.SECONDS)      // Set read timeout to 30 seconds
                .build();
        RequestBody formBody = new FormBody.Builder()
                .add("acckey", acckey)
                .build();
        // The web_ip string resource is used as a prefix directly followed by the API path.
        Request request = new Request.Builder()
                .url(getString(R.string.web_ip)+"api/featchDemoVehicleRcInfo")
                .post(formBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // Asynchronous: the callbacks run on an OkHttp worker thread, so every UI change below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Also called directly from onResponse for non-2xx replies, so both failure kinds
                // show the same toast.
                activity.runOnUiThread(() -> {
                    loading.dismiss();
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, Response response) throws IOException {
                // A non-2xx response is closed unread and reported as a failed request.
                if (!response.isSuccessful()) {
                    response.close();
                    // The status message becomes the exception message; the toast text does not
                    // include it.
                    onFailure(call, new IOException(response.message()));
                } else {
                    // string() reads and closes the body in one step.
                    String responseText =response.body().string();
                    try {
                        JSONObject jsonObject=  new JSONObject(responseText);
                        // getJSONArray throws if "response" is missing or is not an array; the
                        // catch below handles it.
                        JSONArray jsonArray = jsonObject.getJSONArray("response");
                        if (jsonArray.length() == 0) {
                            Log.e("Empty Array", "No vehicles found");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    // Swaps the list for the empty-state panel; for example,
                                    // {"response":[]} ends here.
                                    nocar.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            });
                        }else{
                            ArrayList<vehicledetails_output_model> allvehicles = new ArrayList<>();
                            // Each element needs an int carId and string vehicle and vtype fields;
                            // one missing key throws, and the whole list is dropped in the catch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                int carId = jsonObj.getInt("carId");
                                String vehicle = jsonObj.getString("vehicle");
                                String vtype = jsonObj.getString("vtype");
                                vehicledetails_output_model dat = new vehicledetails_output_model();
                                dat.setVehicle(vehicle);
                                dat.setVtype(vtype);
                                dat.setCarId(carId);
                                allvehicles.add(dat);
                            }
                            // The adapter is created on the UI thread with the list that was fully
                            // built on the worker thread, so the list is not changed after it is
                            // handed over.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    NewRcVehAdapter rcVehAdapter = new NewRcVehAdapter(activity, allvehicles);
                                    recyclerView.setAdapter(rcVehAdapter);
                                }
                            });

                        }

                    } catch (Exception e) {
                        // Parse errors are only logged; nothing is shown to the user.
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
