/*
 * Replays one vehicle's recorded route for a single day on a Google map and animates a car marker
 * along it. onCreate shows a blocking loader and calls initComponent, which reads the saved login
 * values and the vehicle list, fills the vehicle and playback-speed spinners, and wires the date
 * picker, play/pause button, time seek bar and events panel. Selecting a vehicle or picking a date
 * runs callRouteData, which posts the carId and the day's start and end epoch seconds to the
 * server and turns the returned tracks into a polyline, stop markers and playback points.
 * setRouteMap then loads those points into directionPoint and sizes the seek bar to them. The play
 * button starts setAnimation, a Handler loop that advances playbackIndex and slides the marker one
 * segment per tick; the lifecycle methods remove pending ticks. RouteData is a separate Runnable
 * loader that uses HttpURLConnection and a JSON body and marks stops by ignition state.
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
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.trips.TripModel;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen and map callback in one class: getMapAsync(this) delivers the map to onMapReady,
 * and the fields below carry state between the spinner, date, network and animation callbacks, all
 * of which run on the main thread apart from the network reads.
 */
public class RoutePlayMainActivity extends AppCompatActivity implements OnMapReadyCallback {
    Spinner namespin,speedspin;
    /**
     * currdate holds "c" followed by a yyyyMMdd day; callRouteData splits it on "c" to get the
     * digits. startdate and enddate hold that day's first and last second as epoch-second strings
     * for the request body.
     */
    String date,enddate,startdate,currdate;
    String carId,email,authtoken,acckey;
    String [] phones;
    ArrayList<vehicledetails_output_model> allvehicles;

    /**
     * namelist is the spinner's row text, in the same order as allvehicles, so a spinner position
     * indexes both lists. drivers maps each carId string to its vehicle name and supplies the car
     * marker's title.
     */
    private ArrayList<String> namelist;
    private HashMap<String,String> drivers;
    Activity activity;
    AlertDialog loading;
    private OkHttpClient client;
    private Request request;
    GoogleMap gMap;
    /**
     * Shared with setRouteMap, which draws it: callRouteData and the RouteData constructor replace
     * it with an empty PolylineOptions before each load.
     */
    PolylineOptions poly;
    Marker marker;
    /**
     * Stop counter for the RouteData loader; onPostExecute resets it to 0 before each parse.
     */
    int stops=0;
    /**
     * True while the playback loop should keep rescheduling itself; the play/pause button, the end
     * of the route and each new load change it.
     */
    boolean play=false;
    Handler animhandler;
    Runnable animrunnable;
    /**
     * Zoom level used for the camera during playback. It starts at 10 and follows every camera
     * move once the map is ready, so playback keeps the zoom the user chose.
     */
    float mapzoom;
    private SpeedometerView customSpeedometer;
    /**
     * speed1 is the marker slide duration in ms and speed2 the delay between playback ticks;
     * speed2 is 50 ms longer, so each slide finishes before the next tick starts.
     */
    long speed1,speed2;
    /**
     * Index into directionPoint of the next point to play. The time seek bar writes it on every
     * progress change, and the playback loop both reads it and advances it.
     */
    int playbackIndex=0;
    /**
     * Route points of the loaded day in server order, set by setRouteMap; the seek bar's range is
     * 0 to size minus 1.
     */
    ArrayList<lat_lon_time> directionPoint;
    int namepos=0;
    SeekBar seekBar;
    private SeekBar seekBarSpeed;
    /**
     * Set when no vehicle in the list is selectable; setDate then skips the network call and only
     * closes the loader.
     */
    boolean noactiveveh=false;

    /**
     * Type of the selected vehicle, overwritten by the vehicle spinner; it starts as "Car".
     */
    String curvtype="Car";



