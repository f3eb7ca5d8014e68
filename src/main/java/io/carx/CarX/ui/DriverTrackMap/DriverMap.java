package io.carx.CarX.ui.DriverTrackMap;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with getMapAsync in iniComponent, so onMapReady receives the map later; until then
 * mMap is null for every handler that touches the map.
 */
public class DriverMap extends FragmentActivity implements OnMapReadyCallback {
    DriverMapListViewAdapter adapter;
    /**
     * Red stop markers, one per accepted stop, created by EarlyTracks.onPostExecute; the events
     * button shows and hides them together with polyline. The list exists only once EarlyTracks
     * has posted its result.
     */
    ArrayList<Marker> stopmarkers;
    /**
     * Stop periods found by EarlyTracks, each with a start time, an end time and the position
     * where the ignition went off; setlistviewRecyclerView hands this list to the RecyclerView
     * adapter.
     */
    ArrayList<driver_map_model> stopsList;
    Activity activity;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private static final String TAG = "DriverMap";
    String Address, DriverName, DriverPhone, DriverVehicleNo,iconUrl;
    /**
     * Latest vehicle position. MapUpdate's loop writes it on its worker thread, onProgressUpdate
     * writes it too, and the UI thread reads it. Being static, it is shared by every instance of
     * this activity. Inside this class the simple name Long in an expression means this Double
     * field, not java.lang.Long.
     */
    private static Double Lati, Long;
    private static final int PAGINATION_OVERLAP = 5;
    /**
     * Loop condition of MapUpdate.doInBackground. onCreate, onStart and onResume set it true; the
     * pause, stop, back and destroy callbacks, the loop's own error handling and the ignition-off
     * case set it false.
     */
    private boolean checker = true;
    private GoogleMap mMap;
    private PolylineOptions path;
    private LatLng startpos, endpos;
    private Polyline polyline;
    private TextView movingtext, speedmeter, tripstatetime, tripstate, last_update;
    private ImageView ignitiondot, movementdot, enginedot;
    private Context context;
    /**
     * gpsdata is true only when the launch extras report the ignition on; onResume restarts
     * polling only in that case.
     */
    private Boolean gpsdata, activestate;
    /**
     * Positions appended to polyline after a marker animation or a snap animation. It is checked
     * before each append, so the same LatLng value is not added twice.
     */
    private ArrayList<LatLng> polypoints;
    /**
     * Heading in degrees clockwise from north. MapUpdate sets it from the second endpoint's
     * "angle" and to 0 on the first endpoint, EarlyTracks sets it from the last two track points,
     * and every calculateBearing call overwrites it. A newly created vehicle marker takes it as
     * its rotation.
     */
    private double bearing = 0;
    private Interpolator interpolator;
    /**
     * Vehicle marker. It is null until the first position reaches onProgressUpdate, which creates
     * it once and afterwards only animates it.
     */
    private Marker userLocationMarker = null;
    /**
     * Target for the navigate button. It stays (0, 0), which the button treats as no position yet,
     * until onProgressUpdate stores the first fix.
     */
    private LatLng nav_points;
    /**
     * Time in epoch seconds as a string from the extras; an empty string is turned into "0".
     * EarlyTracks keeps only track points later than this time, and iniComponent formats it once
     * into s.
     */
    private String statechange;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private EarlyTracks et;
    private MapUpdate mu;
    /**
     * s holds statechange formatted as "ddMMM h:mm a"; setStatusbox shows it beside the trip label
     * on every call.
     */
    private String s, lastknown_time, vtype, email;
    String authtoken;
    /**
     * Launch coordinates from the extras, used for the first address lookup and for the weather
     * request.
     */
    private Double Lat, Lon;
    private String lastupdate;
    /**
     * Divisor for the interval count in the long-track branch of getSnapUrl.
     */
    private static final int PAGE_SIZE_LIMIT = 100;
    /**
     * Number of accepted stops. EarlyTracks increments it, and setlistviewRecyclerView writes it
     * into the stops counter view.
     */
    int stopcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_driver_map);
        // context and activity must be assigned before iniComponent runs, because the
        // SharedPreferences lookup, the EarlyTracks ProgressDialog field initialiser and the swipe
        // listener all use them.
        context = this;
        activity = this;
        checker = true;
        iniComponent();

    }

    /**
     * Builds a fresh layout manager and adapter over stopsList on every call and shows the stop
     * count. EarlyTracks calls it only when at least one stop was found, so stopsList is non-null
     * on that path.
     */
    public void setlistviewRecyclerView() {
        TextView stoplistscount = findViewById(R.id.stopscount);
        stoplistscount.setText(String.valueOf(stopcount));
        recyclerView = findViewById(R.id.recycler_view_stops);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DriverMapListViewAdapter(activity, stopsList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a long hint toast; the View parameter gives it the signature of a click handler.
     */
    public void toastOpen(View view) {
        Toast.makeText(this, "Sometimes data might take time to display your vehicle stats. If so, Please wait for 5 min and check again.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checker = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        checker = true;
        // The status check keeps a second loop from starting while the previous MapUpdate is
        // pending or running. If onPause and onResume both happen before the loop re-checks
        // checker, the old loop carries on, because checker is true again. mu is still null when
        // the first start found no network and its dialog has not been dismissed; nothing is
        // restarted here in that case.
        if (gpsdata != null && gpsdata && mu != null && mu.getStatus() == AsyncTask.Status.FINISHED) {
            starttrack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the MapUpdate loop at its next check; onResume starts a new one if it has ended.
        checker = false;
    }

    /**
     * Reads the launch extras, fills the header, wires every button and starts the background
     * work. It runs once from onCreate, after setContentView, because it looks up views.
     */
    public void iniComponent() {
        // The extras must be present. "lastupdate" must be a decimal integer string, since it is
        // parsed below, and "statechange" must be a number string or empty.
        Bundle data = getIntent().getExtras();
        DriverName = data.getString("drivername");
        DriverVehicleNo = data.getString("drivervehicleno");
        DriverPhone = data.getString("driverphone");
        // Lon comes from the "lat" extra and Lat from the "lon" extra; Lat is then passed as the
        // latitude to getCompleteAddressString and to the weather request.
        Lon = data.getDouble("lat");
        Lat = data.getDouble("lon");
        Log.e("#@LASTUPDATE", Lat + " " + Lon);
        boolean ignitionstatus = data.getBoolean("ignitionstatus");
        boolean engine_status = data.getBoolean("enginestate");
        statechange = data.getString("statechange");
        vtype = data.getString("vtype");
        lastupdate = data.getString("lastupdate");
        Log.e("#@LASTUPDATE", lastupdate);
        lastknown_time = lastupdate;
        // The stored token goes into the authorization header of each server request, and the
        // stored email goes into the request bodies.
        SharedPreferences sharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        authtoken = sharedPreferences.getString("AuthToken", "");
        email = sharedPreferences.getString("UserEmail", "");
        // The Geocoder lookup runs synchronously here; on any failure the header shows "No Address
        // Available!".
        Address = getCompleteAddressString(Lat, Lon);
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        gpsdata = false;
        nav_points = new LatLng(0.0, 0.0);
        ignitiondot = findViewById(R.id.ignitiondot);
        enginedot = findViewById(R.id.enginedot);
        speedmeter = findViewById(R.id.speed);
        movementdot = findViewById(R.id.movementdot);
        movingtext = findViewById(R.id.movingtext);
        last_update = findViewById(R.id.last_update);
        // Turns the epoch-seconds extra into relative text; for example, 312 seconds ago gives "5
        // min 12 sec ago".
        last_update.setText(getlastseen(Integer.parseInt(lastupdate)));
        TextView driverName = findViewById(R.id.driverName);
        driverName.setText(DriverName);
        TextView driverVehicleNo = findViewById(R.id.driverVehicleNo);
        driverVehicleNo.setText(DriverVehicleNo);
        TextView driveraddress = findViewById(R.id.driveraddress);
        driveraddress.setText(Address);
        path = new PolylineOptions();
        // mMap stays null until onMapReady runs; the map type options below and getCurrentLocation
        // depend on it being set by then.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        polypoints = new ArrayList<>();

        ImageButton back = findViewById(R.id.closebtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the map type card swaps it for the option list. Each option sets the map type
        // and swaps the card back, and a tap on the map, wired in onMapReady, also closes the
        // list.
        final CardView maptype = findViewById(R.id.maptype);
        final LinearLayout mapoptions = findViewById(R.id.mapoptions);
        maptype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maptype.setVisibility(View.GONE);
                mapoptions.setVisibility(View.VISIBLE);
            }
        });

        LinearLayout satellite_option = findViewById(R.id.satellite_option);
        satellite_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapoptions.setVisibility(View.GONE);

                maptype.setVisibility(View.VISIBLE);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            }
        });
        LinearLayout terrain_option = findViewById(R.id.terrain_option);
        terrain_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapoptions.setVisibility(View.GONE);

                maptype.setVisibility(View.VISIBLE);
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        });
        LinearLayout hybrid_option = findViewById(R.id.hybrid_option);
        hybrid_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapoptions.setVisibility(View.GONE);

                maptype.setVisibility(View.VISIBLE);
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        });


        Log.e("$$$$$$weatherate", "iniComponent: " + Lat + " " + Lon);
        Weather weather = new Weather();
        // units=metric makes the temperature Celsius, which Weather shows with a °C suffix.
        // execute() uses AsyncTask's serial executor, so this task's background work runs before
        // that of EarlyTracks and MapUpdate, which are queued the same way below.
        weather.execute("http://api.openweathermap.org/data/2.5/weather?lat=" + Lat + "&lon=" + Lon + "&appid=YOUR_OPENWEATHER_APP_ID&units=metric");


        long yourmilliseconds = System.currentTimeMillis();
        SimpleDateFormat simple1 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat simple = new SimpleDateFormat("h:mm a",
                Locale.ENGLISH);
        SimpleDateFormat simple2 = new SimpleDateFormat("ddMMM h:mm a", Locale.ENGLISH);

        // The date key is the letter "c" followed by today's date as yyyyMMdd, which gives nine
        // characters in all.
        String date = "c" + simple1.format(yourmilliseconds);
        // Body of the EarlyTracks request; JSONObject turns the map into an object with "date",
        // "email" and "mobile" keys.
        Map<String, String> msg = new HashMap<>();
        msg.put("date", date);
        msg.put("email", email);
        msg.put("mobile", DriverPhone);
        tripstate = findViewById(R.id.tripstarttext);
        tripstatetime = findViewById(R.id.timetext);
        activestate = true;
        Log.d("@##statechange", statechange);
        // An empty state change time becomes "0", so the parse below and the Double.valueOf in
        // EarlyTracks do not throw.
        if (statechange.equals("")) statechange = "0";

        // Converts seconds to milliseconds, for example "1500" to 1500000.0.
        // SimpleDateFormat.format(Object) accepts any Number as milliseconds, so the Double is
        // formatted directly.
        Double statenotime = Double.parseDouble(statechange) * 1000;
        s = simple2.format(statenotime);
        // Only when the ignition is on do the status box appear, the day's track load and polling
        // start; otherwise only the header, the weather and the navigate button are active.
        if (ignitionstatus) {
            gpsdata = true;
            RelativeLayout statusbox = findViewById(R.id.statusbox);
            statusbox.setVisibility(View.VISIBLE);
            String url = context.getString(R.string.ip) + "newtrackroutes";
            // The EarlyTracks constructor shows its progress dialog at once. Both tasks use
            // execute(), so MapUpdate's loop begins only after EarlyTracks' background download
            // returns. Any later task started with plain execute() waits until that loop ends.
            et = new EarlyTracks(msg);
            et.execute(url);
            starttrack();
            Button showevents = findViewById(R.id.showevents);
            // Shows or hides the track line and all stop markers together. EarlyTracks adds the
            // line hidden, so the first press reveals it; until the line exists the button does
            // nothing.
            showevents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (polyline != null) {
                        if (polyline.isVisible()) {
                            polyline.setVisible(false);
                            for (Marker temp : stopmarkers) {
                                temp.setVisible(false);
                            }
                            showevents.setText("Show today's events");
                            showevents.setTextColor(ContextCompat.getColor(context, R.color.green_400));
                        } else {
                            polyline.setVisible(true);
                            for (Marker temp : stopmarkers) {
                                temp.setVisible(true);
                            }
                            showevents.setText("Hide events");
                            showevents.setTextColor(ContextCompat.getColor(context, R.color.red_400));
                        }
                    }
                }
            });


        }

        // Asks for fine location on API 23 and up; if it is granted, onRequestPermissionsResult
        // adds the "You are here" marker.
        checkLocPermission();


        CardView navigate = findViewById(R.id.navigate);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: nav_points (12.5, 77.25) gives "geo:12.5,77.25?z=12&q=12.5,77.25",
                // opened in the Google Maps app package. With no fix yet, the tap does nothing.
                if (nav_points.latitude != 0 || nav_points.longitude != 0) {
                    String uri = "geo:" + nav_points.latitude + "," + nav_points.longitude + "?z=12&q=" + nav_points.latitude + "," + nav_points.longitude;
                    Log.d("nav_points", uri);
                    Uri gmmIntentUri = Uri.parse(uri);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            }
        });
        RelativeLayout statusbox = findViewById(R.id.statusbox);
        // Swiping up opens the vehicle data panel and turns the arrow from 0 to 180 degrees;
        // swiping down turns it back and hides the panel. setFillAfter keeps the arrow at its
        // final angle after each 500 ms animation.
        statusbox.setOnTouchListener(new OnSwipeTouchListener(activity) {
            final LinearLayout propLayout = findViewById(R.id.map_vehicle_data);
            ImageView x = findViewById(R.id.up_arrow);

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                propLayout.setVisibility(View.VISIBLE);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);
                x.startAnimation(rotateAnimation);
            }

            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                propLayout.setVisibility(View.VISIBLE);
                RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);
                x.startAnimation(rotateAnimation);
                propLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tap version of the swipe handlers. When the panel is visible it turns the arrow back and
     * hides the panel; otherwise it shows the panel and turns the arrow to 180 degrees.
     */
    public void map_vehicle_data(View view) {
        LinearLayout map_vehicle_data = findViewById(R.id.map_vehicle_data);
        ImageView x = findViewById(R.id.up_arrow);
        if (map_vehicle_data.getVisibility() == View.VISIBLE) {

            map_vehicle_data.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            x.startAnimation(rotateAnimation);
            map_vehicle_data.setVisibility(View.GONE);
        } else {
            map_vehicle_data.setVisibility(View.VISIBLE);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            x.startAnimation(rotateAnimation);

        }
    }

    /**
     * Below API 23 the permission is granted at install, so no request is made. When it is already
     * granted nothing happens here, and onMapReady adds the marker.
     */
    public void checkLocPermission() {
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result matters, because exactly one permission is requested; a
                // denial leaves the map without the user's marker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getCurrentLocation();

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses only cached fixes, GPS first and passive second, and requests no new one, so a device
     * without a cached fix gets no marker. If this runs before onMapReady, the
     * NullPointerException from mMap is caught and logged.
     */
    public void getCurrentLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Returns without a marker unless fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (l == null)
            l = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (l != null)
            try {
                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(l.getLatitude(), l.getLongitude()));
                marker.icon(bitmapDescriptorFromVector1(getApplicationContext(), R.drawable.ic_baseline_person_pin_24_red));
                marker.title("You are here");
                mMap.addMarker(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * Draws a drawable resource at its intrinsic size into an ARGB_8888 bitmap and wraps it as a
     * marker icon; it is used for the user's pin.
     */
    public BitmapDescriptor bitmapDescriptorFromVector1(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Reads the email again. With an active network it starts a MapUpdate against "newmap" and
     * "newmap2". Without one it shows a non-cancellable NoConnection dialog and starts the same
     * task once that dialog is dismissed, whether or not the network is back.
     */
    public void starttrack() {
        String email = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE)
                .getString("UserEmail", "");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String url = context.getString(R.string.ip) + "newmap";
            String url2 = context.getString(R.string.ip) + "newmap2";
            Map<String, String> msg = new HashMap<>();
            msg.put("mobile", DriverPhone);
            msg.put("email", email);
            mu = new MapUpdate(msg);
            mu.execute(url, url2);
        } else {
            NoConnection showConnectiondialog = new NoConnection(this);
            showConnectiondialog.show();
            showConnectiondialog.setCancelable(false);
            showConnectiondialog.setCanceledOnTouchOutside(false);

            showConnectiondialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String url = context.getString(R.string.ip) + "newmap";
                    String url2 = context.getString(R.string.ip) + "newmap2";
                    Map<String, String> msg = new HashMap<>();
                    msg.put("mobile", DriverPhone);
                    msg.put("email", email);
                    mu = new MapUpdate(msg);
                    mu.execute(url, url2);
                }

            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing checker ends the poll loop after its current pass and sleep; onStart and
        // onResume set it back.
        checker = false;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checker = false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for all other handlers, makes a tap on the map close the map type list,
        // and adds the marker for the user's cached location.
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                CardView maptype = findViewById(R.id.maptype);
                LinearLayout mapoptions = findViewById(R.id.mapoptions);
                if (mapoptions.getVisibility() == View.VISIBLE) {
                    mapoptions.setVisibility(View.GONE);
                    maptype.setVisibility(View.VISIBLE);
                }
            }
        });
        getCurrentLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checker = false;
    }

    /**
     * Asks Geocoder for one result and joins all its address lines, each followed by "\n". It
     * returns "No Address Available!" for a null list or any exception.
     */
    private String getCompleteAddressString(double lat, double lng) {
        String strAdd = "No Address Available!";
        Log.d("MM", "Canont " + lat + " " + lng);
        Geocoder geocoder = new Geocoder(DriverMap.this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Log.d("MM", "Canont " + addresses);
            // An empty list makes get(0) throw IndexOutOfBoundsException, which the catch turns
            // into the default text.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    Log.e("@#ADDRESSMM", "Canont " + returnedAddress.getAddressLine(i));
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Same rendering as bitmapDescriptorFromVector1; it is used for the stop markers.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders at a fixed 100 by 100 pixels whatever the drawable's own size, so each vehicle icon
     * comes out the same size.
     */
    public BitmapDescriptor bitmapDescriptorFromVector2(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Computes the initial great-circle bearing from the first point to the second, in degrees
     * clockwise from north, and also stores it in the bearing field. Example: from (0, 0) to (0,
     * 1), longDiff is 1 degree, y is sin(1°) and x is 0, so atan2 gives 90, which is east.
     */
    public float calculateBearing(Double lat1, Double lng1, Double lat2, Double lng2) {
        double longitude1 = lng1;
        double longitude2 = lng2;
        double latitude1 = Math.toRadians(lat1);
        double latitude2 = Math.toRadians(lat2);
        double longDiff = Math.toRadians(longitude2 - longitude1);
        double y = Math.sin(longDiff) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
        // Adding 360 before the modulo maps atan2's range of -180 to 180 onto 0 up to 360; for
        // example, -45 becomes 315.
        bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return (float) bearing;
    }

    /**
     * Turns an epoch-seconds timestamp into text. Under a week it builds units, with limits on
     * which smaller units may follow a larger one; under 2629743 seconds (about 30.4 days) it
     * gives weeks; beyond that it gives a date. Example: 5000 seconds gives 1 hr, then 23 min with
     * 20 s left; the seconds step needs minutes below 7, so the result is "1 hr 23 min ago".
     */
    private String getlastseen(int currenttimestamp) {
        int t = currenttimestamp;
        String l_s;
        long lastseen_m = System.currentTimeMillis() / 1000 - t;
        if (lastseen_m < 2629743) {

            StringBuilder currenttime = new StringBuilder();
            int days = 0, hours = 0, minutes = 0;
            if (lastseen_m < 604800) {
                if (lastseen_m >= 86400) {
                    days = (int) (lastseen_m / 86400);
                    // Example: 90000 s gives "1 day " with 3600 left. Hours are allowed because
                    // days is below 2, giving "1 hr "; minutes and seconds need days == 0, so the
                    // result is "1 day 1 hr ago".
                    if (days > 1) {
                        l_s = days + " days ";
                        currenttime.append(l_s);
                    } else {
                        l_s = days + " day ";
                        currenttime.append(l_s);
                    }
                    lastseen_m = lastseen_m % 86400;

                }
                if (lastseen_m >= 3600 && days < 2) {
                    hours = (int) (lastseen_m / 3600);
                    l_s = hours + " hr ";
                    currenttime.append(l_s);
                    lastseen_m = lastseen_m % 3600;

                }
                if (lastseen_m >= 60 && hours < 7 && days == 0) {
                    minutes = (int) (lastseen_m / 60);

                    l_s = minutes + " min ";
                    currenttime.append(l_s);
                    lastseen_m = lastseen_m % 60;
                }
                // Seconds appear only under 7 minutes with no hours or days. Zero elapsed, and
                // also a timestamp in the future, which makes the difference negative, give "Just
                // now".
                if (lastseen_m <= 59 && minutes < 7 && hours == 0 && days == 0) {
                    if (lastseen_m > 0 || minutes != 0) {
                        l_s = (lastseen_m) + " sec ";

                        currenttime.append(l_s);
                    } else {
                        l_s = "Just now";
                        return l_s;
                    }
                }
                currenttime.append("ago");

            } else {
                // Example: 1209600 s is exactly 2 weeks and gives "2 weeks ago"; 7 to 13 days give
                // "1 week ago".
                int weeks = (int) (lastseen_m / 604800);
                if (weeks > 1) {
                    l_s = weeks + " weeks ago";
                    currenttime.append(l_s);
                } else {
                    l_s = weeks + " week ago";
                    currenttime.append(l_s);
                }
            }
            return currenttime.toString();
        } else {

            // Multiplying by 1000L makes the product a long, so it does not overflow int for
            // current timestamps. The pattern uses the default locale and ends with a space.
            Date date = new Date(t * 1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy ");
            String formatted = simpleDateFormat.format(date);
            return formatted;

        }
    }

    /**
     * Builds SnapToRoad request URLs from a point list and starts a snaproad task for each one.
     * Every path returns null, and the drawing happens in snaproad.onPostExecute. Under 85 points
     * a single request with interpolate=true is sent.
     */
    public String getSnapUrl(List<LatLng> arrayList) {
        String Url = "", Snap = "";
        LatLng check = new LatLng(0, 0);
        int size = arrayList.size();
        Log.d("mamma", String.valueOf(size));
        if (size < 85) {
            Log.d("mamma", "inside onw");
            Snap = "points=";
            for (int i = 0; i < arrayList.size(); i++) {
                // != compares references, so only a repeat of the very same LatLng object is
                // skipped; equal coordinates held in separate objects are both sent. Points are
                // joined with ";" and the last one has none, as in "points=1.0,2.0;1.5,2.5".
                if (check != arrayList.get(i)) {
                    if (i == arrayList.size() - 1) {
                        Snap += arrayList.get(i).latitude + "," + arrayList.get(i).longitude;
                        check = arrayList.get(i);
                    } else {
                        Snap += arrayList.get(i).latitude + "," + arrayList.get(i).longitude + ";";
                        check = arrayList.get(i);
                    }
                }

            }

            Url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?" + Snap + "&interpolate=true&includeTruckSpeedLimit=false&IncludeSpeedLimit=false&speedUnit=MPH&travelMode=driving&key=YOUR_BING_MAPS_KEY";
            Log.e("path", Url);
            new snaproad().execute(Url);
        } else {
            Log.d("mamma", "inside two");
            int intervals = size / PAGE_SIZE_LIMIT;
            Snap = "points=";
            int u = 0;
            // Long tracks are sent in chunks of at most 71 points.
            for (int i = 0; i < arrayList.size(); i++) {
                if (check != arrayList.get(i)) {
                    // When u reaches 70, the 71st point goes in without a trailing ";", u becomes
                    // 71 and the check below sends the chunk. A 200-point list gives chunks of 71,
                    // 71 and 58. These requests carry no interpolate=true.
                    if (i == arrayList.size() - 1 || u == 70) {
                        Snap += arrayList.get(i).latitude + "," + arrayList.get(i).longitude;
                        check = arrayList.get(i);
                        Log.d("mamma", u + " " + check);
                        u++;
                    } else {
                        Snap += arrayList.get(i).latitude + "," + arrayList.get(i).longitude + ";";
                        check = arrayList.get(i);
                        Log.d("mamma", u + " " + check);
                        u++;
                    }
                }
                if (u > 70 || i == size - 1) {
                    Url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?" + Snap + "&includeTruckSpeedLimit=false&IncludeSpeedLimit=false&speedUnit=MPH&travelMode=driving&key=YOUR_BING_MAPS_KEY";

                    Log.e("path", Url);
                    new snaproad().execute(Url);
                    Snap = "points=";
                    u = 0;
                }

            }

        }

        return null;
    }

    /**
     * Fetches one snap result and draws the returned points as a new polyline. The constructor
     * shows a progress dialog, so the task must be created on the UI thread; onPostExecute
     * dismisses the dialog at its end on every path.
     */
    public class snaproad extends AsyncTask<String, String, String> {
        ProgressDialog loaddialog = new ProgressDialog(context);

        public snaproad() {
            super();
            try {
                loaddialog.setMessage("Your vehicle data is on its way..");
                loaddialog.show();
                loaddialog.setCancelable(true);

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Plain GET. Any failure is logged and yields null, which onPostExecute handles.
         */
        protected String doInBackground(String... data) {
            String jsonResult = null;
            try {
                URL url = new URL(data[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                InputStream inputStream = c.getInputStream();
                InputStreamReader inputr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputr);
                StringBuilder buff = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buff.append(line);

                }
                jsonResult = buff.toString();
                Log.d("nsn", String.valueOf(jsonResult));

            } catch (Exception e) {
                Log.d("nsn", String.valueOf(e));
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ArrayList<LatLng> snappoint = new ArrayList<>();
            snappoint.clear();
            // Expects resourceSets[0].resources[0].snappedPoints, with a coordinate in each entry.
            // A missing level causes a null dereference, which the catch logs, leaving the map
            // unchanged.
            if (result != null) {
                try {
                    PolylineOptions pn = new PolylineOptions();
                    JSONObject object = new JSONObject(result);
                    JSONArray jarray = object.optJSONArray("resourceSets");
                    JSONObject object2 = jarray.optJSONObject(0);
                    JSONArray jarray2 = object2.optJSONArray("resources");
                    JSONObject object3 = jarray2.optJSONObject(0);
                    JSONArray jarray3 = object3.optJSONArray("snappedPoints");
                    for (int i = 0; i < jarray3.length(); i++) {
                        JSONObject object4 = jarray3.optJSONObject(i);
                        JSONObject object5 = object4.optJSONObject("coordinate");
                        Double lati = object5.optDouble("latitude");
                        Double longi = object5.optDouble("longitude");
                        snappoint.add(new LatLng(lati, longi));

                    }
                    if (!snappoint.isEmpty()) {
                        pn.addAll(snappoint);
                        pn.addSpan(new StyleSpan(StrokeStyle.gradientBuilder(Color.MAGENTA, Color.BLUE).build()));
                        // addPolyline adds a new line, and the polyline field now refers to it, so
                        // the events button and later point appends act on this line rather than
                        // on an earlier one.
                        polyline = mMap.addPolyline(pn);
                        polyline.setColor(Color.BLUE);
                        polyline.setGeodesic(false);
                    }
                } catch (Exception e) {
                    Log.d("nsn", String.valueOf(e));
                }
            } else {
                Log.d("nsn", "wrong resiult@@@");
                // A null result starts a new MapUpdate through starttrack.
                starttrack();

            }
            loaddialog.dismiss();


        }
    }

    /**
     * Long-running poll loop. doInBackground returns only when checker turns false, and UI work is
     * posted through runOnUiThread, since publishProgress is never used.
     */
    public class MapUpdate extends AsyncTask<String, String, String> {
        Context c;
        JSONObject postData;

        SupportMapFragment mapFragment;

        /**
         * MapData is the map with "mobile" and "email" from starttrack; when it is null, no body
         * is written.
         */
        public MapUpdate(Map<String, String> MapData) {
            if (MapData != null) {
                postData = new JSONObject(MapData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... uri) {

            String jsonResult = null;

            LinearLayout gps_events = findViewById(R.id.gps_events);
            int i = 0;
            double latti = 0.0, lngi = 0.0;
            // These locals survive between passes. latti and lngi hold the last position sent to
            // the UI and start at 0, so any first fix other than (0, 0) counts as a change. The
            // signal and voltage values keep their last second-endpoint reading after a fall back
            // to the first endpoint.
            int engine = 0, ignition = 0, movement = 0, last_speed = 0, last_known_time = 0;
            int signal = 0, b_v = 0, e_v = 0;
            // The first endpoint is polled until the ignition is on, the second one after that.
            while (checker) {
                try {

                    // The first endpoint is used on the first pass and after any failure of the
                    // second. It returns a last_location array with the longitude at index 0 and
                    // the latitude at index 1.
                    if (i == 0) {
                        setGpsEventsStatus(false);
                        URL url = new URL(uri[0]);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setRequestMethod("POST");
                        c.setRequestProperty("authorization", authtoken);
                        c.setDoInput(true);
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json");
                        // The JSON body is written through getOutputStream before the response is
                        // read, which sends it as the POST body.
                        if (postData != null) {
                            OutputStream os = c.getOutputStream();
                            OutputStreamWriter writer = new OutputStreamWriter(os);
                            writer.write(postData.toString());
                            writer.flush();
                        }
                        c.connect();
                        InputStream inputStream = c.getInputStream();
                        InputStreamReader inputr = new InputStreamReader(inputStream);
                        BufferedReader reader = new BufferedReader(inputr);
                        StringBuilder buff = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            buff.append(line);

                        }

                        jsonResult = buff.toString();
                        Log.e("$#DRIVERMAP", " yyy  " + jsonResult);
                        JSONObject object = new JSONObject(jsonResult);
                        Object object1 = object.opt("status");
                        // With any status other than "success" the earlier values stay. On the
                        // first pass last_known_time is then still 0, so the age check below
                        // zeroes speed, ignition and movement, and the loop ends.
                        if (Objects.equals(object1, "success")) {
                            JSONObject object2 = object.optJSONObject("data");
                            JSONObject object3 = object2.optJSONObject("output");
                            JSONArray jarray2 = object3.getJSONArray("last_location");
                            Lati = Long = 0.0;
                            Long = jarray2.optDouble(0);
                            Lati = jarray2.optDouble(1);
                            if (lngi == 0) {
                                startpos = new LatLng(Lati, Long);
                            }
                            // After these two lines startpos holds the previously shown position,
                            // (0, 0) before the first fix; onProgressUpdate animates from it to
                            // endpos.
                            startpos = new LatLng(latti, lngi);
                            engine = object3.optInt("engine");
                            ignition = object3.optInt("ignition");
                            movement = object3.optInt("movement");
                            last_speed = object3.optInt("last_speed");
                            Log.d("MSG", String.valueOf(Long + 32 + Lati));
                            last_known_time = object3.optInt("last_known_time");
                            // The first endpoint gives no heading, so bearing goes back to 0.
                            bearing = 0.0f;
                        }
                    } else {
                        try {
                            URL url2 = new URL(uri[1]);
                            HttpURLConnection c2 = (HttpURLConnection) url2.openConnection();
                            c2.setRequestMethod("POST");
                            c2.setRequestProperty("authorization", authtoken);
                            c2.setDoInput(true);
                            c2.setDoOutput(true);
                            c2.setRequestProperty("Content-Type", "application/json");
                            if (postData != null) {
                                OutputStream os = c2.getOutputStream();
                                OutputStreamWriter writer = new OutputStreamWriter(os);
                                writer.write(postData.toString());
                                writer.flush();
                            }
                            c2.connect();
                            InputStream inputStream2 = c2.getInputStream();
                            InputStreamReader inputr2 = new InputStreamReader(inputStream2);
                            BufferedReader reader2 = new BufferedReader(inputr2);

                            StringBuilder buff2 = new StringBuilder();
                            String line2;
                            while ((line2 = reader2.readLine()) != null) {
                                buff2.append(line2);

                            }
                            jsonResult = buff2.toString();

                            // An empty body or any exception in this branch sets i to 0, so the
                            // next pass polls the first endpoint again instead of ending the loop.
                            if (!(jsonResult.equals(""))) {
                                setGpsEventsStatus(true);
                                Log.e("$#DRIVERMAP", " yyy  " + jsonResult);
                                JSONObject object = new JSONObject(jsonResult);
                                Object object1 = object.opt("status");
                                if (Objects.equals(object1, "success")) {
                                    JSONObject object2 = object.optJSONObject("data");
                                    JSONObject object3 = object2.optJSONObject("output");
                                    Lati = Long = 0.0;
                                    Long = object3.optDouble("lng");
                                    Lati = object3.optDouble("lat");

                                    if (lngi == 0) {
                                        startpos = new LatLng(Lati, Long);
                                    }
                                    startpos = new LatLng(latti, lngi);
                                    JSONObject obj = object3.getJSONObject("events");
                                    Log.d("MSG", String.valueOf(obj));
                                    // engine and ignition are both read from key "239" and
                                    // movement from "240"; a missing key gives 0.
                                    engine = obj.optInt("239");
                                    ignition = obj.optInt("239");
                                    movement = obj.optInt("240");
                                    signal = obj.optInt("21");
                                    b_v = obj.optInt("67");
                                    // Integer division truncates; for example, 12850 becomes 12
                                    // and 4100 becomes 4.
                                    b_v = b_v / 1000;
                                    e_v = obj.optInt("66");
                                    e_v = e_v / 1000;
                                    // Example: a reading of 4 becomes 80 and is shown as "80%";
                                    // setSignalStatus colours 66 and above green.
                                    signal = signal * 20;
                                    last_speed = object3.optInt("speed");
                                    Log.d("MSG", String.valueOf("gps" + Long + " " + Lati));
                                    last_known_time = object3.optInt("time");
                                    // Heading in degrees from the "angle" field, used when the
                                    // marker is first created.
                                    bearing = object3.optInt("angle");
                                    Log.d("##VOLTAGE##", b_v + " " + e_v);
                                }
                            } else {
                                i = 0;
                            }
                        } catch (Exception e) {
                            i = 0;
                        }
                    }

                    // Data older than an hour is treated as a parked vehicle.
                    if (System.currentTimeMillis() / 1000 - last_known_time > 3600) {
                        // Example: a last fix 4000 s old shows speed 0, and because ignition is
                        // now 0 the loop ends below.
                        last_speed = 0;
                        ignition = 0;
                        movement = 0;
                    }
                    path = new PolylineOptions();

                    // Only a changed position updates the status box, the marker and the address;
                    // an unchanged position leaves the speed and status texts as they were.
                    if (lngi != Long || latti != Lati) {
                        endpos = new LatLng(Lati, Long);
                        setStatusbox(engine, ignition, movement, last_speed);
                        onProgressUpdate(Long, Lati);
                        lngi = Long;
                        latti = Lati;
                    }
                    // While ignition reads 1, the second endpoint is polled. Otherwise checker is
                    // cleared and the loop ends after this pass, leaving the last state on screen.
                    if (ignition == 1) {
                        i = 1;
                    } else if (!mu.isCancelled()) {
                        checker = false;
                    }
                    // Runs on every pass, whether or not the position changed, so the last-seen
                    // text keeps ageing between fixes.
                    setSignalStatus(signal, b_v, e_v, last_known_time);
                    // Polls are 2.5 s apart; an interrupt lands in the catch below and ends the
                    // loop.
                    Thread.sleep(2500);
                    LatLng l = new LatLng(Lati, Long);
                } catch (Exception e) {
                    Log.d("@@EEROR@@", String.valueOf(e));
                    e.printStackTrace();
                    checker = false;

                }


            }

            return null;
        }

        public void setGpsEventsStatus(boolean action) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout gps_events = findViewById(R.id.gps_events);
                }
            });
        }

        /**
         * Posts to the UI thread. Each call first makes all six views visible and then hides any
         * pair whose value is 0, so a value that returns from 0 shows again. Signal is green from
         * 66 and orange from 33, battery green from 5 and orange from 3, external green from 10
         * and orange from 6. Any other nonzero value, including a negative one, is red.
         */
        public void setSignalStatus(final int signal, final int b_v, final int e_v, final int otherTime) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String ls = getLastseen(otherTime);
                    Log.d("##LASTSEEN##", ls);
                    last_update.setText(ls);
                    LinearLayout eventsLayout = findViewById(R.id.gps_events);
                    eventsLayout.setVisibility(View.VISIBLE);
                    TextView signal_text = findViewById(R.id.signal_text);
                    ImageView signal_icon = findViewById(R.id.signal_icon);
                    TextView bat_voltage_text = findViewById(R.id.bat_voltage_text);
                    ImageView bat_voltage_icon = findViewById(R.id.bat_voltage_icon);
                    TextView ext_voltage_text = findViewById(R.id.ext_voltage_text);
                    ImageView ext_voltage_icon = findViewById(R.id.ext_voltage_icon);
                    signal_icon.setVisibility(View.VISIBLE);
                    signal_text.setVisibility(View.VISIBLE);
                    bat_voltage_icon.setVisibility(View.VISIBLE);
                    bat_voltage_text.setVisibility(View.VISIBLE);
                    ext_voltage_icon.setVisibility(View.VISIBLE);
                    ext_voltage_text.setVisibility(View.VISIBLE);
                    if (signal >= 66) {
                        signal_icon.setColorFilter(ContextCompat.getColor(context, R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (signal >= 33) {
                        signal_icon.setColorFilter(ContextCompat.getColor(context, R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if(signal==0){
                        signal_icon.setVisibility(View.GONE);
                        signal_text.setVisibility(View.GONE);
                    } else {
                        signal_icon.setColorFilter(ContextCompat.getColor(context, R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    signal_text.setText(signal + "%");
                    if (b_v >= 5) {
                        bat_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (b_v >= 3) {
                        bat_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }  else if(b_v==0){
                        bat_voltage_icon.setVisibility(View.GONE);
                        bat_voltage_text.setVisibility(View.GONE);
                    }else {
                        bat_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    bat_voltage_text.setText(b_v + "v");
                    if (e_v >= 10) {
                        ext_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.green_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if (e_v >= 6) {
                        ext_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.orange_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else if(e_v==0){
                        ext_voltage_icon.setVisibility(View.GONE);
                        ext_voltage_text.setVisibility(View.GONE);
                    }else {
                        ext_voltage_icon.setColorFilter(ContextCompat.getColor(context, R.color.red_400), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                    ext_voltage_text.setText(e_v + "v");
                }
            });
        }

        /**
         * Posts the relative last-seen text for an epoch-seconds time to the header view.
         */
        public void setLastUpdate(final int lastupdate) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    String ls = getLastseen(lastupdate);
                    Log.d("##LASTSEEN##", ls);
                    last_update.setText(ls);
                }
            });

        }

        /**
         * Posts to the UI thread. The first dot follows engine. With ignition 1, speed 0 shows
         * "Idle" with a pause icon, and any other speed shows "Moving" and forces the first dot
         * on. The trip label switches between trip start and last activity, with s, the time fixed
         * at launch, beside it in both cases.
         */
        private void setStatusbox(final int engine, final int ignition, final int movement, final int last_speed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speedmeter.setText(String.format("%s kmph", last_speed));
                    if (engine == 0) {
                        ignitiondot.setImageResource(R.drawable.statusdotoff);
                    } else {
                        ignitiondot.setImageResource(R.drawable.statusdoton);
                    }
                    if (ignition == 1) {
                        if (last_speed == 0) {
                            movingtext.setText("Idle");
                            movementdot.setImageResource(R.drawable.ic_baseline_pause_circle_filled_24);
                        } else {
                            movingtext.setText("Moving");
                            movementdot.setImageResource(R.drawable.statusdoton);
                            ignitiondot.setImageResource(R.drawable.statusdoton);

                        }
                        tripstate.setText("This trip started at: ");

                        tripstatetime.setText(s);
                    } else {
                        movementdot.setImageResource(R.drawable.statusdotoff);
                        tripstate.setText("Last activity seen at: ");

                        tripstatetime.setText(s);


                    }

                }
            });

        }

        /**
         * Despite its name, this is a private method called directly from the worker thread, not
         * AsyncTask's progress callback. The statics and nav_points are therefore written on that
         * thread, and the map work is posted with runOnUiThread.
         */
        private void onProgressUpdate(final Double Long, final Double Lati) {
            DriverMap.Lati = Lati;
            DriverMap.Long = Long;
            LatLng startPos = new LatLng(Lati, Long);
            nav_points = new LatLng(DriverMap.Lati, DriverMap.Long);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    final LatLng startPosition = new LatLng(DriverMap.Lati, DriverMap.Long);
                    // The first fix creates the marker. Its icon follows vtype in lower case: bus,
                    // truck and bike each have their own drawable, and anything else gets the car.
                    // The marker is anchored at its centre, flat so it turns with the map and
                    // rotated to bearing, and the camera jumps to zoom 16.
                    if (userLocationMarker == null) {
                        //Create a new marker
                        MarkerOptions markerOptions = new MarkerOptions();
                        String type = vtype.toLowerCase();
                        if (type.equals("bus")) {
                            markerOptions.position(startPosition).title(DriverName).snippet(DriverVehicleNo).icon(bitmapDescriptorFromVector2(getApplicationContext(), R.drawable.bustop));
                        } else if (type.equals("truck")) {
                            markerOptions.position(startPosition).title(DriverName).snippet(DriverVehicleNo).icon(bitmapDescriptorFromVector2(getApplicationContext(), R.drawable.trucktop));
                        } else if (type.equals("bike")) {
                            markerOptions.position(startPosition).title(DriverName).snippet(DriverVehicleNo).icon(bitmapDescriptorFromVector2(getApplicationContext(), R.drawable.bike_top));
                        } else {
                            markerOptions.position(startPosition).title(DriverName).snippet(DriverVehicleNo).icon(bitmapDescriptorFromVector2(getApplicationContext(), R.drawable.ic_car));
                        }
                        userLocationMarker = mMap.addMarker(markerOptions);
                        userLocationMarker.setAnchor(0.5f, 0.5f);
                        userLocationMarker.setRotation((float) bearing);
                        userLocationMarker.setFlat(true);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 16f));
                    } else {
                        // A zero longitude at either end, as with the (0, 0) startpos before the
                        // first fix, skips the animation. Afterwards startpos takes the marker's
                        // current position, which may be mid-animation, though the worker thread
                        // overwrites startpos on its next poll.
                        if (startpos.longitude != 0.0 && endpos.longitude != 0.0) {
                            startCarAnimation(startpos, endpos);
                        }
                        startpos = userLocationMarker.getPosition();

                    }
                    // Geocodes each new position synchronously on the UI thread and refreshes the
                    // address line.
                    Address = getCompleteAddressString(DriverMap.Lati, DriverMap.Long);
                    TextView driveraddress = findViewById(R.id.driveraddress);
                    driveraddress.setText(Address);

                }

            });
        }

        /**
         * Moves the marker in a straight line over 7 s by blending the coordinates with the
         * animated fraction; at v = 0.25 between longitude 10 and 20, the marker sits at 12.5. The
         * rotation is the bearing of the whole segment on each frame. Polls are 2.5 s apart, so
         * animations for successive fixes can overlap, each setting the marker position on its own
         * frames.
         */
        private void startCarAnimation(final LatLng startPosition, final LatLng endPosition) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(7000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Float v = valueAnimator.getAnimatedFraction();

                    Double lng = v * endPosition.longitude + (1 - v) * startPosition.longitude;
                    Double lat = v * endPosition.latitude + (1 - v) * startPosition.latitude;
                    LatLng newPos = new LatLng(lat, lng);
                    userLocationMarker.setPosition(newPos);
                    userLocationMarker.setAnchor(0.5f, 0.5f);
                    userLocationMarker.setRotation(calculateBearing(startPosition.latitude, startPosition.longitude, endPosition.latitude, endPosition.longitude));

                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // When the animation ends, the end point is appended to the line once;
                    // polypoints records what was added so the same LatLng is never appended
                    // twice. Nothing is appended until EarlyTracks or snaproad has created
                    // polyline.
                    if (polypoints != null && polyline != null && !polypoints.contains(endPosition)) {
                        List<LatLng> points = polyline.getPoints();
                        polypoints.add(endPosition);
                        points.add(endPosition);
                        boolean isvisible = polyline.isVisible();
                        polyline.setPoints(points);
                        if (!isvisible) {
                            polyline.setVisible(false);
                        }

                    }
                }
            });
            valueAnimator.start();
        }

        /**
         * Same rules and outputs as the activity's getlastseen; see the examples there.
         */
        private String getLastseen(int t) {
            String l_s;
            long lastseen_m = System.currentTimeMillis() / 1000 - t;
            if (lastseen_m < 2629743) {

                StringBuilder currenttime = new StringBuilder();
                int days = 0, hours = 0, minutes = 0;
                if (lastseen_m < 604800) {
                    if (lastseen_m >= 86400) {
                        days = (int) (lastseen_m / 86400);
                        if (days > 1) {
                            l_s = days + " days ";
                            currenttime.append(l_s);
                        } else {
                            l_s = days + " day ";
                            currenttime.append(l_s);
                        }
                        lastseen_m = lastseen_m % 86400;

                    }
                    if (lastseen_m >= 3600 && days < 2) {
                        hours = (int) (lastseen_m / 3600);
                        l_s = hours + " hr ";
                        currenttime.append(l_s);
                        lastseen_m = lastseen_m % 3600;

                    }
                    if (lastseen_m >= 60 && hours < 7 && days == 0) {
                        minutes = (int) (lastseen_m / 60);

                        l_s = minutes + " min ";
                        currenttime.append(l_s);
                        lastseen_m = lastseen_m % 60;
                    }
                    if (lastseen_m <= 59 && minutes < 7 && hours == 0 && days == 0) {
                        if (lastseen_m > 0 || minutes != 0) {
                            l_s = (lastseen_m) + " sec ";

                            currenttime.append(l_s);
                        } else {
                            l_s = "Just now";
                            return l_s;
                        }
                    }
                    currenttime.append("ago");

                } else {
                    int weeks = (int) (lastseen_m / 604800);
                    if (weeks > 1) {
                        l_s = weeks + " weeks ago";
                        currenttime.append(l_s);
                    } else {
                        l_s = weeks + " week ago";
                        currenttime.append(l_s);
                    }
                }
                return currenttime.toString();
            } else {

                Date date = new Date(t * 1000L);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy ");
                String formatted = simpleDateFormat.format(date);
                return formatted;

            }
        }

        /**
         * Snaps a two-point segment. executeOnExecutor with the thread pool lets snaproad2 run
         * while MapUpdate's loop holds the serial executor, which plain execute() would wait on.
         */
        public void getSnapcoord(LatLng start, LatLng end) {
            String coord;
            coord = "points=" + start.latitude + "," + start.longitude + ";" + end.latitude + "," + end.longitude;
            String url = "https://dev.virtualearth.net/REST/v1/Routes/SnapToRoad?" + coord + "&interpolate=true&includeTruckSpeedLimit=false&IncludeSpeedLimit=false&speedUnit=MPH&travelMode=driving&key=YOUR_BING_MAPS_KEY";
            new snaproad2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        /**
         * Nothing is left to update here, since doInBackground returns null once the loop ends.
         */
        @Override
        protected void onPostExecute(String result) {


        }

    }


    /**
     * Downloads a snap result for one segment, keeps each distinct snapped point and animates the
     * marker along them, without a progress dialog.
     */
    public class snaproad2 extends AsyncTask<String, String, String> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Same formula as the activity's calculateBearing, but it does not write the bearing
         * field.
         */
        private float calculateBearing(Double lat1, Double lng1, Double lat2, Double lng2) {
            double longitude1 = lng1;
            double longitude2 = lng2;
            double latitude1 = Math.toRadians(lat1);
            double latitude2 = Math.toRadians(lat2);
            double longDiff = Math.toRadians(longitude2 - longitude1);
            double y = Math.sin(longDiff) * Math.cos(latitude2);
            double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
            return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
        }

        /**
         * Each pass starts a 3 s animation from point t-1 to point t and appends the segment end
         * to polyline when polypoints lacks it. The loop continues only while the animator it just
         * started does not report itself started and running. The marker keeps the rotation in
         * bearing, not the segment's heading. A null polyline makes getPoints throw, and the catch
         * in onPostExecute logs it.
         */
        private void showMovingCab(final ArrayList<LatLng> snappoint) throws InterruptedException {
            boolean move = true;
            int t = 1;

            while (t < snappoint.size() & move) {

                final LatLng startPosition = snappoint.get(t - 1);
                final LatLng endPosition = snappoint.get(t);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(3000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float v = valueAnimator.getAnimatedFraction();

                        Double lng = v * endPosition.longitude + (1 - v) * startPosition.longitude;
                        Double lat = v * endPosition.latitude + (1 - v) * startPosition.latitude;
                        LatLng newPos = new LatLng(lat, lng);
                        userLocationMarker.setPosition(newPos);
                        userLocationMarker.setAnchor(0.5f, 0.5f);
                        userLocationMarker.setRotation((float) bearing);

                    }
                });

                valueAnimator.start();
                t++;
                if (!polypoints.contains(endPosition)) {
                    List<LatLng> points = polyline.getPoints();
                    polypoints.add(endPosition);
                    points.add(endPosition);
                    boolean isvisible = polyline.isVisible();
                    polyline.setPoints(points);
                    if (!isvisible) {
                        polyline.setVisible(false);
                    }

                }
                if (valueAnimator.isStarted() && valueAnimator.isRunning()) {
                    move = false;
                }
            }

            userLocationMarker.setRotation((float) bearing);
        }


        protected String doInBackground(String... data) {
            String jsonResult = null;
            try {
                URL url = new URL(data[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                InputStream inputStream = c.getInputStream();

                InputStreamReader inputr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputr);
                StringBuilder buff = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buff.append(line);

                }
                jsonResult = buff.toString();
            } catch (Exception e) {
                Log.d("nsn", String.valueOf(e));
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ArrayList<LatLng> snappoint = new ArrayList<>();
            LatLng check = new LatLng(0, 0);
            snappoint.clear();
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jarray = object.optJSONArray("resourceSets");
                    JSONObject object2 = jarray.optJSONObject(0);
                    JSONArray jarray2 = object2.optJSONArray("resources");
                    JSONObject object3 = jarray2.optJSONObject(0);
                    JSONArray jarray3 = object3.optJSONArray("snappedPoints");
                    for (int i = 0; i < jarray3.length(); i++) {
                        JSONObject object4 = jarray3.optJSONObject(i);
                        int index = object4.optInt("index");
                        JSONObject object5 = object4.optJSONObject("coordinate");
                        Double lati = object5.optDouble("latitude");
                        Double longi = object5.optDouble("longitude");
                        // LatLng.equals compares coordinates, so repeated snapped points are
                        // dropped here, unlike the reference check in getSnapUrl.
                        if (!snappoint.contains(new LatLng(lati, longi))) {
                            snappoint.add(new LatLng(lati, longi));

                        }
                    }

                    showMovingCab(snappoint);
                } catch (Exception e) {
                    Log.d("nsn", String.valueOf(e));
                }
            } else {
                Log.d("nsn", "wrong resiult@@@");
            }

        }
    }

    /**
     * Fetches the current weather for the launch coordinates and shows the condition, the rounded
     * temperature and an icon. The view fields are looked up when the task is constructed, on the
     * UI thread after setContentView.
     */
    public class Weather extends AsyncTask<String, Void, String> {
        int intTemp;
        String condition, iconTag;
        TextView weather_condition = findViewById(R.id.weather_condition);
        ImageView weather_img = findViewById(R.id.weather_img);
        TextView weather_temp = findViewById(R.id.weather_temp);

        @Override
        protected void onPreExecute() {
            Log.e("pre", "onPreExecute: ");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            Log.e("back", "onPreExecute: ");

            URL appUrl = null;
            try {
                appUrl = new URL(args[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) appUrl.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(reader);
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                String jsonResult = result.toString();
                Log.e("weather json", " " + jsonResult);
                JSONObject mainObject = new JSONObject(jsonResult);
                JSONArray weatherArray = mainObject.getJSONArray("weather");
                // With several entries, the condition and icon of the last one are kept.
                for (int i = 0; i < weatherArray.length(); i++) {
                    condition = weatherArray.getJSONObject(i).getString("main");
                    iconTag = weatherArray.getJSONObject(i).getString("icon");
                }
                String temp = mainObject.getJSONObject("main").getString("temp");
                iconUrl = "http://openweathermap.org/img/w/" + iconTag + ".png";
                float t = Float.parseFloat(temp);
                // Math.round on the float, so "27.6" gives 28 and "-0.4" gives 0.
                intTemp = Math.round(t);
                Log.e("swagggg#4", "doInBackground: " + condition + "   !   " + intTemp);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("post", "onPreExecute: ");

            // If the download or parse failed, condition is null and intTemp is 0, so the
            // condition text is empty and the temperature reads "0°C".
            weather_condition.setText(condition);
            weather_temp.setText(String.valueOf(intTemp) + "°C");
            if (context != null) Glide.with(context).load(iconUrl).into(weather_img);

            super.onPostExecute(s);
        }
    }

    /**
     * Loads the day's recorded points later than the state change time, draws them as a hidden
     * polyline, marks the first point and every stop, fills the stop list and sets the starting
     * heading. The constructor shows a progress dialog, so the task must be built on the UI
     * thread.
     */
    public class EarlyTracks extends AsyncTask<String, String, String> {
        private ArrayList<LatLng> latLngs;
        SupportMapFragment mapFragment;
        ProgressDialog loaddialog = new ProgressDialog(context);
        JSONObject post;

        public EarlyTracks(Map<String, String> msgdays) {
            if (msgdays != null) {
                this.post = new JSONObject(msgdays);
            }
            loaddialog.setMessage("Your vehicle data is on its way..");
            loaddialog.show();
            loaddialog.setCancelable(true);

        }

        /**
         * POSTs the date, email and mobile body with the authorization header. A URL or I/O error
         * returns null, and the dialog is still dismissed in that case.
         */
        @Override
        protected String doInBackground(String... uri) {
            URL url = null;
            try {
                url = new URL(uri[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setDoInput(true);
                c.setDoOutput(true);
                c.setRequestProperty("authorization", authtoken);
                c.setRequestProperty("Content-Type", "application/json");
                if (post != null) {
                    OutputStream os = c.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(os);
                    writer.write(post.toString());
                    writer.flush();
                }
                c.connect();
                InputStream inputStream = c.getInputStream();
                InputStreamReader inputr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputr);
                StringBuilder buff = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buff.append(line);

                }

                return buff.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("##EARLYTRACK", " " + result);
            // The lists are recreated for each result, so stopmarkers exists once this task has
            // posted, even when no stop was found.
            latLngs = new ArrayList<>();
            stopmarkers = new ArrayList<>();
            stopsList = new ArrayList<>();
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    Object object1 = object.opt("status");
                    if (Objects.equals(object1, "success")) {
                        JSONObject object4 = object.optJSONObject("data");
                        JSONArray jarray2 = object4.optJSONArray("output");
                        driver_map_model stopmodel = new driver_map_model();
                        long stime = 0, etime = 0;
                        List<LatLng> points = new ArrayList<>();
                        MarkerOptions mo = new MarkerOptions();
                        // 210 is the hue of BitmapDescriptorFactory.HUE_AZURE.
                        Float hue = 210.0F;
                        mo.title("start");
                        mo.icon(BitmapDescriptorFactory.defaultMarker(hue));
                        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                        path.color(R.color.colorPrimaryDark);

                        // A value of (0, 0) in lastVhPoint means no point has been accepted yet;
                        // the first accepted point gets the start marker.
                        LatLng VhPoint = new LatLng(0, 0), lastVhPoint = new LatLng(0, 0);
                        Double lng = 0.0, lat = 0.0;
                        boolean isOn = false;
                        int events;
                        if (jarray2.length() != 0) {
                            int observationCount = jarray2.length();
                            double statetime = Double.valueOf(statechange);

                            Log.e("niiin", " " + statechange);
                            // prvvhpoint is the last added point, last2 the one added before it
                            LatLng prvvhpoint = null, last2 = null;
                            for (int i = 0; i < jarray2.length(); i++) {
                                JSONObject object2 = jarray2.getJSONObject(i);
                                String lati = object2.optString("lat");
                                String longi = object2.optString("lng");
                                Double t = object2.optDouble("time");
                                JSONObject events1 = object2.optJSONObject("events");
                                events = events1.optInt("239");
                                // Only points strictly later than statetime are used; both values
                                // are in epoch seconds.
                                if (t > statetime) {

                                    lat = Double.parseDouble(lati);
                                    lng = Double.parseDouble(longi);
                                    VhPoint = new LatLng(lat, lng);


                                    // VhPoint is created just above, so this reference comparison
                                    // is true for every accepted point and the block runs each
                                    // time.
                                    if (lastVhPoint != VhPoint) {
                                        if (lastVhPoint.equals(new LatLng(0, 0))) {
                                            // The title uses the point's time formatted in the
                                            // default locale: "Start: " followed by the day, the
                                            // month and the clock time.
                                            String mytime = new SimpleDateFormat("ddMMM h:mm a").format((t * 1000));
                                            mo.position(VhPoint);
                                            mo.title("Start: " + mytime);
                                            mMap.addMarker(mo);
                                            String a= getCompleteAddressString(VhPoint.latitude,VhPoint.longitude);
                                            TextView startaddress=findViewById(R.id.driverStartAddress);
                                            startaddress.setText(a);
                                        }

                                        // A stop is an ignition-off period longer than 3 minutes.
                                        if (events == 0) {
                                            // Example: off readings from time 1000 to 1250
                                            // followed by an on reading at 1300 give 300 s, above
                                            // 180, so a stop is recorded. Its model holds the
                                            // position at 1000, while the red marker goes at the
                                            // position of the reading at 1300. An off period still
                                            // open at the last point is not recorded.
                                            if (!isOn) {
                                                stime = t.longValue();
                                                stopmodel = new driver_map_model();
                                                stopmodel.setSTime(stime);
                                                stopmodel.setLatLng(VhPoint);
                                                isOn = true;
                                            }
                                        } else if (isOn) {
                                            etime = t.longValue();
                                            isOn = false;
                                            stopmodel.setETime(etime);
                                            long msa = stopmodel.getETime() - stopmodel.getSTime();
                                            if (msa > 180) {
                                                stopsList.add(stopmodel);
                                                stopcount++;
                                                Marker marker = mMap.addMarker(new MarkerOptions().position(VhPoint)
                                                        .anchor(0.5f, 0.5f)
                                                        .icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_baseline_lens_16_red)));
                                                stopmarkers.add(marker);
                                            }


                                        }
                                        // points removes duplicates by value, so a parked vehicle
                                        // that keeps reporting the same coordinates adds one
                                        // vertex; prvvhpoint and last2 move only when a vertex is
                                        // added.
                                        if (!points.contains(VhPoint)) {
                                            points.add(VhPoint);
                                            last2 = prvvhpoint;
                                            prvvhpoint = VhPoint;
                                        }
                                        lastVhPoint = VhPoint;

                                    }


                                }


                            }
                            Log.e("niiin", points.size() + " ");
                            // With no accepted points no line is drawn, the events button stays
                            // inert, and startCarAnimation appends nothing.
                            if (points.size() > 0) {
                                path.addAll(points);
                                path.addSpan(new StyleSpan(StrokeStyle.gradientBuilder(Color.MAGENTA, Color.BLUE).build()));
                                polyline = mMap.addPolyline(path);
                                polyline.setColor(Color.BLUE);
                                polyline.setGeodesic(false);
                                if (stopsList != null && stopsList.size() > 0) {
                                    setlistviewRecyclerView();
                                }
                                // The line and the stop markers start hidden; the events button
                                // reveals them.
                                polyline.setVisible(false);
                                for (Marker t : stopmarkers) {
                                    t.setVisible(false);
                                }
                            }
                            // Heading from the second-to-last vertex to the last one.
                            // onProgressUpdate uses it as the rotation if it creates the vehicle
                            // marker after this point, but the first-endpoint branch of MapUpdate
                            // resets bearing to 0.
                            if(last2!=null && prvvhpoint !=null) {
                                bearing = calculateBearing(last2.latitude, last2.longitude, prvvhpoint.latitude, prvvhpoint.longitude);
                            }


                            if (loaddialog != null) {
                                if (loaddialog.isShowing()) {
                                    loaddialog.dismiss();
                                }
                            }
                        } else {

                            if (loaddialog != null) {
                                if (loaddialog.isShowing()) {
                                    loaddialog.dismiss();
                                }
                            }

                            Log.e("##earlytrack##", "no early tracks");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Covers a null result, a non-success status and a JSON error, none of which reach the
            // dismissals above; the isShowing check keeps a second dismiss from running.
            if (loaddialog != null) {
                if (loaddialog.isShowing()) {
                    loaddialog.dismiss();
                }
            }


        }
    }
}
