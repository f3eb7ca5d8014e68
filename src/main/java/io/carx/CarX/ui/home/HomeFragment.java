/*
 * Shows the user's vehicles in a list, polls a shared view model every 15 seconds to refresh it,
 * checks the server for a newer app version, and counts visits to decide when to show a premium
 * promotion dialog. onCreateView inflates the layout, starts the update request and updates the
 * visit counter. onStart calls iniComponent, which wires the views, reads credentials and the
 * cached vehicle JSON from the "IDvalue" preferences and then calls callTask, either at once or
 * after the no-connection dialog is dismissed. callTask attaches the adapter, observes the view
 * model's LiveData and starts the polling executor, which onPause and onStop shut down again.
 */
package io.carx.CarX.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.AddNewVehicle;
import io.carx.CarX.Database.DBhelper;
import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.PromotePremium.PromotePremiumDialog;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private View root, nocon;
    public ArrayList<vehicledetails_output_model> allvehicles;
    private RecyclerView recyclerView, livecarrecycler;
    private String baseurl, url, acckey, sessionId, token;
    private Activity activ;
    private ArrayList<VehicleModel> arrayList, livecararraylist;

    /**
     * Expanded state of the active and inactive sections; both start true (expanded) in
     * iniComponent and are flipped by the collapser click listeners.
     */
    private boolean activeswitchstatus, inactiveswitchstatus;

    CustomAdapter vehicleAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private static Boolean flagDec = false;
    static JSONObject driverobj;
    private VehicleModel vehicleModel;
    static JSONObject j;
    static JSONArray jar = null;
    private static Double lat;
    private static Double lon;
    private static int Activecars;
    private static int Inactivecars;
    private static String dvtype = "car";
    private static String dstatus;
    private static String dvehicle;
    private static String dname;
    private static String dmobile;
    /**
     * Created in callTask and shut down and nulled in onPause or onStop, so polling only runs
     * between those calls.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private long timenow;
    private static ArrayList<VehicleModel> vehiclelist;
    private static ArrayList<String> namelist;
    //Database
    private DBhelper mydb;
    private long backPressedTime;
    private static HashMap<String, String> drivers;
    private StringBuilder sb;
    Handler handler;

    private static JSONArray dlastlocation;
    private static int dlastknowndate;
    VehiclesViewModel viewModel;

    private FloatingActionButton addvehiclefab;
    private String currentVersion;
    private int oldY;

    //Update Layout
    private LinearLayout updatenow;
    private TextView update_desc, update_later;
    private Button update_now_btn;

    /**
     * iniComponent runs on every start, so views, listeners, dialogs and polling are set up again
     * each time the fragment becomes visible after being stopped.
     */
    @Override
    public void onStart() {
        super.onStart();

        iniComponent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clean-up action here.
        if (scheduledExecutorService != null) {
            // Nulling the field after shutdown lets the later onStop skip a second shutdown, and
            // lets callTask start a fresh executor.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clean-up action here.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // root must be assigned before checkForUpdate and iniComponent, because both look up their
        // views through it.
        root = inflater.inflate(R.layout.fragment_home, container, false);

        Tools.getInternetState(getActivity());
        checkForUpdate();
        promotePremium();
        return root;
    }

    /**
     * Runs once per view creation for non-premium users and keeps a visit counter in
     * "vehiclesclick". The threshold depends on the period from calculateFrequency: 7 in the first
     * week, 4 in period 2 and 2 in period 3. Any count above 8 also shows the dialog. Otherwise
     * the counter is incremented. For example, in week one the counter goes 0..6 over seven
     * visits, and the eighth visit, reading 7, shows the dialog and resets it to 0.
     */
    public void promotePremium() {
        SharedPreferences registeredid = getActivity().getSharedPreferences("IDvalue", 0);
        int premiumcountclicks = registeredid.getInt("premiumclick", 0);
        int vehiclesclicks = registeredid.getInt("vehiclesclick", 0);
        int isPremium = registeredid.getInt("isPremium", 0);
        SharedPreferences.Editor editor = registeredid.edit();

        if (isPremium == 0) {
            int last_frequency = registeredid.getInt("lastFrequency", 1);
            // With no stored firstVisitTime the default is the current time, so the difference is
            // about zero and the period is 1.
            long firstVisitTime = registeredid.getLong("firstVisitTime", System.currentTimeMillis());
            long startTime = System.currentTimeMillis();
            long TimeDifference = startTime - firstVisitTime;
            int frequency = calculateFrequency(TimeDifference);
            editor.putInt("lastFrequency", frequency);
            editor.apply();

            Log.e("#last_frequency",""+last_frequency);
            Log.e("#frequency",""+frequency);
            Log.e("#vehiclesclick",""+vehiclesclicks);
            // Clears the stored counter when the period changes; the checks below still compare
            // the value read at the top of the method.
            if (last_frequency != frequency) {
                editor.putInt("vehiclesclick", 0);
                editor.apply();
            }
            if (frequency == 1 && vehiclesclicks == 7){
                showPremiumDialog(editor);
            } else if (frequency == 2 && vehiclesclicks == 4){
                showPremiumDialog(editor);
            } else if (frequency == 3 && vehiclesclicks == 2){
                showPremiumDialog(editor);
            } else if (vehiclesclicks > 8){
                showPremiumDialog(editor);
            } else {
                editor.putInt("vehiclesclick", vehiclesclicks + 1);
                editor.apply();
            }
        }
    }

    /**
     * Maps the time since the first visit to a period. Under 7 days it is 1. After that it
     * alternates in 10-day blocks counted from day 7: days 7–16 give 3, days 17–26 give 2, days
     * 27–36 give 3 again.
     */
    private int calculateFrequency(long timeDifferenceMillis) {
        // 604,800,000 fits in an int, so the int product does not overflow before it is widened to
        // long.
        long sevenDaysMillis = 7 * 24 * 60 * 60 * 1000; // 7 days in milliseconds
        int frequency;

        if (timeDifferenceMillis < sevenDaysMillis) { // 1st week
            frequency = 1;
        } else {
            // Example: 20 days gives daysAfterSevenDays 13 and tensDaysPassed 1, which is odd, so
            // the period is 2. For 10 days the result is 3 and 0, which is even, so the period is
            // 3.
            int daysPassed = (int) (timeDifferenceMillis / (24 * 60 * 60 * 1000)); // Convert milliseconds to days
            int daysAfterSevenDays = daysPassed - 7;
            int tensDaysPassed = daysAfterSevenDays / 10;
            frequency = (tensDaysPassed % 2 == 0) ? 3 : 2; // Even frequency 3, odd frequency 2
        }

        return frequency;
    }

    /**
     * Resets the counter before showing, so the next threshold is counted from zero. The dialog
     * window is made transparent and can't be closed by tapping outside.
     */
    private void showPremiumDialog (SharedPreferences.Editor editor) {
        editor.putInt("vehiclesclick", 0);
        editor.apply();

        PromotePremiumDialog premiumDialog = new PromotePremiumDialog(getActivity());
        premiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        premiumDialog.setCanceledOnTouchOutside(false);
        premiumDialog.show();
    }

    /**
     * Binds the update banner and its buttons, then asks the server asynchronously for the latest
     * version; the banner stays hidden unless the response shows a newer one.
     */
    public void checkForUpdate() {
        updatenow = root.findViewById(R.id.updatenow);
        update_desc = root.findViewById(R.id.update_desc);
        update_later = root.findViewById(R.id.update_later);
        update_now_btn = root.findViewById(R.id.update_nowbtn);

        update_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatenow.setVisibility(View.GONE);
            }
        });


        update_now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activ is assigned in iniComponent during onStart, which runs before the banner
                // can be shown and tapped.
                String packageName = activ.getPackageName();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                // Targets the Play Store app first. If no activity handles that,
                // ActivityNotFoundException is caught below and the same URL is retried without a
                // package, so any browser can open it.
                intent.setPackage("com.android.vending");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });

        retrofit2.Call<NewUpdate> call = Retro.getwebClient().create(APIInterface.class).checkforupdate();
        call.enqueue(new Callback<NewUpdate>() {
            @Override
            public void onResponse(Call<NewUpdate> call, Response<NewUpdate> response) {
                if (response.body() != null) {
                    NewUpdate model = response.body();
                    Log.e("updatecheck", "" + model);
                    if (model.getStatus().equals("success")) {
                        try {
                            int newVersion = model.getVersion();
                            String current_version = getString(R.string.current_version);
                            // Compares the integer in R.string.current_version with the server's
                            // version. For example, 41 < 42 shows the banner. A non-numeric string
                            // throws NumberFormatException, which the catch below logs.
                            if (Integer.valueOf(current_version) < newVersion) {
                                updatenow.setVisibility(View.VISIBLE);
                                update_desc.setText(model.getDesc());
                                // A value of "no" hides the Later button, so the banner can't be
                                // dismissed.
                                if (model.getIs_skipable().equals("no")) {
                                    update_later.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("NEW UPDATE FAILURE", "update modal is not showing");
                    }

                }

            }

            @Override
            public void onFailure(Call<NewUpdate> call, Throwable t) {
                Log.e("NEW UPDATE ERROR", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Rebuilds the list state and listeners, reads the stored session values and starts data
     * loading.
     */
    public void iniComponent() {
        recyclerView = (RecyclerView) root.findViewById(R.id.listView);
        livecarrecycler = (RecyclerView) root.findViewById(R.id.livelistView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        livecarrecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);

        arrayList = new ArrayList<>();
        livecararraylist = new ArrayList<>();
        vehiclelist = new ArrayList<>();


        // Current time in seconds, not milliseconds.
        timenow = System.currentTimeMillis() / 1000;

        namelist = new ArrayList<>();
        drivers = new HashMap<String, String>();

        activ = getActivity();

        activeswitchstatus = true;
        inactiveswitchstatus = true;

        addvehiclefab = root.findViewById(R.id.addvehicle_fab);
        Button addvehiclebtn = (Button) root.findViewById(R.id.addvehicle);
        addvehiclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewVehicle.class);
                getContext().startActivity(intent);
            }
        });
        addvehiclefab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddNewVehicle.class);
                getContext().startActivity(intent);
                // Re-runs the whole setup after launching the add screen, which resets the lists
                // and restarts polling through callTask.
                iniComponent();
            }
        });

        SharedPreferences registeredid = getActivity().getSharedPreferences("IDvalue", 0);
        sessionId = registeredid.getString("UserEmail", "");
        String myvehicles = registeredid.getString("myvehicles", "");
        acckey = registeredid.getString("acckey", "");
        token = registeredid.getString("AuthToken", "");


        // The cached vehicle list is stored as a JSON string; an empty stored string yields null
        // here, which leads to the tracker dialog below.
        allvehicles = new Gson().fromJson(myvehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null list and an empty list both offer the tracker dialog; only the null branch guards
        // against exceptions from creating it.
        if (allvehicles == null) {
            try {
                GetTrackerDialog getTrackerDialog = new GetTrackerDialog(getContext());
                //I set background to be transparent
                getTrackerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getTrackerDialog.setCancelable(true);
                getTrackerDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (allvehicles.isEmpty()) {
            GetTrackerDialog getTrackerDialog = new GetTrackerDialog(getContext());
            //I set background to be transparent
            getTrackerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getTrackerDialog.setCancelable(true);
            getTrackerDialog.show();
        }
        // With a connection, polling starts at once. Otherwise a dialog that can't be cancelled is
        // shown, and polling starts only when it is dismissed.
        if (networkInfo != null && networkInfo.isConnected()) {
            flagDec = false;
            callTask();
        } else {
            NoConnection dialog_no = new NoConnection(getActivity());
            dialog_no.show();
            dialog_no.setCancelable(false);
            dialog_no.setCanceledOnTouchOutside(false);
            dialog_no.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    flagDec = false;
                    callTask();
                }
            });
        }

        LinearLayout activecarcollapser = (LinearLayout) root.findViewById(R.id.activecarcollapser);
        LinearLayout inactivearcollapser = (LinearLayout) root.findViewById(R.id.inactivecarcollapser);

        activecarcollapser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the list's visibility, its arrow icon and the flag together, so
                // the three stay in step.
                if (activeswitchstatus) {
                    //Active Cars Closed
                    livecarrecycler.setVisibility(View.GONE);
                    ImageView arrow = root.findViewById(R.id.activecararrow);
                    arrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
                    activeswitchstatus = false;
                } else {
                    //Active Cars Opened
                    livecarrecycler.setVisibility(View.VISIBLE);
                    ImageView arrow = root.findViewById(R.id.activecararrow);
                    arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    activeswitchstatus = true;
                }
            }
        });

        inactivearcollapser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the active section, applied to the inactive list.
                if (inactiveswitchstatus) {
                    //Inactive Cars Closed
                    recyclerView.setVisibility(View.GONE);
                    ImageView arrow = root.findViewById(R.id.inactivecararrow);
                    arrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
                    inactiveswitchstatus = false;
                } else {
                    //Inactive Cars Opened
                    recyclerView.setVisibility(View.VISIBLE);
                    ImageView arrow = root.findViewById(R.id.inactivecararrow);
                    arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    inactiveswitchstatus = true;
                }
            }
        });

    }

    /**
     * Starts with a fresh empty list and adapter, so stale rows are cleared, and shows the refresh
     * spinner until the view model delivers data.
     */
    public void callTask() {
        arrayList = new ArrayList<>();
        vehicleAdapter = new CustomAdapter(getContext(), arrayList, allvehicles, acckey, sessionId, token);
        LinearLayoutManager layoutManagerInactive = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManagerInactive);
        recyclerView.setAdapter(vehicleAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        // The view model is scoped to the activity, so its data and LiveData outlive this
        // fragment's view.
        viewModel = new ViewModelProvider((FragmentActivity) activ).get(VehiclesViewModel.class);
        try {
            // The observer is bound to the view lifecycle, so updates stop reaching this fragment
            // once its view is destroyed.
            viewModel.getVehicleListObserver().observe(getViewLifecycleOwner(), new Observer<ArrayList<VehicleModel>>() {
                @Override
                public void onChanged(ArrayList<VehicleModel> newarrayList) {
                    swipeRefresh.setRefreshing(false);
                    // A null emission still stops the spinner but keeps the previous rows.
                    if (newarrayList != null) {
                        arrayList = newarrayList;
                        vehicleAdapter.setAdapterList(newarrayList);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("obersve", e.getMessage());
        }
        // Shuts down any earlier executor so only one poller runs at a time.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First run is immediate, then every 15 seconds on the executor's background thread.
        scheduledExecutorService.scheduleAtFixedRate(apiCallRunnable, 0, 15, TimeUnit.SECONDS);
    }


    /**
     * Relies on viewModel and activ already being set by callTask and iniComponent, which both
     * happen before the executor is scheduled.
     */
    private Runnable apiCallRunnable = new Runnable() {
        @Override
        public void run() {
            viewModel.makeApiCall(activ);

        }
    };


}
