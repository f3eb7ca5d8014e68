/*
 * Screen that lists the geofence zones of the signed-in account. Both onCreate and onResume run
 * iniComponent. iniComponent reads the email, token, account key and stored vehicle JSON from the
 * "IDvalue" preferences, builds the car-ID-to-label map and calls generateZoneList.
 * generateZoneList fetches zones with getZonelist under a progress dialog, then either shows the
 * zonemessage card or installs a new ZoneAdapter. The add button opens geofencenewone, and coming
 * back resumes this screen and fetches again.
 */
package io.carx.CarX.ui.GeofenceNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.geofence.zone_model;
import io.carx.CarX.ui.geofence.zonelist_responsemodel;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Zonelist extends AppCompatActivity {
    private RecyclerView vehicle_recycle;
    private FloatingActionButton addbutton;
    private String email,acckey,token;
    private HashMap<String,String> vehicles_details;
    Activity activity;
    ArrayList<vehicledetails_output_model> allvehicles;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_geofence_zone_list);
        // activity must be set before iniComponent, because the preferences, dialogs and adapter
        // all use it.
        activity=this;
        getSupportActionBar().hide();

        ImageView back;
        back=findViewById(R.id.backbutton);
        back.setOnClickListener(v -> onBackPressed());
        iniComponent();
    }
    public  void iniComponent()
    {
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences("IDvalue",
                    Context.MODE_PRIVATE);
            email= sp.getString("UserEmail","");
            token= sp.getString("AuthToken","");
            acckey=sp.getString("acckey","");
            String vehicles_list=sp.getString("myvehicles","");
            Gson g=new Gson();
            // The TypeToken keeps the generic list type, which Gson needs to build
            // vehicledetails_output_model elements instead of maps.
            Type listOfMyClassObject = new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType();
            allvehicles=g.fromJson(vehicles_list,listOfMyClassObject);
        }
        addbutton=findViewById(R.id.add_button);
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Zonelist.this,geofencenewone.class);
                startActivity(intent);

            }
        });
        vehicle_recycle=findViewById(R.id.zonelistView);
        // The map is rebuilt on every call. Keys are String.valueOf of the car ID, so they must
        // match the vehicle ID strings in each zone for ZoneAdapter's chips to find a label. For
        // example, ID 12, name "Swift" and vehicle "KA01" give "12" mapped to "Swift (KA01)".
        vehicles_details=new HashMap<>();
        // No stored vehicles leaves the list null
        if (allvehicles != null) {
            for (int i = 0; i < allvehicles.size(); i++) {
                String CarID=String.valueOf(allvehicles.get(i).getCarId());
                String vehicle_name=allvehicles.get(i).getName()+" ("+allvehicles.get(i).getVehicle()+")";
                vehicles_details.put(CarID,vehicle_name);
            }
        }
        generateZoneList();
    }

    /**
     * The call needs the token and acckey that iniComponent has just read. The progress dialog
     * created here is later handed to ZoneAdapter.
     */
    public void generateZoneList( ){
        View dialogView = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.zonelis_processing));
        dialog.show();

        APIInterface apiInterface= Retro.getLocalClient(token).create(APIInterface.class);
        Call<zonelist_responsemodel> call=apiInterface.getZonelist(acckey);
        call.enqueue(new Callback<zonelist_responsemodel>() {
            @Override
            public void onResponse(@NonNull Call<zonelist_responsemodel> call, @NonNull Response<zonelist_responsemodel> response) {
                if(dialog.isShowing())
                    dialog.dismiss();
                // A null body from a non-2xx response or empty reply shows the zonelis_zonegennull
                // message through showdialog.
                if(response.body()==null){
                    showdialog(activity.getString(R.string.zonelis_zonegennull));
                } else if(response.body().getStatus().equals("success")){
                    try{
                        // A new layout manager is set on each successful load, and any exception
                        // in this block is swallowed.
                        CardView NoZone=findViewById(R.id.zonemessage);
                        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(activity);
                        vehicle_recycle.setLayoutManager(linearLayoutManager);
                        ArrayList<zone_model> arrayList = response.body().getData().getOutput();
                        // An empty list only shows the zonemessage card. A non-empty list hides
                        // the card and installs a fresh ZoneAdapter over this response's list.
                        if(arrayList.size()==0){
                            NoZone.setVisibility(View.VISIBLE);
                        }
                        else{
                            NoZone.setVisibility(View.GONE);
                            ZoneAdapter geozone_Adapter = new ZoneAdapter(activity, arrayList,email,acckey,dialog,vehicles_details);
                            vehicle_recycle.setAdapter(geozone_Adapter);
                        }
                    }
                    catch (Exception e){

                    }

                } else if(response.body()!=null&&"Unauthorized token".equals(response.body().getMessage())){
                    openSignin();
                }
                else{
                    showdialog(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<zonelist_responsemodel> call, @NonNull Throwable t) {
                if(dialog.isShowing())
                    dialog.dismiss();
                ferror_model fError = new ferror_model();
                fError.setEmail(email);
                fError.setError(t.toString());
                new ServerIssueDialog(activity, fError).show();

            }
        });


    }
    public void openSignin(){
        startActivity(new Intent(activity, Signin.class));
    }
    /**
     * Wraps the message with the user's email in an ferror_model and shows it in
     * ServerTimeoutDialog.
     */
    public void showdialog(String msg){
        ferror_model fError = new ferror_model();
        fError.setEmail(email);
        fError.setError(msg);
        new ServerTimeoutDialog(activity, fError).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        iniComponent();
    }
}
