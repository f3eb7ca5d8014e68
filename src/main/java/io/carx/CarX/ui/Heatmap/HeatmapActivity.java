/*
 * Shows a heatmap of where one vehicle was on one chosen day, using Google Maps and the maps-utils
 * heatmap layer. initComponent asks for the map asynchronously and reads the session values and
 * the cached vehicle list from SharedPreferences. It then fills the spinner, whose selection
 * stores carId and calls getHeatmap for the day in heatdate. The date picker, next and prev change
 * heatdate (yyyyMMdd) and fetch again. getHeatmap enqueues a Retrofit call whose response draws
 * deduplicated points on mMap, so it relies on onMapReady having run first; otherwise the
 * exception is caught and logged and nothing is drawn.
 */
package io.carx.CarX.ui.Heatmap;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.driverdetails.DriverRouteModel;
import io.carx.CarX.ui.driverdetails.DriverRouteResData;
import io.carx.CarX.ui.driverdetails.DriverRoutes_resp_model;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeatmapActivity extends AppCompatActivity implements OnMapReadyCallback {
    private Spinner spin;
    /**
     * Passed to getMapAsync so that this activity's onMapReady receives the map.
     */
    OnMapReadyCallback mapactivity = this;
    private ArrayList<String> namelist;
    private Activity activity;
    private TextView routedatetext;
    private String sessionId;
    private String acckey;
    /**
     * Maps a carId, as a string, to its vehicle name; the spinner's selected label is read from
     * it.
     */
    private HashMap<String, String> drivers;
    private String carId;
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * The day currently shown, as eight digits year-month-day; the API receives it prefixed with
     * "c", and next/prev parse it to step by one day.
     */
    private String heatdate;
    GoogleMap mMap;
    SupportMapFragment heatMapFragment;
    /**
     * Holds the most recently enqueued route request.
     */
    Call<DriverRoutes_resp_model> getheats;
    /**
     * One progress dialog shared by every fetch; getHeatmap shows it and the response callbacks
     * dismiss it.
     */
    AlertDialog dialog;
    /**
     * Replaced by a fresh list on each successful response that has output.
     */
    ArrayList<LatLng> latLngs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heatmap);
        // The progress dialog is built before initComponent, because a spinner selection made
        // there leads to getHeatmap, which shows it.
        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        dialog = builder.create();
        initComponent();
    }
    private void initComponent(){
         heatMapFragment = (SupportMapFragment)
                 getSupportFragmentManager().findFragmentById(R.id.heatmap);
        // The map is not available yet; it arrives later through onMapReady.
        heatMapFragment.getMapAsync(mapactivity);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = HeatmapActivity.this;
        ImageView back = findViewById(R.id.backbutton);
        back.setOnClickListener(view -> onBackPressed());
        // The "IDvalue" preferences supply the user email used in error reports, the access key
        // sent with requests, and the vehicle list stored as JSON.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
         sessionId = sharedPreferences.getString("UserEmail", "");
        acckey = sharedPreferences.getString("acckey", "");
        String myvechile = sharedPreferences.getString("myvehicles","");
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        // Gson returns null for an empty string, so with no stored vehicles allvehicles is null
        // and setDrivers takes its empty branch.
        allvehicles = gson.fromJson(myvechile,listType);
        spin = findViewById(R.id.namespinner);
        // The listener is attached before setDrivers sets the adapter, so the preselection made
        // there also triggers a fetch.
        setSpinner();
        setDrivers(allvehicles);
        long milliSeconds = System.currentTimeMillis();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dateformatday = new SimpleDateFormat("dd MMM");
        // Starts on today's date; the label below uses the "dd MMM" form of the same instant.
        heatdate = dateformat.format(milliSeconds);
        String date = dateformatday.format(milliSeconds);
        routedatetext = findViewById(R.id.routedatetext);
        routedatetext.setText("Today "+ date);
        routedatetext.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            StringBuilder tripdate = new StringBuilder();
            StringBuilder verosislice = new StringBuilder();
            // The picker opens on today; it reports a zero-based month (i1) and a day (i2), which
            // are turned into a yyyyMMdd string.
            DatePickerDialog dialog = new DatePickerDialog(activity, (datePicker, i, i1, i2) -> {
                i1= i1 +1;
                tripdate.append("c").append(i);
                verosislice.append(i);
                // Month and day are zero-padded to two digits, so the string always has eight
                // digits and can be compared as an integer.
                if (i1<10){
                    tripdate.append("0").append(i1);
                    verosislice.append("0").append(i1);
                }else {
                    tripdate.append(i1);
                    verosislice.append(i1);
                }

                if (i2<10){
                    tripdate.append("0").append(i2);
                    verosislice.append("0").append(i2);
                }else {
                    tripdate.append(i2);
                    verosislice.append(i2);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat dateFormatday = new SimpleDateFormat("dd MMM");
                String currentdate = dateFormat.format(System.currentTimeMillis());
                // Comparing yyyyMMdd values as integers orders dates correctly because year, month
                // and day run from most to least significant; a future day fails the check and
                // only shows a toast.
                int nowdate =Integer.parseInt(currentdate);
                int traceslicedate = Integer.parseInt(String.valueOf(verosislice));
                if (traceslicedate<=nowdate) {
                    Log.e("TAGSaF", "onDateSet: " + tripdate);
                    try {
                        // Parsing and formatting again yields the canonical yyyyMMdd string that
                        // is stored in heatdate and sent with the "c" prefix.
                        Date date1 = dateFormat.parse(String.valueOf(traceslicedate));
                       String gotodate =  dateFormat.format(date1.getTime());
                        getHeatmap(carId,"c" + gotodate);
                        heatdate = gotodate;
                        Log.e("MMMM","hh"+date1.getTime()/1000);
                      String dateText = dateFormatday.format(date1);
                        Log.d("MMMM",dateText);
                        // The difference is a plain integer difference, so days 15 and 14 of the
                        // same month give 1 ("Yesterday"). Across a month boundary it is larger
                        // and the label becomes "On".
                        int diff = nowdate - traceslicedate;
                        if(diff==1) {
                            routedatetext.setText("Yesterday " + dateText);
                           }
                        else if (diff== 0) routedatetext.setText("Today " + dateText);
                           else
                               routedatetext.setText("On " + dateText);

                    } catch (Exception e) {
                        Log.d("Exeption", String.valueOf(e));
                    }

                } else {
                    Toast.makeText(activity, getString(R.string.heatmap_datevalidationtoast), Toast.LENGTH_SHORT).show();
                }

            }, year, month, day);
            dialog.show();
        });

    }


    /**
     * Selection positions match allvehicles indexes, because setDrivers builds the adapter list in
     * the same order.
     */
    private void setSpinner() {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Suspended vehicles are ignored on selection, so carId and the map stay as they
                // were.
                if (!allvehicles.get(i).getStatus().equals("suspended")) {
                    // Overwrites the spinner's selected-row text with the name looked up by carId
                    // in drivers.
                    TextView spinnertext = spin.findViewById(R.id.text1);
                    carId = String.valueOf(allvehicles.get(i).getCarId());
                    spinnertext.setText(drivers.get(carId));
                    if(carId!=null){
                        try {
                            getHeatmap(carId,"c" + heatdate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds the spinner names and the carId-to-name map in list order. With a null or empty list
     * it only creates a placeholder list and sets no adapter, so no selection and no fetch happen.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> list) {
        int selina =0;
        if (list == null || list.size() == 0) {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
        } else {
            namelist = new ArrayList<>();
            drivers = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                    drivers.put(String.valueOf(list.get(i).getCarId()), list.get(i).getVehicle());
                    namelist.add(list.get(i).getVehicle());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.trip_dropdown, namelist) {
                @Override
                public boolean isEnabled(int position) {
                    if (list.get(position).getStatus().equals("suspended")) {
                        return false;
                    }else {
                        return true;
                    }
                }
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    // Suspended or expired rows are drawn grey at half opacity; other rows get a
                    // white background, which resets a recycled convertView.
                    if (list.get(position).getStatus().equals("suspended") || list.get(position).getAmc_status().equals("expired")) {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                        view.setAlpha(0.5f);
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    return view;
                }
            };
            // Preselect the first vehicle that is neither suspended nor expired
            for (vehicledetails_output_model vecdata : list){
                // Counts the leading suspended or expired entries, for example [suspended,
                // expired, active] gives selina 2, so the third entry is selected.
                if (vecdata.getStatus().equals("suspended") || vecdata.getAmc_status().equals("expired"))
                    selina++;
                else
                    break;
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(adapter);
            // With every vehicle suspended or expired selina equals the size: nothing is preselected.
            if (selina < list.size()) spin.setSelection(selina);
        }
    }

    /**
     * s is the day in the form "c" plus yyyyMMdd. The result replaces whatever heatmap mMap showed
     * before.
     */
    public void getHeatmap(String carid, String s) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        String token = sharedPreferences.getString("AuthToken", "");
        dialog.setMessage(getString(R.string.newvehfrg_loading));
        // Showing a dialog for a destroyed or finishing activity would throw, so it is only shown
        // while the activity is alive.
        if(!activity.isDestroyed() && !activity.isFinishing())
        dialog.show();

        // The client is built with the stored auth token; the request carries the access key, car
        // id and day string.
        APIInterface getmarkers = Retro.getLocalClient(token).create(APIInterface.class);
        getheats = getmarkers.getDriverRoute(acckey, carid, s);
        getheats.enqueue(new Callback<DriverRoutes_resp_model>() {
            @Override
            public void onResponse(Call<DriverRoutes_resp_model> call, Response<DriverRoutes_resp_model> response) {
                if (dialog.isShowing()) dialog.dismiss();
                // A null body (for example an HTTP error) is only logged; the map keeps its
                // previous contents.
                if(response.body() == null){
                    Log.e("TAG","getheatmap responds null");
                }
                else if(response.body().getStatus().equals("success")) {
                    try {
                        DriverRouteResData pointslist = response.body().getData();
                        // Clearing first removes the previous tile overlay, so heatmaps of
                        // different days or cars never stack.
                        mMap.clear();
                        ArrayList<DriverRouteModel> locations = pointslist.getOutput();
                        // A null output hides the map view altogether; a successful response with
                        // points makes it visible again.
                        if (locations!= null) {
                            latLngs = new ArrayList<>();
                            List<LatLng> points = new ArrayList<>();
                            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                            heatMapFragment.requireView().setVisibility(View.VISIBLE);

                            for (int i = 0; i < locations.size(); i++) {
                                float lat = locations.get(i).getLat();
                                float lng = locations.get(i).getLng();
                                LatLng latLng = new LatLng(lat, lng);
                                // Points at exactly zero latitude or longitude are dropped, and
                                // repeats are skipped through LatLng equality. contains is a
                                // linear scan, so the filter is quadratic in the number of
                                // locations.
                                if (lat != 0.0 && lng != 0.0 && !points.contains(latLng)) {
                                    points.add(latLng);
                                    boundsBuilder.include(latLng);
                                }
                            }
                            Log.e("Debug", "points size: " + points.size());
                            // If every point was filtered out, the map stays cleared and only a
                            // no-data toast is shown.
                            if (!points.isEmpty()) {
                                LatLngBounds bounds = boundsBuilder.build();
                                // Create the gradient.
                                int[] colors = {
                                        Color.rgb(102, 225, 0), // green
                                        Color.rgb(153, 255, 51),
                                        Color.rgb(255, 255, 0),
                                        Color.rgb(255, 153, 51),
                                        Color.rgb(255, 0, 0)    // red
                                };

                                // Each start point pairs with the color at the same index and
                                // rises from 0 to 1. The lowest intensity is drawn green and the
                                // highest red.
                                float[] startPoints = {
                                        0.00f, 0.25f, 0.50f, 0.75f, 1.00f
                                };
                                Gradient gradient = new Gradient(colors, startPoints);
                                // Create a heat map tile provider, passing it the points
                                // and add a tile overlay.
                                HeatmapTileProvider mProvider = new HeatmapTileProvider.Builder()
                                        .data(points)
                                        .gradient(gradient)
                                        .build();
                                mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));

                                // Fits every kept point into view with 50 pixels of padding; both
                                // moveCamera and animateCamera use the same update.
                                CameraUpdate pos = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                                mMap.moveCamera(pos);
                                mMap.animateCamera(pos);

                            } else {
                                Toast.makeText(activity, getString(R.string.heatmap_nodata), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            heatMapFragment.requireView().setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                            Log.e("Exception",e.toString());
                    }
                }
                else if (response.body() != null? "Unauthorized token".equals(response.body().getMessage()): false) openSignin();
                else{
                    // Any other non-success status opens the timeout dialog with the HTTP status
                    // message.
                    Log.e("@@REsponse@@","zero vech data");
                                showdialog(response.message());
                }

            }

            @Override
            public void onFailure(Call<DriverRoutes_resp_model> call, Throwable t) {
                // Network or conversion failures close the progress dialog and open the
                // server-issue dialog with the user email and the error text.
                Log.e("heatmapfailure ",t.toString());
                try {
                    if (dialog.isShowing()) dialog.dismiss();
                    ferror_model error_model = new ferror_model();
                    error_model.setEmail(sessionId);
                    error_model.setError(t.toString());
                    new ServerIssueDialog(activity, error_model).show();
                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }
            }
        });
    }


    /**
     * Moves forward one day but returns at once when heatdate is already today, so the view never
     * passes today.
     */
    public void next(View view) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formats = new SimpleDateFormat("dd MMM");
        String date = "";
        int todat = Integer.parseInt(format.format(System.currentTimeMillis()));
        int diff = todat - Integer.parseInt(heatdate);
        if(diff == 0) return;
        try {
            Date date1 = format.parse(heatdate);
            // Adds 86,400,000 ms, which is 24 hours, to midnight of the current day, then formats
            // the result as the next yyyyMMdd.
            date1.setTime(date1.getTime() + 86400000);
          String  gotodate = format.format(date1.getTime());
          date = formats.format(date1.getTime());
            getHeatmap(carId,"c" + gotodate);
            heatdate = gotodate;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The label is worked out from the updated heatdate. If parsing failed, heatdate is
        // unchanged and date stays empty, so only the prefix word is shown.
        diff = todat - Integer.parseInt(heatdate);
        if(diff==1) {
            routedatetext.setText("Yesterday " + date);
        }
        else if (diff== 0) routedatetext.setText("Today " + date);
        else
            routedatetext.setText("On " + date);

    }

    /**
     * Moves back one day with no lower bound. The label follows the same integer-difference rule
     * as next.
     */
    public void prev(View view) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formats = new SimpleDateFormat("dd MMM");
        String date= "";
        int todat = Integer.parseInt(format.format(System.currentTimeMillis()));
        try {
            Date date1 = format.parse(heatdate);
            // Subtracts 24 hours in milliseconds from midnight of the current day to reach the
            // previous date.
            date1.setTime(date1.getTime() - 86400000);
          String  gotodate = format.format(date1.getTime());
          date = formats.format(date1.getTime());
            getHeatmap(carId,"c"+gotodate);
            heatdate = gotodate;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        int diff = todat - Integer.parseInt(heatdate);
        if(diff==1) {
            routedatetext.setText("Yesterday " + date);
        }
        else if (diff== 0) routedatetext.setText("Today " + date);
        else
            routedatetext.setText("On " + date);

            }
    /**
     * Starts the sign-in screen without finishing this activity.
     */
    public void openSignin() {
        Intent in = new Intent(activity, Signin.class);
        startActivity(in);
    }
    /**
     * Reports an error text together with the user's email through the server-timeout dialog.
     */
    public void showdialog(String sting){
        ferror_model error_model = new ferror_model();
        error_model.setEmail(sessionId);
        error_model.setError(sting);
        new ServerTimeoutDialog(activity, error_model).show();
    }
    /**
     * Stores the map for getHeatmap's response handler; fetches that complete before this point
     * cannot draw.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

    }
}
