/*
 * Shows a driving route between two places on a map, with markers and totals for the toll plazas
 * on it. onCreate reads a serialized list of toll records and the origin and destination from the
 * intent, sums the cash and FASTag amounts into the summary views, and starts both the map load
 * and the route request. generateRoute fetches Directions JSON on a worker thread, decodes every
 * step's polyline into allpoints and passes it to generatePolyline. The map and the route can
 * arrive in either order, so routeReady and mMap, both touched only on the main thread, let
 * whichever arrives last draw the line. onMapReady then adds the markers, fits the camera and
 * builds the toll list through generateInfo.
 */
package io.carx.CarX.ui.tollCostApi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TollMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Plain strings from the intent extras, joined into the request URL exactly as given.
     */
    String origin, destination;
    private GoogleMap mMap;
    Activity activity;
    /**
     * Filled on the route worker thread; it is read on the main thread only after generatePolyline
     * has posted to it.
     */
    ArrayList<LatLng> allpoints = new ArrayList<>();
    /**
     * Set only inside runOnUiThread. It tells onMapReady that allpoints is complete and can be
     * drawn.
     */
    private boolean routeReady;
   /**
    * Static, so the list set by the latest onCreate is the one that onMapReady and generateInfo
    * read.
    */
   public static ArrayList<Toll_res> filelist;
    /**
     * One marker per record that has both coordinates, in list order. It is shared with the list
     * adapter together with mMap.
     */
    ArrayList<Marker> markers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme gives no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.activity_toll_map);
        activity = this;

        Tools.getInternetState(this);
        // The extra must hold an ArrayList of Toll_res, or the cast fails.
        filelist = (ArrayList<Toll_res>) getIntent().getSerializableExtra("datasend");
        origin = Objects.requireNonNull(getIntent().getExtras()).getString("ORIGIN");
        destination = getIntent().getExtras().getString("DESTINATION");
        String vehType = getIntent().getStringExtra("TOLL_VEH_TYPE");
        String tripType = getIntent().getStringExtra("TRIP_TYPE");

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
        TextView normaltoll = findViewById(R.id.map_normal_toll);
        TextView fasttag = findViewById(R.id.map_fastag_toll);
        TextView toll_count = findViewById(R.id.map_toll_count);
        TextView vehtype = findViewById(R.id.tollmap_veh_type);
        TextView triptype = findViewById(R.id.tollmap_trip_type);
        TextView toll_counts = findViewById(R.id.tollmap_toll_count);

        // The totals are filled only for a non-empty list. Otherwise the summary views keep their
        // layout text.
        if (filelist.size() != 0) {
            int normalsum = 0;
            double fasttagsum = 0.0;
            int tollcount = 0;
            for (int i = 0; i < filelist.size(); i++) {
                Log.e("cost", filelist.get(i).getNormalToll() + " " + filelist.get(i).getFastTagToll());
                // A record missing either amount is skipped entirely, so tollcount counts only
                // priced plazas. Example: ("100","75.5") and ("50","37.5") give 150, 113.0 and 2.
                // The cash amount must be an integer string, because parseInt throws on "100.5".
                if (filelist.get(i).getNormalToll() != null && filelist.get(i).getFastTagToll() != null) {
                    normalsum = normalsum + Integer.parseInt(filelist.get(i).getNormalToll());
                    fasttagsum = fasttagsum + Double.parseDouble(filelist.get(i).getFastTagToll());
                    tollcount = tollcount + 1;
                }

            }
            normaltoll.setText(normalsum + getString(R.string.Rs));
            fasttag.setText(fasttagsum + getString(R.string.Rs));
            toll_count.setText(String.valueOf(tollcount));
            vehtype.setText(vehType);
            triptype.setText(tripType);
            toll_counts.setText(tollcount + " tolls");
        }

        // Runs after getMapAsync has been requested, so the map callback and the route result can
        // finish in either order.
        generateRoute();
        CardView hide = findViewById(R.id.detailslay);
        LinearLayout details = findViewById(R.id.tollinfos);
        // Tapping the card shows the details panel when it is hidden, and hides it otherwise.
        hide.setOnClickListener(v -> {
            if (details.getVisibility() == View.GONE) {
                details.setVisibility(View.VISIBLE);
            } else {
                details.setVisibility(View.GONE);
            }

        });
    }


    /**
     * Builds one Directions request from origin and destination and runs it off the main thread.
     * Decoded points are appended to allpoints, not replacing it, so a second call would add to
     * the old route.
     */
    private void generateRoute() {
        Log.e("Result", "This is result " + origin + " " + destination);
        try {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder()
                    .url("https://maps.googleapis.com/maps/api/directions/json?origin="
                            + origin + "&destination=" + destination + "&mode=driving&key="
                            + "YOUR_MAPS_API_KEY")
                    .build();

            // OkHttp's execute() blocks, and Android forbids network calls on the main thread, so
            // the request runs on a plain thread.
            new Thread(() -> {
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject jsonObject = new JSONObject(Objects.requireNonNull(response.body()).string());

                        // Only the first route and its first leg are used. If "routes" is empty,
                        // optJSONObject returns null and the next call throws, which the catch
                        // below absorbs.
                        JSONArray stepsarr = jsonObject.getJSONArray("routes").optJSONObject(0)
                                .optJSONArray("legs").optJSONObject(0).getJSONArray("steps");


                        // Each step carries its own encoded polyline. Decoding them in order and
                        // concatenating them gives the whole leg as one list of points.
                        for (int i = 0; i < stepsarr.length(); i++) {
                            JSONObject child = stepsarr.optJSONObject(i);
                            JSONObject polyline = child.optJSONObject("polyline");
                            String pointss = Objects.requireNonNull(polyline).optString("points");
                            allpoints.addAll(PolyUtil.decode(pointss));
                        }
                        generatePolyline(allpoints);
                        Log.e("allpoints", allpoints+" ");
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generatePolyline(ArrayList<LatLng> allpoints) {
        // Map objects may only be changed on the main thread, hence runOnUiThread.
        // If the map is not ready yet, onMapReady draws the route instead.
        activity.runOnUiThread(() -> {
            routeReady = true;
            if (mMap != null) {
                mMap.addPolyline(new PolylineOptions().addAll(allpoints));
            }
        });
    }

    /**
     * Keeps the records that have both amounts, a latitude and a name; longitude is not checked.
     * Records are filtered, not de-duplicated. The survivors feed the RecyclerView adapter.
     */
    private void generateInfo() {
        ArrayList<Toll_res> distinctArray = new ArrayList<>();
        for (Toll_res res : filelist) {
            if (res.getNormalToll() != null && res.getFastTagToll() != null) {
                if (res.getLatitude() != null && res.getTollName() != null) {
                    distinctArray.add(res);
                }
            }
        }
        if (distinctArray.size() != 0) {
            RecyclerView data = findViewById(R.id.toll_final_adapter);
            // Called from onMapReady, so mMap is already set when the adapter receives it.
            TollCostAdapter adapter = new TollCostAdapter(activity, distinctArray, markers, mMap);
            data.setLayoutManager(new LinearLayoutManager(activity));
            data.setAdapter(adapter);
        } else {
            Toast.makeText(activity, "Data not Available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super.onBackPressed, finish() is used when no fragment is on the back stack;
        // otherwise the top entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it reuses the back logic.
     */
    public void backbtn(View view) {
        onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Draws here only if the route arrived before the map. Otherwise generatePolyline draws it
        // later.
        if (routeReady) {
            mMap.addPolyline(new PolylineOptions().addAll(allpoints));
        }
        if (filelist.size() != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < filelist.size(); i++) {
                // Records without both coordinates get no marker and are left out of the camera
                // bounds.
                if (filelist.get(i).getLatitude() != null && filelist.get(i).getLongitude() != null) {
                    Double lat = filelist.get(i).getLatitude();
                    Double lon = filelist.get(i).getLongitude();
                    LatLng latLng = new LatLng(lat, lon);
                    builder.include(latLng);
                    Marker marker;
                    // Each snippet shows the raw amount strings, which read as "null" when an
                    // amount is missing.
                    marker = mMap.addMarker(new MarkerOptions().position(latLng).title(filelist.get(i).getTollName()).
                            snippet("Cash: ₹" + filelist.get(i).getNormalToll() + "\n" + "Fastag: ₹" + filelist.get(i).getFastTagToll()));
                    markers.add(marker);
                }
            }
            // LatLngBounds.Builder.build() throws when no point was included, for example when no
            // toll has coordinates, so the camera is only fitted when a marker was added.
            if (!markers.isEmpty()) {
            final LatLngBounds bounds = builder.build();

            // Uses the screen size, not the map view's size, so newLatLngBounds can be applied
            // before the map view is measured.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;

            // The padding is 15% of the screen width, for example 162 px on a 1080 px wide screen.
            int padding = (int) (width * 0.15);

            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cu);
            }
            // The toll list is built only for a non-empty list, and only after the markers exist.
            generateInfo();
        } else {
            Toast.makeText(this, "Data not available", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }
}
