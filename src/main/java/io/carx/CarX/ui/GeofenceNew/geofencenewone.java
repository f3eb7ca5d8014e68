/*
 * Lets the user pick a point on a map, draws a 500 m circle around it and sends a named zone with
 * that point, radius and chosen vehicle IDs to the server. onCreate sets up the map, the Places
 * search field and a location-settings check, then initcomponent loads the stored vehicle list and
 * wires the save button. Location fixes, map taps, camera moves and place picks all write the
 * shared selectedLatLng, which the save handler reads. selectedVehicles is filled with every car
 * ID by the location paths and replaced by the vehicle dialog, then posted by CreateGeofenceTask
 * on a background thread, with the reply handled on the UI thread.
 */
package io.carx.CarX.ui.GeofenceNew;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class geofencenewone extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * Log tag; the code shown logs under a different literal tag instead.
     */
    private static final String TAG = "MapsActivity";
    private GoogleMap mMap;
    private Circle geoFenceCircle;
    private GeofencingClient geofencingClient;
    private LatLng lastKnownLatLng;
    private LatLng selectedLatLng;
    private static final int PERMISSION_REQUEST_LOCATION = 1;
    Button save;
    private int requestCode;
    private int resultCode;
    private Intent data;
    private static final int REQUEST_CHECK_CODE = 100;

    private AutocompleteSupportFragment autocompleteFragment;
    private ArrayList<String> namelist;
    private FusedLocationProviderClient fusedLocationClient;

    private LocationSettingsRequest.Builder builder;
    private TextView status;
    private TextView status1;

    private String authtoken;
    private String currdate;
    private String namenumber;

    private String name;
    private String carids;
    private String sessionId;
    private String carid;
    private String acckey;
    private HashMap<String, String> drivers;

    private LocationManager locationManager;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    ArrayList<vehicledetails_output_model> allvehicles;

    private static final int LOCATION_SETTINGS_REQUEST = 1000;

    private TextView geoname;

    private Activity activity;


    /**
     * The single radius used both for the drawn circle and for the "distance" value posted on
     * save.
     */
    private float GEOFENCE_RADIUS = 500; // in meters
    private String GEOFENCE_ID = "SOME_GEOFENCE_ID";

    private int FINE_LOCATION_ACCESS_REQUEST_CODE = 10001;

    /**
     * Reset to an empty array after a successful save; nothing shown reads it.
     */
    private JSONArray sel_vehicles = new JSONArray();

    /**
     * One handler carries every delayed address lookup, so removeCallbacksAndMessages(null) on it
     * cancels all pending lookups, whichever path posted them.
     */
    private Handler addressUpdateHandler = new Handler();

    /**
     * Set only in onMapReady; updateCircle and the camera listener do nothing until it is true.
     */
    private boolean isMapReady = false;

    private boolean permissionDialogShown = false;
    /**
     * Car IDs as strings, sent as the "vehicles" array on save. The location paths append every ID
     * to it, and handleSelectedVehicles replaces its contents after the dialog.
     */
    private List<String> selectedVehicles = new ArrayList<>();
    /**
     * Check states saved from the last dialog close, used to restore the list each time the dialog
     * is shown again.
     */
    private List<Boolean> initialCheckedItems;

    /**
     * Lint suppression for view IDs that lint cannot match to the inflated layout.
     */
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofencenewone);
        activity=geofencenewone.this;
        getSupportActionBar().hide();
        status=findViewById(R.id.status);
        status1=findViewById(R.id.status1);
        save=findViewById(R.id.button);

        //find your Map fragment to play with map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.playmap2);
        // Map setup continues in onMapReady once the map is available; until then mMap is null.
        mapFragment.getMapAsync(geofencenewone.this);

        // geofencing client
        geofencingClient = LocationServices.getGeofencingClient(this);

        // Initialize PlacesAutoComplete fragment
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.geoLocation);
        // Only these four fields are returned for a picked place, so the listener can rely on
        // getLatLng being requested.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));


        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;

            // The Places key depends on the hour in the Asia/Calcutta zone. The calendar is moved
            // to that day's midnight (hour, minute and second zeroed) and the time since then is
            // measured.
            TimeZone indianTimeZone= TimeZone.getTimeZone("Asia/Calcutta");
            Calendar istCalendar=Calendar.getInstance();
            istCalendar.setTimeZone(indianTimeZone);
            istCalendar.set(Calendar.HOUR_OF_DAY, 0);
            istCalendar.set(Calendar.MINUTE, 0);
            istCalendar.set(Calendar.SECOND, 0);
            long istMidnightMillis=istCalendar.getTimeInMillis();
            long currentMillis=System.currentTimeMillis();
            long millisSinceMidnight=currentMillis-istMidnightMillis;
            // Half a day is 43,200,000 ms. At 14:00 in that zone about 50,400,000 ms have passed,
            // which is over half, so placesKey1 is used; at 09:00 (32,400,000 ms) placesKey2 is
            // used.
            long millisPerDay=24*60*60*1000;



            String apiKey;

            if (millisSinceMidnight>millisPerDay/2){
                apiKey=bundle.getString("com.google.android.placesKey1");
            }else {
                apiKey=bundle.getString("com.google.android.placesKey2");
            }

            // Initialize Places with the selected API key
            if (!Places.isInitialized()) {
                // Initialisation happens only once per process; later visits keep whichever key
                // was chosen first.
                Places.initialize(getApplicationContext(), apiKey);
                Log.e("geolocation123","Place: "+ Places.isInitialized());
            }
        } catch (Exception e) {
            // Handle exception
        }

        // Set up PlacesAutoComplete listener and searching
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // A picked place moves the circle and fills the search field, but leaves
                // selectedLatLng unchanged.
                LatLng latLng = place.getLatLng();
                updateCircleWithoutZoom(latLng);

                updateAddress(latLng);

            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });


        // Create a FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Used only to build the settings check below; the actual fix is requested in
        // getCurrentLocationAndUpdateCircle with its own request.
        LocationRequest locationRequest = new LocationRequest()
                .setFastestInterval(1500)
                .setInterval(3 * 1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

         builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // The listener runs on the main thread. Success means settings already allow high-accuracy
        // location, so a fix is requested at once.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    // Location is already enabled, get the current location
                    getCurrentLocationAndUpdateCircle();


                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location service is turned off, need to prompt user to turn it on
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Shows the system dialog for turning location on; the user's
                                // answer comes back in onActivityResult with REQUEST_CHECK_CODE
                                // (100). Status codes other than RESOLUTION_REQUIRED fall through
                                // with no action.
                                resolvable.startResolutionForResult(geofencenewone.this, REQUEST_CHECK_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            }
                            break;
                    }
                }
            }
        });


        // Define a LocationCallback
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

            }
        };


        // Must run after the views above are found, because it reads save and status1 and loads
        // the vehicle list that the circle and dialog helpers iterate.
        initcomponent();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the location-settings resolution started in onCreate is handled here.
        if (requestCode == REQUEST_CHECK_CODE) {
            if (resultCode == RESULT_OK) {
                // User enabled location services, now you can get the current location
                getCurrentLocationAndUpdateCircle();
                Toast.makeText(this, getString(R.string.geofence_locended), Toast.LENGTH_SHORT).show();
            } else {
                // User refused to enable location services, so use default location
                LatLng defaultLocation = new LatLng(12.975577188829517, 77.59522419422865);
                lastKnownLatLng = defaultLocation;
                selectedLatLng = defaultLocation;

                updateCirclesForAllVehiclesdeniedper(defaultLocation);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
                // Update address in PlacesAutoComplete
                updateAddressDelayed(defaultLocation);
            }
        }
    }

    // Function to get the current location and update the circle
    private void getCurrentLocationAndUpdateCircle() {
        // Create a FusedLocationProviderClient
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Specify the location request parameters
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000); // 10 seconds

        // Request the current location
        fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            // Takes the first non-null fix, stores it as the selected and last known point, draws
            // the circle, zooms to level 15, schedules an address lookup and then removes itself.
            // This makes the 10 s update request behave as a single fix.
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    selectedLatLng = currentLatLng;
                    lastKnownLatLng = currentLatLng;
                    updateCirclesForAllVehicles2(currentLatLng);
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
                    }
                    // Update address in PlacesAutoComplete
                    updateAddressDelayed(currentLatLng);
                    // Remove location updates to avoid unnecessary updates
                    fusedLocationClient.removeLocationUpdates(this);
                }
            }
        }, null);
    }

    /**
     * Assumes mMap is set, since it has no ready check. On first use it creates the circle and
     * zooms to 15; afterwards it only recentres the circle and pans, keeping the user's zoom.
     */
    private void updateCircleWithoutZoom(LatLng latLng) {
        if (geoFenceCircle == null) {
            // Create a new circle and add it to the map
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.radius(GEOFENCE_RADIUS);
            circleOptions.strokeColor(Color.BLUE);
            circleOptions.fillColor(0x110000ff);
            circleOptions.strokeWidth(4);
            geoFenceCircle = mMap.addCircle(circleOptions);
            // Move camera with zoom level 15
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        } else {
            // If circle already exists, update its center position
            geoFenceCircle.setCenter(latLng);
            // Move camera without zoom change
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Registers an anonymous click listener that replaces the activity's own onMapClick as the
     * map's listener; both bodies do the same work.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        isMapReady = true;
        enableUserLocation();
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Update selected LatLng
                selectedLatLng = latLng;
                // Update circles for all vehicles
                updateCirclesForAllVehicles(latLng);
                // Update address in PlacesAutoComplete
                updateAddressDelayed(latLng);
            }
        });

        // Add OnCameraMoveListener to handle map movements
        if (mMap != null) {
            // Keeps the circle centred on the camera target while the user pans. Each move cancels
            // any pending address lookup and schedules a new one 500 ms later, so geocoding runs
            // only after movement pauses.
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (isMapReady) {
                        LatLng newCenter = mMap.getCameraPosition().target;
                        // Skips updates when the target equals the last stored point, such as
                        // right after a fix or the default point was applied.
                        if (!newCenter.equals(lastKnownLatLng)) {
                            // Update last known LatLng
                            lastKnownLatLng = newCenter;
                            // Update selected LatLng
                            selectedLatLng = newCenter;
                            // Update circles for all vehicles
                            updateCirclesForAllVehicles(newCenter);
                            // Update address in PlacesAutoComplete
                            addressUpdateHandler.removeCallbacksAndMessages(null);
                            addressUpdateHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateAddress(selectedLatLng);
                                }
                            }, 500); // Adjust delay as needed (in milliseconds)
                        }
                    }
                }
            });
        }
    }

    // Method to enable user's current location on the map
    private void enableUserLocation() {
        // Both branches request the same permission with code 1001; the answer is handled in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted, enable user location
            mMap.setMyLocationEnabled(true);
        } else {
            // Permission not granted, request it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show explanation to the user if needed
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            }
        }
    }
    // Handle permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001 from enableUserLocation is handled. An empty grantResults array, which
        // occurs when the request is interrupted, is treated as a denial.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, fetch current location
                getCurrentLocationAndUpdateCircle();
                Toast.makeText(this, getString(R.string.geofence_applocenable), Toast.LENGTH_SHORT).show();
            } else {
                // Permission denied, use default location
                LatLng defaultLocation = new LatLng(12.975577188829517, 77.59522419422865);
                lastKnownLatLng = defaultLocation;
                selectedLatLng = defaultLocation;

                // Same fallback as a refused settings dialog: the default point, all car IDs
                // appended to selectedVehicles, zoom 15 and a delayed address lookup. In addition,
                // a dialog pointing to app settings is shown.
                updateCirclesForAllVehicles2(defaultLocation);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
                // Update address in PlacesAutoComplete
                updateAddressDelayed(defaultLocation);

                // Inform the user about the permission denial
                showPermissionSettingsDialog();
            }
        }
    }


    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.geofence_locperm));
        builder.setMessage(getString(R.string.geofence_locpermdesc));
        // The positive button opens this app's system details page through showPermissionSettings;
        // the cancel button only closes the dialog.
        builder.setPositiveButton(getString(R.string.geofence_gosetting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open app settings to allow the user to modify permissions
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                showPermissionSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.add_vehi_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Guarded on isMapReady and mMap. The first call creates the one circle (radius
     * GEOFENCE_RADIUS, blue outline, faint blue fill) and zooms to 15. Later calls only move its
     * centre and leave the camera alone.
     */
    private void updateCircle(LatLng latLng) {
        // Check if map is ready
        if (isMapReady && mMap != null) {
            if (geoFenceCircle == null) {
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                circleOptions.radius(GEOFENCE_RADIUS);
                circleOptions.strokeColor(Color.BLUE);
                circleOptions.fillColor(0x110000ff);
                circleOptions.strokeWidth(4);
                geoFenceCircle = mMap.addCircle(circleOptions);
                // Move camera with zoom level 15 only if mMap is initialized
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                geoFenceCircle.setCenter(latLng);
            }
        }
    }



    /**
     * Reverse-geocodes on the calling thread and shows the first result's sublocality, or else its
     * locality, or else the no-address text. On IOException the field keeps its previous text.
     */
    private void updateAddress(LatLng latLng) {
        Geocoder geocoder = new Geocoder(this);
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // Get sublocality and locality
                String sublocality = address.getSubLocality();
                String locality = address.getLocality();

                // Update Places AutoComplete UI with sublocality
                if (sublocality != null && !sublocality.isEmpty()) {
                    autocompleteFragment.setText(sublocality);
                } else if (locality != null && !locality.isEmpty()) {
                    autocompleteFragment.setText(locality);
                } else {
                    // If sublocality and locality are not available, show the no-address text
                    autocompleteFragment.setText(getString(R.string.geofence_noaddress));
                }
            } else {
                autocompleteFragment.setText(getString(R.string.geofence_noaddress));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posted through the shared handler, so a later camera move can cancel it before it runs.
     */
    private void updateAddressDelayed(final LatLng latLng) {
        addressUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAddress(latLng);
            }
        }, 500); // Delay in milliseconds
    }

    /**
     * Calls updateCircle once per stored vehicle. Because there is only one circle, this matches a
     * single call, and with an empty vehicle list the circle is neither drawn nor moved.
     */
    private void updateCirclesForAllVehicles(LatLng latLng) {
        for (vehicledetails_output_model vehicle : allvehicles) {
            updateCircle(latLng);
        }
    }

    /**
     * Appends every stored car ID to selectedVehicles, so by default the zone covers all vehicles
     * until the dialog replaces the list. Appending again on a later call adds the IDs again.
     */
    private void updateCirclesForAllVehicles2(LatLng latLng) {
        String[] array = getAllVehicleNames();

        selectedVehicles.addAll(Arrays.asList(array)); // Directly add elements from array to list
        for (vehicledetails_output_model vehicle : allvehicles) {
            updateCircle(latLng);
        }
        for (String string : selectedVehicles) {
        }
    }
    /**
     * Same as updateCirclesForAllVehicles2, used on the refused-settings path.
     */
    private void updateCirclesForAllVehiclesdeniedper(LatLng latLng) {
        String[] array = getAllVehicleNames();

        selectedVehicles.addAll(Arrays.asList(array)); // Directly add elements from array to list
        for (vehicledetails_output_model vehicle : allvehicles) {
            updateCircle(latLng);
        }
    }
    /**
     * Returns each vehicle's getCarId value as a string, in list order; the vehicle display names
     * are not included.
     */
    private String[] getAllVehicleNames() {
        String[] array = new String[allvehicles.size()]; // Create an array with the size of the list
        for (int i = 0; i < allvehicles.size(); i++) {
            array[i] = String.valueOf(allvehicles.get(i).getCarId());
        }
        return array;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Update selected LatLng
        selectedLatLng = latLng;
        // Update circles for all vehicles at the clicked location
        updateCirclesForAllVehicles(latLng);
        // Update address in PlacesAutoComplete
        updateAddressDelayed(latLng);
    }

    private void initcomponent(){
        // All stored values default to an empty string when missing.
        SharedPreferences sharedPreferences=activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
         sessionId=sharedPreferences.getString("UserEmail","");
         carids=sharedPreferences.getString("orgphones","");
        authtoken=sharedPreferences.getString("AuthToken","");
        acckey=sharedPreferences.getString("acckey","");
        String myvehicleList=sharedPreferences.getString("myvehicles","");
        Gson gson=new Gson();

        // Gson returns null for an empty stored string, so an empty list is used when no vehicle
        // list was saved.
        allvehicles=gson.fromJson(myvehicleList,new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());
        // Later helpers iterate allvehicles without null checks, so this keeps it non-null.
        if (allvehicles == null) {
            allvehicles = new ArrayList<>();
        }

        setTextView();
        setDrivers(allvehicles);

        // Saving needs selectedLatLng to have been set by a fix, the default point, a map tap or a
        // camera move.
        save.setOnClickListener(view->{

            // Snapshot of the IDs current at the moment of the tap; later dialog changes do not
            // alter this request.
            JSONArray	val = new JSONArray(selectedVehicles);
            EditText geoNameField = findViewById(R.id.geoname);
            String geoname = geoNameField.getText().toString();

            // Length is checked after an empty check: "Hom" (3 characters) is rejected with the
            // validation message, while "Home" (4) is accepted.
            if(geoname.isEmpty()){
                Toast.makeText(activity, getString(R.string.geofence_plsentzonname), Toast.LENGTH_SHORT).show();
            }else if(geoname.length()<4){
                Toast.makeText(activity, getString(R.string.geofence_validatezonname), Toast.LENGTH_SHORT).show();
            }else{
                // The point is reverse-geocoded again at save time. If no address comes back, or
                // an IOException occurs, address stays empty and the selected point is still
                // sent.
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                // If geocoding fails, address stays empty and the selected point is still sent.
                String address = "";
                double latitude = selectedLatLng.latitude;
                double longitude = selectedLatLng.longitude;
                try {
                    List<Address> addresses = geocoder.getFromLocation(selectedLatLng.latitude, selectedLatLng.longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address addr = addresses.get(0);
                        StringBuilder addressBuilder = new StringBuilder();
                        // Each address line is followed by ", ". Lines "A" and "B" give "A, B, "
                        // with the trailing separator kept.
                        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                            addressBuilder.append(addr.getAddressLine(i)).append(", ");
                        }
                        address = addressBuilder.toString();
                        latitude = selectedLatLng.latitude;
                        longitude = selectedLatLng.longitude;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject	loc	=	new	JSONObject();
                try{
                    loc.put("lat",	latitude);
                    loc.put("lon",	longitude);
                    loc.put("address",	address);
                }catch(JSONException e){
                    e.printStackTrace();
                }
                SharedPreferences	sharedPreferences2=activity.getSharedPreferences("IDvalue",MODE_PRIVATE);
                String	user=sharedPreferences2.getString("UserEmail",	"");
                String	org=sharedPreferences2.getString("UserName",	"");
                // Keys "Org" and "org" differ only in case: "Org" carries the stored UserEmail and
                // "org" the stored UserName.
                Map<String, Object> postData = new HashMap<>();
                String url = activity.getString(R.string.web_ip)+"app/geofence2";

                postData.put("Org",	user);
                postData.put("org",	org);
                postData.put("key",	acckey);
                postData.put("location",	loc);
                // The radius goes out as a float in metres, matching the drawn circle.
                postData.put("distance",	GEOFENCE_RADIUS);
                postData.put("name",	geoname);
                postData.put("vehicles",	val);
                // A new single-thread executor is made for each save; the task posts its result
                // back to the UI thread itself.
                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new CreateGeofenceTask(postData, url, activity));

            }
        });

    }

    /**
     * Any tap on status1 opens the vehicle dialog; setDrivers sets the same listener again, and
     * the dialog later swaps in its own.
     */
    private void setTextView() {
         status1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // Call method to display dialog
             showAllVehiclesDialog();
         }
     });
    }

    /**
     * Builds the car-ID-to-name map and the name list in the same order as the input list. That
     * shared order lets dialog position i be matched back to allvehicles.get(i).
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> allvehiclk) {

         if (allvehiclk != null && allvehiclk.size() != 0){
             namelist = new ArrayList<>();
             drivers = new HashMap<>();
             for (int i = 0; i < allvehiclk.size(); i++) {
                 drivers.put(String.valueOf(allvehiclk.get(i).getCarId()), allvehiclk.get(i).getVehicle());
                 namelist.add(allvehiclk.get(i).getVehicle());
             }
             status1.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Call method to display dialog
                     showAllVehiclesDialog();
                 }
             });

             // One vehicle shows its own name, several show the all-vehicles label, and none
             // leaves namelist null so the dialog never opens.
             if (allvehiclk.size() == 1) {
                 status1.setText(allvehiclk.get(0).getVehicle());
             } else {
                 status1.setText(getString(R.string.geofence_allveh));
             }
         } else {
             status1.setText(getString(R.string.geofence_noveh));
         }

    }

    private void showAllVehiclesDialog() {
        // namelist stays null when there are no stored vehicles, so tapping does nothing.
        if (namelist == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.geofence_selectedveh));

        // Initialize the ArrayList with Boolean values
        List<Boolean> checkedItems = new ArrayList<>(Collections.nCopies(namelist.size(), true));

        // Initialize the initialCheckedItems based on the states of checked items
        initialCheckedItems = new ArrayList<>(checkedItems);

        // Passing null leaves the list unchecked at build time; onShow then checks items from
        // initialCheckedItems, which starts with all true, so every vehicle appears selected the
        // first time.
        builder.setMultiChoiceItems(namelist.toArray(new CharSequence[0]), null,
                (dialog, which, isChecked) -> {
                    checkedItems.set(which, isChecked); // Update the state of the selected item
                });

        // Counts the checked rows and collects their names and car IDs. For example, three
        // vehicles with one unchecked gives count 2 and the label "2" followed by the zoneadp_veh
        // text.
        builder.setPositiveButton("OK", (dialog, which) -> {
            int selectedCount = 0; // Initialize selected count
            StringBuilder selectedNames = new StringBuilder();
            List<String> selectedCarIds = new ArrayList<>(); // List to store selected car IDs

            // Iterate over checkedItems to determine the selected vehicles
            for (int i = 0; i < checkedItems.size(); i++) {
                // Index i is used both in namelist and in allvehicles, relying on setDrivers
                // having built namelist in list order.
                if (checkedItems.get(i)) {
                    selectedCount++; // Increment selected count
                    selectedNames.append(namelist.get(i)).append(", "); // Append the name of the selected vehicle to the StringBuilder

                    // Retrieve and store the car ID of the selected vehicle
                    String carId = String.valueOf(allvehicles.get(i).getCarId());
                    selectedCarIds.add(carId);
                }
            }

            // Update the UI based on the selected count
            if (selectedCount > 0) {
                String selectedVehiclesText;
                // The regex ", $" removes only the final separator, so one pick of "Car A" shows
                // "Car A".
                if (selectedCount == 1) {
                    // If only one vehicle is selected, display its name
                    selectedVehiclesText = selectedNames.toString().replaceAll(", $", ""); // Remove trailing comma and space
                } else if (selectedCount == namelist.size()) {
                    // If all vehicles are selected, display "All Vehicles"
                    selectedVehiclesText = getString(R.string.geofence_allveh);
                } else {
                    // If more than one but not all vehicles are selected, display the count
                    selectedVehiclesText = selectedCount + getString(R.string.zoneadp_veh);
                }
                status1.setText(selectedVehiclesText);
                status1.setTextColor(Color.parseColor("#0000FF"));
                status.setText(getString(R.string.geofence_selectveh));
                // Moves the circle only if some stored vehicle reports isSelected.
                updateCirclesForAllVehicles1(selectedLatLng);
            } else {
                // If no vehicles are selected, prompt the user to select vehicles
                status.setText(getString(R.string.geofence_plsselectveh));
                status1.setText(getString(R.string.geofence_selectveh2));
            }
            // Saves the OK-time states so the next opening shows the same choices.
            initialCheckedItems.clear(); // Clear initialCheckedItems
            initialCheckedItems.addAll(checkedItems);
            // Replaces selectedVehicles with exactly the checked IDs; with none checked the list
            // becomes empty.
            handleSelectedVehicles(selectedCarIds);
        });

        // Before the dialog first appears the label shows the total count, matching the
        // all-checked default.
        status1.setText(namelist.size() + getString(R.string.zoneadp_veh));
        status1.setTextColor(Color.parseColor("#0000FF"));
        status.setText(getString(R.string.geofence_selectveh));

        AlertDialog dialog = builder.create();

        // Any close, including cancel or tapping outside, also saves the current states, so
        // unconfirmed changes are kept for the next showing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                initialCheckedItems.clear(); // Clear initialCheckedItems
                initialCheckedItems.addAll(checkedItems);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ListView listView = ((AlertDialog) dialog).getListView();
                // Restore the checked state of items based on the states of checkedItems
                for (int i = 0; i < listView.getCount(); i++) {
                    // Uses the saved state at index i; the list has namelist.size() rows, the same
                    // size as initialCheckedItems.
                    listView.setItemChecked(i, initialCheckedItems.get(i));
                }
            }
        });

        dialog.show();
        // From now on status1 reuses this dialog instead of building a new one. It first copies
        // the saved states back into checkedItems so the OK handler starts from them, then clears
        // the list's own choices before onShow checks them again.
        status1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset the state of the checked items to the initial state
                for (int i = 0; i < checkedItems.size(); i++) {
                    checkedItems.set(i, initialCheckedItems.get(i));
                }
                dialog.getListView().clearChoices();
                dialog.getListView().requestLayout();
                dialog.show();
            }
        });
    }

    /**
     * Reads the isSelected flag of the stored vehicle models; if none is set, the circle is left
     * where it is.
     */
    private void updateCirclesForAllVehicles1(LatLng latLng) {
        boolean isAnyVehicleSelected = false;

        // Check if any vehicle is selected
        for (vehicledetails_output_model vehicle : allvehicles) {
            if (vehicle.isSelected()) {
                isAnyVehicleSelected = true;
                break;
            }
        }

        // If no vehicle is selected, return without updating the map
        if (!isAnyVehicleSelected) {
            return;
        }

        // If one or more vehicles are selected, update the circle
        updateCircle(latLng);
    }
    /**
     * Clears before adding, so the result is exactly the given IDs even after the location paths
     * have appended their defaults.
     */
    private void handleSelectedVehicles(List<String> selectedCarIds) {
        // Clear the existing selected vehicles list
        selectedVehicles.clear();
        // Add the new selected car IDs to the list
        selectedVehicles.addAll(selectedCarIds);
    }

    /**
     * Runs on a background thread. The context must be an Activity, because run casts it to post
     * onPostExecute through runOnUiThread.
     */
    public class CreateGeofenceTask implements Runnable {
        private final Map<String, Object> postData;
        private final String url;
        private final Context context;

        public CreateGeofenceTask(Map<String, Object> postData, String url, Context context) {
            this.postData = postData;
            this.url = url;
            this.context = context;
        }

        @Override
        public void run() {
            // Perform background task
            String result = doInBackground();
            // Update UI with result
            ((Activity) context).runOnUiThread(() -> onPostExecute(result));
        }

        /**
         * Returns the response body only for HTTP 200. Any other status or any exception returns
         * null, which onPostExecute reports with the generic error message.
         */
        private String doInBackground() {
            String result = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    // JSONObject built from the map keeps the nested location object and vehicle
                    // array as JSON values instead of plain strings.
                    JSONObject jsonParam = new JSONObject(postData);
                    writer.write(jsonParam.toString());
                    writer.flush();
                }

                // Opening the output stream above already connects, so this call has effect only
                // when postData is null.
                httpURLConnection.connect();

                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Lines are joined without newlines; the JSON parse that follows does not
                    // depend on them.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = stringBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread. A parsed "status" of "success" shows the success toast and closes
         * the screen with onBackPressed; any other status shows the failure toast.
         */
        private void onPostExecute(String result) {
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    String status = jsonResponse.optString("status");
                    String message = jsonResponse.optString("message");

                    if (status.equals("success")) {
                        Toast.makeText(activity, getString(R.string.geofence_geosuccess), Toast.LENGTH_LONG).show();
                        onBackPressed();
                        sel_vehicles = new JSONArray();
                    } else {
                        Toast.makeText(activity, getString(R.string.geofence_geounsuccess), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // For a body that is not valid JSON, the text between "message":" and the
                    // first "} is cut out when both markers appear in order; the user still sees
                    // the fixed failure toast.
                    int start = result.indexOf("\"message\":\"");
                    int end = result.indexOf("\"}");
                    if (start >= 0 && end >= start + "\"message\":\"".length()) {
                        String parsedMessage = result.substring(start + "\"message\":\"".length(), end);
                    }
                    Toast.makeText(activity, getString(R.string.geofence_geounsuccess), Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached when doInBackground returned null or an empty body.
                Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_LONG).show();
            }
        }

    }







}
