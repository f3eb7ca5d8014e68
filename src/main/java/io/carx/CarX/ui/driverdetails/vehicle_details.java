/*
 * Shows the stored details of one vehicle. The screen reads the car id from the launching intent
 * and a token from shared preferences, then posts the id to a details endpoint. The first element
 * of the JSON reply fills the text views, with a fallback mileage for each vehicle type, a day
 * countdown to licence expiry and labels decoded from device event codes. A progress dialog that
 * cannot be cancelled is shown before the request and dismissed when it ends. The cached number,
 * type and mileage are handed to an edit dialog when the button is pressed.
 */
package io.carx.CarX.ui.driverdetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.carx.CarX.R;

import java.io.IOException;
import java.util.Locale;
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
import org.json.JSONException;
import org.json.JSONObject;

public class vehicle_details extends AppCompatActivity {
    /**
     * Vehicle number, type and mileage are cached here, not only shown, because the edit button
     * passes these fields to the edit dialog. The request callback overwrites them.
     */
    private String vehicle;
    private String Vtype, Name;
    /**
     * carId is the string form sent in the form body, and caridInt is the same id kept as an int
     * for the edit dialog.
     */
    private String authtoken, carId;
    private int mileage;
    private int caridInt;
    private Activity activity;
    private OkHttpClient client;
    private AlertDialog loaddialog;
    /**
     * Kept so onDestroy can stop the countdown. It stays null when the licence has already expired
     * or the request never succeeds.
     */
    private CountDownTimer licTimer;
    TextView vehicleNumber, vtype, mileagetxt, vehicle_id, ignition_wire, licExpInTime, amcExpInTime, licstatus, amcstatus, simstatus, Voltage, gsm, Charging, Tracking;

    /**
     * Sets the cached fields and their three views together, so the values shown stay the same as
     * those later passed to the edit dialog.
     */
    public void display(String vehicle, String s, int mil) {
        this.vehicle = vehicle;
        this.Vtype = s;
        this.mileage = mil;
        vehicleNumber.setText(vehicle);
        vtype.setText(Vtype);
        mileagetxt.setText(String.valueOf(mileage));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_vehicle_details);
        // Fails with a NullPointerException if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        ImageView back = (ImageView) findViewById(R.id.backbutton);
        Button editBtn = (Button) findViewById(R.id.edit_btn);

        // getInt returns 0 when the intent has no "carId" extra, so the request would then be sent
        // for car id 0.
        Bundle extras = getIntent().getExtras();
        int cId = extras.getInt("carId");
        carId = String.valueOf(cId);
        caridInt = cId;

        // Every view is looked up before iniComponent starts the request, because the response
        // callback writes into these fields.
        ignition_wire = (TextView) findViewById(R.id.ignitionsta);
        vehicleNumber = (TextView) findViewById(R.id.vehNum);
        vehicle_id = (TextView) findViewById(R.id.vehid);
        vtype = (TextView) findViewById(R.id.vehType);
        mileagetxt = (TextView) findViewById(R.id.Vehmileage);
        licstatus = (TextView) findViewById(R.id.licstatus);
        licExpInTime = (TextView) findViewById(R.id.lic_exp_in_time);
        amcExpInTime = (TextView) findViewById(R.id.amc_exp_in_time);
        amcstatus = (TextView) findViewById(R.id.amcstatus);
        Voltage = (TextView) findViewById(R.id.voltage);
        Charging = (TextView) findViewById(R.id.charging);
        Tracking = (TextView) findViewById(R.id.tracking);
        gsm = (TextView) findViewById(R.id.gsm);
        simstatus = (TextView) findViewById(R.id.simsta);

