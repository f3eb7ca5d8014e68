/*
 * Shows the RC and FASTag details of one vehicle and lets the user remove it from their account.
 * onCreate reads the two records and the vehicle number from the intent extras set by
 * addvehicleadapter. It fills the matching TextViews and hides each section whose record is null.
 * The remove button sends the stored access key and that vehicle number to the removevehicledata
 * endpoint through Retrofit. On a response with a body it shows a toast and goes back. When both
 * records are missing, a "no car" panel is shown instead of the details.
 */
package io.carx.CarX.ui.demoAddVehicle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_output;
import io.carx.CarX.ui.dashboard.showvehicle;
import io.carx.CarX.ui.fasttagApi.success_data;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class detailsofrcandfastag extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsofrcandfastag);
        Objects.requireNonNull(getSupportActionBar()).hide();


        ImageView back=findViewById(R.id.backbutton);

        back.setOnClickListener(view -> onBackPressed());


        // getSerializableExtra returns null when the key is absent, so a missing record takes the
        // same path as an explicit null.
        Rc_veh_output rcData = (Rc_veh_output) getIntent().getSerializableExtra("rcData");

        success_data fastagData = (success_data) getIntent().getSerializableExtra("fastagData");

        // Holds only the vehicle number, despite its key; it is the identifier sent to the removal
        // endpoint.
        String alldata = (String) getIntent().getSerializableExtra("alldata");

        TextView cardName = findViewById(R.id.cardName);
        TextView cardVehModel = findViewById(R.id.cardVehModel);
        TextView cardVehNum = findViewById(R.id.cardVehNum);
        TextView regOn = findViewById(R.id.regOn);
        TextView vehAge = findViewById(R.id.vehAge);
        TextView vehFueltype = findViewById(R.id.vehFueltype);
        TextView fitnessUpto = findViewById(R.id.fitnessUpto);
        TextView seatCap = findViewById(R.id.seatCap);
        TextView insuranceExpiry = findViewById(R.id.insurance_expiry);
        TextView insurance = findViewById(R.id.insurance);
        TextView engineNo = findViewById(R.id.engineNO);
        TextView chassisNo = findViewById(R.id.chassisNO);
        TextView rtoCode = findViewById(R.id.rtoCode);
        TextView rcStatus = findViewById(R.id.rcStatus);
        TextView rto = findViewById(R.id.rto);
        TextView state = findViewById(R.id.state);
        LinearLayout fastag=findViewById(R.id.linear);
        LinearLayout rc=findViewById(R.id.linearrc);
        LinearLayout nocar=findViewById(R.id.nocar);
        TextView vehclass=findViewById(R.id.vehClass);

        TextView owner_name=findViewById(R.id.owner_name);
        TextView vehicle_number=findViewById(R.id.vehicle_number);
        TextView issuer_name=findViewById(R.id.issuer_name);
        TextView max_amount=findViewById(R.id.max_amount);
        TextView fastag_bal=findViewById(R.id.fastag_balance);
        TextView min_amount=findViewById(R.id.min_amount);
        Button remove_button=findViewById(R.id.remove_button);
        // Captured because inside the anonymous Callback below, "this" would refer to the
        // callback, not the activity that Toast needs.
        detailsofrcandfastag activity = this;
        remove_button.setOnClickListener(view -> {
            // The access key comes from the private "IDvalue" preferences and defaults to an empty
            // string when none was saved; the request is sent either way.
            SharedPreferences sharedPreferences = getSharedPreferences("IDvalue", MODE_PRIVATE);
            String acckey = sharedPreferences.getString("acckey", "");

            APIInterface apiInterface;
            apiInterface = Retro.getwebClient().create(APIInterface.class);
            Call<showvehicle> call=apiInterface.removevehicledata(acckey,alldata);

            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so touching the UI there is allowed.
            call.enqueue(new Callback<showvehicle>() {
                @Override
                public void onResponse(Call<showvehicle> call, Response<showvehicle> response) {
                    // Any non-null body counts as success without checking its contents. Non-2xx
                    // responses have a null body, so they leave the screen unchanged and show no
                    // message.
                    if (response.body() != null) {
                        Toast.makeText(activity, "Vehicle Removed", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                }

                // A network failure or parse error is ignored, so the user sees no feedback and
                // stays on this screen.
                @Override
                public void onFailure(Call<showvehicle> call, Throwable t) {

                }
            });

        });


        // Populate the views with data from rcData and fastagData

            if(rcData != null)
            {
                // Each RC field goes straight into its TextView as returned. A null getter result
                // clears that view's text rather than failing.
                cardName.setText(rcData.getOwner_name());
                cardVehNum.setText(rcData.getLicense_plate());
                cardVehModel.setText(rcData.getModel());
                regOn.setText(rcData.getRegistration_date());
                vehAge.setText(rcData.getVehicle_age());
                vehFueltype.setText(rcData.getFuel_type());
                fitnessUpto.setText(rcData.getFitness_upto());
                seatCap.setText(rcData.getSeating_capacity());
                vehclass.setText(rcData.getVehClass());
                insuranceExpiry.setText(rcData.getInsurance_expiry());
                insurance.setText(rcData.getInsurance_company());
                engineNo.setText(rcData.getEngine_number());
                chassisNo.setText(rcData.getChassis_number());
                rtoCode.setText(rcData.getRto_code());
                rto.setText(rcData.getRto());
                state.setText(rcData.getState());
                vehclass.setText(rcData.getVehClass());
                rcStatus.setText(rcData.getIsValid());
            }
            else{
                // With no RC record the whole RC section is hidden, whatever the FASTag record
                // holds.
                rc.setVisibility(View.GONE);

            }

            if(fastagData!= null){

                // The FASTag amounts are set as they come from success_data, so any currency or
                // number formatting must already be in those strings.
                owner_name.setText(fastagData.getOwner_name());
                vehicle_number.setText(fastagData.getVehice_number());
                issuer_name.setText(fastagData.getIssuer_name());
                max_amount.setText(fastagData.getMax_amount());
                fastag_bal.setText(fastagData.getFastag_balance());
                min_amount.setText(fastagData.getMin_amount());
            }
            else{
                // Hides only the FASTag section, so a vehicle with RC data but no FASTag still
                // shows its RC details.
                fastag.setVisibility(View.GONE);

            }



        // This is the only place the no-car panel and remove button are made visible. In other
        // cases they keep the visibility set in the layout XML. The rc hide here repeats the one
        // above.
        if(rcData == null && fastagData == null) {

            nocar.setVisibility(View.VISIBLE);
            rc.setVisibility(View.GONE);
            remove_button.setVisibility(View.VISIBLE);
        }
    }



}
