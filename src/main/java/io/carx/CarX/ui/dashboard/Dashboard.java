/*
 * Builds the home dashboard screen: a map of the account's vehicles loaded from the server, an
 * expense summary, promotional carousels, feature tiles gated by the stored premium level, and
 * dialogs for app updates, account and vehicle status, a subscription switch offer and a feedback
 * survey. onCreateView asks for the map and calls initComponent, which reads the "IDvalue"
 * preferences into fields; for accounts whose type is not "hijk" it then runs checkForUpdate,
 * which calls callupdatesetting and then newdashmap. Every network call goes through OkHttp's
 * enqueue, so responses arrive on a background thread and views are changed through
 * activity.runOnUiThread. switchToAnnualPrice fills pos and totalAnnualPrice, which
 * showSubscriptionActiveMsg then reads, and one Timer drives the rotating carousels until the view
 * is destroyed.
 */
package io.carx.CarX.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.AMCWarningDialog;
import io.carx.CarX.Dialogs.AccountSuspendDIalog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.Dialogs.WarningVehicleDialog;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.referAndEarn.ReferAndEarn;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.Addresses.MyAddresses;
import io.carx.CarX.ui.DriverTrackMap.newDriverMap;
import io.carx.CarX.ui.EagleMapView.MapView;
import io.carx.CarX.ui.ExpenseManager.ExpenseActivity;
import io.carx.CarX.ui.FuelPricing.fuelPriceActivityfile;
import io.carx.CarX.ui.GeofenceNew.Zonelist;
import io.carx.CarX.ui.Heatmap.HeatmapActivity;
import io.carx.CarX.ui.MyLicence.Licence;
import io.carx.CarX.ui.NewPremium.NewPremiumActivity;
import io.carx.CarX.ui.ParkingScheduler.ParkingSchedulerActivity;
import io.carx.CarX.ui.PromotePremium.PromotePremiumDialog;
import io.carx.CarX.ui.RcVehicleInfoMin.NewVehicleRcInfoActivity;
import io.carx.CarX.ui.RoutePlayback.RoutePlayMainActivity;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.bookGps.PromotionFragment;
import io.carx.CarX.ui.immobilizer.Immobilizer;
import io.carx.CarX.ui.liveShare.LiveLocationShare;
import io.carx.CarX.ui.parkinglock.ParkingLock;
import io.carx.CarX.ui.rasaChat.RasaChatActivity;
import io.carx.CarX.ui.reports.DownloadReportsActivity;
import io.carx.CarX.ui.settings.OrderHistory;
import io.carx.CarX.ui.vehicle_inspector.VehicleInspector;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements OnMapReadyCallback so the map requested in onCreateView is kept in mMap; newdashmap
 * also copes with its own response arriving before that callback.
 */
