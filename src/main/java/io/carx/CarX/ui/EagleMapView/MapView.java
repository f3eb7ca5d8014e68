/*
 * Shows a live map of the user's vehicles alongside a horizontal, snapping list of vehicle cards.
 * Each onStart reads credentials and the stored vehicle list from shared preferences, checks
 * connectivity and starts a DownloadTask on its own thread. The task first posts to one endpoint
 * to build the card list, filtered against the stored vehicles. It then polls a second endpoint
 * about every 6 s to refresh position, ignition, movement and speed. Every pass hands results to
 * the UI thread, which updates the cards, the dot indicator, the active and inactive counts, and
 * one map marker per card, either placing it or animating it. The loop stops when a lifecycle
 * callback clears checker or a newer callTask replaces runningTask.
 */
package io.carx.CarX.ui.EagleMapView;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapView extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {


    /**
     * Built once in onCreate from a custom layout. It is shown by each DownloadTask constructor
     * and dismissed after the first list parses or when the loop ends.
     */
    AlertDialog loaddialog;
    Activity activity;
    EagleMapAdapter adapter;
    String authtoken;
    /**
     * Stays null until onMapReady runs. setMarker adds no markers while it is null, so a list that
     * arrives before the map is ready gets its markers on a later poll.
     */
    private GoogleMap mMap;
    /**
     * Loop condition for the background task. onStart and onResume set it true; onPause, onStop,
     * onDestroy and onBackPressed set it false, so a task started in one onStart ends soon after
     * the activity leaves the foreground.
     */
    boolean checker = true;
    private String acckey;
    RecyclerView recyclerView;
    /**
     * Card data for the list and the markers. The first request builds it, later polls update its
     * entries in place, and the adapter holds the same list.
     */
    ArrayList<EagleMap_model> cardetails;
    ArrayList<EagleMap_model> tempcardetails;
    /**
     * Decoded with Gson from the "myvehicles" preference and used only for filtering.
     * isVehicleActive tolerates null here; isVehicleActive2 iterates it directly.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    private TextView activecarcount, inactivecarcount;
    /**
     * Epoch seconds. It feeds the request date, the one-hour staleness checks and the last-seen
     * text, and each poll refreshes it.
     */
    private long timenow;
    /**
     * Identifies the newest task. A loop whose own reference no longer matches exits at its next
     * check, so at most one task keeps polling after callTask runs again.
     */
    private volatile DownloadTask runningTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mapview);
        activity = this;
        View customLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customLayout);
        loaddialog = builder.create();
        Tools.getInternetState(activity);
    }

    /**
     * Runs on every onStart. Each return to the foreground therefore re-reads preferences,
     * requests the map again and, through callTask, starts a fresh task that supersedes the old
     * one.
     */
    public void initComponent() {
        timenow = System.currentTimeMillis() / 1000;
        activecarcount = findViewById(R.id.activecarcount);
        inactivecarcount = findViewById(R.id.inactivecarcount);

        recyclerView = findViewById(R.id.infobox);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives asynchronously and may come after the first download pass has
        // finished.
        mapFragment.getMapAsync(this);



        //region Credential
        SharedPreferences sh = getSharedPreferences("IDvalue", MODE_PRIVATE);
        authtoken = sh.getString("AuthToken", "");
        acckey = sh.getString("acckey", "");
        String tempmyvehicles = sh.getString("myvehicles", "");
        Gson gson = new Gson();
        Type mytempvehicles = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // The TypeToken keeps the generic element type, so Gson builds vehicledetails_output_model
        // objects rather than generic maps.
        allvehicles = gson.fromJson(tempmyvehicles, mytempvehicles);
        //endregion

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When offline, a dialog that cannot be cancelled by the back key or an outside touch is
        // shown, and callTask runs only once that dialog is dismissed.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            callTask();
        } else {
            NoConnection dialog = new NoConnection(this);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(dialogInterface -> callTask());
        }

    }

    /**
     * Click handler that takes the clicked view; it routes through onBackPressed, which also
     * clears checker.
     */
    public void backbtn(View view) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checker must be true before initComponent starts the task, or the new loop would exit on
        // its first check.
        checker = true;
        initComponent();
    }

    @Override
    protected void onResume() {
        checker = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        checker = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checker = false;
    }

    @Override
    protected void onStop() {
        checker = false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checker = false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Marker taps go to onMarkerClick below.
        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * Builds the request body from acckey and a date of "c" followed by the yyyyMMdd digits of
     * timenow. It then starts one DownloadTask on a new single-thread executor.
     */
    public void callTask() {

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");


        // timenow holds seconds, while SimpleDateFormat.format treats a number as milliseconds,
        // hence the factor of 1000.
        String date = dateformat.format(timenow * 1000L);
        date = 'c' + date;
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        params.put("date", date);


        // Both endpoints share the base address resource. url1 is used for the first list request
        // and url2 for every later poll.
        String url1 = getString(R.string.ip) + "birdview3";
        String url2 = getString(R.string.ip) + "birdview4";

        ExecutorService service = Executors.newSingleThreadExecutor();
        DownloadTask task = new DownloadTask(params, url1, url2);
        // Set before execute so that the loop condition runningTask == this already holds on the
        // task's first check.
        runningTask = task;
        service.execute(task);
    }

    /**
     * Background loop that first loads the vehicle list and then keeps polling positions. All view
     * work is posted to the UI thread through runOnUiThread.
     */
    public class DownloadTask implements Runnable {
        JSONObject postData;
        private final String[] urls;
        /**
         * Indexed in step with cardetails: marker[i] belongs to card i. It is allocated once per
         * task after the first list parse.
         */
        Marker[] marker = null;
        /**
         * false until the first list parses successfully; it chooses urls[0] or urls[1] and the
         * parsing branch.
         */
        boolean init = false;

        /**
         * Runs on the caller's thread, which must be the UI thread because it shows the dialog.
         * Null params mean no request body is written.
         */
        public DownloadTask(Map<String, String> params, String... urls) {
            if (params != null) {
                postData = new JSONObject(params);
            }
            this.urls = urls;
            loaddialog.setMessage(getString(R.string.newvehfrg_loading));
            loaddialog.show();
            loaddialog.setCancelable(true);
        }

        @Override
        public void run() {
            try {
                // Exceptions are only logged, so a failure outside the loop's own catches ends the
                // task silently.
                doInBackground(urls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void doInBackground(String... urls) {
            URL obj;
            int markercount = 0;

            // Runs until a lifecycle callback clears checker or a newer task replaces this one. The first pass requests the vehicle
            // list. Once that list has parsed, init switches every later pass to the position
            // poll, repeated about every 6 s.
            while (checker && runningTask == this) {

                try {
                    // the first request loads the vehicle list, later ones poll live positions
                    if (!init) {
                        obj = new URL(urls[0]);
                    } else {
                        obj = new URL(urls[1]);
                    }
                } catch (Exception e) {
                    Log.d("@@EEROR@@", String.valueOf(e));
                    e.printStackTrace();
                    checker = false;
                    continue;
                }

                try {
                    // Each pass opens a new POST connection carrying the stored auth token and the
                    // same JSON body.
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("authorization", authtoken);
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    if (postData != null) {
                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        wr.write(postData.toString());
                        wr.flush();
                    }

                    con.connect();
                    InputStreamReader in = new InputStreamReader(con.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder result = new StringBuilder();

                    String line;

                    // Lines are joined without separators, which is fine for JSON.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String res = result.toString();
                    Log.e("$#DRIVERMAP"," yyy  "+res);

                    JSONObject mainobj = new JSONObject(res);
                    // Only a "success" status is processed. Any other reply makes the loop repeat
                    // at once, with no 6 s pause, because the sleep sits inside the poll branch.
                    if (Objects.equals(mainobj.opt("status"), "success")) {
                        JSONObject data = mainobj.optJSONObject("data");
                        JSONArray response3 = data.optJSONArray("output");

                        // Poll branch. It updates existing cards in place and never adds or
                        // removes any.
                        if (init) {
                            Log.e("hhahhah2", " " + response3.length());

                            timenow = System.currentTimeMillis() / 1000;
                            int activecar = 0;

                            // Each output entry is matched to cards by comparing its "_id" with
                            // the card's carId, so a poll entry with no matching card is ignored.
                            for (int i = 0; i < response3.length(); i++) {
                                JSONObject tempickp = response3.optJSONObject(i);
                                int tempid = tempickp.optInt("_id");
                                for (int j = 0; j < cardetails.size(); j++) {
                                    // The live fix is read from the object nested under "carId",
                                    // not from the entry itself.
                                    JSONObject lastlocation = tempickp.optJSONObject("carId");
                                    if (tempid == cardetails.get(j).getCarId()) {
                                        int date = 0;
                                        double lat = 0;
                                        double lng = 0;
                                        int ignition = 0;
                                        int movement = 0;
                                        int speed = 0;

                                        date = lastlocation.optInt("time");
                                        lat = lastlocation.optDouble("lat");
                                        lng = lastlocation.optDouble("lng");
                                        // Unlike the opt reads, getInt throws when "speed" is
                                        // missing. The outer catch then abandons the rest of the
                                        // pass, and the 6 s sleep is skipped.
                                        speed = lastlocation.getInt("speed");

                                        JSONObject events = lastlocation.optJSONObject("events");
                                        ignition = events.optInt("239");
                                        movement = events.optInt("240");

                                        // A fix older than one hour forces ignition and movement
                                        // to 0. For example, timenow minus time equal to 4000 s is
                                        // over 3600, so the car counts as inactive.
                                        if (timenow - date > 3600L) {
                                            ignition = 0;
                                            movement = 0;
                                        }
                                        cardetails.get(j).setDate(String.valueOf(date));
                                        cardetails.get(j).setIgnition(ignition);
                                        cardetails.get(j).setMovement(movement);
                                        cardetails.get(j).setSpeed(speed);
                                        LatLng location = new LatLng(lat, lng);
                                        cardetails.get(j).setLocation(location);


                                        // setStatusbox runs once per matched card, so a poll posts
                                        // one list refresh per match.
                                        if (ignition == 1) activecar++;
                                        setStatusbox();
                                    }
                                }


                            }
                            tempcardetails = cardetails;
                            // Inactive is markercount minus activecar, where markercount comes
                            // from the first pass. With 10 markers and 3 running cars, the counts
                            // read 3 and 7.
                            setMarker(markercount, cardetails, activecar, markercount - activecar);

                            Thread.sleep(6000);
                        } else {

                            try {
                                // Fresh lists are built for the first load; markercount is reset
                                // because it sizes the marker array.
                                cardetails = new ArrayList<>();
                                tempcardetails = new ArrayList<>();
                                Log.e("hhahhah", res);
                                markercount = 0;

                                String date;
                                int activecar = 0;

                                // requireNonNull throws when "output" is missing. The inner catch
                                // swallows it and init stays false, so the next pass requests the
                                // list again.
                                for (int m = 0; m < Objects.requireNonNull(response3).length(); m++) {
                                    JSONObject mainobj2 = response3.getJSONObject(m);
                                    String name = mainobj2.optString("name");
                                    int cid = mainobj2.optInt("carId");
                                    // markercount counts every entry that passes the carId check,
                                    // while a card is added only if the vehicle-name check also
                                    // passes. The marker array can therefore be longer than
                                    // cardetails, and setMarker checks cardetails.size() before
                                    // indexing.
                                    if (isVehicleActive(cid)) {
                                        markercount++;
                                        String car = mainobj2.optString("vehicle");
                                        int time = mainobj2.optInt("last_known_time");
                                        date = getLastseen(time);
                                        String vtype = mainobj2.optString("vtype").equals("") ? "Unknown" : mainobj2.optString("vtype");
                                        LatLng latLng;
                                        // last_location is read as a [lng, lat] array. A null
                                        // value, a non-array value or a null first element gives
                                        // (0, 0), which setMarker treats as having no position.
                                        // For example, [77.5, 12.9] gives lat 12.9 and lng 77.5.
                                        if (!mainobj2.isNull("last_location")) {

                                            if (!(mainobj2.get("last_location") instanceof JSONArray)) {
                                                latLng = new LatLng(0, 0);
                                            } else {
                                                JSONArray lll = mainobj2.getJSONArray("last_location");
                                                double lat, lng;
                                                if (lll.isNull(0)) {
                                                    lng = 0.0;
                                                    lat = 0.0;
                                                } else {
                                                    lng = lll.optDouble(0);
                                                    lat = lll.optDouble(1);
                                                }
                                                latLng = new LatLng(lat, lng);
                                            }
                                        } else {
                                            latLng = new LatLng(0, 0);
                                        }
                                        int ignition = mainobj2.optInt("ignition");
                                        // Same one-hour staleness rule as the poll branch, applied
                                        // to last_known_time.
                                        if (timenow - time > 3600) ignition = 0;
                                        int speed = mainobj2.optInt("last_speed");
                                        int movement = mainobj2.optInt("movement");
                                        if (ignition == 1) {
                                            activecar++;
                                        }
                                        EagleMap_model tempcar = new EagleMap_model();
                                        tempcar.setName(name);
                                        tempcar.setVehicle(car);
                                        tempcar.setDate(date);
                                        tempcar.setLocation(latLng);
                                        tempcar.setCarId(cid);
                                        tempcar.setVtype(vtype);
                                        tempcar.setIgnition(ignition);
                                        tempcar.setMovement(movement);
                                        tempcar.setSpeed(speed);

                                        if (isVehicleActive2(car)) cardetails.add(tempcar);


                                    }
                                }
                                // Allocated only when still null. Its length is fixed by the first
                                // successful parse for the life of this task.
                                if (marker == null) marker = new Marker[markercount];
                                setStatusbox();
                                tempcardetails = cardetails;
                                // Here inactive is the total number of output entries minus
                                // activecar, so entries filtered out above also count as inactive.
                                setMarker(markercount, cardetails, activecar, response3.length() - activecar);
                                if (loaddialog.isShowing()) loaddialog.dismiss();
                                // Set only after the whole list has parsed without error; every
                                // later pass uses the poll endpoint.
                                init = true;

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Makes sure the dialog does not stay up when the loop ends before the first list has
            // parsed.
            if (loaddialog.isShowing()) loaddialog.dismiss();

        }

        /**
         * Returns true when any stored vehicle with this exact name is neither "suspended" nor has
         * an amc_status of "expired". The scan does not stop at the first match.
         */
        private boolean isVehicleActive2(String vh) {
            boolean flag = false;
            for (vehicledetails_output_model vehicle : allvehicles) {
                if (vehicle.getVehicle().equals(vh)) {
                    if (!vehicle.getStatus().equals("suspended")) {
                        if (!vehicle.getAmc_status().equals("expired")) {
                            flag = true;
                        }
                    }
                }
            }
            return flag;
        }

        /**
         * On the first call it wires the list: a horizontal layout manager, a pager snap helper so
         * one card settles at a time, and an adapter holding the current cardetails, marker array
         * and map. Later calls only notify the adapter of changed data.
         */
        private void setStatusbox() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {

                        LinearLayoutManager mhorizontal = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

                        PagerSnapHelper snapHelper = new PagerSnapHelper();

                        snapHelper.attachToRecyclerView(recyclerView);
                        recyclerView.setLayoutManager(mhorizontal);

                        adapter = new EagleMapAdapter(activity, cardetails, marker, mMap);


                        recyclerView.setAdapter(adapter);
                        final DotsIndicatorView dotsIndicatorView = findViewById(R.id.dots_indicator);
                        // The dot count is taken once, when the adapter is created.
                        dotsIndicatorView.setNumDots(adapter.getItemCount());

                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // The first visible card sets the highlighted dot, so the dot
                                // follows the card that is snapping into view.
                                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                        .findFirstVisibleItemPosition();
                                dotsIndicatorView.setCurrentPosition(firstVisiblePosition);
                            }
                        });


                    } else {
                        synchronized (adapter) {
                            synchronized (cardetails) {
                                cardetails.notifyAll();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }
        /**
         * Draws the vector drawable into an 80 by 80 pixel ARGB bitmap, because a vector resource
         * cannot be given to a marker directly.
         */
        private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {
            int desiredWidth = 80;
            int desiredHeight = 80;

            Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);
            vectorDrawable.setBounds(0, 0, desiredWidth, desiredHeight);

            Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);

            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }


        /**
         * Runs on the UI thread. It fills empty marker slots for cards that have a real position,
         * starts a move animation for markers whose card position has changed, and updates the two
         * count labels. The camera is fitted only around markers added in this call, so later
         * polls that only move markers leave the camera where it is.
         */
        private void setMarker(int markercount, ArrayList<EagleMap_model> cardetails, int activecar, int inactivecar) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            runOnUiThread(() -> {
                activecarcount.setText(String.valueOf(activecar));
                inactivecarcount.setText(String.valueOf(inactivecar));
                for (int i = 0; i < markercount; i++) {
                    // A new marker needs an empty slot, a card at that index, a ready map and a
                    // position other than (0, 0).
                    if (marker[i] == null && cardetails.size() > i && mMap != null) {
                        if (cardetails.get(i).getLocation().latitude != 0 || cardetails.get(i).getLocation().longitude != 0) {


                            MarkerOptions markerOptions =setMarkerType(cardetails.get(i),cardetails.get(i).getLocation());
                            builder.include(cardetails.get(i).getLocation());
                            marker[i] = mMap.addMarker(markerOptions);
                        }
                    } else if (marker[i] != null && cardetails.size() > i) {
                        LatLng latLng = marker[i].getPosition();
                        if (!latLng.equals(cardetails.get(i).getLocation())) {

                           if(cardetails.get(i).getIgnition()==1) marker[i].setAlpha(1.0f);else  marker[i].setAlpha(10f);
                            startCarAnimation(latLng, cardetails.get(i).getLocation(), i);
                            cardetails.get(i).setLocation(latLng);
                        }
                    }
                }

                LatLngBounds bounds = null;
                try {
                    bounds = builder.build();

                } catch (Exception e) {
                    // no position was included in the builder
                }
                if (bounds != null) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;

                     // Padding is 10 % of the screen width; on a 1080 px wide screen that is 108
                     // px around the bounds.
                     int padding = (int) (width * 0.10);

                    // Animate camera to the calculated bounds
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

                    // newLatLngBounds with explicit width and height uses the display size given
                    // here, not the map view's measured size.
                    mMap.animateCamera(cameraUpdate);
                }
            });


        }

        /**
         * Chooses the icon from the trimmed, lower-cased vtype: truck, bike, bus and tractor have
         * their own icons, and any other value, including "Unknown", gets the car icon. Markers
         * with ignition 0 get an alpha setting, and running ones get zIndex 3 so they draw above
         * the others.
         */
        public MarkerOptions setMarkerType(EagleMap_model data, LatLng latLng) {

            MarkerOptions temp = new MarkerOptions();
            String vtype = data.getVtype().trim().toLowerCase();
            if (data.getIgnition() == 0) {

                switch (vtype) {

                    case "truck":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.trucktop))
                                .flat(true)
                                .alpha(10)
                                .title(data.getVehicle());
                        break;
                    case "bike":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.bike_top))
                                .flat(true)
                                .alpha(10)
                                .title(data.getVehicle());
                        break;
                    case "bus":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.bustop))
                                .flat(true)
                                .alpha(10)
                                .title(data.getVehicle());
                        break;
                    case "tractor":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.tractortop))
                                .flat(true)
                                .alpha(10)
                                .title(data.getVehicle());
                        break;
                    default:
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.ic_car))
                                .flat(true)
                                .alpha(10)
                                .title(data.getVehicle());
                        break;
                }
            } else {

                switch (vtype) {

                    case "truck":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.trucktop))
                                .flat(true)
                                .zIndex(3)
                                .title(data.getVehicle());
                        break;
                    case "bike":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.bike_top))
                                .flat(true)
                                .zIndex(3)
                                .title(data.getVehicle());
                        break;
                    case "bus":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.bustop))
                                .flat(true)
                                .zIndex(3)
                                .title(data.getVehicle());
                        break;
                    case "tractor":
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.tractortop))
                                .flat(true)
                                .zIndex(3)
                                .title(data.getVehicle());
                        break;
                    default:
                        temp.position(latLng)
                                .icon(bitmapDescriptorFromVector(getApplicationContext(),R.drawable.ic_car))
                                .flat(true)
                                .zIndex(3)
                                .title(data.getVehicle());
                        break;
                }
            }
            return temp;
        }

        /**
         * Moves marker[index] from start to end over 3 s with a linear interpolator. On every
         * frame it updates the position, centres the anchor and rotates the icon to face the
         * direction of travel.
         */
        private void startCarAnimation(LatLng startPosition, LatLng endPosition, int index) {
            if (startPosition != endPosition) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(3000); // Set the total duration of the animation
                valueAnimator.setInterpolator(new LinearInterpolator()); // Use a linear interpolator

                valueAnimator.addUpdateListener(animation -> {
                    float fraction = animation.getAnimatedFraction();
                    // Straight-line interpolation in degrees; at fraction 0.5 the marker sits at
                    // the midpoint of the two coordinates.
                    double lng = endPosition.longitude * fraction + startPosition.longitude * (1 - fraction);
                    double lat = endPosition.latitude * fraction + startPosition.latitude * (1 - fraction);
                    LatLng newPosition = new LatLng(lat, lng);

                    marker[index].setPosition(newPosition);
                    marker[index].setAnchor(0.5f, 0.5f);
                    marker[index].setRotation(calculateBearing(startPosition, endPosition));
                });
                valueAnimator.start();
            }
        }

        /**
         * Computes the initial great-circle bearing from start to end. Example: from (0, 0) to (0,
         * 1) gives y = sin(1°) and x = 0, so atan2 is 90°, due east.
         */
        private float calculateBearing(LatLng startPosition, LatLng endPosition) {
            double deltaLongitude = Math.toRadians(endPosition.longitude - startPosition.longitude);
            double lat1 = Math.toRadians(startPosition.latitude);
            double lat2 = Math.toRadians(endPosition.latitude);

            double y = Math.sin(deltaLongitude) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLongitude);
            double bearing = Math.atan2(y, x);

            // Convert the angle in radians to degrees
            bearing = Math.toDegrees(bearing);
            // atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps this to 0
            // to 360, so -90 becomes 270.
            bearing = (bearing + 360) % 360;

            return (float) bearing;
        }

        /**
         * Turns the age timenow minus time into text. Ages of 7 days (604800 s) or more give whole
         * weeks, and ages of 2629743 s, about 30.4 days, or more give a "dd MMM yyyy " date.
         * Shorter ages combine days, hours, minutes and seconds, with the finer units dropped once
         * coarser ones are present.
         */
        private String getLastseen(int time) {
            boolean second = false;
            String date1;
            long temptime = timenow - time;
            if (temptime < 2629743L) {
                StringBuilder timer = new StringBuilder();
                int tdays = 0;
                int thrs = 0;
                int tmimns = 0;
                if (temptime < 604800L) {

                    // Example: an age of 90061 s gives "1 day ". The remainder, 3661 s, then adds
                    // "1 hr ", and minutes and seconds are skipped because tdays is not 0, giving
                    // "1 day 1 hr ago".
                    if (temptime > 86400L) {
                        tdays = (int) (temptime / 86400);
                        if (tdays > 1) {
                            timer.append(tdays);
                            timer.append(" days ");
                        } else {
                            timer.append(tdays);
                            timer.append(" day ");
                        }
                        temptime = temptime % 86400L;
                    }

                    if (temptime > 3600L && tdays < 2) {
                        thrs = (int) (temptime / 3600);
                        timer.append(thrs);
                        timer.append(" hr ");
                        temptime = temptime % 3600L;

                    }
                    // Example: an age of 125 s gives "2 min " with a remainder of 5 s. The seconds
                    // step then adds "5 sec ", giving "2 min 5 sec ago".
                    if (temptime > 60 && thrs < 7 && tdays == 0) {
                        tmimns = (int) (temptime / 60);
                        timer.append(tmimns);
                        timer.append(" min ");
                        temptime = temptime % 60;

                    }
                    if (temptime < 60 && tmimns < 7 && thrs == 0 && tdays == 0) {
                        // An age of 0, or a negative age from a time later than timenow, falls
                        // here and yields "Just now".
                        if (temptime > 0) {
                            timer.append(temptime);
                            timer.append(" sec ");
                        } else {
                            second = true;
                        }
                    }
                    timer.append("ago");
                    if (second) {
                        date1 = "Just now";
                    } else {
                        date1 = new String(timer);
                    }
                } else {
                    // tdays holds weeks here; for example, 700000 s divided by 604800 gives 1, and
                    // the text is "1 week ago".
                    tdays = (int) (temptime / 604800);
                    if (tdays > 1) {
                        timer.append(tdays);
                        timer.append(" weeks ago");
                    } else {
                        timer.append(tdays);
                        timer.append(" week ago");
                    }
                    date1 = new String(timer);
                }
            } else {
                Date date = new Date(time * 1000L);
                SimpleDateFormat jdf = new SimpleDateFormat("dd MMM yyyy ");
                date1 = jdf.format(date);
            }
            return date1;
        }

    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {

        String name = marker.getTitle();
        String snippet = marker.getSnippet();
        int pos = 0;
        for (EagleMap_model vh : cardetails) {
            if (vh.getVehicle().equals(name)) recyclerView.scrollToPosition(pos);
            pos++;
        }
        Log.d("hyahhay", name);
        return false;
    }

    /**
     * Returns true when any stored vehicle with this carId is not "suspended". It returns false
     * when the stored list is null, which makes the first pass add no vehicles.
     */
    private boolean isVehicleActive(int cid) {
        boolean flag = false;
        if (allvehicles != null) {
            for (vehicledetails_output_model vehicle : allvehicles) {
                if (vehicle.getCarId() == cid) {
                    if (!vehicle.getStatus().equals("suspended")) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }
}
