/*
 * Lists recorded trips for one day and for either one vehicle or all of them, fetched from a
 * server. onCreate reads session values and the cached vehicle list from shared preferences.
 * setDrivers fills the vehicle spinner and the carId-to-name map, and initComponent wires the date
 * picker and the spinner. A date pick runs setDate to store that day's start and end in seconds,
 * and both the date picker and the spinner call getData, which posts the chosen car (or orgphones
 * for all cars), acckey and that range through a TripTask. TripTask does the POST off the main
 * thread, then turns the JSON reply into RecordedTripModel rows or shows the no-trips panel, and
 * closes the shared progress dialog.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordedTripsActivity extends AppCompatActivity {
    /**
     * Maps each vehicle's carId, as a string, to its name; filled by setDrivers and read when
     * labelling the spinner and each trip row.
     */
    private HashMap<String, String> drivers;
    /**
     * Spinner labels: index 0 is the "All Vehicles (Default)" entry and index i holds vehicle i-1
     * of allvehicles, which is why every position lookup subtracts one.
     */
    private ArrayList<String> namelist;
    private Spinner spin;
    private String sessionId, acckey;
    String authtoken;
    /**
     * Vehicle chosen in the spinner; null stands for all vehicles, and getData then sends
     * orgphones under "carIds" instead of a single "carId".
     */
    private String carid;

    private Activity activity;

    /**
     * Set to the spinner's "Name (Vehicle)" label whenever a selection is handled.
     */
    public String namenumber = null;
    private String name;

    /**
     * Shared progress dialog: shown when a date is picked and dismissed by TripTask.onPostExecute
     * once the reply is handled.
     */
    ProgressDialog dialog;

    /**
     * Midnight of the selected day in epoch seconds, as a string; null until setDate first runs,
     * and sent as "start" by getData.
     */
    private String startdate;

    /**
     * Last second of the selected day in epoch seconds, as a string; sent as "end" by getData.
     */
    private String enddate;

    private String timespan;

    LinearLayout nocar;

    private String[] phones;
    /**
     * Vehicles decoded from the "myvehicles" preference; the spinner adapter reaches entry
     * position-1 of this list for every row after the header.
     */
    ArrayList<vehicledetails_output_model> allvehicles;

    /**
     * Sent as "carIds" when all vehicles are requested, passed on exactly as stored.
     */
    private String orgphones;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_trips);
        getSupportActionBar().hide();
        activity = this;
        Tools.getInternetState(activity);
        ImageView backbutton = (ImageView) findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        spin = (Spinner) findViewById(R.id.namespinner);
        nocar = (LinearLayout) findViewById(R.id.nocar);


        // Mode 0 opens the "IDvalue" preferences privately; each missing key reads as an empty
        // string.
        SharedPreferences spfs = activity.getSharedPreferences("IDvalue", 0);
        sessionId = spfs.getString("UserEmail", "");
        orgphones = spfs.getString("orgphones", "");
        authtoken = spfs.getString("AuthToken", "");
        acckey = spfs.getString("acckey", "");

        String jsonmyvehicles = spfs.getString("myvehicles", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // setDrivers treats a null result and an empty list alike and shows the no-vehicle panel.
        allvehicles = gson.fromJson(jsonmyvehicles, type);

        drivers = new HashMap<>();

        // setDrivers must run before initComponent: it installs the spinner adapter and fills
        // drivers, which the listeners set up in initComponent read.
        setDrivers(allvehicles);

        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void initComponent() {
        // Created before any listener is attached, because both onDateSelected and onPostExecute
        // use it.
        dialog = new ProgressDialog(activity);

        ImageButton weekright, weekleft;
        weekright = (ImageButton) findViewById(R.id.weekright);
        weekleft = (ImageButton) findViewById(R.id.weekleft);


        HorizontalPicker mHolder = findViewById(R.id.datePicker);
        mHolder.setDays(70)
                .setOffset(50)
                .setDateSelectedColor(Color.parseColor("#e3f2fd"))
                .setDateSelectedTextColor(Color.parseColor("#3700b3"))
                .setMonthAndYearTextColor(Color.parseColor("#b9ffffff"))
                .setTodayButtonTextColor(Color.parseColor("#e3f2fd"))
                .setTodayDateTextColor(Color.parseColor("#e3f2fd"))
                .setTodayDateBackgroundColor(Color.parseColor("#b9ffffff"))
                .setUnselectedDayTextColor(Color.parseColor("#e3f2fd"))
                .setDayOfWeekTextColor(Color.parseColor("#e3f2fd"))
                .setUnselectedDayTextColor(Color.parseColor("#e3f2fd"))
                .setUnselectedDayTextColor(Color.parseColor("#e3f2fd"))
                .showTodayButton(false)
                .init();

        // Each picked day shows the progress dialog, stores the day's range through setDate and
        // then refetches for the current carid; setDate must come first because getData reads
        // startdate and enddate.
        mHolder.setListener(new DatePickerListener() {
            @Override
            public void onDateSelected(DateTime dateSelected) {
                dialog.setMessage("Processing...");
                dialog.setCancelable(false);
                dialog.show();
                try {
                    long t = dateSelected.getMillis();
                    setDate(t);
                    getData(carid);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // select today
        mHolder.setDate(new DateTime());

        long t = System.currentTimeMillis();


        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Updates carid only for the header or for a vehicle not marked "suspended"; the
                // adapter also disables suspended rows, and a skipped pick leaves carid as it was
                // before getData runs.
                if (position == 0 || !allvehicles.get(position - 1).getStatus().equals("suspended")) {
                    int myPosition = spin.getSelectedItemPosition();
                    TextView selectedTextView = (TextView) spin.findViewById(R.id.text1);
                    if (position == 0) {
                        // code for default option
                        carid = null;

                    } else {
                        // code for all other options
                        carid = String.valueOf(allvehicles.get(position - 1).getCarId());
                        // Shows only the driver name from drivers in the closed spinner, in place
                        // of the "Name (Vehicle)" label.
                        selectedTextView.setText(drivers.get(carid));
                    }
                    if (carid != null) {
                        // For the header entry name is left unchanged, so namenumber keeps the
                        // last vehicle label.
                        name = spin.getSelectedItem().toString();
                    }

                    namenumber = name;
                }

                // Fetches on every selection, header included; no progress dialog is shown on this
                // path, and onPostExecute dismisses only when the dialog is showing.
                try {
                    getData(carid);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


    }

    /**
     * Builds the spinner from the given list: a header row, then one "Name (Vehicle)" row per
     * vehicle, disabling and greying the suspended ones. It also refills drivers and shows a
     * single dialog listing every suspended vehicle. With a null or empty list it only shows the
     * no-vehicle panel.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> allvehicles) {
        LinearLayout nocars = (LinearLayout) activity.findViewById(R.id.nocar);
        if (allvehicles == null || allvehicles.size() == 0) {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");

            try {
                nocars.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            namelist = new ArrayList<>();
            namelist.add(0, "All Vehicles (Default)");
            // Rebuilt here, so it holds only the vehicles of this list.
            drivers = new HashMap<>();

            ArrayList<vehicledetails_output_model> suspendedCarsArray = new ArrayList<>();
            for (int i = 0; i < allvehicles.size(); i++) {
                // For a vehicle named "Van" with number "AB12", drivers gets carId to "Van" and
                // the label is "Van (AB12)".
                drivers.put(String.valueOf(allvehicles.get(i).getCarId()), allvehicles.get(i).getName());
                namelist.add(allvehicles.get(i).getName() + " (" + allvehicles.get(i).getVehicle() + ")");
                if (allvehicles.get(i).getStatus().equals("suspended")) {
                    suspendedCarsArray.add(allvehicles.get(i));
                }
            }

            // One dialog lists all suspended vehicles instead of one dialog per vehicle.
            if (suspendedCarsArray.size() > 0) {
                SuspendedVehicleDialog suspendedVehicleDialog = new SuspendedVehicleDialog(activity, suspendedCarsArray);
                // A ColorDrawable of 0 is fully transparent, so only the dialog's own layout is
                // drawn.
                suspendedVehicleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                suspendedVehicleDialog.setCancelable(true);
                suspendedVehicleDialog.show();
            }

            // Initializing an ArrayAdapter
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    activity, R.layout.spinner_item, namelist
            ) {
                @Override
                public boolean isEnabled(int position) {

                    if (position == 0) {
                        // The default option is always selectable
                        return true;
                    } else {
                        if (allvehicles.get(position - 1).getStatus().equals("suspended")) {
                            return false;
                        } else {
                            return true;
                        }

                    }
                }


                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View view = super.getDropDownView(position, convertView, parent);
                    if (position == 0) {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    } else if (allvehicles.get(position - 1).getStatus().equals("suspended")) {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                        view.setAlpha(0.5f);
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    return view;
                }

            };

            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Finally, data bind the spinner object with adapter
            spin.setAdapter(spinnerAdapter);

            // Starts on the header, that is all vehicles.
            spin.setSelection(0);


        }
    }


    /**
     * Posts the trip query for the selected day: carId when a vehicle is given, otherwise
     * orgphones as carIds, each with acckey, start and end. With an active connection it calls
     * "recordedtrip"; otherwise it shows NoConnection and sends the same fields to "recordedtrip2"
     * once that dialog closes. The carid parameter shadows the field of the same name.
     */
    public void getData(String carid) throws ExecutionException, InterruptedException {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // treats as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        Map postData = new HashMap();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (carid != null) {
                postData.put("carId", carid);
                postData.put("acckey", acckey);
                postData.put("start", startdate);
                postData.put("end", enddate);
                // The endpoint is the base address from the "ip" string resource with the path
                // appended.
                String[] urls = new String[]{activity.getString(R.string.ip) + "recordedtrip"};
                TripTask tripTask = new TripTask(postData);
                tripTask.execute(urls);
            } else {
                Log.d("mmmmmmm", orgphones);
                postData.put("carIds", orgphones);
                postData.put("acckey", acckey);
                postData.put("start", startdate);
                postData.put("end", enddate);
                String[] urls = new String[]{activity.getString(R.string.ip) + "recordedtrip"};
                TripTask tripTask = new TripTask(postData);
                tripTask.execute(urls);
            }

        } else {
            NoConnection noConnection = new NoConnection(activity);
            noConnection.show();
            // Back and outside touches cannot close the dialog, so the dismiss listener fires only
            // when the dialog closes itself.
            noConnection.setCancelable(false);
            noConnection.setCanceledOnTouchOutside(false);
            // After the no-connection dialog closes, the same fields are posted to
            // "recordedtrip2", and the task runs in the background.
            noConnection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {


                    // The dismiss path does not check the connection again before posting.
                    if (carid != null) {
                        postData.put("carId", carid);
                        postData.put("acckey", acckey);
                        postData.put("start", startdate);
                        postData.put("end", enddate);
                        String[] urls = new String[]{activity.getString(R.string.ip) + "recordedtrip2"};
                        TripTask tripTask = new TripTask(postData);
                        tripTask.execute(urls);
                    } else {

                        postData.put("carIds", orgphones);
                        postData.put("acckey", acckey);
                        postData.put("start", startdate);
                        postData.put("end", enddate);
                        String[] urls = new String[]{activity.getString(R.string.ip) + "recordedtrip2"};
                        TripTask tripTask = new TripTask(postData);
                        tripTask.execute(urls);
                    }
                }
            });
        }

    }

    /**
     * Turns a picked instant into the day's range in Asia/Calcutta time, whatever the device's
     * time zone. The calendar is set to midnight of that day; its seconds become startdate, and
     * startdate plus 86399 becomes enddate. If midnight is S seconds, the range is S to S+86399,
     * the last second before the next midnight.
     */
    public void setDate(long t) {

        Calendar calstart = Calendar.getInstance();
        calstart.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        calstart.setTimeInMillis(t);
        calstart.set(Calendar.HOUR_OF_DAY, 0);
        calstart.set(Calendar.MINUTE, 0);
        calstart.set(Calendar.SECOND, 0);
        // ERA 1 is AD in a Gregorian calendar.
        calstart.set(Calendar.ERA, 1);

        // MILLISECOND is not cleared, but integer division by 1000 drops it: midnight plus 123 ms
        // still yields S.
        long temUnixEpoch = (calstart.getTimeInMillis()) / 1000;
        startdate = String.valueOf(temUnixEpoch);


        // A day has 86400 seconds; adding one less keeps the end inside the same day.
        temUnixEpoch += 86399;
        enddate = String.valueOf(temUnixEpoch);


    }

    /**
     * Runs one trip query: onPreExecute resets the row list, doInBackground POSTs the JSON body
     * and returns the raw reply or null, and onPostExecute builds the list or shows the no-trips
     * panel on the main thread. It reads the activity's drivers, authtoken and dialog.
     */
    public class TripTask extends AsyncTask<String, String, String> {
        private long timenow;
        JSONObject postData;
        HttpURLConnection urlConnection;

        ArrayList<RecordedTripModel> autotriparrayList;

        /**
         * A null map leaves postData null, and doInBackground then writes no request body.
         */
        public TripTask(Map<String, String> post) {
            if (post != null) {
                postData = new JSONObject(post);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run, so rows from an earlier request never carry over.
            autotriparrayList = new ArrayList<>();
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The stored token is sent unchanged in the authorization header.
                urlConnection.setRequestProperty("authorization", authtoken);


                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                urlConnection.connect();
                // HttpURLConnection throws IOException here for HTTP error statuses, which the
                // catch below turns into a null result.
                InputStreamReader streamReader = new
                        InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                // readLine drops line breaks, which does not affect JSON parsing.
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);
                return stringBuilder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result makes onPostExecute show the no-trips panel and hide the list.
            return null;
        }


        @Override
        protected void onPostExecute(final String sResponse) {
            String time = "";
            String starttime = "";
            String stoptime = "";
            String tripid = "";
            String carid = "";
            String vehicle = "";
            String status = "";
            String name = null;
            String distance = "";
            int avgspeed = 0;
            String stop_time = "";
            String speed_json = "";
            String fuelused = "";

            LinearLayout nocars = (LinearLayout) activity.findViewById(R.id.nocar);


            try {
                JSONObject jsonObject;
                TextView tripmesaage = (TextView) activity.findViewById(R.id.tripmessage);
                RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.tripslistView);
                JSONArray jsonArray;
                jsonObject = new JSONObject();
                if (sResponse == null) {

                    nocars.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (!activity.isFinishing() || !activity.isDestroyed()) {
                        try {
                            LinearLayoutManager vertical = new LinearLayoutManager(activity);
                            recyclerView.setLayoutManager(vertical);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jsonObject = new JSONObject(sResponse);

                        // Any other status leaves the list and panel exactly as they were before
                        // this reply.
                        if (Objects.equals(jsonObject.opt("status"), "success")) {
                            JSONObject output = jsonObject.optJSONObject("data");
                            jsonArray = output.optJSONArray("output");
                            Log.e("#firstlog", "" + jsonArray);

                            //handles the case if no records found
                            if (jsonArray.length() == 0) {
                                try {
                                    nocars.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                try {
                                    nocars.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } catch (NullPointerException npe) {
                                    npe.printStackTrace();
                                }


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    tripid = object.optString("_id");
                                    carid = object.optString("carId");
                                    vehicle = object.optString("vehicleNumber");
                                    status = object.optString("status");
                                    time = object.optString("time");

                                    stop_time = object.optString("stopTime");
                                    // name is null when the trip's carId is not one of the cached
                                    // vehicles.
                                    name = drivers.get(String.valueOf(carid));
                                    JSONObject endobject = object.optJSONObject("analysis");
                                    // The time is epoch seconds and may carry a fraction; "123.9"
                                    // becomes 123.
                                    long starttimes = Double.valueOf(time).longValue();
                                    // Relative label such as "Today at 09:15 AM", built by
                                    // getStartTime.
                                    starttime = getStartTime(starttimes);


                                    if (endobject != null) {
                                        avgspeed = endobject.optInt("avg_speed");
                                        speed_json = endobject.optString("speed_json");
                                        // Two decimals in the default locale, so 3.14159 gives
                                        // "3.14"; a missing value is NaN and formats as "NaN",
                                        // never as an empty string.
                                        distance = String.format("%.2f", endobject.optDouble("distance_travelled"));
                                        long unixSeconds = starttimes;
                                        // convert seconds to milliseconds
                                        Date date = new Date(unixSeconds * 1000L);
                                        // the format of your date

                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                                        // From here time holds the absolute start; without an
                                        // analysis it stays the raw seconds string.
                                        time = sdf.format(date);


                                        // stopTime is also epoch seconds, truncated the same way
                                        // before formatting.
                                        long unixSeconds1 = Double.valueOf(stop_time).longValue();
                                        // convert seconds to milliseconds
                                        Date date1 = new Date(unixSeconds1 * 1000L);
                                        // the format of your date

                                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                                        stop_time = sdf1.format(date1);


                                        fuelused = String.format("%.2f", endobject.optDouble("total_fuel_used"));


                                    } else {
                                        // These values are declared outside the loop, so they are
                                        // reset here to keep an earlier trip's analysis out of
                                        // this one.
                                        speed_json = "";
                                        fuelused = "";
                                        distance = "";
                                        avgspeed = 0;
                                    }

                                    //set data to ArrayListObject
                                    if (status.equals("Completed") && distance.equals("")) {
                                    } else {
                                        // Reached unless the status is "Completed" and distance is
                                        // empty, that is, a completed trip with no analysis is
                                        // left out; other statuses are kept without one.
                                        RecordedTripModel tripmodel = new RecordedTripModel();
                                        tripmodel.setId(tripid);
                                        tripmodel.setName(name);
                                        tripmodel.setCarId(carid);
                                        tripmodel.setVehicle(vehicle);
                                        // setTime receives the relative label and setStarttime the
                                        // absolute or raw start.
                                        tripmodel.setTime(starttime);
                                        tripmodel.setDistance(distance);
                                        tripmodel.setStarttime(time);
                                        tripmodel.setStopTime(stop_time);
                                        tripmodel.setStatus(status);
                                        tripmodel.setAvgspeed(avgspeed);
                                        tripmodel.setSpeed_json(speed_json);
                                        tripmodel.setFuel_used(fuelused);


                                        // optString gives "" for a missing carId, and such trips
                                        // are dropped.
                                        if (!carid.equals("")) {
                                            autotriparrayList.add(tripmodel);
                                        }

                                    }


                                }

                                try {
                                    // A new adapter per reply replaces whatever the list showed
                                    // before.
                                    RecordedTripAdapter adapter = new RecordedTripAdapter(activity, autotriparrayList);
                                    recyclerView.setAdapter(adapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Views are looked up again because the ones from the try block are out of scope
                // here.
                nocars = (LinearLayout) activity.findViewById(R.id.nocar);
                RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.tripslistView);

                nocars.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }


            // Final check for the paths above that did not dismiss the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }


        /**
         * Labels a start time given in epoch seconds against the device's current date in its
         * default zone. Within the same year and month, a day difference of 0, 1 or 2 gives "Today
         * at", "Yesterday at" or "2 Days ago at" with "hh:mm a"; anything else gives "dd MMM yyyy
         * hh:mm a". A trip on day 10 viewed on day 12 reads "2 Days ago at ...".
         */
        private String getStartTime(long time) {
            time = time * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);

            int lvs_today = calendar.get(Calendar.DATE);
            int lvs_month = calendar.get(Calendar.MONTH);
            int lvs_year = calendar.get(Calendar.YEAR);

            timenow = System.currentTimeMillis();
            calendar.setTimeInMillis(timenow);
            int today = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            String ret = "";
            // SimpleDateFormat.format accepts the long as a Number of milliseconds.
            String ssTime1 = new SimpleDateFormat("hh:mm a").format(time);
            ret = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(time);
            // Only day numbers are compared, so a trip on the last day of the previous month keeps
            // the full date, and a future time gives a negative difference and the full date too.
            if (lvs_year == year && lvs_month == month) {
                int days_passed = today - lvs_today;
                if (days_passed == 2)
                    ret = "2 Days ago at " + ssTime1;
                else if (days_passed == 1)
                    ret = "Yesterday at " + ssTime1;
                else if (days_passed == 0)
                    ret = "Today at " + ssTime1;
            }
            return ret;
        }

    }


}
