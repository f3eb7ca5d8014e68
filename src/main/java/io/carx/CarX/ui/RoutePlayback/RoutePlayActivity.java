/*
 * Plays back one vehicle's route for one day on a Google map. Loading only starts once the map is
 * ready: onMapReady calls setDate, which turns the intent's date into a start and end timestamp.
 * callRouteData then starts a RouteData request, whose result is parsed into a routeplaymodel and
 * drawn by setRouteMap. Playback is a Handler loop in setAnimation that walks the shared index i
 * through directionPoint, moving the vehicle marker and camera one point per tick. The play
 * button, the seek bar and the speed spinner steer that loop through the fields play, i, speed1
 * and speed2.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.trips.TripModel;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is shared between the UI thread, the seek bar listener and the playback runnable;
 * poly and stops are filled while a response is parsed and read later when the route is drawn.
 */
public class RoutePlayActivity extends AppCompatActivity implements OnMapReadyCallback {
    Activity activity;
    String email;
    String authtoken, acckey, vtype;
    PolylineOptions poly;
    GoogleMap gMap;
    Spinner namespin, speedspin;
    String carid;
    String enddate;
    Handler animhandler;
    String startdate, date;
    /**
     * True while the playback loop should keep reposting itself; the button, the seek bar and the
     * end-of-route branch all read or reset it.
     */
    boolean play = false;
    /**
     * i is the playback position into directionPoint, set by both the seek bar and the runnable;
     * stops counts the stop events found while parsing tracks.
     */
    int i = 0, stops = 0;
    SeekBar seekBar;
    AlertDialog dialog;
    Marker marker;
    /**
     * Points of the loaded route in response order; stays null until a route with at least two
     * points has been drawn, which keeps the runnable from playing.
     */
    ArrayList<lat_lon_time> directionPoint;
    /**
     * speed1 is how long the marker takes to glide between two points and speed2 is the delay
     * before the next tick, both in milliseconds; speedselector and setSpeed keep speed2 50 ms
     * above speed1.
     */
    long speed1, speed2;
    Runnable animrunnable;
    /**
     * Last zoom the user set on the map, so that the camera-follow step keeps it instead of
     * resetting it; starts at 10 in initComponent.
     */
    float mapzoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_play);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        Tools.getInternetState(activity);
        // The loading dialog uses a custom progress layout; RouteData shows it while a request is
        // running and onPostExecute dismisses it.
        View customLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // set the custom layout
        builder.setView(customLayout);
        dialog = builder.create();
        try {
            // If initComponent throws, the stack trace is printed and the activity stays open with
            // only part of its views wired up.
            initComponent();
        } catch (ParseException | ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads credentials, wires every control and asks for the map; the route itself is only
     * requested later, from onMapReady.
     */
    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    public void initComponent() throws ParseException, ExecutionException, InterruptedException {

        // The email, auth token and access key come from the "IDvalue" preferences; empty strings
        // are used when they are missing, and the request is still sent with them.
        SharedPreferences settings = activity.getSharedPreferences("IDvalue", 0);
        email = settings.getString("UserEmail", "");
        authtoken = settings.getString("AuthToken", "");
        acckey = settings.getString("acckey", "");
        // setting map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.playmap);
        // The map arrives asynchronously in onMapReady, which then starts the date computation and
        // the network request.
        mapFragment.getMapAsync(this);

        // getting intent data
        Bundle carData = getIntent().getExtras();
        // The intent must carry carId as an int, a date string in yyyyMMdd form and a vehicle
        // type; the id is sent to the server as a string.
        carid = (String.valueOf(carData.getInt("carId")));
        date = carData.getString("date");
        vtype = (carData.getString("vtype"));
        // spinners

        namespin = (Spinner) findViewById(R.id.namespinner);
        speedspin = (Spinner) findViewById(R.id.speedspinner);

        // initializing default zoom value
        mapzoom = 10;

        // filling spinner
        setSpeed();

        // closing Activity
        ImageButton close = (ImageButton) findViewById(R.id.closebtn);
        close.setOnClickListener(view -> onBackPressed());
        // initializing play/pause buttons
        ImageView pauseplay = (ImageView) findViewById(R.id.pauseplaybtn);
        // The button toggles playback. Pausing removes every pending tick from the current
        // handler, and resuming builds a new handler and runnable in setAnimation, which carries
        // on from the current i.
        pauseplay.setOnClickListener(view -> {
            if (play) {
                pauseplay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                pauseplay.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                play = false;
                // animhandler is created by setAnimation, so this pause branch only runs after
                // playback has started at least once, because play is only true after that.
                animhandler.removeCallbacksAndMessages(null);
            } else {
                pauseplay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                pauseplay.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                play = true;
                setAnimation();
            }
        });
        // adding listener on seekbar/timer
        seekBar = (SeekBar) findViewById(R.id.timeseek);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for user drags and also for the runnable's own setProgress, so i
                        // always matches the bar; a drag made while paused decides where the next
                        // play starts.
                        i = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While dragging, ticks stop but play stays true, so that
                        // onStopTrackingTouch knows to resume from the index the drag chose.
                        if (play) {
                            pauseplay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                            pauseplay.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                            animhandler.removeCallbacksAndMessages(null);
                            // It's playing Pause the animation here
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Resumes only if playback was running before the drag; setAnimation
                        // starts from the i set by onProgressChanged.
                        if (play) {
                            pauseplay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                            pauseplay.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                            setAnimation();
                            // It's paused Play the animation here

                        }
                    }
                });

        // see more/less action
        LinearLayout seemore = findViewById(R.id.seemore);
        // Tapping the see-more row toggles the events list through seemoreaction, the same as the
        // swipes below.
        seemore.setOnClickListener(view -> seemoreaction());

        // views toggled by swiping
        RecyclerView proplayout = findViewById(R.id.events);
        ImageView x = findViewById(R.id.seeimage);
        TextView text = findViewById(R.id.seetxt);

        // swipe detector
        LinearLayout swipeview = findViewById(R.id.routecontroller);
        // An upward swipe on the controller only opens the events list and a downward swipe only
        // closes it, each with the same 180-degree arrow rotation and label change as
        // seemoreaction.
        swipeview.setOnTouchListener(new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeTop() {
                // show property layout
                if (proplayout.getVisibility() == View.GONE) {
                    proplayout.setVisibility(View.VISIBLE);
                    RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setInterpolator(new DecelerateInterpolator());
                    rotate.setRepeatCount(0);
                    rotate.setDuration(500);
                    rotate.setFillAfter(true);
                    text.setText("See Less");
                    x.startAnimation(rotate);
                }
            }

            @Override
            public void onSwipeBottom() {
                // hide properties layout
                if (proplayout.getVisibility() == View.VISIBLE) {
                    RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setInterpolator(new DecelerateInterpolator());
                    rotate.setRepeatCount(0);
                    rotate.setDuration(500);
                    rotate.setFillAfter(true);
                    x.startAnimation(rotate);
                    text.setText("See More");
                    proplayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removing pending ticks stops the runnable from touching views and the map after the
        // activity is left.
        if (animhandler != null) animhandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        if (animhandler != null) animhandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (animhandler != null) animhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows or hides the events list depending on its current visibility, rotating the arrow 180
     * degrees over 500 ms; setFillAfter keeps the arrow in its final rotated position.
     */
    public void seemoreaction() {

        RecyclerView proplayout = findViewById(R.id.events);
        ImageView x = findViewById(R.id.seeimage);
        TextView text = findViewById(R.id.seetxt);

        if (proplayout.getVisibility() == View.VISIBLE) {
            RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            x.startAnimation(rotate);
            text.setText("See More");
            proplayout.setVisibility(View.GONE);
        } else {
            proplayout.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            text.setText("See Less");
            x.startAnimation(rotate);
        }
    }

    /**
     * Maps the spinner position to tick timings. Position 0 (0.5x) gives a 1000 ms glide and a
     * 1050 ms tick, position 2 (1.0x) gives 600/650, and position 4 (1.5x) gives 200/250. Any
     * other position leaves the current values unchanged.
     */
    public void speedselector(int position) {

        switch (position) {
            case 0:
                speed1 = 1000;
                speed2 = 1050;
                break;
            case 1:
                speed1 = 800;
                speed2 = 850;
                break;
            case 3:
                speed1 = 400;
                speed2 = 450;
                break;
            case 4:
                speed1 = 200;
                speed2 = 250;
                break;
            case 2:
                speed1 = 600;
                speed2 = 650;
                break;
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The map reference is kept for drawing the route, stop markers and camera moves;
        // everything that uses gMap runs after this point.
        gMap = googleMap;
        // Each camera move records the zoom, so that the follow-camera in setAnimation reuses
        // whatever zoom the user chose.
        gMap.setOnCameraMoveListener(() -> mapzoom = gMap.getCameraPosition().zoom);
        // Loading starts only here, so that onPostExecute can add markers to a map that already
        // exists.
        setDate();
    }

    /**
     * Builds the one-day window for the request. The yyyyMMdd date is set to midnight in the
     * Asia/Calcutta zone and turned into epoch seconds S, and the end becomes S + 86399, the last
     * second of that day.
     */
    public void setDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date temp = null;
        try {
            temp = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        // Setting the zone before zeroing the hour, minute and second makes midnight refer to the
        // Asia/Calcutta day, not the device's own zone.
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        cal.setTimeInMillis(temp.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Era 1 is AD in the Gregorian calendar, so the parsed year cannot fall into the BC era.
        cal.set(Calendar.ERA, 1);
        long timestamp = cal.getTimeInMillis() / 1000;
        startdate = String.valueOf(timestamp);
        // 60 * 60 * 24 - 1 = 86399 seconds, so the window is inclusive and covers exactly one day.
        enddate = String.valueOf(timestamp + 60 * 60 * 24 - 1);
        callRouteData();
    }

    /**
     * Sends carId, acckey, start and end as JSON to the routeplay2 endpoint on a new single-thread
     * executor. When there is no network, the same request is only sent once the no-connection
     * dialog is dismissed.
     */
    public void callRouteData() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        Map<String, String> postData = new HashMap<>();
        // Both a missing network and one that is neither connected nor connecting take the offline
        // path.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            // NO INTERNET AVAILABLE.
            NoConnection noConnection = new NoConnection(activity);
            noConnection.show();
            noConnection.setCancelable(false);
            noConnection.setCanceledOnTouchOutside(false);
            // The request is not retried on its own; it goes out once when the dialog closes,
            // whether or not the network came back.
            noConnection.setOnDismissListener(dialogInterface -> {
                Log.d("MMM", startdate + " " + enddate + " " + email + " " + carid);
                postData.put("carId", carid);
                postData.put("acckey", acckey);
                postData.put("start", startdate);
                postData.put("end", enddate);
                String url = activity.getString(R.string.ip) + "routeplay2";
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new RouteData(postData, url));

            });
        } else {
            Log.d("MMM", startdate + " " + enddate + " " + carid + " " + email);
            postData.put("carId", carid);
            postData.put("acckey", acckey);
            postData.put("start", startdate);
            postData.put("end", enddate);
            String url = activity.getString(R.string.ip) + "routeplay2";
            // Building RouteData here, on the UI thread, resets poly and shows the loading dialog
            // before the background request starts.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new RouteData(postData, url));
        }
    }

    /**
     * Fills the speed spinner with five rates and selects 1.0x. The matching 600/650 timings are
     * set straight away, so that playback has valid values even before the spinner reports its
     * first selection.
     */
    public void setSpeed() {
        String[] arraySpinner = new String[]{
                "0.5x", "0.75x", "1.0x", "1.25x", "1.5x"
        };
        List<String> item = Arrays.asList(arraySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.trips_date_spinner, item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedspin.setAdapter(adapter);
        // Index 2 is "1.0x", which speedselector maps to the same 600/650 pair that is set below.
        speedspin.setSelection(2);
        speed1 = 600;
        speed2 = 650;
        speedspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // apply the selected playback speed
                speedselector(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
    }

    /**
     * Formats an epoch-seconds time relative to now: "Today at", "Yesterday at" or "2 Days ago at"
     * followed by hh:mm a, otherwise the full date and time. For example, a point on day 13 viewed
     * on day 15 of the same month gives a day difference of 2, so it reads "2 Days ago at" plus
     * its time.
     */
    public String getTimeString(long datetime) {
        long millisecond = datetime * 1000;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millisecond);
        int day1, month1, year1;
        day1 = c.get(Calendar.DAY_OF_MONTH);
        month1 = c.get(Calendar.MONTH);
        year1 = c.get(Calendar.YEAR);
        c.setTimeInMillis(System.currentTimeMillis());
        int day2, month2, year2;
        day2 = c.get(Calendar.DAY_OF_MONTH);
        month2 = c.get(Calendar.MONTH);
        year2 = c.get(Calendar.YEAR);
        // hh with a gives 12-hour time with AM/PM, in the device's default zone.
        String timestring = new SimpleDateFormat("hh:mm a").format(millisecond);
        // full date and time
        String message = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(millisecond);
        // Only the day-of-month difference is compared inside the same year and month, so a point
        // from the last day of the previous month falls through to the full date.
        if (year1 == year2 && month1 == month2) {
            if (day2 - day1 == 2) {
                // 2 days ago at
                message = "2 Days ago at " + timestring;
            } else if (day2 - day1 == 1) {
                // yesterday at
                message = "Yesterday at " + timestring;
            } else if (day2 - day1 == 0) {
                // time today
                message = "Today at " + timestring;
            }
        }
        return message;
    }

    /**
     * Draws a parsed route when it has at least two points: it draws the polyline, start and stop
     * markers and the vehicle marker, then fits the camera and fills the stops, distance and
     * events views. Fewer points, or any exception, shows the no-route message instead.
     */
    public void setRouteMap(routeplaymodel autotriparrayList) {

        try {
            LinearLayout routeview = findViewById(R.id.noroutemessage);
            LinearLayout viewtrip = findViewById(R.id.routecontroller);

            // Two points are the minimum for start and stop markers and for the seek bar to have a
            // range.
            if (autotriparrayList.getSpeed_json() != null && autotriparrayList.getSpeed_json().size() >= 2) {
                // hiding no-route and swap view
                routeview.setVisibility(View.GONE);
                viewtrip.setVisibility(View.VISIBLE);

                int[] colors = {Color.MAGENTA, Color.BLUE};
                // poly was filled with deduplicated positions during parsing; the magenta-to-blue
                // gradient span is added before the polyline is put on the map.
                poly.addSpan(
                        new StyleSpan(
                                StrokeStyle.gradientBuilder(
                                        colors[0],
                                        colors[1]).build()));
                Polyline trippolyline = gMap.addPolyline(poly);
                // setColor on the drawn polyline sets its base colour, while the gradient span
                // added above still decides the stroke style.
                trippolyline.setColor(Color.BLUE);
                trippolyline.setGeodesic(false);
                int size = autotriparrayList.getSpeed_json().size();
                // The seek bar covers point indices 0 to size - 1, matching the indices the
                // runnable uses into directionPoint.
                seekBar.setMax(size - 1);
                MarkerOptions options = new MarkerOptions();
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                MarkerOptions options2 = new MarkerOptions();
                options2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                // set start stop markers
                options.position(autotriparrayList.getSpeed_json().get(0).getLatLng());
                options2.position(autotriparrayList.getSpeed_json().get(size - 1).getLatLng());
                String startdate = getTimeString(autotriparrayList.getSpeed_json().get(0).getTime());
                String stopdate = getTimeString(autotriparrayList.getSpeed_json().get(size - 1).getTime());
                options.title("Start: " + startdate);
                options2.title("Stop: " + stopdate);
                gMap.addMarker(options);
                gMap.addMarker(options2);

                // adding car icon
               directionPoint = autotriparrayList.getSpeed_json();
                // Picks the top-view icon by vehicle type; "Car" and any unlisted type use the
                // default car icon. All icons are centre-anchored and flat so that they rotate
                // with the map.
                switch (vtype) {
                    case "Tractor":
                        marker = gMap.addMarker(new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(activity, R.drawable.tractortop))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                        break;
                    case "Bike":
                        marker = gMap.addMarker(new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(activity, R.drawable.bike_top))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                        break;
                    // Java allows default in any position; a type that matches no case label uses
                    // the car icon no matter where default is written.
                    default:
                        marker = gMap.addMarker(new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(activity, R.drawable.ic_car2))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                        break;

                    case "Truck":
                        marker = gMap.addMarker(new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(activity, R.drawable.trucktop))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                        break;

                    case "Bus":
                        marker = gMap.addMarker(new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(activity, R.drawable.bustop))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                        break;
                }
                // The bounds cover every polyline point, and the padding is 10% of the screen
                // width, so a 1080-pixel-wide screen gets 108 pixels of padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : trippolyline.getPoints()) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.1)));
                TextView stopscount = findViewById(R.id.stopscount);
                // stops was counted while the tracks were parsed in onPostExecute, before this
                // method runs.
                stopscount.setText(String.valueOf(stops));
                TextView distance = findViewById(R.id.distance);
                // The distance is truncated to a whole number before " km" is added, so 12.9 is
                // shown as 12 km.
                distance.setText((int) autotriparrayList.getDistance() + " " + "km");

                // sorting events according to timestamp
                autotriparrayList.getRouteevrnts().sort(Comparator.comparing(route_events::getTime));
                RecyclerView events = activity.findViewById(R.id.events);
                events.setLayoutManager(new LinearLayoutManager(activity));

                // The adapter is set only when there are events, so an empty day leaves the events
                // list without an adapter.
                if (autotriparrayList.getRouteevrnts() != null && autotriparrayList.getRouteevrnts().size() > 0) {
                    RouteEventsCustomAdapter eventsadapter = new RouteEventsCustomAdapter(activity, autotriparrayList.getRouteevrnts());
                    events.setAdapter(eventsadapter);
                }
            } else {
                routeview.setVisibility(View.VISIBLE);
                viewtrip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while drawing, such as a null map or a missing view, ends in the same
            // no-route state as a route that is too short.
            LinearLayout routeview = findViewById(R.id.noroutemessage);
            LinearLayout viewtrip = findViewById(R.id.routecontroller);
            routeview.setVisibility(View.VISIBLE);
            viewtrip.setVisibility(View.GONE);
        }
    }


    /**
     * Draws a vector drawable at its intrinsic size into an ARGB bitmap, because map markers need
     * a bitmap descriptor; the stop markers use it.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same as bitmapDescriptorFromVector, except that the drawable is scaled to a fixed 100 by 100
     * pixel bitmap, so every vehicle icon has the same size on the map.
     */
    public BitmapDescriptor bitmapDescriptorFromVector2(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // playing the route
    private void setAnimation() {
        // Every call creates a new Handler and runnable; the first tick is posted at once and each
        // tick then reposts itself while play is true.
        try {
            animhandler = new Handler();
            animrunnable = new Runnable() {
                public void run() {
                    // A tick runs only while a route is loaded and i is before the last index;
                    // reaching size - 1 ends playback.
                    if (directionPoint != null && i < directionPoint.size() - 1) {
                        // This call also fires onProgressChanged, which writes the same value back
                        // into i.
                        seekBar.setProgress(i);
                        TextView time = findViewById(R.id.time);
                        String times = new SimpleDateFormat("ddMMMyyyy\n h:mm a").format(directionPoint.get(i).getTime() * 1000);
                        time.setText(times);
                        // setting speed indicator
                        TextView currspeed = findViewById(R.id.currspeed);
                        int cspeed = (int) directionPoint.get(i).getSpeed();
                        currspeed.setText(cspeed + " ");
                        // The marker glides only from i = 2 on, from point i - 1 to point i, so
                        // the first two ticks update the time and speed text only.
                        if (i > 1) {
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                            valueAnimator.setDuration(speed1);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            // The listener uses the index captured when the animator started, so
                            // it interpolates between points idx - 1 and idx even after the i++
                            // below or a seek bar change.
                            final int idx = i;
                            valueAnimator.addUpdateListener(animation -> {
                                float v = animation.getAnimatedFraction();
                                // Straight linear blend of latitude and longitude: at fraction 0.5
                                // the marker sits at the midpoint of the two points, and at 1 it
                                // reaches point idx.
                                double lng = v * directionPoint.get(idx).getLatLng().longitude + (1 - v)
                                        * directionPoint.get(idx - 1).getLatLng().longitude;
                                double lat = v * directionPoint.get(idx).getLatLng().latitude + (1 - v)
                                        * directionPoint.get(idx - 1).getLatLng().latitude;
                                LatLng newPos = new LatLng(lat, lng);
                                marker.setPosition(newPos);
                                // The heading from point idx - 1 to point idx turns the flat
                                // marker; for a move due east the heading is 90 degrees.
                                double rot = getAngle(directionPoint.get(idx - 1).getLatLng(), directionPoint.get(idx).getLatLng());
                                marker.setAnchor(0.5f, 0.5f);
                                // Only the type "Car" gets an extra 180 degrees; the other icons
                                // use the heading as computed.
                                if (vtype.equals("Car"))
                                    marker.setRotation((float) (rot + 180));
                                else
                                    marker.setRotation((float) rot);
                            });
                            valueAnimator.start();
                            // The camera moves to point i at the recorded zoom while the marker
                            // glides towards that point.
                            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(directionPoint.get(i).getLatLng(), mapzoom)); // camera follows the marker
                        }
                        // advance to the next point
                        i++;
                    } else {
                        // End of route: the button goes back to play, play is cleared so that no
                        // further tick is posted, and i is set to 1 for the next run.
                        ImageView pauseplay = findViewById(R.id.pauseplaybtn);
                        pauseplay.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                        pauseplay.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                        play = false;
                        // Restarting at 1 means the next run's first glide, at i = 2, starts from
                        // point 1.
                        i = 1;
                    }
                    if (play) // keep playing until paused or finished
                        animhandler.postDelayed(this, speed2);
                }
            };
            // post runs the first tick on the next loop pass of the handler's thread; later ticks
            // follow every speed2 ms.
            animhandler.post(animrunnable);
        } catch (Exception e) {
            Log.e("@#ECEPTION", Objects.requireNonNull(e.getMessage()));
        }
    }

    // initial bearing in degrees from the first point to the second
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        // Standard initial-bearing formula, giving -180 to 180 degrees clockwise from north. From
        // (0,0) to (0,1), dl is 1 degree and f1 = f2 = 0, so atan2(sin dl, 0) = 90 degrees (east);
        // from (0,0) to (1,0), dl = 0, so the result is 0 (north).
        double f1 = Math.toRadians(beginLatLng.latitude);
        double f2 = Math.toRadians(endLatLng.latitude);
        double dl = Math.toRadians(endLatLng.longitude - beginLatLng.longitude);
        return Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
    }

    /**
     * A background task that posts the request, reads the whole response and hands the text back
     * to the UI thread, where it is parsed into points, stops and events.
     */
    public class RouteData implements Runnable {
        JSONObject postData;
        String url;
        ArrayList<TripModel> autotriparrayList;

        /**
         * Runs on the thread that creates it, here the UI thread. It replaces the shared poly so
         * that each request builds a fresh polyline, and shows the loading dialog. A null postData
         * leaves the body and the URL unset.
         */
        public RouteData(Map<String, String> postData, String url) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
            poly = new PolylineOptions();
            autotriparrayList = new ArrayList<>();
            dialog.setMessage("Loading Map...");
            dialog.show();

        }

        @Override
        public void run() {
            // Runs on the executor thread; its only work is the request and the handoff to the UI
            // thread.
            doInBackground(url);
        }

        private void doInBackground(String adrs) {
            HttpURLConnection urlConnection;

            String result = null;
            try {
                URL url = new URL(adrs);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The request is a POST with a JSON body, and the auth token is sent as the
                // authorization header.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", authtoken);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }
                // The body is written before connect; the response stream is read straight
                // afterwards.
                urlConnection.connect();
                // get response data
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                // Lines are joined without separators; that is harmless for JSON, because line
                // breaks are not significant there.
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);

                result = stringBuilder.toString();
            } catch (MalformedURLException e) {
                // A bad server address shows a server-issue dialog with the error and the user's
                // email; result stays null.
                e.printStackTrace();
                ferror_model ferrror_model = new ferror_model();
                ferrror_model.setEmail(email);
                ferrror_model.setError(e.toString());
                (new ServerIssueDialog(RoutePlayActivity.this.activity, ferrror_model)).show();
            } catch (IOException e) {
                // For I/O failures, including HTTP error statuses that make getInputStream throw,
                // result stays null, so the UI then shows the no-route message.
                e.printStackTrace();
                ferror_model ferrror_model = new ferror_model();
                ferrror_model.setEmail(email);
                ferrror_model.setError(e.toString());
            }


            // result is copied into a final local so that the lambda can capture it.
            String finalResult = result;
            // Parsing and view updates must run on the UI thread, so the result is posted back to
            // it.
            activity.runOnUiThread(() -> {
                onPostExecute(finalResult);
            });
        }

        /**
         * Dismisses the loading dialog, then turns a successful response into a routeplaymodel.
         * Any other outcome shows the no-route message, except a non-success status, which leaves
         * the views as they were.
         */
        private void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();
            try {
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact status "success" is handled; anything else skips both the
                    // route and the no-route views.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        routeplaymodel autotrips = null;
                        // get output table
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Missing "data" or "output" objects make the next line fail with a null
                        // reference that is not caught here, because only JSONException is
                        // handled.
                        JSONObject output = data.optJSONObject("output");
                        // get tracks value
                        JSONArray tracks = output.optJSONArray("tracks");
                        // An empty or missing tracks array means no driving that day, so the
                        // no-route view is shown.
                        if (tracks != null && tracks.length() != 0) {

                            autotrips = new routeplaymodel();
                            long startTime = 0, endTime = 0;
                            int distance;
                            // Epoch seconds of the latest ignition-off report, used to merge close
                            // reports into one stop.
                            double previous_stop_time = 0;

                            ArrayList<lat_lon_time> list = new ArrayList<>();
                            ArrayList<route_events> eventslist = new ArrayList<>();

                            // parse or get distance
                            JSONArray stats = output.optJSONArray("stats");
                            // Distance comes from the stats entry at the index held in the field
                            // i, preferring original_distance over distance. It is 0 when stats or
                            // that entry is missing.
                            if (stats != null) {
                                JSONObject object = stats.optJSONObject(i);
                                if (object != null) {
                                    if (object.has("original_distance")) {
                                        distance = object.optInt("original_distance");
                                    } else {
                                        distance = object.optInt("distance");
                                    }
                                } else {
                                    distance = 0;
                                }
                            } else {
                                distance = 0;
                            }
                            LatLng position;
                            // This loop's i is local and shadows the playback field; each track
                            // becomes one lat_lon_time point, in response order.
                            for (int i = 0; i < tracks.length(); i++) {
                                JSONObject jo = tracks.getJSONObject(i);
                                double lat = jo.optDouble("lat");
                                double lon = jo.optDouble("lng");
                                double datetime = jo.optDouble("time");
                                int speed_json = jo.optInt("speed");
                                JSONObject events = jo.optJSONObject("events");
                                // The value under key "239" in a track's events decides stop
                                // detection; 0, or a track without events, counts as ignition off.
                                int ignition = events != null ? events.optInt("239") : 0;
                                lat_lon_time models = new lat_lon_time();
                                position = new LatLng(lat, lon);
                                models.setLatLng(position);
                                // endTime ends up as the last track's time, and startTime takes
                                // the first non-zero time.
                                endTime = (long) datetime;
                                models.setTime(endTime);
                                models.setSpeed(speed_json);
                                list.add(models);

                               // Repeated positions are left out of the polyline, but every track
                               // still goes into list, so the polyline can have fewer points than
                               // the seek bar.
                               if (!poly.getPoints().contains(position))
                                    poly.add(position);

                                // get start time
                                if (startTime == 0)
                                    startTime = endTime;

                                route_events events1 = new route_events();
                                // checking is car stop or not
                                if (ignition == 0) {
                                    // car is idle or stopped
                                    if ((previous_stop_time == 0) || (datetime - previous_stop_time > 120)) {
                                        // A new stop is counted on the first ignition-off report
                                        // or after a gap of more than 120 seconds since the
                                        // previous one. For reports at 1000, 1060 and 1300, 1000
                                        // starts a stop, 1060 is 60 seconds later and joins it,
                                        // and 1300 is 240 seconds after 1060 and starts a second
                                        // stop. Each new stop gets a small red marker and an event
                                        // entry.
                                        stops++;
                                        // add car stop event to recycler view
                                        events1.setMessage("Stop");
                                        events1.setLatLng(position);
                                        events1.setTime(endTime);
                                        eventslist.add(events1);
                                        @SuppressLint("SimpleDateFormat")
                                        String message2 = new SimpleDateFormat("ddMMM h:mm a").format(datetime * 1000);
                                        MarkerOptions mm = new MarkerOptions();
                                        mm.icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_baseline_lens_16_red));
                                        mm.position(position);
                                        mm.title("Stop: " + stops);
                                        mm.snippet(message2);
                                        gMap.addMarker(mm).setAnchor(0.5f, 0.5f);
                                    }
                                    // an ignition-off report within 2 minutes of the previous one is the same stop
                                    previous_stop_time = datetime;
                                }
                            }

                            // The model collects everything setRouteMap needs: times, the
                            // truncated integer distance, the ordered points and the stop events.
                            autotrips.setVehicle("");
                            autotrips.setStarttime(startTime);
                            autotrips.setEndtime(endTime);
                            autotrips.setDistance(distance);
                            autotrips.setSpeed_json(list);
                            autotrips.setRouteevents(eventslist);

                            // On versions below Android N the map is not drawn at all, because
                            // setRouteMap sorts with List.sort, which needs API 24.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                setRouteMap(autotrips);
                            }
                        } else {
                            // A success status with no tracks shows the same no-route state as a
                            // failed request.
                            LinearLayout routeview = findViewById(R.id.noroutemessage);
                            LinearLayout viewtrip = findViewById(R.id.routecontroller);
                            routeview.setVisibility(View.VISIBLE);
                            viewtrip.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Reached when the request failed or the body was empty; the controller is
                    // hidden, so playback cannot start.
                    LinearLayout routeview = findViewById(R.id.noroutemessage);
                    LinearLayout viewtrip = findViewById(R.id.routecontroller);
                    routeview.setVisibility(View.VISIBLE);
                    viewtrip.setVisibility(View.GONE);
                    Log.d("MMM", "No output");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON, or a track that is not an object, ends in the same no-route
                // state.
                LinearLayout routeview = findViewById(R.id.noroutemessage);
                LinearLayout viewtrip = findViewById(R.id.routecontroller);
                routeview.setVisibility(View.VISIBLE);
                viewtrip.setVisibility(View.GONE);
            }
        }
    }
}
