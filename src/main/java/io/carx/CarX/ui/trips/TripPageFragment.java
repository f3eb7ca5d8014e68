/*
 * A screen that lists GPS trips for one day, either for one chosen vehicle or for all of the
 * user's vehicles together. onCreateView reads the session values and a vehicle list from shared
 * preferences, then setDrivers fills the vehicle spinner and initComponent wires the date picker,
 * the spinner and the route button. Picking a date or a vehicle leads to getData, which posts the
 * car id, the access key and the day's start and end seconds to the server through TripTask.
 * TripTask reads the JSON reply on a background thread, then builds TripModel rows on the main
 * thread and hands them to the RecyclerView. The startdate, enddate, carId, drivers and dialog
 * fields are shared state between these steps, so setDate has to run before a request carries a
 * real day range.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the selected vehicle and day as fields, and rebuilds the trip list from the
 * server each time either one changes.
 */
public class TripPageFragment extends Fragment {
    private Activity activity;
    private String sessionId;
    private String carId;
    private String name;
    /**
     * Start of the selected day in epoch seconds, stored as a string; it is only set by setDate
     * and is null until a date has been picked.
     */
    private String startdate;
    /**
     * Last second of the selected day, always 86399 seconds after startdate.
     */
    private String enddate;
    /**
     * Text of the last enabled spinner entry that was picked; it stays null while only "All
     * Vehicles" has been chosen.
     */
    public String namenumber = null;
    private String timespan;
    private  View root;
    private Spinner spin ;
    /**
     * Vehicles from the "myvehicles" preference; spinner position p maps to index p-1 here,
     * because position 0 is the "All Vehicles" entry.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    String authtoken;
    LinearLayout nocar;
    private String[] phones;
    /**
     * Maps a car id, as a string, to the vehicle's name; it fills the spinner label and the name
     * on each trip row.
     */
    private HashMap<String, String> drivers;
    /**
     * Spinner entries, in the same order as allvehicles but shifted by one.
     */
    private ArrayList<String> namelist;
    /**
     * Progress dialog built once in initComponent and reused: the date listener shows it and
     * TripTask.onPostExecute hides it.
     */
    AlertDialog dialog;
    /**
     * Id string sent as carId when no single vehicle is selected; it comes from the "orgphones"
     * preference.
     */
    private String carids;
    private String acckey;

