/*
 * Shows one vehicle's position on a Google Map, its day route and its status, for the carId passed
 * in the launching intent. onCreate shows a blocking progress dialog, reads credentials, checks
 * the network and posts to "newtrackroutes2" for today's history. That history draws the day
 * polyline, a day-start marker, stop markers and the first vehicle marker. A single-thread
 * scheduler calls MapUpdate every 4 seconds to post to "vehiclestat2"; each newer fix refreshes
 * the status box and animates the marker from the last applied position (temlat/temlon) to the new
 * one, appending the end point to the day polyline. Every OkHttp callback switches to the UI
 * thread with runOnUiThread before it touches views or the map.
 */
package io.carx.CarX.ui.DriverTrackMap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.carx.CarX.Dialogs.AccStatusDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;
import io.carx.CarX.ui.driverdetails.ShareLocationDialog;
import io.carx.CarX.ui.driverdetails.vehicle_details;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class newTrackNow extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Filled from the "name" field of each vehiclestat2 response.
     */
    String driverName;
    /**
     * Filled from the "vehicle" field of vehiclestat2 and used as the title of the vehicle marker.
     */
    String vehicleno;

    public TextView Drivervehicleno;

    /**
     * authtoken, email and acckey come from the "IDvalue" preferences and carId from the intent
     * extras. authtoken is sent as the authorization header, and carId and acckey are sent as form
     * fields on every request.
     */
    String authtoken, email, acckey, carId;
    public TextView signal_text, battvoltage_text, extvoltage_text, speedmeter, tripstate, tripstatetime, last_update;
    public ImageView signal_icon, battvoltage_icon, extvoltage_icon, infosign, ignitiondot, movementdot, enginedot;
    public TextView ignitiontext, movingtext, tostText;
    /**
     * Holds the last_known_time, in seconds, of the last fix applied to the map. MapUpdate moves
     * the marker only when a response carries a later time.
     */
    long temptime = 0;

    /**
     * Azure marker at the first distinct point of today's history. It is shown and hidden together
     * with the day polyline.
     */
    Marker daymk = null;
    /**
     * Vehicle icon marker. onProgressUpdate creates it on its first successful call, and later
     * calls only move and rotate it.
     */
    private Marker userLocationMarker = null;
    /**
     * startCarAnimation skips the rotation animation only when a new bearing equals this value.
     */
    float tempBearing = 0;
    /**
     * Read from the "isPremium" preference. A value of 0 sends the share button to PremiumFeatures
     * instead of fetching a share link.
     */
    int ispremium = 0;

    /**
     * Rebuilt with 30-second connect, write and read timeouts on every call of loadEarlyTrack,
     * Weather and MapUpdate.
     */
    private OkHttpClient client;
    /**
     * True while the anti-distraction mode hides the overlay controls.
     */
    boolean antidistratflag = false;
    /**
     * When true, onProgressUpdate moves the camera to each animated fix. The map-movement switch
     * in setPolySelector changes it.
     */
    boolean doesMapShouldMove = true;
    /**
     * Polyline built from today's history. startCarAnimation extends it with each new end
     * position.
     */
    Polyline daypolyline;
    /**
     * Red stop markers created by loadEarlyTrack. The track switch shows and hides them together
     * with daypolyline.
     */
    ArrayList<Marker> daystopmarkers;
    PolylineOptions daypath;
    GoogleMap mMap;

    /**
     * Request code passed by checkLocPermission and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Each flag records which way the next click on its switch goes. True means the click turns
     * the switch icon on.
     */
    boolean isTrack = true, isMapMovement = true;

    /**
     * Holds true while the sheet is expanded (the callback sets it on STATE_EXPANDED), so a tap on
     * the arrow collapses the sheet.
     */
    boolean bottomSheetCollapsed = true;
    /**
     * Coordinates of the last fix applied by MapUpdate. They start at (0,0), so the first startpos
     * has longitude 0, and onProgressUpdate treats that as having no start point to animate from.
     */
    double temlat = 0.0, temlon = 0.0;
    /**
     * Status values from the latest vehiclestat2 response, with lastime in Unix seconds. bearing
     * is never reassigned here, so its value of 0 is the fallback rotation for a new marker.
     */
    int engine = 0, ignition = 0, movement = 0, speed = 0, lastime = 0, bearing = 0;
    /**
     * Second-to-last point of today's history. It sets the initial heading of the vehicle marker.
     */
    LatLng oldloc;
    /**
     * endpos is the newest fix and startpos is the previously applied one. startCarAnimation
     * animates the marker from startpos to endpos.
     */
    LatLng endpos;
    LatLng startpos;
    String Vtype;
    /**
     * End positions already appended to the day polyline. MapUpdate replaces it with an empty list
     * on each response that carries a location.
     */
    ArrayList<LatLng> polypoints;
    PolylineOptions trippath;
    /**
     * True while the activity is in the foreground. onResume uses it to refresh immediately after
     * a pause.
     */
    boolean checker;
    /**
     * One worker thread runs MapUpdate from onCreate until onDestroy calls shutdown.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Ensures the no-data dialog from noInitialData appears at most once per activity instance.
     */
    private boolean isDialogShown = false;
    /**
     * Formats stateChange as a two-digit day, an English short month and 12-hour time. It is fixed
     * to Locale.ENGLISH, so the month does not follow the device language.
     */
    public SimpleDateFormat sdf2;
    public CardView navigate;

    /**
     * Non-cancelable loading dialog shown in onCreate. It is dismissed once the early track has
     * been parsed or the request fails.
     */
    private AlertDialog loaddialog;
    Activity activity;
    private Future<?> mapUpdateFuture;

    /**
     * Unix seconds of the vehicle's last state change, taken from vehiclestat2 and shown as the
     * trip or last-activity time.
     */
    long stateChange;
    String tripstarttime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is shown before iniComponent because iniComponent may start loadEarlyTrack,
        // whose callbacks dismiss it. Those callbacks are posted to the UI thread, so they run
        // only after onCreate has bound the views below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_track_now);

        activity = this;
        checker = true;
        Tools.getInternetState(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View progressbarView = layoutInflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(activity);
        progressDialogBuilder.setView(progressbarView);
        loaddialog = progressDialogBuilder.create();
        loaddialog.setMessage(getString(R.string.newvehfrg_loading));
        loaddialog.setCancelable(false);
        loaddialog.show();

        iniComponent();
        // The sheet starts expanded, so the arrow is turned to 180 degrees to match.
        rotateArrow(0f, 180f);
        Objects.requireNonNull(getSupportActionBar()).hide();
        tripstate = findViewById(R.id.tripstarttext);
        tripstatetime = findViewById(R.id.timetext);
        last_update = findViewById(R.id.last_update);
        infosign = findViewById(R.id.infosign);
        signal_text = findViewById(R.id.signal_text);
        signal_icon = findViewById(R.id.signal_icon);
        battvoltage_text = findViewById(R.id.bat_voltage_text);
        battvoltage_icon = findViewById(R.id.bat_voltage_icon);
        extvoltage_text = findViewById(R.id.ext_voltage_text);
        extvoltage_icon = findViewById(R.id.ext_voltage_icon);

        speedmeter = findViewById(R.id.speed);
        ignitiondot = findViewById(R.id.ignitiondot);
        enginedot = findViewById(R.id.enginedot);
        movementdot = findViewById(R.id.movementdot);

        movingtext = findViewById(R.id.movingtext);
        ignitiontext = findViewById(R.id.ignitiontext);
        Drivervehicleno = findViewById(R.id.driverVehicleNo);
        navigate = findViewById(R.id.navigate);

        // Assigned here, before the first scheduled response can reach setStatusbox on the UI
        // thread.
        sdf2 = new SimpleDateFormat("ddMMM h:mm a", Locale.ENGLISH);

        // The info icon shows a custom toast that explains when the displayed data was taken.
        infosign.setOnClickListener(view -> {

            LayoutInflater layoutInflatervv = getLayoutInflater();
            View layoutvv = layoutInflatervv.inflate(R.layout.custom_toast, null);
            tostText = layoutvv.findViewById(R.id.tostText);
            tostText.setText(getString(R.string.newtracknow_datataketime));

            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layoutvv);
            toast.show();
        });


        // The task only enqueues an OkHttp call, so each run returns quickly and the response is
        // handled later. Under ScheduledExecutorService rules, an exception escaping run() would
        // stop all later runs.
        Runnable mapUpdateTask = new Runnable() {
            @Override
            public void run() {
                MapUpdate();
            }
        };
        // The first run starts with no delay, and then one run starts every 4 seconds.
        this.scheduler.scheduleAtFixedRate(mapUpdateTask, 0, 4, TimeUnit.SECONDS);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!checker){
            checker = true;
            MapUpdate();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        checker = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            checker = false;
            scheduler.shutdown();
            if(mapUpdateFuture != null && !mapUpdateFuture.isCancelled()){
                mapUpdateFuture.cancel(true);
            }
        }catch (Exception e){
            Log.e("Exception",Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMapClickListener(latLng -> {
            CardView maptype = findViewById(R.id.maptype);
            LinearLayout mapoptions = findViewById(R.id.mapoptions);
            if (mapoptions.getVisibility() == View.VISIBLE) {
                mapoptions.setVisibility(View.GONE);
                maptype.setVisibility(View.VISIBLE);
            }
        });
        getCurrentLocation();
    }

    /**
     * Requires the launching intent to carry extras containing "carId". moreDetailsBtn later
     * parses carId as an int, so it should be numeric.
     */
    public void iniComponent() {
        SharedPreferences prefs = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        authtoken = prefs.getString("AuthToken", "");
        email = prefs.getString("UserEmail", "");
        acckey = prefs.getString("acckey", "");

        carId = getIntent().getExtras().getString("carId");
        ispremium = prefs.getInt("isPremium",0);
        // Either starts the early-track request or shows a NoConnection dialog that retries when
        // it is dismissed.
        checkConnection();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady receives the map asynchronously. Until then mMap is null.
        mapFragment.getMapAsync(this);

        ImageButton closebtn = findViewById(R.id.closebtn);

        closebtn.setOnClickListener(view -> {
            onBackPressed();
        });

        ImageView upArrow = findViewById(R.id.up_arrow);
        LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
        BottomSheetBehavior<LinearLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // A tap only asks the sheet to change state. The callback below flips bottomSheetCollapsed
        // and the arrow when the new state settles, so drags stay in step too.
        upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetCollapsed) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (!bottomSheetCollapsed) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Collapsed: the arrow turns back to 0 degrees and the next tap expands the
                    // sheet.
                    rotateArrow(180f, 0f);
                    bottomSheetCollapsed = false;
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    rotateArrow(0f, 180f);
                    bottomSheetCollapsed = true;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Requests fine location first. The remaining calls only attach click listeners.
        checkLocPermission();
        setMapType();
        setPolySelector();
        antidistraction();
    }

    /**
     * Rotates the arrow about its centre over 500 ms with deceleration. setFillAfter keeps the
     * final angle, because a RotateAnimation does not change the view's own rotation and would
     * otherwise snap back.
     */
    private void rotateArrow(float fromDegree, float toDegree) {
        ImageView upArrow = findViewById(R.id.up_arrow);
        RotateAnimation rotateAnimation = new RotateAnimation(
                fromDegree,
                toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        upArrow.startAnimation(rotateAnimation);
    }

    /**
     * Only when a network is connected or connecting does the history load start. Otherwise a
     * blocking NoConnection dialog is shown, and its dismissal calls this method again, so the
     * cycle repeats until a network is available.
     */
    private void checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            loadEarlyTrack();
        } else {
            NoConnection noConnection = new NoConnection(this);
            noConnection.show();
            noConnection.setCancelable(false);
            noConnection.setCanceledOnTouchOutside(false);
            noConnection.setOnDismissListener(dialog -> checkConnection());
        }
    }

    /**
     * Toggles anti-distraction mode. Hiding also closes the map-type panel, while restoring shows
     * only the map-type button and leaves the panel closed.
     */
    private void antidistraction() {
        CardView antidistract = findViewById(R.id.antidistract);
        ImageView antidistractIV = findViewById(R.id.antidistract_icon);
        CardView navigate = findViewById(R.id.navigate);
        CardView shareloc = findViewById(R.id.shareloc);
        CardView maptype = findViewById(R.id.maptype);
        CardView moreDetailsBtn = findViewById(R.id.more_details_btn);
        LinearLayout mapoptions = findViewById(R.id.mapoptions);
        RelativeLayout statusbox = findViewById(R.id.statusbox);
        antidistract.setOnClickListener(view -> {
            if (antidistratflag) {
                navigate.setVisibility(View.VISIBLE);
                shareloc.setVisibility(View.VISIBLE);
                maptype.setVisibility(View.VISIBLE);
                moreDetailsBtn.setVisibility(View.VISIBLE);
                statusbox.setVisibility(View.VISIBLE);
                antidistractIV.setImageResource(R.drawable.ic_baseline_visibility_24blue);
                antidistratflag = false;
            } else {
                navigate.setVisibility(View.GONE);
                shareloc.setVisibility(View.GONE);
                maptype.setVisibility(View.GONE);
                mapoptions.setVisibility(View.GONE);
                moreDetailsBtn.setVisibility(View.GONE);
                statusbox.setVisibility(View.GONE);
                antidistractIV.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                antidistratflag = true;
            }
        });
    }

    /**
     * The map-type button opens the option panel. Each option closes the panel and sets the map
     * type, which relies on onMapReady having already set mMap.
     */
    private void setMapType() {
        CardView maptype = findViewById(R.id.maptype);
        LinearLayout mapoptions = findViewById(R.id.mapoptions);
        maptype.setOnClickListener(view -> {
            maptype.setVisibility(View.GONE);
            mapoptions.setVisibility(View.VISIBLE);
        });
        LinearLayout satellite = (LinearLayout) findViewById(R.id.satellite_option);
        satellite.setOnClickListener(view -> {
            mapoptions.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });
        LinearLayout terrain = (LinearLayout) findViewById(R.id.terrain_option);
        terrain.setOnClickListener(view -> {
            mapoptions.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        });

        LinearLayout hybrid = (LinearLayout) findViewById(R.id.hybrid_option);
        hybrid.setOnClickListener(view -> {
            mapoptions.setVisibility(View.GONE);
            maptype.setVisibility(View.VISIBLE);
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    getCurrentLocation();
                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }
            } else {
                Toast.makeText(activity, getString(R.string.newtracknow_perdenied), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns silently when neither fine nor coarse permission is held. It requests no fresh fix:
     * it uses the GPS provider's last known location and falls back to the passive provider. When
     * both are null, no pin is added.
     */
    public void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        if (location != null) {
            try {
                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
                marker.icon(bitmapDescriptorFromVector(R.drawable.ic_baseline_person_pin_24_red));
                marker.title(getString(R.string.newtracknow_urhere));
                mMap.addMarker(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-premium users (ispremium 0) are sent to PremiumFeatures. Premium users fetch a share
     * link for the current carId.
     */
    public void sharebtn(View view) { // share button
        if (ispremium == 0) {
            Intent intent = new Intent(view.getContext(), PremiumFeatures.class);
            activity.startActivity(intent);
        } else {
            getShareLoc(carId);
        }
    }

    /**
     * carId is parsed to an int for vehicle_details, so a non-numeric carId throws
     * NumberFormatException here.
     */
    public void moreDetailsBtn(View view) {
        Intent intent2 = new Intent(view.getContext(), vehicle_details.class);
        intent2.putExtra("carId", Integer.parseInt(carId));
        activity.startActivity(intent2);
    }

    /**
     * Shows its own progress dialog and asks the API for a share link for this car and account
     * key. Retrofit gives a null body for unsuccessful HTTP responses, so those responses and
     * network failures both end in the failure toast.
     */
    public void getShareLoc(String carId) { // share location
        LayoutInflater layoutInflater = getLayoutInflater();
        View progressbarView = layoutInflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        progressDialogBuilder.setView(progressbarView);
        AlertDialog progressDialog = progressDialogBuilder.create();
        progressDialog.show();

        Retrofit retrofit = Retro.getwebClient();
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Call<ShareLoc_model> call = apiInterface.fetchShareLoc(carId, acckey);
        call.enqueue(new Callback<ShareLoc_model>() {
            @Override
            public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ShareLoc_model shareLoc_model = response.body();
                if (shareLoc_model == null) {
                    Toast.makeText(activity, getString(R.string.sertimdialo_failreq), Toast.LENGTH_SHORT).show();
                    return;
                }
                String link = shareLoc_model.getLink();
                ShareLocationDialog shareLocationDialog = new ShareLocationDialog(activity, link);
                shareLocationDialog.show();
            }

            @Override
            public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("##Message", String.valueOf(t.getMessage()));
                Toast.makeText(activity, getString(R.string.sertimdialo_failreq), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Draws the vector drawable into a fixed 100×100 pixel bitmap, whatever its intrinsic size or
     * the screen density. The vehicle and device-pin markers use it.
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
     * Uses the drawable's intrinsic pixel size instead, which depends on screen density. Stop
     * markers use it so they stay at the drawable's own size.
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
     * Requests today's history. The date field is "c" followed by yyyyMMdd in the device's default
     * time zone.
     */
    public void loadEarlyTrack() {

        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String formattedDate = dateFormat.format(currentTimeMillis);
        formattedDate = "c" + formattedDate;

        // Posts to the "ip" string resource plus "newtrackroutes2", with the auth token as a
        // header and date, carId and acckey as form fields.
        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        RequestBody formBody = new FormBody.Builder()
                .add("date", formattedDate)
                .add("carId", carId)
                .add("acckey", acckey)
                .build();
        Request request = new Request.Builder()
                .url(Objects.requireNonNull(getString(R.string.ip)) + "newtrackroutes2")
                .post(formBody)
                .addHeader("authorization", authtoken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                e.printStackTrace();
                dismissLoadDialog();
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on OkHttp's thread, because string() does blocking I/O
                    // and the body can be read only once. Parsing and drawing move to the UI
                    // thread.
                    final String responseData = Objects.requireNonNull(response.body()).string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = null;
                            if (responseData != null) {
                                daystopmarkers = new ArrayList<>();
                                daypath = new PolylineOptions();
                                trippath = new PolylineOptions();

                                try {
                                    json = new JSONObject(responseData);

                                    // Any status other than "success" draws nothing. The dialog is
                                    // still dismissed at the end of run().
                                    if (Objects.equals(json.opt("status"), "success")) {
                                        // data.output is read as an array of points, each with
                                        // lat, lng, time in Unix seconds and an optional events
                                        // object.
                                        JSONArray jsonArray = json.optJSONObject("data").optJSONArray("output");
                                        ArrayList<driver_map_model> trackModels = new ArrayList<>();
                                        driver_map_model trackModel = new driver_map_model();
                                        List<LatLng> latLngList = new ArrayList<>();

                                        // (0,0) is the "no previous point" sentinel. The first
                                        // point that differs from it gets the day-start marker,
                                        // and a point at exactly (0,0) equals the sentinel and is
                                        // never added.
                                        LatLng oldLatLng = new LatLng(0.0, 0.0);

                                        // An empty history only dismisses the dialog. The
                                        // scheduled MapUpdate supplies the first position later.
                                        if (jsonArray.length() == 0) {
                                            if (loaddialog != null && loaddialog.isShowing()) {
                                                try {
                                                    loaddialog.dismiss();
                                                    Log.e("##earlytrack##","no early tracks");
                                                } catch (Exception e) {
                                                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                                                }
                                            }
                                        } else {
                                            // p marks an open stop, stopCount numbers the stop markers
                                            for (int i = 0, p = 0, stopCount = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonobj = jsonArray.getJSONObject(i);

                                                double lat = jsonobj.optDouble("lat");
                                                double lon = jsonobj.optDouble("lng");
                                                double time = jsonobj.optDouble("time");

                                                JSONObject events = jsonobj.optJSONObject("events");

                                                // Set before the last index is reached, so
                                                // onProgressUpdate below can already orient the new
                                                // marker from this point. With a single point,
                                                // oldloc stays null.
                                                if (i == jsonArray.length() -2) {
                                                    oldloc = new LatLng(lat, lon);
                                                }
                                                // The newest point creates the vehicle marker and
                                                // centres the camera at zoom 16.
                                                if (i == jsonArray.length() - 1) { // latest location
                                                    onProgressUpdate(lon, lat); // to show latest loc on map;
                                                }

                                                // Points without events add nothing to the path or
                                                // the stops.
                                                if (events != null) {
                                                    // The value under key "239" is treated as ignition.
                                                    // A value of 0 opens a stop, and any other value
                                                    // closes one.
                                                    int ignition = events.optInt("239");
                                                    LatLng pos = new LatLng(lat, lon);
                                                    // Consecutive identical positions are skipped, so
                                                    // repeated fixes while parked neither add path
                                                    // points nor change the stop state.
                                                    if (!oldLatLng.equals(pos)) {
                                                        if (oldLatLng.equals(new LatLng(0.0, 0.0))) {
                                                            try {
                                                                SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMM h:mm a");
                                                                // Times are Unix seconds, so they are multiplied by
                                                                // 1000 for the formatter. This formatter uses the
                                                                // device's default locale and time zone.
                                                                String timeint = sdf1.format(time * 1000);

                                                                daymk = mMap.addMarker(new MarkerOptions().title(getString(R.string.newroutfrag_dayst)).position(pos).snippet(timeint).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                                                                daymk.setVisible(true);

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (ignition == 0) {
                                                            // Only the first ignition-off point opens a stop.
                                                            // Later off points keep that stop's start time and
                                                            // position.
                                                            if (p == 0) {
                                                                trackModel = new driver_map_model();
                                                                trackModel.setSTime((long) time);
                                                                trackModel.setLatLng(pos);
                                                                p = 1;
                                                            }

                                                        } else {
                                                            // An ignition-on point closes the open stop at its
                                                            // own time. Example: a start of 1000 and an end of
                                                            // 1200 gives 200 > 180, so the stop is kept, while
                                                            // an end of 1150 gives 150 and the stop is
                                                            // discarded.
                                                            if (p == 1) {
                                                                trackModel.setETime((long) time);
                                                                long interval = trackModel.getETime() - trackModel.getSTime();

                                                                // Only stops longer than 180 seconds are kept. A
                                                                // stop still open at the last point is never closed
                                                                // and gets no marker.
                                                                if (interval > 60 * 3) {
                                                                    try {
                                                                        trackModels.add(trackModel);
                                                                        stopCount++;

                                                                        SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMM h:mm a");
                                                                        String start = sdf1.format(trackModel.getSTime() * 1000);
                                                                        String end = sdf1.format(trackModel.getETime() * 1000);

                                                                        // The marker sits at the point where ignition came
                                                                        // back on, not at the stored stop start. Its title
                                                                        // numbers the stops in order, for example "Stop: 1",
                                                                        // and its snippet gives the start and end times.
                                                                        Marker mk = mMap.addMarker(new MarkerOptions().position(pos).anchor(0.5f, 0.5f).
                                                                                title(getString(R.string.newroutfrag_stop) + ": " + stopCount).
                                                                                snippet(start + " to " + end).icon(bitmapDescriptorFromVector2(R.drawable.ic_baseline_lens_16_red)));
                                                                        daystopmarkers.add(mk);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                // Resets the state for both kept and discarded
                                                                // stops, so the next ignition-off point starts a new
                                                                // stop.
                                                                p = 0;
                                                            }
                                                        }
                                                        latLngList.add(pos);
                                                        oldLatLng = pos;
                                                    }
                                                }
                                            }
                                            // The path is drawn only when at least one distinct
                                            // point was collected. It uses a gradient span between
                                            // two colours plus a base colour.
                                            if(latLngList.size()>0){
                                                daypath.addAll(latLngList);
                                                daypath.addSpan(
                                                        new StyleSpan(
                                                                StrokeStyle.gradientBuilder(
                                                                        Color.parseColor("#E59330"),
                                                                        Color.parseColor("#EF7529")).build())
                                                );
                                                // When the map is not ready yet, the polyline is not
                                                // created, and the track switch and the animation
                                                // code skip their polyline work while daypolyline is
                                                // null.
                                                if (mMap != null) {
                                                    daypolyline = mMap.addPolyline(daypath);
                                                    daypolyline.setColor(Color.parseColor("#E59330"));
                                                    daypolyline.setGeodesic(false);
                                                    daypolyline.setVisible(true);
                                                    for(Marker m : daystopmarkers){
                                                        m.setVisible(true);
                                                    }
                                                }
                                            }
                                            // Refreshes the status box at once instead of waiting
                                            // up to 4 seconds for the scheduler.
                                            MapUpdate();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a parsed response, a non-success status or a
                            // JSONException, so the dialog is dismissed in each of those cases.
                            if (loaddialog != null && loaddialog.isShowing()) {
                                try {
                                    loaddialog.dismiss();
                                } catch (Exception e) {
                                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                                }
                            }
                        }
                    });
                } else {
                    Log.e("OkHttp", "Unsuccessful response: " + response);
                    // A non-2xx response also releases the blocking dialog.
                    dismissLoadDialog();
                }
            }
        });
    }

    /**
     * Posts to the UI thread because OkHttp callers run on a background thread and the dialog must
     * be dismissed on the UI thread.
     */
    private void dismissLoadDialog() {
        activity.runOnUiThread(() -> {
            if (loaddialog != null && loaddialog.isShowing()) {
                try {
                    loaddialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // function to call Weather data fetching apis
    public void Weather(String apiUrl, TextView statusTextView, TextView tempTextView) {
        // Sends a plain GET to apiUrl. On success it reads the "main" text of the last entry in
        // the "weather" array and the "main.temp" value. Example: a temp of "23.6" rounds to 24
        // and is shown as "24°C".
        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String result = Objects.requireNonNull(response.body()).string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String status = "";
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("weather");
                                String tempInCelsius = jsonObject.getJSONObject("main").getString("temp");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectStatus = jsonArray.getJSONObject(i);
                                    status = jsonObjectStatus.getString("main");
                                }
                                int temperature = Math.round(Float.parseFloat(tempInCelsius));

                                statusTextView.setText(status);
                                String tempt = temperature + "°C";
                                tempTextView.setText(tempt);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the scheduler thread every 4 seconds, and also from onResume and loadEarlyTrack. It
     * only enqueues the request, so it never blocks the UI thread.
     */
    public void MapUpdate() {
        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        RequestBody formBody = new FormBody.Builder()
                .add("carId", carId)
                .add("acckey", acckey)
                .build();

        // Posts carId and acckey to the "ip" string resource plus "vehiclestat2", with the auth
        // token as a header.
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "vehiclestat2")
                .post(formBody)
                .addHeader("authorization", authtoken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String responseData = response.body().string();
                    // An empty body is ignored without showing the no-data dialog.
                    if (!responseData.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(responseData);

                                    // A non-success status returns quietly. A missing data, output
                                    // or last_location, or any exception, instead shows the
                                    // one-time no-data dialog.
                                    if (!Objects.equals(json.opt("status"), "success")) {
                                        return;
                                    }

                                    JSONObject data = json.optJSONObject("data");

                                    if (data != null) {
                                        JSONObject output = data.optJSONObject("output");

                                        if (output != null) {
                                            if (output.has("last_location") && !output.isNull("last_location")) {
                                                // last_location is read as [longitude, latitude], so
                                                // index 0 is the longitude.
                                                JSONArray location = output.getJSONArray("last_location");
                                                double lng = location.optDouble(0);
                                                double lat = location.optDouble(1);
                                                // The listener is replaced on every response, so the
                                                // navigate button always opens the latest position.
                                                // It does nothing for (0,0) and otherwise asks the
                                                // Google Maps app for a geo URI at zoom 12.
                                                navigate.setOnClickListener(view -> {
                                                    if (lat != 0.0 || lng != 0.0) {
                                                        Uri gmmIntentUri = Uri.parse(
                                                                "geo:" + lat + "," + lng +
                                                                        "?z=12&q=" + lat + "," + lng);
                                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                        mapIntent.setPackage("com.google.android.apps.maps");
                                                        startActivity(mapIntent);
                                                    }
                                                });

                                                // Captures the previously applied fix before temlat
                                                // and temlon are updated below. It becomes the
                                                // animation's start point.
                                                startpos = new LatLng(temlat, temlon);
                                                engine = output.optInt("engine");
                                                ignition = output.optInt("ignition");
                                                movement = output.optInt("movement");
                                                speed = output.optInt("last_speed");
                                                lastime = output.optInt("last_known_time");

                                                String lastSeen = getLastseen(lastime);
                                                last_update.setText(lastSeen);
                                                double stateChangeTimestamp  = output.optDouble("stateChange");
                                                String Vtype = output.optString("vtype");
                                                String vehicle = output.optString("vehicle");
                                                String name = output.optString("name");

                                                Drivervehicleno.setText(vehicle.replace("\n"," "));
                                                // The fraction is dropped. stateChange is a long, so
                                                // stateChange * 1000 is computed in long arithmetic.
                                                stateChange = (int)stateChangeTimestamp;
                                                tripstarttime = sdf2.format(stateChange * 1000);
                                                // The local Vtype shadows the field, so the field is
                                                // set through newTrackNow.this. onProgressUpdate
                                                // reads the field to pick the marker icon.
                                                newTrackNow.this.Vtype = Vtype;
                                                driverName= name;
                                                vehicleno = vehicle;
                                                polypoints = new ArrayList<>();

                                                // Example: a last_known_time 3601 seconds ago gives
                                                // a diff above 3600, so ignition, movement and speed
                                                // are zeroed and the box reads "Stopped". engine is
                                                // left unchanged.
                                                long currenttime = System.currentTimeMillis()/1000;
                                                long diff = currenttime - lastime;
                                                // No packets received within the last hour
                                                if(diff > 3600){
                                                    ignition = 0;
                                                    movement = 0;
                                                    speed = 0;
                                                }

                                                // The status box and marker change only when the
                                                // coordinates differ from the last applied fix and
                                                // the timestamp is newer. A vehicle reporting from
                                                // the same spot keeps its previous status text.
                                                if (!(temlon == lng && temlat == lat)) {
                                                    endpos = new LatLng(lat, lng);
                                                    if (temptime < lastime) {
                                                        setStatusbox(engine, ignition, movement, speed);
                                                        onProgressUpdate(lng, lat);
                                                        temlon = lng;
                                                        temlat = lat;
                                                        temptime = lastime;
                                                    }
                                                }

                                            } else {
                                                noInitialData();
                                            }
                                        } else {
                                            noInitialData();
                                        }
                                    } else {
                                        noInitialData();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    noInitialData();
                                }
                            }
                        });
                    }
                }

            }

            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * isDialogShown stays true once set, so later failures never reopen the dialog. The apply
     * button is hidden after show() because the dialog offers only acknowledgement here.
     */
    private void noInitialData() {
        if (!activity.isFinishing() && !isDialogShown) {
            isDialogShown = true;
            String title = getString(R.string.warning_vehi_dialog_alert); // Warning
            String body = getString(R.string.newtracknow_noinidata);
            AccStatusDialog accStatusDialog = new AccStatusDialog(activity, title, body);
            try {
                accStatusDialog.show();
                accStatusDialog.applybtn.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a Unix-seconds time into coarse English text. Examples: diff 0 gives "Just now", 45
     * gives "45 sec ago", 125 gives "2 min 5 sec ago", 600 gives "10 min ago", 3700 gives "1 hr 1
     * min ago", 90000 gives "1 day 1 hr ago", 200000 gives "2 days ago" and 700000 gives "1 week
     * ago".
     */
    private String getLastseen(int lastime){
        long current = System.currentTimeMillis()/1000;
        long diff = current - lastime;
        String stringDiff;
        // From 2629743 seconds upward, an absolute "dd MMM yyyy " date in the default locale is
        // returned instead, with a trailing space.
        if(diff < 2629743) {
            StringBuilder ago = new StringBuilder();
            boolean lessthan1min = false;
            if (diff < 604800) {
                int day = 0, hour = 0, min = 0;
                if (diff >= 86400) {
                    day = (int) (diff / 86400);
                    if (day > 1) {
                        ago.append(day).append(" days ");
                    } else {
                        ago.append(day).append(" day ");
                    }
                    diff = diff % 86400;
                }
                // Hours are shown only for less than two days, minutes only under one day and
                // under seven hours, and seconds only when there are no days or hours and fewer
                // than seven minutes.
                if (diff >= 3600 && day < 2) {
                    hour = (int) (diff / 3600);
                    ago.append(hour).append(" hr ");
                    diff = diff % 3600;
                }
                if (diff >= 60 && hour < 7 && day == 0) {
                    min = (int) (diff / 60);
                    ago.append(min).append(" min ");
                    diff = diff % 60;
                }
                // A future timestamp gives a negative diff that skips every unit and ends up here,
                // so it also reads "Just now".
                if (diff <= 59 && min < 7 && hour == 0 && day == 0) {
                    if (diff > 0 || min != 0) {
                        ago.append(diff).append(" sec ");
                    } else {
                        lessthan1min = true;
                    }
                }
                ago.append("ago");
            } else {
                int beforeweek =(int)(diff/604800);
                if(beforeweek > 1){
                    ago.append(beforeweek).append(" weeks ago");
                }else{
                    ago.append(beforeweek).append(" week ago");
                }
            }
            if (lessthan1min) {
                stringDiff = "Just now"; // no neeed to show detailed second to second information
            } else {
                stringDiff = ago.toString();
            }

        } else{
            Date date = new Date(lastime * 1000L);
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy ");
            stringDiff = format.format(date);
        }
        return stringDiff;
    }
    /**
     * The engine value sets the first status dot and forces the speed display to 0 when it is off.
     * Only ignition 1 counts as on: speed 0 shows "Idle", and any other speed shows "Moving".
     * Every other value shows "Stopped" with the last-activity label.
     */
    private void setStatusbox(int engine, int ignition, int movement, int speed) {

        speedmeter.setText(String.format("%s kmph", speed));

        if (engine == 0) {
            ignitiondot.setImageResource(R.drawable.statusdotoff);
            speedmeter.setText(String.format("%s kmph", 0));
        } else {
            ignitiondot.setImageResource(R.drawable.statusdoton);
        }
        if (ignition == 1) {
            if (speed == 0) {

                ignitiontext.setText("ignition ON");
                movingtext.setText("Idle");
                movementdot.setImageResource(R.drawable.ic_baseline_pause_circle_filled_24);

            } else {
                movingtext.setText("Moving");
                movementdot.setImageResource(R.drawable.statusdoton);
                ignitiontext.setText("ignition ON");
            }
            tripstate.setText("This trip started at: ");
            tripstatetime.setText(tripstarttime);
        } else {
            ignitiontext.setText("ignition OFF");
            movementdot.setImageResource(R.drawable.statusdotoff);
            movingtext.setText("Stopped");
            tripstate.setText("Last activity seen at: ");
            tripstatetime.setText(tripstarttime);
        }
    }

    /**
     * Takes longitude first, and callers pass (lon, lat). The first successful call creates the
     * marker, picks its icon from the lowercased vehicle type, and centres the camera at zoom 16.
     * Later calls animate from startpos to endpos.
     */
    private void onProgressUpdate(Double lng, Double lat) {
        LatLng latLng = new LatLng(lat, lng);
        try {
            if (userLocationMarker == null) {
                MarkerOptions marker = new MarkerOptions();


                String lowerCaseVtype=Vtype.toLowerCase();
                int switchCase=-1;
                // Any type other than bus, truck, bike or tractor, matched case-insensitively,
                // falls to the car icon.
                switch (lowerCaseVtype){
                    case "bus":
                        switchCase=0;;
                        break;
                    case "truck":
                        switchCase=1;
                        break;
                    case "bike":
                        switchCase=2;
                        break;
                    case "tractor":
                        switchCase=3;
                        break;

                }
                switch (switchCase){
                    case 0:
                    marker.position(latLng).title(vehicleno).icon(bitmapDescriptorFromVector(R.drawable.bustop));
                    break;
                    case 1:
                        marker.position(latLng).title(vehicleno).icon(bitmapDescriptorFromVector(R.drawable.trucktop));
                        break;
                    case 2:
                        marker.position(latLng).title(vehicleno).icon(bitmapDescriptorFromVector(R.drawable.bike_top));
                        break;
                    case 3:
                        marker.position(latLng).title(vehicleno).icon(bitmapDescriptorFromVector(R.drawable.tractortop));
                        break;
                    default:
                        marker.position(latLng).title(vehicleno).icon(bitmapDescriptorFromVector(R.drawable.ic_car));
                }

                userLocationMarker = mMap.addMarker(marker);
                userLocationMarker.setAnchor(0.5f,0.5f);

                // Faces the new marker from the second-to-last history point towards this
                // position. Without that point it uses the bearing field, which is 0.
                if(oldloc != null && oldloc.longitude != 0.0){
                    userLocationMarker.setRotation(calculateBearing(oldloc.latitude, oldloc.longitude, latLng.latitude, latLng.longitude));
                }else {
                    userLocationMarker.setRotation(bearing);
                }
                // A flat marker rotates with the map, so its rotation reads as a compass heading.
                userLocationMarker.setFlat(true);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            } else {
                // A longitude of 0 means there is no real start or end yet. This is true on the
                // first MapUpdate after the marker exists, when startpos is still (0,0), so the
                // marker stays put until the next change.
                if(startpos.longitude != 0.0 && endpos.longitude != 0.0) {
                    startCarAnimation(startpos, endpos);
                    if(doesMapShouldMove){
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
                // Holds the marker's current position until the next MapUpdate response sets
                // startpos again from temlat and temlon.
                startpos = userLocationMarker.getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Turns the marker linearly from its current rotation to toRotation over 1500 ms, with a frame
     * every 16 ms on the calling thread's Looper (the UI thread here). Angles are interpolated
     * numerically without wrapping, so 350 to 10 passes through 180. The loop stops once t reaches
     * 1.
     */
    public void rotateMarker(Marker marker, float toRotation) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / 1500);
                float rotationMixed = t * toRotation + (1 - t) * startRotation;
                float rotation = -rotationMixed > 180 ? rotationMixed / 2 : rotationMixed;
                marker.setRotation(rotation);
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
    /**
     * Rotates the marker towards endPos, then slides it along a straight line in latitude and
     * longitude over 7000 ms. Example: at progress 0.5 the marker sits at the midpoint of the two
     * coordinates.
     */
    private void startCarAnimation(LatLng startPos, LatLng endPos) {
        float bearing = calculateBearing(startPos.latitude, startPos.longitude, endPos.latitude, endPos.longitude);

        if (tempBearing != bearing) {
            rotateMarker(userLocationMarker, bearing);
        }

        ValueAnimator valueanimator = ValueAnimator.ofFloat(0, 1);
        valueanimator.setDuration(7000);
        valueanimator.setInterpolator(new LinearInterpolator());
        valueanimator.addUpdateListener(valueAnimator -> {
            float progress = valueAnimator.getAnimatedFraction();
            double lng = progress * endPos.longitude + (1 - progress) * startPos.longitude;
            double lat = progress * endPos.latitude + (1 - progress) * startPos.latitude;
            LatLng newPos = new LatLng(lat, lng);
            userLocationMarker.setPosition(newPos);
            userLocationMarker.setAnchor(0.5f, 0.5f);
        });

        // After the slide ends, endPos is appended to the day polyline unless it is already in
        // polypoints. When daypolyline is null, the point is only recorded in polypoints.
        valueanimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (polypoints == null) {
                    polypoints = new ArrayList<>();
                }
                if (!polypoints.contains(endPos)) {
                    List<LatLng> points = new ArrayList<>();
                    if(daypolyline != null){
                        points= daypolyline.getPoints();
                    }

                    polypoints.add(endPos);
                    points.add(endPos);
                    if (daypolyline != null) {
                        try {
                            boolean isDayPolylineVisible = daypolyline.isVisible();
                            // setPoints replaces the whole vertex list, so the existing points
                            // plus endPos are passed together. A track that the switch had hidden
                            // stays hidden.
                            daypolyline.setPoints(points);
                            if(!isDayPolylineVisible) {
                                daypolyline.setVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        valueanimator.start();
    }
    /**
     * Gives the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north, between -180 and 180. Example: from (0,0) to (0,1) gives y = sin(1°)
     * and x = 0, which is 90 degrees (east). Identical points give 0.
     */
    public float calculateBearing(Double lat1, Double lng1, Double lat2, Double lng2) {
        double dLng = Math.toRadians(lng2 - lng1);
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double y = Math.sin(dLng) * Math.cos(lat2Rad);
        double x = Math.cos(lat1Rad) * Math.sin(lat2Rad) -
                Math.sin(lat1Rad) * Math.cos(lat2Rad) * Math.cos(dLng);
        double bearing = Math.atan2(y, x);

        return (float) Math.toDegrees(bearing);
    }
    /**
     * Requests only fine location, while getCurrentLocation also accepts coarse. The answer
     * arrives in onRequestPermissionsResult.
     */
    public void checkLocPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * The image and its text label toggle the same state. The track switch shows or hides the day
     * polyline, stop markers, day-start marker and stop list, and the map-movement switch sets
     * whether the camera follows the animated marker.
     */
    private void setPolySelector() {

        ImageView TrackStatus = findViewById(R.id.trackStatus1);
        ImageView MapMovement = findViewById(R.id.map_movement1);

        TextView trackStatus2 = findViewById(R.id.trackStatus2);
        TextView mapMovement2 = findViewById(R.id.map_movement2);

        LinearLayout stopevents = findViewById(R.id.stopevents);

        TrackStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day track is already visible after loading while isTrack starts true, so the
                // first click shows the stop list and leaves the track visible. daymk is assumed
                // set whenever daypolyline exists, because the first distinct history point
                // creates both.
                if (isTrack) {
                    TrackStatus.setImageResource(R.drawable.switch_on);
                    isTrack = false;
                    if (daypolyline != null) {
                        daypolyline.setVisible(true);
                        for(Marker m : daystopmarkers){
                            m.setVisible(true);
                        }
                        daymk.setVisible(true);
                    }
                    stopevents.setVisibility(View.VISIBLE);
                } else if (!isTrack) {
                    TrackStatus.setImageResource(R.drawable.switch_off);
                    isTrack = true;
                    if (daypolyline != null) {
                        daypolyline.setVisible(false);
                        for(Marker m : daystopmarkers){
                            m.setVisible(false);
                        }
                        daymk.setVisible(false);
                    }
                    stopevents.setVisibility(View.GONE);
                }
            }
        });
        trackStatus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTrack) {
                    TrackStatus.setImageResource(R.drawable.switch_on);
                    isTrack = false;
                    if (daypolyline != null) {
                        daypolyline.setVisible(true);
                        for(Marker m : daystopmarkers){
                            m.setVisible(true);
                        }
                        daymk.setVisible(true);
                    }
                    stopevents.setVisibility(View.VISIBLE);
                } else if (!isTrack) {
                    TrackStatus.setImageResource(R.drawable.switch_off);
                    isTrack = true;
                    if (daypolyline != null) {
                        daypolyline.setVisible(false);
                        for(Marker m : daystopmarkers){
                            m.setVisible(false);
                        }
                        daymk.setVisible(false);
                    }
                    stopevents.setVisibility(View.GONE);
                }
            }
        });

        MapMovement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doesMapShouldMove starts true, so the first click only changes the icon. The
                // camera stops following on the second click.
                if (isMapMovement) {
                    MapMovement.setImageResource(R.drawable.switch_on);
                    isMapMovement = false;
                    doesMapShouldMove = true;
                } else if (!isMapMovement) {
                    MapMovement.setImageResource(R.drawable.switch_off);
                    isMapMovement = true;
                    doesMapShouldMove = false;
                }
            }
        });
        mapMovement2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMapMovement) {
                    MapMovement.setImageResource(R.drawable.switch_on);
                    isMapMovement = false;
                    doesMapShouldMove = true;
                } else if (!isMapMovement) {
                    MapMovement.setImageResource(R.drawable.switch_off);
                    isMapMovement = true;
                    doesMapShouldMove = false;
                }
            }
        });
    }
}
