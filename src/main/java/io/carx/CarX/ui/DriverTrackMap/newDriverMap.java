/*
 * Shows one vehicle's live position on a map, along with its route and stops for the current day,
 * a status panel and local weather. Start-up reads saved credentials and the car id, checks
 * connectivity, then fetches the vehicle's last state; that result fills the labels and starts the
 * day-route download, the weather request and the polling loop. Network calls run on single-thread
 * executors and hand their results to the UI thread through runOnUiThread or a main-looper
 * Handler. The polling loop in MapUpdate runs only while the checker flag is true and it is still
 * the instance held in mu, so pausing stops it and starttrack replaces it. The day polyline, stop
 * markers and vehicle marker are fields shared by the route download, the polling loop and the
 * radio buttons that show or hide them.
 */
package io.carx.CarX.ui.DriverTrackMap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;

import io.carx.CarX.Dialogs.AccStatusDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;
import io.carx.CarX.ui.driverdetails.ShareLocationDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class newDriverMap extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles results
     * carrying this value itself and hands any other code to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * authtoken, email and acckey come from the IDvalue preferences and carId from the launching
     * intent; Vtype, driverName and vehicleno are filled from the vehicle-status reply. Every POST
     * in this class sends authtoken as its authorization header and puts acckey with carId in its
     * JSON body.
     */
    String authtoken,Vtype,driverName,vehicleno,carId,email,acckey;
    GoogleMap mMap;
    /**
     * daypath is today's route built by EarlyTracks, and daypolyline is its drawn result;
     * startCarAnimation appends each newly reached vehicle position to daypolyline, so the line
     * keeps growing while the screen is open.
     */
    PolylineOptions trippath,daypath;
    Polyline daypolyline;
    /**
     * Red stop markers created for the current day's route; the route selector shows or hides them
     * together with daypolyline and the day-start marker daymk.
     */
    ArrayList<Marker> daystopmarkers;
    /**
     * Formatted stateChange time, shown by setStatusbox next to either the trip-start or the
     * last-activity label.
     */
    String tripstarttime;
    long stateChange;
    /**
     * Run flag for the polling loop: set true on create and on a resume that follows a pause, set
     * false on pause and destroy, and cleared by the loop itself after a failed first request or
     * an exception while updating or sleeping.
     */
    boolean checker;
    /**
     * Positions already appended to the day polyline by startCarAnimation; checked with contains
     * so that a given end position is appended once.
     */
    ArrayList<LatLng> polypoints;
    /**
     * The current MapUpdate. A loop whose instance no longer equals mu stops at its next condition
     * check, which is how starttrack retires an older loop.
     */
    MapUpdate mu;
    /**
     * Last point of the day route from EarlyTracks; the first vehicle marker is turned from this
     * point toward the live position.
     */
    LatLng oldloc;
    /**
     * gpstime of the newest tick applied to the marker. It lives on the activity rather than in
     * MapUpdate, so a loop started after a resume does not redraw a tick it has already shown.
     */
    long temptime=0;
    Marker daymk = null;
    Activity activity;
    /**
     * Vehicle marker, created by the first onProgressUpdate and moved afterwards by
     * startCarAnimation.
     */
    private  Marker userLocationMarker = null;
    /**
     * Compared with each new bearing before rotating the marker; no shown code assigns it after
     * its initial 0, so any non-zero bearing starts a rotation.
     */
    float tempBearing = 0F;
    /**
     * Premium flag read from preferences in iniComponent; 0 sends the share button to the premium
     * screen, and any other value requests a share link.
     */
    int ispremium=0;
    /**
     * Handle of the polling task, cancelled with interruption in onDestroy so that a loop that is
     * sleeping wakes up and ends.
     */
    private Future<?> mapUpdateFuture;
    /**
     * True while the anti-distraction mode has hidden the map controls.
     */
    boolean antidistratflag=false;
    /**
     * Set by the movement radio group; when false, the vehicle marker still moves but the camera
     * stays where the user left it.
     */
    boolean doesMapShouldMove = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_driver_map);
        activity = newDriverMap.this;
        // checker starts true so that the onResume following onCreate does not start a polling
        // loop; polling first starts from setVehicledata, once the vehicle status has arrived.
        checker = true;
        Tools.getInternetState(this);
        iniComponent();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows onPause restarts polling. The new MapUpdate replaces mu, so
        // an old loop that is still sleeping exits when it wakes.
        if(!checker){
            checker = true;
            starttrack();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The polling loop sees this only at its next condition check, after its current request
        // and 4-second sleep have finished.
        checker = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clearing checker and cancelling with interruption end the loop without waiting for
            // its sleep to run out; the interrupt surfaces as an exception in Thread.sleep.
            checker = false;
            if (mapUpdateFuture != null && !mapUpdateFuture.isCancelled()) {
                mapUpdateFuture.cancel(true);
            }
        } catch (Exception e) {
            Log.e("Exception", Objects.requireNonNull(e.getMessage()));
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A tap on the map closes an open map-type panel and brings back its button, the same swap
        // the option handlers in setMapType perform.
        mMap.setOnMapClickListener(point -> {
            CardView maptype = (CardView) findViewById(R.id.maptype);
            LinearLayout mapoption = (LinearLayout) findViewById(R.id.mapoptions);
            if(mapoption.getVisibility()==View.VISIBLE){
                mapoption.setVisibility(View.GONE);
                maptype.setVisibility(View.VISIBLE);
            }
        });
        // The user's own marker needs mMap, so it is placed once the map is ready;
        // getCurrentLocation runs again after location permission is granted.
        getCurrentLocation();
    }

    public void iniComponent()
    {
        // Preferences are read first because the vehicle-status request started by checkConnection
        // sends acckey and carId in its body and authtoken in its header.
        SharedPreferences prefVal = getSharedPreferences("IDvalue",MODE_PRIVATE);
        authtoken=prefVal.getString("AuthToken","");
        email=prefVal.getString("UserEmail","");
        acckey=prefVal.getString("acckey","");
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and this call would then
        // throw, so the launching intent must supply carId.
        carId = extras.getString("carId");
        ispremium = prefVal.getInt("isPremium",0);
        // Starts the data chain: vehicle status, then setVehicledata, which starts the route
        // download, weather and polling. The map is requested just after, and both complete
        // asynchronously, so either result can reach the UI thread first.
        checkConnection();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady receives the map on the UI thread and stores it in mMap for every later
            // marker, polyline and camera call.
            mapFragment.getMapAsync(newDriverMap.this);

        ImageButton closebtn = (ImageButton) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(v -> onBackPressed());
        // These four calls only attach listeners and set defaults; none of them touches the map or
        // the network.
        manageStoplist();
        setMapType();
        setPolySelector();
        antidistraction();
    }

    private void antidistraction() {
        CardView antiDistract = (CardView) findViewById(R.id.antidistract);
        ImageView antidistract_icon = (ImageView) findViewById(R.id.antidistract_icon);
        CardView navigate = findViewById(R.id.navigate);
        CardView shareloc = findViewById(R.id.shareloc);
        CardView maptype = findViewById(R.id.maptype);
        LinearLayout mapoptions = findViewById(R.id.mapoptions);
        RelativeLayout temperatureLayout = findViewById(R.id.temperature_layout);
        RelativeLayout statusbox = findViewById(R.id.statusbox);


        // Toggles between showing and hiding the navigation, share, map-type, temperature and
        // status controls. Hiding also closes an open map-type panel, while showing brings back
        // only the map-type button, so the panel stays closed.
        antiDistract.setOnClickListener(v -> {
            if(antidistratflag){
                navigate.setVisibility(View.VISIBLE);
                shareloc.setVisibility(View.VISIBLE);
                maptype.setVisibility(View.VISIBLE);
                temperatureLayout.setVisibility(View.VISIBLE);
                statusbox.setVisibility(View.VISIBLE);
                antidistract_icon.setImageResource(R.drawable.ic_baseline_visibility_24blue);
                antidistratflag=false;
            }else {
                navigate.setVisibility(View.GONE);
                shareloc.setVisibility(View.GONE);
                maptype.setVisibility(View.GONE);
                mapoptions.setVisibility(View.GONE);
                temperatureLayout.setVisibility(View.GONE);
                statusbox.setVisibility(View.GONE);
                antidistract_icon.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                antidistratflag=true;
            }
        });


    }

    private void setPolySelector() {
        RadioButton dayradio = (RadioButton) findViewById(R.id.dayradio);
        // Defaults: the day route is shown and the camera follows the vehicle, matching
        // doesMapShouldMove's initial true. setChecked runs before the listeners are attached, so
        // these defaults trigger no callback.
        dayradio.setChecked(true);
        RadioButton movementRadio = (RadioButton) findViewById(R.id.moveOn);
        movementRadio.setChecked(true);
        LinearLayout stopevents = (LinearLayout) findViewById(R.id.stopevents);
        RadioGroup polylineselector = (RadioGroup) findViewById(R.id.polylineselector);
        RadioGroup movementgroup = (RadioGroup) findViewById(R.id.movementRadio);
        polylineselector.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.normalradio:
                    // daypolyline stays null until EarlyTracks draws a non-empty route, so before
                    // that the plain view only hides the stop list.
                    if (daypolyline!=null){
                        daypolyline.setVisible(false);
                        for(Marker mark:daystopmarkers){
                            mark.setVisible(false);
                        }
                        daymk.setVisible(false);
                    }
                    stopevents.setVisibility(View.GONE);
                    break;
                case R.id.dayradio:
                    // Returning to the day view restores the route, every stop marker and the
                    // day-start marker, and shows the stop list again.
                    if (daypolyline!=null){
                        daypolyline.setVisible(true);
                        for(Marker mark:daystopmarkers){
                            mark.setVisible(true);
                        }
                        daymk.setVisible(true);
                    }
                    stopevents.setVisibility(View.VISIBLE);
                    break;
            }
        });
        movementgroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.moveOn:
                    // Read by onProgressUpdate on the UI thread before each camera move during an
                    // animation.
                    doesMapShouldMove = true;
                    break;
                case R.id.moveOff:
                    doesMapShouldMove = false;
                    break;
            }
        });
    }
    private void checkConnection(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, a dialog that cannot be cancelled is shown, and dismissing it
        // runs this check again, so the vehicle-status request is sent only once a connection is
        // reported.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            getVehicleStat();
        }else{
            NoConnection new_conn = new NoConnection(this);
            new_conn.show();
            new_conn.setCancelable(false);
            new_conn.setCanceledOnTouchOutside(false);
            new_conn.setOnDismissListener(dialog -> checkConnection());
        }

    }

    private void getVehicleStat() {
        // Posts carId and acckey as JSON to the vehiclestat2 endpoint on a new single-thread
        // executor; VehicleStat hands the reply to setVehicledata on the UI thread.
        String url = getString(R.string.ip)+"vehiclestat2";
        Map<String, String> post;
        post = new HashMap<>();
        post.put("carId",carId);
        post.put("acckey",acckey);
        ExecutorService vehiclestat = Executors.newSingleThreadExecutor();
        vehiclestat.execute(new VehicleStat(post,url));
    }

    /**
     * Runs the vehicle-status request off the UI thread, then parses the reply on the UI thread
     * and applies it through setVehicledata.
     */
    public class VehicleStat implements Runnable {
        JSONObject postdata;
        String url;

        public VehicleStat(Map<String,String> post, String url){
            // A null map leaves postdata null, and doInBackground then sends the POST without a
            // body.
            if (post!= null) {
                postdata = new JSONObject(post);
            }
            this.url = url;

        }

        @Override
        public void run() {
            try {
                // The network call runs on the executor thread; onPostExecute touches views and
                // dialogs, so it is posted to the UI thread.
                String result = doInBackground(url);
                runOnUiThread(() -> onPostExecute(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("authorization",authtoken);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type","application/json" );

                // The body has to be written before getInputStream is called; getOutputStream
                // already opens the connection, so the connect call below is ignored in that case.
                if (postdata != null) {
                    OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                    osw.write(postdata.toString());
                    osw.flush();
                }

                urlConnection.connect();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, which keeps JSON valid but drops any
                // newlines from the body.
                while ((line=bufferedReader.readLine())!=null){
                    sb.append(line);
                }
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();

                // Show the error to the user in a dialog and return an empty string

                if(!activity.isFinishing()){
                    activity.runOnUiThread(() -> {
                            ferror_model ferror_model = new ferror_model();
                            ferror_model.setEmail(email);
                            ferror_model.setError(e.toString());
                            ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity,ferror_model);
                            try {
                                serverIssueDialog.show();
                            } catch (Exception error){
                                error.printStackTrace();
                            }

                    });
                }
                // The empty result makes onPostExecute skip parsing, so on this path no vehicle
                // data is set and polling does not start.
                return "";
            }
        }


        private void onPostExecute(String result) {
            if(!result.isEmpty()){
                double lat,lng;
                int stateChangeTime;
                String vtype;
                String vehicleno;
                String drivername;
                JSONObject vehicledata;
                try {
                    JSONObject obj = new JSONObject(result);
                    Object status = obj.opt("status");
                    // A reply is applied only when status is exactly the string "success"; any
                    // other status leaves the screen unchanged and shows no message.
                    if(Objects.equals(status, "success")){
                        // A missing data or output object gives a null here and a missing
                        // last_location makes getJSONArray throw; both end in the catch below,
                        // which shows the no-initial-data alert.
                        vehicledata = obj.optJSONObject("data").optJSONObject("output");
                        JSONArray lastLoc = vehicledata.getJSONArray("last_location");
                        lat = lastLoc.optDouble(0);
                        lng = lastLoc.optDouble(1);
                        // stateChange holds epoch seconds; a missing value gives NaN from
                        // optDouble, and casting NaN to int yields 0.
                        stateChangeTime = (int) vehicledata.optDouble("stateChange");
                        vtype = vehicledata.optString("vtype");
                        vehicleno = vehicledata.optString("vehicle");
                        drivername = vehicledata.optString("name");
                        setVehicledata(drivername,vehicleno,lat,lng,stateChangeTime,vtype);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(!activity.isFinishing()){
                        // Any exception while parsing or applying the reply shows this alert with
                        // its apply button hidden, and only while the activity is not finishing.
                        AccStatusDialog alertDialog = new AccStatusDialog(activity,"Alert","No initial data recorded yet. Please ride your vehicle to record initial data and if the issue persist please coordinate with our support team. ");
                        try {
                            alertDialog.show();
                            alertDialog.applybtn.setVisibility(View.GONE);
                        } catch (Exception error){
                            error.printStackTrace();
                        }

                    }
                }

            }
        }
    }

    /**
     * The map-type button and its options panel replace each other: tapping the button opens the
     * panel, and each option sets the map type and closes the panel. mMap must already be set by
     * the time an option is tapped.
     */
    private void setMapType() {
        CardView maptype = (CardView) findViewById(R.id.maptype);
        LinearLayout mapoption = (LinearLayout) findViewById(R.id.mapoptions);
        LinearLayout satellite_option = (LinearLayout) findViewById(R.id.satellite_option);
        LinearLayout terrain_option = (LinearLayout) findViewById(R.id.terrain_option);
        LinearLayout hybrid_option = (LinearLayout) findViewById(R.id.hybrid_option);
        maptype.setOnClickListener(v -> {
            maptype.setVisibility(View.GONE);
            mapoption.setVisibility(View.VISIBLE);
        });
        satellite_option.setOnClickListener(v -> {
            mapoption.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });
        terrain_option.setOnClickListener(v -> {
            mapoption.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        });
        hybrid_option.setOnClickListener(v -> {
            mapoption.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        });
    }

    /**
     * Shows the stop count and puts a new adapter over stops into the recycler view; EarlyTracks
     * calls it only when at least one stop passed its duration test.
     */
    public void setlistviewRecyclerView(int stopscount, ArrayList<driver_map_model> stops){
        TextView stopscounttext = (TextView) findViewById(R.id.stopscount);
        stopscounttext.setText(String.valueOf(stopscount));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_stops);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DriverMapListViewAdapter adapter = new DriverMapListViewAdapter(activity,stops);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void toastOpen(View view) {
        Toast.makeText(this, "Sometimes data might take time to display your vehicle stats. If so, Please wait for 5 min and check again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Renders a vector resource into a fixed 100 by 100 pixel bitmap for marker icons, so the
     * vehicle and user markers come out the same pixel size whatever the drawable's own size.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(activity, vectorResId);
        vectorDrawable.setBounds(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Like bitmapDescriptorFromVector, but the bitmap takes the drawable's intrinsic size; used
     * for the small red stop markers.
     */
    public BitmapDescriptor bitmapDescriptorFromVector2(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(activity, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Applies the vehicle status: asks for location permission, fills the vehicle number and
     * address, and stores type, name and trip time. It then starts the day-route download, the
     * weather request and the navigate button, and finally polling. polypoints is reset here, so
     * points recorded by earlier animations are forgotten.
     */
    private void setVehicledata(String drivername,String vehicleno,double lng,double lat,int stateChangeTime,String vType) {
        checkLocPermission();
        TextView vehicleno_text = (TextView) findViewById(R.id.driverVehicleNo);
        vehicleno_text.setText(vehicleno);

        TextView address = (TextView) findViewById(R.id.driveraddress);
        address.setText(Tools.newGetCompleteAddressString(activity,lat,lng,address));
        stateChange = stateChangeTime;
        // stateChangeTime is in seconds. Multiplying by 1000L makes the product a long, because an
        // int product overflows for any value above 2,147,483.
        tripstarttime = new SimpleDateFormat("ddMMM h:mm a", Locale.ENGLISH).format(stateChangeTime*1000L);
        Vtype = vType;
        driverName = drivername;
        this.vehicleno = vehicleno;
        polypoints = new ArrayList<LatLng>();
        loadEarlyTrack();
        TextView weather_condition = (TextView) findViewById(R.id.weather_condition);
        TextView weather_temp = (TextView) findViewById(R.id.weather_temp);

        ExecutorService service = Executors.newSingleThreadExecutor();
        String weatherUrlpart1 = "http://api.openweathermap.org/data/2.5/weather?lat=";
        // The coordinates go into the weather query as received, and units=metric matches the °C
        // suffix that Weather adds. The request runs on its own executor and writes to the two
        // weather TextViews.
        String url =  weatherUrlpart1 + lat + "&lon=" + lng + "&appid=YOUR_OPENWEATHERMAP_API_KEY&units=metric";
        service.submit(new Weather(url,weather_condition,weather_temp));

        CardView navigate = (CardView) findViewById(R.id.navigate);
        navigate.setOnClickListener(v -> {
            // The geo URI is built only when at least one coordinate is non-zero; with both 0 the
            // tap does nothing. setPackage limits the intent to the Maps app, and startActivity
            // throws ActivityNotFoundException when that app is not installed.
            if(lat !=0 || lng!= 0){
                String navpoints = "geo:" + lat +","+ lng +"?z=12&q=" + lat +"," + lng;
                Log.d("nav_points",navpoints);
                Uri location =Uri.parse(navpoints);
                Intent mapintent = new Intent(Intent.ACTION_VIEW,location);
                mapintent.setPackage("com.google.android.apps.maps");
                startActivity(mapintent);
            }



        });

        // Polling starts only after the vehicle data is stored, because onProgressUpdate reads
        // Vtype and vehicleno for the marker and setStatusbox reads tripstarttime.
        starttrack();

    }

    /**
     * newmap4 serves the full vehicle state for the loop's opening request and newmap3 the latest
     * device tick for the requests after it, and both get the same carId and acckey body. mu is
     * assigned before the task is submitted, so any earlier loop fails its mu == this check and
     * stops.
     */
    public void starttrack()
    {
        String baseurl = getString(R.string.ip)+"newmap4";
        String deviceticks = getString(R.string.ip)+"newmap3";
        Map<String, String> post;
        post = new HashMap<>();
        post.put("carId",carId);
        post.put("acckey",acckey);
        mu = new MapUpdate(post,baseurl,deviceticks);
        mapUpdateFuture = Executors.newSingleThreadExecutor().submit(mu);
    }

    /**
     * Initial great-circle bearing from point 1 to point 2 in degrees. Because it comes from
     * atan2, the result lies between -180 and 180, with 0 meaning north. Example: from (0,0) to
     * (0,1), longDiff is 1, y = sin 1° ≈ 0.01745 and x = 0, so the result is 90, due east.
     * Identical points give atan2(0, 0) = 0.
     */
    public float calculateBearing(Double lat1,Double lng1,Double lat2,Double lng2){
        float bearing;
        double longDiff= lng2-lng1;
        double y= Math.sin(Math.toRadians(longDiff))*Math.cos(Math.toRadians(lat2));
        double x=Math.cos(Math.toRadians(lat1))*Math.sin(Math.toRadians(lat2))-Math.sin(Math.toRadians(lat1))*Math.cos(Math.toRadians(lat2))*Math.cos(Math.toRadians(longDiff));
        bearing = (float) Math.toDegrees(Math.atan2(y, x));
        return bearing;
    }

    /**
     * Asks for fine location only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult, which then places the user marker.
     */
    public void checkLocPermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE_ASK_PERMISSIONS);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array, which is what an interrupted request delivers, is
                // treated as a denial here.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    try{
                        getCurrentLocation();
                    }
                    catch(Exception e){
                        Log.e("exception", Objects.requireNonNull(e.getMessage()));
                    }
                }
                else{
                    Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Places a "You are here" marker at the last known GPS fix, falling back to the passive
     * provider's fix. Without either location permission, or with no cached fix, nothing is added.
     * No fresh fix is requested, so the marker can be out of date, and each call adds another
     * marker.
     */
    public void getCurrentLocation() {

        // Get the location manager
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        Location location;
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        if (location != null) {
            // The try also catches a call made while mMap is still null, as happens when
            // permission is granted before the map is ready.
            try {
                MarkerOptions my_pos = new MarkerOptions();
                my_pos.position(new LatLng(location.getLatitude(),location.getLongitude()));
                my_pos.icon(bitmapDescriptorFromVector(R.drawable.ic_baseline_person_pin_24_red));
                my_pos.title("You are here");
                mMap.addMarker(my_pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

     public void manageStoplist(){
         // The see-more button and vertical swipes on the status box both open and close the
         // vehicle data panel. The arrow turns 180 degrees over 500 ms, and fillAfter keeps it
         // turned after the animation ends.
         LinearLayout seemorebtn = (LinearLayout) findViewById(R.id.seemorebtn);
         seemorebtn.setOnClickListener(v -> {
             LinearLayout propLayout = (LinearLayout) findViewById(R.id.map_vehicle_data);
             ImageView x = (ImageView) findViewById(R.id.up_arrow);
             RotateAnimation rotate;
             // When the panel is open, the arrow turns back from 180 to 0 and the panel is hidden;
             // otherwise the panel is shown and the arrow turns to 180.
             if(propLayout.getVisibility()==View.VISIBLE){
                 propLayout.setVisibility(View.VISIBLE);
                 rotate = new RotateAnimation(180,0,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                 rotate.setInterpolator(new DecelerateInterpolator());
                 rotate.setRepeatCount(0);
                 rotate.setDuration(500);
                 rotate.setFillAfter(true);
                 x.startAnimation(rotate);
                 propLayout.setVisibility(View.GONE);
             }else {
                 propLayout.setVisibility(View.VISIBLE);
                 rotate = new RotateAnimation(0,180,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                 rotate.setInterpolator(new DecelerateInterpolator());
                 rotate.setRepeatCount(0);
                 rotate.setDuration(500);
                 rotate.setFillAfter(true);
                 x.startAnimation(rotate);
             }
         });



        final RelativeLayout status = (RelativeLayout) findViewById(R.id.statusbox);

         // The status box's touches go to OnSwipeTouchListener: swiping up opens the panel and
         // swiping down closes it, each with the matching arrow turn.
         status.setOnTouchListener(new OnSwipeTouchListener(activity){
             final LinearLayout propLayout = (LinearLayout) findViewById(R.id.map_vehicle_data);
             final ImageView x = (ImageView) findViewById(R.id.up_arrow);
             public void onSwipeTop() {
                 super.onSwipeTop();
                 propLayout.setVisibility(View.VISIBLE);
                 RotateAnimation rotate = new RotateAnimation(0,180,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                 rotate.setInterpolator(new DecelerateInterpolator());
                 rotate.setRepeatCount(0);
                 rotate.setDuration(500);
                 rotate.setFillAfter(true);
                 x.startAnimation(rotate);

             }
             public void onSwipeBottom() {
                 super.onSwipeBottom();

                 propLayout.setVisibility(View.VISIBLE);
                 RotateAnimation rotate = new RotateAnimation(180,0,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                 rotate.setInterpolator(new DecelerateInterpolator());
                 rotate.setRepeatCount(0);
                 rotate.setDuration(500);
                 rotate.setFillAfter(true);
                 x.startAnimation(rotate);
                 propLayout.setVisibility(View.GONE);

             }
         });

    }

    /**
     * Asks newtrackroutes2 for today's route, using a date key of "c" followed by the device's
     * local date as yyyyMMdd; the day therefore starts at the phone's local midnight.
     */
    public void loadEarlyTrack() {
        long currenttimestamp = System.currentTimeMillis();
        String datestring = "c" + new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH).format(currenttimestamp);
        Map<String, String> post;
        post = new HashMap<>();
        post.put("date",datestring);
        post.put("acckey",acckey);
        post.put("carId",carId);
        String baseurl = getString(R.string.ip)+"newtrackroutes2";
        ExecutorService getearlytrack = Executors.newSingleThreadExecutor();
        getearlytrack.execute( new EarlyTracks(post,baseurl));
    }

    /**
     * Only users whose premium flag is 0 are sent to the premium screen; any other value fetches a
     * share link for this car.
     */
    public void sharebtn(View view) {
        if (ispremium == 0) {
            Intent intent = new Intent(view.getContext(), PremiumFeatures.class);
            activity.startActivity(intent);
        } else {
            getShareLoc(carId);
        }
    }

    /**
     * Shows a progress dialog, then asks the Retrofit service for a share link. On Android,
     * Retrofit delivers onResponse and onFailure on the main thread, so both can dismiss the
     * dialog and show toasts directly.
     */
    public void getShareLoc(String carId) {
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog loaddialog = builder.create();
        loaddialog.show();
        Log.e("##Message", carId);
        APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
        apiInterface.fetchShareLoc(carId, acckey).enqueue(new Callback<ShareLoc_model>() {
            @Override
            public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {
                if (loaddialog.isShowing()) {
                    loaddialog.dismiss();
                }
                Log.e("##Message", String.valueOf(response));
                // Retrofit leaves body() null for an HTTP error status, so error replies also end
                // here as "Request failed".
                if (response.body() == null) {
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                String link = response.body().getLink();
                new ShareLocationDialog(activity, link).show();
            }

            @Override
            public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                if (loaddialog.isShowing()) {
                    loaddialog.dismiss();
                }
                Log.e("##Message", String.valueOf(t.getMessage()));
                Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Downloads the day's recorded points and, on the UI thread, turns them into the day polyline,
     * a day-start marker, stop markers and the stop list. It builds its own progress dialog and
     * dismisses it, when it is showing, after every outcome.
     */
    public class EarlyTracks implements Runnable{
        JSONObject post;
        private final String baseurl;
        private final AlertDialog loaddialog;

        public EarlyTracks(Map<String, String> post, String baseurl) {
            if (post!= null) {
                this.post = new JSONObject(post);
            }
            this.baseurl = baseurl;
            // The dialog is inflated and built in the constructor, which runs on the UI thread
            // from setVehicledata, rather than in run on the executor thread.
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            loaddialog = builder.create();
        }

        @Override
        public void run() {
            try {
                String result = doInBackground(baseurl);
                // onPostExecute adds markers and polylines, and the map accepts those calls only
                // on the UI thread.
                activity.runOnUiThread(() -> {
                    onPostExecute(result);
                    if(loaddialog != null && loaddialog.isShowing()){
                        try {
                            loaddialog.dismiss();
                        } catch (Exception e){
                            Log.e("exception", Objects.requireNonNull(e.getMessage()));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        /**
         * Unlike VehicleStat, an I/O failure here only prints the error and returns null, which
         * onPostExecute treats as no route.
         */
        private String doInBackground(String baseurl) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(baseurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("authorization",authtoken);

                urlConnection.setRequestProperty("Content-Type","application/json" );
                if (post != null) {
                    OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                    osw.write(post.toString());
                    osw.flush();
                }
                urlConnection.connect();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line=bufferedReader.readLine())!=null){
                    sb.append(line);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        private void onPostExecute(String result) {
            try {
                // A null result skips all drawing; otherwise daystopmarkers, daypath and trippath
                // are recreated for this result.
                if(result != null){
                    Log.e("##EARLYTRACK"," "+ result);
                    daystopmarkers = new ArrayList<Marker>();
                    daypath = new PolylineOptions();
                    trippath = new PolylineOptions();
                    JSONObject obj = new JSONObject(result);
                    Object status = obj.opt("status");
                    if(Objects.equals(status, "success")){
                        JSONObject data = obj.optJSONObject("data");
                        JSONArray posarr = data.optJSONArray("output");
                        driver_map_model chosenstop = new driver_map_model();
                        ArrayList<driver_map_model> listviewitems = new ArrayList<>();
                        List<LatLng> subpolypoints = new ArrayList<LatLng>();
                        // (0,0) means no point has been accepted yet; the first accepted point
                        // differs from it, gets the Day start marker and takes its place.
                        LatLng latLng = new LatLng(0,0);

                        // An empty output array draws nothing and leaves daypolyline null, so the
                        // route radio buttons then toggle only the stop list.
                        if( posarr.length() == 0 ) {
                            if(loaddialog != null&& loaddialog.isShowing()){
                                try {
                                    loaddialog.dismiss();
                                    Log.e("##earlytrack##","no early tracks");
                                } catch (Exception e){
                                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                                }
                            }
                        }else {
                            JSONObject result1;
                            Double lat,lng,time;
                            int stopscount=0;
                            boolean stopstarted = false;
                            // Points are walked in order. A point whose events value "239" is 0,
                            // including when the key is missing since optInt then gives 0, opens a
                            // stop unless one is already open; the next point with a non-zero
                            // value closes it. Example: 0 at time 1000, 0 at 1100, then 1 at 1300
                            // give one stop of 300 seconds, which passes the 180-second test. A
                            // stop still open at the last point is not counted.
                            for (int i=0;i<posarr.length();i++){
                                result1 = posarr.getJSONObject(i);
                                lat = result1.optDouble("lat");
                                lng = result1.optDouble("lng");
                                time = result1.optDouble("time");
                                JSONObject Events;
                                Events = result1.optJSONObject("events");
                                // oldloc is taken from the last array entry before the events
                                // check, so it is set even when that entry has no events or
                                // repeats the previous position.
                                if (i == posarr.length()-1){
                                    oldloc = new LatLng(lat,lng);
                                }

                                // A point without an events object is skipped entirely: it opens
                                // or closes no stop and is not drawn.
                                if(Events !=null) {
                                    int ign = Events.optInt("239");
                                    LatLng tlatlng = new LatLng(lat,lng);
                                    // points repeating the previous position are skipped
                                    if(!latLng.equals(tlatlng)){
                                        // Only the first accepted point reaches this branch,
                                        // because every accepted point replaces latLng just below.
                                        if(latLng.equals(new LatLng(0,0))) {
                                            try {
                                                // Times are epoch seconds, and multiplying by 1000
                                                // gives the milliseconds Date expects. This
                                                // formatter uses the device's default locale, unlike
                                                // the ENGLISH one in setVehicledata.
                                                SimpleDateFormat df = new SimpleDateFormat("ddMMM h:mm a");
                                                Date dateh = new Date((long) (time * 1000));
                                                String date = df.format(dateh);
                                                daymk = mMap.addMarker(new MarkerOptions().title("Day start").position(tlatlng).snippet(date)
                                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                                                daymk.setVisible(true);
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                        }
                                        latLng = tlatlng;
                                        if (ign == 0){
                                            if(!stopstarted) {
                                                chosenstop = new driver_map_model();
                                                // A stop keeps the time and position of its first
                                                // zero point; later zero points only extend it until
                                                // a non-zero point closes it.
                                                chosenstop.setSTime((long) time.doubleValue());
                                                chosenstop.setLatLng(latLng);
                                                stopstarted = true;
                                            }
                                        }else{
                                            if (stopstarted){
                                                chosenstop.setETime((long) time.doubleValue());
                                                long duration = chosenstop.getETime()-chosenstop.getSTime();

                                                // Stops of 180 seconds or less are dropped, and only
                                                // longer ones are listed and numbered, so the marker
                                                // numbers count listed stops only. The marker is
                                                // placed at the point that ended the stop, while the
                                                // list item keeps the position where the stop began.
                                                if (duration>180){
                                                    try {
                                                        listviewitems.add(chosenstop);
                                                        stopscount+=1;
                                                        SimpleDateFormat df = new SimpleDateFormat("ddMMM h:mm a");
                                                        Date datef = new Date((chosenstop.getSTime())*1000);
                                                        Date datel = new Date((chosenstop.getETime())*1000);
                                                        String fm = df.format(datef);
                                                        String lm = df.format(datel);
                                                        String smessage = fm+" to "+lm;
                                                        Marker mark = mMap.addMarker(
                                                                new MarkerOptions().position(latLng).anchor(.5f,.5f)
                                                                .title("Stop: "+stopscount).snippet(smessage)
                                                                .icon(bitmapDescriptorFromVector2(R.drawable.ic_baseline_lens_16_red)));
                                                        daystopmarkers.add(mark);
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                }


                                                // The stop is closed whether or not it was long
                                                // enough, so the next zero point opens a new one.
                                                stopstarted = false;
                                            }
                                        }
                                        // Every accepted point is drawn, whether the vehicle was
                                        // moving or stopped at it.
                                        subpolypoints.add(tlatlng);
                                    }
                                }

                            }
                            // The route is drawn as one polyline only when at least one point was
                            // accepted; it gets a magenta-to-blue gradient span, and setColor then
                            // sets its base colour to blue.
                            if(subpolypoints.size()>0){

                                daypath.addAll(subpolypoints);
                                daypath.addSpan(new StyleSpan(StrokeStyle.gradientBuilder(Color.MAGENTA,Color.BLUE).build()));
                                daypolyline = mMap.addPolyline(daypath);

                                daypolyline.setColor(Color.BLUE);
                                daypolyline.setGeodesic(false);
                                // The stop list and count are filled only when at least one stop
                                // passed the duration test; otherwise the list keeps what the
                                // layout already shows.
                                if(listviewitems.size()>0){
                                    setlistviewRecyclerView(stopscount,listviewitems);
                                }

                                daypolyline.setVisible(true);
                                for(Marker mark:daystopmarkers){
                                    mark.setVisible(true);
                                }

                            }

                            if(loaddialog != null && loaddialog.isShowing()){
                                try {
                                    loaddialog.dismiss();
                                } catch (Exception e){
                                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                                }
                            }

                        }

                    }else{
                        if(loaddialog != null&& loaddialog.isShowing()){
                            try {
                                loaddialog.dismiss();
                            } catch (Exception e){
                                Log.e("exception", Objects.requireNonNull(e.getMessage()));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after every path, including a JSONException, so the dialog is dismissed
            // whatever the outcome of the parse.
            if(loaddialog != null && loaddialog.isShowing()){
                try {
                    loaddialog.dismiss();
                } catch (Exception e){
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }
            }

        }
    }

    /**
     * Polling task: one request for the vehicle's full state, then a request for the latest device
     * tick about every 4 seconds. Each result updates the status box and the last-seen text, and
     * the animated vehicle marker when the position changed. Its view references are looked up
     * once in the constructor.
     */
    public class MapUpdate implements Runnable{
        JSONObject postData;
        private final String[] urls;
        /**
         * startpos is where the next marker animation begins and endpos where it ends; both are
         * written by the polling thread and read in posted UI code.
         */
        LatLng startpos;
        LatLng endpos;

        public TextView tripstate;
        public TextView tripstatetime;
        public TextView last_update;
        public TextView signal_text;
        public ImageView signal_icon;
        public TextView battvoltage_text;
        public ImageView battvoltage_icon;
        public TextView extvoltage_text;
        public ImageView extvoltage_icon;
        public TextView speedmeter;
        public ImageView ignitiondot;
        public ImageView enginedot;
        public ImageView movementdot;
        public TextView movingtext;
        public TextView ignitiontext;

        /**
         * Looking views up once here spares the background loop and its UI posts a layout search
         * on every tick.
         */
        public MapUpdate(Map<String, String> post, String... urls){
            if (post!= null) {
                postData = new JSONObject(post);
            }
            this.urls = urls;
            tripstate = (TextView) activity.findViewById(R.id.tripstarttext);
            tripstatetime = (TextView) activity.findViewById(R.id.timetext);
            last_update = (TextView) activity.findViewById(R.id.last_update);
            signal_text = (TextView) activity.findViewById(R.id.signal_text);
            signal_icon = (ImageView) activity.findViewById(R.id.signal_icon);
            battvoltage_text = (TextView) activity.findViewById(R.id.bat_voltage_text);
            battvoltage_icon = (ImageView) activity.findViewById(R.id.bat_voltage_icon);
            extvoltage_text = (TextView) activity.findViewById(R.id.ext_voltage_text);
            extvoltage_icon = (ImageView) activity.findViewById(R.id.ext_voltage_icon);
            speedmeter = (TextView) activity.findViewById(R.id.speed);
            ignitiondot = (ImageView) activity.findViewById(R.id.ignitiondot);
            enginedot = (ImageView) activity.findViewById(R.id.enginedot);
            movementdot = (ImageView) activity.findViewById(R.id.movementdot);
            movingtext = (TextView) activity.findViewById(R.id.movingtext);
            ignitiontext = (TextView) activity.findViewById(R.id.ignitiontext);
        }

        /**
         * Two reply shapes are read. The opening request (strings[0]) gives last_location as [lng,
         * lat] plus named fields such as engine, ignition, movement, last_speed and
         * last_known_time. Later requests (strings[1]) give lat, lng, speed, time and angle plus
         * an events object. Values persist across passes, so a pass whose reply fails to parse
         * reuses the previous values.
         */
        private void doInBackground(String... strings) {
            HttpURLConnection conn=null;
            InputStream input;
            InputStreamReader reader;
            String result = "";
            BufferedReader bufferedReader;
            StringBuilder sb=null;
            double lng = 0;
            double lat = 0;
            double gpsspeed = 0;
            int ign = 0;
            int sensor = 0;
            int movementstatus=0;
            int gpsangle = 0;
            int gpstime = 0;
            double lastlng = 0, lastlat = 0;
            // first picks the endpoint for the next pass; every pass that reaches the update step
            // without an exception sets it to false, so strings[0] is used for the opening pass
            // and strings[1] afterwards.
            boolean first = true;
            // the first request reads the vehicle state, later ones poll the latest device tick
            while(checker && mu == this) {
                if (!first) {
                    try {
                        URL url = new URL(strings[1]);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("authorization",authtoken);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type","application/json" );
                        if (postData != null) {
                            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                            osw.write(postData.toString());
                            osw.flush();
                        }
                        conn.connect();
                        input = conn.getInputStream();
                        reader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(reader);
                        sb = new StringBuilder();
                        String line;
                        while ((line=bufferedReader.readLine())!=null){
                            sb.append(line);
                        }
                        result = sb.toString();
                        // An empty tick reply skips parsing, and the update step below works with
                        // the values left from the previous pass.
                        if (!result.equals("")) {
                            Log.e("$#DRIVERMAP"," yyy  "+ result);
                            JSONObject obj = new JSONObject(result);
                            Object status = obj.opt("status");
                            JSONObject Events;
                            if (Objects.equals(status, "success")) {
                                JSONObject data = obj.optJSONObject("data");
                                JSONObject status_data = data.optJSONObject("output");
                                if(status_data != null){
                                    lng = status_data.optDouble("lng");
                                    lat = status_data.optDouble("lat");

                                    if (lastlng == 0) {
                                        startpos = new LatLng(lat,lng);
                                    }
                                    // startpos ends up as the last drawn position (lastlat,
                                    // lastlng), which is where the next animation begins.
                                    startpos = new LatLng(lastlat,lastlng);

                                    Events = status_data.optJSONObject("events");
                                    Log.d("MSG", String.valueOf(Events));
                                    // A missing events object throws NullPointerException, caught
                                    // below. Its "239" value goes into both ign and sensor and
                                    // "240" into movementstatus, and a missing key gives 0.
                                    ign = Events.optInt("239");
                                    sensor = Events.optInt("239");
                                    movementstatus = Events.optInt("240");
                                    // speed is read with optInt, so a fractional speed is cut to a
                                    // whole number before reaching gpsspeed.
                                    gpsspeed = status_data.optInt("speed");
                                    Log.d("MSG", "gps"+ lng +" "+ lat);
                                    gpstime = status_data.optInt("time");
                                    gpsangle = status_data.optInt("angle");
                                    int batvoltage = 0;
                                    int extvoltage = 0;
                                    Log.d("##VOLTAGE##", batvoltage + " " + extvoltage);
                                } else{
                                    first = true;
                                }
                            }
                        } else {
                            first = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        first = true;
                    }

                } else {
                    try {
                        HttpURLConnection urlConnection;
                        URL url = new URL(strings[0]);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("authorization",authtoken);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type","application/json" );
                        if (postData != null) {
                            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                            osw.write(postData.toString());
                            osw.flush();
                        }
                        urlConnection.connect();
                        InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                        BufferedReader bufferedReader1 = new BufferedReader(inputStreamReader);
                        StringBuilder sb1 = new StringBuilder();
                        String line;
                        while ((line=bufferedReader1.readLine())!=null){
                            sb1.append(line);
                        }
                        result = sb1.toString();

                        Log.e("$#DRIVERMAP"," yyy  "+ result);
                        JSONObject obj = new JSONObject(result);
                        Object status = obj.opt("status");
                        if (Objects.equals(status, "success")) {
                            JSONObject data = obj.optJSONObject("data");
                            JSONObject status_data = data.optJSONObject("output");
                            // A missing last_location sets both coordinates to 0, which equals
                            // this instance's starting lastlat and lastlng, so no marker is drawn
                            // for it.
                            JSONArray lngLat = status_data.optJSONArray("last_location");
                            if(lngLat == null){
                                lat = 0;
                                lng = 0;
                            }else {
                                lng = lngLat.optDouble(0);
                                lat = lngLat.optDouble(1);
                            }
                            startpos = new LatLng(lastlat,lastlng);
                            // The full-state reply names its flags engine, ignition and movement;
                            // they fill the same ign, sensor and movementstatus slots that the
                            // tick reply fills from its events.
                            ign = status_data.optInt("engine");
                            sensor = status_data.optInt("ignition");
                            movementstatus = status_data.optInt("movement");
                            gpsspeed = status_data.optInt("last_speed");
                            double batvoltage = lng + 32 + lat;
                            Log.d("MSG", String.valueOf(batvoltage));
                            gpstime = status_data.optInt("last_known_time");
                        }

                    } catch (Exception e) {
                        Log.d("@@EEROR@@", String.valueOf(e));
                        e.printStackTrace();
                        // A failed opening request ends the loop: checker goes false and continue
                        // returns to the while test. checker belongs to the activity, so polling
                        // stays off until onResume sees it false and calls starttrack again.
                        checker = false;
                        continue;
                    }
                }

                // Ticks more than 3600 seconds old show ignition, speed and movement as off.
                // Example: a gpstime 5000 seconds before now clears sensor, gpsspeed and
                // movementstatus, so the box reads ignition OFF, Stopped, 0 kmph. ign is not
                // cleared, so the engine dot keeps the reported value.
                if((System.currentTimeMillis()/1000)-gpstime>3600) {
                    sensor = 0;
                    gpsspeed = 0;
                    movementstatus = 0;
                }

                // The marker changes only when the position differs from the last one drawn; the
                // status box also follows a newer tick at the same position. lastlng/lastlat start at 0
                // for each new MapUpdate, so the first real fix after a restart always counts as a
                // move.
                if(lastlng!=lng || lastlat!=lat){
                    try {
                        endpos = new LatLng(lat,lng);
                        // A position change is applied only when its gpstime is newer than
                        // temptime. Otherwise lastlng and lastlat stay unchanged, and the change
                        // is compared again on the next pass.
                        if(temptime<gpstime)
                        {
                            setStatusbox(ign,sensor,movementstatus,(int)gpsspeed);
                            onProgressUpdate(lng,lat,gpsangle);
                            temptime=gpstime;
                            lastlng = lng;
                            lastlat = lat;
                        }

                        first = false;
                        // Both calls pass 0 for signal, battery and external, so setSignalStatus
                        // hides those three readings and only the last-seen text changes.
                        setSignalStatus(0,0,0,gpstime);

                        // The 4-second sleep sets the polling rate; an interrupt from onDestroy's
                        // cancel throws here, and the catch clears checker.
                        Thread.sleep(4000);

                    } catch (Exception e) {
                        Log.d("@@EEROR@@", String.valueOf(e));
                        e.printStackTrace();
                        checker = false;
                    }
                }else{
                    first = false;
                    try {
                        if(temptime<gpstime)
                            setStatusbox(ign,sensor,movementstatus,(int)gpsspeed);
                        setSignalStatus(0,0,0,gpstime);
                        Thread.sleep(4000);
                    } catch (Exception e) {
                        Log.d("@@EEROR@@", String.valueOf(e));
                        e.printStackTrace();
                        checker = false;
                    }

                }

            }
        }

        /**
         * Updates the last-seen text and colours each reading's icon by threshold. Signal: 66 or
         * more green, 33 to 65 orange, 0 hidden, anything else red. Battery: 5 or more green, 3 or
         * 4 orange, 0 hidden. External: 10 or more green, 6 to 9 orange, 0 hidden. The remaining
         * battery and external values, such as battery 1 or 2 or any negative, are red.
         */
        public void setSignalStatus(int signal,int battery,int external,int last_time){
            // All view changes are posted to the UI thread because this method is called from the
            // polling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // last_time is the gpstime from the latest reply, so the text gives the age of
                    // the device's report, not the time of the last poll.
                    String lastseen = getLastseen(last_time);
                    Log.d("##LASTSEEN##",lastseen);
                    last_update.setText(lastseen);
                    LinearLayout gps_events = (LinearLayout) activity.findViewById(R.id.gps_events);
                    // The GPS events row is made visible by the first status update and is not
                    // hidden again here.
                    gps_events.setVisibility(View.VISIBLE);

                    if (signal >= 66) {
                        signal_icon.setVisibility(View.VISIBLE);
                        signal_text.setVisibility(View.VISIBLE);
                        signal_icon.setColorFilter(ContextCompat.getColor(activity,R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (signal >= 33) {
                        signal_icon.setVisibility(View.VISIBLE);
                        signal_text.setVisibility(View.VISIBLE);
                        signal_icon.setColorFilter(ContextCompat.getColor(activity,R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (signal == 0) {
                        signal_icon.setVisibility(View.GONE);
                        signal_text.setVisibility(View.GONE);
                    } else {
                        signal_icon.setVisibility(View.VISIBLE);
                        signal_text.setVisibility(View.VISIBLE);
                        signal_icon.setColorFilter(ContextCompat.getColor(activity,R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    signal_text.setText(signal+"%");

                    if (battery >= 5) {
                        battvoltage_icon.setVisibility(View.VISIBLE);
                        battvoltage_text.setVisibility(View.VISIBLE);
                        battvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (battery >= 3) {
                        battvoltage_icon.setVisibility(View.VISIBLE);
                        battvoltage_text.setVisibility(View.VISIBLE);
                        battvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (battery == 0) {
                        battvoltage_icon.setVisibility(View.GONE);
                        battvoltage_text.setVisibility(View.GONE);
                    } else {
                        battvoltage_icon.setVisibility(View.VISIBLE);
                        battvoltage_text.setVisibility(View.VISIBLE);
                        battvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    battvoltage_text.setText(battery+"v");


                    if (external >= 10) {
                        extvoltage_icon.setVisibility(View.VISIBLE);
                        extvoltage_text.setVisibility(View.VISIBLE);
                        extvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (external >= 6) {
                        extvoltage_icon.setVisibility(View.VISIBLE);
                        extvoltage_text.setVisibility(View.VISIBLE);
                        extvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (external == 0) {
                        extvoltage_icon.setVisibility(View.GONE);
                        extvoltage_text.setVisibility(View.GONE);
                    } else {
                        extvoltage_icon.setVisibility(View.VISIBLE);
                        extvoltage_text.setVisibility(View.VISIBLE);
                        extvoltage_icon.setColorFilter(ContextCompat.getColor(activity,R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    extvoltage_text.setText(external+"v");


                }
            });

        }
        /**
         * An exception that escapes doInBackground is printed and the task ends; checker keeps
         * whatever value it had.
         */
        @Override
        public void run() {
            try {
                doInBackground(urls);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * ign drives the engine dot. sensor 1 means ignition on: speed 0 shows Idle with a pause
         * icon, and any other speed shows Moving. Any other sensor value shows ignition OFF and
         * Stopped. movementstatus is only logged. The label changes between the two cases, but
         * both show tripstarttime.
         */
        private void setStatusbox(int ign,int sensor,int movementstatus,int gpsspeed){
            Log.e("setStatusbox","Engine: "+ign+", Ignition: "+sensor+", Movement: "+movementstatus+", Speed: "+gpsspeed);
            activity.runOnUiThread(() -> {
                // gpsspeed is an int here, so the text shows whole numbers such as "42 kmph".
                speedmeter.setText(String.format("%s kmph", gpsspeed));
                if(ign == 0) {
                    ignitiondot.setImageResource(R.drawable.statusdotoff);
                }else{
                    ignitiondot.setImageResource(R.drawable.statusdoton);
                }


                if(sensor == 1){
                    if (gpsspeed==0) {
                        ignitiontext.setText("ignition ON");
                        movingtext.setText("Idle");
                        movementdot.setImageResource(R.drawable.ic_baseline_pause_circle_filled_24);
                    }else{
                        movingtext.setText("Moving");
                        movementdot.setImageResource(R.drawable.statusdoton);
                        ignitiontext.setText("ignition ON");
                    }
                    tripstate.setText("This trip started at: ");
                    tripstatetime.setText(tripstarttime);
                } else {
                    ignitiontext.setText("ignition OFF");
                    movingtext.setText("Stopped");
                    tripstate.setText("Last activity seen at: ");
                    tripstatetime.setText(tripstarttime);
                }



            });
        }
        /**
         * The first call creates the vehicle marker and centres the camera on it; later calls
         * animate the marker from startpos to endpos. The address line is looked up again on every
         * call.
         */
        private void onProgressUpdate(Double lng,Double lat,int gpsangle){
            LatLng loc = new LatLng(lat,lng);
            activity.runOnUiThread(() -> {
                try {

                    if (userLocationMarker == null) {
                        MarkerOptions userloc = new MarkerOptions();

                        // Vtype comes from the status reply's vtype and is lower-cased, so "Truck"
                        // and "truck" both match; unknown types and empty strings get the car
                        // icon. A null Vtype throws, and the catch below drops that update.
                        switch (Vtype.toLowerCase()) {
                            case "truck":
                                userloc.position(loc).title(vehicleno)
                                        .icon(bitmapDescriptorFromVector(R.drawable.trucktop));
                                break;
                            case "bike":
                                userloc.position(loc).title(vehicleno)
                                        .icon(bitmapDescriptorFromVector(R.drawable.bike_top));
                                break;
                            case "bus":
                                userloc.position(loc).title(vehicleno)
                                        .icon(bitmapDescriptorFromVector(R.drawable.bustop));
                                break;
                            case "tractor":
                                userloc.position(loc).title(vehicleno)
                                        .icon(bitmapDescriptorFromVector(R.drawable.tractortop));
                                break;
                            default:
                                userloc.position(loc).title(vehicleno)
                                        .icon(bitmapDescriptorFromVector(R.drawable.ic_car));
                        }
                        userLocationMarker = mMap.addMarker(userloc);
                        userLocationMarker.setAnchor(0.5f, 0.5f);
                        // The first marker's heading runs from the day route's last point toward
                        // the live position when that point exists and has a non-zero longitude;
                        // otherwise it is the device-reported angle. Example: an oldloc of (0,0)
                        // has longitude 0, so gpsangle is used.
                        if (oldloc != null && oldloc.longitude != 0.0) {
                            userLocationMarker.setRotation(
                                    calculateBearing(oldloc.latitude, oldloc.longitude, loc.latitude, loc.longitude)
                            );
                        } else {
                            userLocationMarker.setRotation(gpsangle);
                        }
                        // A flat marker turns with the map, so its rotation stays a compass
                        // bearing when the user rotates the map.
                        userLocationMarker.setFlat(true);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
                    } else {
                        // An animation runs only when both ends have a non-zero longitude, which
                        // skips the 0 placeholders startpos carries before any position has been
                        // drawn.
                        if (startpos.longitude != 0.0 && endpos.longitude != 0.0) {
                            startCarAnimation(startpos, endpos);
                            if (doesMapShouldMove) {
                                // move the camera to the new position
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
                            }
                        }
                        startpos = userLocationMarker.getPosition();
                    }
                    // The address is refreshed on every update with the same helper setVehicledata
                    // uses.
                    TextView address = (TextView) findViewById(R.id.driveraddress);
                    address.setText(Tools.newGetCompleteAddressString(activity,lat,lng,address));
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        }
        /**
         * Turns the marker from its current rotation to toRotation by linear interpolation over
         * 1500 ms, re-posting itself every 16 ms until the elapsed fraction reaches 1. Example:
         * from 10 to 90 degrees, at 750 ms t is 0.5 and the rotation is 50. new Handler() binds to
         * the calling thread's looper, so this has to be called on the UI thread, as
         * startCarAnimation does.
         */
        public void rotateMarker(final Marker marker, final float toRotation) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1500;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);

                    float rot = t * toRotation + (1 - t) * startRotation;

                    float bearing = -rot > 180 ? rot / 2 : rot;

                    marker.setRotation(bearing);

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        /**
         * Starts a rotation toward the bearing between the two points, then slides the vehicle
         * marker from start to end over 7 seconds, linear in latitude and longitude.
         */
        private void startCarAnimation(final LatLng start, final LatLng end) {

            float bearing = calculateBearing(start.latitude, start.longitude, end.latitude, end.longitude);
            Log.e("Calculating bearing", "Latitudes and Longitudes: " + start.latitude + " " + start.longitude + " " + end.latitude + " " + end.longitude);
            Log.e("Bearing", "Bearing: " + bearing);

            // rotate the marker with an animation when the bearing differs from tempBearing
            if (tempBearing != bearing){
                rotateMarker(userLocationMarker, bearing);
            }

            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(7000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(valueAnimator -> {
                    float v = valueAnimator.getAnimatedFraction();
                    // Example: at fraction 0.25 from (10, 20) to (10, 24), longitude is 0.25·24 +
                    // 0.75·20 = 21, so the marker sits at (10, 21).
                    double lng = v * end.longitude + (1 - v)
                            * start.longitude;
                    double lat = v * end.latitude + (1 - v)
                            * start.latitude;

                    LatLng newPos = new LatLng(lat, lng);
                    userLocationMarker.setPosition(newPos);
                    userLocationMarker.setAnchor(0.5f, 0.5f);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // adding the current point to the list of poly points
                    // then fetch the points from the polyline
                    // add new point and then add it back to the path of polyline
                    if(polypoints == null){
                        polypoints = new ArrayList<>();
                    }
                    // The end point joins the day polyline once: polypoints guards against
                    // repeats, the point goes onto the polyline's current points, and a line the
                    // user had hidden is hidden again after setPoints. With no day polyline the
                    // point is only recorded in polypoints.
                    if(!polypoints.contains(end)){
                        List<LatLng> point;
                        if (daypolyline != null){
                            point = daypolyline.getPoints();
                        } else {
                            point = new ArrayList<>();
                        }
                        polypoints.add(end);
                        point.add(end);
                        if (daypolyline != null){
                            try {
                                boolean polyvisible = daypolyline.isVisible();
                                daypolyline.setPoints(point);
                                if (!polyvisible){
                                    daypolyline.setVisible(false);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                }
            });
            animator.start();
        }

        /**
         * Turns a past epoch-second time into a short relative text. Once at least 2629743 seconds
         * (31556926/12 in integer division) have passed, it returns a "dd MMM yyyy" date instead.
         * Under that, a week or more gives whole weeks only; shorter spans combine days, hours,
         * minutes and seconds, with fewer units as the span grows, and end in "ago".
         */
        private String getLastseen(int stime){
            long duration = System.currentTimeMillis()/1000 - stime;
            String result;
            if(duration<31556926/12) {
                StringBuilder DurationString = new StringBuilder();

                int week=0;
                int day=0;
                int hour=0;
                int min=0;
                int sec;
                boolean isJustNow = false;
                // Example: 700000 seconds is 1 week, giving "1 week ago", and 1300000 gives "2
                // weeks ago". This branch builds its own "ago" text, so the suffix appended below
                // is skipped.
                if(duration>=604800) {
                    week = (int) (duration/604800);
                    if (week>1) {
                        DurationString.append(week).append(" weeks ago");
                    } else {
                        DurationString.append(week).append(" week ago");
                    }
                } else {
                    if(duration>=24*3600) {
                        day=(int)(duration/(24l*3600));
                        if (day>1) {
                            DurationString.append(day).append(" days ");
                        } else {
                            DurationString.append(day).append(" day ");
                        }
                        duration=duration%(24l*3600);
                    }
                    // Hours are shown only under 2 days. Example: 97200 seconds is 1 day with
                    // 10800 left, giving "1 day 3 hr ago", while 183600 gives "2 days ago".
                    if(duration>=3600 && day<2) {
                        hour = (int)(duration / (3600));
                        DurationString.append(hour).append(" hr ");
                        duration=duration%3600;
                    }
                    // Minutes are shown only with no days and fewer than 7 hours; 9000 seconds
                    // gives "2 hr 30 min ago", and 27000 gives "7 hr ago".
                    if(duration>=60 && hour<7 && day == 0) {
                        min = (int) (duration / 60);
                        DurationString.append(min).append(" min ");
                        duration=duration%60;
                    }

                    // Seconds are shown only under an hour and with fewer than 7 minutes.
                    // Examples: 90 seconds gives "1 min 30 sec ago", 120 gives "2 min 0 sec ago",
                    // 600 gives "10 min ago", and 0 or a time in the future gives "Just now".
                    if(duration <=59 && min<7 && hour == 0 && day == 0) {
                        sec = (int) duration;
                        if (sec >0 || min!=0) {
                            DurationString.append(sec).append(" sec ");
                        } else {
                            isJustNow =true;
                        }
                    }

                    DurationString.append("ago");
                }

                if(isJustNow){
                    result = "Just now";
                }else{
                    result = DurationString.toString();
                }
            }else{

                Date date= new Date(stime*1000L); // *1000 is to convert seconds to milliseconds
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy "); // the format of your date
                result = sdf.format(date);
            }
            return result;

        }}




    /**
     * Fetches the current weather for a coordinate and writes the condition and rounded
     * temperature to two TextViews. Being static, it holds the views but not the activity. The
     * download and parsing run on the executor thread, and only updateUI is posted to the main
     * looper.
     */
    private static class Weather implements Runnable {
        private final String url;
        private final TextView weather_condition;
        private final TextView weather_temp;

        public Weather(String url, TextView weatherCondition, TextView weather_temp) {
            this.url = url;
            this.weather_condition = weatherCondition;
            this.weather_temp = weather_temp;
        }
        @Override
        public void run() {
            String result = fetchDataFromNetwork(url);
            processResult(result);
        }

        private String fetchDataFromNetwork(String url) {

            // This function fetches the weather data from the network using the URL
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        private void processResult(String result) {
            try {
                JSONObject jsnobject = new JSONObject(result);
                JSONArray jsonArray_weather = jsnobject.getJSONArray("weather");
                JSONObject jsnobject_main = jsnobject.getJSONObject("main");
                String temp = jsnobject_main.getString("temp");
                String weather = "";
                // When the weather array has several entries, the last entry's main text is the
                // one shown.
                for (int i = 0; i < jsonArray_weather.length(); i++) {
                    JSONObject jsonObject_weather = jsonArray_weather.getJSONObject(i);
                    weather = jsonObject_weather.getString("main");
                }
                String finalWeather = weather;
                // temp is parsed from its string form and rounded half up: "21.6" gives 22 and
                // "-3.5" gives -3.
                int finalTemp = Math.round(Float.parseFloat(temp));
                // Views may be changed only on the main thread, so the update is posted to the
                // main looper rather than run here.
                new Handler(Looper.getMainLooper()).post(() -> updateUI(finalWeather,finalTemp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * Adds the °C suffix to the rounded temperature; the URL built in setVehicledata requests
         * metric units.
         */
        private void updateUI(String weather,int temp) {
            Log.e("post", "onPreExecute: ");

            weather_condition.setText(weather);
            weather_temp.setText(temp+"°C");

        }

    }

}
