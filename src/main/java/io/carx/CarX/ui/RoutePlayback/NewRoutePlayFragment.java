/*
 * Plays back one vehicle's recorded route for one day on a Google map. The vehicle list comes from
 * shared preferences and fills a spinner. Choosing a usable vehicle, stepping the day with the
 * arrows or picking a date calls getData, which posts the car id, account key and the day's start
 * and end epoch seconds to the server and parses the reply on the main thread. The parse draws
 * start, stop and end markers and the route lines, fills the trip detail texts and hands the point
 * list to setRouteMap, which stores it in directionPoint and places the car marker. Playback is a
 * Runnable that setAnimation posts on animhandler: each tick reads and advances index, glides the
 * marker over speed1 milliseconds and reposts itself after speed2 milliseconds while play is true.
 * The seek bar, the play button and the speed spinner steer that loop only through the shared
 * fields index, play, speed1 and speed2, and gMap stays null until the getMapAsync callback runs.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all playback state in fields that the UI listeners, the OkHttp callback and the animation
 * Runnable read and write. The network reply is handed to the main thread through runOnUiThread
 * before it touches views or the map.
 */
public class NewRoutePlayFragment extends Fragment {


    /**
     * Layout inflated in onCreateView. Every view lookup in the class goes through it, so it must
     * be set before initComponent runs.
     */
    private View root;
    private SpeedometerView customSpeedometer;
    /**
     * Host activity, captured once in onCreateView. It is the Context for dialogs, adapters,
     * toasts and drawables, and it provides runOnUiThread for the network callback.
     */
    private Activity activity;
    /**
     * Receives onCreate and onResume only, both from onCreateView.
     */
    MapView mMapView;
    /**
     * Null until the getMapAsync callback fires; getData and the response handler call clear and
     * addMarker on it.
     */
    GoogleMap gMap;
    private Spinner namespin, speedspin;

    /**
     * Timeline of the route. setRouteMap sets its max to the point count minus one, its listener
     * copies progress into index, and each playback tick writes index back into it.
     */
    SeekBar seekBar;
    /**
     * Shows the speed of the current point; the listener attached during playback forwards its
     * progress to customSpeedometer.
     */
    private SeekBar seekBarSpeed;
    /**
     * Rebuilt for each response from the route points, skipping any point already in it;
     * setRouteMap adds the gradient span and draws it.
     */
    PolylineOptions poly;

    /**
     * Vehicle list decoded from the stored myvehicles JSON. Spinner positions index straight into
     * it because setDrivers builds the spinner labels in the same order.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * currdate is the letter c followed by eight yyyyMMdd digits. Splitting it on "c" yields an
     * empty first element, so each reader takes the digits from index 1.
     */
    private String authtoken, carId, email, acckey, currdate, curvtype = "Car";
    /**
     * Maps a car id, as a string, to the vehicle name; a duplicate car id keeps the name of the
     * later vehicle.
     */
    private HashMap<String, String> drivers;

    private Request request;

    TextView vehicle_number, start_time, end_time, trip_distance, trip_duration, fuel_consumed, start_location, end_location;

    /**
     * Zoom the camera uses when following the car. It starts at 10 and is replaced by the camera
     * zoom read at the end of setRouteMap.
     */
    float mapzoom;
    /**
     * Non-cancellable progress dialog, shown by initComponent and by each getData call and closed
     * by the fetch whether it succeeds or fails.
     */
    AlertDialog loading;
    private ArrayList<String> namelist;
    /**
     * Created anew by each setAnimation call. Calling removeCallbacksAndMessages(null) on it is
     * how pause, seeking, a new fetch and the lifecycle callbacks stop playback.
     */
    Handler animhandler;
    Runnable animrunnable;
    /**
     * Points being played back, set by setRouteMap; null until a route with at least two points is
     * loaded.
     */
    ArrayList<lat_lon_time> directionPoint;
    /**
     * Position of the next point the playback tick shows; both the seek bar listener and the tick
     * write it.
     */
    int index = 0;
    int namepos = 0;
    MarkerOptions mk = new MarkerOptions();
    /**
     * Car marker added by setRouteMap and moved by the animator in setAnimation.
     */
    Marker marker;
    /**
     * Title handed to TripEventsDialog2: empty when the dialog is opened from the events button,
     * and the clicked marker's title when it is opened from an info window.
     */
    private String titel = "";
    int stops = 0;
    /**
     * speed1 is how long one marker glide lasts and speed2 is the delay before the next tick, both
     * in milliseconds. speed2 is 50 ms longer, so a glide ends before the next one starts.
     */
    long speed1, speed2;
    ExtendedFloatingActionButton eventsbtn;
    /**
     * Start, stop and end markers created while parsing tracks, passed with the events to
     * TripEventsDialog2.
     */
    List<Marker> eventMarkerList = new ArrayList<>();
    /**
     * True while playback should keep reposting itself; the play button, the seek bar handlers, a
     * new fetch and the end of the route change it.
     */
    boolean play = false;
    /**
     * Replaced with a new client, with 30 second timeouts, for each request.
     */
    private OkHttpClient client;

