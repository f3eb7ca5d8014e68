/*
 * Dialog that lists the cached vehicles in a spinner, fetches a live location link for the chosen
 * vehicle and shares it as text. initComp reads acckey and the vehicle JSON from the "IDvalue"
 * preferences, installs the spinner listener, then calls setDrivers. setDrivers fills the names,
 * the car-id-to-name map and an adapter that disables suspended or AMC-expired vehicles, and
 * preselects the first usable one. A selection calls getShareLoc, which stores the returned link
 * in url for the share button.
 */
package io.carx.CarX.ui.liveShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveLocationShare extends Dialog {
    /**
     * Host activity, used for preferences, the loading dialog, the status dialogs and starting the
     * share chooser.
     */
    public Activity c;
    public Dialog d;
    public MaterialButton cancelbtn;
    private Spinner spin;
    private LinearLayout shareBtn;
    private LinearLayout sharebox;
    private ArrayList<String> namelist;
    ArrayList<vehicledetails_output_model> allvehicles;
    AlertDialog dialog;
    /**
     * Last link returned by getShareLoc; the share button sends this value.
     */
    String url;
    private TextView link;
    private String acckey, carid;
    /**
     * Maps a car id, as a string, to its vehicle name; filled by setDrivers and read when a
     * selection sets the spinner text.
     */
    private HashMap<String, String> drivers;

    public LiveLocationShare(Activity context) {
        super(context);
        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_location_share);
        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
        dialogBuilder.setView(dialogView);

        // Loading dialog shown by getShareLoc and dismissed in both of its callbacks.
        dialog = dialogBuilder.create();
        initComp();
    }

    private void initComp() {
        spin = findViewById(R.id.namespinner);
        cancelbtn = findViewById(R.id.cancelbtn);
        shareBtn = findViewById(R.id.share);
        link = findViewById(R.id.link);
        sharebox = findViewById(R.id.sharebox);
        SharedPreferences pref = c.getSharedPreferences("IDvalue", Activity.MODE_PRIVATE);
        acckey = pref.getString("acckey", "");
        String jsonvehicles = pref.getString("myvehicles", "");
        Gson gson = new Gson();
        allvehicles = gson.fromJson(jsonvehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());
        drivers = new HashMap<>();
        // Both setSpinner and setDrivers work from allvehicles in the same order, so a spinner
        // position is also an index into allvehicles.
        setSpinner();
        setDrivers(allvehicles);

        cancelbtn.setOnClickListener(view -> {
            dismiss();
        });

        shareBtn.setOnClickListener(view -> {
            // Sends the current url as plain text with a subject through the system chooser, then
            // closes this dialog.
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Location");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
            c.startActivity(Intent.createChooser(sendIntent, "Whatsapp"));
            dismiss();
        });
    }

    private void setSpinner() {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Suspended or AMC-expired vehicles are ignored here as well, so no link is
                // fetched for them.
                if (!allvehicles.get(position).getStatus().equals("suspended") && !allvehicles.get(position).getAmc_status().equals("expired")) {

                    TextView spinText = spin.findViewById(R.id.text1);
                    carid = String.valueOf(allvehicles.get(position).getCarId());
                    // Writes the name mapped to this car id into the selected row's text view.
                    spinText.setText(drivers.get(carid));
                    if (carid != null) {
                        try {
                            getShareLoc(carid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void setDrivers(ArrayList<vehicledetails_output_model> array) {
        // No adapter is set in this branch, so the spinner stays empty and the share box and link
        // are hidden.
        if (array == null || array.size() == 0) {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
            sharebox.setVisibility(View.GONE);
            link.setVisibility(View.GONE);
        } else {
            namelist = new ArrayList<>();
            drivers = new HashMap<>();
            ArrayList<vehicledetails_output_model> suspendedveh = new ArrayList<>();
            ArrayList<vehicledetails_output_model> expiredamc = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // A repeated car id overwrites the earlier name in the map, while namelist keeps
                // one entry per vehicle.
                drivers.put(String.valueOf(array.get(i).getCarId()), array.get(i).getVehicle());
                namelist.add(array.get(i).getVehicle());
                if (array.get(i).getStatus().equals("suspended")) {
                    suspendedveh.add(array.get(i));
                }
                if (array.get(i).getAmc_status().equals("expired")) {
                    expiredamc.add(array.get(i));
                }
            }

            // The suspended and AMC-expired dialogs are independent, so both can appear when the
            // list holds both kinds.
            if (suspendedveh.size() > 0) {
                SuspendedVehicleDialog cdd = new SuspendedVehicleDialog(c, suspendedveh);

                Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCancelable(true);
                cdd.show();
            }

            if (expiredamc.size() > 0) {
                AMCExpiredDialog cdd = new AMCExpiredDialog(c, expiredamc);

                Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCancelable(true);
                cdd.show();
            }

            ArrayAdapter<String> tkreasoncatadapter = new ArrayAdapter<String>(c, R.layout.trip_dropdown, namelist) {
                @Override
                public boolean isEnabled(int position) {
                    // Disabled rows cannot be picked from the dropdown; the test matches the one
                    // used by the selection listener.
                    return !array.get(position).getStatus().equals("suspended") && !array.get(position).getAmc_status().equals("expired");
                }

                @Override
                public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    // Unusable rows get a grey background at half opacity, and usable rows a white
                    // background.
                    if (array.get(position).getStatus().equals("suspended") || array.get(position).getAmc_status().equals("expired")) {
                        v.setBackgroundColor(ContextCompat.getColor(c, R.color.grey_40));
                        v.setAlpha((float) 0.5);
                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(c, R.color.white));
                    }
                    return v;
                }
            };

            tkreasoncatadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(tkreasoncatadapter);
            // Preselect the first vehicle that is neither suspended nor AMC-expired
            int i = 0;
            // With statuses expired, then active, then suspended, the loop counts the first, stops
            // at the second and selects index 1.
            for (vehicledetails_output_model data : array) {
                if ((data.getAmc_status().equals("expired") || data.getStatus().equals("suspended"))) {
                    i++;
                } else {
                    break;
                }
            }
            // With every vehicle suspended or AMC-expired i equals the size: nothing is preselected.
            if (i < array.size()) spin.setSelection(i);
        }
    }

    public void getShareLoc(String id) {
        // Shows the loading dialog until either callback of this request runs.
        dialog.setMessage(c.getString(R.string.newvehfrg_loading));
        dialog.show();
        Log.e("##Message", id);
        // Asks the web client for the link of car id id under this account's acckey.
        APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
        retrofit2.Call<ShareLoc_model> call;
        call = apiInterface.fetchShareLoc(id, acckey);
        call.enqueue(new Callback<ShareLoc_model>() {
            @Override
            public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                // An empty body hides the share box and link and shows the failure toast, leaving
                // url unchanged.
                if (response.body() == null) {
                    sharebox.setVisibility(View.GONE);
                    link.setVisibility(View.GONE);
                    Toast.makeText(c, c.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Keeps the link for the share button and shows it in the now visible box.
                url = response.body().getLink();
                sharebox.setVisibility(View.VISIBLE);
                link.setVisibility(View.VISIBLE);
                link.setText(url);
            }

            @Override
            public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }

                // A failed request hides the share controls the same way an empty body does.
                sharebox.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
                Log.e("##Message", t.toString());
                Toast.makeText(c, c.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }
}
