/*
 * Shows the registration details of one vehicle whose number and car id arrive in the launching
 * intent. initComponent shows a progress dialog that cannot be cancelled, binds the detail views,
 * then posts the number and id as a form to the newRcDetails endpoint on an OkHttp background
 * thread. The reply is parsed on the UI thread. A DB_API status carries the record as the first
 * item of a data array, and an RTO_API status carries it in data.response when data.code is 200.
 * Any other RTO code opens a bottom sheet that explains the failure.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.io.IOException;
import java.util.Objects;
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

/**
 * The dialog and detail views are fields so that the network callback, which runs after
 * initComponent has returned, can still reach them.
 */
public class GetCarXVehRcInfo extends AppCompatActivity {

    AlertDialog dialog;

    private TextView cardName,cardVehModel,cardVehNum,regOn,vehFueltype,vehClass,manufracture,
            insurance_expiry,insurance,rcStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_car_xveh_rc_info);
        // Throws NullPointerException if the activity's theme has no action bar, so this screen
        // needs a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).hide(); // hide the title bar
        SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String accountType = sharedpreferences.getString("accountType","");
        initComponent();
    }

    private void initComponent(){
        // The dialog is shown before the request is sent and cannot be cancelled, so the callback
        // branches below close it themselves.
        View mView = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GetCarXVehRcInfo.this);
        mBuilder.setView(mView);
        dialog = mBuilder.create();
        dialog.setMessage (getString(R.string.qradd_vehi_plswait));
        dialog.setCancelable (false);
        dialog.show ();
        Intent intent = getIntent();
        // When the extras are absent, carId falls back to 0 and vehicleNumber is null, which
        // String.valueOf sends in the form as the text "null".
        String vehicleNumber = intent.getStringExtra("vehicleNumber");
        final int carId = intent.getIntExtra("carId",0);
        ImageView backbutton= findViewById(R.id.backbutton);
        backbutton.setOnClickListener(view -> onBackPressed());
        cardName = findViewById(R.id.cardName);
        cardVehModel = findViewById(R.id.cardVehModel);
        cardVehNum = findViewById(R.id.cardVehNum);
        regOn = findViewById(R.id.regOn);
        vehFueltype = findViewById(R.id.vehFueltype);
        vehClass = findViewById(R.id.vehClass);
        manufracture = findViewById(R.id.manufracture);
        insurance_expiry = findViewById(R.id.insurance_expiry);
        insurance = findViewById(R.id.insurance);
        rcStatus = findViewById(R.id.rcStatus);
        vehClass = findViewById(R.id.vehClass);

        // Each 30-second limit applies separately to connecting, writing the form and reading the
        // reply.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add("vehicleNo", String.valueOf(vehicleNumber))
                .add("carId", String.valueOf(carId))
                .build();
        // The base address comes from a string resource, and the endpoint path is appended to it.
        Request request = new Request.Builder()
                .url(getString(R.string.web_ip)+"api/newRcDetails")
                .post(formBody)
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, which is why
        // each one switches to runOnUiThread before touching the dialog or views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // the progress dialog is not cancelable, so close it here
                runOnUiThread(() -> {
                    if (dialog.isShowing())
                        dialog.dismiss ();
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A status outside 2xx skips parsing entirely, and the else branch only closes the
                // dialog.
                if (response.isSuccessful()) {
                    // The body is read here on the worker thread because string() does blocking
                    // I/O and an OkHttp body can be consumed only once.
                    final String myResponse = response.body().string();
                    runOnUiThread(() -> {
                        try {
                            // The dialog is dismissed before parsing, so it is already gone if a
                            // missing field throws into the catch below. A responseStatus other
                            // than DB_API or RTO_API likewise leaves every view blank.
                            dialog.dismiss();
                            JSONObject data = new JSONObject(myResponse);
                            String responseStatus = data.getString("responseStatus");
                            if (responseStatus.equals("DB_API")){
                                JSONArray results_array = data.getJSONArray("data");
                                // Only the first record is shown, and an empty data array throws
                                // JSONException, which ends in the catch.
                                JSONObject rcdata = results_array.getJSONObject(0);
                                String carId = rcdata.getString("carId");
                                String vehicle = rcdata.getString("license_plate");
                                String DL_owner = rcdata.getString("owner_name");
                                String insurance1 = rcdata.getString("insurance_company");
                                String state = rcdata.getString("insurance_expiry");
                                String vClass = rcdata.getString("class");
                                String registration_date = rcdata.getString("registration_date");
                                String fuel_type = rcdata.getString("fuel_type");
                                String manuBrand = rcdata.getString("brand_name");
                                String model = rcdata.getString("brand_model");
                                String rcstatus = rcdata.getString("rc_status");
                                cardName.setText(DL_owner);
                                cardVehModel.setText(model);
                                cardVehNum.setText(vehicle);
                                regOn.setText(registration_date);
                                vehFueltype.setText(fuel_type);
                                vehClass.setText(vClass);
                                manufracture.setText(manuBrand);
                                insurance_expiry.setText(state);
                                insurance.setText(insurance1);
                                rcStatus.setText(rcstatus);
                            }else if (responseStatus.equals("RTO_API")){
                                // The RTO reply nests its payload: data.code is the lookup status,
                                // data.message is the reason text, and data.response holds a
                                // record with the same keys as the DB_API record.
                                JSONObject data1 = new JSONObject(myResponse);
                                JSONObject data2 = data1.getJSONObject("data");
                                int statusCode_rc = data2.getInt("code");
                                String message = data2.getString("message");
                                if(statusCode_rc == 200){
                                    JSONObject rcdata = data2.getJSONObject("response");
                                    String vehicle = rcdata.getString("license_plate");
                                    String DL_owner = rcdata.getString("owner_name");
                                    String insurance1 = rcdata.getString("insurance_company");
                                    String state = rcdata.getString("insurance_expiry");
                                    String vClass = rcdata.getString("class");
                                    String registration_date = rcdata.getString("registration_date");
                                    String fuel_type = rcdata.getString("fuel_type");
                                    String manuBrand = rcdata.getString("brand_name");
                                    String model = rcdata.getString("brand_model");
                                    String rcstatus = rcdata.getString("rc_status");
                                    cardName.setText(DL_owner);
                                    cardVehModel.setText(model);
                                    cardVehNum.setText(vehicle);
                                    regOn.setText(registration_date);
                                    vehFueltype.setText(fuel_type);
                                    manufracture.setText(manuBrand);
                                    vehClass.setText(vClass);
                                    insurance_expiry.setText(state);
                                    insurance.setText(insurance1);
                                    rcStatus.setText(rcstatus);

                                    if (dialog.isShowing())
                                        dialog.dismiss ();
                                }else {
                                    if (dialog.isShowing())
                                        dialog.dismiss (); // dismiss dialog
                                    BottomRcFailureFragment detailsFragment = new BottomRcFailureFragment();
                                    detailsFragment.show(getSupportFragmentManager(),detailsFragment.getTag());
                                    Bundle bundle = new Bundle();

                                    // The sheet gets two texts. "message" is the server's reason,
                                    // then a line with the vehrcinfo_for text, the number and the
                                    // vehrcinfo_from text. "warning" asks the user to check the
                                    // number.
                                    String vehi_no=getString(R.string.vehrcinfo_for)+" "+vehicleNumber + " "+getString(R.string.vehrcinfo_from);
                                    String msgToSend = message+"\n"+vehi_no;
                                    String warning=getString(R.string.vehrcinfo_incorrectvhno)+" " +vehicleNumber+" "+getString(R.string.vehrcinfo_iscorrect);
                                    bundle.putString("warning", warning);
                                    bundle.putString("message", msgToSend);
                                    detailsFragment.setArguments(bundle);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing and view errors are only logged, so the screen keeps
                            // whatever was set before the error.
                            Log.e("OkHttp", "Catch response:ignored " + e);
                        }
                    });
                } else {
                    // The dialog is closed on the UI thread because this callback still runs on
                    // the OkHttp worker.
                    runOnUiThread(() -> {
                        if (dialog.isShowing())
                            dialog.dismiss ();
                    });
                }
            }
        });
    }
}
