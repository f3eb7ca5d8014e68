/*
 * Runs a dialog where the user picks one of their stored vehicles and switches its parking mode on
 * or off through the web API. The vehicle list is read as JSON from shared preferences and handed
 * to setDrivers, which fills the spinner. Each selection stores carid and calls getParkingInfo,
 * which sets the switch image, button colour and label from the server's answer. The button label
 * is the only record of the current state: setPakingLock reads it to choose 1 or 0 and, on
 * success, fetches the info again to redraw the screen. One non-cancelable loading dialog is shown
 * around every request.
 */
package io.carx.CarX.ui.parkinglock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.shareTrips.TripStatusModel;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkingLock extends Dialog {
    /**
     * Host activity, used as the context for the loading dialog, shared preferences, toasts and
     * the spinner adapter.
     */
    public Activity c;
    private TextView ignitionOnAlert;
    private ImageView parkingimage;
    private CardView setbutton;
    private TextView setbuttontext;
    /**
     * Vehicles parsed from preferences. Spinner positions index straight into this list, because
     * setDrivers builds the name list in the same order.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    private Spinner spin;
    private ArrayList<String> namelist;
    /**
     * Maps a car id, as a decimal string, to the vehicle name shown in the spinner.
     */
    private HashMap<String, String> drivers;
    /**
     * Id of the selected vehicle, set in onItemSelected. It stays null until a vehicle that isn't
     * suspended is selected, and both requests send it.
     */
    private String carid;
    /**
     * Loading dialog shared by both requests. Each callback dismisses it only if it is still
     * showing.
     */
    AlertDialog dialog;

    public ParkingLock(Activity activity) {
        super(activity);
        c = activity;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parking_lock_dash);
        LayoutInflater inflater=getLayoutInflater();
        View Loadingdialog=inflater.inflate(R.layout.new_progressbar,null);
        // Built before initComp runs, because the first spinner selection made there already calls
        // getParkingInfo, which shows this dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(c).setView(Loadingdialog).setCancelable(false);
        dialog=builder.create();
        dialog.setMessage(c.getString(R.string.newvehfrg_loading));
        initComp();
    }

    private void initComp(){
        spin=findViewById(R.id.namespinner);
        parkingimage=findViewById(R.id.parkingStatus);
        setbutton=findViewById(R.id.setbutton);
        setbuttontext=findViewById(R.id.setbuttontext);
        ignitionOnAlert=findViewById(R.id.ignitionNoti);
        MaterialButton cancel=findViewById(R.id.cancelbtn);
        SharedPreferences sharedPreferences= c.getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
        String vehiclesresp= sharedPreferences.getString("myvehicles","");
        Gson gson=new Gson();
        Type type=new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        // An empty or missing stored string makes Gson return null, which setDrivers treats as
        // having no vehicles.
        allvehicles=gson.fromJson(vehiclesresp, type);
        drivers=new HashMap<>();
        // The listener is registered before setDrivers attaches the adapter, so the default
        // selection made there reaches it and loads the state of the first usable vehicle.
        setSpinner();
        setDrivers(allvehicles);
        setbutton.setOnClickListener(view -> {
            // Only getParkingInfo writes the label. "Turn ON parking mode" means parking is off,
            // so 1 is sent; any other label, such as the Turn OFF one, sends 0.
            if(setbuttontext.getText().toString().equals("Turn ON parking mode"))setPakingLock(1);
            else setPakingLock(0);

        });
        cancel.setOnClickListener(view -> dismiss());
    }

    /**
     * Sends the new parking status (1 on, 0 off) for carid. A "success" reply calls
     * getParkingInfo, so the screen shows the server's state rather than the requested one.
     * "failure" shows a retry toast, and "warning" reveals the ignition alert, which the next
     * getParkingInfo hides again. A null body or any other status only closes the loading dialog.
     */
    public void setPakingLock(int status){
        dialog.show();
        APIInterface apiInterface=Retro.getwebClient().create(APIInterface.class);
        Call<TripStatusModel> response= apiInterface.setParking(carid,status);
        response.enqueue(new Callback<TripStatusModel>() {
            @Override
            public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                if(dialog.isShowing())dialog.dismiss();
                if(response.body()!=null)
                    switch (response.body().getStatus()){
                        case "success": getParkingInfo(carid);
                            break;
                        case "failure": Toast.makeText(c, c.getString(R.string.qradd_vehi_plstryagn), Toast.LENGTH_SHORT).show();
                            break;
                        case "warning": ignitionOnAlert.setVisibility(View.VISIBLE);
                            break;
                    }

            }

            @Override
            public void onFailure(Call<TripStatusModel> call, Throwable t) {
                if(dialog.isShowing())dialog.dismiss();
                Toast.makeText(c, c.getString(R.string.qradd_vehi_plstryagn), Toast.LENGTH_SHORT).show();
            }
        });


    }
    /**
     * Selecting a vehicle whose status is "suspended" does nothing and leaves carid and the screen
     * unchanged. Expired vehicles are kept out by the adapter's isEnabled instead.
     */
    private void setSpinner(){
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!allvehicles.get(i).getStatus().equals("suspended")) {
                    // Looks up text1 inside the spinner, that is in the view showing the current
                    // selection, and writes the vehicle name from drivers into it.
                    TextView nametextview = spin.findViewById(R.id.text1);
                    carid = String.valueOf(allvehicles.get(i).getCarId());
                    nametextview.setText(drivers.get(carid));
                    if (carid != null) {
                        try {
                            getParkingInfo(carid);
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

    /**
     * Fetches the parking state for one car. The ignition alert is hidden first so that a warning
     * from an earlier toggle doesn't linger. Only a non-null body with status "success" changes
     * the screen. Parking 1 shows the on switch, a red button and the Turn OFF label; any other
     * value shows the off switch, a green button and the Turn ON label. A network failure shows
     * the retry toast.
     */
    private void getParkingInfo(String carid){
        dialog.show();
        ignitionOnAlert.setVisibility(View.GONE);
        APIInterface apiInterface=Retro.getwebClient().create(APIInterface.class);
        Call<ParkingLocModel> response=apiInterface.parkinginfo(carid);
        response.enqueue(new Callback<ParkingLocModel>() {
            @Override
            public void onResponse(Call<ParkingLocModel> call, Response<ParkingLocModel> response) {
                if(dialog.isShowing())dialog.dismiss();

                if(response.body()!=null){
                    ParkingLocModel parkingModel=response.body();
                    if(parkingModel.getStatus().equals("success")){
                        if(parkingModel.getParking()==1){
                            parkingimage.setImageResource(R.drawable.switch_on);
                            setbutton.setBackgroundColor(Color.parseColor("#EF5350"));
                            setbuttontext.setText("Turn OFF parking mode");
                        }
                        else {
                            parkingimage.setImageResource(R.drawable.switch_off);
                            setbutton.setBackgroundColor(Color.parseColor("#66BB6A"));
                            setbuttontext.setText("Turn ON parking mode");
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ParkingLocModel> call, Throwable t) {
                if(dialog.isShowing())dialog.dismiss();
                Toast.makeText(c, c.getString(R.string.qradd_vehi_plstryagn), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Fills the spinner from the vehicle list and picks a default. Names are added in list order,
     * so adapter position i is body.get(i), which the adapter overrides and onItemSelected rely
     * on. With a null or empty list only placeholder names are stored and no adapter is attached.
     * The spinner then stays empty, nothing is selected and no request runs.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> body) {
        ArrayList<vehicledetails_output_model> notAvailable = new ArrayList<>();
        int i = 0;
        if(body==null||body.size()==0){
            namelist=new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
            return;
        }
        namelist=new ArrayList<>();
        // Rebuilt here, replacing the map made in initComp. A car id that appears twice keeps the
        // name of its last entry.
        drivers=new HashMap<>();
        for(i=0;i<body.size();i++){
            drivers.put(String.valueOf(body.get(i).getCarId()),body.get(i).getVehicle());
            namelist.add(body.get(i).getVehicle());
            if(body.get(i).getStatus().equals("suspended")){
                notAvailable.add(body.get(i));
            }
        }

        // Vehicles with status "suspended" or amc_status "expired" stay in the list. They can't be
        // picked and are drawn greyed at half opacity.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.trip_dropdown,namelist){
            @Override
            public boolean isEnabled(int position) {
                // Disable suspended or expired items
                return !body.get(position).getStatus().equals("suspended") && !body.get(position).getAmc_status().equals("expired");
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (body.get(position).getStatus().equals("suspended") || body.get(position).getAmc_status().equals("expired") ) {
                    view.setBackgroundColor(ContextCompat.getColor(c, R.color.grey_40)); // Set background color for suspended or expired items
                    view.setAlpha(0.5f); // Set transparency for suspended or expired items
                } else {
                    // Recycled views keep their earlier styling, so enabled rows set their
                    // background explicitly.
                    view.setBackgroundColor(ContextCompat.getColor(c, R.color.white)); // Set background color for enabled items
                }
                return view;
            }
        };

        // Select the first vehicle that is neither expired nor suspended
        int defaultNo = 0;
        // Counts the unusable vehicles before the first usable one. For [suspended, expired,
        // usable] the loop adds 1 twice and breaks at index 2, so index 2 is selected.
        for(vehicledetails_output_model ve:body){
            if(ve.getAmc_status().equals("expired") || ve.getStatus().equals("suspended"))
                defaultNo=defaultNo+1;
            else break;
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        // With every vehicle expired or suspended defaultNo equals the size: nothing is preselected.
        if (defaultNo < body.size()) spin.setSelection(defaultNo);
    }

}