    /**
     * Inflates the layout, brings the MapView up, starts the asynchronous map load and then wires
     * the controls in initComponent. initComponent is called before the map callback is guaranteed
     * to have assigned gMap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_new_route_play, container, false);
        activity = getActivity();
        Tools.getInternetState(requireActivity());
        mMapView = root.findViewById(R.id.playmap);
        // A MapView shows nothing unless the host forwards lifecycle calls to it; onCreate with
        // the saved state followed by onResume makes it render straight away.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // Prepares the Maps SDK so BitmapDescriptorFactory can be used; a failure is only
            // printed.
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(googleMap -> {
            gMap = googleMap;
            // Starts the camera on a fixed point at zoom 15 until a loaded route moves it.
            LatLng india = new LatLng(20.5937, 78.9629);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(india).zoom(15).build();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mk.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

        });
        // Checked exceptions from initComponent are printed, so the view is still returned.
        try {
            initComponent();
        } catch (ParseException e) {
            e.printStackTrace();
            Tools.getInternetState(activity);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Builds the loader, finds the views, reads the account values and the stored vehicle list,
     * then fills the speed and vehicle spinners and attaches the date, play, seek and swipe
     * handlers. loading is created and shown before setDrivers because setDrivers dismisses it
     * when no vehicle is usable. setDate assigns currdate, which each getData call splits.
     */
    public void initComponent() throws ExecutionException, ParseException, InterruptedException {
        View view1 = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view1);
        loading = builder.create();
        loading.setMessage(getString(R.string.newroutfrag));
        loading.setCancelable(false);
        // The dialog cannot be cancelled, so it stays until a fetch dismisses it, or setDrivers
        // finds no vehicles; setDrivers below can start the first fetch through the spinner
        // selection.
        loading.show();
        vehicle_number = root.findViewById(R.id.vehicle_number);
        start_time = root.findViewById(R.id.start_time);
        end_time = root.findViewById(R.id.end_time);
        trip_distance = root.findViewById(R.id.trip_distance);
        trip_duration = root.findViewById(R.id.trip_duration);
        fuel_consumed = root.findViewById(R.id.fuel_consumed);
        ImageView fuelinfo = (ImageView) root.findViewById(R.id.fuelinfo);
        start_location = root.findViewById(R.id.start_location);
        end_location = root.findViewById(R.id.end_location);
        customSpeedometer = (SpeedometerView) root.findViewById(R.id.speedometerView);
        seekBarSpeed = root.findViewById(R.id.seekBarSpeed);
        // The fuel info icon may be absent from the layout, so its click handler is attached only
        // when the icon is found; it shows a toast with a custom view.
        if (fuelinfo != null) {
            fuelinfo.setOnClickListener(v -> {
                View view = getLayoutInflater().inflate(R.layout.custom_toast, null);
                Toast toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            });
        }
        // Account values for the request; each falls back to an empty string when its key is
        // missing.
        SharedPreferences hold = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = hold.getString("UserEmail", "");
        authtoken = hold.getString("AuthToken", "");
        acckey = hold.getString("acckey", "");
        SharedPreferences preferences = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // The stored list is decoded with Gson into vehicledetails_output_model items; setDrivers
        // handles a null or empty result.
        String json = preferences.getString("myvehicles", "");
        allvehicles = new Gson().fromJson(json, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());
        namespin = root.findViewById(R.id.namespinner);
        speedspin = root.findViewById(R.id.speedspinner);
        eventsbtn = root.findViewById(R.id.eventsbtn);
        drivers = new HashMap<>();

        mapzoom = 10;
        setSpeed();
        setDrivers(allvehicles);