        // The dialog cannot be cancelled, so it stays up until the request finishes or fails.
        @SuppressLint("InflateParams") View layoutView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layoutView);
        loaddialog = builder.create();
        loaddialog.setMessage(getString(R.string.newvehfrg_loading));
        loaddialog.setCancelable(false);
        loaddialog.show();

        // The token must be read before iniComponent, because it becomes the authorization header.
        // An absent key gives the empty string, not null.
        SharedPreferences getPrefs = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        authtoken = getPrefs.getString("AuthToken", "");

        back.setOnClickListener(v -> onBackPressed());
        // Starts the asynchronous load. onCreate returns at once, and the views are filled later
        // on the UI thread.
        iniComponent();

        // The dialog receives the cached fields as they stand at click time. A click after the
        // reply arrives carries the fetched number, type and mileage, while an earlier click
        // carries whatever was set before.
        editBtn.setOnClickListener(view -> {
            EditProfile editProfile = new EditProfile(activity, Name, vehicle, Vtype, caridInt, mileage, "moreDetails");
            editProfile.show();
            // A transparent window background lets only the dialog's own layout show.
            Objects.requireNonNull(editProfile.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        });

    }

    @SuppressLint("SetTextI18n")
    public void iniComponent() {
        Log.e("OkHttp", "iniComponent vehicle details: ");
        // A new client is built for each call, with 30-second connect, write and read timeouts.
        // Exceeding any of them ends in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The id travels as a form-encoded field, which matches the Content-Type header set below.
        RequestBody requestBody = new FormBody.Builder()
                .add("carId", carId)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.web_ip) + "api/MorevehicleDetails")
                .post(requestBody)
                .addHeader("authorization", authtoken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // enqueue runs the call on OkHttp's background threads, so both callbacks must switch to
        // the UI thread through runOnUiThread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts close the dialog and show a toast. The views keep
                // their layout defaults.
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    loaddialog.dismiss();
                    Toast.makeText(activity, "Failed to load vehicle details", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    loaddialog.dismiss();
                    // The body is read here on the background thread because network I/O is not
                    // allowed on the main thread. string() can consume the body only once, and
                    // reading it also closes the body.
                    final String result = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            try {
                                if (result != null) {
                                    // The reply must be a JSON array, and only its first object is
                                    // used. An empty array makes getJSONObject(0) throw, and the
                                    // catch below logs the error.
                                    JSONArray jsonArray = new JSONArray(result);
                                    JSONObject jdata = jsonArray.getJSONObject(0);

                                    // A missing key makes getString or getInt throw JSONException,
                                    // which skips every later field. Views set before that point
                                    // keep their new values.
                                    vehicle = jdata.getString("vehicle");
                                    vehicleNumber.setText(vehicle);

                                    int carId = jdata.getInt("carId");
                                    vehicle_id.setText(String.valueOf(carId));

                                    String simStatus = jdata.getString("sim_status");
                                    // Upper-cases only the first letter, so "active" becomes
                                    // "Active". An empty status makes substring throw, and the
                                    // catch below handles it.
                                    String capitalizedSimStatus = simStatus.substring(0, 1).toUpperCase() + simStatus.substring(1);
                                    simstatus.setText(capitalizedSimStatus);

                                    // Vtype must be set before the mileage step, which switches on
                                    // its lower-cased form.
                                    Vtype = jdata.getString("vtype");
                                    vtype.setText(Vtype);

                                    String miles = jdata.getString("mileage");
                                    String Cartype = Vtype.toLowerCase();

                                    // When the server reports "NA", a fixed mileage is chosen by
                                    // type. For example, "Bike" lower-cases to "bike" and gives
                                    // 35, while an unlisted type such as "car" falls to the
                                    // default of 16.
                                    if (miles.equals("NA")) {
                                        switch (Cartype) {

                                            case "bus":
                                                mileage = 3;
                                                break;

                                            case "bike":
                                                mileage = 35;
                                                break;

                                            case "ambulance":
                                                mileage = 10;
                                                break;

                                            case "truck":
                                                mileage = 5;
                                                break;

                                            case "tractor":
                                                mileage = 4;
                                                break;

                                            default:
                                                mileage = 16;
                                                break;
                                        }
                                        mileagetxt.setText(String.valueOf(mileage));
                                    } else {
                                        // Any non-numeric value other than "NA" makes parseInt
                                        // throw NumberFormatException. The catch below then leaves
                                        // the remaining fields unset.
                                        mileage = Integer.parseInt(miles);
                                        mileagetxt.setText(miles);
                                    }

                                    String ignition = jdata.getString("ignition_wire");
                                    ignition_wire.setText(ignition);

                                    String lic_status = jdata.getString("lic_exp_status");
                                    licstatus.setText(lic_status);

                                    // lic_exp is in seconds. Multiplying by 1000L promotes the
                                    // value to long before the product, so 1,700,000,000 becomes
                                    // 1,700,000,000,000 ms instead of overflowing the int limit of
                                    // 2,147,483,647.
                                    int lic_exp = jdata.getInt("lic_exp");
                                    long licun = lic_exp * 1000L;
                                    if (licun > System.currentTimeMillis()) {
                                        long Totaltime = licun - System.currentTimeMillis();
                                        // Ticks once a second until expiry. The timer is stored so
                                        // onDestroy can cancel it.
                                        licTimer = new CountDownTimer(Totaltime, 1000) {
                                            @SuppressLint("DefaultLocale")
                                            public void onTick(long millisUntilFinished) {
                                                // toDays truncates, so 3 days and 20 hours left
                                                // shows "3 days Remaining", and the last 24 hours
                                                // show 0.
                                                long seconds = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                                                String timerText = String.format(Locale.getDefault(), "%d days Remaining", seconds);
                                                licExpInTime.setText(timerText);
                                            }

                                            public void onFinish() {
                                                // The same expiry text is used both when the
                                                // countdown ends and when expiry had already passed.
                                                licExpInTime.setText(getString(R.string.dash_licexp));
                                            }
                                        }.start();
                                    } else {
                                        licExpInTime.setText(getString(R.string.dash_licexp));
                                    }

                                    String amc_status = jdata.getString("amc_exp_status");
                                    amcstatus.setText(amc_status);

                                    int amc_exp = jdata.getInt("amc_exp");
                                    long amcun = amc_exp * 1000L;

                                    // AMC shows "Active" only if its expiry is still ahead and
                                    // comes before the licence expiry. With AMC due in 10 days and
                                    // the licence in 30, it reads "Active"; with AMC due in 40
                                    // days, it reads "NA"; a past AMC expiry reads "Expired".
                                    if (amcun > System.currentTimeMillis()) {
                                        if (amcun < licun) {
                                            amcExpInTime.setText("Active");
                                        } else {
                                            amcExpInTime.setText("NA");
                                        }
                                    } else {
                                        amcExpInTime.setText("Expired");
                                    }

                                    // getJSONObject throws when "events" is absent or is not an
                                    // object, so such a reply leaves the four event views
                                    // untouched.
                                    JSONObject events = jdata.getJSONObject("events");
                                    if (events != null) {
                                        // Voltage
                                        if (events.has("voltage")) {
                                            String voltage = getStringValue(events, "voltage");
                                            // Levels 0 to 6 map to percentages that are not evenly
                                            // spaced: level 2 shows 20%, but level 3 jumps to 40%.
                                            switch (voltage) {
                                                case "0":
                                                    Voltage.setText("0%");
                                                    break;
                                                case "1":
                                                    Voltage.setText("10%");
                                                    break;
                                                case "2":
                                                    Voltage.setText("20%");
                                                    break;
                                                case "3":
                                                    Voltage.setText("40%");
                                                    break;
                                                case "4":
                                                    Voltage.setText("60%");
                                                    break;
                                                case "5":
                                                    Voltage.setText("80%");
                                                    break;
                                                case "6":
                                                    Voltage.setText("100%");
                                                    break;
                                                default:
                                                    Voltage.setText("NA");
                                                    break;
                                            }
                                        } else {
                                            Voltage.setText("NA");
                                        }

                                        // GSM State
                                        if (events.has("gsm_state")) {
                                            String gsmState = getStringValue(events, "gsm_state");
                                            // Codes 0 to 4 map to signal descriptions, from
                                            // weakest to strongest.
                                            switch (gsmState) {
                                                case "0":
                                                    gsm.setText("No Signal");
                                                    break;
                                                case "1":
                                                    gsm.setText("Extremely Weak");
                                                    break;
                                                case "2":
                                                    gsm.setText("Weak Signal");
                                                    break;
                                                case "3":
                                                    gsm.setText("Good Signal");
                                                    break;
                                                case "4":
                                                    gsm.setText("Strong Signal");
                                                    break;
                                                default:
                                                    gsm.setText("NA");
                                                    break;
                                            }
                                        } else {
                                            gsm.setText("NA");
                                        }

                                        // Charging
                                        if (events.has("charging")) {
                                            String charging = getStringValue(events, "charging");
                                            // Only "0" and "1" are recognised, so a code of 2 or a
                                            // boolean value reads "NA".
                                            if ("0".equals(charging)) {
                                                Charging.setText("Not Charging");
                                            } else if ("1".equals(charging)) {
                                                Charging.setText("Charging");
                                            } else {
                                                Charging.setText("NA");
                                            }
                                        } else {
                                            Charging.setText("NA");
                                        }

                                        // Tracking
                                        if (events.has("tracking")) {
                                            // Tracking uses the same 0/1 coding as charging, shown
                                            // as OFF or ON.
                                            String tracking = getStringValue(events, "tracking");
                                            if ("0".equals(tracking)) {
                                                Tracking.setText("OFF");
                                            } else if ("1".equals(tracking)) {
                                                Tracking.setText("ON");
                                            } else {
                                                Tracking.setText("NA");
                                            }
                                        } else {
                                            Tracking.setText("NA");
                                        }
                                    }


                                }
                            } catch (Exception e) {
                                // A parse or view failure is only logged. The dialog was already
                                // dismissed, so the screen stays with partly filled views.
                                Log.e("OkHttp", "Exception: vehicle details " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A non-2xx reply is closed here to release the connection because its body is
                    // never read. Only the dialog is dismissed.
                    Log.e("OkHttp", "Unsuccessful response: " + response);
                    response.close();
                    activity.runOnUiThread(() -> loaddialog.dismiss());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick calls from updating a view of the destroyed activity.
        if (licTimer != null) {
            licTimer.cancel();
        }
        super.onDestroy();
    }

    // Returns an Integer or String value of the key as a string, "NA" for other value types
    private String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        // get throws JSONException for a missing key. org.json parses small whole numbers as
        // Integer, so 3 becomes "3", while larger whole numbers, decimals and booleans fall
        // through to "NA".
        Object value = jsonObject.get(key);
        if (value instanceof Integer) {
            return String.valueOf(value);
        } else if (value instanceof String) {
            return (String) value;
        } else {
            return "NA"; // Other value types
        }
    }


}
