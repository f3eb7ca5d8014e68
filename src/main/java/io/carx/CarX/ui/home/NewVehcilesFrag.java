/*
 * Shows the signed-in user's vehicles in a refreshable list and keeps it current by polling the
 * server every seven seconds. onStart calls iniComponent, which binds the views, reads the cached
 * vehicle list and account key from the "IDvalue" preferences and starts a single-thread
 * scheduler. Each tick runs callApi with the current filter, and its OkHttp callback parses the
 * reply and hands the vehicles to VehNewCusAdap on the UI thread. The toggle group and onResume
 * each stop the running scheduler, clear the adapter and start a new one for the chosen "All",
 * "Active" or "Inactive" filter, while onPause and onStop shut polling down. onCreateView also
 * asks the server for a newer app version and may show a premium prompt driven by a stored view
 * counter.
 */
package io.carx.CarX.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.PromotePremium.PromotePremiumDialog;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State here is shared between the UI thread, the scheduler thread and OkHttp callback threads;
 * view changes made from network replies are posted through activ.runOnUiThread.
 */
@SuppressLint("UseRequireInsteadOfGet")
public class NewVehcilesFrag extends Fragment {
    /**
     * Filter for the adapter, one of "All", "Active" or "Inactive"; set by onResume and the toggle
     * listener and read by apiCallRunnable at every tick, so a change takes effect from the next
     * poll.
     */
    private String vehicleStatus;
    private View root;
    LinearLayout nocar;
    /**
     * Null means no polling loop is held; each filter change shuts the current scheduler down and
     * nulls it before activeinactiveapi creates a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Vehicle details decoded by Gson from the "myvehicles" preference; null when nothing usable
     * is stored, and passed to the adapter alongside each server list.
     */
    public ArrayList<vehicledetails_output_model> allvehicles;
    private String sessionId;
    /**
     * Account key posted as the only form field of every poll.
     */
    private String acckey;
    private TextView totalcars;
    SwipeRefreshLayout list;
    /**
     * Host activity captured in iniComponent before polling starts; callApi, the dialogs and the
     * callbacks use it from background threads.
     */
    private Activity activ;
    Fragment fragment;
    /**
     * Replaced by a newly built client on every callApi call.
     */
    private OkHttpClient client;
    TextView loading;
    /**
     * Last ServerIssueDialog shown by a failed poll; it is dismissed before the next failure is
     * handled so the dialogs do not stack.
     */
    ServerIssueDialog dialog;
    /**
     * Built on the first successful reply after checkState is set, then reused through
     * setAdapterList.
     */
    VehNewCusAdap vehicleAdapter;
    private TextView update_desc;
    private TextView update_later;
    private LinearLayout updatenow;
    private RecyclerView recyclerView;
    /**
     * When true, the next successful reply builds a fresh adapter; iniComponent sets it whenever
     * it starts polling, and the reply clears it once the adapter exists.
     */
    boolean checkState;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the background rebinds the views, rereads the
        // cached list and restarts polling.
        iniComponent();
        }

    @Override
    public void onPause() {
        super.onPause();

        // Stops polling while the fragment is not in front; nulling the field lets onResume and
        // the toggle listener see that no loop is held.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }


        private final Runnable apiCallRunnable = new Runnable() {

            @Override
            public void run() {
                // Runs on the scheduler's background thread; callApi only enqueues an OkHttp call,
                // so each tick returns at once and the network time does not delay the 7-second
                // period.
                callApi(vehicleStatus);
            }
        };
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart, so it replaces the scheduler that iniComponent just started
        // with one for the filter of the checked button; any checked id other than all or
        // activeButton counts as Inactive.
        MaterialButtonToggleGroup toggleGroup=(MaterialButtonToggleGroup)root.findViewById(R.id.toggleGroup4);
        if (toggleGroup.getCheckedButtonId()==R.id.all) {
        list.setRefreshing(true);
        vehicleStatus = "All";

                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = null;
                }
                // The list stays hidden and the loading text shows until the first reply under the
                // new filter arrives.
                recyclerView.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                // Clearing first keeps rows from the previous filter from showing while the new
                // list loads.
                if (vehicleAdapter != null) {
                    vehicleAdapter.clearData();
                }
                activeinactiveapi();

        }else if (toggleGroup.getCheckedButtonId()==R.id.activeButton) {
            list.setRefreshing(true);
            vehicleStatus = "Active";

                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdown();
                        scheduledExecutorService = null;
                    }
                    recyclerView.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    if (vehicleAdapter != null) {
                        vehicleAdapter.clearData();
                    }
                    activeinactiveapi();

        }
        else {
            list.setRefreshing(true);
            vehicleStatus = "Inactive";

                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdown();
                        scheduledExecutorService = null;
                    }
                    recyclerView.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    if (vehicleAdapter != null) {
                        vehicleAdapter.clearData();
                    }
                    activeinactiveapi();


        }
        
        
    }

    @Override
    public void onStop() {
        super.onStop();

        // Polling is stopped here as well; shutdown lets a tick already running finish but
        // schedules no further runs.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // checkForUpdate and promotePremium look up views and the activity, so they run only after
        // root is inflated.
        root = inflater.inflate(R.layout.fragment_home, container, false);
        checkForUpdate();
        promotePremium();
        return root;
    }

    /**
     * Counts views of this screen for non-premium, non-Demo accounts and shows
     * PromotePremiumDialog when the stored count hits the threshold for the current level: 7 at
     * level 1, 4 at level 2, 2 at level 3, or any count above 7.
     */
    public void promotePremium() {
        // Initialize SharedPreferences
        SharedPreferences shref = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        // Retrieve relevant user data
        int vehiclesClick = shref.getInt("vehiclesclick", 0); // Default value is 0
        int isPremium = shref.getInt("isPremium", 0); // Default value is 0 (non-premium)
        String accountType = shref.getString("accountType", "");

        // Edit SharedPreferences
        SharedPreferences.Editor editor = shref.edit();

        // Check subscription status
        if (isPremium == 0 && !accountType.equals("Demo")) {


            // Retrieve necessary values
            int lastFrequency = shref.getInt("lastFrequency", 1); // Default frequency level is 1

            // With no stored firstVisitTime the default is the current time, so the elapsed time
            // is 0 and the level is 1.
            long firstVisitTime = shref.getLong("firstVisitTime", System.currentTimeMillis());
            long currentTime = System.currentTimeMillis();
            long timeElapsed = currentTime - firstVisitTime;
            int frequency = calculateFrequency(timeElapsed);
            editor.putInt("lastFrequency", frequency);
            editor.apply();

            // A level change resets the stored counter to 0; the checks below still compare
            // vehiclesClick as it was read above.
            if (lastFrequency != frequency) {
                editor.putInt("vehiclesclick", 0);
                editor.apply();
            }

            // Check conditions for displaying dialog popup
            if (frequency == 1 && vehiclesClick == 7) {
                // Show dialog popup for first level frequency
                showPremiumDialog(editor);
            } else if (frequency == 2 && vehiclesClick == 4) {
                // Show dialog popup for second level frequency
                showPremiumDialog(editor);
            } else if (frequency == 3 && vehiclesClick == 2) {
                // Show dialog popup for third level frequency
                showPremiumDialog(editor);
            } else if (vehiclesClick > 7) {
                // Shows at any level once the count passes 7, so a count already past its level's
                // threshold, say 5 at level 3, keeps rising on each view and triggers at 8.
                showPremiumDialog(editor);
            } else {
                // apply writes to disk asynchronously, but the in-memory value is updated at once,
                // so the next read from these preferences sees the new count.
                editor.putInt("vehiclesclick", vehiclesClick + 1);
                editor.apply();
            }

        }
    }

    // Method to calculate frequency based on time elapsed
    private int calculateFrequency(long timeElapsed) {
        // This is int arithmetic; 259,200,000 here and 86,400,000 below both fit in an int.
        long threeDaysInMillis = 3 * 24 * 60 * 60 * 1000; // 3 days in milliseconds
        // Worked example: 5 days gives daysElapsed 2, periods 0, level 3; 12 days gives
        // daysElapsed 9, periods 1, level 2; so days 3 to 9 are level 3, days 10 to 16 level 2,
        // and the two alternate every week after that.
        if (timeElapsed < threeDaysInMillis) {
            return 1; // First level frequency
        } else {
            // Calculate frequency for subsequent periods (second and third levels, repeating)
            long daysElapsed = timeElapsed / (24 * 60 * 60 * 1000) - 3; // Calculate days since first 3 days
            int periods = (int) (daysElapsed / 7); // Calculate number of periods (each 7 days long)
            return (periods % 2 == 0) ? 3 : 2; // Alternate between third and second level frequency
        }
    }

    private void showPremiumDialog(SharedPreferences.Editor editor) {
        // The counter restarts after each showing, so the next prompt needs a full new count.
        editor.putInt("vehiclesclick", 0);
        editor.apply();
        // Display dialog popup
        PromotePremiumDialog session_terminate = new PromotePremiumDialog(requireActivity());
        // Color 0 is fully transparent, so only the dialog's own layout content is drawn.
        Objects.requireNonNull(session_terminate.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        session_terminate.setCanceledOnTouchOutside(false);
        session_terminate.show();
    }


    /**
     * Binds the update banner and its buttons, then asks the server for the latest version; the
     * banner shows only when that version is greater than the integer in R.string.current_version.
     */
    public  void  checkForUpdate(){
        updatenow = (LinearLayout)root.findViewById(R.id.updatenow);
        update_desc =  (TextView)root.findViewById(R.id.update_desc);
        update_later = (TextView)root.findViewById(R.id.update_later);
        Button update_nowbtn = (Button) root.findViewById(R.id.update_nowbtn);

        // Later only hides the banner for this view; nothing is stored, so the banner can show
        // again the next time the view is created.
        update_later.setOnClickListener(v -> updatenow.setVisibility(View.GONE));

                update_nowbtn.setOnClickListener(v -> {
                    String appPackageName = activ.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));

                    // Tries the Play Store app first; if it cannot handle the intent, the package
                    // is cleared so that any app able to open the https link is used.
                    intent.setPackage("com.android.vending"); // Specify that we want to open the Google Play app
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent.setPackage(null);
                        startActivity(intent);
                    }
                });
                APIInterface apiService =
                        Retro.getwebClient().create(APIInterface.class);
                Call<NewUpdate> call = apiService.checkforupdate();
                call.enqueue(new Callback<NewUpdate>() {
                    @Override
                    public void onResponse(Call<NewUpdate> call, Response<NewUpdate> response) {
                        // A reply without a body, or with a status other than "success", leaves
                        // the banner hidden.
                        if (response.body() != null) {

                            NewUpdate apiResponse = response.body();
                            if (apiResponse.getStatus().equals("success")) {
                                try{
                                    // Example: a server version of 42 with current_version "41"
                                    // shows the banner; a non-numeric resource throws
                                    // NumberFormatException, which the catch below swallows.
                                    int version = apiResponse.getVersion();
                                    String appVersion = getString(R.string.current_version);
                                    if(Integer.parseInt(appVersion) < version){
                                        updatenow.setVisibility(View.VISIBLE);
                                        update_desc.setText(apiResponse.getDesc());

                                        //not skipable
                                        if(apiResponse.getIs_skipable().equals("no")) {
                                            // With Later hidden, Update now is the only action
                                            // left on the banner.
                                            update_later.setVisibility(View.GONE);
                                        }
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<NewUpdate> call, Throwable t) {
                        // Failures are ignored; the update banner simply stays hidden
                    }
                });
            }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public void iniComponent() {
        nocar = (LinearLayout) root.findViewById(R.id.nocar);
        recyclerView = (RecyclerView) root.findViewById(R.id.listView);
        RecyclerView liveListView = (RecyclerView) root.findViewById(R.id.livelistView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        activ = getActivity();
        totalcars = (TextView) root.findViewById(R.id.totalcars);
        list = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);
        fragment = this;
        loading = (TextView) root.findViewById(R.id.loading);
        // The spinner and loading text stay up until callApi gets its first successful reply.
        list.setRefreshing(true);
        loading.setVisibility(View.VISIBLE);
        MaterialButtonToggleGroup toggleGroup =(MaterialButtonToggleGroup)root.findViewById(R.id.toggleGroup4);
            // The group calls this for both the newly checked and the unchecked button; only the
            // checked one, with isChecked true, triggers a reload.
            toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
                if (isChecked) {
                    // Each branch repeats the onResume sequence: stop polling, hide and clear the
                    // list, set the filter, then restart polling.
                    if(checkedId==R.id.activeButton ) {
                        list.setRefreshing(true);

                            if (scheduledExecutorService != null) {
                                scheduledExecutorService.shutdown();
                                scheduledExecutorService = null;
                            }
                            recyclerView.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            if (vehicleAdapter != null) {
                                vehicleAdapter.clearData();
                            }
                            vehicleStatus="Active";
                            activeinactiveapi();

                    }else if(checkedId==R.id.all ) {
                        list.setRefreshing(true);


                            if (scheduledExecutorService != null) {
                                scheduledExecutorService.shutdown();
                                scheduledExecutorService = null;
                            }
                            recyclerView.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            if (vehicleAdapter != null) {
                                vehicleAdapter.clearData();
                            }
                            vehicleStatus = "All";
                            activeinactiveapi();

                        
                    }
                    else {
                        // Any other checked id is handled as Inactive.
                        list.setRefreshing(true);


                            if (scheduledExecutorService != null) {
                                scheduledExecutorService.shutdown();
                                scheduledExecutorService = null;
                            }
                            recyclerView.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            if (vehicleAdapter != null) {
                                vehicleAdapter.clearData();
                            }
                            vehicleStatus = "Inactive";
                            activeinactiveapi();

                    }
                }

            });
        SharedPreferences shref = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        sessionId = shref.getString("UserEmail", "");

        String vehiclelist = shref.getString("myvehicles", "");
        shref.getString("AuthToken", "");
        acckey = shref.getString("acckey", "");
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // Gson returns null for the empty-string default, so a missing preference leaves
        // allvehicles null.
        allvehicles = new Gson().fromJson(vehiclelist, type);
        ConnectivityManager net = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that as offline.
        NetworkInfo info = net.getActiveNetworkInfo();


        // With no cached list at all, the tracker dialog cannot be cancelled; with an empty list,
        // the same dialog is shown but the user may cancel it.
        if (allvehicles == null) {
            try {
                GetTrackerDialog gettracker = new GetTrackerDialog(getContext());
                Objects.requireNonNull(gettracker.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                gettracker.setCancelable(false);
                gettracker.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (allvehicles.isEmpty()) {
            GetTrackerDialog gettracker = new GetTrackerDialog(getContext());
            Objects.requireNonNull(gettracker.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            gettracker.setCancelable(true);
            gettracker.show();
        }
        // When offline, polling waits until the NoConnection dialog is dismissed; otherwise it
        // starts now with no initial delay and repeats every 7 seconds.
        if (info == null || !info.isConnectedOrConnecting()) {
            NoConnection no = new NoConnection(getActivity());
            no.show();
            no.setCancelable(false);
            no.setCanceledOnTouchOutside(false);
            no.setOnDismissListener(dialog -> {
                // Shuts down any scheduler started while the dialog was open, so the new one does
                // not run alongside it.
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                }
                // checkState makes the next successful reply build a new adapter for the freshly
                // bound views.
                checkState=true;
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleAtFixedRate(apiCallRunnable, 0, 7, TimeUnit.SECONDS);
            });

        } else {
            checkState=true;
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(apiCallRunnable, 0, 7, TimeUnit.SECONDS);
        }
        // Pull-to-refresh calls callApi directly, outside the timer, and its reply updates the
        // same adapter as the scheduled polls.
        list.setOnRefreshListener(() -> callApi(vehicleStatus));
        FloatingActionButton addvehicle = root.findViewById(R.id.addvehicle_fab);
        addvehicle.setOnClickListener(pop -> {
            // Opens AddVehicleWithQrStable with empty payment extras.
            Intent intent = new Intent(pop.getContext(), AddVehicleWithQrStable.class);
            intent.putExtra("paystatus", "");
            intent.putExtra("paymsg", "");
            activ.startActivity(intent);
        });


    }

    public void activeinactiveapi(){
                    // Starts a fresh 7-second loop with no initial delay; the field is
                    // overwritten, so callers shut the old scheduler down first.
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(apiCallRunnable, 0, 7, TimeUnit.SECONDS);

    }

    public void nocar() {
        nocar.setVisibility(View.VISIBLE);
    }


    @SuppressLint("SetTextI18n")
    public void callApi(String filterStatus) {
        SharedPreferences shref = activ.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        final String SessionId = shref.getString("UserEmail", "");
        final String token = shref.getString("AuthToken", "");
        // A new client with 30-second connect, write and read timeouts is built on every call.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = new FormBody.Builder()
                .add("acckey", acckey)

                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "all5")
                .post(body)
                .addHeader("authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {


                try {
                    // Closes the dialog from an earlier failure before a new one may be shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // OkHttp reports this message when an HTTP/2 server never sends its SETTINGS
                    // frame; the call is retried at once with the current filter instead of
                    // showing an error.
                    if (e.getMessage().equals("Required SETTINGS preface not received")) {
                        callApi(vehicleStatus);
                    } else {
                        ferror_model add = new ferror_model();
                        add.setEmail(SessionId);
                        add.setError(e.toString());

                        // onFailure runs on an OkHttp thread, so the dialog is created on the UI
                        // thread, and nothing is shown if the activity is finishing.
                        activ.runOnUiThread(() -> {
                            if (activ.isFinishing()) return;
                            dialog = new ServerIssueDialog(activ, add);
                            dialog.show();
                        });
                    }
                } catch (Exception ignored) {

                }


            }


            @Override
            public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {
                // Non-2xx responses are passed over: no dialog is shown and the refresh spinner
                // stays up until a later reply succeeds.
                if (response.isSuccessful()) {

                    // The body is read here on the OkHttp thread, because reading does network I/O
                    // and can happen only once; the UI runnable works from the string.
                    String result = Objects.requireNonNull(response.body()).string();

                    activ.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (response.body() == null) {
                                    Toast.makeText(activ, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                                }
                                // A body that is not JSON, or that lacks "status", throws
                                // JSONException and ends in the catch below with only a stack
                                // trace.
                                JSONObject jsonobj = new JSONObject(result);
                                String status = jsonobj.getString("status");

                                if (status.equals("success")) {
                                    // Each element is serialized back to a string and mapped to
                                    // VehicleModel by Gson, so the field names follow
                                    // VehicleModel's own mapping.
                                    JSONArray jsonArray = jsonobj.getJSONArray("output");

                                    ArrayList<VehicleModel> vehicleList = new ArrayList<>();

                                    Gson gson = new Gson();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        VehicleModel vehicle = gson.fromJson(jsonObject.toString(), VehicleModel.class);
                                        vehicleList.add(vehicle);
                                    }
                                    if (list != null && list.isRefreshing())
                                        list.setRefreshing(false);
                                    // An empty list hides the swipe container, shows 0 and reveals
                                    // the no-car panel; the loading text keeps whatever visibility
                                    // it had.
                                    if (vehicleList.size() < 1) {
                                        list.setVisibility(View.GONE);
                                        totalcars.setText("0");
                                        nocar();
                                    }
                                    else {
                                        loading.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);
                                        nocar.setVisibility(View.GONE);
                                        // First reply after checkState is set: build the adapter
                                        // with the server list, the cached details, the keys and
                                        // this fragment, and attach a new layout manager; later
                                        // replies only swap the list and filter inside the
                                        // existing adapter.
                                        if(checkState) {
                                            checkState=false;
                                            vehicleAdapter = new VehNewCusAdap(getContext(), vehicleList, allvehicles, acckey, sessionId, token, fragment, filterStatus);
                                            // Set the layout manager to the RecyclerView
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setAdapter(vehicleAdapter);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }else{
                                            vehicleAdapter.setAdapterList(vehicleList,filterStatus);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }





                                        for (int i = 0; i < vehicleList.size(); i++) {

                                            VehicleModel v = vehicleList.get(i);

                                            if (v.date() != null) {
                                                try {
                                                    Float.parseFloat(v.date());
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }

                                            }
                                            v.getIgnition();

                                        }
                                        // The total shown is the number of rows the server
                                        // returned in this reply.
                                        totalcars.setText(Integer.toString(vehicleList.size()));
                                    }
                                } else if (response.body() != null && jsonobj.getString("message").equals("Unauthorized token")) {
                                    // A non-success reply with the message "Unauthorized token"
                                    // sends the user to sign in; a reply without a "message" key
                                    // throws in getString and is swallowed by the catch below.
                                    openSignin();
                                } else {
                                    // Other non-success replies show the HTTP reason phrase from
                                    // the response, not the JSON message.
                                    showdialog(response.message());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }


    public void openSignin() {
        // Starts Signin on top of the current activity without finishing it.
        Intent i = new Intent(activ, Signin.class);
        activ.startActivity(i);
    }


    public void showdialog(String message) {
        // Reports the message together with the stored user email in a ServerTimeoutDialog;
        // callApi calls it only from its UI-thread runnable, as creating a dialog requires.
        SharedPreferences shref = activ.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        final String SessionId = shref.getString("UserEmail", "");
        ferror_model add = new ferror_model();
        add.setEmail(SessionId);
        add.setError(message);
        ServerTimeoutDialog server = new ServerTimeoutDialog(activ, add);
        server.show();
    }

  }
