/*
 * Shows one category of vehicle alerts as a list that is fetched from a server page by page. The
 * mode string stored in the fragment's arguments picks one of three fetch methods: geofence,
 * parking, or a general endpoint that receives the mode as the alert type. Each fetch shows a
 * shared loading dialog, sends a Retrofit call with credentials from the "IDvalue" preferences,
 * and on success turns each row into a MainAlertModel with a message, a date and time label, a
 * location and a numeric status. Rows are kept only for vehicles that the cached vehicle list
 * marks as neither suspended nor expired; they are appended to mainarray, and a new
 * CustomAlertAdapter shows that list after each page. AlertsCall must run first: it loads the
 * vehicle list, resets mainarray and fetches from the current time, and See more then fetches the
 * next page from the time of the last row read.
 */
package io.carx.CarX.ui.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.vehicledetails_output_model;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Alerts_content_fragments extends Fragment {

    /**
     * Every row shown so far, across the first page and each See more page. AlertsCall replaces it
     * with a new empty list and each successful page appends to it, so the adapter built after a
     * page covers every page loaded since then.
     */
    ArrayList<MainAlertModel> mainarray;
    private View root;
    private Context context;
    /**
     * Paging cursor in seconds, overwritten by each row that reaches the assignment, so the last
     * such row of a page wins. It stays 0 until a page has such a row, so See more pressed before
     * then sends "0".
     */
    int templasttime = 0;
    /**
     * Read from the arguments in onCreateView. "Geofence" and "Parking" select their own
     * endpoints, and any other value is passed to getRealAlerts as the alert type and also chooses
     * its message rules.
     */
    private String fragmentmode;
    Activity activity;
    /**
     * False for the first page and true once See more is tapped; only then does a page call
     * notifyDataSetChanged on its new adapter.
     */
    boolean flag = false;
    /**
     * Vehicles cached as JSON under "myvehicles". isVehicleActive loops over it for every row, so
     * AlertsCall has to load it before any response arrives. Gson returns null for an empty
     * string, so it is null when nothing is cached.
     */
    ArrayList<vehicledetails_output_model> allvehicles;

    /**
     * Loading dialog built once in onCreateView and reused by every fetch: each fetch sets its
     * message and shows it, and each callback dismisses it before anything else.
     */
    AlertDialog dialog;

    /**
     * The mode chooses the endpoint and message rules for the fragment's whole lifetime. It is
     * kept in the arguments, so a fragment the system recreates keeps it. AlertsCall calls equals
     * on it, so it must not be null.
     */
    public Alerts_content_fragments(String mod) {
        Bundle args = new Bundle();
        args.putString("mode", mod);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment, and the mode then comes back through the saved
     * arguments. A fragment created directly this way has no arguments, and requireArguments in
     * onCreateView throws.
     */
    public Alerts_content_fragments() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        root = inflater.inflate(R.layout.alerts_content_fragments, container, false);
        // Read here rather than kept from the constructor, so a recreated fragment gets the mode
        // from its restored arguments.
        fragmentmode = requireArguments().getString("mode");
        context = root.getContext();
        activity = getActivity();

        Tools.getInternetState(activity);
        // The progress layout is inflated without a parent because the dialog builder takes it as
        // its whole content view.
        View v = getLayoutInflater().inflate(R.layout.new_progressbar, null);

        AlertDialog.Builder Adialog = new AlertDialog.Builder(activity);
        Adialog.setView(v);

        dialog = Adialog.create();

        // The first load starts each time the view is created, after the loading dialog exists,
        // because each fetch shows that dialog at once.
        AlertsCall();
        return root;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Starts a fresh list. It reads the stored credentials and vehicle cache, resets mainarray,
     * fetches the first page for the current mode from the present time, and sets See more to
     * fetch the following pages.
     */
    public void AlertsCall() {

        // A missing key gives an empty string, and that empty value is still sent in the request.
        SharedPreferences sharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String UserEmail = sharedPreferences.getString("UserEmail", "");
        String ACCKEY = sharedPreferences.getString("acckey", "");
        String Authtoken = sharedPreferences.getString("AuthToken", "");
        String alldetails = sharedPreferences.getString("myvehicles","");
        Gson gson2=new Gson();
        // The TypeToken keeps the element type, so Gson builds vehicledetails_output_model objects
        // rather than generic maps.
        allvehicles = gson2.fromJson(alldetails, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());

        // Only a cached but empty vehicle list shows GetTrackerDialog; a null list, meaning
        // nothing is cached, skips it. The local name dialog hides the loading-dialog field only
        // inside this block.
        if(allvehicles != null && allvehicles.size() == 0){
            GetTrackerDialog dialog=new GetTrackerDialog(activity);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
        }

        // Whole seconds since the epoch, used as the first page's cursor; for example 12345678 ms
        // becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // Dropping earlier rows here is what makes a repeated AlertsCall start over instead of
        // appending.
        mainarray = new ArrayList<MainAlertModel>();



        // Each branch clears flag, so the first page after AlertsCall never calls
        // notifyDataSetChanged, even if See more was used before.
        if (fragmentmode.equals("Geofence")) {
            flag = false;
            getAlerts(UserEmail, ACCKEY, Authtoken, timestamp);
        } else if (fragmentmode.equals("Parking")) {
            flag = false;
            getParkingAlerts(UserEmail, ACCKEY, Authtoken, timestamp);
        } else {
            flag = false;
            getRealAlerts(UserEmail, ACCKEY, Authtoken, fragmentmode, timestamp);

        }

        LinearLayout layout = root.findViewById(R.id.seemore);
        // Setting flag before the fetch makes the next page refresh its adapter. Each AlertsCall
        // sets this listener again, replacing the previous one.
        layout.setOnClickListener(v -> {

            flag = true;
            onClickSeeMore();

        });
    }

    /**
     * Fetches one page of parking alerts for the given timestamp cursor. Rows for active vehicles
     * that have a vehicle number are appended to mainarray, each with status 10 and a message
     * built from the row's status field.
     */
    private void getParkingAlerts(final String emailid, String ACCKEY, String Authtoken, String timestamp) {

        dialog.setMessage("Loading...");

        dialog.show();

        // A new client is built for each call with the stored auth token.
        APIInterface apiInterface = Retro.getLocalClient(Authtoken).create(APIInterface.class);
        Call<RealAlert_response_model> render = apiInterface.getParkAlerts(ACCKEY, timestamp);

        render.enqueue(new Callback<RealAlert_response_model>() {
            @Override
            public void onResponse(@NonNull Call<RealAlert_response_model> call, @NonNull Response<RealAlert_response_model> response) {

                // The loading dialog closes before any branch runs, so the error dialogs and the
                // sign-in screen open without it.
                if (dialog.isShowing()) dialog.dismiss();

                // A response with no parsed body, such as a non-2xx HTTP reply, is reported
                // through ServerTimeoutDialog with a fixed text naming this call.
                if (response.body() == null) {
                    ferror_model obj = new ferror_model();
                    obj.setEmail(emailid);
                    obj.setError("getparkingalert responds null");

                    ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                    timeoutDialog.show();

                } else {

                    // Only the status "success" renders rows; any other status goes to the token
                    // check further down.
                    if (response.body().getStatus().equals("success")) {

                        try {

                            RealAlertResData data = response.body().getData();

                            RecyclerView listView = root.findViewById(R.id.alertslistView);
                            listView.setLayoutManager(new LinearLayoutManager(getContext()));

                            ArrayList<RealAlertModel> tmpalertmodel = data.getOutput();

                            // An empty page with no rows shown yet hides the whole list and
                            // shows alerttext. An empty "See more" page keeps the rows shown.
                            if (tmpalertmodel != null && tmpalertmodel.size() > 0) {
                                for (RealAlertModel i : tmpalertmodel) {

                                    LatLng location;
                                    String Message;
                                    String DateTime;
                                    String Vehicle_no;

                                    // Latitude and longitude arrive as strings. A value that does
                                    // not parse throws into the catch below, so that page sets no
                                    // adapter, while rows already appended stay in mainarray.
                                    location = new LatLng(Double.parseDouble(i.getLat()), Double.parseDouble(i.getLng()));
                                    Vehicle_no = i.getVehicleno();

                                    // vehicle number is blank then don't show

                                    if (!Vehicle_no.isEmpty()) {

                                        Message = "Vehicle violated parking. Current speed is " + i.getStatus();

                                        String sdate;

                                        // The time may carry decimals; it is read as a double so
                                        // the displayed time and the paging cursor keep every second.
                                        Double fdate = Double.parseDouble(i.getTime());
                                        // The cast drops the fraction, so a time of "12345.9" is
                                        // shown as second 12345.
                                        long date = (long) (double) fdate;

                                        // Every row with a vehicle number moves the cursor, even
                                        // one that isVehicleActive then drops, so the next page
                                        // starts after the last such row.
                                        templasttime = (int) (double) fdate;

                                        // convert in readable format to display

                                        sdate = getTime(date);

                                        String ddate = getDate(date);
                                        // The date label and the clock time are joined by a
                                        // newline, for example "Today\n01:05 PM".
                                        DateTime = ddate + "\n" + sdate;


                                        MainAlertModel obj = new MainAlertModel();
                                        obj.setVehicleno(i.getVehicleno());
                                        obj.setMessage(Message);
                                        obj.setTimeDate(DateTime);
                                        obj.setLocation(location);
                                        obj.setStatus(10);

                                        // Rows for vehicles that are not in the cache, are
                                        // suspended, or have an expired amc status are dropped,
                                        // but they still moved the cursor above.
                                        if (isVehicleActive(i.getVehicleno())) {
                                            mainarray.add(obj);
                                        }
                                    }

                                }

                                // After each page a new adapter over the whole mainarray replaces
                                // the old one, so rows from earlier pages stay on screen.
                                CustomAlertAdapter adapter = new CustomAlertAdapter(getContext(), mainarray);
                                listView.setAdapter(adapter);
                                if (flag) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (mainarray.isEmpty()) {
                                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                                layout.setVisibility(View.GONE);
                                TextView text = root.findViewById(R.id.alerttext);
                                text.setVisibility(View.VISIBLE);
                            }

                            if (dialog.isShowing()) dialog.dismiss();

                        } catch (Exception e) {
                            // Any failure while rendering, for example a malformed number, is only
                            // logged, and the list keeps the adapter it had before.
                            Log.e("@#Exception", " " + e);
                        }

                    } else {

                        // A failed status with the message "Unauthorized token" opens sign-in. Any
                        // other failure shows the HTTP reason phrase in ServerTimeoutDialog.
                        if (response.body() != null &&  "Unauthorized token".equals(response.body().getMessage())) {
                            openSignin();
                        }else {
                            ferror_model obj = new ferror_model();
                            obj.setEmail(emailid);
                            obj.setError(response.message());

                            ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                            timeoutDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<RealAlert_response_model> call, @NonNull Throwable t) {

                if (dialog.isShowing()) dialog.dismiss();

                // A failed request, including one started by See more, hides the whole list, rows
                // already shown included, and shows the empty-state text.
                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                layout.setVisibility(View.GONE);

                TextView text = root.findViewById(R.id.alerttext);
                text.setVisibility(View.VISIBLE);

                ferror_model obj = new ferror_model();
                obj.setEmail(emailid);
                obj.setError(t.toString());
                ServerIssueDialog Dialog = new ServerIssueDialog(activity, obj);
                Dialog.show();
            }
        });
    }


    /**
     * Fetches one page of geofence alerts for the timestamp cursor. Rows with a zone name become
     * messages giving the distance in km and whether the vehicle is inside or outside that zone,
     * with status 8 for "In", 9 for "Out" and 0 for anything else.
     */
    public void getAlerts(final String emailid, String key, String Authtoken, String timestamp) {

        dialog.setMessage("Loading...");


        dialog.show();

        APIInterface apiInterface = Retro.getLocalClient(Authtoken).create(APIInterface.class);
        Call<Alert_response_model> render = apiInterface.getAlerts(key, timestamp);

        render.enqueue(new Callback<Alert_response_model>() {
            @Override
            public void onResponse(@NonNull Call<Alert_response_model> call, @NonNull Response<Alert_response_model> response) {

                // Response handling is the same as in getParkingAlerts; only the conversion of
                // each row differs.
                if (dialog.isShowing()) dialog.dismiss();

                if (response.body() == null) {
                    ferror_model obj = new ferror_model();
                    obj.setEmail(emailid);
                    obj.setError("getalerts responds null");

                    ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                    timeoutDialog.show();

                } else {

                    if (response.body().getStatus().equals("success")) {

                        try {

                            AlertResData data = response.body().getData();

                            RecyclerView listView = root.findViewById(R.id.alertslistView);
                            listView.setLayoutManager(new LinearLayoutManager(getContext()));

                            ArrayList<AlertModel> tmpalertmodel = data.getOutput();

                            if (tmpalertmodel != null && tmpalertmodel.size() > 0) {
                                for (AlertModel i : tmpalertmodel) {

                                    LatLng location;
                                    String Message;
                                    String DateTime;
                                    int status;


                                    location = new LatLng(Double.parseDouble(i.getLat()), Double.parseDouble(i.getLng()));
                                    Message = "";

                                    // A new formatter for each row limits the value to two
                                    // decimals. It uses the default locale, so decimal and
                                    // grouping separators follow the device.
                                    DecimalFormat df = new DecimalFormat();

                                    df.setMaximumFractionDigits(2);

                                    // The distance is multiplied by 0.001 to match the km label:
                                    // "1534" gives 1.534, which prints as "1.53".
                                    String dist = df.format(Double.parseDouble(i.getDistance())*0.001);
                                    // geofence name is blank then don't show

                                    if (!i.getGeoName().isEmpty()) {
                                        if (i.getType().equals("In")) {
                                            Message = "Vehicle is " + dist + "km inside zone '" + i.getGeoName() + "'";
                                            status = 8;
                                        } else if (i.getType().equals("Out")) {
                                            Message = "Vehicle is " + dist + "km outside zone '" + i.getGeoName() + "'";
                                            status = 9;
                                        } else {
                                            // A type other than "In" or "Out" leaves the message
                                            // empty, but the row is still added if its vehicle is
                                            // active.
                                            status = 0;
                                        }

                                        String sdate;

                                        // The same reading as a double applies here.
                                        Double fdate = Double.parseDouble(i.getTime());
                                        long date = (long) (double) fdate;

                                        // As with parking, every row with a zone name moves the
                                        // cursor, whether or not its vehicle passes
                                        // isVehicleActive.
                                        templasttime = (int) (double) fdate;

                                        // convert in readable format to display

                                        sdate = getTime(date);

                                        String ddate = getDate(date);
                                        DateTime = ddate + "\n" + sdate;


                                        MainAlertModel obj = new MainAlertModel();
                                        obj.setVehicleno(i.getVehicleno());
                                        obj.setMessage(Message);
                                        obj.setTimeDate(DateTime);
                                        obj.setLocation(location);
                                        obj.setStatus(status);
                                        if (isVehicleActive(i.getVehicleno())) {
                                            mainarray.add(obj);
                                        }
                                    }
                                }

                                CustomAlertAdapter adapter = new CustomAlertAdapter(getContext(), mainarray);
                                listView.setAdapter(adapter);
                                if (flag) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (mainarray.isEmpty()) {
                                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                                layout.setVisibility(View.GONE);
                                TextView text = root.findViewById(R.id.alerttext);
                                text.setVisibility(View.VISIBLE);
                            }

                            if (dialog.isShowing()) dialog.dismiss();

                        } catch (Exception e) {
                            Log.e("@#Exception", " " + e);
                        }

                    } else {

                        // Same token check and error dialog as in getParkingAlerts.
                        if (response.body() != null &&  "Unauthorized token".equals(response.body().getMessage())) {
                            openSignin();
                        }else {
                            ferror_model obj = new ferror_model();
                            obj.setEmail(emailid);
                            obj.setError(response.message());

                            ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                            timeoutDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Alert_response_model> call, @NonNull Throwable t) {

                // Failure handling is the same as in getParkingAlerts, including hiding rows
                // already shown.
                if (dialog.isShowing()) dialog.dismiss();

                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                layout.setVisibility(View.GONE);

                TextView text = root.findViewById(R.id.alerttext);
                text.setVisibility(View.VISIBLE);

                ferror_model obj = new ferror_model();
                obj.setEmail(emailid);
                obj.setError(t.toString());
                ServerIssueDialog Dialog = new ServerIssueDialog(activity, obj);
                Dialog.show();
            }
        });
    }

    /**
     * Fetches the next page for the same mode, sending templasttime instead of the current time.
     * The rows are appended to mainarray, because AlertsCall is not run again and does not reset
     * it.
     */
    public void onClickSeeMore() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String UserEmail = sharedPreferences.getString("UserEmail", "");
        String ACCKEY = sharedPreferences.getString("acckey", "");
        String Authtoken = sharedPreferences.getString("AuthToken", "");

        // The mode picks the fetch method just as in AlertsCall, so every page comes from the same
        // endpoint as the first one.
        if (fragmentmode.equals("Geofence")) {
            getAlerts(UserEmail, ACCKEY, Authtoken, String.valueOf(templasttime));
        } else if (fragmentmode.equals("Parking")) {
            getParkingAlerts(UserEmail, ACCKEY, Authtoken, String.valueOf(templasttime));
        } else {
            getRealAlerts(UserEmail, ACCKEY, Authtoken, fragmentmode, String.valueOf(templasttime));
        }
    }

    // to get real alerts

    public void getRealAlerts(final String emailid, String key, String Authtoken, String type, String timestamp) {

        // This makes the shared loading dialog non-cancelable. It stays that way for later fetches
        // in this fragment, because the same dialog object is reused.
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");

        dialog.show();
        APIInterface apiInterface = Retro.getLocalClient(Authtoken).create(APIInterface.class);
        // The mode string itself is sent as the alert type.
        Call<RealAlert_response_model> render = apiInterface.getNewAlerts(key, type, timestamp);

        render.enqueue(new Callback<RealAlert_response_model>() {
            @Override
            public void onResponse(@NonNull Call<RealAlert_response_model> call, @NonNull Response<RealAlert_response_model> response) {

                if (dialog.isShowing()) dialog.dismiss();

                if (response.body() == null) {
                    ferror_model obj = new ferror_model();
                    obj.setEmail(emailid);
                    obj.setError("getrealalerts responds null");

                    ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                    timeoutDialog.show();

                } else {

                    if (response.body().getStatus().equals("success")) {

                        try {

                            RealAlertResData data = response.body().getData();

                            RecyclerView listView = root.findViewById(R.id.alertslistView);
                            listView.setLayoutManager(new LinearLayoutManager(getContext()));

                            ArrayList<RealAlertModel> tmpalertmodel = data.getOutput();

                            if (tmpalertmodel != null && tmpalertmodel.size() > 0) {
                                for (RealAlertModel i : tmpalertmodel) {

                                    LatLng location;
                                    String Message;
                                    String DateTime;
                                    int status;

                                    // Defaults for a row whose type is null or does not match the
                                    // mode: a (0, 0) location, an empty message and status 0. Such
                                    // rows are still added if their vehicle is active.
                                    location = new LatLng(0, 0);
                                    Message = "";

                                    status = 0;

                                    if (i.getType() != null) {

                                        // In Ignition mode only rows typed "Ignition" get a
                                        // location: status 1 for "Ignition On", 2 for "Ignition
                                        // Off", and 0 for any other status text.
                                        if (type.equals("Ignition")) {

                                            if (i.getType().equals("Ignition")) {
                                                location = new LatLng(Double.parseDouble(i.getLat()), Double.parseDouble(i.getLng()));
                                                if (i.getStatus().equals("Ignition On")) {
                                                    Message = "Ignition turned on";
                                                    status = 1;
                                                } else if (i.getStatus().equals("Ignition Off")) {
                                                    Message = "Ignition turned off";
                                                    status = 2;
                                                } else {
                                                    status = 0;
                                                }
                                            }

                                        } else if (type.equals("Overspeeding")) {

                                            // In Overspeeding mode a matching row gets status 3
                                            // and a message carrying the row's status text.
                                            if (i.getType().equals("Overspeeding")) {
                                                location = new LatLng(Double.parseDouble(i.getLat()), Double.parseDouble(i.getLng()));
                                                Message = "Overspeeding " + i.getStatus();
                                                status = 3;
                                            } else {
                                                status = 0;
                                            }
                                        } else {

                                            // Any other mode takes each typed row as it comes: the
                                            // message is its status text plus " detected", and the
                                            // status is 5 for "Door", 10 for "AC", 6 for "Panic"
                                            // and 0 for anything else.
                                            location = new LatLng(Double.parseDouble(i.getLat()), Double.parseDouble(i.getLng()));
                                            Message = i.getStatus() + " detected";
                                            if (i.getType().equals("Door")) {
                                                status = 5;
                                            }
                                            if (i.getType().equals("AC")) {
                                                status = 10;
                                            }
                                            if (i.getType().equals("Panic")) {
                                                status = 6;
                                            }
                                        }
                                    }

                                    String sdate;

                                    // The same reading as a double applies here. The casts through int
                                    // also cap the value at Integer.MAX_VALUE.
                                    Double fdate = Double.parseDouble(i.getTime());
                                    long date = (int) (double) fdate;

                                    // Here every row moves the cursor, including rows with a null
                                    // type and rows whose vehicle is then dropped.
                                    templasttime = (int) (double) fdate;

                                    // convert in readable format to display

                                    sdate = getTime(date);

                                    String ddate = getDate(date);
                                    DateTime = ddate + "\n" + sdate;


                                    MainAlertModel obj = new MainAlertModel();
                                    obj.setVehicleno(i.getVehicleno());
                                    obj.setMessage(Message);
                                    obj.setTimeDate(DateTime);
                                    obj.setLocation(location);
                                    obj.setStatus(status);
                                    if (isVehicleActive(i.getVehicleno())) {
                                        mainarray.add(obj);
                                    }
                                }

                                CustomAlertAdapter adapter = new CustomAlertAdapter(getContext(), mainarray);

                                listView.setAdapter(adapter);
                                if (flag) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (mainarray.isEmpty()) {
                                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                                layout.setVisibility(View.GONE);
                                TextView text = root.findViewById(R.id.alerttext);
                                text.setVisibility(View.VISIBLE);
                            }

                            if (dialog.isShowing()) dialog.dismiss();

                        } catch (Exception e) {
                            // Rendering failures in this method only print the stack trace.
                            e.printStackTrace();
                        }

                    } else {

                        if (response.body() != null &&  "Unauthorized token".equals(response.body().getMessage())) {
                            openSignin();
                        }else {
                            ferror_model obj = new ferror_model();
                            obj.setEmail(emailid);
                            obj.setError(response.message());

                            ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, obj);
                            timeoutDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<RealAlert_response_model> call, @NonNull Throwable t) {

                if (dialog.isShowing()) dialog.dismiss();

                NestedScrollView layout = root.findViewById(R.id.alerts_nested_content);
                layout.setVisibility(View.GONE);

                TextView text = root.findViewById(R.id.alerttext);
                text.setVisibility(View.VISIBLE);

                ferror_model obj = new ferror_model();
                obj.setEmail(emailid);
                obj.setError(t.toString());
                // Skips the error dialog while the host activity is finishing; the list is still
                // hidden and the empty-state text shown.
                if (!activity.isFinishing()) {
                    ServerIssueDialog Dialog = new ServerIssueDialog(activity, obj);
                    Dialog.show();
                }
            }
        });
    }

    /**
     * Opens the sign-in screen on top; this fragment and its activity are not finished.
     */
    public void openSignin(){
        startActivity(new Intent(context, Signin.class));
    }

    /**
     * Builds a non-cancelable dialog whose text is the "went_wrong" string resource, looked up by
     * name at run time; if that lookup returns 0, getString throws. CHECK NOW only closes the
     * dialog, and EXIT also finishes the host activity. The lambda parameter dialog hides the
     * loading-dialog field.
     */
    public void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = "Message";
        String msg = this.activity.getResources().getString(this.activity.getResources().getIdentifier("went_wrong", "string", this.activity.getPackageName()));
        builder.setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("CHECK NOW", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("EXIT", (dialog, which) -> {
                    dialog.dismiss();
                    requireActivity().finish();
                });
        builder.create().show();

    }


    /**
     * Formats a time given in seconds as a 12-hour clock in the device time zone with English
     * AM/PM, for example 13:05 as "01:05 PM".
     */
    public String getTime(long date) {

        // Seconds to milliseconds, the unit SimpleDateFormat.format reads from a Long.
        long mydate=date * 1000;

        SimpleDateFormat observer = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        String time = observer.format(mydate);

        return time;

    }

    /**
     * Labels a time given in seconds relative to the current day. Within the same month and year,
     * a day-of-month gap of 0, 1 or 2 gives "Today", "Yesterday" or "2 Days ago"; anything else
     * gives a "dd MMM yyyy" date.
     */
    public String getDate(long date) {
        /* show date */

        long mydate = date * 1000;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mydate);

        int utsdate = cal.get(Calendar.DAY_OF_MONTH);
        int uctmonth = cal.get(Calendar.MONTH);
        int utsyear = cal.get(Calendar.YEAR);


        // The same Calendar is reused for the current time after the alert's fields have been
        // read.
        cal.setTimeInMillis(System.currentTimeMillis());

        int ulsdate = cal.get(Calendar.DAY_OF_MONTH);
        int ulstmonth = cal.get(Calendar.MONTH);
        int lstyear = cal.get(Calendar.YEAR);


        // Built without a locale, so month names follow the device's default locale, unlike the
        // English AM/PM in getTime.
        SimpleDateFormat observer1 = new SimpleDateFormat("dd MMM yyyy");

        String day_date = observer1.format(mydate);

        // Only days of the same month are compared, so an alert from the last day of the previous
        // month shows as a date instead of "Yesterday". A time later than today gives a negative
        // gap and also shows as a date.
        if (utsyear == lstyear && uctmonth == ulstmonth) {


            if (ulsdate - utsdate == 2) {
                day_date = "2 Days ago";
            } else if (ulsdate - utsdate == 1) {
                day_date = "Yesterday";
            } else if (ulsdate - utsdate == 0) {
                day_date = "Today";
            }
        }

        return day_date;

    }

    /**
     * True if any cached vehicle has this number, a status other than "suspended" and an amc
     * status other than "expired"; false for a number not in the cache.
     */
    private boolean isVehicleActive(String vehicle_no){

        boolean isActive = false;

        // The loop does not stop at the first match and only ever sets isActive to true, so a
        // later duplicate entry cannot undo a match.
        for (vehicledetails_output_model i:allvehicles) {
            if(i.getVehicle().equals(vehicle_no) &&
                    !i.getStatus().equals("suspended") &&
                    !i.getAmc_status().equals("expired")){
                isActive = true;
            }
        }
        return isActive;
    }
}
