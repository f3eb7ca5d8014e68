/*
 * Lets the user pick a start day, an end day and a vehicle (or all vehicles), then fetches
 * vehicle, trip or overspeed report data from the server and opens the result as a PDF. The date
 * pickers fill firstDate and lastDate in epoch seconds, and the spinner listener fills currentveh
 * and currveh. Each report button checks the dates and then posts a JSON body to an endpoint
 * chosen by currentveh. A Runnable on a background executor does the HTTP call and hands the
 * response back to the UI thread, which parses it, builds a PDF and starts a viewer. All three
 * Runnables share one progress dialog and the token and account key read in onCreate, so onCreate
 * has to run before any button click.
 */
package io.carx.CarX.ui.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.PDFgenerator;
import io.carx.CarX.ui.ExpenseManager.DatepickerDialog;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReportsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Points at this activity so that the inner Runnables can call runOnUiThread, show toasts,
     * pass a Context to PDFgenerator and start the viewer intent.
     */
    Activity activity;
    public LinearLayout vehicleReports,tripReports,overspeedingReports;
    Spinner spin;
    /**
     * Readable label for the current selection, such as "All Vehicles" or a vehicle name. It is
     * copied into each Runnable and used only in the PDF title.
     */
    String currveh="";
    /**
     * Vehicles decoded from preferences in onCreate. Spinner position p maps to index p - 1
     * because position 0 is the "All Vehicles" entry. It can be null when nothing was stored.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * auth is sent as the authorization header of every request, and acckey goes into every
     * request body.
     */
    String auth,Email,acckey;
    private ArrayList<String> namelist;
    /**
     * Chosen start and end of the report range in epoch seconds, not milliseconds. Both stay null
     * until the pickers set them, and every report button refuses to run while either is null.
     */
    Long firstDate,lastDate;
    /**
     * Either "##all", "##none" or the selected vehicle's carId as a decimal string. The two marker
     * values send an account-wide request; any other value is posted as carId to a per-vehicle
     * endpoint.
     */
    String currentveh;
    Button vehicleBtn,tripBtn,overspeedBtn;
    /**
     * Single progress dialog shared by all three download Runnables. Each constructor shows it,
     * and every result path in their onPostExecute dismisses it after checking isShowing.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_reports);
        activity = this;
        Tools.getInternetState(this);
        // Asks for storage access at start-up, before any report can be written.
        askPermission();
        Objects.requireNonNull(getSupportActionBar()).hide();

        ImageButton back = findViewById(R.id.closebtn);
        // The progress view has no cancel action and the dialog is built non-cancelable, so it
        // stays up until a download's onPostExecute dismisses it.
        View views = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        androidx.appcompat.app.AlertDialog.Builder builders = new androidx.appcompat.app.AlertDialog.Builder(this);
        builders.setView(views).setCancelable(false);
        dialog = builders.create();
        back.setOnClickListener(v -> onBackPressed());
        vehicleReports = findViewById(R.id.vehicleReport);
        tripReports = findViewById(R.id.tripReport);
        overspeedingReports = findViewById(R.id.overspeedingReport);
        vehicleBtn = findViewById(R.id.vehicleBtn);
        tripBtn = findViewById(R.id.tripBtn);
        overspeedBtn = findViewById(R.id.overspeedBtn);

        // Reads the login and vehicle data stored under "IDvalue". A missing key becomes an empty
        // string, not null.
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        auth = pref.getString("AuthToken", "");
        Email = pref.getString("UserEmail", "");
        acckey = pref.getString("acckey", "");
        String json = pref.getString("myvehicles", "");
        Gson gson = new Gson();
        // Gson returns null for an empty string, so with no stored vehicles allvehicles is null
        // and spinner() takes its "no vehicles" branch.
        allvehicles = gson.fromJson(json, new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
        // Order matters: spinner() may set currentveh to "##none" before any click handler reads
        // it, and onclicker() needs the button fields assigned above.
        datePicker();

        spinner(allvehicles);
        onclicker();

        // spinner() already looked up this view. The listener set here keeps currentveh and
        // currveh in line with the visible choice.
        spin = findViewById(R.id.spinner01);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int vehpos, long l) {
                Log.e("currpos", " "+vehpos+" "+l);
                // Picking a suspended or expired vehicle returns early and keeps the previous
                // values. For example, moving from "All Vehicles" to a suspended vehicle still
                // reports on all vehicles.
                if(vehpos!=0) {
                    if (allvehicles.get(vehpos - 1).getStatus().equals("suspended") || allvehicles.get(vehpos - 1).getAmc_status().equals("expired")) {
                        return;
                    }
                }
                // Position 0 is the "All Vehicles (Default)" row added first in spinner().
                if(vehpos==0) {
                    currentveh ="##all";
                    currveh = "All Vehicles";
                }
                else
                {
                    // Later rows are one past their list index, so position 3 reads
                    // allvehicles.get(2).
                    currentveh = String.valueOf(allvehicles.get(vehpos-1).getCarId());
                    currveh = allvehicles.get(vehpos-1).getVehicle();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Asks for read and write storage separately with the same request code 1, so one prompt can
     * follow the other.
     */
    private void askPermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //requesting permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //requesting permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
    private void onclicker() {
        // Each of the three buttons runs the same three checks in the same order (dates set, start
        // not after end, span limit) and only then builds the request.
        vehicleBtn.setOnClickListener(view -> {
            Log.e("onclick", " "+currentveh);
            if (firstDate==null || lastDate==null ) {
                Toast.makeText(this,getString(R.string.downrep_seldateinterval), Toast.LENGTH_SHORT).show();
                return;
            }
            // The pickers set the start to 00:01 and the end to 23:59, so picking the same day for
            // both passes this check.
            if (firstDate > lastDate) {
                Toast.makeText(this, getString(R.string.downrep_stdatentgtendate), Toast.LENGTH_SHORT).show();
                return;
            }
            // 2678400 seconds is 31 × 86400. With the picker offsets the span is n × 86400 + 86280
            // for end n days after start, so n = 30 (2678280) passes and n = 31 (2764680) is
            // refused. That allows at most 31 calendar days inclusive.
            if (lastDate - firstDate > 2678400) {
                Toast.makeText(this, getString(R.string.downrep_diffindays), Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("VEHREPORTS", " " + firstDate + " " + lastDate);
            Map<String, String> postdata = new HashMap<>();
            // The account-wide endpoint gets no carId. The per-vehicle endpoint below adds
            // currentveh as carId, and both send acckey, start and end as strings.
            if (currentveh.equals("##all") || currentveh.equals("##none")) {
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "autostats2";
                // Creating the Runnable runs its constructor here on the UI thread, which shows
                // the dialog before the task is queued. Only run() moves to the executor's thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadVehicleData(postdata, currveh, url1));
            }
            else
            {
                postdata.put("carId", currentveh);
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "autostatsone2";
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadVehicleData(postdata, currveh, url1));
            }

        });


        // Same checks and request shape as the vehicle button, but it targets the trip endpoints
        // and hands the reply to DownloadTripsData.
        tripBtn.setOnClickListener(view -> {
            if (firstDate==null || lastDate==null ) {
                Toast.makeText(this, getString(R.string.downrep_seldateinterval), Toast.LENGTH_SHORT).show();
                return;
            }
            if (firstDate > lastDate) {
                Toast.makeText(this,getString(R.string.downrep_stdatentgtendate), Toast.LENGTH_SHORT).show();
                return;
            }
            if (lastDate - firstDate > 2678400) {
                Toast.makeText(this, getString(R.string.downrep_diffindays), Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> postdata = new HashMap<>();
            if (currentveh.equals("##all") || currentveh.equals("##none")) {
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "tripsreports2";
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadTripsData(postdata, currveh, url1));
            }
            else
            {
                postdata.put("carId", currentveh);
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "tripsreportsone2";
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadTripsData(postdata, currveh, url1));
            }
        });


        // Same checks and request shape again, this time for the overspeed endpoints and
        // DownloadOverspeedData.
        overspeedBtn.setOnClickListener(view -> {
            if (firstDate==null || lastDate==null ) {
                Toast.makeText(this, getString(R.string.downrep_seldateinterval), Toast.LENGTH_SHORT).show();
                return;
            }
            if (firstDate > lastDate) {
                Toast.makeText(this, getString(R.string.downrep_stdatentgtendate), Toast.LENGTH_SHORT).show();
                return;
            }
            if (lastDate - firstDate > 2678400) {
                Toast.makeText(this, getString(R.string.downrep_diffindays), Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> postdata = new HashMap<>();
            if (currentveh.equals("##all") || currentveh.equals("##none")) {
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "overspeedreports2";
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadOverspeedData(postdata, currveh, url1));
            }
            else
            {
                postdata.put("carId", currentveh);
                postdata.put("acckey", acckey);
                postdata.put("start", String.valueOf(firstDate));
                postdata.put("end", String.valueOf(lastDate));
                String url1 = activity.getString(R.string.ip) + "overspeedreportsone2";
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new DownloadOverspeedData(postdata, currveh, url1));
            }

        });
    }

    /**
     * Posts the trip request on a background thread, then on the UI thread turns each returned
     * trip into a row for PDFgenerator.generateTripReport and opens the file it returns.
     */
    public class DownloadTripsData implements Runnable {
        JSONObject postData;
        String currveh = "";
        String url;
        /**
         * When postdata is null, url also stays null, so new URL(null) in doInBackground throws a
         * MalformedURLException. That is an IOException, so the user sees the failure toast.
         */
        public DownloadTripsData(Map<String, String> postdata, String currentvehname, String baseurl) {
            if (postdata != null) {
                postData = new JSONObject(postdata);
                currveh = currentvehname;
                url = baseurl;
            }
            // Runs on the caller's thread, which for the button handlers is the UI thread, so
            // touching the dialog here is allowed.
            dialog.setMessage(getString(R.string.downrep_downreport));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Sends postData as a JSON body with the stored token and reads the whole reply. On any
         * IOException the reply stays null, and the result is always posted back to the UI thread.
         */
        private void doInBackground(String url) {
            String responce = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The token comes straight from preferences, so an empty stored value sends an
                // empty header.
                urlConnection.setRequestProperty("authorization", auth);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                // HttpURLConnection.getInputStream throws for error status codes such as 401 or
                // 500. Server errors therefore reach onPostExecute as null, the same as a network
                // failure.
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one line. That
                // does not change how JSON is parsed.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                responce = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String responceTxt = responce;
            // Parsing, dialog changes and the PDF viewer launch must happen on the UI thread, so
            // the reply is passed through runOnUiThread.
            activity.runOnUiThread(() -> onPostExecute(responceTxt));
        }

        private void onPostExecute(String responce) {
            Log.e("VEHREPORTS", " "+responce);
            try {
                // A null reply means the request failed before a body was read.
                if (responce == null) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONObject jsonObject = new JSONObject(responce);
                    // Objects.equals copes with a missing "status" key. Any status other than
                    // "success" takes the last else branch, which only dismisses the dialog and
                    // shows no message.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray output = data.optJSONArray("output");
                        // An empty "output" array gives the "no entries" toast instead of an empty
                        // PDF.
                        if (output.length() == 0) {
                            if(dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(activity, getString(R.string.expmng_noentryavlb), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Formats each trip time in the India time zone on two lines, date
                            // then 12-hour time, whatever the device's own zone is.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm a", Locale.ENGLISH);
                            TimeZone indTimeZone = TimeZone.getTimeZone("Asia/Calcutta");
                            inputFormat.setTimeZone(indTimeZone);
                            String starttime,stoptime,startlatlang,stoplatlang,vehnum,tripid,startloc,stoploc;
                            int distance,fueluse,duration;
                            ArrayList<tripsmodel> triparray = new ArrayList<>();
                            for (int i = 0; i < output.length(); i++) {
                                JSONObject tripobj = output.optJSONObject(i);
                                // The location links are reset for each trip, so a trip without
                                // coordinates gets an empty link rather than the previous trip's.
                                startlatlang = "";
                                stoplatlang = "";
                                tripid = tripobj.optString("_id");
                                vehnum = tripobj.optString("vehicleNumber");
                                // start_time and stopTime are read as epoch seconds and scaled to
                                // milliseconds. The 1000L keeps the multiplication in long
                                // arithmetic.
                                starttime = inputFormat.format(tripobj.optInt("start_time")*1000L);
                                stoptime = inputFormat.format(tripobj.optInt("stopTime")*1000L);
                                JSONObject startlatlon = tripobj.optJSONObject("startLatLon");
                                // Builds a map-search link from the start latitude and longitude.
                                // It is only set when a startLatLon object is present.
                                if(startlatlon!=null)
                                    startlatlang = "https://www.google.com/maps/search/?api=1&query="+startlatlon.optDouble("locLat")+","+startlatlon.optDouble("locLon");
                                JSONObject stoplatlon = tripobj.optJSONObject("stopLatLon");
                                if(stoplatlon!=null)
                                    stoplatlang = "https://www.google.com/maps/search/?api=1&query="+stoplatlon.optDouble("locLat")+","+stoplatlon.optDouble("locLon");
                                JSONObject analy = tripobj.optJSONObject("analysis");
                                // A trip with no "analysis" object is left out of the report
                                // completely, not shown with blank figures.
                                if(analy!=null) {
                                    distance = analy.optInt("distance_travelled");
                                    startloc = analy.optString("start_location");
                                    stoploc = analy.optString("stop_location");
                                    duration = analy.optInt("journey_time");
                                    fueluse = analy.optInt("total_fuel_used");
                                    try {
                                        // Integer division drops the remainder, so a journey_time
                                        // of 125 is stored as 2.
                                        duration = duration / 60;
                                    } catch (Exception e) {
                                    }
                                    tripsmodel item = new tripsmodel();
                                    item.setId(tripid);
                                    item.setVehicleNumber(vehnum);
                                    item.setStartLatlang(startlatlang);
                                    item.setStartTime(starttime);
                                    item.setStartLocation(startloc);
                                    item.setStopLatlang(stoplatlang);
                                    item.setStopTime(stoptime);
                                    item.setStopLocation(stoploc);
                                    item.setDistance(String.valueOf(distance));
                                    item.setFuelused(String.valueOf(fueluse));
                                    item.setDuration(String.valueOf(duration));
                                    triparray.add(item);
                                }
                            }
                                // This formatter has no explicit locale, so the month name in the
                                // title follows the device locale. Its time zone still matches the
                                // rows.
                                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                                outputFormat.setTimeZone(indTimeZone);
                                // firstDate and lastDate are seconds, so they are scaled to
                                // milliseconds before formatting. They are read now, at the time
                                // of the reply, not when the button was pressed.
                                String title = "Trips report from "+outputFormat.format(firstDate*1000L)+" to "+outputFormat.format(lastDate*1000L)+" for "+currveh;
                                PDFgenerator pdfgen = new PDFgenerator(activity);
                                // A null file from the generator takes the failure-toast branch
                                // below.
                                File file = pdfgen.generateTripReport(triparray,title);
                                if(dialog.isShowing())
                                    dialog.dismiss();
                                if(file !=null) {
                                    // getUriForFile throws if this authority or the file's folder
                                    // is not configured for the app's FileProvider. The read-URI
                                    // flag lets the viewer app open the file.
                                    Uri pdfPath = FileProvider.getUriForFile(activity, "io.carx.CarX.Provider", file);
                                    Intent objekt = new Intent(Intent.ACTION_VIEW);
                                    objekt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    objekt.setDataAndType(pdfPath, "application/pdf");
                                    activity.startActivity(objekt);
                                }
                                else
                                    Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A non-success status ends with no toast, only the dialog dismissed.
                        if(dialog.isShowing())
                            dialog.dismiss();
                    }

                }
            } catch (JSONException e) {
                // Also catches a reply that is not valid JSON, such as an HTML error page returned
                // with a success status code.
                if(dialog.isShowing())
                    dialog.dismiss();
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Turns seconds into "H hrs M mins" with whole units truncated. For example, 5400 gives "1 hrs
     * 30 mins" and 1800 gives "0 hrs 30 mins".
     */
    public String getdurationinwords(double seconds) {
        int hrs=0,mins=0;
        if(seconds > 3600){
            hrs = (int)(seconds/3600);
            // The remainder after whole hours is converted to whole minutes. For 7290 seconds that
            // is 90 seconds, or 1 minute.
            mins = (int) (((seconds%3600)/60));
        }
        else
        {
            mins = (int)(seconds/60);
        }

        String rettxt = hrs+" hrs "+mins+" mins";
        return rettxt;
    }

    /**
     * Posts the vehicle-statistics request and builds two lists for
     * PDFgenerator.generateVehicleReport: one row per returned record, and one running total per
     * carId.
     */
    public class DownloadVehicleData implements Runnable {
        JSONObject postData;
        String currveh = "";
        String url;
        public DownloadVehicleData(Map<String, String> postdata, String currentvehname, String baseurl) {
            if (postdata != null) {
                postData = new JSONObject(postdata);
                currveh = currentvehname;
                url = baseurl;
            }
            dialog.setMessage(getString(R.string.downrep_downreport));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Same transport as the trip download: JSON POST with the token, a null reply on any
         * IOException, and the result handed to the UI thread.
         */
        private void doInBackground(String url) {
            String responce = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", auth);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                responce = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String responceTxt = responce;
            activity.runOnUiThread(() -> onPostExecute(responceTxt));
        }

        private void onPostExecute(String responce) {
            Log.e("VEHREPORTS", " "+responce);
            try {
                if (responce == null) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    JSONObject jsonObject = new JSONObject(responce);
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray output = data.optJSONArray("output");
                        if (output.length() == 0) {
                            if(dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(activity, getString(R.string.expmng_noentryavlb), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                            TimeZone indTimeZone = TimeZone.getTimeZone("Asia/Calcutta");
                            inputFormat.setTimeZone(indTimeZone);
                            // Turns each record's epoch-second "time" into a day label in the
                            // India time zone.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                            outputFormat.setTimeZone(indTimeZone);
                            // vehiclearray keeps every accepted record, and totalvehiclearray
                            // keeps one summed entry per carId in order of first appearance.
                            ArrayList<vehicledatamodel> vehiclearray = new ArrayList<>();
                            ArrayList<vehicledatamodel> totalvehiclearray = new ArrayList<>();
                                for (int i = 0; i < output.length(); i++) {
                                    JSONObject obj = output.optJSONObject(i);
                                   // A null vehicle list is swapped for an empty one. In that case
                                   // no record matches, both lists stay empty, and the PDF is
                                   // built with no rows.
                                   for(vehicledetails_output_model vehicles : allvehicles != null ? allvehicles : new ArrayList<vehicledetails_output_model>())
                                   {
                                       // A record is kept only when its carId belongs to a known
                                       // vehicle that is not suspended. An expired vehicle's
                                       // records are still kept here.
                                       if(vehicles.getCarId() == obj.optInt("carId") && !vehicles.getStatus().equals("suspended"))
                                       {
                                           vehicledatamodel item = new vehicledatamodel();
                                           vehicledatamodel titem = new vehicledatamodel();
                                           item.setCarId(obj.optInt("carId"));
                                           item.setDate(obj.optInt("date"));
                                           // time is read as a double and scaled to milliseconds,
                                           // which SimpleDateFormat accepts as a Number.
                                           item.setTime(outputFormat.format(obj.optDouble("time") * 1000.0));
                                           // original_distance wins when it is positive. Otherwise
                                           // distance is used, and a missing original_distance
                                           // reads as NaN, which also fails the test.
                                           double orgdistance = obj.optDouble("original_distance");
                                           if (orgdistance > 0.0f)
                                               item.setDistance(orgdistance);
                                           else
                                               item.setDistance(obj.optDouble("distance"));
                                           item.setDuration(obj.optDouble("duration"));
                                           // This per-row duration text is made from the row's own
                                           // seconds. The totals get their text later, after all
                                           // sums are done.
                                           item.setWDuration(getdurationinwords(obj.optDouble("duration")));
                                           item.setVehicleNumber(obj.optString("vehicleNumber"));
                                           boolean isavailable = false;
                                           // Adds this record into the existing total for its
                                           // carId. For example, records of 10 and 15 distance and
                                           // 600 and 1200 seconds for one car give a total of 25
                                           // and 1800.
                                           for(vehicledatamodel temp : totalvehiclearray)
                                           {
                                               if(temp.getCarId() == item.getCarId()) {
                                                   double distance = temp.getDistance();
                                                   double duration = temp.getDuration();
                                                   distance += item.getDistance();
                                                   duration += item.getDuration();
                                                   temp.setDistance(distance);
                                                   temp.setDuration(duration);
                                                   temp.setVehicleNumber(item.getVehicleNumber());
                                                   isavailable = true;
                                               }
                                           }
                                           // The first record seen for a car starts its total from
                                           // a separate object, so later sums never change the row
                                           // already in vehiclearray.
                                           if(!isavailable) {
                                               titem.setCarId(item.getCarId());
                                               titem.setDistance(item.getDistance());
                                               titem.setDuration(item.getDuration());
                                               titem.setVehicleNumber(item.getVehicleNumber());
                                               totalvehiclearray.add(titem);
                                           }
                                           vehiclearray.add(item);
                                       }
                                   }


                                }


                                // Duration text for the totals is made only after every record has
                                // been added. 1800 seconds becomes "0 hrs 30 mins".
                                for(vehicledatamodel item : totalvehiclearray)
                                {
                                    String wdur = getdurationinwords(item.getDuration());
                                    Log.e("dis_dur"," "+item.getDuration()+"  "+wdur);

                                    item.setWDuration(wdur);
                                }
                                SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd MMM yyyy");
                                outputFormat1.setTimeZone(indTimeZone);
                                // Same title pattern as the trip report, using the label captured
                                // when the button was pressed.
                                String title = "Vehicle report from "+outputFormat1.format(firstDate*1000L)+" to "+outputFormat1.format(lastDate*1000L)+" for "+currveh;
                                PDFgenerator pdfgen = new PDFgenerator(activity);
                                // Gets both the detail rows and the per-car totals. A null file
                                // ends in the failure toast.
                                File file = pdfgen.generateVehicleReport(vehiclearray,title,totalvehiclearray);
                                if(dialog.isShowing())
                                    dialog.dismiss();
                                if(file !=null) {
                                    Uri pdfPath = FileProvider.getUriForFile(activity, "io.carx.CarX.Provider", file);
                                    Intent objekt = new Intent(Intent.ACTION_VIEW);
                                    objekt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    objekt.setDataAndType(pdfPath, "application/pdf");
                                    activity.startActivity(objekt);
                                }
                            else
                                Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {
                        if(dialog.isShowing())
                            dialog.dismiss();
                    }

                }
            } catch (JSONException e) {
                if(dialog.isShowing())
                    dialog.dismiss();
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the overspeed request and turns each returned point into a row with time, vehicle,
     * speed text, coordinates and a map link for PDFgenerator.generateOverspeedReport.
     */
    public class DownloadOverspeedData implements Runnable {
        JSONObject postData;
        String currveh = "";
        String url;
        public DownloadOverspeedData(Map<String, String> postdata, String currentvehname, String baseurl) {
            if (postdata != null) {
                postData = new JSONObject(postdata);
                currveh = currentvehname;
                url = baseurl;
            }
            dialog.setMessage(getString(R.string.downrep_downreport));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String url) {
            String responce = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("POST");
                // Headers are set before setDoOutput here, unlike the other two downloads. The
                // request sent is the same because both happen before the connection opens.
                urlConnection.setRequestProperty("authorization", auth);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                responce = stringBuilder.toString();
                // Only the success path logs the raw reply here. A failed request leaves the reply
                // null and logs only the stack trace.
                Log.e("oversoeeding", responce);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String responceTxt = responce;
            activity.runOnUiThread(() -> onPostExecute(responceTxt));
        }

        private void onPostExecute(String responce) {
            Log.e("VEHREPORTS", " " + responce);

            try {
                if (responce == null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(responce);
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray output = data.optJSONArray("output");
                        if (output.length() == 0) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(activity, getString(R.string.expmng_noentryavlb), Toast.LENGTH_SHORT).show();
                        } else {
                            // Rows are formatted to the minute in the India time zone, which the
                            // repeat check below relies on.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm a", Locale.ENGLISH);
                            TimeZone indTimeZone = TimeZone.getTimeZone("Asia/Calcutta");
                            inputFormat.setTimeZone(indTimeZone);
                            // laststart and lastvehicle start empty, so the first row is always
                            // kept.
                            String time, vehicleno, location, latlng, speed, lastlocation, laststart = "", lastvehicle = "";
                            double lat, lng;
                            ArrayList<overspeedreportmodel> oversarray = new ArrayList<>();
                            for (int i = 0; i < output.length(); i++) {
                                JSONObject obj = output.optJSONObject(i);
                                // time is read as epoch seconds with optInt. A missing value gives
                                // 0, which formats as the start of the epoch.
                                time = inputFormat.format(obj.optInt("time") * 1000L);
                                vehicleno = obj.optString("vehicleNumber");
                                // A row is skipped only when both its formatted time and its
                                // vehicle number repeat the last kept row. The time is compared
                                // as the formatted string, so only to the minute.
                                if (!laststart.equals(time) || !lastvehicle.equals(vehicleno)) {
                                    laststart = time;
                                    lastvehicle = vehicleno;
                                    lat = obj.optDouble("lat");
                                    // getDouble, unlike the optDouble call above, throws when lng
                                    // is missing or not numeric. That ends the whole report in the
                                    // JSONException handler with the failure toast.
                                    lng = obj.getDouble("lng");
                                    // The row's "status" text is what the report shows as the
                                    // speed.
                                    speed = obj.optString("status");
                                    // The map-search link and the plain "lat, lng" text are both
                                    // kept, as location and latlng.
                                    lastlocation = "https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng;
                                    location = lat + ", " + lng;
                                    overspeedreportmodel item = new overspeedreportmodel();
                                    item.setTime(time);
                                    item.setVehicleno(vehicleno);
                                    item.setLocation(lastlocation);
                                    item.setSpeed(speed);
                                    item.setLatlng(location);
                                    oversarray.add(item);
                                }
                            }

                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                            outputFormat.setTimeZone(indTimeZone);
                            // Same title pattern as the other reports, with the range scaled from
                            // seconds to milliseconds.
                            String title = "Overspeed report from " + outputFormat.format(firstDate * 1000L) + " to " + outputFormat.format(lastDate * 1000L) + " for " + currveh;
                            PDFgenerator pdfgen = new PDFgenerator(activity);
                            // A null file from the generator leads to the failure toast below.
                            File file = pdfgen.generateOverspeedReport(oversarray,title);
                            if (dialog.isShowing())
                                dialog.dismiss();
                            if(file !=null) {
                                Uri pdfPath = FileProvider.getUriForFile(activity, "io.carx.CarX.Provider", file);
                                Intent objekt = new Intent(Intent.ACTION_VIEW);
                                objekt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                objekt.setDataAndType(pdfPath, "application/pdf");
                                activity.startActivity(objekt);
                            }
                            else
                                Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }

                }
            } catch (JSONException e) {
                if (dialog.isShowing())
                    dialog.dismiss();
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the vehicle dropdown with "All Vehicles (Default)" followed by one entry per stored
     * vehicle, in list order. With no vehicles it sets currentveh to "##none" and sets no adapter.
     */
    private void spinner(ArrayList<vehicledetails_output_model> allvehicles) {
        spin = (Spinner) findViewById(R.id.spinner01);
        if (allvehicles != null && allvehicles.size() != 0) {
            namelist = new ArrayList<>();
            namelist.add(0, "All Vehicles (Default)");
            for (int i = 0; i < allvehicles.size(); i++) {
                namelist.add(allvehicles.get(i).getVehicle());
            }

            // The adapter overrides both isEnabled and getDropDownView so that blocked vehicles
            // look different and cannot be tapped. The selection listener in onCreate guards
            // against them as well.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.trip_dropdown, namelist) {

                @Override
                public boolean isEnabled(int position) {
                    if (position == 0)
                        return true;
                    // A vehicle is selectable unless its status is "suspended" or its AMC status
                    // is "expired". Row 0 is always selectable.
                    return !allvehicles.get(position - 1).getStatus().equals("suspended") && !allvehicles.get(position - 1).getAmc_status().equals("expired");
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    // Enabled rows get a white background. Blocked rows get grey at half opacity
                    // so they look disabled.
                    if (position == 0 || !allvehicles.get(position - 1).getStatus().equals("suspended") && !allvehicles.get(position - 1).getAmc_status().equals("expired"))
                        mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    else {
                        mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                        mView.setAlpha(.5f);
                    }
                    return mView;
                }
            };
            // The dropdown rows use the platform layout, while the closed spinner uses the app's
            // trip_dropdown layout.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(dataAdapter);
            // Starts on the "All Vehicles" row, which the listener maps to "##all".
            spin.setSelection(0);
        } else {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
            // Without an adapter the listener never fires, so this marker makes each button send
            // an account-wide request.
            currentveh = "##none";
        }
    }
    /**
     * Wires the start and end day boxes to picker dialogs. Each picker writes its day into
     * firstDate or lastDate in seconds and shows it in place of the placeholder.
     */
    public void datePicker(){
        LinearLayout startdatelay = findViewById(R.id.startdatelay);
        LinearLayout enddatelay = findViewById(R.id.enddatelay);
        startdatelay.setOnClickListener(v -> {
            // A new dialog and listener are built on each tap, so picking again simply overwrites
            // firstDate.
            final DatepickerDialog datepickerdialog = new DatepickerDialog(activity);
            datepickerdialog.show();
            final SublimePicker datepicker = datepickerdialog.datepicker;

            SublimeOptions options = new SublimeOptions();
            // Only single days can be chosen. The end of the range comes from the separate end-day
            // picker.
            options.setCanPickDateRange(false);
            options.setDisplayOptions(1);

            final LinearLayout startdatepic = findViewById(R.id.startdatepic);
            final LinearLayout startdatetext = findViewById(R.id.startdatetext);


            SublimeListenerAdapter subalistener = new SublimeListenerAdapter() {
                @Override
                public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String s) {

                    // The chosen day's calendar is moved to the India time zone before the clock
                    // fields are cleared, so the value is midnight in that zone. Milliseconds are
                    // not cleared, but the division by 1000 below drops them.
                    TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
                    Calendar date = selectedDate.getStartDate();
                    date.setTimeZone(tz);
                    date.set(Calendar.HOUR_OF_DAY,0);
                    date.set(Calendar.MINUTE,0);
                    date.set(Calendar.SECOND,0);

                    // Midnight plus 60 seconds, which is 00:01 on the chosen day, in epoch
                    // seconds.
                    firstDate = date.getTimeInMillis()/ 1000L;
                    firstDate +=60;
                    startdatepic.setVisibility(View.GONE);
                    startdatetext.setVisibility(View.VISIBLE);

                    TextView startdate = findViewById(R.id.startdate);
                    TextView starttime = findViewById(R.id.starttime);
                    // These display formatters use the device's default time zone. On a device in
                    // that zone the text shows the chosen day and 12:01 AM.
                    SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMM");
                    SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a");
                    startdate.setText(formatter1.format(firstDate * 1000L).toUpperCase(Locale.ROOT));
                    starttime.setText(formatter2.format(firstDate * 1000L));
                    // The dialog closes only after firstDate and the labels are set, so a button
                    // pressed afterwards sees the new value.
                    datepickerdialog.dismiss();
                }
                @Override
                public void onCancelled() {
                    // Cancelling keeps any earlier firstDate; it only shows a toast.
                    Toast.makeText(activity, getString(R.string.expmng_cancelled), Toast.LENGTH_SHORT).show();
                    datepickerdialog.dismiss();
                }
            };
            options.animateLayoutChanges();
            options.setCanPickDateRange(false);
            // The options are applied only here, after the listener exists, so no pick can happen
            // before it is attached.
            datepicker.initializePicker(options, subalistener);
        });

        // Mirrors the start-day picker but writes lastDate.
        enddatelay.setOnClickListener(v -> {
            final DatepickerDialog datepickerdialog = new DatepickerDialog(activity);
            datepickerdialog.show();
            final SublimePicker datepicker = datepickerdialog.datepicker;

            SublimeOptions options = new SublimeOptions();
            options.setCanPickDateRange(false);
            options.setDisplayOptions(1);

            final LinearLayout enddatepic = findViewById(R.id.enddatepic);
            final LinearLayout enddatetext = findViewById(R.id.enddatetext);
            SublimeListenerAdapter subalistener = new SublimeListenerAdapter() {
                @Override
                public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String s) {

                    TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
                    Calendar date = selectedDate.getStartDate();
                    date.setTimeZone(tz);
                    date.set(Calendar.HOUR_OF_DAY,0);
                    date.set(Calendar.MINUTE,0);
                    date.set(Calendar.SECOND,0);
                    lastDate = date.getTimeInMillis()/ 1000L;
                    // Midnight plus 86340 seconds, which is 23:59 on the chosen end day. Together
                    // with the start's 00:01 this sets the 86280-second same-day span used by the
                    // range checks.
                    lastDate += 86340;
                    enddatepic.setVisibility(View.GONE);
                    enddatetext.setVisibility(View.VISIBLE);

                    TextView enddate = findViewById(R.id.enddate);
                    TextView endtime = findViewById(R.id.endtime);
                    SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMM");
                    SimpleDateFormat formatter2 = new SimpleDateFormat("hh:mm a");
                    // Shown with the device's default zone, so the label reads 11:59 PM when the
                    // device is in the India zone.
                    enddate.setText(formatter1.format(lastDate * 1000L).toUpperCase(Locale.ROOT));
                    endtime.setText(formatter2.format(lastDate * 1000L));

                    datepickerdialog.dismiss();
                }
                @Override
                public void onCancelled() {
                    Toast.makeText(activity, getString(R.string.expmng_cancelled), Toast.LENGTH_SHORT).show();
                    // Cancelling leaves any earlier lastDate as it was.
                    datepickerdialog.dismiss();
                }
            };
            options.animateLayoutChanges();
            options.setCanPickDateRange(false);
            datepicker.initializePicker(options, subalistener);
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        Log.e("currpos", " "+position+" "+l);
        if (position == 0 || !allvehicles.get(position-1).getStatus().equals("suspended")) {
            if(position==0) {
                currentveh ="##all";
            }
            else
            {
                currentveh = String.valueOf(allvehicles.get(position-1).getCarId());
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        currentveh ="##none";
    }
}