public class Dashboard extends Fragment implements OnMapReadyCallback {
    SimpleTarget firstTarget;
    String acckey, accountType, sessionId, token, userName,
            sub_active_sms, show_sub_active_dialog, updateDescription;
    public Activity activity;
    private OkHttpClient client;
    public ArrayList<Model_cards> items;
    private TextView update_desc , update_later;
    private CardView updatenow;
    private ViewPager2 viewPagers4;
    private ViewPager2 viewPagers2;
    private myFragmentStateAdapter pagerAdapter2;
    private myFragmentStateAdapter pagerAdapter;
    private ViewPager2 viewPagers;
    /**
     * Next page index for the auto-rotating carousels; their runnables in initComponent read and
     * advance it, and wrap it to 0 when it reaches the adapter's item count.
     */
    private int currentPage = 0;
    /**
     * Minimum version read from the minUpVersion preference; checkForUpdate and the "hijk" branch
     * compare it with the build's current_version resource.
     */
    int minUpversion;
    Call<getprofile_res_model> getprofile;
    Dashboard dashboard;
    storepage_output_model pos;
    vehicledetails_output_model veh;
    /**
     * Static, so every instance of this fragment shares it; initComponent replaces it with an
     * empty list and newdashmap appends one parsed vehicle_model for each vehicle it visits in the
     * map response.
     */
    private static ArrayList<vehicle_model> obdvehicle_array;
    public boolean isobd, isShowAds;
    SimpleTarget secondTarget = null;
    private Timer timer;
    public ArrayList<vehicledetails_output_model> allvehicles;
    private GoogleMap mMap;
    int offerPrice ;
    int totalAnnualPrice ;
    private View root;
    SupportMapFragment supportMapFragment;
    private Button update_now_btn;
    public boolean isDemoFirst;
    boolean doWeRefereshDashboard = false;
    /**
     * accountstatus starts as "normal" and callupdatesetting sets it to "suspended" for both a
     * Suspended and a Warning account status.
     */
    String actStatusSharedPreferences, accountstatus = "normal", isUpSkippable;
    private CardView noData ;
    LinearLayout nodata_info, adContainer;
    /**
     * Premium level from preferences. The feature tiles treat 0, 2 and 3 as not premium and open
     * NewPremiumActivity instead, while the expense views require exactly 1.
     */
    int isPremium;
    private final Runnable runnable= null;
    private final Handler handler = new Handler();
    int last7dayExpense,todayExpense,yesterdayExpense;
    int show_sub_active_dialog_carId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map fragment must exist in fragment_dashboard, as the assert expects. getMapAsync is
        // started before initComponent, and initComponent must run here because onResume and
        // onDetach read the accountType it sets.
        root = inflater.inflate(R.layout.fragment_dashboard, container, false);
         activity = getActivity();
         dashboard = this;
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.dashmap);
        assert supportMapFragment != null;
        supportMapFragment.getMapAsync(this);
        initComponent();
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        // accountType is set only by initComponent, which onCreateView runs before the lifecycle
        // reaches onResume. The flag is cleared before Home.refreshDashboard is called, so each
        // time it is set yields one refresh.
        if(accountType.trim().equals("Demo")){
        if(doWeRefereshDashboard){

            doWeRefereshDashboard = false;
            ((Home)requireActivity()).refreshDashboard();
        }}

    }
    @Override
    public void onDestroyView() {
        // The banner Timer is started with the view, so it stops with it.
        if(this.timer != null){
            this.timer.cancel();
        }
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences s = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        accountType = s.getString("accountType", "");
        if(accountType.trim().equals("Demo")){
            // accountType is re-read from preferences first.
            if(this.timer != null){
                this.timer.cancel();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if(getprofile!=null&&!getprofile.isCanceled()) {
                getprofile.cancel();
            }
            // Handler.hasCallbacks exists only from Android Q (API 29), so the version check has
            // to come first in the condition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&handler.hasCallbacks(runnable)) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the field set during initComponent; for Demo accounts the Timer is cancelled here
        // as well as in onDestroyView, and cancelling an already cancelled Timer has no effect.
        if(accountType.trim().equals("Demo")){
            if(this.timer != null){
                this.timer.cancel();
            }
        }
    }
    @Override
    public void onStart(){
        super.onStart();

    }
    /**
     * Posts the account key to the getallvehiclelocation2 endpoint and draws one marker for each
     * vehicle that has a last_location, then fits the camera to them. A new OkHttpClient with
     * 30-second connect, write and read timeouts is built on each call and stored in client. A
     * request failure is only logged, so after a network error the map and noData keep their
     * current state.
     */
    public void newdashmap(){
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = new FormBody.Builder()
                .add("acckey", acckey)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "getallvehiclelocation2")
                .post(body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        okhttp3.Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("OkHttp", "onFailure DashMap:  " + e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // This callback runs on OkHttp's background thread, so every view and map change
                // is posted to the UI thread. noData is hidden first and is shown again below only
                // when no marker can be placed or the response is not usable.
                activity.runOnUiThread(() -> noData.setVisibility(View.GONE));
                // Default camera target at zoom 12, applied before parsing so the map has a view
                // even when the response gives no markers; it is skipped while mMap is still null.
                LatLng banglore = new LatLng(12.9716, 77.5946);
                if (mMap != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(banglore, 12.0F));
                        }
                    });
                }
                if (response.isSuccessful()) {
                    // The body is read here on the background thread because string() blocks on
                    // the network and the body can be consumed only once; the UI runnable works
                    // from this copy.
                    String body = response.body().string();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the response arrived before onMapReady, the map is requested
                            // again and the callback stores it and calls run(). A lambda has no
                            // this of its own, so that call re-enters this same Runnable, which
                            // now finds mMap set and draws the markers.
                            if (mMap == null) {
                                supportMapFragment.getMapAsync(googleMap -> {
                                    mMap = googleMap;
                                    run();
                                });
                                return;
                            }
                            if (response.body() != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    String status = jsonObject.getString("status");
                                    // getJSONArray throws when output is missing, which reaches
                                    // the catch below and leaves noData hidden; an empty array or
                                    // any status other than success shows noData.
                                    JSONArray c = jsonObject.getJSONArray("output");

                                    if (status.equals("success")) {
                                        if (c.length() != 0) {
                                            Log.e("dash map", " " + c.length());
                                            int count = 0;
                                            LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
                                            // Current time in epoch seconds, captured once for the
                                            // whole response. The info-window listener compares it
                                            // with each vehicle's lic_exp, so it does not advance
                                            // while the dashboard stays open.
                                            long currentTimestamp = System.currentTimeMillis() / 1000L;

                                            for (int i = 0; i < c.length(); i++) {
                                                JSONObject myObj = c.getJSONObject(i);
                                                // Each vehicle reached by the loop is appended to
                                                // the static list whether or not it has a location.
                                                // Vehicles after the break below are never reached,
                                                // so they are not added.
                                                obdvehicle_array.add(new Gson().fromJson(myObj.toString(), vehicle_model.class));
                                                String vehicleType = myObj.getString("vtype");
                                                String vehicleBrand = myObj.getString("vehicle");
                                                String carId = myObj.getString("carId");
                                                int lic_exp = myObj.getInt("lic_exp");
                                                List list ;
                                                // last_location is optional: a missing key or a JSON
                                                // null leaves list null, which sends this vehicle to
                                                // the no-location branch below.
                                                if (myObj.has("last_location") && !myObj.isNull("last_location")) {
                                                    JSONArray lastLocationArray = myObj.getJSONArray("last_location");
                                                    list = new ArrayList<>();

                                                    for (int j = 0; j < lastLocationArray.length(); j++) {
                                                        list.add(lastLocationArray.getDouble(j));
                                                    }
                                                }else {
                                                    list = null;
                                                    Log.e("JSON Parsing", "last_location is null or does not exist");
                                                }


                                                // Marker tag that the info-window listener reads
                                                // back: index 0 is carId and index 1 is lic_exp as a
                                                // decimal string.
                                                String[] data = {carId, Integer.toString(lic_exp)};

                                                if (list != null) {
                                                    count++;
                                                    // last_location holds longitude at index 0 and
                                                    // latitude at index 1. For example [77.59, 12.97]
                                                    // gives LatLng(12.97, 77.59). An array with fewer
                                                    // than two numbers throws, and the catch below ends
                                                    // the parsing.
                                                    Double lat = (Double) list.get(1);
                                                    Double lon = (Double) list.get(0);
                                                    LatLng latLng = new LatLng(lat, lon);
                                                    latLngBounds.include(latLng);

                                                    Marker marker = mMap.addMarker(new MarkerOptions()
                                                            .position(latLng)
                                                            .snippet(getString(R.string.dash_tracknow))
                                                            .title(vehicleBrand)
                                                            .icon(getMarkerIcon(vehicleType))); // Use custom icon based on vehicle type

                                                    assert marker != null;
                                                    marker.setTag(data);

                                                    // A map has one info-window listener, so each marker
                                                    // replaces it with the same lambda. The lambda reads
                                                    // carId and lic_exp from the clicked marker's tag,
                                                    // not from this iteration's variables.
                                                    mMap.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) marker1 -> {
                                                        String[] values = (String[]) marker1.getTag();
                                                        String carId_ = values[0];

                                                        // Tracking opens only while lic_exp is later than
                                                        // the captured time. With currentTimestamp 1000 and
                                                        // lic_exp 1100, newDriverMap starts with the carId
                                                        // extra; with lic_exp 1000 or less the
                                                        // expired-licence toast is shown.
                                                        if (currentTimestamp < Integer.parseInt(values[1])) {
                                                            Intent intent = new Intent(activity, newDriverMap.class);
                                                            intent.putExtra("carId", carId_);
                                                            activity.startActivity(intent);
                                                        } else {
                                                            Toast.makeText(activity, getString(R.string.dash_licexp), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                    // The bounds are rebuilt after each marker and the
                                                    // newest map-loaded callback replaces the one
                                                    // before, so the camera fits every marker placed so
                                                    // far, with 60 pixels of padding, once the map has
                                                    // loaded.
                                                    LatLngBounds bounds = latLngBounds.build();
                                                    mMap.setOnMapLoadedCallback(() -> mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60)));
                                                } else {
                                                    // If "last_location" is missing, hide the map and show the initial data card
                                                    RelativeLayout mapCard = root.findViewById(R.id.mapcard);
                                                    mapCard.setVisibility(View.GONE);

                                                   CardView cardView = root.findViewById(R.id.initialDatacard);


                                                    viewPagers2 = root.findViewById(R.id.view_pager2);

                                                    // The in-map promotion pager gets three fragments
                                                    // and a worm indicator; no Timer task is scheduled
                                                    // for it, so it moves only when swiped.
                                                    pagerAdapter2 = new myFragmentStateAdapter((FragmentActivity) activity);
                                                    pagerAdapter2.addFragment(PromotionFragment.newInstance(R.drawable.gps_wiring2));
                                                    pagerAdapter2.addFragment(PromotionFragment.newInstance(R.drawable.led_indicators));
                                                    pagerAdapter2.addFragment(PromotionFragment.newInstance(R.drawable.troubelshooting));

                                                    viewPagers2.setAdapter(pagerAdapter2);
                                                    WormDotsIndicator wormTabLayout = root.findViewById(R.id.worm_dots_indicator);
                                                    viewPagers2.setAdapter(pagerAdapter2);
                                                    wormTabLayout.attachTo(viewPagers2);

                                                    cardView.setVisibility(View.VISIBLE);

                                                    break;  // Stop at the first vehicle without a location
                                                }
                                            }

                                            // count is the number of markers placed. It stays 0
                                            // when the first vehicle has no location, because the
                                            // loop stops there, and noData is then shown alongside
                                            // the initial data card.
                                            if (count == 0) {
                                                noData.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            noData.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        noData.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                noData.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Picks the marker drawable by trimmed, lower-cased vehicle type: " Truck " gives trucktop,
     * "bike" gives bike_top, and null or any type not listed gives the car icon.
     */
    private BitmapDescriptor getMarkerIcon(String vehicleType) {
        int iconResId;
        String type = (vehicleType != null) ? vehicleType.trim().toLowerCase() : "car";

        switch (type) {
            case "truck":
                iconResId = R.drawable.trucktop;
                break;
            case "bus":
                iconResId = R.drawable.bustop;
                break;
            case "tractor":
                iconResId = R.drawable.tractortop;
                break;
            case "bike":
                iconResId = R.drawable.bike_top;
                break;
            case "car":
            default:
                iconResId = R.drawable.ic_car;
                break;
        }

        return bitmapDescriptorFromVector(requireContext(), iconResId);
    }

    /**
     * Draws the drawable into an 80 by 80 pixel ARGB_8888 bitmap, because markers take bitmap
     * descriptors. The drawable is stretched to the square bounds whatever its own aspect ratio.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        int width = 80; // desired width (square)
        int height = 80; // desired height (square)
        assert vectorDrawable != null;
        vectorDrawable.setBounds(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Keeps the map for newdashmap, which checks mMap on the UI thread and requests the map again
     * if this callback has not run yet.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * Shows the premium promotion dialog after a number of home visits that shrinks with time
     * since firstVisitTime. It does nothing unless isPremium is 0 and the account type is not
     * Demo. The visit count and last band are kept in the "IDvalue" preferences, so the schedule
     * carries over between launches.
     */
    public void promotePremium() {
        if(isPremium == 0 && !accountType.trim().equals("Demo")){
            // Get the home click count from SharedPreferences
            SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int homeClickCount = sharedPreferences.getInt("homeclick", 0); // Default to 0
            int lastFrequency = sharedPreferences.getInt("lastFrequency", 1); // Default to 1
            // This method never writes firstVisitTime; when it is absent the default is the
            // current time, the elapsed time is about zero and the band stays 1.
            long firstVisitTime = sharedPreferences.getLong("firstVisitTime", System.currentTimeMillis()); // Default to now

// Get the current time
            long currentTime = System.currentTimeMillis();

// Calculate elapsed time (in milliseconds)
            long elapsedTimeMillis = currentTime - firstVisitTime;

// Map the elapsed time to a frequency level
            int frequency = calculateFrequency(elapsedTimeMillis);

// Save the updated frequency
            editor.putInt("lastFrequency", frequency);
            // The band is stored on every call so the next call can tell that the band has changed
            // and reset the visit count.
            editor.apply();

// Check if the frequency has changed
            if (lastFrequency != frequency) {
                // Reset the home click count
                editor.putInt("homeclick", 0);
                editor.apply();
            }
            // The dialog opens when the stored count is exactly 8 in band 1, 5 in band 2 or 3 in
            // band 3, or above 8 in any band; otherwise the count grows by one. For example in
            // band 1 a stored count of 7 becomes 8, and the next call shows the dialog and stores
            // 0.
            if (frequency == 1 && homeClickCount == 8) {
                showPremiumDialog(editor); // First 3 days, show at the 8th click
            } else if (frequency == 2 && homeClickCount == 5) {
                showPremiumDialog(editor); // Show at the 5th click
            } else if (frequency == 3 && homeClickCount == 3) {
                showPremiumDialog(editor); // Show at the 3rd click
            } else if (homeClickCount > 8) {
                showPremiumDialog(editor); // Default case for counts greater than 8
            } else {
                // Increment the home click count
                editor.putInt("homeclick", homeClickCount + 1);
                editor.apply();
            }

        }
    }

    private int calculateFrequency(long elapsedTimeMillis) {
        int frequency;
        // Band 1 covers the first 3 days. After that whole days are counted and (days - 3) / 7
        // gives a week number, even weeks meaning band 3 and odd weeks band 2: 5 days gives 2 / 7
        // = 0, band 3; 10 days gives 7 / 7 = 1, band 2; 17 days gives 14 / 7 = 2, band 3.
        if (elapsedTimeMillis < 3 * 24 * 60 * 60 * 1000L) {
            // First 3 days
            frequency = 1;
        } else {
            // Convert elapsed time to days
            int days = (int) (elapsedTimeMillis / (24 * 60 * 60 * 1000));
            Toast.makeText(activity, String.valueOf(days), Toast.LENGTH_SHORT).show();
            // After 3 days, alternate weekly between 3rd and 2nd frequency
            frequency = ((days - 3) / 7) % 2 == 0 ? 3 : 2;
        }
        return frequency;
    }

    /**
     * The count is cleared before the dialog is shown, so the next threshold is counted from zero;
     * the window background is made transparent and a touch outside does not close the dialog.
     */
    private void showPremiumDialog(SharedPreferences.Editor editor) {
        // Reset homeclick to 0 after displaying the dialog
        editor.putInt("homeclick", 0);
        editor.apply();
        PromotePremiumDialog dailog = new PromotePremiumDialog(activity);
        Objects.requireNonNull(dailog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        dailog.setCanceledOnTouchOutside(false);
        dailog.show();
    }
    /**
     * Parses the build's current_version string resource as an integer and shows the update card
     * when it is lower than the stored minimum. Both branches then run callupdatesetting and
     * newdashmap, so this method is also how non-"hijk" accounts reach the account-status check
     * and the map load.
     */
    private void checkForUpdate() {
        String currentUpversion = getString(R.string.current_version);

        int Ddupd = Integer.parseInt(currentUpversion);
        if (Ddupd < minUpversion) {
            update_later.setOnClickListener(view -> updatenow.setVisibility(View.GONE));
            // Tries the Play Store app first; if no activity handles that package, the package is
            // cleared so any app that can open the web address is used.
            update_now_btn.setOnClickListener(view -> {
                String appPackageName = activity.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    startActivity(intent);
                }
            });
            updatenow.setVisibility(View.VISIBLE);
            update_desc.setText(updateDescription);
            callupdatesetting();
            newdashmap();
            // Only the value "no" makes the update mandatory, by handing the description to
            // Home.forceDownload; the stored default is "yes".
            if(isUpSkippable.equals("no")){
                ((Home) requireActivity()).forceDownload(updateDescription);
            }
        } else {
            callupdatesetting();
            newdashmap();
        }
    }

    /**
     * Wires the whole dashboard after inflation: expense summary and banner carousel for every
     * account, then either the "hijk" layout with its tutorial and ad carousel or the regular path
     * with the update check, map load and feedback survey, then vehicle status dialogs and feature
     * tiles. The preference values are read into fields here, so every other method relies on this
     * having run.
     */
    private void initComponent() {

        LinearLayout trackNow =  root.findViewById(R.id.trackNow);
        updatenow = root.findViewById(R.id.updatenow);
        noData = root.findViewById(R.id.noData);
        nodata_info = root.findViewById(R.id.nodata_info);
        update_desc = root.findViewById(R.id.update_desc);
        update_later = root.findViewById(R.id.update_later);
        update_now_btn = root.findViewById(R.id.update_nowbtn);
        LinearLayout today_exp = root.findViewById(R.id.today_exp);
        LinearLayout yest_exp = root.findViewById(R.id.yest_exp);
        LinearLayout seven_day_exp = root.findViewById(R.id.seven_day_exp);
        LinearLayout open_expense = root.findViewById(R.id.open_expense);
        TextView total_expence = root.findViewById(R.id.total_expence);
         // Today is the tab selected at start; each tab's listener below moves this background to
         // itself.
         today_exp.setBackgroundResource(R.drawable.input_txt_bg);


        viewPagers4 = root.findViewById(R.id.view_pager4);

        myFragmentStateAdapter adapter = new myFragmentStateAdapter((FragmentActivity) activity);
        adapter.addFragment(ImagePromotionFragment.newInstance(R.drawable.gps_certificate_banner, 0));
        adapter.addFragment(ImagePromotionFragment.newInstance(R.drawable.device_warranty_banner, 1));

        viewPagers4.setAdapter(adapter);

        WormDotsIndicator wormTabLayout = root.findViewById(R.id.worm_dots_indicator2);
        viewPagers4.setAdapter(adapter);
        wormTabLayout.attachTo(viewPagers4);

        // The Timer fires on its own thread, so the page change is posted to a Handler on the main
        // thread. After 1 second and then every 2 seconds the pager moves to currentPage; with two
        // banners the pages run 0, 1, 0, 1 because the index wraps to 0 when it equals the item
        // count.
        final Handler bannerHandler = new Handler();
        final Runnable bannerUpdate = () -> {
            if (currentPage == adapter.getItemCount()) {
                currentPage = 0;
            }
            viewPagers4.setCurrentItem(currentPage++, true);
        };

        // Kept in a field so onDestroyView, onDestroy and onDetach can cancel it; the "hijk" ad
        // carousel schedules its task on this same Timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerHandler.post(bannerUpdate);
            }
        }, 1000, 2000);

        trackNow.setOnClickListener(v -> ((Home) requireActivity()).trackNow());
        SharedPreferences s = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        sessionId = s.getString("UserEmail", "");
        acckey = s.getString("acckey", "");
        token = s.getString("AuthToken", "");
        accountType = s.getString("accountType", "");
        userName = s.getString("UserName", "");
        isPremium = s.getInt("isPremium",0);
        String vehiclelst = s.getString("myvehicles", "");
        // With no stored minimum the build's own version is used, so the comparison with
        // current_version finds no newer version and no update card appears.
        minUpversion = s.getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));
        isUpSkippable = s.getString("isUpSkippable", "yes");
        updateDescription = s.getString("updateDesc", "");
        // Stays true until the "hijk" branch stores false, so the spotlight tutorial runs only on
        // the first such dashboard.
        isDemoFirst = s.getBoolean("getdemofirst", true);
        actStatusSharedPreferences = s.getString("actStatus", "");
        sub_active_sms = s.getString("sub_active_sms", "");
        show_sub_active_dialog = s.getString("show_sub_active_dialog", "");
        show_sub_active_dialog_carId = s.getInt("show_sub_active_dialog_carId", 0);
        Gson gson2 = new Gson();
        // myvehicles holds a JSON array of vehicles. An empty string makes Gson return null, and
        // then the vehicle-status block below is skipped.
        allvehicles = gson2.fromJson(vehiclelst, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());



        // Both flags must be "yes" for the annual-plan offer to be fetched at once; accepting the
        // notice in showSubscriptionActiveMsg stores "no" for show_sub_active_dialog, which ends
        // the offer on later visits.
        if(sub_active_sms.equals("yes")){
            if(show_sub_active_dialog.equals("yes")){
                switchToAnnualPrice();
            }
        }


        // The expense request is asynchronous, so this first shows the field's current value,
        // which is 0 on a fresh fragment. The response shows today's total again, and the tab
        // listeners read the fields it has filled.
        if(isPremium==1) {
            getExpenseDetails(acckey);
            total_expence.setText(String.valueOf(todayExpense));
        }else {
            total_expence.setText(" 000000000 ");
            // Hardware-accelerated drawing does not apply BlurMaskFilter, so the view gets a
            // software layer. The placeholder digits are blurred with a radius of one third of the
            // text size, 16 px for 48 px text.
            total_expence.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            TextPaint paint = total_expence.getPaint();
            float blurRadius = total_expence.getTextSize() / 3;
            BlurMaskFilter bluraMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(bluraMaskFilter);
        }

        open_expense.setOnClickListener(v -> {
            Intent intent;
            if(isPremium==1) {
                 intent = new Intent(activity, ExpenseActivity.class);
            }else {
                 intent = new Intent(activity, NewPremiumActivity.class);
            }
            activity.startActivity(intent);
        });

        // Each tab clears the other two backgrounds (resource 0 removes a background) and
        // highlights itself, then shows the matching total filled by getExpenseDetails, or opens
        // the premium page when isPremium is not 1.
        today_exp.setOnClickListener(v -> {
            yest_exp.setBackgroundResource(0);
            seven_day_exp.setBackgroundResource(0);
            today_exp.setBackgroundResource(R.drawable.input_txt_bg);
            if(isPremium==1) {
                total_expence.setText(String.valueOf(todayExpense));

            }else {
                Intent intent= new Intent(activity, NewPremiumActivity.class);
                activity.startActivity(intent);
            }
        });

        yest_exp.setOnClickListener(v -> {
            today_exp.setBackgroundResource(0);
            seven_day_exp.setBackgroundResource(0);
            yest_exp.setBackgroundResource(R.drawable.input_txt_bg);
            if(isPremium==1) {
                total_expence.setText(String.valueOf(yesterdayExpense));
            }else {
                Intent intent= new Intent(activity, NewPremiumActivity.class);
                activity.startActivity(intent);
            }
        });

        seven_day_exp.setOnClickListener(v -> {
            today_exp.setBackgroundResource(0);
            yest_exp.setBackgroundResource(0);
            seven_day_exp.setBackgroundResource(R.drawable.input_txt_bg);
            if(isPremium==1) {
                total_expence.setText(String.valueOf(last7dayExpense));
            }else {
                Intent intent= new Intent(activity, NewPremiumActivity.class);
                activity.startActivity(intent);
            }
        });

        // Used only in the "hijk" branch, to record that the tutorial has been shown.
        SharedPreferences.Editor spe = s.edit();


        // Emptied before any map response is parsed, so the OBD tile sends only vehicles from
        // responses received after this point.
        obdvehicle_array = new ArrayList<>();
        isobd = false;

        items = new ArrayList<>();
        // "hijk" accounts get the alternate layout. The update card is checked inline here instead
        // of through checkForUpdate, so callupdatesetting and newdashmap do not run and the map
        // card stays hidden.
        if (accountType.trim().equals("hijk")) {
            update_later.setOnClickListener(view -> updatenow.setVisibility(View.GONE));
            update_now_btn.setOnClickListener(view -> {
                String appPackageName = activity.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    startActivity(intent);
                }
            });

            String currentUpversion = getString(R.string.current_version);
            int Ddupd = Integer.parseInt(currentUpversion);
            if (Ddupd < minUpversion) {
                updatenow.setVisibility(View.VISIBLE);
                update_desc.setText(updateDescription);
                if(isUpSkippable.equals("no")){
                    ((Home) requireActivity()).forceDownload(updateDescription);
                }
            }

            LinearLayout store_card = root.findViewById(R.id.store_card);
            LinearLayout dashcontent = root.findViewById(R.id.dashcontent);
            LinearLayout demo_hero = root.findViewById(R.id.demo_hero);
            RelativeLayout mapcard = root.findViewById(R.id.mapcard);
            FloatingActionButton vesperchat = root.findViewById(R.id.vesper_chat);
            LinearLayout rfr_btn = root.findViewById(R.id.rfr_btn);
            CardView refer = root.findViewById(R.id.refer);
            CardView mylic = root.findViewById(R.id.mylic);

            store_card.setVisibility(View.GONE);
            dashcontent.setVisibility(View.GONE);
            mapcard.setVisibility(View.GONE);
            demo_hero.setVisibility(View.VISIBLE);
            vesperchat.setVisibility(View.GONE);
            rfr_btn.setVisibility(View.GONE);
            refer.setVisibility(View.GONE);
            mylic.setVisibility(View.GONE);

            ImageView search_img = root.findViewById(R.id.search_img);

            CardView demo_book = root.findViewById(R.id.demo_book);
            CardView demo_history = root.findViewById(R.id.demo_history);
            CardView demo_address = root.findViewById(R.id.demo_address);
            CardView fuel12 = root.findViewById(R.id.fuel12);
            LinearLayout demo_search = root.findViewById(R.id.demo_search);
            CardView chatnowDemo = root.findViewById(R.id.chatnowDemo);
            CardView addvehicleDemo = root.findViewById(R.id.addvehicleDemo);
            // The flag is written before the tutorial starts, so the tutorial is off for later
            // visits even if this one is interrupted.
            if (isDemoFirst) {
                spe.putBoolean("getdemofirst", false);
                spe.apply();
                // Posting to demo_book's message queue delays building the targets until after
                // layout, when the views have positions the spotlight can point at. demo_book is
                // highlighted first, then search_img, and a touch outside closes the tutorial.
                demo_book.post(() -> {
                    secondTarget = new SimpleTarget.Builder(activity)
                            .setPoint(search_img)
                            .setShape(new Circle(200f))
                            .setTitle(getString(R.string.dash_addvehicle))
                            .setDescription(getString(R.string.dash_getrcfastchal))
                            .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
                                @Override
                                public void onStarted(SimpleTarget target) {
                                }

                                @Override
                                public void onEnded(SimpleTarget target) {
                                }
                            })
                            .build();

                    firstTarget = new SimpleTarget.Builder(activity)
                            .setPoint(demo_book)
                            .setShape(new Circle(200f))
                            .setTitle(getString(R.string.dash_bookgps))
                            .setDescription(getString(R.string.dash_clickherebookgps))
                            .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>() {
                                @Override
                                public void onStarted(SimpleTarget target) {
                                }

                                @Override
                                public void onEnded(SimpleTarget target) {
                                }
                            })
                            .build();

                    if (firstTarget != null) {
                        Spotlight.with(activity)
                                .setOverlayColor(R.color.background)
                                .setDuration(1000L)
                                .setAnimation(new DecelerateInterpolator(2f))
                                .setTargets(firstTarget, secondTarget)
                                .setClosedOnTouchedOutside(true)
                                .start();
                    } else {
                        Toast.makeText(activity, getString(R.string.dash_nannull), Toast.LENGTH_SHORT).show();
                    }
                });
            }


            addvehicleDemo.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), AddVehicleWithQrStable.class);
                intent.putExtra("paystatus","");
                intent.putExtra("paymsg","");
                activity.startActivity(intent);
            });

            demo_history.setOnClickListener(v -> {
                Intent i = new Intent(activity, OrderHistory.class);
                activity.startActivity(i);
            });

            demo_address.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MyAddresses.class);
                activity.startActivity(intent);
            });

            fuel12.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), fuelPriceActivityfile.class);
                activity.startActivity(intent);
            });

            demo_search.setOnClickListener(v -> {

            });

            chatnowDemo.setOnClickListener(v -> startActivity(new Intent(activity, RasaChatActivity.class)));

            LinearLayout insuarance_card2 = root.findViewById(R.id.insuarance_card2);
            insuarance_card2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.dash_vehinsurance);
                    String buttonText = getString(R.string.dash_buyinsurance);
                    String websiteUrl = "";
                    String imageUrl = "https://www.policybazaar.com/pblife/assets/images/pb_life_1631626565.jpg";

                    // Initialize and show the dialog
                    Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });

            LinearLayout carloan_card2 = root.findViewById(R.id.carloan_card2);
            carloan_card2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.dash_vehiloan) ;
                    String buttonText = getString(R.string.dash_applyvehiloan);
                    String websiteUrl = "";
                    String imageUrl = "https://images.moneycontrol.com/static-mcnews/2019/05/Car-loan-770x433.jpg";

                    // Initialize and show the dialog
                    Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });

            LinearLayout fuel_card2 = root.findViewById(R.id.fuel_card2);
            fuel_card2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.dash_fuelcard);
                    String buttonText = getString(R.string.dash_applyfuelcrd);
                    String websiteUrl = "";
                    String imageUrl = "https://transit-solutions.co.za/wp-content/uploads/2019/03/fuel-card.png";

                    // Initialize and show the dialog
                    Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });

            CardView buy_sell_card2 = root.findViewById(R.id.buy_sell_card2);
            buy_sell_card2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.dash_buysel) ;
                    String buttonText = getString(R.string.dash_buyselusedvehi);
                    String websiteUrl = "";
                    String imageUrl = "https://screan.co.za/cdn/shop/files/DealerCarScreen_600x.png?v=1685019365";

                    // Initialize and show the dialog
                    Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });

            // Four ad images with a dots indicator; the Timer task scheduled below rotates them.
            viewPagers = root.findViewById(R.id.view_pager);

            pagerAdapter = new myFragmentStateAdapter((FragmentActivity) activity);
            pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.ad_pn));
            pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.add_test));
            pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.add_three));
            pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.add_four));


            viewPagers.setAdapter(pagerAdapter);

            DotsIndicator dotsIndicator = root.findViewById(R.id.dots_indicator);
            dotsIndicator.setViewPager2(viewPagers);

            // Same rotation as the banner carousel above, over four ads every 3 s, on the same
            // Timer.
            final Handler handler = new Handler();
            final Runnable update = () -> {
                if (currentPage == pagerAdapter.getItemCount()) {
                    currentPage = 0;
                }
                viewPagers.setCurrentItem(currentPage++, true);
            };

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 1000, 3000);


        } else {
            // Runs the update card, the account-status check and the map load; it has to follow
            // the preference reads above because it uses minUpversion, isUpSkippable,
            // actStatusSharedPreferences and acckey.
            checkForUpdate();  // check for an app update
            nodata_info.setOnClickListener(v -> startActivity(new Intent(activity, TroubleshootingActivity.class)));

            LinearLayout insuarance_card = root.findViewById(R.id.insuarance_card);
            insuarance_card.setOnClickListener(v -> {
                String title = getString(R.string.dash_vehinsurance) ;
                String buttonText = getString(R.string.dash_buyinsurance);
                String websiteUrl = "";
                String imageUrl = "https://www.policybazaar.com/pblife/assets/images/pb_life_1631626565.jpg";

                // Initialize and show the dialog
                Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.show();
            });

            LinearLayout carloan_card = root.findViewById(R.id.carloan_card);
            carloan_card.setOnClickListener(v -> {
                String title = getString(R.string.dash_vehiloan) ;
                String buttonText = getString(R.string.dash_applyvehiloan);
                String websiteUrl = "";
                String imageUrl = "https://images.moneycontrol.com/static-mcnews/2019/05/Car-loan-770x433.jpg";

                // Initialize and show the dialog
                Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.show();
            });

            LinearLayout fuel_card = root.findViewById(R.id.fuel_card);
            fuel_card.setOnClickListener(v -> {
                String title = getString(R.string.dash_fuelcard);
                String buttonText = getString(R.string.dash_applyfuelcrd);
                String websiteUrl = "";
                String imageUrl = "https://transit-solutions.co.za/wp-content/uploads/2019/03/fuel-card.png";

                // Initialize and show the dialog
                Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.show();
            });

            CardView buy_sell_card = root.findViewById(R.id.buy_sell_card);
            buy_sell_card.setOnClickListener(v -> {
                String title = getString(R.string.dash_buysel);
                String buttonText = getString(R.string.dash_buyselusedvehi);
                String websiteUrl = "";
                String imageUrl = "https://screan.co.za/cdn/shop/files/DealerCarScreen_600x.png?v=1685019365";

                // Initialize and show the dialog
                Card_dialog dialog = new Card_dialog(getActivity(), title, buttonText, websiteUrl, imageUrl);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.show();
            });


            // Asks the feedback endpoint whether a survey is pending for this account key; a
            // failure only cancels the call, and nothing is shown.
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            RequestBody body = new FormBody.Builder()
                    .add("key", acckey)
                    .build();

            Request requests = new Request.Builder()
                    .url(getString(R.string.web_ip) + "api/fetchUserFeedback")
                    .post(body)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            okhttp3.Call call1 = client.newCall(requests);

            call1.enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    String myResponse = response.body().string();

                    try {
                        JSONObject jsonResponse = new JSONObject(myResponse);

// Check if "data" exists
                        if (jsonResponse.has("data")) {
                            JSONObject data = jsonResponse.getJSONObject("data"); // Get "data"

                            // A survey is shown only when data exists and status equals the
                            // literal "not subbmitted". qus becomes the question and each ans
                            // entry one radio button; parsing stays on the background thread and
                            // only the dialog is posted to the UI thread.
                            if (jsonResponse.getString("status").equals("not subbmitted")){

                                String question = data.getString("qus"); // Get question
                                JSONArray answersArray = data.getJSONArray("ans"); // Get answers array

// Convert JSONArray to String[]
                                String[] answers = new String[answersArray.length()];
                                for (int i = 0; i < answersArray.length(); i++) {
                                    answers[i] = answersArray.getString(i);
                                }

// Now you have `question` and `answers` array to use
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCampaignDialog(question, answers);
                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // For non-"hijk" accounts this runs after checkForUpdate, which for a Suspended or Warning
        // account has already set every vehicle in this list to "suspended" or "warning". A
        // vehicle whose status and sub_status are both not "active" goes to warning, or to
        // warningSuspended when its status is "na"; the AMC lists depend only on amc_status.
        if (allvehicles != null) {
            ArrayList<vehicledetails_output_model> warning = new ArrayList<>();
            ArrayList<vehicledetails_output_model> warningSuspended = new ArrayList<>();
            ArrayList<vehicledetails_output_model> amcwarning = new ArrayList<>();
            ArrayList<vehicledetails_output_model> amcexpired = new ArrayList<>();
            for (int i = 0; i < allvehicles.size(); i++) {
                // For example status "suspended" with sub_status "expired" goes to warning, while
                // status "warning" with sub_status "active" is not listed at all.
                if (!allvehicles.get(i).getStatus().equals("active")) {
                    if (allvehicles.get(i).getStatus().equals("na")) {
                        if (!allvehicles.get(i).getSub_status().equals("active")) {
                            warningSuspended.add(allvehicles.get(i));
                        }
                    } else {
                        if (!allvehicles.get(i).getSub_status().equals("active")) {
                            warning.add(allvehicles.get(i));
                        }
                    }
                }
                // A null amc_status skips both AMC lists, and values other than "warning" and
                // "expired" are ignored.
                if(allvehicles.get(i).getAmc_status()!=null){
                    if (allvehicles.get(i).getAmc_status().equals("warning")) {
                        amcwarning.add(allvehicles.get(i));
                    } else if (allvehicles.get(i).getAmc_status().equals("expired")) {
                        amcexpired.add(allvehicles.get(i));
                    }
                }
            }
            RecyclerView warning_recycle = root.findViewById(R.id.warning_ssuspend_recycle);
            // The recycler lists every warning entry whatever its status, and is hidden when there
            // are none.
            if (warning.size() > 0) {
                warning_recycle.setVisibility(View.VISIBLE);

                warning_recycle.setLayoutManager(new LinearLayoutManager(activity));
                warning_suspend_vehicleadapter warning_suspend_vehicleadapter = new warning_suspend_vehicleadapter(activity, warning);
                warning_recycle.setAdapter(warning_suspend_vehicleadapter);
            } else {
                warning_recycle.setVisibility(View.GONE);
            }
            ArrayList<vehicledetails_output_model> warning1 = new ArrayList<>();
            ArrayList<vehicledetails_output_model> suspend = new ArrayList<>();
            // warning is split by status for the two dialogs; an entry whose status is neither
            // "warning" nor "suspended" appears only in the recycler.
            for (int i = 0; i < warning.size(); i++) {
                if (warning.get(i).getStatus().equals("warning")) {
                    warning1.add(warning.get(i));
                } else if (warning.get(i).getStatus().equals("suspended")) {
                    suspend.add(warning.get(i));
                }
            }

            // Up to four dialogs can be opened one after another here, each cancelable and with a
            // transparent window background.
            if(warning1.size()>0){
                WarningVehicleDialog dialog = new WarningVehicleDialog(root.getContext(), warning1);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCancelable(true);
                dialog.show();
            }

            if(suspend.size()>0){
                SuspendedVehicleDialog suspdialog = new SuspendedVehicleDialog(root.getContext(), suspend);
                Objects.requireNonNull(suspdialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                suspdialog.setCancelable(true);
                suspdialog.show();
            }
            // The AMC dialogs sit in try blocks, so an exception while building or showing one is
            // only logged and the remaining dialogs and tile listeners are still set up.
            if(amcwarning.size()>0){
                try {
                    AMCWarningDialog amcWarningdialog = new AMCWarningDialog(root.getContext(), amcwarning);
                    Objects.requireNonNull(amcWarningdialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    amcWarningdialog.setCancelable(true);
                    amcWarningdialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(amcexpired.size()>0){
                try {
                    AMCExpiredDialog amcExpireddialog = new AMCExpiredDialog(root.getContext(), amcexpired);
                    Objects.requireNonNull(amcExpireddialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    amcExpireddialog.setCancelable(true);
                    amcExpireddialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // From here on the listeners are set for both layouts, including views that the "hijk"
        // branch has hidden.
        FloatingActionButton vesperchat = root.findViewById(R.id.vesper_chat);
        vesperchat.setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), RasaChatActivity.class);
            activity.startActivity(i);
        });

        CardView buypremium = root.findViewById(R.id.buypremium);
        buypremium.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), NewPremiumActivity.class);
            intent.putExtra("isautoclick","premium");
            v.getContext().startActivity(intent);
        });

        // Heatmap, parking lock, licence, add-vehicle, refer, geofence zones, bird view,
        // immobilizer, store and OBD tiles open without a premium check; the other feature tiles
        // below test isPremium when clicked.
        LinearLayout heatmap = root.findViewById(R.id.heatmap);
        heatmap.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), HeatmapActivity.class);
            activity.startActivity(intent);
        });

        LinearLayout parkinlock = root.findViewById(R.id.parkinlock);
        parkinlock.setOnClickListener(v -> {
            ParkingLock parkingLockDialog = new ParkingLock(activity);
            parkingLockDialog.setCanceledOnTouchOutside(false);
            parkingLockDialog.show();
        });

        LinearLayout Mylicence = root.findViewById(R.id.Mylicence);
        Mylicence.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), Licence.class);
            activity.startActivity(intent);
        });

        View addvehicle = root.findViewById(R.id.addvehicle);
        addvehicle.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), AddVehicleWithQrStable.class);
            intent.putExtra("paystatus","");
            intent.putExtra("paymsg","");
            activity.startActivity(intent);
        });

        LinearLayout rfr_btn = root.findViewById(R.id.rfr_btn);
        rfr_btn.setOnClickListener(v -> {
            ReferAndEarn referAndEarn = new ReferAndEarn(activity);
            referAndEarn.show();
        });

        LinearLayout geonewone = root.findViewById(R.id.geonewone);
        geonewone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Zonelist.class);
                startActivity(intent);
            }
        });

        LinearLayout birdview_card = root.findViewById(R.id.birdview_card);
        birdview_card.setOnClickListener(v -> {
             Intent intent = new Intent(v.getContext(), MapView.class );
                activity.startActivity(intent);

        });
        // A view holds a single click listener, so this one replaces the listener set above and
        // the premium page opens without the isautoclick extra.
        buypremium = root.findViewById(R.id.buypremium);
        buypremium.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), NewPremiumActivity.class );
            activity.startActivity(intent);

        });

        LinearLayout fuel_price_card = root.findViewById(R.id.fuel_price_card);
        fuel_price_card.setOnClickListener(v -> {
            Intent intent;

            // Levels 0, 2 and 3 open the premium page and any other level opens the feature; the
            // report, parking scheduler, expense manager, route playback, RC details and
            // live-share tiles use the same test. The expense views instead need exactly 1, so a
            // level such as 4 passes here but not there.
            if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                intent  = new Intent(activity, NewPremiumActivity.class);
            }else {
                intent = new Intent(v.getContext(), fuelPriceActivityfile.class);
            }
            activity.startActivity(intent);

        });

        LinearLayout report = root.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                    intent  = new Intent(activity, NewPremiumActivity.class);
                }else {
                    intent = new Intent(v.getContext(), DownloadReportsActivity.class);
                }
                activity.startActivity(intent);
            }
        });

        LinearLayout parking_scheduler = root.findViewById(R.id.parking_scheduler);
        parking_scheduler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                    intent  = new Intent(activity, NewPremiumActivity.class);
                }else {
                    intent = new Intent(v.getContext(), ParkingSchedulerActivity.class);
                }
                activity.startActivity(intent);

            }
        });

        LinearLayout expensemanager = root.findViewById(R.id.expensemanager);
        expensemanager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                    intent  = new Intent(activity, NewPremiumActivity.class);
                }else {
                    intent = new Intent(requireActivity().getBaseContext(), ExpenseActivity.class);
                }
                activity.startActivity(intent);
            }
        });

        LinearLayout immobilze_card = root.findViewById(R.id.immobilze_card);
        immobilze_card.setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity().getBaseContext(), Immobilizer.class);
            startActivity(intent);
        });

        LinearLayout store_card = root.findViewById(R.id.store_card);
        store_card.setOnClickListener(v -> {
            Intent intent = new Intent(activity, NewStorepage.class);
                startActivity(intent);

        });

        LinearLayout obdfeatures = root.findViewById(R.id.obdfeatures);
        obdfeatures.setOnClickListener(v -> {
            Gson gson = new Gson();
            // obdvehicle_array is static, reset to an empty list in initComponent and filled with
            // each vehicle of the map answer. It is passed to the inspector as JSON.
            String json = gson.toJson(obdvehicle_array);
            Intent intent = new Intent(requireActivity().getBaseContext(), VehicleInspector.class);
            intent.putExtra("obdvehicle_array", json);
            startActivity(intent);
        });

        LinearLayout routeplay = root.findViewById(R.id.routeplay);
        routeplay.setOnClickListener(view -> {
            Intent intent;
            if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                intent  = new Intent(activity, NewPremiumActivity.class);
            }else {
                intent = new Intent(getContext(), RoutePlayMainActivity.class);
            }
            startActivity(intent);
        });

        LinearLayout VehicleRcDetails = root.findViewById(R.id.VehicleRcDetails);
        VehicleRcDetails.setOnClickListener(v -> {
            Intent intent;

            if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                intent  = new Intent(activity, NewPremiumActivity.class);
            }else {
                intent = new Intent(getContext(), NewVehicleRcInfoActivity.class);
            }
            activity.startActivity(intent);
        });

        LinearLayout share_live_location = root.findViewById(R.id.share_live_location);
        share_live_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isPremium ==0 || isPremium ==2 || isPremium ==3){
                    Intent intent = new Intent(activity, NewPremiumActivity.class);
                    startActivity(intent);
                }else {
                    LiveLocationShare liveLocationShare = new LiveLocationShare(activity);
                    liveLocationShare.setCanceledOnTouchOutside(false);
                    liveLocationShare.show();
                }
            }
        });

    }


    /**
     * Shows a one-question survey with one radio button per answer and posts the chosen text, the
     * account key and the stored user email to submitUserFeedback. The dialog closes only when a
     * response arrives; after a network failure it stays open and can be submitted again.
     */
    public void showCampaignDialog(String question, String[] answers) {
        // Inflate the custom dialog layout
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_campaign, null);

        // Set up the views
        TextView tvQuestion = dialogView.findViewById(R.id.tv_question);
        RadioGroup rgAnswers = dialogView.findViewById(R.id.rg_answers);
        Button btnSubmit = dialogView.findViewById(R.id.btn_submit);

        // Set the question text
        tvQuestion.setText(question);

        // Add radio buttons for each answer
        for (String answer : answers) {
            // RadioGroup gives an added child without an id a generated one, which lets
            // getCheckedRadioButtonId and findViewById find the checked button on submit.
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setText(answer);
            rgAnswers.addView(radioButton);
        }

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        // Show the dialog
        dialog.show();

        // Handle the submit button click
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no answer is checked; then a toast asks for one and nothing is sent.
                int selectedId = rgAnswers.getCheckedRadioButtonId();
                if (selectedId != -1) {
                    RadioButton radioButton = dialogView.findViewById(selectedId);
                    String userResponse = radioButton.getText().toString();

                    client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    RequestBody body = new FormBody.Builder()
                            .add("answer", userResponse)
                            .add("key", acckey)
                            .add("email", sessionId)
                            .build();

                    Request request = new Request.Builder()
                            .url(getString(R.string.web_ip) + "api/submitUserFeedback")
                            .post(body)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .build();
                    okhttp3.Call call = client.newCall(request);

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            call.cancel();
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) throws IOException {
                            // Any HTTP response, including an error status, closes the dialog; the
                            // body is not read.
                            dialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(activity, getString(R.string.dash_plslanswer), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the annual-plan offer for the vehicle in show_sub_active_dialog_carId behind a
     * non-cancelable progress dialog, turns it into a storepage_output_model in pos and computes
     * totalAnnualPrice, then opens showSubscriptionActiveMsg on the UI thread. On a network
     * failure the call is only cancelled.
     */
    public synchronized void switchToAnnualPrice() {

        LayoutInflater inflater = activity.getLayoutInflater();

// Inflate the custom layout
        View view = inflater.inflate(R.layout.new_progressbar, null);


        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view)
                .setCancelable(false);

        AlertDialog progressDialog = builder.create();

// Set the message
        progressDialog.setMessage("Please waite..");

// Show the dialog
        progressDialog.show();

        // A local client is used here, while the other request methods overwrite the client field.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // show_sub_active_dialog_carId is 0 when no id was stored.
        RequestBody body = new FormBody.Builder()
                .add("carId", String.valueOf(show_sub_active_dialog_carId))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "switchToAnnualPlan")
                .post(body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        Map<String, String> headerMap = new HashMap<>();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String res = response.body().string();
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();}

                try {
                    if(res!=null&&!res.isEmpty()) {
                        JSONObject data = new JSONObject(res);
                        // getInt throws when lastPurchasedPrice is missing; the catch closes the
                        // progress dialog and no offer is shown.
                        int lastPurchasedPrice = data.getInt("lastPurchasedPrice");

                        JSONObject annualPlan = data.optJSONObject("annualPlan");

                        pos = new storepage_output_model();

                         offerPrice = annualPlan.optInt("off_price");
                         // The offer is the plan's off_price minus the last purchase: off_price
                         // 2999 and lastPurchasedPrice 499 give 2500, which becomes the product's
                         // offer price, the cart amount and the button label. A missing off_price
                         // reads as 0 through optInt.
                         totalAnnualPrice = offerPrice - lastPurchasedPrice;
                        pos.setDesc(annualPlan.optString("item_description"));
                        // The opt getters return defaults for missing keys, so within annualPlan
                        // no field is mandatory.
                        pos.setName(annualPlan.optString("item_title"));
                        pos.setPrice(annualPlan.optInt("price"));
                        pos.setOffPrice(totalAnnualPrice);
                        pos.setStartTime(annualPlan.optDouble("start_time"));
                        pos.setEndTime(annualPlan.optDouble("end_time"));
                        pos.setValidity(annualPlan.optInt("validity"));
                        pos.setOffer(annualPlan.optInt("offer"));
                        pos.setType(annualPlan.optString("type"));
                        pos.setImagesrc(annualPlan.optString("imagesrc"));
                        pos.setPaymentType(annualPlan.optString("paymentType"));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSubscriptionActiveMsg();
                            }
                        });

                    }else {

                        // An empty body shows a generic error toast instead of the offer.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                } catch (JSONException e) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();}
                    e.printStackTrace();
                }

            }


        });

    }

    /**
     * Explains the active subscription and offers the annual switch. The dialog ignores back and
     * outside touches and closes only after "I Understand" is pressed with the checkbox ticked and
     * the server answers. It reads pos and totalAnnualPrice, so it must follow a completed
     * switchToAnnualPrice.
     */
    public synchronized void showSubscriptionActiveMsg() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.show_subscription_active_msg, null);

        TextView heading1 = dialogView.findViewById(R.id.heading1);
        TextView note1 = dialogView.findViewById(R.id.note1);
        TextView note2 = dialogView.findViewById(R.id.note2);
        Button understand = dialogView.findViewById(R.id.understand);
        Button annualSwitch = dialogView.findViewById(R.id.annualSwitch);

            annualSwitch.setVisibility(View.VISIBLE);
            heading1.setText("You now have an active License subscription.");
            heading1.setTextColor(getResources().getColor(R.color.btn_green));
            note1.setText("Please note that an active subscription is required to continue using our services.");
            note2.setText("Cancellation of the subscription will result in service disruption.");
            understand.setText("I Understand");

            // totalAnnualPrice is the difference computed in switchToAnnualPrice, shown in rupees.
            annualSwitch.setText("Switch to annual, pay just ₹"+totalAnnualPrice);



        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        annualSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the vehicle whose carId equals the stored id; if none matches, veh keeps
                // its earlier value, which is null on a fresh fragment.
                for (vehicledetails_output_model obj : allvehicles) {
                    if (obj.getCarId() == show_sub_active_dialog_carId) {
                        veh = obj;
                        break;
                    }
                }

                // The cart carries the annual product, the reduced amount, a zero remaining
                // balance and the vehicle; Payment_gateway receives it as JSON under "data"
                // together with isSwitch "Yes".
                model_cart cart = new model_cart();
                cart.setProduct(pos);
                cart.setAmount(totalAnnualPrice);
                cart.setRemaining_balance("0");
                cart.setVehicle(veh);

                Intent intent = new Intent(activity, Payment_gateway.class);
                Gson gson = new Gson();
                String json = gson.toJson(cart);
                intent.putExtra("data", json);
                intent.putExtra("isSwitch", "Yes");
                activity.startActivity(intent);
            }
        });


        CheckBox checkBox = dialogView.findViewById(R.id.ihave_read);
        // Ticking the box enables the button and unticking disables it; the click handler still
        // checks the box before sending.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            understand.setEnabled(isChecked); // Enable the button when checkbox is checked
        });
        understand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                        // Tells the server the notice was acknowledged. Only a response, of any
                        // status, stores show_sub_active_dialog as "no" and closes the dialog, so
                        // after a network failure the dialog stays up.
                        client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();

                        RequestBody body = new FormBody.Builder()
                                .add("key", acckey)
                                .build();

                        Request request = new Request.Builder()
                                .url(getString(R.string.web_ip) + "api/updateSubscriptionDialogdismiss")
                                .post(body)
                                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                .build();
                        okhttp3.Call call = client.newCall(request);

                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                SharedPreferences s = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                                SharedPreferences.Editor spe = s.edit();
                                spe.putString("show_sub_active_dialog","no").apply();
                                dialog.dismiss();
                            }
                        });
                } else {
                    Toast.makeText(activity, "Please click the checkbox to continue.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item finishes the hosting activity, and the event is still passed on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            requireActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the stored actStatus. "Suspended" marks every vehicle suspended, saves the list to
     * myvehicles and shows a non-cancelable suspension dialog; "Warning" marks every vehicle
     * warning and saves it with no dialog. Both set accountstatus to "suspended", and any other
     * value changes nothing.
     */
    public void callupdatesetting() {
        SharedPreferences s = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = s.edit();

        if (actStatusSharedPreferences.equals("Suspended")) {
            accountstatus = "suspended";

            if (allvehicles != null) {
            ArrayList<vehicledetails_output_model> myarray = new ArrayList<>();
            for (vehicledetails_output_model obj : allvehicles) {
                // myarray holds the same objects as allvehicles, so setStatus changes allvehicles
                // too and the vehicle sorting in initComponent sees the new status.
                obj.setStatus("suspended");
                myarray.add(obj);
            }

            Gson gson = new Gson();
            String json = gson.toJson(myarray, new TypeToken<ArrayList<vehicledetails_output_model>>() {
            }.getType());
            spe.putString("myvehicles", json);
            spe.apply();
            }
            AccountSuspendDIalog accountSuspendDIalog = new AccountSuspendDIalog(activity);
            Objects.requireNonNull(accountSuspendDIalog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            accountSuspendDIalog.setCancelable(false);
            accountSuspendDIalog.setCanceledOnTouchOutside(false);
            accountSuspendDIalog.show();

        }
        if (actStatusSharedPreferences.equals("Warning")) {
            accountstatus = "suspended";

            if (allvehicles != null) {
            ArrayList<vehicledetails_output_model> myarray = new ArrayList<>();
            for (vehicledetails_output_model obj : allvehicles) {
                obj.setStatus("warning");
                myarray.add(obj);
            }

            Gson gson = new Gson();
            String json = gson.toJson(myarray, new TypeToken<ArrayList<vehicledetails_output_model>>() {
            }.getType());
            spe.putString("myvehicles", json);
            // commit writes to disk on this thread before returning, while the Suspended branch
            // uses apply, which writes in the background.
            spe.commit();
            }
        }
    }
    /**
     * Loads today's, yesterday's and last-7-days expense totals into the fields the tab listeners
     * read, then shows today's total. Failed or unsuccessful responses leave the fields unchanged,
     * 0 on a fresh fragment; a missing key makes getInt throw after the earlier keys have already
     * been stored.
     */
    public void getExpenseDetails(String acckey) {

        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = new FormBody.Builder()
                .add("key", acckey)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.web_ip) + "api/totalExpenceManager")
                .post(body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Log.e("ssssss", "onResponse: "+res );
                    try {
                        JSONObject jsonObject= new JSONObject(res);
                         todayExpense = jsonObject.getInt("todayExpence");
                         yesterdayExpense = jsonObject.getInt("yesterdayExpence");
                         last7dayExpense = jsonObject.getInt("last7daysExpence");
                         // The fields are written on the background thread and only the view
                         // update is posted to the UI thread, where the text view is looked up
                         // again from root.
                         activity.runOnUiThread(() -> ((TextView) root.findViewById(R.id.total_expence)).setText(String.valueOf(todayExpense)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }


    public void openSignin() {
        startActivity(new Intent(activity, Signin.class));
    }

    /**
     * Hands the refresh to the hosting Home activity; requireActivity throws if the fragment is no
     * longer attached.
     */
    public void refreshContent() {
        ((Home) requireActivity()).refreshDashboard();
    }
    /**
     * ViewPager2 adapter over a fixed list of fragment instances. Fragments have to be added
     * before the adapter is set, because addFragment sends no change notification, and
     * createFragment returns the stored instance for a position instead of building a new one.
     */
    public static class myFragmentStateAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public myFragmentStateAdapter(FragmentActivity fa) {
            super(fa);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }
}
