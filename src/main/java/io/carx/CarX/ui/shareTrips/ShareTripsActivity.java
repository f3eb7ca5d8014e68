/*
 * Shows a list of VehicleModel rows fed by a ShareTripModel view model, with a button that opens
 * RecordedTripsActivity. iniComponent runs from both onCreate and onStart. It looks up the views,
 * resets the lists, reads the login values and a stored vehicle JSON array from the "IDvalue"
 * preferences, then calls callTask. That call happens at once when a network is connected, or only
 * after a no-connection dialog is dismissed. callTask attaches a shareTripAdapter, observes the
 * view model's list and starts a Handler loop that calls makeApiCall every 7 seconds, which
 * onResume, onPause and onStop restart or cancel.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.home.VehicleModel;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripsActivity;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShareTripsActivity extends AppCompatActivity {
    private Activity activity;
    private String sessionId;
    public ArrayList<vehicledetails_output_model> allvehicles;
    private boolean activeswitchstatus;
    private boolean inactiveswitchstatus;
    private String token;
    private String acckey;
    private StringBuilder sb;
    private RecyclerView livecarrecycler;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ArrayList<VehicleModel> arrayList;
    private ArrayList<VehicleModel> livecararraylist;
    /**
     * Static, so this list and the name and driver collections below are shared by every instance
     * of the activity; iniComponent replaces them with empty ones on each run.
     */
    private static ArrayList<VehicleModel> vehiclelist;
    private ExtendedFloatingActionButton addvehiclefab;
    private FloatingActionButton recorded_trips;

    private static int Activecars;
    private static int Inactivecars;
    private long timenow;
    private static HashMap<String, String> drivers;
    private static ArrayList<String> namelist;
    private Activity activ;
    private static Double lat;
    private static Double lon;
    private static String dstatus;
    private static String dvtype = "car";


    /**
     * Stays null until callTask runs, which can be late while the no-connection dialog is showing;
     * that is why the lifecycle methods check it first.
     */
    Handler handler;
    /**
     * ViewModelProviders returns the same ShareTripModel for this activity on each callTask, so
     * repeated calls observe the same model.
     */
    ShareTripModel viewModel;
    shareTripAdapter vehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trips);
        getSupportActionBar().hide();
        activity = this;
        Tools.getInternetState(this);
        ImageView backBtn = findViewById(R.id.backbutton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iniComponent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because onCreate already ran iniComponent, a first launch reaches callTask twice, each
        // time building a new adapter and a new Handler.
        iniComponent();
    }

    /**
     * Removing the callback ends the 7-second chain. It is started again in onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Removing first leaves exactly one pending refresh on this handler before the
            // immediate post.
            handler.post(runnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Stops makeApiCall from running while the activity is not in the foreground.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void iniComponent() {
        recyclerView = findViewById(R.id.sharelistview);
        livecarrecycler = findViewById(R.id.livelistView);
        // callTask later replaces this layout manager with a new one.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        swipeRefresh = findViewById(R.id.swipeRefresh);


        arrayList = new ArrayList<>();
        livecararraylist = new ArrayList<>();
        vehiclelist = new ArrayList<>();
        // Unix time in seconds, the same unit getLastseen takes.
        timenow = System.currentTimeMillis() / 1000;


        namelist = new ArrayList<String>();
        drivers = new HashMap<>();


        activ = this.activity;


        activeswitchstatus = true;
        inactiveswitchstatus = true;
        addvehiclefab = (ExtendedFloatingActionButton) findViewById(R.id.addvehicle_fab);
        recorded_trips = (FloatingActionButton) findViewById(R.id.recorded_trips);
        recorded_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RecordedTripsActivity.class);
                startActivity(intent);
            }
        });
        SharedPreferences memorize = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        this.sessionId = memorize.getString("UserEmail", "");
        String vehiclejson = memorize.getString("myvehicles", "");
        this.token = memorize.getString("AuthToken", "");
        this.acckey = memorize.getString("acckey", "");

        Type listType = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // With the empty-string default when nothing is stored, Gson yields null, so allvehicles
        // may reach the adapter as null.
        this.allvehicles = new Gson().fromJson(vehiclejson, listType);


        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo connection = connManager.getActiveNetworkInfo();
        Log.e("#test_100", connection + "");
        // getActiveNetworkInfo returns null when no network is active, so both no network and an
        // unconnected one show the dialog.
        if (null == connection || !connection.isConnected()) {


            final NoConnection costum_dialog = new NoConnection(activity);
            costum_dialog.show();
            // Back and outside touches cannot close the dialog, so the list loads only through the
            // dismiss listener below.
            costum_dialog.setCancelable(false);
            costum_dialog.setCanceledOnTouchOutside(false);


            costum_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    callTask();

                }
            });
        } else {
            callTask();
        }


        LinearLayout livecarcollapser = (LinearLayout) findViewById(R.id.activecarcollapser);
        LinearLayout stationvehiclecollapser = (LinearLayout) findViewById(R.id.inactivecarcollapser);


    }

    public void callTask() {


        // The adapter starts with an empty list; rows appear only once the observer delivers a
        // non-null list.
        arrayList = new ArrayList<>();
        Log.e("#test_200", arrayList + "");
        vehicleAdapter = new shareTripAdapter(activity, arrayList, this.allvehicles, this.acckey, this.token);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(vehicleAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        // The casts hold because activity is this AppCompatActivity, which is a FragmentActivity
        // and a LifecycleOwner.
        viewModel = ViewModelProviders.of((FragmentActivity) activity).get(ShareTripModel.class);
        try {
            viewModel.getVehicleListObserver().observe((LifecycleOwner) activity, new Observer<ArrayList<VehicleModel>>() {
                @Override
                public void onChanged(ArrayList<VehicleModel> myStrings) {
                    // A null update is ignored and leaves the last list on screen.
                    if (myStrings != null) {
                        arrayList = myStrings;
                        vehicleAdapter.setAdapterList(myStrings);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("obersve", e.getMessage());
        }


        // A new Handler on the current thread's Looper; the runnable reads this field each time,
        // so it always reposts onto the newest Handler.
        handler = new Handler();

        // Start the polling task by posting through the handler
        handler.post(runnable);


    }

    /**
     * Relies on viewModel and handler being set, which callTask does before the first post.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Refresh the vehicle list and repeat every 7 seconds
            viewModel.makeApiCall(activity);
            // The 7-second delay counts from when makeApiCall returns, not from the previous
            // start.
            handler.postDelayed(runnable, 7000);
        }
    };


    private int oldScrollYPostion = 0;

    /**
     * Converts a Unix-seconds timestamp into text relative to now, falling back to a calendar date
     * for old values.
     */
    private String getLastseen(int ts) {
        String last = "Just now";
        long seen = ts;
        long dt = (System.currentTimeMillis() / 1000);
        dt = dt - seen;

        // Below this many seconds the text is relative; from it on, the date is printed instead.
        if (dt < 2629743) {
            StringBuilder sb = new StringBuilder();
            boolean justnow = true;

            int temp = 0;
            int temp2 = 0;
            int temp3 = 0;
            // 604800 seconds is 7 days, e.g. dt 1209600 gives "2 weeks ago".
            if (dt >= 604800) {
                int week = (int) (dt / 604800);
                if (week > 1) {
                    sb.append(week + " weeks " + "ago");
                } else {
                    sb.append(week + " week " + "ago");
                }
                last = sb.toString();
            } else {
                if (dt >= 86400) {
                    temp = (int) (dt / 86400);
                    if (temp > 1) {
                        sb.append(temp + " days ");
                    } else {
                        sb.append(temp + " day ");
                    }
                    justnow = false;
                    dt = dt % 86400;
                }

                // Hours are added only with zero or one day: dt 90061 gives "1 day 1 hr ago",
                // while 3 days gives just "3 days ago".
                if (dt >= ((60 * 60)) && temp < 2) {
                    temp2 = (int) (dt / (60 * 60));
                    sb.append(temp2 + " hr ");
                    justnow = false;
                    dt = dt % (60 * 60);
                }

                // Minutes need no days and fewer than 7 hours: dt 7500 gives "2 hr 5 min ago", dt
                // 30000 gives "8 hr ago".
                if (dt >= (60) && temp2 < 7 && temp == 0) {
                    temp3 = (int) (dt / (60));
                    sb.append(temp3 + " min ");
                    justnow = false;
                    dt = dt % (60);

                }

                // Seconds need under an hour and fewer than 7 minutes: dt 125 gives "2 min 5 sec
                // ago", dt 120 gives "2 min 0 sec ago" because temp3 is nonzero.
                if (dt <= 59 && temp3 < 7 && temp2 == 0 && temp == 0) {
                    if (dt > 0 || temp3 != 0) {
                        sb.append(dt + " sec ");
                        justnow = false;
                    }

                }

                sb.append("ago");
                // Nothing was appended when dt is 0 or negative (a timestamp in the future), so
                // the result stays "Just now".
                if (justnow) {
                    last = "Just now";
                } else {
                    last = sb.toString();
                }
            }
        } else {
            // seen is a long, so multiplying by 1000 does not overflow; the pattern uses the
            // default locale and keeps a trailing space.
            Date d = new Date(seen * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
            String dateString = sdf.format(d);
            last = dateString;
        }
        return last;
    }

}
