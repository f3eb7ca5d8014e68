/*
 * Shows one day's driving totals for a vehicle picked from a spinner: distance, duration, average
 * and top speed, and fuel. onCreateView binds the views and calls initComponent, which loads the
 * token, access key, premium flag and saved vehicle list from shared preferences, then wires the
 * date controls, the spinner and the tiles. The selected day lives in currdate as "c" plus
 * yyyyMMdd, and the selected vehicle lives in carid. The arrows, the date picker and spinner
 * selection each change one of these and then call getData. getData turns the day into a start and
 * end in epoch seconds, posts them with the car id, and writes the parsed totals back on the UI
 * thread.
 */
package io.carx.CarX.ui.statics;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.R;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.NewPremium.NewPremiumActivity;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NewStaticsFragment extends Fragment {

    Activity activity;
    private View root;
    private Spinner spin;
    /**
     * Maps each car id, as a string, to its vehicle name; rebuilt in setDrivers and read when the
     * spinner's label is set.
     */
    private HashMap<String,String> drivers;
    /**
     * Vehicle names in the same order as allvehicles, so one spinner position indexes both lists
     * alike.
     */
    private ArrayList<String> namelist;
    TextView routedatetext,totalDistance,totalDurationHr,totalDurationMin,totalFuel,avgSpeed,topSpeed;
    ImageView leftarrow,rightarrow,distance_img,high_speed_img,low_speed_img,fuel_img,clock_icon;
    /**
     * currdate holds the selected day as the letter c followed by yyyyMMdd, and every reader
     * splits on "c" and takes index 1. carid is null until a usable vehicle is selected, and
     * getData sends no request while it stays null.
     */
    private String authtoken,acckey,currdate,carid,email;
    private OkHttpClient client;
    /**
     * Parsed from the JSON stored under "myvehicles"; it is null when that key is absent, since
     * Gson yields null for empty input.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Progress dialog shown while a stats request runs and dismissed in each callback branch.
     */
    AlertDialog loading;

    ImageView distance_arrow,duration_arrow,avgspeed_arrow,topspeed_arrow,fuel_arrow,stats_graph_img,stats_arrow;
    ImageView fuelinfo;
    LinearLayout fuel_lay,avg_speed_lay,top_speed_lay,stats_graph,distance_lay,duration_lay;
    /**
     * A value of 1 marks a premium user; any other value, including the default 0, is treated as
     * non-premium.
     */
    int isPremium;
    TextView graph_stats_text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_new_statics, container, false);

        activity = getActivity();

        spin = root.findViewById(R.id.namespinner);
        totalDistance = root.findViewById(R.id.distance);
        totalFuel = root.findViewById(R.id.fuel);
        totalDurationHr = root.findViewById(R.id.duration_hr);
        totalDurationMin = root.findViewById(R.id.duration_min);
        avgSpeed = root.findViewById(R.id.avg_speed);
        topSpeed = root.findViewById(R.id.top_speed);
        stats_graph = root.findViewById(R.id.stats_graph);



        routedatetext = root.findViewById(R.id.routedatetext);
        leftarrow = root.findViewById(R.id.leftarrow);
        rightarrow = root.findViewById(R.id.rightarrowss);
        distance_img = root.findViewById(R.id.distance_img);
        clock_icon = root.findViewById(R.id.clock_icon);
        low_speed_img = root.findViewById(R.id.low_speed_img);
        high_speed_img = root.findViewById(R.id.high_speed_img);
        fuel_img = root.findViewById(R.id.fuel_img);
        fuelinfo = root.findViewById(R.id.fuel_info);
        stats_graph_img = root.findViewById(R.id.stats_graph_img);
        graph_stats_text = root.findViewById(R.id.graph_stats_text);
        fuel_lay = root.findViewById(R.id.fuel_lay);
        avg_speed_lay = root.findViewById(R.id.avg_speed_lay);
        top_speed_lay = root.findViewById(R.id.top_speed_lay);
        distance_lay = root.findViewById(R.id.distance_lay);
        duration_lay = root.findViewById(R.id.duration_lay);

        distance_arrow = root.findViewById(R.id.distance_arrow);
        duration_arrow = root.findViewById(R.id.duration_arrow);
        avgspeed_arrow = root.findViewById(R.id.avgspeed_arrow);
        topspeed_arrow = root.findViewById(R.id.topspeed_arrow);
        fuel_arrow = root.findViewById(R.id.fuel_arrow);
        stats_arrow = root.findViewById(R.id.stats_arrow);

        // Tile icons are loaded through Glide; the arrow images below are additionally resized to
        // 140 by 70 pixels.
        Glide.with(activity).load(R.drawable.bn_trip).into(distance_img);
        Glide.with(activity).load(R.drawable.ic_baseline_access_time_24).into(clock_icon);
        Glide.with(activity).load(R.drawable.low_speed).into(low_speed_img);
        Glide.with(activity).load(R.drawable.high_speed).into(high_speed_img);
        Glide.with(activity).load(R.drawable.ic_baseline_local_gas_station_24).into(fuel_img);
        Glide.with(activity).load(R.drawable.bn_stats).into(stats_graph_img);
        Glide.with(activity).load(R.drawable.ic_outline_info_24).into(fuelinfo);


        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(distance_arrow);
        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(duration_arrow);
        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(avgspeed_arrow);
        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(topspeed_arrow);
        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(fuel_arrow);
        Glide.with(activity).load(R.drawable.right_arrow).override(140,70).into(stats_arrow);


        if(fuelinfo != null) {
            // Tapping the info icon shows a short toast whose body is the custom_toast layout
            // rather than plain text.
            fuelinfo.setOnClickListener(v -> {
                // inflate the custom toast layout
                LayoutInflater inflater1 = getLayoutInflater();
                View popupView = inflater1.inflate(R.layout.custom_toast, null);

                Toast toast = new Toast(activity);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(popupView);

                toast.show();
            });
        }

        // getData shows loading, so loading must exist before any getData call runs. The spinner's
        // selection callback, the first caller, arrives after layout, and by then the dialog built
        // just below exists.
        initComponent();

        LayoutInflater inflater1 = getLayoutInflater();
        // Builds the progress dialog from the new_progressbar layout; only getData shows and
        // dismisses it.
        View dialogLayout = inflater1.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(dialogLayout);
        loading = dialog.create();
        loading.setMessage(getString(R.string.newvehfrg_loading));

        return root;
    }

    private void initComponent(){

        // Missing keys fall back to an empty string or 0, so a user without stored values gets
        // empty credentials and non-premium behaviour.
        SharedPreferences sh = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        authtoken = sh.getString("AuthToken","");
        acckey = sh.getString("acckey","");
        email = sh.getString("UserEmail","");
        isPremium = sh.getInt("isPremium",0);
        String vehicles  = sh.getString("myvehicles","");
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds vehicledetails_output_model
        // objects instead of maps.
        allvehicles = gson.fromJson(vehicles,new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());


        drivers = new HashMap<String,String>();

        // Order matters here. setDate fills currdate before any spinner selection can call
        // getData. setSpinner attaches the listener before setDrivers sets the adapter and the
        // selection that fire it.
        setDate();
        setSpinner();
        setDrivers(allvehicles);

        // Premium users see no unlock prompt on the graph tile; everyone else sees the localized
        // unlock text.
        if(isPremium == 1){
            graph_stats_text.setText("");
        }else{
            graph_stats_text.setText(getString(R.string.newstatsfrg_unlockgraphicalstats));
        }

        routedatetext.setOnClickListener(view -> {
            customDatePick();
        });

        // Each tile below routes the same way: premium users open StaticsFragment with typepos
        // true, and others open NewPremiumActivity with isautoclick set to "premium".
        stats_graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",true);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });

        fuel_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",true);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });

        avg_speed_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",true);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });

        top_speed_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",true);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });

        distance_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",true);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });
        // Unlike the other tiles, the duration tile passes typepos false.
        duration_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium == 1) {
                    intent = new Intent(view.getContext(), StaticsFragment.class);
                    intent.putExtra("typepos",false);
                }else {

                    intent = new Intent(view.getContext(), NewPremiumActivity.class);
                    intent.putExtra("isautoclick", "premium");
                }
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Only attaches the selection listener; the adapter and the first selection come from
     * setDrivers.
     */
    private void setSpinner(){


        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions whose vehicle is suspended or has an expired AMC are ignored, so carid
                // and the shown stats stay on the last usable vehicle. Position i indexes
                // allvehicles directly because namelist was built from it in the same order.
                if(!allvehicles.get(i).getStatus().equals("suspended") && !allvehicles.get(i).getAmc_status().equals("expired")) {
                    // The text1 label inside the spinner is overwritten with the name mapped from
                    // the car id; carid is only updated when that view is found.
                    TextView tv = spin.findViewById(R.id.text1);
                    if (tv != null) {
                        carid = String.valueOf(allvehicles.get(i).getCarId());
                        tv.setText(drivers.get(carid));
                    }
                    // carid stays null until a usable vehicle has been selected, so nothing is
                    // fetched before then.
                    if (carid != null) {
                        try {
                            getData();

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
     * Rebuilds the name list and the id-to-name map from vehi, shows dialogs listing problem
     * vehicles, installs an adapter that greys out and disables unusable entries, and preselects
     * the first usable one.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> vehi) {

        if(vehi != null && vehi.size() != 0){
            namelist = new ArrayList<>();

            drivers = new HashMap<>();
            ArrayList<vehicledetails_output_model> suspendedvehicle = new ArrayList<>();
            ArrayList<vehicledetails_output_model> amcexpired = new ArrayList<>();

            for(int i = 0; i < vehi.size(); i++){
                drivers.put(String.valueOf(vehi.get(i).getCarId()), vehi.get(i).getVehicle());
                namelist.add(vehi.get(i).getVehicle());
                // The suspension dialog lists only vehicles that are suspended with an inactive
                // sub status, while the spinner disables every suspended vehicle whatever its sub
                // status.
                if(vehi.get(i).getStatus().equals("suspended") && vehi.get(i).getSub_status().equals("inactive")){
                    suspendedvehicle.add(vehi.get(i));
                }
                if(vehi.get(i).getAmc_status().equals("expired")){
                    amcexpired.add(vehi.get(i));
                }
            }
            if(suspendedvehicle.size()>0){
                SuspendedVehicleDialog suspendedVehicleDialog = new SuspendedVehicleDialog(root.getContext(),suspendedvehicle);
                Objects.requireNonNull(suspendedVehicleDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                suspendedVehicleDialog.setCancelable(true);
                suspendedVehicleDialog.show();
            }

            if(amcexpired.size() > 0){
                AMCExpiredDialog amcExpiredDialog = new AMCExpiredDialog(root.getContext(),amcexpired);
                Objects.requireNonNull(amcExpiredDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                amcExpiredDialog.setCancelable(true);
                amcExpiredDialog.show();
            }

            // isEnabled and getDropDownView read allvehicles by position rather than vehi; the two
            // line up because initComponent passes allvehicles in.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.trip_dropdown, namelist) {
                @Override
                public boolean isEnabled(int position) {
                    if(allvehicles.get(position).getStatus().equals("suspended") || allvehicles.get(position).getAmc_status().equals("expired")){
                        return false;
                    }else{
                        return true;
                    }
                }
                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    // Disabled rows get a grey background at half opacity, and others are set to
                    // white. The reset is needed because convertView rows are reused across
                    // positions.
                    if(allvehicles.get(position).getStatus().equals("suspended") || allvehicles.get(position).getAmc_status().equals("expired")){
                        mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                        mView.setAlpha(0.5F);
                    }else {
                        mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    }
                    return mView;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(adapter);
            // Counts the leading disabled vehicles to find the first usable index. For example, if
            // the first two are expired or suspended and the third is fine, the loop stops at 2
            // and position 2 is selected.
            int disabledtracknum = 0;
            for(vehicledetails_output_model str : vehi){
                if(str.getAmc_status().equals("expired") || str.getStatus().equals("suspended")){
                    disabledtracknum++;
                }else{
                    break;
                }
            }
            // When every vehicle is disabled the count equals the size, and no selection is
            // forced.
            if(disabledtracknum < vehi.size()) {
                spin.setSelection(disabledtracknum);
            }

        }else{
            // With no vehicles the placeholder names are built but no adapter is set, so the
            // spinner never triggers getData.
            namelist = new ArrayList<>();
            namelist.add(0,"No Vehicles ");
            namelist.add(0,"No Vehicles ");
        }
    }

    /**
     * Starts currdate and the label at today, and wires the arrows to step one day back or
     * forward, refetching after each step.
     */
    private void setDate(){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showdate = new SimpleDateFormat("dd MMM");
        long date = System.currentTimeMillis();
        // The "c" prefix is part of the stored format; because it comes first, splitting on it
        // leaves the digits at index 1.
        currdate = "c"+ sdf.format(date);
        String stringdate = showdate.format(date);
        routedatetext.setText("On "+stringdate);

        leftarrow.setOnClickListener(v -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat newsdf = new SimpleDateFormat("dd MMM");
            String strdate = "";
            String dateInms = currdate.split("c")[1];
            try {
                Date date1 = format.parse(dateInms);
                // The previous day is the parsed midnight minus 86,400,000 ms, reformatted as
                // yyyyMMdd; there is no lower bound on how far back the user can step.
                long millis = date1.getTime() - 24 * 60 * 60 * 1000L;

                String newdate = "c" + format.format(millis);

                strdate = newsdf.format(millis);
                currdate = newdate;

                //auto refresh
                getData();

            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView dateselect = root.findViewById(R.id.routedatetext);
            String showdate1 = "On "+strdate;
            dateselect.setText(showdate1);
        });

        rightarrow.setOnClickListener(v -> {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat newsdf = new SimpleDateFormat("dd MMM");
            String strdate = "";

            //retrieving system current date and comparing
            String currin = sdf2.format(System.currentTimeMillis());
            // yyyyMMdd read as an integer orders the same way as the calendar, so a plain
            // subtraction tells whether the selected day is today.
            int currdateval = Integer.parseInt(currin);

            String dateInms = currdate.split("c")[1];
            int selecteddateval = Integer.parseInt(dateInms);

            int diff = currdateval - selecteddateval;
            // Forward steps stop at today: when the selected day equals today the click does
            // nothing. The other paths never set a later day, so diff is not negative here.
            if(diff != 0) {
                try {
                    Date date1 = sdf2.parse(dateInms);
                    long millis = date1.getTime() + 24 * 60 * 60 * 1000L;
                    String newdate = "c" + sdf2.format(millis);
                    strdate = newsdf.format(millis);
                    currdate = newdate;

                    //auto refresh for next date
                    getData();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                TextView dateselect = root.findViewById(R.id.routedatetext);
                String showdate1 = "On " + strdate;
                dateselect.setText(showdate1);
            }
        });

    }

    /**
     * Opens a date picker preset to today. A picked day up to today becomes currdate and triggers
     * a fetch, while a later day only shows a validation toast.
     */
    private void customDatePick(){

        long date = System.currentTimeMillis();

        final Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int  mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        final StringBuilder selectedDate2 = new StringBuilder();
        final StringBuilder selectedDate4 = new StringBuilder();

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // DatePickerDialog months are 0-based, so 1 is added. Month and day are
                    // zero-padded to two digits; for example, month index 2 becomes "03" and day 7
                    // becomes "07", which keeps eight digits.
                    monthOfYear = monthOfYear + 1;
                    // selectedDate2 carries the "c" prefix for currdate, while selectedDate4 holds
                    // the bare digits for numeric comparison and label formatting.
                    selectedDate2.append("c").append(year);
                    selectedDate4.append(year);
                    if (monthOfYear < 10) {
                        selectedDate2.append("0").append(monthOfYear);
                        selectedDate4.append("0").append(monthOfYear);
                    } else {
                        selectedDate2.append(monthOfYear);
                        selectedDate4.append(monthOfYear);
                    }
                    if (dayOfMonth < 10) {
                        selectedDate2.append("0").append(dayOfMonth);
                        selectedDate4.append("0").append(dayOfMonth);
                    } else {
                        selectedDate2.append(dayOfMonth);
                        selectedDate4.append(dayOfMonth);
                    }

                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat newsdf2 = new SimpleDateFormat("dd MMM");

                    // Today comes from the time captured when the picker was opened, not when a
                    // day is chosen.
                    String currin = sdf2.format(date);
                    int currdateval = Integer.parseInt(currin);
                    int selecteddateval = Integer.parseInt(String.valueOf(selectedDate4));

                    if(selecteddateval <= currdateval) {
                        currdate = String.valueOf(selectedDate2);

                        try {
                            getData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        TextView dateselect = root.findViewById(R.id.routedatetext);

                        try {
                            // The bare digits are parsed back into a Date only to format the "On
                            // dd MMM" label.
                            String showdate1 = "On "+ newsdf2.format(sdf2.parse(String.valueOf(selecteddateval)));
                            dateselect.setText(showdate1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(activity, getString(R.string.heatmap_datevalidationtoast),Toast.LENGTH_SHORT).show();
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    /**
     * Builds a one-day window from currdate, posts it with the car id to the stats endpoint, and
     * fills the tiles from the reply. Without a carid it computes the window but sends nothing.
     */
    public void getData() {
        if(carid != null)
            loading.show();

        String startd = "",endd = "";
        SimpleDateFormat sdfnew = new SimpleDateFormat("yyyyMMdd");
        // currdate splits into an empty first piece and the eight digits, so index 1 is the day to
        // parse.
        String[] dateString = currdate.split("c");
        try {
            Date indate = sdfnew.parse(dateString[1]);

            //day range in seconds, from midnight up to 11:59:59 PM
            java.util.Calendar cal = java.util.Calendar.getInstance();
            // The calendar uses the Asia/Calcutta zone with hour, minute and second set to zero,
            // so start is that day's midnight in that zone, expressed in epoch seconds.
            cal.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            cal.setTimeInMillis(indate.getTime());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.ERA, 1);
            startd = String.valueOf((cal.getTimeInMillis())/1000);
            long starttime = cal.getTimeInMillis()/1000;
            // End is start plus 86,399 seconds, the day's last second; for example, a start of
            // 1,000,000 gives 1,086,399. If parsing throws, both stay empty strings.
            endd = String.valueOf(starttime+86399);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(carid != null) {
            // A new client with 30-second connect, write and read timeouts is built for every
            // request.
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // The form carries the access key, car id and the start and end seconds; the token
            // goes in the authorization header.
            FormBody body = new FormBody.Builder()
                    .add("acckey", acckey)
                    .add("carId", carid)
                    .add("start", startd)
                    .add("end", endd)
                    .build();
            Request request = new Request.Builder()
                    .url(activity.getString(R.string.ip) + "newautostatssingle")
                    .post(body)
                    .addHeader("authorization", authtoken)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

            // enqueue runs these callbacks off the main thread, so each view change and dialog
            // below is posted through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, an error model holding the user's email and the
                    // exception text goes to ServerIssueDialog. This is skipped when the activity
                    // is finishing.
                    loading.dismiss();
                    ferror_model emodel = new ferror_model();
                    emodel.setEmail(email);
                    emodel.setError(e.toString());
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new ServerIssueDialog(activity, emodel).show();
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        loading.dismiss();
                        // The body is read once as a string. A reply whose status is not "success"
                        // shows the WentWrong dialog, and JSON errors are only printed, leaving
                        // the tiles unchanged.
                        String reply = response.body().string();
                        try {
                            JSONObject jobj = new JSONObject(reply);
                            if(jobj.getString("status").equals("success")){
                                JSONObject dataobj = jobj.getJSONObject("data");
                                double distance = dataobj.getDouble("distance");
                                int avgspeed = dataobj.getInt("avgspeed");
                                int topspeed = dataobj.getInt("topspeed");
                                int duration = dataobj.getInt("duration");
                                dataobj.getInt("mileage");
                                double totalfuel = dataobj.getDouble("fuel");

                                // Duration arrives in seconds and is split into whole hours and
                                // leftover minutes. For example, 5430 s gives 1 h, and 1830 / 60
                                // gives 30 min; the remaining seconds are dropped.
                                int hrs = duration/3600;
                                int min = (duration%3600)/60;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        totalDistance.setText(String.valueOf(distance));
                                        avgSpeed.setText(String.valueOf(avgspeed));
                                        topSpeed.setText(String.valueOf(topspeed));

                                        // Under an hour, the hour field shows 0 and only minutes
                                        // carry the value.
                                        if(hrs > 0){
                                            totalDurationHr.setText(String.valueOf(hrs));
                                            totalDurationMin.setText(String.valueOf(min));
                                        }else{

                                            totalDurationHr.setText("0");
                                            totalDurationMin.setText(String.valueOf(min));
                                        }
                                        totalFuel.setText(String.valueOf(totalfuel));
                                    }
                                });




                            }else{
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WentWrong wentWrong = new WentWrong(activity,"Message", activity.getString(R.string.went_wrong));
                                        wentWrong.setCancelable(false);
                                        wentWrong.show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // A non-2xx HTTP status closes the response and shows the same
                        // non-cancelable WentWrong dialog.
                        loading.dismiss();
                        response.close();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WentWrong wentWrong = new WentWrong(activity,"Message", activity.getString(R.string.went_wrong));
                                wentWrong.setCancelable(false);
                                wentWrong.show();
                            }
                        });
                    }
                }
            });
        }
    }
}