        setDate();
        namespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fetches the route for the chosen vehicle. Suspended or expired vehicles are disabled
            // in the adapter, and selecting one returns here without changing carId or fetching.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (allvehicles.get(position).getStatus().equals("suspended") || allvehicles.get(position).getAmc_status().equals("expired")) {
                    return;
                }
                // carId is updated only when the spinner's text1 view is found; otherwise the
                // previous carId is used for the fetch.
                TextView textView = namespin.findViewById(R.id.text1);
                if (textView != null) {
                    carId = String.valueOf(allvehicles.get(position).getCarId());
                    textView.setText(drivers.get(carId));
                }
                // When no vehicle has been chosen yet there is nothing to fetch.
                if (carId != null) {
                    try {
                        getData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView datetime;
        datetime = root.findViewById(R.id.routedatetext);
        datetime.setOnClickListener(v -> customDatePick());
        ImageView playbtn = (ImageView) root.findViewById(R.id.pauseplaybtn);
        // Toggles playback. Pausing drops the pending tick but keeps index, so resuming continues
        // from the same point. play becomes true only right before setAnimation creates
        // animhandler, so the pause branch never meets a null handler.
        playbtn.setOnClickListener(v -> {
            if (play) {
                playbtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                playbtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                play = false;
                animhandler.removeCallbacksAndMessages(null);
            } else {
                playbtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                playbtn.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                play = true;
                setAnimation();
            }
        });
        seekBar = root.findViewById(R.id.timeseek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Every progress change is copied into index, including the ones made by the playback
            // tick and by getData, so seeking simply moves the next point to play.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                index = progress;
            }

            // Dragging while playing stops the pending tick but leaves play true, so releasing the
            // thumb restarts playback from the dragged position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (play) {
                    playbtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                    playbtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                    animhandler.removeCallbacksAndMessages(null);
                }
            }

            // Resumes only when play is still true; setAnimation starts a fresh handler at the
            // current index.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (play) {
                    playbtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                    playbtn.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                    setAnimation();
                }
            }
        });
        LinearLayout seemorebtn = root.findViewById(R.id.seemore);
        seemorebtn.setOnClickListener(view -> seemoreaction());
        LinearLayout detailscard = root.findViewById(R.id.detailscard);
        ImageView dropbtn = root.findViewById(R.id.seeimage);
        TextView seetxt = root.findViewById(R.id.seetxt);
        LinearLayout controller = root.findViewById(R.id.routecontroller);
        // Swiping up on the controller opens the detail card and swiping down closes it, with the
        // same arrow rotation as the see more button.
        controller.setOnTouchListener(new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeTop() {
                if (detailscard.getVisibility() == View.GONE) {
                    detailscard.setVisibility(View.VISIBLE);
                    // Turns the arrow half a turn over 500 ms; setFillAfter keeps it in the turned
                    // position after the animation ends.
                    RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setRepeatCount(0);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    seetxt.setText(getString(R.string.routeplay_seeless));
                    dropbtn.startAnimation(anim);
                }
            }

            @Override
            public void onSwipeBottom() {
                if (detailscard.getVisibility() == View.VISIBLE) {
                    RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setRepeatCount(0);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    dropbtn.startAnimation(anim);
                    seetxt.setText(getString(R.string.routeplay_seemore));
                    detailscard.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * Toggles the detail card from the see more button. A visible card is hidden and the arrow
     * turned back from 180 to 0 degrees; a hidden card is shown and the arrow turned to 180.
     */
    public void seemoreaction() {

        LinearLayout detailscard = root.findViewById(R.id.detailscard);
        ImageView dropbtn = root.findViewById(R.id.seeimage);
        TextView seetxt = root.findViewById(R.id.seetxt);
        if (detailscard.getVisibility() == View.VISIBLE) {
            RotateAnimation anim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatCount(0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            dropbtn.startAnimation(anim);
            seetxt.setText(getString(R.string.routeplay_seemore));
            detailscard.setVisibility(View.GONE);
        } else {
            detailscard.setVisibility(View.VISIBLE);
            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setRepeatCount(0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            seetxt.setText(getString(R.string.routeplay_seeless));
            dropbtn.startAnimation(anim);
        }
    }

    /**
     * Stops posting playback ticks so the Runnable does not keep running against the views while
     * the fragment is stopped; play is left as it was.
     */
    @Override
    public void onStop() {
        if (animhandler != null)
            animhandler.removeCallbacksAndMessages(null);
        super.onStop();

    }

    /**
     * Drops any pending tick before the fragment is destroyed, since the Runnable refers to the
     * fragment's views.
     */
    @Override
    public void onDestroy() {
        if (animhandler != null)
            animhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fills the playback speed spinner with five multipliers and starts on 1.0x, with the matching
     * 600 ms glide and 650 ms tick.
     */
    public void setSpeed() {
        List<String> months = Arrays.asList("0.5x", "0.75x", "1.0x", "1.25x", "1.5x");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.trips_date_spinner, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedspin.setAdapter(adapter);
        // Position 2 is 1.0x, the same values speedselector gives for case 2.
        speedspin.setSelection(2);
        speed1 = 600;
        speed2 = 650;
        speedspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                speedselector(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Turns a spinner position into glide and tick times. Positions 0 to 4 give speed1 values of
     * 1000, 800, 600, 400 and 200 ms, so a higher multiplier means a shorter glide. For 1.5x,
     * position 4, the marker glides for 200 ms and the next tick follows 250 ms later. Any other
     * position leaves both values unchanged.
     */
    public void speedselector(int position) {
        switch (position) {
            case 0:
                speed1 = (long) 1000;
                speed2 = (long) (speed1 + 50);
                break;
            case 1:
                speed1 = (long) 800;
                speed2 = (long) (speed1 + 50);
                break;
            case 2:
                speed1 = (long) 600;
                speed2 = (long) (speed1 + 50);
                break;
            case 3:
                speed1 = (long) 400;
                speed2 = (long) (speed1 + 50);
                break;
            case 4:
                speed1 = (long) 200;
                speed2 = (long) (speed1 + 50);
                break;

        }
    }

    /**
     * Builds the car-id-to-name map and the spinner labels in the order of allvehicles, so spinner
     * position and list index match, then selects the first usable vehicle.
     */
    public void setDrivers(final ArrayList<vehicledetails_output_model> allvehicles) {
        if (allvehicles != null && !allvehicles.isEmpty()) {
            namelist = new ArrayList<>();
            drivers = new HashMap<>();
            for (int j = 0; j < allvehicles.size(); j++) {
                drivers.put(String.valueOf(allvehicles.get(j).getCarId()), allvehicles.get(j).getVehicle());
                namelist.add(allvehicles.get(j).getVehicle());
            }

            ArrayAdapter<String> spinarray = new ArrayAdapter<String>(activity, R.layout.trip_dropdown, namelist) {
                // Suspended or expired vehicles stay in the list but cannot be picked from the
                // dropdown.
                @Override
                public boolean isEnabled(int position) {
                    return !allvehicles.get(position).getStatus().equals("suspended") && !allvehicles.get(position).getAmc_status().equals("expired");
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    // Dropdown rows get a white background.
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    return view;
                }
            };
            spinarray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            namespin.setAdapter(spinarray);
            // Counts the unusable vehicles in front of the first usable one. For statuses expired,
            // suspended, active this ends at 2, the index of the active vehicle; if none is usable
            // it equals the list size.
            int tryfirstvehicle = 0;
            for (vehicledetails_output_model vehicle : allvehicles) {
                if (vehicle.getAmc_status().equals("expired") || vehicle.getStatus().equals("suspended")) {
                    tryfirstvehicle++;
                } else {
                    break;
                }
            }
            // With no usable vehicle there is nothing to fetch, so the loader is closed instead.
            if (tryfirstvehicle < allvehicles.size()) {
                namespin.setSelection(tryfirstvehicle);
            } else {
                loading.dismiss();
            }

        } else {
            // With no stored vehicles only the label list is set and the loader is closed, so no
            // fetch starts.
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            loading.dismiss();
        }
    }

    /**
     * Sets currdate to today and the label to "On dd MMM", then wires the arrows. The arrows move
     * currdate by one day, 86,400,000 ms, and fetch again.
     */
    private void setDate() {
        SimpleDateFormat server_date_format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        TextView datel = root.findViewById(R.id.routedatetext);
        long timdate = System.currentTimeMillis();

        // The system time is formatted in the device's default time zone.
        currdate = "c" + server_date_format.format(timdate);
        datel.setText("On " + formatter.format(timdate));

        ImageView lleftarrow = root.findViewById(R.id.leftarrow);
        ImageView rrightarrow = root.findViewById(R.id.rightarrow);

        // Previous day: parses the digits, subtracts one day in milliseconds, formats the result
        // back and fetches. If parsing throws, currdate stays as it was.
        lleftarrow.setOnClickListener(view -> {
            SimpleDateFormat server_date_format1 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMM");
            String displayDate = "";
            String[] result = currdate.split("c");
            try {
                // result[1] holds the eight digits after the leading c.
                long lefttime = server_date_format1.parse(result[1]).getTime();
                String server_time = "c" + server_date_format1.format(lefttime - 86400000);
                displayDate = formatter1.format(lefttime - 86400000);
                currdate = server_time;
                getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView datel1 = root.findViewById(R.id.routedatetext);
            datel1.setText("On " + displayDate);
        });
        // Next day, allowed only while the selected day is not today.
        rrightarrow.setOnClickListener(view -> {
            SimpleDateFormat server_date_format12 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatter12 = new SimpleDateFormat("dd MMM");
            String displayDate = "";
            long time = System.currentTimeMillis();
            String timcurr1 = server_date_format12.format(time);
            // An eight-digit yyyyMMdd value fits in an int, so both dates can be compared as plain
            // numbers.
            int timcurr = Integer.parseInt(timcurr1);
            String[] result = currdate.split("c");
            // Both numbers are yyyyMMdd digits, so they are equal only when the selected day is
            // today, which is the case that leaves the date unchanged.
            int diff = timcurr - Integer.parseInt(result[1]);
            if (diff != 0) {
                try {
                    long righttime = server_date_format12.parse(result[1]).getTime();
                    String server_timer = "c" + server_date_format12.format(righttime + 86400000);
                    displayDate = formatter12.format(righttime + 86400000);
                    currdate = server_timer;
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TextView datel12 = root.findViewById(R.id.routedatetext);
                datel12.setText("On " + displayDate);
            }
        });
    }

    /**
     * Opens a date picker on today's date. The chosen date is built as c plus yyyyMMdd with zero
     * padding; a day after today is rejected with a toast instead of being fetched.
     */
    private void customDatePick() {
        long timdate = System.currentTimeMillis();
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // These local builders shadow the currdate field; the field is assigned from the builder
        // only after the date passes the check.
        StringBuilder currdate = new StringBuilder();
        StringBuilder stringDate = new StringBuilder();

        DatePickerDialog mDatePicker = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            // DatePickerDialog months count from 0, so 1 is added. For example, month index 2 with
            // day 7 gives the digits 03 and 07.
            month = month + 1;
            currdate.append("c").append(year);
            stringDate.append(year);
            if (month < 10) {
                currdate.append("0").append(month);
                stringDate.append("0").append(month);
            } else {
                currdate.append(month);
                stringDate.append(month);
            }
            if (dayOfMonth < 10) {
                currdate.append("0").append(dayOfMonth);
                stringDate.append("0").append(dayOfMonth);
            } else {
                currdate.append(dayOfMonth);
                stringDate.append(dayOfMonth);
            }

            SimpleDateFormat server_date_format = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

            // Both sides are yyyyMMdd numbers, and that digit order makes numeric order match
            // calendar order, so <= lets today and any earlier day through. The reference day is
            // taken when the picker opened.
            int numformat = Integer.parseInt(server_date_format.format(timdate));
            int num = Integer.parseInt(String.valueOf(stringDate));
            if (num <= numformat) {

                // Inside the lambda, this is the fragment, so this line assigns the field rather
                // than the shadowing builder.
                this.currdate = String.valueOf(currdate);
                try {
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView datel = root.findViewById(R.id.routedatetext);
                try {
                    datel.setText("On " + formatter.format(server_date_format.parse(String.valueOf(num))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, getString(R.string.heatmap_datevalidationtoast), Toast.LENGTH_SHORT).show();
            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Starts playback on a new Handler created on the calling thread, which is the main thread for
     * the click and seek callbacks. Each tick shows the time and speed of directionPoint[index].
     * Once index is above 1, it also glides the marker from the previous point to this one while
     * the camera follows, then increments index. At the end of the route, or when no route is
     * loaded, it shows the play icon, clears play and sets index to 1. The tick reposts itself
     * after speed2 ms only while play is still true.
     */
    private void setAnimation() {
        try {
            animhandler = new Handler();
            animrunnable = new Runnable() {
                @Override
                public void run() {
                    // A null directionPoint, meaning no route has been loaded, goes straight to
                    // the end branch.
                    if (directionPoint != null && index < directionPoint.size() - 1) {
                        // Setting progress runs the seek bar listener, which writes the same value
                        // back into index.
                        seekBar.setProgress(index);
                        TextView time = root.findViewById(R.id.time);
                        // Point times are epoch seconds, multiplied by 1000 for the formatter; the
                        // pattern puts the date and the time on two lines.
                        time.setText(new SimpleDateFormat("ddMMM'\n'h:mm a").format(directionPoint.get(index).getTime() * 1000));
                        float speed = directionPoint.get(index).getSpeed();
                        seekBarSpeed.setProgress((int) speed);
                        // Keeps the speedometer in step with the speed bar
                        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                customSpeedometer.setSpeed(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                        // Gliding starts once index exceeds 1, always from point index - 1 to
                        // point index.
                        if (index > 1) {
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                            valueAnimator.setDuration(speed1);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            // The listener uses the index captured when the animator started, so
                            // the index++ below or a seek bar change does not move its points.
                            final int idx = index;
                            valueAnimator.addUpdateListener(valueAnimator1 -> {
                                // Blends the two points linearly by the animated fraction. At 0.25
                                // the marker sits a quarter of the way along, with lat = 0.25 ×
                                // lat[idx] + 0.75 × lat[idx-1].
                                float v = valueAnimator1.getAnimatedFraction();
                                double lng = v * directionPoint.get(idx).getLatLng().longitude + (1 - v) * directionPoint.get(idx - 1).getLatLng().longitude;
                                double lat = v * directionPoint.get(idx).getLatLng().latitude + (1 - v) * directionPoint.get(idx - 1).getLatLng().latitude;
                                LatLng newPos = new LatLng(lat, lng);
                                marker.setPosition(newPos);
                                // getAngle returns a bearing from -180 to 180 degrees. The marker
                                // is turned by that bearing plus 180 and anchored at its centre,
                                // so it spins in place.
                                double rotation = getAngle(directionPoint.get(idx - 1).getLatLng(), directionPoint.get(idx).getLatLng());
                                marker.setAnchor(0.5f, 0.5f);
                                marker.setRotation((float) (rotation + 180));
                            });
                            valueAnimator.start();
                            // The camera moves to the target point at mapzoom while the marker
                            // glides toward it.
                            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(directionPoint.get(index).getLatLng(), mapzoom));
                        }
                        index++;
                    } else {
                        ImageView playbtn1 = (ImageView) root.findViewById(R.id.pauseplaybtn);
                        playbtn1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                        playbtn1.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                        play = false;
                        // Index 1 is where the next press of play restarts; the seek bar keeps its
                        // position until the next tick sets it.
                        index = 1;
                    }
                    // Pause and the end branch both clear play, so the loop stops here even when
                    // no callback was removed.
                    if (play) {
                        animhandler.postDelayed(this, speed2);

                    }
                }
            };

            // The first tick runs on the next pass of the main loop, without the speed2 delay.
            animhandler.post(animrunnable);
        } catch (Exception e) {
            Log.e("@#ECEPTION2", Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees from -180 to
     * 180, with 0 north and 90 east. From (0, 0) to (0, 1): y = sin(1°) × cos(0) ≈ 0.01745 and x =
     * cos(0) × sin(0) − sin(0) × cos(0) × cos(1°) = 0, so atan2 gives 90, due east.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double latitude1 = beginLatLng.latitude;
        double longitude1 = beginLatLng.longitude;
        double latitude2 = endLatLng.latitude;
        double longitude2 = endLatLng.longitude;
        double longDiff = longitude2 - longitude1;
        double y = Math.sin(Math.toRadians(longDiff)) * Math.cos(Math.toRadians(latitude2));
        double x = Math.cos(Math.toRadians(latitude1)) * Math.sin(Math.toRadians(latitude2)) - Math.sin(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.cos(Math.toRadians(longDiff));
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Loads the selected day's route for carId. It stops playback, clears the map, rewinds the
     * seek bar, turns currdate into the day's start and end epoch seconds, checks connectivity and
     * posts the request. The reply is parsed on the main thread, where it draws markers and lines,
     * fills the detail texts and calls setRouteMap. It requires gMap, currdate and the account
     * fields to be set.
     */
    public void getData() {
        loading.show();
        String start_date = "", end_date = "";
        SimpleDateFormat server_date = new SimpleDateFormat("yyyyMMdd");
        String[] result = currdate.split("c");
        try {
            // Playback is stopped before the old route is removed, since the tick reads
            // directionPoint and moves marker.
            if (animhandler != null) animhandler.removeCallbacksAndMessages(null);
            gMap.clear();
            // Through the seek bar listener, this also sets index back to 0.
            seekBar.setProgress(0);
            // The digits are parsed in the default time zone. The calendar below then takes that
            // instant in the Asia/Calcutta zone and sets it to 00:00:00 there.
            Date date = server_date.parse(result[1]);
            Calendar start = Calendar.getInstance();
            start.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            start.setTimeInMillis(date.getTime());
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            // Era 1 is AD in the Gregorian calendar.
            start.set(Calendar.ERA, 1);
            // Whole day in epoch seconds
            long startdate = start.getTimeInMillis() / 1000;
            start_date = String.valueOf(startdate);
            // 86,399 is 24 × 3600 − 1, so the end is the last second of the same day and the
            // window covers exactly one day, inclusive.
            end_date = String.valueOf(startdate + 86399);
        } catch (
                ParseException e) {
            e.printStackTrace();
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            if (carId != null) {
                // Sets 30 second connect, write and read timeouts for this call.
                client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                FormBody formBody = new FormBody.Builder().add("carId", carId).add("acckey", acckey).add("start", start_date).add("end", end_date).build();
                // POSTs the form to the base address from the ip string resource plus
                // newautotrips3, with the auth token in the authorization header.
                request = new Request.Builder().url(activity.getString(R.string.ip) + "newautotrips3").post(formBody).addHeader("authorization", authtoken).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
            } else {
                // No vehicle is selected, so the loader is closed and nothing is requested.
                if (loading.isShowing()) loading.dismiss();
                return;
            }
        } else {
                // Offline: shows a dialog that back and outside touches cannot cancel, and closes
                // the loader. When a vehicle is selected, dismissing the dialog calls getData
                // again, which repeats the connectivity check and shows the dialog again if the
                // device is still offline.
                NoConnection noConnection = new NoConnection(activity);
                noConnection.show();
                noConnection.setCancelable(false);
                noConnection.setCanceledOnTouchOutside(false);
                String finalStart_date = start_date;
                String finalEnd_date = end_date;
                noConnection.setOnDismissListener(dialogInterface -> {
                    if (carId != null) {
                        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                        FormBody formBody1 = new FormBody.Builder().add("carId", carId).add("acckey", acckey).add("start", finalStart_date).add("end", finalEnd_date).build();
                        request = new Request.Builder().url(activity.getString(R.string.ip) + "newautotrips3").post(formBody1).addHeader("authorization", authtoken).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
                        getData();
                    }
                });
                if (loading.isShowing()) loading.dismiss();
                return;
        }
        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main thread
        // and use runOnUiThread for UI work.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("okhttp", "onFailure: " + e.getMessage());
                if (loading.isShowing()) loading.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read into a string here, on the network thread, before the parse
                    // is posted to the main thread.
                    final String myResponse = response.body().string();
                    Log.e("okhttp", "onResponse: " + myResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (response.body() == null) {
                                    notrips();
                                    return;
                                }
                                if (!activity.isFinishing() || !activity.isDestroyed()) {
                                    gMap.clear();
                                    JSONObject jsonObj = new JSONObject(myResponse);
                                    ImageView playbtn1 = (ImageView) root.findViewById(R.id.pauseplaybtn);
                                    playbtn1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                                    playbtn1.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                                    // A newly loaded route starts paused with the play icon
                                    // showing; the user restarts playback.
                                    play = false;
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMM h:mm a");
                                    ArrayList<lat_lon_time> speed_json = new ArrayList<>();
                                    ArrayList<route_events> routeevents = new ArrayList<>();
                                    poly = new PolylineOptions();
                                    // Only a success status is parsed; any other status just
                                    // closes the loader.
                                    String status = jsonObj.getString("status");
                                    if (status.equals("success")) {
                                        // A success without data shows the no-trip panel.
                                        if (!jsonObj.has("data")) {
                                            loading.dismiss();
                                            notrips();
                                            return;
                                        }
                                        JSONObject data = jsonObj.getJSONObject("data");
                                        JSONObject output = data.getJSONObject("output");
                                        if (output == null) {
                                            loading.dismiss();
                                            return;
                                        }
                                        // Trip stats come from the first element of stats.
                                        // optDouble yields NaN for a missing key, which the
                                        // distance choice below checks for original_distance.
                                        NewTripStats2 newTripStats2 = new NewTripStats2();
                                        double totalDistance = 0;
                                        try {
                                            JSONArray stats_json = output.getJSONArray("stats");
                                            if (stats_json != null && stats_json.length() > 0) {
                                                JSONObject statsobj = stats_json.getJSONObject(0);

                                                if (statsobj != null) {
                                                    newTripStats2.setDate(statsobj.optInt("date"));
                                                    newTripStats2.setTime(statsobj.optDouble("time"));
                                                    totalDistance = statsobj.optDouble("distance");
                                                    newTripStats2.setDistance(statsobj.optDouble("distance"));
                                                    newTripStats2.setDuration(statsobj.optDouble("duration"));
                                                    newTripStats2.setOriginal_distance(statsobj.optDouble("original_distance"));
                                                }
                                            } else {
                                                // Empty stats show the no-trip panel, but the tracks
                                                // are still read.
                                                notrips();
                                            }

                                            // getJSONArray throws when tracks is missing, which
                                            // ends the parse in the outer catch; the loader is
                                            // still closed after it.
                                            JSONArray otherlocationEvents = output.getJSONArray("tracks");
                                            LatLng end_location_latlng = null, start_location_lat_lng = null;
                                            double time = 0;
                                            // An empty track list shows the no-trip panel; the
                                            // loop then runs zero times, and the empty-line check
                                            // below shows the panel again.
                                            if (otherlocationEvents == null || otherlocationEvents.length() == 0) {
                                                notrips();
                                            }

                                            // firstpolyline and builder take every point, repeats
                                            // included, and supply the red line and the camera
                                            // bounds; poly keeps only first occurrences for the
                                            // playback line.
                                            PolylineOptions firstpolyline = new PolylineOptions();
                                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                            // Zero coordinates mean no previous point, so the
                                            // first point adds no distance.
                                            double prevlat = 0, prevlng = 0;
                                            LatLng lastlatlng = null;
                                            double dista = 0.0;
                                            String day_start = "", day_ended = "";
                                            long start_time = 0, end_time = 0;
                                            // Events for TripEventsDialog2: the day start, each
                                            // stop and the day end, in the order they occur.
                                            ArrayList<vehicleEvents> eventsList = new ArrayList<>();
                                            time = 0;
                                            // Running count used to number stops, starting at 1.
                                            int noofsopts=0;
                                            // Walks the track points in server order. Each point
                                            // becomes a lat_lon_time for playback and the speed
                                            // display, and is added to the lines and bounds. The
                                            // first point also makes the day-start marker, a gap
                                            // of over five minutes makes a stop marker, and the
                                            // last point makes the day-end marker.
                                            for (int i = 0; i < Objects.requireNonNull(otherlocationEvents).length(); i++) {
                                                JSONObject trip_object = otherlocationEvents.optJSONObject(i);
                                                TripTracks tripTracks = new TripTracks();
                                                tripTracks.setLat(trip_object.optDouble("lat"));
                                                tripTracks.setLng(trip_object.optDouble("lng"));
                                                tripTracks.setTime(trip_object.optDouble("time"));
                                                // getInt throws when speed is missing or not a
                                                // number, which ends the whole parse in the outer
                                                // catch; the other fields use opt getters and fall
                                                // back instead.
                                                tripTracks.setSpeed(trip_object.getInt("speed"));
                                                JSONObject events = trip_object.optJSONObject("events");
                                                tripEvents tripEvents = new tripEvents();
                                                tripEvents.setIgnition(events.optInt("239"));
                                                tripEvents.setMovement(events.optInt("240"));
                                                tripEvents.setDin1(events.optInt("din1"));
                                                tripEvents.setDin2(events.optInt("din2"));
                                                tripEvents.setDin3(events.optInt("din3"));
                                                tripEvents.setAin1(events.optInt("ain1"));
                                                tripEvents.setAin2(events.optInt("ain2"));
                                                LatLng track_list = new LatLng(tripTracks.getLat(), tripTracks.getLng());
                                                lat_lon_time ll = new lat_lon_time();
                                                ll.setLatLng(track_list);
                                                // Time stays in epoch seconds; the cast drops any
                                                // fraction.
                                                ll.setTime((long) tripTracks.getTime());
                                                ll.setSpeed(tripTracks.getSpeed());
                                                speed_json.add(ll);

                                                // LatLng compares by value, so a point already
                                                // anywhere in poly is skipped, not only a repeat of
                                                // the last one: A, B, A adds only A and B. This scan
                                                // grows with the number of points.
                                                if (!poly.getPoints().contains(track_list)) {
                                                    poly.add(track_list);
                                                }
                                                try {
                                                    firstpolyline.add(track_list);
                                                    builder.include(track_list);
                                                } catch (Exception e) {

                                                }
                                                double lat = tripTracks.getLat(), lng = tripTracks.getLng();
                                                // Distance is added only when a previous point
                                                // exists and both latitude and longitude changed.
                                                // The haversine result in metres is divided by 1000,
                                                // so dista is in kilometres; it labels the stop and
                                                // end events.
                                                if (prevlat != 0 && prevlng != 0 && prevlat != lat && prevlng != lng) {
                                                    dista += haversineGreatCircleDistance(prevlat, prevlng, lat, lng) / 1000;
                                                }

                                                if (lastlatlng != track_list) {
                                                    if (lastlatlng == null) {
                                                        // Point times are in seconds, so they are multiplied
                                                        // by 1000 for the formatter and for start_time.
                                                        day_start = dateFormat.format(tripTracks.getTime() * 1000);
                                                        start_time = (long) (tripTracks.getTime() * 1000);
                                                        String des = getString(R.string.newroutfrag_daysted) + " " + day_start;
                                                        Marker startd = gMap.addMarker(new MarkerOptions()
                                                                .position(track_list)
                                                                .anchor(0.5f, 0.5f)
                                                                .title(getString(R.string.newroutfrag_dayst))
                                                                .snippet(des)
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                                        );
                                                        startd.setTag(startd.getId());
                                                        eventMarkerList.add(startd);
                                                        vehicleEvents event = new vehicleEvents();
                                                        event.setEventname(getString(R.string.newroutfrag_dayst));
                                                        event.setLat(track_list.latitude);
                                                        event.setLng(track_list.longitude);
                                                        event.setStartTime(tripTracks.getTime());
                                                        event.setMarkerId(startd.getId());
                                                        eventsList.add(event);
                                                        // Kept for the start address lookup below.
                                                        start_location_lat_lng = track_list;
                                                    }
                                                    // A gap of more than five minutes between points counts as a stop
                                                    if (time!=0 && tripTracks.getTime()-time > 5*60 && i != otherlocationEvents.length() - 1) {
                                                        try {
                                                            // The stop is placed at the point after the gap, and
                                                            // the last point is never taken as a stop. With the
                                                            // previous point at 1000 s and this one at 1400 s,
                                                            // the gap is 400 s, over the 300 s limit, so stop 1
                                                            // is recorded here with the distance covered so far.
                                                            vehicleEvents event = new vehicleEvents();
                                                            event.setStartTime(tripTracks.getTime());
                                                            event.setLat(track_list.latitude);
                                                            event.setLng(track_list.longitude);
                                                            noofsopts++;
                                                            event.setEventname(getString(R.string.routeplay_stops)+" "+noofsopts);
                                                            String des = getString(R.string.newroutfrag_stop) + " " + noofsopts + " : " + dateFormat.format(event.getStartTime() * 1000);
                                                            Marker startd = gMap.addMarker(new MarkerOptions()
                                                                    .position(track_list)
                                                                    .anchor(0.5f, 0.5f)
                                                                    .title(getString(R.string.routeplay_stops)+" "+(noofsopts))
                                                                    .snippet(des)
                                                                    .icon(bitmapDescriptorFromVector2(R.drawable.ic_baseline_lens_16_red))
                                                            );
                                                            startd.setTag(startd.getId());
                                                            eventMarkerList.add(startd);
                                                            route_events stops_json = new route_events();
                                                            LatLng stopLatLng = new LatLng(track_list.latitude, track_list.longitude);
                                                            stops_json.setMessage("Stop");
                                                            stops_json.setLatLng(stopLatLng);
                                                            stops_json.setStops(noofsopts);
                                                            stops_json.setTime((long) tripTracks.getTime());
                                                            routeevents.add(stops_json);
                                                            event.setMarkerId(startd.getId());
                                                            // Distance is formatted with two decimals in the
                                                            // default locale.
                                                            event.setDistanceCovered(String.format("%.2f", (dista)));
                                                            eventsList.add(event);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // time feeds the five-minute gap test for the next
                                                    // point.
                                                    lastlatlng = track_list;
                                                    // The last point gets the red day-end marker and
                                                    // sets end_time, the end address and the event's
                                                    // total of dista.
                                                    time = tripTracks.getTime();if (i == otherlocationEvents.length() - 1) {
                                                        end_time = (long) (tripTracks.getTime() * 1000);
                                                        day_ended = dateFormat.format(tripTracks.getTime() * 1000);
                                                        String des = getString(R.string.newroutfrag_dayended) + ": " + day_ended;
                                                        Marker last = gMap.addMarker(new MarkerOptions()
                                                                .position(track_list)
                                                                .anchor(0.5f, 0.5f)
                                                                .title(getString(R.string.newroutfrag_dayended))
                                                                .snippet(des)
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                                        );
                                                        last.setTag(last.getId());
                                                        eventMarkerList.add(last);
                                                        vehicleEvents event = new vehicleEvents();
                                                        event.setEventname(getString(R.string.newroutfrag_dayend));
                                                        event.setLat(track_list.latitude);
                                                        event.setLng(track_list.longitude);
                                                        event.setDistanceCovered(String.format("%.2f", (dista)));
                                                        event.setStartTime(tripTracks.getTime());
                                                        event.setMarkerId(last.getId());
                                                        eventsList.add(event);
                                                        end_location_latlng = track_list;
                                                    }
                                                }
                                                // Remembered for the next point's distance test.
                                                prevlat = lat;
                                                prevlng = lng;

                                            }

                                            // Both handlers capture this reply's eventsList, so
                                            // the dialog shows the events of the day loaded last.
                                            eventsbtn.setOnClickListener(view -> {
                                                titel = "";
                                                final TripEventsDialog2 cdd = new TripEventsDialog2(activity, eventsList, gMap,eventMarkerList,titel);
                                                Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                cdd.setCancelable(true);
                                                cdd.show();
                                            });
                                            // Clicking an info window opens the same dialog with
                                            // that marker's title.
                                            gMap.setOnInfoWindowClickListener(marker -> {
                                                titel = marker.getTitle();
                                                final TripEventsDialog2 cdd = new TripEventsDialog2(activity, eventsList, gMap,eventMarkerList,titel);
                                                Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                cdd.setCancelable(true);
                                                cdd.show();
                                            });
                                            try {
                                                // Shows the name of the vehicle whose car id matches
                                                // the request.
                                                for (vehicledetails_output_model v : allvehicles) {
                                                    if (carId.equals(String.valueOf(v.getCarId()))) {
                                                        vehicle_number.setText(v.getVehicle());
                                                    }
                                                }
                                                NewRoutePlayFragment.this.start_time.setText(day_start);
                                                NewRoutePlayFragment.this.end_time.setText(day_ended);
                                                routeplaymodel trip = new routeplaymodel();
                                                trip.setVehicle(carId);
                                                trip.setStarttime(start_time);
                                                trip.setEndtime(end_time);
                                                trip.setSpeed_json(speed_json);
                                                trip.setRouteevents(routeevents);
                                                // original_distance is used when it is a positive
                                                // number; NaN from a missing key, or a value of zero
                                                // or less, falls back to the stats distance. Either
                                                // way the text shows two decimals, so 12.3456
                                                // becomes 12.35 km.
                                                if (!Double.isNaN(newTripStats2.getOriginal_distance()) && newTripStats2.getOriginal_distance() > 0) {
                                                    trip.setDistance((float) (newTripStats2.getOriginal_distance()));
                                                    trip_distance.setText(String.format("%.2f km", (float) newTripStats2.getOriginal_distance()));
                                                } else {
                                                    trip.setDistance((float) totalDistance);
                                                    trip_distance.setText(String.format("%.2f km", (float) totalDistance));
                                                }
                                                // Splits the duration in seconds into hours and
                                                // minutes: 5400 gives 1 and 30, shown as 01 hrs 30
                                                // min, while 1500 is under an hour and shows 25 min.
                                                int ss = (int) newTripStats2.getDuration();
                                                int hh = ss / 3600;
                                                int mm = ss % 3600 / 60;
                                                // Address lookups run only for a known point whose
                                                // latitude is above zero.
                                                if (start_location_lat_lng != null && start_location_lat_lng.latitude > 0) {
                                                    Tools.getCompleteAddressString2(activity, start_location_lat_lng.latitude, start_location_lat_lng.longitude, start_location);
                                                }
                                                if (end_location_latlng != null && end_location_latlng.latitude > 0) {
                                                    Tools.getCompleteAddressString2(activity, end_location_latlng.latitude, end_location_latlng.longitude, end_location);
                                                }
                                                if (ss < 3600) {
                                                    trip_duration.setText(String.format("%d min", mm));
                                                } else {
                                                    trip_duration.setText(String.format("%02d hrs %02d min", hh, mm));
                                                }
                                                String milage = output.optString("mileage");
                                                // Litres are distance divided by mileage, for
                                                // example 120 km / 15 = 8.00 L. An empty or
                                                // non-numeric mileage throws here and is caught on
                                                // its own, so setRouteMap still runs.
                                                try {
                                                    fuel_consumed.setText(String.format("%.2f L Approx", (float) (totalDistance / Double.parseDouble(milage))));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                                // setRouteMap, which sets up the playback line, car
                                                // marker and seek range, is called only on API 24
                                                // and above.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    setRouteMap(trip);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Draws the red line through all points and fits the
                                                // camera to its bounds with 150 px padding; with no
                                                // points, the no-trip panel is shown instead.
                                                if (!firstpolyline.getPoints().isEmpty()) {
                                                    firstpolyline.color(ContextCompat.getColor(activity, R.color.red_400));
                                                    gMap.addPolyline(firstpolyline);
                                                    CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                                                    gMap.moveCamera(bounds);
                                                    gMap.animateCamera(bounds);
                                                } else {
                                                    notrips();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Reached after the parse whether or not it threw, so the
                                        // loader closes once the reply is handled.
                                        loading.dismiss();
                                    } else if (status.equals("failed")) {
                                        if (loading.isShowing()) loading.dismiss();
                                    } else {
                                        if (loading.isShowing()) loading.dismiss();
                                    }

                                } else {
                                    if (loading.isShowing()) loading.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("okhttp", "Exception: " + e.getMessage());
                                if (loading.isShowing()) loading.dismiss();
                            }
                        }
                    });
                } else {
                    // A non-2xx reply closes the loader and shows the request-failed toast.
                    if (loading.isShowing()) loading.dismiss();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                            Log.e("okhttp", "unSuccessful: " + response);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows the no-route panel with the no-trips image loaded through Glide and hides the playback
     * controls; it leaves the map and playback fields as they are.
     */
    public void notrips() {
        try {
            LinearLayout noroutemessage = root.findViewById(R.id.noroutemessage);
            ImageView productImage = root.findViewById(R.id.product_image);
            Glide.with(root).load(R.drawable.no_trips).into(productImage);
            LinearLayout routecontroller = root.findViewById(R.id.routecontroller);
            noroutemessage.setVisibility(View.VISIBLE);
            routecontroller.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the playback route and places the car marker, or shows the no-route panel when fewer
     * than two points are given. It stores the points in directionPoint and sets the seek bar max,
     * so index, seek progress and point position stay the same number. It then fits the camera and
     * records the resulting zoom in mapzoom for the follow camera. Any exception also ends in the
     * no-route panel.
     */
    public void setRouteMap(final routeplaymodel routeplaymodel) {
        try {
            LinearLayout noroutemessage = root.findViewById(R.id.noroutemessage);
            LinearLayout routecontroller = root.findViewById(R.id.routecontroller);
            if (routeplaymodel.getSpeed_json() == null || routeplaymodel.getSpeed_json().size() < 2) {
                noroutemessage.setVisibility(View.VISIBLE);
                routecontroller.setVisibility(View.GONE);
            } else {
                noroutemessage.setVisibility(View.GONE);
                routecontroller.setVisibility(View.VISIBLE);
                int color1 = 0xffff00ff;
                int color2 = 0xff0000ff;
                // The gradient span is added to poly before it is drawn.
                StyleSpan style = new StyleSpan(StrokeStyle.gradientBuilder(color1, color2).build());
                poly.addSpan(style);
                Polyline polyline = gMap.addPolyline(poly);
                polyline.setColor(Color.BLUE);
                polyline.setGeodesic(false);
                int count = routeplaymodel.getSpeed_json().size();
                // For 120 points the seek range is 0 to 119, one step per point.
                seekBar.setMax(count - 1);
                MarkerOptions markersource = new MarkerOptions();
                MarkerOptions markerdest = new MarkerOptions();
                markersource.position(routeplaymodel.getSpeed_json().get(0).getLatLng());
                markerdest.position(routeplaymodel.getSpeed_json().get(count - 1).getLatLng());
                String start_date_time = getTimeString(routeplaymodel.getSpeed_json().get(0).getTime());
                String end_date_time = getTimeString(routeplaymodel.getSpeed_json().get(count - 1).getTime());
                markersource.title("Start: " + start_date_time);
                markerdest.title("Stop: " + end_date_time);
                directionPoint = routeplaymodel.getSpeed_json();
                // Flat markers lie on the map and turn with it. vehicle holds the car id, so the
                // title is the vehicle name from drivers.
                marker = gMap.addMarker(
                        new MarkerOptions()
                                .icon(bitmapDescriptorFromVector2(R.drawable.ic_car2))
                                .title(drivers.get(routeplaymodel.getVehicle()))
                                .position(directionPoint.get(0).getLatLng())
                                .anchor(0.5f, 0.5f)
                                .flat(true));
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Bounds come from the drawn line's points, which are the de-duplicated route.
                List<LatLng> latlngs = polyline.getPoints();
                for (LatLng latLng : latlngs) {
                    builder.include(latLng);
                }
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Padding is 10 % of the screen width, for example 108 px on a 1080 px wide
                // screen.
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.10)));
                // Read straight after the camera call; each later playback tick uses this zoom.
                mapzoom = gMap.getCameraPosition().zoom;

            }
        } catch (Exception e) {
            Log.e("#@EXCEPTION1", " " + e.getMessage());
            LinearLayout noroutemessage = root.findViewById(R.id.noroutemessage);
            LinearLayout routecontroller = root.findViewById(R.id.routecontroller);
            noroutemessage.setVisibility(View.VISIBLE);
            routecontroller.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a drawable resource at its intrinsic size into an ARGB_8888 bitmap, because map marker
     * icons take a bitmap rather than a vector. Bitmap.createBitmap throws when the intrinsic
     * width or height is not positive.
     */
    public BitmapDescriptor bitmapDescriptorFromVector2(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(activity, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Formats epoch seconds as a relative label when the time falls in the current month and year,
     * comparing days of the month in the default time zone. A difference of 0, 1 or 2 gives Today,
     * Yesterday or 2 Days ago plus hh:mm a. With today the 15th and a time on the 14th, the result
     * is Yesterday at followed by the time; any other difference, or another month, gives the full
     * dd MMM yyyy hh:mm a form.
     */
    public String getTimeString(long time) {
        time = time * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int date1day = cal.get(Calendar.DAY_OF_MONTH);
        int date1m = cal.get(Calendar.MONTH);
        int date1y = cal.get(Calendar.YEAR);

        cal.setTimeInMillis(System.currentTimeMillis());
        int date2day = cal.get(Calendar.DAY_OF_MONTH);
        int date2m = cal.get(Calendar.MONTH);
        int date2y = cal.get(Calendar.YEAR);

        String time2AmPm = new SimpleDateFormat("hh:mm a").format(time);
        String dateTime = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(time);
        if (date1y == date2y && date1m == date2m) {
            if (date2day - date1day == 2) {
                dateTime = "2 Days ago at " + time2AmPm;
            } else if (date2day - date1day == 1) {
                dateTime = "Yesterday at " + time2AmPm;
            } else if (date2day - date1day == 0) {
                dateTime = "Today at " + time2AmPm;
            }
        }
        return dateTime;
    }

    /**
     * Great-circle distance in metres between two points given in degrees, using the haversine
     * formula on a sphere of radius 6,371,000 m. For one degree of latitude along a meridian,
     * deltaLat ≈ 0.017453, a ≈ 7.615e-5 and c ≈ 0.017453, giving about 111,195 m.
     */
    private double haversineGreatCircleDistance(double lat1, double lng1, double lat2, double lng2) {
        double deltaLat, deltaLong;
        double RADIUS_EARTH_METERS = 6371000;

        deltaLat = (lat2 - lat1) * Math.PI / 180;
        deltaLong = (lng2 - lng1) * Math.PI / 180;
        double lat1R = lat1 * Math.PI / 180, lat2R = lat2 * Math.PI / 180;
        double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
                Math.sin(deltaLong / 2) * Math.sin(deltaLong / 2)
                        * Math.cos(lat1R) * Math.cos(lat2R);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return RADIUS_EARTH_METERS * c;

    }

}
