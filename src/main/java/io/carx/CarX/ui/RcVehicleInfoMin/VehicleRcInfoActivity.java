/*
 * Looks up registration details for a vehicle number that the user types, then shows them in a
 * results panel. onCreate wires the views, reads the account key from shared preferences and sets
 * up a search handler. Each tap checks the number against a plate pattern and posts it with the
 * key to the server through OkHttp. The asynchronous callback then returns to the UI thread to
 * fill the text views or open a failure bottom sheet. One progress dialog is built once, shown
 * before each request and dismissed on every outcome.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VehicleRcInfoActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the Context for toasts and preferences inside
     * lambdas and callbacks.
     */
    private Activity activity;
    /**
     * Built once in onCreate from the new_progressbar layout and reused for every search.
     */
    AlertDialog dialog;
    ConstraintLayout mainLayout;
    private TextView
            fitnessUpto,
            cardVehModel,
            cardName,
            chassisNo,
            engineNo, insurance,
            insurance_expiry,
            regOn,
            vehClass,
            vehFueltype,
            seatCap,
            state,
            rto,
            rtoCode,
            cardVehNum,
            vehAge,
            manufracture,
            impFitUpto,
            impRegDate,
            impVehAge,
            impInsExp,
            rcStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_rc_info);
        // requireNonNull makes a missing action bar fail here at once, rather than as a later null
        // dereference.
        Objects.requireNonNull(getSupportActionBar()).hide();

        activity = this;
        Tools.getInternetState(this);

        // Focuses the input and asks for the soft keyboard, so the user can type the number
        // straight away.
        TextInputEditText et = findViewById(R.id.edit_text_id);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        ImageView BackImg = findViewById(R.id.backbutton);
        BackImg.setOnClickListener(v -> onBackPressed());

        cardName=findViewById(R.id.cardName);
        cardVehModel=findViewById(R.id.cardVehModel);
        cardVehNum=findViewById(R.id.cardVehNum);
        regOn=findViewById(R.id.regOn);
        vehFueltype=findViewById(R.id.vehFueltype);
        vehClass=findViewById(R.id.vehClass);
        manufracture=findViewById(R.id.manufracture);
        insurance_expiry=findViewById(R.id.insurance_expiry);
        insurance=findViewById(R.id.insurance);
        rcStatus=findViewById(R.id.rcStatus);
        vehClass=findViewById(R.id.vehClass);


        Button search_button=findViewById(R.id.rcSearchBtn);


        TextInputLayout enterVehicleNumber = findViewById(R.id.enterVehNumber);
        // This Editable backs the field live. Every later read of vehicleNumber, including the
        // ones inside the network callback, sees the text as it is at that moment, not as it was
        // in onCreate.
        Editable vehicleNumber = Objects.requireNonNull(enterVehicleNumber.getEditText()).getText();

        // The results stay hidden until a successful lookup fills them.
        LinearLayout linearShowData=findViewById(R.id.linearShowData);
        linearShowData.setVisibility(View.GONE);


        //GET ACCOUNT KEY AND AUTHTOKEN
        SharedPreferences IDvalue = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // The key is read once here, so a key stored after onCreate is not seen until the activity
        // is recreated. A missing key becomes "" and is still sent.
        String authToken = IDvalue.getString("AuthToken", "");
        String accKey = IDvalue.getString("acckey", "");

        search_button.setOnClickListener(view -> {
            // Hides the previous result, so stale data never shows while a new request runs.
            linearShowData.setVisibility(View.GONE);

            // Show progress dialog before the API call
            dialog.setMessage(getString(R.string.qradd_vehi_plswait));
            dialog.show();

            mainLayout = findViewById(R.id.mainLayout);

            // A failure to hide the keyboard is only logged, so the search still goes ahead.
            try {
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            } catch (Exception e) {
                Log.e("##keyboard hide", Objects.requireNonNull(e.getLocalizedMessage()));
            }


            // Only upper-case plates are accepted. The first form is two letters, two digits, one
            // or two letters and four digits, for example AB12CD3456 or AB12C3456. The second form
            // is two letters and six digits, for example AB123456. Lower-case letters or spaces
            // fail, so "ab12cd3456" is rejected.
            Pattern pattern = Pattern.compile("^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$");
            Matcher matcher = pattern.matcher(vehicleNumber);

            // Empty input also fails the pattern, so this branch only chooses the message. In both
            // branches the dialog is dismissed and no request is made.
            if (TextUtils.isEmpty(vehicleNumber)) {
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.editprofile_vhnumerr), Toast.LENGTH_LONG).show();
            } else if (!matcher.matches()) {
                dialog.dismiss();
                Toast.makeText(activity, "Invalid vehicle number format", Toast.LENGTH_LONG).show();
            }

            // Only a matching number reaches the network. matches() runs again on the same
            // matcher, which resets and gives the same answer.
            if (matcher.matches()) {

                //making new request with help of okHttp and making use of its features
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                //request body with parameter keys and values
                FormBody formBody = new FormBody.Builder()
                        .add("vehicleNo", String.valueOf(vehicleNumber))
                        .add("acckey",accKey)
                        .build();

                // The URL is the web_ip string resource with the path appended directly, so that
                // resource must end with a slash.
                Request request = new Request.Builder()
                        .url(getString(R.string.web_ip)+"api/openAppRcDetails")
                        .post(formBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                // enqueue runs the call on an OkHttp worker thread, and both callbacks run there
                // too. That is why every view change is posted with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // This path covers network errors and timeouts: the dialog is dismissed
                        // and a generic toast is shown.
                        Log.e("OkHttp", "request failed", e);
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(activity, "Unable to fetch vehicle details, please try again", Toast.LENGTH_LONG).show();
                        });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx HTTP status goes to the else branch below. The body is read only on
                // success, and string() consumes it, so it is read once.
                if (response.isSuccessful()) {
                // Get the response body as a String
                String responseData = response.body().string();

                // Log the successful response
                Log.e("OkHttp", "successful response: " + responseData);

     // Perform UI actions on the main thread
            runOnUiThread(() -> {
  // Dismiss loading dialog
        try {
       // Dismissed first, so even a parse exception below leaves no spinner. The later isShowing
       // checks guard against dismissing twice.
       dialog.dismiss();
            // Update TextViews with data from the JSON response
                  JSONObject jsondata = new JSONObject(responseData);
                  // The expected shape is a top-level object whose "data" holds an integer "code",
                  // a string "message" and, on success, a "response" object. Any missing key
                  // throws JSONException, which is caught below.
                  JSONObject data = jsondata.getJSONObject("data");
                  int code = data.getInt("code");
                  String message = data.getString("message");

                  // This code is separate from the HTTP status. A response with HTTP 200 and
                  // data.code 404 goes to the failure sheet.
                  if (code == 200) {  // Assuming 200 is the code for success
                  // Parse the necessary fields from the response
                  JSONObject responseObject = data.getJSONObject("response");
                  // Each field is read before any view is set. A missing key aborts before the
                  // first setText, so the panel never shows partly updated data.
                  String licensePlate = responseObject.getString("license_plate");
                  String ownerName = responseObject.getString("owner_name");
                  String insuranceCompany = responseObject.getString("insurance_company");
                  String insuranceExpiry = responseObject.getString("insurance_expiry");
                  String vehicleClass = responseObject.getString("class");
                  String registrationDate = responseObject.getString("registration_date");
                  String fuelType = responseObject.getString("fuel_type");
                  String brandName = responseObject.getString("brand_name");
                  String brandModel = responseObject.getString("brand_model");
                  String rcStatus_ = responseObject.getString("rc_status");

            cardName.setText(ownerName);
            cardVehModel.setText(brandModel);
            cardVehNum.setText(licensePlate);
            regOn.setText(registrationDate);
            vehFueltype.setText(fuelType);
            manufracture.setText(brandName);
            vehClass.setText(vehicleClass);
            insurance_expiry.setText(insuranceExpiry);
            insurance.setText(insuranceCompany);
            rcStatus.setText(rcStatus_);
            // The panel is revealed only after all ten fields have been written.
            linearShowData.setVisibility(View.VISIBLE);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            } else {
                  if (dialog.isShowing()) {
                       dialog.dismiss();
                         }

             // On the failure path a bottom sheet is shown, with a bundle that carries "warning"
             // and "message".
             BottomRcFailureFragment bsf = new BottomRcFailureFragment();

              bsf.show(getSupportFragmentManager(), bsf.getTag());
             Bundle bundle2 = new Bundle();

              // The message becomes the server message, a newline, then this line, for example
              // "<server text>\n<for> AB12CD3456 <from>".
              String info_str = getString(R.string.vehrcinfo_for) + " " + vehicleNumber + " " + getString(R.string.vehrcinfo_from);
              message = message+"\n"+info_str;
                     String warn_str = getString(R.string.vehrcinfo_incorrectvhno) + " " + vehicleNumber + " " + getString(R.string.vehrcinfo_iscorrect);

                      bundle2.putString("warning", warn_str);
                      bundle2.putString("message", message);
                      bsf.setArguments(bundle2);
                  }
            } catch (Exception e) {
            // JSON errors are only printed. The dialog is already gone and the panel hidden, so
            // the user sees neither a result nor a toast.
            e.printStackTrace();
            }

            });

            } else {
                // An HTTP error status is logged with its code, and the user gets the same toast
                // as for a network failure.
                Log.e("OkHttp", "unsuccessful response: " + response.code());
                runOnUiThread(() -> {
                    dialog.dismiss();
                    Toast.makeText(activity, "Unable to fetch vehicle details, please try again", Toast.LENGTH_LONG).show();
                });
            }
            }
                });
            }
        });

    }
}
