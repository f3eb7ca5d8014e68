/*
 * Activity that shows live engine readings for one vehicle, picked from a spinner filled from a
 * JSON list passed in the intent. Picking a vehicle, onCreate via initComponent, and onResume all
 * call startUpdate with that vehicle's mobile. After a connectivity check, or once the
 * no-connection dialog is dismissed, startUpdate starts a single-thread scheduler that calls
 * getretrodata every 5 seconds. Each Retrofit response is turned into integers and passed to
 * dataUpdate, which writes them to the views on the UI thread. The checker flag gates every poll:
 * onStart and onResume set it, while onPause, back presses, failures and parse errors clear it.
 */
package io.carx.CarX.ui.vehicle_inspector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.dashboard.vehicle_model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleInspector extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
    /**
     * Static, so it outlives this activity instance; onCreate overwrites it from the intent. Its
     * indexes line up with the spinner positions because setNamelist builds the labels in list
     * order.
     */
    private static ArrayList<vehicle_model> obdvehicle_array ;
    private Context context;
    private Activity activity;
    private Spinner vehspin;
    /**
     * Replaced on every startTimer call; onDestroy shuts down the last one.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Checked by each scheduled tick and by the Update loop. Clearing it stops fetches, but the
     * scheduler keeps ticking.
     */
    public boolean checker = true;
    public Update mu;
    /**
     * Loaded from shared preferences in initComponent; getretrodata sends email and token with
     * each request.
     */
    String email, token, acckey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_inspector);
        activity = this;
        Tools.getInternetState(this);
        context = getApplicationContext();

        ActionBar ac = getSupportActionBar();
        ac.setDisplayHomeAsUpEnabled(false);
        ac.hide();

        // The intent must carry "obdvehicle_array" as a JSON array of vehicle_model. The TypeToken
        // keeps the generic element type so Gson builds vehicle_model objects.
        Bundle b = getIntent().getExtras();
        String modelline = b.getString("obdvehicle_array");
        Gson gson = new Gson();
        obdvehicle_array = gson.fromJson(modelline, new TypeToken<ArrayList<vehicle_model>>(){}.getType());
        vehspin = findViewById(R.id.vehspinner);
        // Must run before initComponent so the spinner and its listener exist before the first
        // poll starts.
        setNamelist(obdvehicle_array);
        initComponent();
    }

    public void setNamelist(ArrayList<vehicle_model> array_list){
        ArrayList<String> Vequiment= new ArrayList<>();
        for (int i=0; i<array_list.size();i++){
            // Each label is name followed by the vehicle in brackets; for example, name "Car A"
            // and vehicle "X1" give "Car A(X1)".
            Vequiment.add(array_list.get(i).getName()+"("+array_list.get(i).getVehicle()+")");
        }
        String[] array = Vequiment.toArray(new String[0]);
        Log.d("##VEHLIST##",String.valueOf(array));
        // Built from the list, not the array above, using the app's spinner_item layout for the
        // closed spinner and the platform dropdown layout for the open list.
        ArrayAdapter<String> equipments = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, Vequiment);
        equipments.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehspin.setAdapter(equipments);
        vehspin.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        int selected_vpos = vehspin.getSelectedItemPosition();
        // Looks up text1 inside the spinner's shown item and puts only the name there, dropping
        // the bracketed vehicle part.
        TextView title_text = vehspin.findViewById(R.id.text1);
        title_text.setText(obdvehicle_array.get(pos).getName());
        // Stops polling for the previous vehicle; startTimer would also shut it down before making
        // a new one.
        if(scheduler != null && (!scheduler.isShutdown() || !scheduler.isTerminated())){
            scheduler.shutdown();
        }
        // Uses the callback's pos, which indexes obdvehicle_array directly.
        startUpdate(obdvehicle_array.get(pos).getMobile());
    };

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables polling after an earlier pause, back press or error.
        checker = true;
    };

    public void closebtn(View view) {
        onBackPressed();
    }

    public void initComponent() {
        // Reads the "IDvalue" preferences file; missing keys become empty strings.
        SharedPreferences sharedPref = activity.getSharedPreferences("IDvalue",0);
        email = sharedPref.getString("UserEmail","");
        token = sharedPref.getString("AuthToken","");
        acckey = sharedPref.getString("acckey","");

        // Starts with the first vehicle, so the list must not be empty or get(0) throws.
        String mob = obdvehicle_array.get(0).getMobile();
        startUpdate(mob);
    }

    public void startUpdate(String mob){
        Log.d("##MOB##",mob);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With an active network, polling starts at once. Otherwise a NoConnection dialog that
        // cannot be cancelled is shown, and polling starts when it is dismissed, whatever the
        // network state is by then.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Map<String, String> lastlocation_post = new HashMap<>();
            lastlocation_post.put("carId", mob);
            startTimer(mob);
        } else {
            NoConnection no_net_dialog = new NoConnection(VehicleInspector.this);
            no_net_dialog.show();
            no_net_dialog.setCancelable(false);
            no_net_dialog.setCanceledOnTouchOutside(false);
            no_net_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Map<String, String> lastlocation_post = new HashMap<>();
                    lastlocation_post.put("mobile", mob);
                    startTimer(mob);
                }
            });
        }
    }
    /**
     * The task first runs right away (delay 0) and then every 5 seconds on one background thread.
     * Because getretrodata only enqueues a call, a new request goes out on each tick even if the
     * previous one has not come back.
     */
    public void startTimer(String mob){
        // only one polling timer at a time
        if (scheduler != null) {
            // shutdown lets a running tick finish but blocks later runs, so at most one scheduler
            // keeps polling.
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // With checker false a tick does nothing, though the scheduler keeps firing until
                // it is shut down.
                if(checker){
                    getretrodata(mob);
                }
            }
        },0,5, TimeUnit.SECONDS);
    }

    // fetches the latest vehicle readings and shows them
    public void getretrodata(String mob) {

        // Builds a fresh client with the stored token on every poll and sends the user email and
        // the vehicle's mobile.
        Call<resp_vehicle_data> vehicledata_call = Retro.getLocalClient(token).create(APIInterface.class).vehicledataCall(email, mob);

        vehicledata_call.enqueue(new Callback<resp_vehicle_data>() {
            @Override
            public void onResponse(Call<resp_vehicle_data> call, Response<resp_vehicle_data> response) {
                try {

                    // Current time in Unix seconds, the same unit as vd.getTime().
                    long pctime = System.currentTimeMillis() / 1000L;
                    // A missing body, data or output object throws here; the catch then clears
                    // checker and polling stops until onStart or onResume.
                    vehicle_data vd = response.body().getData().getOutput();

                    int time = vd.getTime();
                    String timeCal = getLastseen(time);
                    // Integer scaling of the raw value; for example, 90 gives 9000 / 225 = 40,
                    // shown as "40%".
                    int trouble = vd.getTrouble() * 100 / 225;
                    int eng_load = vd.getEngLoad();
                    int coolant_temp = vd.getCoolantTemp();
                    int eng_rpm = vd.getEngRPM();
                    int throttle_pos = vd.getThrottlePos();
                    int fuel_level = vd.getFuelLvl();
                    int air_temp = vd.getAirTemp();
                    int oil_temp = vd.getOilTemp();
                    int fuel_rate = vd.getFuelRate();
                    int status = vd.getStatus();
                    // Readings more than 3600 seconds old are forced to status 0, so the vehicle
                    // shows as Inactive whatever status was reported.
                    if ((pctime - time) > 3600) {
                        status = 0;
                    }
                    dataUpdate(trouble, eng_load, coolant_temp, eng_rpm, throttle_pos, fuel_level, air_temp, oil_temp, fuel_rate, status,timeCal);
                    vehicledata_call.cancel();
                } catch (Exception e) {
                    // Any conversion error stops further polls until onStart or onResume sets
                    // checker again.
                    checker = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<resp_vehicle_data> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                // A network or conversion failure stops polling and shows a non-cancellable alert,
                // but only while the activity is not finishing.
                checker = false;
                WentWrong wentWrong = new WentWrong(activity,"Alert", "Something went wrong. Please try again later.");
                wentWrong.setCancelable(false);
                if (!activity.isFinishing()) {
                    wentWrong.show();
                }
                vehicledata_call.cancel();
            }
        });
    }
    /**
     * AsyncTask that keeps POSTing postData as JSON to the URL in strings[0] while checker is
     * true, sleeping 2 seconds between rounds. The loop ends on an empty body, on any exception,
     * or when checker is cleared from outside.
     */
    public class Update extends AsyncTask<String, String, String> {
        JSONObject postData;
        public Update(Map<String, String> postData) {
            if (postData != null) {
                // A null map leaves postData null, and then no request body is written.
                this.postData = new JSONObject(postData);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            while (checker) {
                try {
                    StringBuilder result = new StringBuilder();
                    URL u = new URL(strings[0]);
                    HttpURLConnection con = (HttpURLConnection) u.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    if (postData != null) {
                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        wr.write(postData.toString());
                        wr.flush();
                    }
                    con.connect();
                    InputStream is = con.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }
                    String res = result.toString();
                    // An empty response body clears checker, so the scheduled polling stops as
                    // well.
                    if (res.equals("")) {
                        Log.d("##RESULT##","empty");
                        checker = false;
                        break;
                    } else {
                        long pctime = System.currentTimeMillis() / 1000L;
                        // Expects a JSON array and reads only its first element: an integer "time"
                        // and an "events" object whose keys are numeric strings. optInt gives 0
                        // for any key that is missing.
                        JSONArray resp = new JSONArray(res);
                        JSONObject object = resp.getJSONObject(0);
                        int time = object.optInt("time");
                        String timeCal = getLastseen(time);

                        JSONObject data = object.getJSONObject("events");
                        Log.d("MSG", String.valueOf(data));
                        // Uses the same integer scaling as the Retrofit path: raw 90 becomes 40.
                        int trouble = data.optInt("30") * 100 / 225;
                        int eng_load = data.optInt("31");
                        int coolant_temp = data.optInt("32");
                        int eng_rpm = data.optInt("36");
                        int throttle_pos = data.optInt("41");
                        int fuel_level = data.optInt("48");
                        int air_temp = data.optInt("39");
                        int oil_temp = data.optInt("58");
                        int fuel_rate = data.optInt("60");
                        int status = data.optInt("239");
                        if ((pctime - time) > 3600) {
                            status = 0;
                        }
                        dataUpdate(trouble, eng_load, coolant_temp, eng_rpm, throttle_pos, fuel_level, air_temp, oil_temp, fuel_rate, status,timeCal);
                        // Runs on the AsyncTask's worker thread, so sleeping here does not block
                        // the UI.
                        Thread.sleep(2000);
                    }
                } catch (Exception e) {
                    Log.e("##ERROR##",e.getMessage());
                    // Any error ends the loop and also pauses the scheduled polling.
                    checker = false;
                }
            }
            return null;
        }
        /**
         * Works the same as the outer dataUpdate. Calls made inside Update reach this copy, and it
         * posts the view changes through the activity's runOnUiThread.
         */
        public void dataUpdate(int trouble, int eng_load, int coolant_temp, int eng_rpm, int throttle_pos, int fuel_level, int air_temp, int oil_temp, int fuel_rate, int status,String TimeCal) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView trouble_text, engload_text, coolant_temp_text, rpm_text, throttle_pos_text, fuel_level_text, info, status_text, airtemp_text, oiltemp_text, fuel_rate_text, lastupdate_text;
                    ImageView status_icon;
                    trouble_text = findViewById(R.id.trouble_text);
                    engload_text = findViewById(R.id.engload_text);
                    coolant_temp_text = findViewById(R.id.coolant_temp_text);
                    rpm_text = findViewById(R.id.rpm_text);
                    throttle_pos_text = findViewById(R.id.throttle_pos_text);
                    fuel_level_text = findViewById(R.id.fuel_level_text);
                    airtemp_text = findViewById(R.id.airtemp_text);
                    oiltemp_text = findViewById(R.id.oiltemp_text);
                    fuel_rate_text = findViewById(R.id.fuel_rate_text);
                    info = findViewById(R.id.info);
                    lastupdate_text= findViewById(R.id.lastupdate_text);
                    status_icon = findViewById(R.id.status_icon);
                    status_text = findViewById(R.id.status_text);
                    LinearLayout lastupdate_info = findViewById(R.id.lastupdate);
                    trouble_text.setText(trouble + "%");
                    engload_text.setText(eng_load + "%");
                    coolant_temp_text.setText(coolant_temp + "°C");
                    rpm_text.setText("" + eng_rpm);
                    throttle_pos_text.setText(throttle_pos + "%");
                    fuel_level_text.setText(fuel_level + "%");
                    airtemp_text.setText(air_temp + "°C");
                    oiltemp_text.setText(oil_temp + "°C");
                    fuel_rate_text.setText(fuel_rate + "KM");
                    // Only status 1 counts as Active and shows the last-update row. Any other
                    // value, including the 0 forced for stale data, shows Inactive with the info
                    // view instead.
                    if (status == 1) {
                        status_icon.setImageResource(R.drawable.ic_baseline_lens_24green);
                        status_text.setText("Active");
                        status_text.setTextColor(ContextCompat.getColor(context, R.color.green_200));
                        info.setVisibility(View.GONE);
                        lastupdate_info.setVisibility(View.VISIBLE);
                        lastupdate_text.setText(TimeCal);
                    } else {
                        status_icon.setImageResource(R.drawable.ic_baseline_lens_24_orange);
                        status_text.setText("Inactive");
                        status_text.setTextColor(ContextCompat.getColor(context, R.color.orange_200));
                        info.setVisibility(View.VISIBLE);
                        lastupdate_info.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Called from the Retrofit callback. runOnUiThread runs the block at once when already on the
     * UI thread and posts it otherwise. The views are looked up again on every update.
     */
    public void dataUpdate(int trouble, int eng_load, int coolant_temp, int eng_rpm, int throttle_pos, int fuel_level, int air_temp,
                           int oil_temp, int fuel_rate, int status,String timeCal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView trouble_text, engload_text, coolant_temp_text, rpm_text, throttle_pos_text, fuel_level_text, info, status_text, airtemp_text, oiltemp_text, fuel_rate_text, lastupdate_text;
                ImageView status_icon;

                trouble_text = findViewById(R.id.trouble_text);
                engload_text = findViewById(R.id.engload_text);
                coolant_temp_text = findViewById(R.id.coolant_temp_text);
                rpm_text = findViewById(R.id.rpm_text);
                throttle_pos_text = findViewById(R.id.throttle_pos_text);
                fuel_level_text = findViewById(R.id.fuel_level_text);
                airtemp_text = findViewById(R.id.airtemp_text);
                oiltemp_text = findViewById(R.id.oiltemp_text);
                fuel_rate_text = findViewById(R.id.fuel_rate_text);
                info = findViewById(R.id.info);
                lastupdate_text= findViewById(R.id.lastupdate_text);
                status_icon = findViewById(R.id.status_icon);
                status_text = findViewById(R.id.status_text);
                LinearLayout lastupdate_info = findViewById(R.id.lastupdate);


                // Each reading gets its unit suffix; rpm is converted to text by concatenating it
                // with an empty string.
                trouble_text.setText(trouble + "%");
                engload_text.setText(eng_load + "%");
                coolant_temp_text.setText(coolant_temp + "°C");
                rpm_text.setText("" + eng_rpm);
                throttle_pos_text.setText(throttle_pos + "%");
                fuel_level_text.setText(fuel_level + "%");
                airtemp_text.setText(air_temp + "°C");
                oiltemp_text.setText(oil_temp + "°C");
                fuel_rate_text.setText(fuel_rate + "KM");

                // Same rule as in Update: status 1 is Active with the relative time shown, and
                // anything else is Inactive.
                if (status == 1) {
                    status_icon.setImageResource(R.drawable.ic_baseline_lens_24green);
                    status_text.setText("Active");
                    status_text.setTextColor(ContextCompat.getColor(context, R.color.green_200));
                    info.setVisibility(View.GONE);
                    lastupdate_info.setVisibility(View.VISIBLE);
                    lastupdate_text.setText(timeCal);
                } else {
                    status_icon.setImageResource(R.drawable.ic_baseline_lens_24_orange);
                    status_text.setText("Inactive");
                    status_text.setTextColor(ContextCompat.getColor(context, R.color.orange_200));
                    info.setVisibility(View.VISIBLE);
                    lastupdate_info.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checker = true;
        // Polls whichever vehicle is selected. On first launch initComponent has already started a
        // timer, and this call replaces it, leaving one scheduler.
        int selectedItemPosition = vehspin.getSelectedItemPosition();
        Log.d("aggag", String.valueOf(obdvehicle_array.get(selectedItemPosition).getName()));
        startUpdate(obdvehicle_array.get(selectedItemPosition).getMobile());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only clears the flag; the scheduler keeps ticking idly until onResume replaces it or
        // onDestroy shuts it down.
        checker = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checker = false;
    }

    @Override
    protected void onDestroy() {
        if (scheduler != null) {
            // shutdownNow also interrupts a tick that is running, unlike the plain shutdown used
            // elsewhere.
            scheduler.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Turns a Unix-seconds timestamp into display text. At 2629743 seconds or more ago it gives a
     * date in "dd MMM yyyy " form (trailing space included), in the default locale and time zone.
     * From 604800 seconds it gives whole weeks ("2 weeks ago" for 1300000). Below that it builds a
     * relative string, and zero or negative elapsed time gives "Just now".
     */
    private String getLastseen(int eventtime) {
        String timeCal = "";
        long pctime = System.currentTimeMillis() / 1000L;
        long time_cal = pctime - eventtime;
        long time_long = 2629743;
        if (time_cal >= time_long) {
            long unixSeconds = eventtime;
            Date date = new Date(unixSeconds * 1000L); // convert seconds to milliseconds
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy "); // the format of your date
            timeCal = sdf.format(date);

        } else {
            StringBuilder dateStr = new StringBuilder();
            long diff = pctime - eventtime;
            int min = 0, hr = 0, day = 0, week = 0, jst = 0;
            if (diff < 604800) {
                // For example, 90000 gives "1 day ", leaving 3600; hours are still added because
                // day < 2, which makes "1 day 1 hr ago".
                if (diff >= 86400) {
                    day = (int) (diff / 86400);
                    if (day > 1) {
                        dateStr.append(day + " days ");
                    } else {
                        dateStr.append(day + " day ");
                    }
                    diff = diff % 86400;
                }
                // Hours are skipped from 2 days on: 180000 gives "2 days ago" with the remaining
                // 7200 seconds dropped.
                if (diff >= 3600 && day < 2) {
                    hr = (int) (diff / 3600);
                    dateStr.append(hr + " hr ");
                    diff = diff % 3600;
                }
                // Minutes appear only under a day and under 7 hours: 27000 gives "7 hr ago", while
                // 3720 gives "1 hr 2 min ago".
                if (diff >= 60 && hr < 7 && day == 0) {
                    min = (int) (diff / 60);
                    dateStr.append(min + " min ");
                    diff = diff % 60;
                }
                // seconds; no elapsed time at all means "Just now"
                if (diff <= 59 && min < 7 && hr == 0 && day ==0) {
                    if (diff > 0 || min != 0) {
                        dateStr.append(diff + " sec ");
                    } else {
                        jst = 1;
                    }
                }

                dateStr.append("ago");
            } else {
                week = (int) (diff / 604800);
                if (week > 1) {
                    dateStr.append(week + " weeks ago");
                } else {
                    dateStr.append(week + " week ago");
                }
            }
            // "Just now" replaces the built text, so the trailing "ago" is dropped.
            if (jst == 1) {
                timeCal = ("Just now");
            } else {
                timeCal = (dateStr.toString());
            }

        }
        return timeCal;
    }
}