    /**
     * Creates the screen with the action bar hidden and shows the loader before initComponent. The
     * loader stays up until a route load finishes, fails or is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_play_main);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        Tools.getInternetState(activity);

        View customView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(RoutePlayMainActivity.this);

        // Set the custom layout as the dialog's content
        builder.setView(customView);

        // Create the dialog
        loading = builder.create();
        // Not cancelable, so the user cannot close the loader by tapping outside it or pressing
        // back while a load is in progress.
        loading.setCancelable(false);
        // Set the message
        loading.setMessage(getString(R.string.newroutfrag));
        loading.show();

        // initComponent declares checked exceptions, but none of its shown steps throw them; on a
        // ParseException the internet-state check runs again.
        try {
            initComponent();
        } catch (ParseException e) {
            e.printStackTrace();
            Tools.getInternetState(activity);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wiring runs in a fixed order: saved values first, then the map request, then today's date
     * label, then the speed spinner and the vehicle spinner, and finally the click, seek and swipe
     * listeners.
     */
    public void initComponent() throws ParseException, ExecutionException, InterruptedException {
        // Login values come from the "IDvalue" preferences; a missing key reads as an empty
        // string.
        SharedPreferences readvalues = activity.getSharedPreferences("IDvalue", 0);
        email = readvalues.getString("UserEmail", "");
        authtoken = readvalues.getString("AuthToken", "");
        acckey = readvalues.getString("acckey", "");
        phones=readvalues.getString("orgphones","").split(",");
        String vehicles=readvalues.getString("myvehicles", "");
        // The saved vehicle list is a JSON array; when it is absent the empty string makes Gson
        // return null, and setDrivers replaces that with an empty list.
        allvehicles = new Gson().fromJson(vehicles,new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.playmap);
        // The map arrives later through onMapReady; until then gMap is null, which callRouteData
        // checks before clearing it.
        mapFragment.getMapAsync(this);

        date=String.valueOf(System.currentTimeMillis());


        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2= new SimpleDateFormat("dd MMM");
        TextView datetxt=findViewById(R.id.datetxt);
        long time2 = System.currentTimeMillis() ;
        // Today's day in the "c" plus yyyyMMdd form, with a "dd MMM" label; setDate repeats the
        // same steps every time a vehicle is selected.
        currdate="c"+sdf.format(time2);
        datetxt.setText(sdf2.format(time2));

        customSpeedometer = findViewById(R.id.speedometerView);

        seekBarSpeed = findViewById(R.id.seekBarSpeed);
        namespin=findViewById(R.id.namespinner);
        speedspin=findViewById(R.id.speedspinner);
        drivers=new HashMap<>();
        mapzoom = 10;
        // setSpeed must run before setDrivers: setDrivers may set a vehicle selection, and the
        // first route load uses speed1 and speed2.
        setSpeed();
        setDrivers();


        // Attached after setDrivers has chosen the first usable vehicle. The spinner reports
        // selections during layout, so that first choice still reaches this listener and starts
        // the first load.
        namespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 with an empty vehicle list is the "No Vehicles " placeholder row,
                // which has no vehicle behind it, so the loader closes and nothing is fetched.
                if (i >= allvehicles.size()) {
                    if (loading.isShowing())
                        loading.dismiss();
                    return;
                }
                namepos=namespin.getSelectedItemPosition();
                // The selected row's text view is looked up inside the spinner and refreshed with
                // the name; any failure here is printed and ignored, so the load below still runs.
                TextView name=(TextView)namespin.findViewById(R.id.text1);
                carId=String.valueOf(allvehicles.get(i).getCarId());
                curvtype=allvehicles.get(i).getVtype();
                if (namelist.get(i)!=null)
                {
                    try {
                        name.setText(namelist.get(i));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // setDate resets the day to today, so changing vehicle always loads the current
                // day, not the day picked earlier.
                setDate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        LinearLayout dateselector=findViewById(R.id.dateselector);
        // The loader is shown before the picker; the picker's own callbacks close it on cancel, on
        // a future date, or after the load.
        dateselector.setOnClickListener(v -> {
            loading.setMessage(getString(R.string.newroutfrag));
            loading.show();
            customDatePick();
        });
        ImageButton closebtn=findViewById(R.id.closebtn);
        closebtn.setOnClickListener(view -> onBackPressed());

        ImageView pauseplaybtn=findViewById(R.id.pauseplaybtn);
        // Toggle: pausing removes every pending tick from animhandler and keeps playbackIndex, so
        // a later play resumes from the same point; playing swaps to the red pause icon and starts
        // a new loop.
        pauseplaybtn.setOnClickListener(v->{
            if(play)
            {
                pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                play=false;
                animhandler.removeCallbacksAndMessages(null);
            }
            else
            {
                pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                play=true;
               setAnimation();
            }

        });
        seekBar = findViewById(R.id.timeseek);
        // Dragging the seek bar pauses the loop at touch start and restarts it at release. play is
        // not cleared, so playback resumes at the index the user dropped on.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Update the playbackIndex when the seek bar progress changes
                playbackIndex = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only pending ticks are removed; a marker slide already running continues to its
                // end.
                if(play) {
                    pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                    pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                    animhandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (play)
                {
                    pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_pause_circle_24_white));
                    pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.red_500));
                    setAnimation();
                }
            }
        });

        LinearLayout seemore=findViewById(R.id.seemore);
        seemore.setOnClickListener(v -> seemoreaction());

        RecyclerView propLayout=findViewById(R.id.events);
        ImageView x=findViewById(R.id.seeimage);
        TextView text=findViewById(R.id.seetxt);
        LinearLayout controller=findViewById(R.id.routecontroller);
        // A swipe up opens the events list and a swipe down closes it; each direction checks the
        // current visibility first, so repeated swipes the same way do nothing.
        controller.setOnTouchListener(new OnSwipeTouchListener(activity){
            @Override
            public void onSwipeTop() {
                if (propLayout.getVisibility() == View.GONE)
                {
                    propLayout.setVisibility(View.VISIBLE);
                    // Turns the arrow 0 to 180 degrees around its centre in 500 ms; fillAfter
                    // keeps it at 180 after the animation ends, and the reverse animation turns it
                    // back.
                    final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setInterpolator(new DecelerateInterpolator());
                    rotateAnim.setRepeatCount(0);
                    rotateAnim.setDuration(500);
                    rotateAnim.setFillAfter(true);
                    text.setText(getString(R.string.routeplay_seeless));
                    x.startAnimation(rotateAnim);

                }
            }
            @Override
            public void onSwipeBottom() {
                if (propLayout.getVisibility() == View.VISIBLE)
                {
                    final RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setInterpolator(new DecelerateInterpolator());
                    rotateAnim.setRepeatCount(0);
                    rotateAnim.setDuration(500);
                    rotateAnim.setFillAfter(true);
                    x.startAnimation(rotateAnim);
                    text.setText(getString(R.string.routeplay_seemore));
                    propLayout.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Pending playback ticks are removed before leaving, so the loop cannot touch views or the map
     * after the screen closes.
     */
    @Override
    public void onBackPressed() {
        if(animhandler != null){
            animhandler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    /**
     * Stopping also removes pending ticks, but play keeps its value; the button then still shows
     * pause until it is pressed again.
     */
    @Override
    protected void onStop() {
        if(animhandler != null){
            animhandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(animhandler != null){
            animhandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Same toggle as the swipe gestures, driven by a tap: visible means close and rotate back from
     * 180 to 0, otherwise open and rotate from 0 to 180.
     */
    public void seemoreaction(){

        RecyclerView propLayout=findViewById(R.id.events);
        ImageView x=findViewById(R.id.seeimage);
        TextView text=findViewById(R.id.seetxt);
        if(propLayout.getVisibility() == View.VISIBLE)
        {
            final RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(500);
            rotateAnim.setFillAfter(true);
            x.startAnimation(rotateAnim);
            text.setText(getString(R.string.routeplay_seemore));
            propLayout.setVisibility(View.GONE);

        }

        else
        {
            propLayout.setVisibility(View.VISIBLE);
            final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(500);
            rotateAnim.setFillAfter(true);
            text.setText(getString(R.string.routeplay_seeless));
            x.startAnimation(rotateAnim);
        }

    }

    /**
     * Maps speed spinner rows to timings: row 0 (0.5x) gives a 1000 ms slide every 1050 ms, and
     * row 4 (1.5x) gives 200 ms every 250 ms. A position outside 0 to 4 leaves both values
     * unchanged.
     */
    public void speedselector(int position)
    {
        switch (position)
        {
            case 0:
                speed1=1000;
                speed2=1050;
                break;
            case 1:
                speed1=800;
                speed2=850;
                break;
            case 2:
                speed1=600;
                speed2=650;
                break;
            case 3:
                speed1=400;
                speed2=450;
                break;
            case 4:
                speed1=200;
                speed2=250;
                break;
        }
    }

    /**
     * Stores the map for the loaders and the playback loop, and tracks zoom on each camera move so
     * the playback camera uses the user's zoom.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        gMap=googleMap;
        gMap.setOnCameraMoveListener(()->{
            mapzoom=gMap.getCameraPosition().zoom;
        });
    }

    /**
     * Rebuilds the name list and the carId to name map from allvehicles, installs an adapter that
     * greys out and disables suspended or expired vehicles, and selects the first vehicle that is
     * neither.
     */
    public void setDrivers(){


        namelist=new ArrayList<>();
        drivers=new HashMap<>();
       // A null list becomes empty, so the loops and adapter below can call size safely.
       if(allvehicles == null) {
            allvehicles = new ArrayList<>();
        }
       if(allvehicles.size() == 0) {
            // One placeholder row keeps the spinner from being empty; it has no matching vehicle,
            // which is why the adapter and the selection listener check the position against
            // allvehicles.size().
            namelist.add(0,"No Vehicles ");
        }
        else
        {

            for (int i = 0; i< Objects.requireNonNull(allvehicles).size(); i++) {
                String id = String.valueOf(allvehicles.get(i).getCarId());
                String modelnum = allvehicles.get(i).getVehicle();
                drivers.put(id, modelnum);
                namelist.add(modelnum);

            }

        }
        // Rows at positions beyond the vehicle list (only the placeholder) are disabled and drawn
        // without the vehicle colouring.
        ArrayAdapter<String> namedataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, namelist){
            @Override
            public boolean isEnabled(int position) {
                if (position >= allvehicles.size()) return false;
                // A vehicle is selectable only when its status is not "suspended" and its AMC
                // status is not "expired"; an exact string match is required, so other spellings
                // count as usable.
                return !allvehicles.get(position).getStatus().equals("suspended") && !allvehicles.get(position).getAmc_status().equals("expired");
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (position >= allvehicles.size()) return view;

                if (!allvehicles.get(position).getStatus().equals("suspended") && !allvehicles.get(position).getAmc_status().equals("expired")) {
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    // Grey out suspended or expired vehicles
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                    view.setAlpha(0.5f);
                }

                return view;
            }
        };

        namedataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        namespin.setAdapter(namedataAdapter);
        // Selects the first usable vehicle. With vehicles [suspended, active, expired] the
        // selection is position 1; with none usable there is no selection and the no-route panel
        // is shown instead.
        boolean validvehicle = false;
        for (int i = 0; i < allvehicles.size(); i++) {
            if (!allvehicles.get(i).getStatus().equals("suspended") && !allvehicles.get(i).getAmc_status().equals("expired")) {
                // Set the selection to the first non-suspended vehicle
                namespin.setSelection(i);
                validvehicle = true;

                break;
            }
        }
        if (!validvehicle)
        {
            LinearLayout mainlay= findViewById(R.id.noroutemessage);
            LinearLayout controller=findViewById(R.id.routecontroller);
            mainlay.setVisibility(View.VISIBLE);
            controller.setVisibility(View.GONE);
            noactiveveh=true;
        }

    }

    /**
     * Shows the loader, resets currdate and the label to today, and loads that day unless no
     * usable vehicle exists, in which case it only closes the loader.
     */
    public void setDate(){

        loading.setMessage(getString(R.string.newroutfrag));
        loading.show();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2= new SimpleDateFormat("dd MMM");
        TextView datetxt=findViewById(R.id.datetxt);
        long time2 = System.currentTimeMillis() ;
        currdate="c"+sdf.format(time2);
        datetxt.setText(sdf2.format(time2));
        if(noactiveveh == false) {

            callRouteData();
        } else {
            loading.dismiss();
        }
    }

    /**
     * Opens a picker on today's date and converts the chosen day into the "c" plus yyyyMMdd form;
     * only days up to and including today are loaded.
     */
    private void customDatePick() {
        long time2 = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        // New builders on each call, so the picker callback appends to empty strings; they are
        // built once per picker.
        StringBuilder datechange=new StringBuilder();
        StringBuilder datechangewithhyphen =new StringBuilder();

        // Date Select Listener.
        DatePickerDialog dialog=new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) ->
        {
            // DatePicker months are 0-based, so one is added. Example: year Y, month index 2, day
            // 7 builds "cY0307" and the plain digits "Y0307".
            int actmonth=monthOfYear+1;
            datechange.append("c").append(year);
            datechangewithhyphen.append(year);
            if (actmonth<10)
            {
                datechange.append("0").append(actmonth);
                datechangewithhyphen.append("0").append(actmonth);
            }
            else {
                datechange.append(actmonth);
                datechangewithhyphen.append(actmonth);
            }
            if (dayOfMonth<10)
            {
                datechange.append("0").append(dayOfMonth);
                datechangewithhyphen.append("0").append(dayOfMonth);
            }
            else {
                datechange.append(dayOfMonth);
                datechangewithhyphen.append(dayOfMonth);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf2= new SimpleDateFormat("dd MMM");
            // Both dates are 8-digit yyyyMMdd numbers, so integer order matches calendar order; a
            // later day fails the test and shows the validation toast.
            int currentime= Integer.parseInt(sdf.format(time2));
            int selecttime= Integer.parseInt(String.valueOf(datechangewithhyphen));
            if (selecttime<=currentime)
            {
                currdate=String.valueOf(datechange);

                try {
                    callRouteData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                TextView datetxt=findViewById(R.id.datetxt);
                try {
                    // The label is reformatted from the parsed yyyyMMdd digits to "dd MMM".
                    datetxt.setText(sdf2.format(sdf.parse(String.valueOf(selecttime))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
           else {
                Toast.makeText(activity,getString(R.string.heatmap_datevalidationtoast),Toast.LENGTH_SHORT).show();
                loading.dismiss();
            }
        }, mYear, mMonth, mDay);
        // The loader shown for the picker closes when the picker is cancelled.
        dialog.setOnCancelListener(d -> loading.dismiss());

        dialog.show();
    }

    /**
     * Works out the day's start and end epoch seconds from currdate, posts them with carId and
     * acckey to the newautotrips3 endpoint, and on success parses the tracks into markers,
     * polylines and playback points on the main thread.
     */
    public void callRouteData()
    {
        Log.e("#mode#","go mode"+carId+ " " + startdate + " "+enddate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Splitting "c" plus the digits on "c" yields an empty first element and the digits
        // second, hence dateStr[1].
        String[] dateStr = currdate.split("c");

        try {
            // Any running playback and the previous day's drawings are cleared first, and the seek
            // bar goes back to 0, which also sets playbackIndex to 0.
            if(animhandler != null){
                animhandler.removeCallbacksAndMessages(null);
            }
            if(gMap != null) {

                gMap.clear();
            }
            seekBar.setProgress(0);
            java.util.Date myDate = sdf.parse(dateStr[1]);
            Calendar newDate = Calendar.getInstance();
            // The parsed day is placed in the Asia/Calcutta zone and moved to 00:00:00 there; the
            // era is set to 1, which for a GregorianCalendar is AD. Milliseconds are not reset,
            // but the division by 1000 drops them.
            newDate.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            newDate.setTimeInMillis(myDate.getTime());
            newDate.set(Calendar.HOUR_OF_DAY, 0);
            newDate.set(Calendar.MINUTE, 0);
            newDate.set(Calendar.SECOND, 0);
            newDate.set(Calendar.ERA, 1);
            long sTime = newDate.getTimeInMillis() / 1000;
            // 86399 is 24 × 3600 − 1, so the window runs from the first to the last second of that
            // day, both inclusive.
            long eTime = sTime + 86399;
            startdate = String.valueOf(sTime);
            enddate = String.valueOf(eTime);
        }catch (ParseException e1) {
            e1.printStackTrace();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // request is cleared so that a failed check below leaves it null and the method returns at
        // the guard instead of resending an older request.
        request = null;
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            // A new client with 30-second connect, write and read timeouts is built for each load.
            if(carId != null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                FormBody formBody = new FormBody.Builder()
                        .add("carId", carId)
                        .add("acckey", acckey)
                        .add("start", startdate)
                        .add("end", enddate)
                        .build();

                String url = activity.getString(R.string.ip) + "newautotrips3";
                request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .addHeader("authorization", authtoken)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
            }else {
                // When carId is still null, a non-cancelable NoConnection dialog is shown; its
                // dismiss listener only builds client and request from the start and end captured
                // here. This call returns at the guard below because request is still null.
                NoConnection noConnection = new NoConnection(activity);
                noConnection.show();
                noConnection.setCancelable(false);
                noConnection.setCanceledOnTouchOutside(false);
                String finalStartdate = startdate;
                String finalEnddate = enddate;
                noConnection.setOnDismissListener(dialogInterface -> {
                    if(carId != null) {

                        client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();

                        FormBody formBody = new FormBody.Builder()
                                .add("carId", carId)
                                .add("acckey", acckey)
                                .add("start", finalStartdate)
                                .add("end", finalEnddate)
                                .build();
                        String url = activity.getString(R.string.ip) + "newautotrips3";
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .addHeader("authorization", authtoken)
                                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                .build();
                    }
                });

            }
        }
        // Offline, or with no carId, nothing is sent; the loader is closed so the screen does not
        // stay blocked.
        if (client == null || request == null) {
            if(loading.isShowing())
                loading.dismiss();
            return;
        }
        // The call runs asynchronously; OkHttp invokes these callbacks on a background thread, so
        // views and the map are only touched inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    // The body is read here on the background thread, because a response body can
                    // be read only once; the UI code below works from result.
                    final String result = response.body().string();

                    activity.runOnUiThread(new Runnable() {

                        @Override

                        public void run()

                        {

                            try

                            {
                                if(response.body() == null)
                                {
                                    notrips();
                                    return;
                                }

                                if (!(activity.isFinishing() && activity.isDestroyed())) {

                                    if (gMap!=null){
                                        gMap.clear();
                                    }

                                    // Parsing expects {status, data: {output: {stats: [...],
                                    // tracks: [...]}}}; a missing required key throws
                                    // JSONException, which the outer catch handles by closing the
                                    // loader.
                                    JSONObject resp = new JSONObject(result);
                                    ImageView pauseplaybtn=findViewById(R.id.pauseplaybtn);
                                    pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                                    pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                                    // Each load resets the button to the play icon and stops
                                    // playback, because the old points are replaced.
                                    play=false;
                                    // speedlist gets every track point for playback, routeevents
                                    // gets stop entries for the events list, and vehicleEvents
                                    // collects day start, stop and day end records.
                                    ArrayList<lat_lon_time> speedlist = new ArrayList<>();
                                    ArrayList<route_events> routeevents = new ArrayList<>();
                                    poly = new PolylineOptions();
                                    if (resp.getString("status").equals("success")) {
                                        if (resp.has("data")) {

                                            JSONObject outputObject = resp.getJSONObject("data").getJSONObject("output");
                                            if (outputObject != null) {

                                                NewTripStats2 newTripStats2 = new NewTripStats2();
                                                long startTime = 0;
                                                long endTime = 0;
                                                SimpleDateFormat sdf = new SimpleDateFormat("ddMMM h:mm a");
                                                ArrayList<vehicleEvents> vehicleEvents = new ArrayList<>();
                                                int stopcount = 0;
                                                double distancecovered = 0;
                                                double currlat = 0.0;
                                                double currlon = 0.0;
                                                double tripdist;


                                                // getJSONArray throws when "stats" is missing; an
                                                // empty array shows the no-trips view but parsing
                                                // still continues with tripdist 0.
                                                JSONArray statsArray = outputObject.getJSONArray("stats");
                                                if(statsArray != null && statsArray.length() > 0) {
                                                    JSONObject statsObject = statsArray.getJSONObject(0);

                                                    if (statsObject != null) {
                                                        // optDouble yields NaN when "distance" is missing,
                                                        // so tripdist can be NaN; it is used only as the
                                                        // fallback distance below.
                                                        tripdist=statsObject.optDouble("distance");

                                                        newTripStats2.setDate(statsObject.optInt("date"));
                                                        newTripStats2.setTime(statsObject.optDouble("time"));
                                                        newTripStats2.setDistance(statsObject.optDouble("distance"));
                                                        newTripStats2.setDuration(statsObject.optDouble("duration"));
                                                        newTripStats2.setOriginal_distance(statsObject.optDouble("original_distance"));
                                                    }else{
                                                        tripdist = 0;
                                                    }
                                                }
                                                else{
                                                    notrips();
                                                    tripdist = 0;
                                                }

                                                // An empty tracks array shows the no-trips view and
                                                // the loop runs zero times, leaving polylineOptions
                                                // empty, which again shows no trips further down.
                                                JSONArray tracksArray = outputObject.getJSONArray("tracks");
                                                if(tracksArray == null || tracksArray.length() == 0){
                                                    notrips();
                                                }

                                                PolylineOptions polylineOptions = new PolylineOptions();
                                                LatLngBounds.Builder builder = new LatLngBounds.Builder(); // to hold all polyline points
                                                LatLng currentLatLng = null;
                                                double lastTimeBondary = 0;
                                                for (int i = 0; i < Objects.requireNonNull(tracksArray).length(); i++) {

                                                    JSONObject currentTrack = tracksArray.optJSONObject(i);

                                                    TripTracks tripTrackModel = new TripTracks();
                                                    tripTrackModel.setLat(currentTrack.optDouble("lat"));
                                                    tripTrackModel.setLng(currentTrack.optDouble("lng"));
                                                    tripTrackModel.setTime(currentTrack.optDouble("time"));
                                                    // getInt throws if a track has no speed, and a track
                                                    // without an "events" object fails at the first
                                                    // optInt on nextEventObj; either ends the whole
                                                    // parse in the outer catch.
                                                    tripTrackModel.setSpeed(currentTrack.getInt("speed"));

                                                    JSONObject nextEventObj = currentTrack.optJSONObject("events");

                                                    tripEvents currentTripEvents = new tripEvents();
                                                    currentTripEvents.setIgnition(nextEventObj.optInt("239"));
                                                    currentTripEvents.setMovement(nextEventObj.optInt("240"));
                                                    currentTripEvents.setDin1(nextEventObj.optInt("din1"));
                                                    currentTripEvents.setDin2(nextEventObj.optInt("din2"));
                                                    currentTripEvents.setDin3(nextEventObj.optInt("din3"));
                                                    currentTripEvents.setAin1(nextEventObj.optInt("ain1"));
                                                    currentTripEvents.setAin2(nextEventObj.optInt("ain2"));

                                                    LatLng dayLatLng = new LatLng(tripTrackModel.getLat(), tripTrackModel.getLng());
                                                    lat_lon_time dayend = new lat_lon_time();
                                                    dayend.setLatLng(dayLatLng);
                                                    dayend.setTime((long) tripTrackModel.getTime());
                                                    dayend.setSpeed(tripTrackModel.getSpeed());
                                                    speedlist.add(dayend);

                                                    // poly keeps each distinct position once for
                                                    // setRouteMap's gradient line, while polylineOptions
                                                    // and builder keep every point in order for the
                                                    // plain red line and the camera bounds.
                                                    if (!poly.getPoints().contains(dayLatLng)) {
                                                        poly.add(dayLatLng);
                                                    }
                                                    try {
                                                        polylineOptions.add(dayLatLng) ; // add current
                                                        builder.include(dayLatLng);
                                                    }catch (Exception e2){}
                                                    double newlat=tripTrackModel.getLat();
                                                    double newlon=tripTrackModel.getLng();
                                                    // A step is added only when a previous point exists
                                                    // (both coordinates non-zero) and both latitude and
                                                    // longitude changed. Moving 0.01 degrees of latitude
                                                    // alone adds nothing; a step that also changes
                                                    // longitude adds about 1.11 km per 0.01 degree of
                                                    // latitude.
                                                    if (currlat != 0.0 && currlon != 0.0 && currlat != newlat && currlon != newlon) {
                                                        double distancebw = haversineGreatCircleDistance(currlat, currlon, newlat, newlon) / 1000.0;
                                                        distancecovered += distancebw;
                                                    }
                                                    if (currentLatLng != dayLatLng){
                                                        // currentLatLng is null only before the first point
                                                        // is processed, so the first track point gets the
                                                        // azure (hue 210) day-start marker timed from its
                                                        // epoch seconds.
                                                        if( currentLatLng == null){

                                                                startTime = (long) (tripTrackModel.getTime() * 1000);
                                                                String date = sdf.format(startTime);
                                                                String subsnippet=getString(R.string.newroutfrag_daysted)+" " +date;
                                                                Marker startmarker = gMap.addMarker(new MarkerOptions().position(dayLatLng).anchor(0.5f, 0.5f)
                                                                        .title(getString(R.string.newroutfrag_dayst)).snippet(subsnippet).icon(BitmapDescriptorFactory.defaultMarker((float) 210.0)));
                                                                startmarker.setTag(startmarker.getId());
                                                                vehicleEvents events = new vehicleEvents();
                                                                events.setEventname(getString(R.string.newroutfrag_dayst));
                                                                events.setLat(dayLatLng.latitude);
                                                                events.setLng(dayLatLng.longitude);
                                                                events.setStartTime(tripTrackModel.getTime());
                                                                events.setMarkerId(startmarker.getId());
                                                                vehicleEvents.add(events);
                                                        }

                                                        // lastTimeBondary is 0 until the first point has
                                                        // been processed, so the first point is never
                                                        // compared as a gap.
                                                        if(lastTimeBondary != 0){
                                                            // a gap of more than 5 minutes (except at the last point) marks a stop
                                                            if((tripTrackModel.getTime() - lastTimeBondary) > 300 && i != tracksArray.length()-1 ){
                                                                try {
                                                                    vehicleEvents stopevent = new vehicleEvents();
                                                                    stopevent.setStartTime(tripTrackModel.getTime());
                                                                    stopevent.setLat(dayLatLng.latitude);
                                                                    stopevent.setLng(dayLatLng.longitude);
                                                                    stopcount++;
                                                                    stopevent.setEventname(getString(R.string.routeplay_stops) + " "  + stopcount);
                                                                    String date2 = sdf.format(stopevent.getStartTime() * 1000);
                                                                    String snippet2 = getString(R.string.newroutfrag_stop) + " " + stopcount + " : " + date2;
                                                                    Marker endmarker2=gMap.addMarker(new MarkerOptions().position(dayLatLng).anchor(0.5f, 0.5f)
                                                                            .title(getString(R.string.routeplay_stops) + " "+ stopcount)
                                                                            .snippet(snippet2)
                                                                            .icon(bitmapDescriptorFromVector2(activity,R.drawable.ic_baseline_lens_16_red)));
                                                                    endmarker2.setTag(endmarker2.getId());

                                                                     // The same stop is also stored as a route_events
                                                                     // entry with its number and time, which feeds the
                                                                     // events list in setRouteMap.
                                                                     route_events markerevent = new route_events();
                                                                    LatLng tmpLatlng = new LatLng(dayLatLng.latitude, dayLatLng.longitude);
                                                                    markerevent.setMessage("Stop");
                                                                    markerevent.setLatLng(tmpLatlng);
                                                                     markerevent.setStops(stopcount);
                                                                     markerevent.setTime((long) tripTrackModel.getTime());
                                                                     routeevents.add(markerevent);



                                                                    stopevent.setMarkerId(endmarker2.getId());
                                                                    stopevent.setDistanceCovered(String.format("%.2f", distancecovered));
                                                                    vehicleEvents.add(stopevent);
                                                                }catch (Exception e2){
                                                                    e2.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        currlat=tripTrackModel.getLat();
                                                        currlon=tripTrackModel.getLng();

                                                        // The gap for the next point is measured from this
                                                        // point, so only a single gap over 300 s creates a
                                                        // stop, not the sum of several short ones.
                                                        lastTimeBondary = tripTrackModel.getTime();

                                                        // The last point gets the red (hue 0) day-end marker
                                                        // carrying the total distance; a stop is not also
                                                        // placed on the last point because the gap test
                                                        // above excludes it.
                                                        if(i == tracksArray.length()-1)
                                                        {
                                                            endTime = (long) (tripTrackModel.getTime() * 1000);
                                                            String date = sdf.format(endTime);
                                                            String snippet = getString(R.string.newroutfrag_dayended)+": " + date;
                                                            Marker endmarker = gMap.addMarker(new MarkerOptions().position(dayLatLng).anchor(0.5f, 0.5f)
                                                                    .title(getString(R.string.newroutfrag_dayended)).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker((float) 0)));
                                                            endmarker.setTag(endmarker.getId());
                                                            vehicleEvents events = new vehicleEvents();

                                                            events.setEventname(getString(R.string.newroutfrag_dayend));
                                                            events.setLat(dayLatLng.latitude);
                                                            events.setLng(dayLatLng.longitude);
                                                            events.setDistanceCovered(String.format("%.2f", distancecovered));
                                                            events.setStartTime(tripTrackModel.getTime());
                                                            events.setMarkerId(endmarker.getId());
                                                            vehicleEvents.add(events);

                                                        }
                                                        currentLatLng = dayLatLng;
                                                    }

                                                }
                                                try
                                                {


                                                    // The day's model carries the carId, which
                                                    // setRouteMap turns into the marker title through
                                                    // drivers, together with all points and stop events.
                                                    routeplaymodel routeplaymodel = new routeplaymodel();
                                                    routeplaymodel.setVehicle(carId);
                                                    routeplaymodel.setStarttime(startTime);
                                                    routeplaymodel.setEndtime(endTime);
                                                    routeplaymodel.setSpeed_json(speedlist);
                                                    routeplaymodel.setRouteevents(routeevents);
                                                    // Prefers original_distance from stats; when it is
                                                    // missing (NaN) or not above 0, the stats distance
                                                    // is used instead.
                                                    if(!Double.isNaN(newTripStats2.getOriginal_distance()) && newTripStats2.getOriginal_distance() > 0){

                                                        routeplaymodel.setDistance((float) newTripStats2.getOriginal_distance());
                                                    }else{
                                                        routeplaymodel.setDistance((float) tripdist);
                                                    }
                                                    // setRouteMap sorts with List.sort and
                                                    // Comparator.comparing, which need API 24; on older
                                                    // devices the route still gets its red line and
                                                    // markers but no playback setup.
                                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                                        setRouteMap(routeplaymodel,stopcount);
                                                    }

                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                try
                                                {
                                                    // Draws every point as a red line and fits the
                                                    // camera to all of them with 150 px of padding; with
                                                    // no points the no-trips view is shown instead.
                                                    if(!polylineOptions.getPoints().isEmpty()) {

                                                        polylineOptions.color(ContextCompat.getColor(activity, R.color.red_400));
                                                        gMap.addPolyline(polylineOptions);
                                                        int padding = 150; // offset from edges of the map in pixels
                                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                                                        gMap.moveCamera(cu);
                                                        gMap.animateCamera(cu);
                                                    }else{
                                                        notrips();
                                                    }


                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }

                                            loading.dismiss();

                                        } else {
                                            loading.dismiss();
                                            notrips();
                                        }

                                    }

                                }

                                // Closes the loader on every path of the main-thread handler,
                                // including a finishing activity or a non-success status.
                                if(loading.isShowing())
                                    loading.dismiss();

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                loading.dismiss();
                                if(loading.isShowing())
                                    loading.dismiss();
                            }

                        }

                    });



                } else {
                    // Non-2xx response: the loader is closed and a request-failed toast is shown;
                    // the previous map content has already been cleared.
                    if(loading.isShowing())
                        loading.dismiss();
                    activity.runOnUiThread(new Runnable() {

                        @Override

                        public void run()

                        {

                            Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();

                        }

                    });

                }



            }



            @Override

            public void onFailure(Call call, IOException e) {
                // Network failure or timeout: same handling as a non-2xx response.
                if(loading.isShowing())
                    loading.dismiss();
                activity.runOnUiThread(new Runnable() {

                    @Override

                    public void run()

                    {

                        Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();

                    }

                });

            }



        });
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m; callers divide by
     * 1000 for km. Example: 0.01 degrees of latitude at the same longitude gives about 1112 m.
     */
    private double haversineGreatCircleDistance(double lat1, double lon1, double lat2, double lon2)
    {
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        double a = Math.pow(Math.sin((lat2 - lat1) / 2),2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2),2);
        // atan2 of sqrt(a) and sqrt(1 − a) gives the central angle in radians, and multiplying by
        // the radius gives the arc length.
        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = 6371000.0 * c;
        return distance;
    }

    /**
     * Fills the playback speed spinner and preselects 1.0x, setting its 600/650 ms timing directly
     * so the values are set before any selection callback arrives.
     */
    public void setSpeed(){

        List<String> speedlist = Arrays.asList("0.5x","0.75x", "1.0x", "1.25x", "1.5x");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.trips_date_spinner, speedlist);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedspin.setAdapter(dataAdapter);
        speedspin.setSelection(2);
        speed1=600;
        speed2=650;

        speedspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                speedselector(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }
    /**
     * Formats epoch seconds as "dd MMM yyyy hh:mm a", or as "Today at", "Yesterday at" or "2 Days
     * ago at" plus the time when the date is in the current month and year.
     */
    public String getTimeString(long unixtime){

        long pastTime = unixtime * 1000;

        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(pastTime);
        int pastDay = myCal.get(Calendar.DAY_OF_MONTH);
        int pastMonth = myCal.get(Calendar.MONTH);
        int pastYear = myCal.get(Calendar.YEAR);

        myCal.setTimeInMillis(System.currentTimeMillis() );
        int currentDay = myCal.get(Calendar.DAY_OF_MONTH);
        int currentMonth = myCal.get(Calendar.MONTH);
        int currentYear = myCal.get(Calendar.YEAR);

        String daysAgo = null;

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String pastTimeStr = sdf.format(pastTime);
        SimpleDateFormat fu = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        daysAgo = fu.format(pastTime);


        // Only same-month days are compared, so a point from the last day of the previous month
        // shows the full date rather than "Yesterday"; a difference outside 0 to 2 also keeps the
        // full date.
        if(pastYear  == currentYear && pastMonth == currentMonth){

            int difSmp = currentDay - pastDay;

            if(difSmp == 2){
                daysAgo = "2 Days ago at " + pastTimeStr;
            }else if(difSmp == 1){
                daysAgo = "Yesterday at " + pastTimeStr;
            }else if(difSmp == 0){
                daysAgo = "Today at " + pastTimeStr;
            }
        }
        return daysAgo;

    }

    /**
     * Needs at least two points; it shows the controller, draws the gradient route, stores the
     * points for playback, adds the car marker at the first point, fits the camera and fills the
     * stop count, distance and events list.
     */
    public void setRouteMap(final routeplaymodel routeInfo, int stopscount)
    {
        try
        {
            LinearLayout mainlay= findViewById(R.id.noroutemessage);
            LinearLayout controller=findViewById(R.id.routecontroller);
            if(routeInfo.getSpeed_json() != null && routeInfo.getSpeed_json().size() >= 2){

                mainlay.setVisibility(View.GONE);
                controller.setVisibility(View.VISIBLE);

                // The gradient span is added to poly, the de-duplicated point list, and that line
                // is drawn on top of the red line from callRouteData.
                StyleSpan blackSpan = new StyleSpan(StrokeStyle.gradientBuilder(Color.MAGENTA, Color.BLUE).build());
                poly.addSpan(blackSpan);
                Polyline polyline = gMap.addPolyline(poly);
                polyline.setColor(Color.BLUE);
                polyline.setGeodesic(false);

                int length=routeInfo.getSpeed_json().size();
                MarkerOptions begin = new MarkerOptions();
                MarkerOptions end = new MarkerOptions();
                begin.position(routeInfo.getSpeed_json().get(0).getLatLng());
                end.position(routeInfo.getSpeed_json().get(length - 1).getLatLng());
                String beginTime = getTimeString(routeInfo.getSpeed_json().get(0).getTime());
                String endTime = getTimeString(routeInfo.getSpeed_json().get(length - 1).getTime());
                begin.title("Start: " + beginTime);
                end.title("Stop: " + endTime);
                 // Seek positions map one-to-one to point indexes, so the maximum is the last
                 // index.
                 seekBar.setMax(length - 1);
                 directionPoint = routeInfo.getSpeed_json();

                 // Flat, centre-anchored car marker, so rotating it during playback turns it on
                 // the map surface; its title is the vehicle name looked up by carId.
                 marker = gMap.addMarker(new MarkerOptions()
                        .icon(bitmapDescriptorFromVector2(activity,R.drawable.ic_car2)).title(drivers.get(routeInfo.getVehicle())).position(directionPoint.get(0).getLatLng())
                        .anchor(0.5f, 0.5f)
                        .flat(true));
                LatLngBounds.Builder builderbound = new LatLngBounds.Builder();
                for (LatLng point : polyline.getPoints()) {
                    builderbound.include(point);
                }
                LatLngBounds bounds = builderbound.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Padding is 10% of the screen width, e.g. 108 px on a 1080 px wide display, and
                // the bounds are fitted to the full screen size.
                int padding = (int) (width * 0.10); // padding of 10%
                gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                TextView stopcount=findViewById(R.id.stopscount);
                stopcount.setText(String.valueOf(stopscount));
                TextView totaldist=findViewById(R.id.distance);
                // Distance is truncated to whole km: 12.9 becomes "12 km".
                totaldist.setText( (int)routeInfo.getDistance()+ " km");
                // Stop events are put in time order before they go to the events list adapter.
                routeInfo.getRouteevrnts().sort(Comparator.comparing(route_events::getTime));
                RecyclerView propLayout=activity.findViewById(R.id.events);
                propLayout.setLayoutManager(new LinearLayoutManager(activity));

                if (routeInfo.getRouteevrnts() != null)
                {
                    if (!routeInfo.getRouteevrnts().isEmpty())
                    {
                        RouteEventsCustomAdapter propadapter = new RouteEventsCustomAdapter(activity, routeInfo.getRouteevrnts());
                        propLayout.setAdapter(propadapter);
                    }
                }

            }else{
                mainlay.setVisibility(View.VISIBLE);
                controller.setVisibility(View.GONE);
            }

        }catch (Exception e2){
            // Any failure in drawing or layout shows the no-route panel and hides the controller.
            Log.e("#@EXCEPTION1"," "+e2.getMessage());
            LinearLayout mainlay= findViewById(R.id.noroutemessage);
            LinearLayout controller=findViewById(R.id.routecontroller);
            mainlay.setVisibility(View.VISIBLE);
            controller.setVisibility(View.GONE);

        }

    }


    /**
     * Renders a drawable at its intrinsic size into an ARGB_8888 bitmap, because map marker icons
     * are built from bitmaps; the RouteData stop markers use this one.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same conversion as above, used for the stop markers and the car icon in the main load path.
     */
    public BitmapDescriptor bitmapDescriptorFromVector2(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Starts a playback loop: each tick shows the point at playbackIndex, slides the marker from
     * the previous point over speed1 ms, moves the camera to the current point at mapzoom, then
     * advances the index and reposts itself after speed2 ms while play is true.
     */
    private void setAnimation(){

        try {
            // A new Handler is created on each start and bound to the calling thread's looper; the
            // UI callbacks call this from the main thread.
            animhandler = new Handler();
            animrunnable = new Runnable() {
                @Override
                public void run() {

                    // A tick only plays while the index is below the last index; otherwise
                    // playback ends, the button returns to play and the index is reset to 1.
                    if (directionPoint != null && playbackIndex < directionPoint.size() - 1) {

                        seekBar.setProgress(playbackIndex);

                        TextView time=findViewById(R.id.time);
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMM\n h:mm a");
                        // Point times are epoch seconds, multiplied by 1000 for the formatter; the
                        // label shows day, month and time on two lines.
                        String date = sdf.format(directionPoint.get(playbackIndex).getTime() * 1000);
                        time.setText(date);
                        float speed = directionPoint.get(playbackIndex).getSpeed();
                        // The speed bar is set to the point's speed, truncated to an int, and the
                        // listener below forwards the bar's value to the speedometer.
                        seekBarSpeed.setProgress((int) speed);
                        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Update the speedometer when the SeekBar value changes
                                customSpeedometer.setSpeed(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Called when the user starts touching the SeekBar
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Called when the user stops touching the SeekBar
                            }
                        });


                        // Indexes 0 and 1 only update the labels; from index 2 the marker slides
                        // from the previous point to the current one.
                        if (playbackIndex > 1) {

                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
                            valueAnimator.setDuration(speed1);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            final int segIndex = playbackIndex;
                            valueAnimator.addUpdateListener(valueAnimator1 -> {
                                float v = valueAnimator1.getAnimatedFraction();
                                // This is linear interpolation on raw degrees: at v = 0.5 between
                                // longitudes 77.0 and 77.2 it gives 77.1. The lambda uses the
                                // index taken when the slide starts, so the marker stays on that
                                // segment for the whole slide.
                                double lng = v * directionPoint.get(segIndex).getLatLng().longitude + (1 - v)
                                        * directionPoint.get(segIndex - 1).getLatLng().longitude;
                                double lat = v * directionPoint.get(segIndex).getLatLng().latitude + (1 - v)
                                        * directionPoint.get(segIndex - 1).getLatLng().latitude;
                                LatLng newPos = new LatLng(lat, lng);
                                marker.setPosition(newPos);
                                double bearing = getAngle(directionPoint.get(segIndex - 1).getLatLng(), directionPoint.get(segIndex).getLatLng());
                                marker.setAnchor(0.5f, 0.5f);
                                // Rotation is the bearing plus 180 degrees; an eastbound segment
                                // with a bearing of 90 gives 270.
                                marker.setRotation((float) (bearing + 180));
                            });

                            valueAnimator.start();
                            // The camera moves to the segment's end point at mapzoom while the
                            // marker slides there.
                            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(directionPoint.get(playbackIndex).getLatLng(), mapzoom));
                        }
                        //update index
                        playbackIndex++;

                    } else {
                        ImageView pauseplaybtn=findViewById(R.id.pauseplaybtn);
                        pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                        pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                        play=false;
                        playbackIndex=1;
                    }
                    if(play) {
                        // A paused loop stops here without reposting; a later play starts a fresh
                        // loop.
                        animhandler.postDelayed(this, speed2);
                    }
                }
            };
            animhandler.post(animrunnable);
        }
        catch (Exception e)
        {
            Log.e("@#ECEPTION2", Objects.requireNonNull(e.getMessage()));
        }



    }

    /**
     * Initial great-circle bearing from begin to end in degrees, in the range −180 to 180 with 0
     * meaning north. Example: two points on the equator with end to the east give y = sin(dl) and
     * x = 0, so 90.
     */
    private double getAngle(@NonNull LatLng beginLatLng, @NonNull LatLng endLatLng) {
        double f1 = Math.toRadians(beginLatLng.latitude);
        double l1 = Math.toRadians(beginLatLng.longitude);
        double f2 = Math.toRadians(endLatLng.latitude);
        double l2 = Math.toRadians(endLatLng.longitude);
        double dl = l2 - l1;
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Shows the no-trips image and message and hides the controller; any view error is printed and
     * ignored, so callers can call it more than once in one parse.
     */
    public void notrips(){
        try{
            LinearLayout mainlay = findViewById(R.id.noroutemessage);

            ImageView image = findViewById(R.id.product_image);
            Glide.with(activity).load(R.drawable.no_trips).into(image);

            LinearLayout controller = findViewById(R.id.routecontroller);
            mainlay.setVisibility(View.VISIBLE);
            controller.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runnable loader that posts JSON params to a URL with HttpURLConnection, then parses tracks
     * and marks stops by ignition state on the main thread; it is built on the main thread and run
     * elsewhere.
     */
    public class RouteData implements Runnable {

        AlertDialog dialog;
        String url;
        JSONObject postData;
        ArrayList<TripModel> autotriparrayList;


        /**
         * Shows its own loading dialog and clears the shared poly, so it must be constructed on
         * the main thread; url is only stored when params is non-null.
         */
        public RouteData(Map<String,String> params, String url )
        {
            if (params!=null) {
                postData = new JSONObject(params);
                this.url=url;
            }
            View view = activity.getLayoutInflater().inflate(R.layout.new_progressbar,null);
            // Create the AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            dialog = builder.create();
            dialog.setMessage(getString(R.string.routeplay_lodmap));
            dialog.show();
            poly = new PolylineOptions();
            autotriparrayList=new ArrayList<>();

        }

        @Override
        public void run() {
            doInBackground(url);
        }


        /**
         * Blocking request: sets authorization and a JSON content type, writes the params, reads
         * the whole reply, then hands it to onPostExecute on the main thread.
         */
        private void doInBackground(String url) {
            String json=null;
            try {

                java.net.URL needurl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) needurl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();

                }
                conn.connect();
                InputStreamReader streamReader=new InputStreamReader(conn.getInputStream());
                BufferedReader reader=new BufferedReader(streamReader);
                StringBuilder stringBuilder=new StringBuilder();
                String line;
                // Lines are joined without newlines, which is enough for parsing JSON.
                while ((line=reader.readLine())!=null) {
                    stringBuilder.append(line);
                }
                json=stringBuilder.toString();

            } catch (Exception e) {
                // A failed request builds an error report with the user's email and the exception
                // text and shows it in a ServerIssueDialog; json becomes null so the UI step shows
                // the no-route panel.
                try
                {
                    e.printStackTrace();
                    ferror_model postmodel = new ferror_model();
                    postmodel.setEmail(email);
                    postmodel.setError(e.toString());
                    ServerIssueDialog noConnection = new ServerIssueDialog(activity,postmodel);

                    noConnection.show();
                }
                catch (Exception e2){

                }
                json = null;

            }


            final String jsonString = json;
            // json is copied into a final local because the lambda can only capture effectively
            // final values.
            activity.runOnUiThread(() -> onPostExecute(jsonString));

        }

        /**
         * Turns the reply into stop markers, poly points and a route model on the main thread; a
         * null or empty reply or a JSONException shows the no-route panel.
         */
        private void onPostExecute(String json) {

            // Stop numbering restarts at 1 for each reply.
            stops=0;
            if(dialog.isShowing())
                dialog.dismiss();
            try
            {
                if (json == null || json.equals(""))
                {
                    LinearLayout mainlay= findViewById(R.id.noroutemessage);
                    LinearLayout controller=findViewById(R.id.routecontroller);
                    mainlay.setVisibility(View.VISIBLE);
                    controller.setVisibility(View.GONE);
                    Log.d("MMM", "No output");

                }else {

                    if (gMap!=null){
                        gMap.clear();
                    }
                    JSONObject callresponse = new JSONObject(json);

                    ImageView pauseplaybtn=findViewById(R.id.pauseplaybtn);
                    pauseplaybtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_round_play_circle_outline_24));
                    pauseplaybtn.setColorFilter(ContextCompat.getColor(activity, R.color.green_500));
                    play=false;

                    // opt returns the raw value, so only the exact string "success" continues; any
                    // other status leaves the map cleared with nothing drawn.
                    if (Objects.equals(callresponse.opt("status"), "success")) {
                        JSONObject outputObject = callresponse.optJSONObject("data").optJSONObject("output");
                        JSONArray tracksarray=outputObject.optJSONArray("tracks");
                        if (tracksarray != null && tracksarray.length() != 0){
                            ArrayList<lat_lon_time> speedlist = new ArrayList<>();
                            ArrayList<route_events> routeevents = new ArrayList<>();
                            double lastTimeBondary = 0;
                            long starttime=0;
                            long endtime=0;
                            int distance;

                            // Distance comes from the stats entry at playbackIndex, preferring
                            // original_distance; optInt drops the fraction, e.g. 12.7 becomes 12.
                            JSONArray statarray=outputObject.optJSONArray("stats");
                            if (statarray!=null){
                                JSONObject statobject=statarray.optJSONObject(playbackIndex);
                                if (statobject!=null){
                                    if (statobject.has("original_distance"))
                                        distance=statobject.optInt("original_distance");
                                    else
                                        distance=statobject.optInt("distance");
                                }
                                else
                                    distance=0;
                            }
                            else
                                distance=0;

                            for (int j = 0; j < tracksarray.length(); j++) {

                                JSONObject tripinfo = tracksarray.getJSONObject(j);
                                double lat = tripinfo.optDouble("lat");
                                double lon = tripinfo.optDouble("lng");
                                double time = tripinfo.optDouble("time");
                                int speed = tripinfo.optInt("speed");
                                JSONObject events=tripinfo.optJSONObject("events");
                                // The value under key "239" is read as ignition, and optInt gives
                                // 0 when the key is missing; a track without an events object
                                // fails at this call.
                                int ignition=events.optInt("239");
                                lat_lon_time trip_coords = new lat_lon_time();
                                LatLng coord = new LatLng(lat, lon);
                                trip_coords.setLatLng(coord);
                                trip_coords.setTime((long) time);
                                trip_coords.setSpeed(speed);
                                speedlist.add(trip_coords);
                                if (!poly.getPoints().contains(coord)) {
                                    poly.add(coord);
                                }
                                // The first point's time becomes the start; endtime is overwritten
                                // on each pass, so it ends as the last point's time.
                                if (starttime==0)
                                    starttime=(long) time;
                                route_events dayend = new route_events();
                                // A stop needs ignition 0 and either no earlier stop or more than
                                // 120 seconds since the last ignition-off point. lastTimeBondary
                                // follows every ignition-off point, so points at t, t+60 and t+130
                                // give one stop, at t.
                                if (ignition == 0 && (lastTimeBondary==0||(time - lastTimeBondary) > 120 )){
                                    stops++;
                                    //mark bondary
                                    dayend.setMessage("Stop");
                                    dayend.setLatLng(coord);
                                    dayend.setTime((long) time);
                                    routeevents.add(dayend);
                                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMM h:mm a");
                                    String date = sdf.format(time*1000);
                                    MarkerOptions endmarker = new MarkerOptions();
                                    // Stop markers use the private bitmap helper with the
                                    // application context and are anchored at their centre.
                                    endmarker.icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.ic_baseline_lens_16_red));
                                    endmarker.position(coord);
                                    endmarker.title("Stop: "+stops);
                                    endmarker.snippet(date);
                                    Marker stopmarker = gMap.addMarker(endmarker);
                                    stopmarker.setAnchor(0.5f, 0.5f);
                                }
                                // The boundary moves on every ignition-off point, not only on
                                // stops, so a long stop with regular reports produces one marker.
                                if (ignition == 0)
                                    lastTimeBondary=time;
                                endtime=(long) time;
                            }

                            // The model is filled with an empty vehicle string and this reply's
                            // points, times, distance and stop events.
                            routeplaymodel routeinfo = new routeplaymodel();
                            routeinfo.setVehicle("");
                            routeinfo.setStarttime(starttime);
                            routeinfo.setEndtime(endtime);
                            routeinfo.setDistance(distance);
                            routeinfo.setSpeed_json(speedlist);
                            routeinfo.setRouteevents(routeevents);

                        } else {
                            LinearLayout mainlay= findViewById(R.id.noroutemessage);
                            LinearLayout controller=findViewById(R.id.routecontroller);
                            mainlay.setVisibility(View.VISIBLE);
                            controller.setVisibility(View.GONE);
                        }
                    }

                }

            }
            catch (JSONException e){
                e.printStackTrace();
                LinearLayout mainlay= findViewById(R.id.noroutemessage);
                LinearLayout controller=findViewById(R.id.routecontroller);
                mainlay.setVisibility(View.VISIBLE);
                controller.setVisibility(View.GONE);

            }


        }

    }


}