    /**
     * Builds the view and loads state in a fixed order: preferences first, then the vehicle list,
     * then setDrivers, then initComponent, so the spinner adapter exists before its listener is
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_trip_page, container, false);
        activity = getActivity();
        Tools.getInternetState(activity);
        spin = root.findViewById(R.id.namespinner);
        // The empty-state panel is looked up in the activity's view tree, not in this fragment's
        // root view, so it has to be part of the host layout.
        nocar = activity.findViewById(R.id.nocar);
        SharedPreferences settings = activity.getSharedPreferences("IDvalue", 0);
        sessionId = settings.getString("UserEmail", "");
        carids = settings.getString("orgphones","");
        authtoken = settings.getString("AuthToken","");
        acckey=settings.getString("acckey","");
        String arraytoString = settings.getString("myvehicles","");
        Gson gsonn = new Gson();
        java.lang.reflect.Type type = new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        // Gson returns null for an empty string, so a missing "myvehicles" preference ends up in
        // the null branch below.
        allvehicles = gsonn.fromJson(arraytoString, type);
        // Without vehicles a tracker dialog is shown, yet setup still goes on so the screen is
        // laid out.
        if(allvehicles==null || allvehicles.size()==0)
        {
            GetTrackerDialog checkedDialog = new GetTrackerDialog(activity);
            checkedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            checkedDialog.setCancelable(true);
            checkedDialog.show();
        }
        drivers = new HashMap<>();
        setDrivers(allvehicles);
        initComponent();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets up the progress dialog, the horizontal date picker, the vehicle spinner listener and
     * the route button; each listener ends in a call to getData or a fragment change.
     */
    public void initComponent() {

        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        dialog = builder.create();
        ImageButton weekright = root.findViewById(R.id.weekright);
        ImageButton weekleft = root.findViewById(R.id.weekleft);
        HorizontalPicker picker = root.findViewById(R.id.datePicker);
        picker.setDays(70)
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
        // A date choice shows the blocking dialog, turns the picked instant into a day range with
        // setDate, and then asks for trips for the current carId, which is null for all vehicles.
        picker.setListener(new DatePickerListener() {
            @Override
            public void onDateSelected(DateTime dateSelected) {
                dialog.setMessage("Processing...");
                dialog.setCancelable(false);
                dialog.show();
                try {
                    long date =dateSelected.getMillis();
                    setDate(date);
                    getData(carId);
                }
                catch (ExecutionException | InterruptedException posterMessage) {
                    posterMessage.printStackTrace();
                }
            }
        });
        // Moves the picker to today's date.
        picker.setDate(new DateTime());
        long date =System.currentTimeMillis();
        // Spinner choices set carId and then always reload trips. A disabled entry keeps the
        // previous carId, so the reload repeats the last request.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is "All Vehicles" and has no vehicle behind it, so only positions
                // above 0 are checked against allvehicles.
                if(position!=0 && (allvehicles.get(position-1).getStatus().equals("suspended") || allvehicles.get(position-1).getAmc_status().equals("expired")))
                {
                    // disabled vehicle: the current selection is kept
                }
                else
                {
                    int signs = spin.getSelectedItemPosition();
                    // The spinner_item layout is expected to hold a TextView with id text1; it is
                    // changed to show the driver name for the chosen car id.
                    TextView label = spin.findViewById(R.id.text1);

                    if(position==0){
                        carId=null;
                    }
                    else{
                        carId = String.valueOf(allvehicles.get(position-1).getCarId());
                        label.setText(drivers.get(carId));
                    }
                    // name only changes for a single vehicle; choosing "All Vehicles" leaves the
                    // earlier name in place.
                    if(carId!=null) {
                        name = spin.getSelectedItem().toString();
                    }
                    namenumber = name;
                }
                try {
                    getData(carId);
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


        // The route icon swaps NewRouteFragment into the nav host container and puts the change on
        // the back stack, so Back returns to this list.
        ImageView triproute = root.findViewById(R.id.triproute);
        triproute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new NewRouteFragment();
                FragmentTransaction transaction = ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, fragment,fragment.getClass().getSimpleName())
                        .addToBackStack(null).commit();
            }
        });


    }

    /**
     * Parses a "yyyy-MM-dd" string at midnight in the device's default time zone and returns epoch
     * milliseconds; text that does not match throws ParseException to the caller.
     */
    public long getformateddate(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date mDate1 = sdf.parse(dateString);
        long timeInMilliseconds1 = mDate1.getTime();
        return timeInMilliseconds1;
    }


    /**
     * Fills the spinner from the vehicle list, rebuilds the drivers map, and shows one dialog for
     * suspended vehicles and one for vehicles with expired AMC, each only when that group is not
     * empty.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> allvehicles) {
        LinearLayout nocar = activity.findViewById(R.id.nocar);
        // With no vehicles only the empty panel is shown and the spinner gets no adapter; the
        // exception is caught in case the panel is not in the activity layout.
        if(allvehicles==null || allvehicles.size()==0){
            namelist = new ArrayList<>();
            namelist.add(0,"No Vehicles ");
            namelist.add(0,"No Vehicles ");
            try{
                nocar.setVisibility(View.VISIBLE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else{
            namelist = new ArrayList<>();
            // Entry 0 is always the all-vehicles choice, so vehicle entries begin at position 1.
            namelist.add(0,"All Vehicles (Default)");
            drivers = new HashMap<>();
            ArrayList<vehicledetails_output_model> s_vehicles = new ArrayList<>();
            ArrayList<vehicledetails_output_model> amc_vehicles = new ArrayList<>();
            for (int index=0;index<allvehicles.size();index++) {
                drivers.put(String.valueOf(allvehicles.get(index).getCarId()),allvehicles.get(index).getName());
                // Each entry reads "name (vehicle)"; for example the name "Asha" with vehicle
                // "KA01" gives "Asha (KA01)".
                namelist.add(allvehicles.get(index).getName()+" ("+allvehicles.get(index).getVehicle()+")");
                if(allvehicles.get(index).getStatus().equals("suspended")){
                    s_vehicles.add(allvehicles.get(index));
                }
                if(allvehicles.get(index).getAmc_status().equals("expired")){
                    amc_vehicles.add(allvehicles.get(index));
                }

            }
            if(s_vehicles.size()>0){
                SuspendedVehicleDialog checkedDialog = new SuspendedVehicleDialog(root.getContext(),s_vehicles);
                checkedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                checkedDialog.setCancelable(true);
                checkedDialog.show();
            }
            if(amc_vehicles.size()>0){
                AMCExpiredDialog checkedDialog = new AMCExpiredDialog(root.getContext(),amc_vehicles);
                checkedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                checkedDialog.setCancelable(true);
                checkedDialog.show();
            }

            // The adapter closes over the allvehicles parameter, which is the same list as the
            // field when called from onCreateView, so the p-1 indexing stays in step with
            // namelist.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    activity, R.layout.spinner_item, namelist) {
                @Override
                public boolean isEnabled(int position) {
                    if (position!= 0)
                    {
                        if(allvehicles.get(position-1).getStatus().equals("suspended") || allvehicles.get(position-1).getAmc_status().equals("expired"))
                        {
                            return false;
                        }
                        else
                            return true;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    if (position != 0)
                    {
                        if(allvehicles.get(position-1).getStatus().equals("suspended") || allvehicles.get(position-1).getAmc_status().equals("expired"))
                        {
                            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                            view.setAlpha(0.5f);
                        } else {
                            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                        }
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(adapter);
            // Selects "All Vehicles" so the first load covers every vehicle.
            spin.setSelection(0);
        }
    }


    /**
     * Builds the POST body from the given id, or from carids when id is null, and starts a
     * TripTask. Without a network it shows the NoConnection dialog and sends the same request once
     * that dialog is dismissed, without checking the network again.
     */
    public void getData(String id) throws ExecutionException, InterruptedException {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Map<String, String> postData = new HashMap<>();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline here.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
            if (id!=null) {
                postData.put("carId",id);
                postData.put("acckey",acckey);
                // startdate and enddate are read at call time, so they hold whichever day setDate
                // last stored.
                postData.put("start", startdate);
                postData.put("end", enddate);
            }
            else{
                Log.d("mmmmmmm",carids);
                postData.put("carId",carids);
                postData.put("acckey",acckey);
                postData.put("start", startdate);
                postData.put("end", enddate);
            }
            // The endpoint is the base address from the "ip" string resource with the path
            // appended directly, so that resource has to end with a slash.
            String resource=activity.getString(R.string.ip)+"newautotrips3";
            TripTask async = new TripTask(postData);
            async.execute(resource);
        }
        else{
            NoConnection errorDialog = new NoConnection(activity);
            errorDialog.show();
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            // The lambda uses id and postData, which are effectively final locals of this call, so
            // the retry sends the car and day that were current when the network check failed.
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(id!=null) {
                        postData.put("carId", id);
                        postData.put("acckey", acckey);
                        postData.put("start", startdate);
                        postData.put("end", enddate);

                        String resource=activity.getString(R.string.ip)+"newautotrips3";
                        TripTask async = new TripTask(postData);
                        // The task runs in the background; the dismiss callback returns at
                        // once.
                        async.execute(resource);
                    }
                    else{
                        postData.put("carId", carids);
                        postData.put("acckey", acckey);
                        postData.put("start", startdate);
                        postData.put("end", enddate);

                        String resource=activity.getString(R.string.ip)+"newautotrips3";
                        TripTask async = new TripTask(postData);
                        async.execute(resource);
                    }
                }
            });
        }
    }


    /**
     * Background task that posts the JSON body and returns the raw reply, then on the main thread
     * turns it into TripModel rows and fills the trip list. Each instance runs once, so getData
     * creates a new one for every request.
     */
    public class TripTask extends AsyncTask<String, String, String> {

        /**
         * Current time in milliseconds, refreshed by every getStartTime call and used only there.
         */
        private long timenow;
        /**
         * Rows gathered for the adapter; it is reset in onPreExecute so each run starts with an
         * empty list.
         */
        ArrayList<TripModel> autotriparrayList;
        JSONObject postData ;

        /**
         * Copies the map into a JSONObject; a null map leaves postData null, and the request then
         * goes out without a body.
         */
        public TripTask(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            autotriparrayList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String url = params[0];
            try
            {
                URL obj = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) obj.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("authorization", authtoken);
                if (postData != null) {
                    // Writing to the output stream already opens the connection, so the later
                    // connect() call does nothing more when a body was sent.
                    OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }
                httpURLConnection.connect();
                // HttpURLConnection throws an IOException from getInputStream for error status
                // codes, so a server error ends in the catch blocks and the method returns null.
                InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputString;
                while ((inputString = reader.readLine()) != null) {
                    stringBuilder.append(inputString);

                }
                responseString = stringBuilder.toString();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return responseString;
        }



        @Override
        protected void onPostExecute(String result) {
            LinearLayout nocars = activity.findViewById(R.id.nocar);
            JSONObject data = new JSONObject();
            try {
                String tripData;
                String name;
                String status;
                String carId;
                double startLat;
                double startLon;
                double stopLat;
                double stopLon;
                String startTime;
                String endTime;
                String vehicleName;
                JSONArray trips;
                String stime;
                String time;
                TextView tripmessage = activity.findViewById(R.id.tripmessage);
                RecyclerView tripslist = activity.findViewById(R.id.tripslistView);
                JSONObject responseObject=new JSONObject();
                if (result==null){
                    nocars.setVisibility(View.VISIBLE);
                    tripslist.setVisibility(View.GONE);
                }
                else if(!activity.isFinishing() || !activity.isDestroyed()){
                    try
                    {
                        tripslist.setLayoutManager(new LinearLayoutManager(activity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    responseObject = new JSONObject(result);
                    // Objects.equals makes a missing "status" key, which opt returns as null,
                    // count as not successful without throwing.
                    if (Objects.equals(responseObject.opt("status"), "success"))
                    {
                        data = responseObject.optJSONObject("data");
                        // A "data" object without an "output" array gives null here, and the
                        // length call then throws a NullPointerException, which the JSONException
                        // catch does not handle.
                        trips = data.optJSONArray("output");
                        if (trips.length() == 0)
                        {
                            try
                            {
                                nocars.setVisibility(View.VISIBLE);
                                tripslist.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                nocars.setVisibility(View.GONE);
                                tripslist.setVisibility(View.VISIBLE);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            for (int in = 0; in < trips.length(); in++) {
                                TripModel objecttrip = new TripModel();
                                tripData = trips.getJSONObject(in).optString("_id");
                                carId = trips.getJSONObject(in).optString("carId");
                                vehicleName = trips.getJSONObject(in).optString("vehicleNumber");
                                status = trips.getJSONObject(in).optString("status");
                                stime = trips.getJSONObject(in).optString("time");
                                // Looks up the vehicle name by car id in the drivers map; an id
                                // that is not in the map gives a null name.
                                name = drivers.get(String.valueOf(carId));
                                JSONObject startLatlon=trips.getJSONObject(in).optJSONObject("startLatLon");
                                if(startLatlon!=null) {
                                    startLat = startLatlon.optDouble("locLat");
                                    startLon = startLatlon.optDouble("locLon");
                                }else {
                                    // A missing start point is stored as 0.0, 0.0, and the
                                    // geocoder is still called with those coordinates.
                                    startLat = 0.0;
                                    startLon = 0.0;
                                }
                                JSONObject stopLatlon=trips.getJSONObject(in).optJSONObject("stopLatLon");
                                if(stopLatlon!=null) {
                                    stopLat = stopLatlon.optDouble("locLat");
                                    stopLon = stopLatlon.optDouble("locLon");
                                }else {
                                    stopLat = 0.0;
                                    stopLon = 0.0;
                                }
                                JSONObject analysis = trips.getJSONObject(in).optJSONObject("analysis");
                                // The "time" field holds epoch seconds and may be sent as a
                                // decimal, so it goes through Double and is cut to a long; a
                                // missing value gives an empty string, which makes Double.valueOf
                                // throw NumberFormatException.
                                time = getStartTime(Double.valueOf(stime).longValue());
                                startTime = "";
                                endTime = "";
                                String seventyTwoDPI = "";
                                String fuel = "";
                                // Distance, fuel and the full start and end times are only filled
                                // when an analysis object is present; otherwise they stay as empty
                                // strings.
                                if (analysis != null)
                                {
                                    long longstime = Double.valueOf(stime).longValue();
                                    // Formats to two decimals in the device locale, for example
                                    // 12.345 km becomes "12.35"; a missing key gives NaN, which
                                    // prints as "NaN".
                                    seventyTwoDPI = String.format("%.2f",analysis.optDouble("distance_travelled"));
                                    int stopTime = trips.getJSONObject(in).optInt("stopTime");
                                    Date date = new Date(longstime * 1000L);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                                    startTime = sdf.format(date);
                                    // stopTime is read as an int number of seconds; it is widened
                                    // to long by multiplying with 1000L before the Date is made,
                                    // so the product does not overflow.
                                    Date enddate = new Date(stopTime * 1000L);
                                    SimpleDateFormat ed = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                                    endTime = ed.format(enddate);
                                    fuel = String.format("%.2f",analysis.optDouble("total_fuel_used"));
                                }
                                // A completed trip is listed only if it has an analysis, since
                                // only that branch fills seventyTwoDPI. Trips with any other
                                // status are always listed. Both kinds are dropped when carId is
                                // empty.
                                if (status.equals("Completed")) {
                                    if (!seventyTwoDPI.equals("")) {
                                        objecttrip.setID(tripData);
                                        objecttrip.setName(name);
                                        objecttrip.setCarId(carId);
                                        objecttrip.setVehicle(vehicleName);
                                        objecttrip.setStartTime(startTime);
                                        objecttrip.setTime(time);
                                        objecttrip.setEndTime(endTime);
                                        objecttrip.setDistance(seventyTwoDPI);
                                        objecttrip.setStatus(status);
                                        objecttrip.setStartLat(startLat);
                                        objecttrip.setStartLon(startLon);
                                        objecttrip.setStopLat(stopLat);
                                        objecttrip.setStopLon(stopLon);
                                        // Both addresses are looked up through Geocoder here, one
                                        // after the other and on the main thread, for every trip
                                        // that is added.
                                        objecttrip.setStartLoc(getCompleteAddressString(startLat,startLon));
                                        objecttrip.setStopLoc(getCompleteAddressString(stopLat,stopLon));
                                        objecttrip.setFuelUsed(fuel);
                                        objecttrip.setTripType("gps");
                                        if(!carId.equals(""))
                                            autotriparrayList.add(objecttrip);
                                    }
                                } else {
                                    objecttrip.setID(tripData);
                                    objecttrip.setName(name);
                                    objecttrip.setCarId(carId);
                                    objecttrip.setVehicle(vehicleName);
                                    objecttrip.setStartTime(startTime);
                                    objecttrip.setTime(time);
                                    objecttrip.setEndTime(endTime);
                                    objecttrip.setDistance(seventyTwoDPI);
                                    objecttrip.setStatus(status);
                                    objecttrip.setStartLat(startLat);
                                    objecttrip.setStartLon(startLon);
                                    objecttrip.setStopLat(stopLat);
                                    objecttrip.setStopLon(stopLon);
                                    objecttrip.setStartLoc(getCompleteAddressString(startLat,startLon));
                                    objecttrip.setStopLoc(getCompleteAddressString(stopLat,stopLon));
                                    objecttrip.setFuelUsed(fuel);
                                    objecttrip.setTripType("gps");
                                    if(!carId.equals(""))
                                        autotriparrayList.add(objecttrip);
                                }
                            }
                            try
                            {
                                // A new adapter is set for every reply, so the list shows only
                                // this response's trips.
                                TripCustomAdapter adapter = new TripCustomAdapter(activity, autotriparrayList);
                                tripslist.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                LinearLayout noCars = activity.findViewById(R.id.nocar);
                RecyclerView tripList = activity.findViewById(R.id.tripslistView);
                noCars.setVisibility(View.VISIBLE);
                tripList.setVisibility(View.GONE);
            }
            // Runs after both the normal path and the JSONException path, so a dialog that is
            // still showing is always hidden before the method returns.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }



        /**
         * Turns epoch seconds into a relative label when the trip falls in the current month and
         * year: same day gives "Today at 09:15 AM", one day earlier "Yesterday at …", two days
         * earlier "2 Days ago at …". Any other case keeps the full "dd MMM yyyy hh:mm a" text.
         */
        private String getStartTime(long starttime){
            String timedate = "";
            Calendar c = Calendar.getInstance();
            long startt = starttime*1000L;
            c.setTimeInMillis(startt);
            int sday = c.get(Calendar.DAY_OF_MONTH);
            int smon = c.get(Calendar.MONTH);
            int syear = c.get(Calendar.YEAR);
            // Reuses the same Calendar for the current time, so the start-date fields have to be
            // read before this line.
            timenow = System.currentTimeMillis();
            c.setTimeInMillis(timenow);
            int eday = c.get(Calendar.DAY_OF_MONTH);
            int emon = c.get(Calendar.MONTH);
            int eyear = c.get(Calendar.YEAR);

            // SimpleDateFormat.format takes a Long here as a Number, treated as epoch
            // milliseconds, which is why startt is already multiplied by 1000.
            String time = new SimpleDateFormat("hh:mm a").format(startt);
            timedate=new SimpleDateFormat( "dd MMM yyyy hh:mm a").format(startt);
            if(syear==eyear){
                if(smon==emon)
                {
                    // difference in calendar days within the same month
                    int diffDays = eday - sday;
                    // Crossing a month boundary fails the smon check above, so a trip on the last
                    // day of the previous month shows its full date rather than "Yesterday".
                    if(diffDays==2){
                        timedate = "2 Days ago"+" at "+time;
                    }
                    else if(diffDays==1){
                        timedate = "Yesterday"+" at "+time;
                    }
                    else if(diffDays==0){
                        timedate = "Today"+" at "+time;
                    }
                }
            }
            return timedate;
        }
    }

    /**
     * Turns any instant on the picked day into that day's range in the Asia/Calcutta time zone.
     * For example, if local midnight is S seconds after the epoch, startdate becomes S and enddate
     * becomes S+86399, the last second of the same day.
     */
    public void setDate(long m){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        calendar.setTimeInMillis(m);
        // Milliseconds are not cleared, but the division by 1000 below drops them, so startDate
        // still lands exactly on the midnight second.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Era 1 is AD in the Gregorian calendar.
        calendar.set(Calendar.ERA, 1);
        long startDate = calendar.getTimeInMillis() / 1000;
        startdate=String.valueOf(startDate);
        enddate=String.valueOf(startDate +86399);
    }

    /**
     * Reverse-geocodes one point and joins all of the first result's address lines, each followed
     * by a newline. Any exception, including one thrown for an empty result list, is caught and
     * leaves the empty string as the result.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            // "No Address Available" is only returned when the geocoder gives null; an empty list
            // goes to the catch block instead.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                strAdd = "No Address Available";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

}
