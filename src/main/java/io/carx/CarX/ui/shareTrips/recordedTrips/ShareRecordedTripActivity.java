/*
 * Shows one recorded trip on a map with its vehicle, fuel, distance, time and address details, and
 * lets the user request a share link for it. onCreate copies the trip values from the launching
 * intent's extras into fields, starts the asynchronous map load, and fills the text views right
 * away through setallData. The route, markers, addresses and average speed wait for onMapReady,
 * which parses the speedjson field. The share button reads an access key from the "IDvalue"
 * preferences and sends the trip and car ids to the server through Retrofit. It then opens a
 * ShareTripDialog with the returned link, while getCompleteAddressString turns the first and last
 * route points into text addresses with the platform Geocoder.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareRecordedTripActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Trip values are kept as the strings that came from the intent; avgspeed is the one value
     * read as an int and converted.
     */
    private String name, id, carid, vehicleno, starttime, endtime, distance, fuel, avgspeed, speedjson;

    Button finalsharetrip;
    TextView harshbrk, rapidaccl, averagespeed;
    private double startlat, startlon, endlat, endlon;

    private Activity activity;

    private GoogleMap mMap;

    /**
     * The route line options are a field filled in onMapReady; addAll appends, so every run of
     * onMapReady adds its points after any already there.
     */
    PolylineOptions path = new PolylineOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_recorded_trip);

        activity= ShareRecordedTripActivity.this;

        // Bundle.getString returns null for a key the launcher did not supply, so any of the trip
        // fields below may be null.
        Bundle extras = getIntent().getExtras();

        name = extras.getString("drivername");
        id = extras.getString("id");
        carid = extras.getString("carId");
        vehicleno = extras.getString("vehicleno");
        starttime = extras.getString("starttime");
        endtime = extras.getString("endtime");
        distance = extras.getString("distance");
        fuel = extras.getString("fuel");
        // getInt returns 0 when the key is absent, so a missing speed is shown as "0", not null.
        avgspeed = String.valueOf(extras.getInt("avgspeed"));
        speedjson = extras.getString("speedjson");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.sharemap);
        // The map loads asynchronously, so setallData below runs first, and the route and average
        // speed appear only once onMapReady is called back.
        mapFragment.getMapAsync(this);

        setallData();

    }

    private void setallData() {

        TextView vehicl = findViewById(R.id.share_veh_number);
        TextView fuelval = findViewById(R.id.share_fuel);
        TextView distanceval = findViewById(R.id.share_distance);
        TextView startTimeTextView = findViewById(R.id.tripstarttime);
        TextView endTimeTextView = findViewById(R.id.tripendtime);
        finalsharetrip = findViewById(R.id.finalsharetrip);
        harshbrk = findViewById(R.id.harshbrake);
        rapidaccl = findViewById(R.id.rapidacceleration);
        averagespeed = findViewById(R.id.avgspeed);

        vehicl.setText(String.valueOf(vehicleno));
        // Units are appended as plain text; a fuel value of "3.2" shows as "3.2 ltr", and a null
        // one as "null ltr".
        fuelval.setText(String.format("%s ltr", fuel));
        distanceval.setText(String.format("%s km", distance));

        startTimeTextView.setText(starttime);
        endTimeTextView.setText(endtime);


        finalsharetrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-cancelable dialog blocks the screen until the request returns; both
                // callbacks dismiss it.
                ProgressDialog progress = new ProgressDialog(activity);
                progress.setMessage("pease wait...");
                progress.setCancelable(false);
                progress.show();

                SharedPreferences settings = activity.getSharedPreferences("IDvalue", 0);
                settings.getString("UserEmail", "");
                // The stored access key goes with the request; when none has been saved it is sent
                // as an empty string.
                String key = settings.getString("acckey", "");

                APIInterface apiService = Retro.getwebClient().create(APIInterface.class);
                // Requests the share link for this trip id and car id; enqueue runs the call off
                // the main thread and delivers the callbacks back on it.
                Call<ShareLoc_model> res = apiService.shareTripNow(id, carid, key);

                res.enqueue(new Callback<ShareLoc_model>() {
                    @Override
                    public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {
                        // If the user left the screen while waiting, the method returns before
                        // dismissing or showing anything, since the activity can no longer host a
                        // dialog.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        if (progress.isShowing()) {
                            progress.dismiss();
                        }

                        // A null body, as for an unsuccessful HTTP status, ends with the progress
                        // dismissed and no dialog or message shown.
                        if (response.body() != null) {
                            String link = response.body().getLink();

                            new ShareTripDialog(activity, link).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        Log.e("err", String.valueOf(t.getMessage()));
                        Toast.makeText(activity, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });

    }


    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            Log.e("##GEOCODE##",LATITUDE+" "+LONGITUDE);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence the <=; it is -1 when the address has
                // no lines, so the loop is skipped and the result is empty.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();

            } else {
                strAdd = "No Address Available";

                Log.d("MM", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try {
            MarkerOptions start = new MarkerOptions();
            MarkerOptions end = new MarkerOptions();

            start.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            ArrayList<LatLng> points = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Each array element must hold numeric "lat", "lon" and "time" fields; a parse error
            // or missing field jumps to the catch below, leaving the map without a route.
            JSONArray jsonarray = new JSONArray(speedjson);

            SimpleDateFormat sdf3 = new SimpleDateFormat("ddMMM h:mm a");
            // One pass collects the points for the line and the camera bounds and also handles the
            // first and last points; with a single element both blocks run and the two markers
            // share one position.
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                Double lat = obj.getDouble("lat");
                Double lon = obj.getDouble("lon");
                Double time = obj.getDouble("time");

                LatLng p = new LatLng(lat, lon);
                points.add(p);
                builder.include(p);

                // "time" is in seconds; the formatter expects milliseconds
                if (i == 0) {
                    start.title("start: " + sdf3.format(time*1000));
                    start.position(new LatLng(lat, lon));
                    TextView startloc = findViewById(R.id.tripstartloc);
                    String temp= getCompleteAddressString(lat,lon);
                    startloc.setText(""+temp);
                }
                if (i == jsonarray.length() - 1) {
                    end.title("end: " + sdf3.format(time*1000));
                    end.position(new LatLng(lat, lon));
                    TextView endloc = findViewById(R.id.tripstoploc);
                    String etemp= getCompleteAddressString(lat,lon);
                    endloc.setText(""+etemp);
                }
            }

            // build throws when no point was included, so an empty array also ends in the catch,
            // before anything is drawn or the average speed is set.
            LatLngBounds bounds = builder.build();
            path.addAll(points);

            // The span colours the line with a gradient from magenta at its start to blue at its
            // end.
            path.addSpan(new StyleSpan(
                    StrokeStyle.gradientBuilder(
                            Color.MAGENTA,
                            Color.BLUE
                    ).build()
            ));


            Polyline polyline = mMap.addPolyline(path);
            polyline.setColor(Color.BLUE);
            polyline.setGeodesic(false);

            mMap.addMarker(start);
            mMap.addMarker(end);

            // The bounds are framed with 150 pixels of padding on every side so the start and end
            // markers do not sit on the map edge.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 150);

            mMap.moveCamera(cu);
            mMap.animateCamera(cu);

            // The average speed is only shown after the route is drawn, so any failure above
            // leaves this view unchanged.
            averagespeed.setText(String.valueOf(avgspeed));

        } catch (Exception e) {
            Log.e("#aliyaKa", e.getMessage());
        }

    }

}
