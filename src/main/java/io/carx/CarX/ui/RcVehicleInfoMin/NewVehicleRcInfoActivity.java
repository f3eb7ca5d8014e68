/*
 * Lists the user's saved vehicles for the registration-info screens by reading a JSON array from
 * the "myvehicles" key of the IDvalue preferences and giving it to NewRcVehAdapter.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;
import java.util.Objects;

public class NewVehicleRcInfoActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_rc_vehicle_info);
        Objects.requireNonNull(getSupportActionBar()).hide(); // hide the title bar
        activity = this;
        Tools.getInternetState(NewVehicleRcInfoActivity.this);
        recyclerView = findViewById(R.id.rc_listView);
        initComponent();
    }
    private void initComponent(){
        // The linear layout manager stacks the rows vertically, and it must be set for
        // RecyclerView to lay out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ImageView backbutton= findViewById(R.id.backbutton);
        backbutton.setOnClickListener(view -> onBackPressed());

        SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // Gson returns null for the empty default, and the check below turns that into an empty
        // list so the adapter never gets null.
        String myVehicles = sharedpreferences.getString("myvehicles", "");

        Gson gson = new Gson();
        // TypeToken keeps the element type, so Gson builds vehicledetails_output_model objects
        // rather than generic maps.
        ArrayList<vehicledetails_output_model> vehicledetails_modelArrayList = gson.fromJson(myVehicles,new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
        if (vehicledetails_modelArrayList == null) {
            vehicledetails_modelArrayList = new ArrayList<>();
        }
        NewRcVehAdapter rcVehAdapter = new NewRcVehAdapter(this,vehicledetails_modelArrayList);
        recyclerView.setAdapter(rcVehAdapter);
    }
}
