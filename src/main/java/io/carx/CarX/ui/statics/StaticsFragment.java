/*
 * Shows a bar chart of daily distance or driving time, for every vehicle or for one chosen in a
 * spinner, over the last 7 days, the last 30 days or a picked range of up to 31 days. onCreate
 * calls initComponent, which loads the saved login values and vehicle list, fills the spinner
 * through setDrivers, wires the toggles and ends with setDate. setDate and the range picker store
 * startdate and enddate as Unix seconds and call autostatdata. autostatdata fetches the stats,
 * groups the records into one bar per day in disBarEntries, durBarEntries and bardates, and calls
 * setgraph, which draws whichever series typepos selects. Switching between distance and duration
 * only redraws the stored lists; changing the vehicle or the range fetches again.
 */
package io.carx.CarX.ui.statics;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.ExpenseManager.DatepickerDialog;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaticsFragment extends AppCompatActivity {
    /**
     * Both activity and root hold this instance and serve as the Context for dialogs, adapters and
     * intents.
     */
    private Activity activity;
    private Activity root;
    private Spinner spin;
    private ArrayList<String> namelist;
    private HashMap<String, String> drivers;
    /**
     * Spinner position: 0 means all vehicles, and any other position p refers to allvehicles at
     * index p - 1.
     */
    int namepos = 0;
    /**
     * 0 selects the last 7 days, 1 the last 30 days and 2 a custom range from the picker.
     */
    int durationpos = 0;
    /**
     * true draws the distance series and false the duration series.
     */
    boolean typepos = true;
    ThemedToggleButtonGroup typeBtnGroup,durationBtnGroup;
    String email,orgphones,token,acckey;
    ArrayList<vehicledetails_output_model> allvehicles;
    AlertDialog dialog;
    /**
     * Range bounds as Unix seconds in decimal strings, sent unchanged to the stats API.
     */
    String startdate,enddate;
    /**
     * Bar values with x = 0, 1, 2, ..., kept in step with bardates so that index n labels bar n.
     */
    ArrayList<BarEntry> disBarEntries,durBarEntries ;
    ArrayList<String> bardates;
    /**
     * Set to false by the first spinner callback and not set back to true anywhere here.
     */
    boolean flag = true;
    /**
     * null while "All Vehicles" is selected, otherwise the id of the chosen vehicle as a string.
     */
    String carId=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme gives this activity no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        setContentView(R.layout.fragment_statics);
        root = this;
        activity = this;
        typeBtnGroup = findViewById(R.id.type_select);
        durationBtnGroup = findViewById(R.id.duration_select);
        // The extra defaults to true (distance); the 7 days button is selected in both branches.
        typepos =  getIntent().getBooleanExtra("typepos",true);
        if(!typepos) {
            typeBtnGroup.selectButton(R.id.durationbtn);
            durationBtnGroup.selectButton(R.id.weekbtn);
        }else{
            typeBtnGroup.selectButton(R.id.distancebtn);
            durationBtnGroup.selectButton(R.id.weekbtn);
        }

        Tools.getInternetState(activity);
        // initComponent ends with setDate, which starts the first fetch.
        initComponent();
        promotePremium();

    }


    public void initComponent() {
        // This progress dialog is replaced by a new one each time autostatdata runs.
        View vi = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(vi);
        dialog = alertDialogBuilder.create();

        spin = findViewById(R.id.namespinner);
        // Mode 0 is Context.MODE_PRIVATE; the stored values default to empty strings when missing.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue",0);
        email = sharedPreferences.getString("UserEmail","");
        orgphones = sharedPreferences.getString("orgphones","");
        token = sharedPreferences.getString("AuthToken","");
        acckey = sharedPreferences.getString("acckey","");
        String s = sharedPreferences.getString("myvehicles", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // Gson returns null for an empty string, so allvehicles is null when no list was saved;
        // later code checks for that case.
        allvehicles = gson.fromJson(s, type);
        // The tracker dialog appears only when a list was saved and is empty, not when allvehicles
        // is null.
        if (allvehicles!=null && allvehicles.size() == 0) {
            GetTrackerDialog cdd5 = new GetTrackerDialog(activity);
            cdd5.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd5.setCancelable(true);
            cdd5.show();
        }
        LinearLayout linearLayout = findViewById(R.id.customdatelay);
        // setDrivers sets the adapter before this listener exists, but the spinner reports its
        // first selection during layout, so the listener still receives it and flag absorbs it.
        setDrivers();
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                namepos = spin.getSelectedItemPosition();
                // carId changes only for position 0 or for a vehicle that is neither suspended nor
                // AMC-expired; for other rows namepos still changes while carId keeps its earlier
                // value.
                if(position==0||!allvehicles.get(position-1).getStatus().equals("suspended") && !allvehicles.get(position-1).getAmc_status().equals("expired")) {
                    TextView myText = spin.findViewById(R.id.text1);
                    if(namepos == 0){
                        carId=null;
                    }else{
                        carId = String.valueOf(allvehicles.get(position - 1).getCarId());
                        // The selected row shows the vehicle name looked up in drivers by carId.
                        if (myText!=null)
                            myText.setText(drivers.get(carId));
                    }
                }
                // the first selection comes from setting the adapter and is skipped
                if (flag)
                    flag = false;
                else
                    autostatdata();
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Only typepos changes here; setgraph redraws the lists already built, so no request is
        // made.
        typeBtnGroup.setOnSelectListener(themedButton -> {
            if (themedButton.getSelectedText().trim().equals("Distance")) {
                typepos = true;
                setgraph();
            } else {
                typepos = false;
                setgraph();
            }
            return null;
        });

        // The 7 and 30 days choices reset durationpos, hide the custom date row and fetch again
        // through setDate; the custom choice fetches nothing until a range is picked.
        durationBtnGroup.setOnSelectListener(themedButton -> {
            String durationstatus = themedButton.getSelectedText();
            if (durationstatus.trim().equals("7 days")) {
                linearLayout.setVisibility(View.GONE);
                durationpos=0;
                setDate();
            } else if (durationstatus.trim().equals("30 days")) {
                linearLayout.setVisibility(View.GONE);
                durationpos=1;
                setDate();
            } else {
                // Choosing the custom option again toggles the date row, so a second tap hides it.
                if (linearLayout.getVisibility() == View.GONE)
                    linearLayout.setVisibility(View.VISIBLE);
                else
                    linearLayout.setVisibility(View.GONE);
                durationpos=2;
            }
            return null;
        });

        // Tapping the date row opens the range picker, which sets its own bounds and fetches.
        linearLayout.setOnClickListener(v -> setPickdateDialog());
        // durationpos is still 0 here, so the first load covers the last 7 days.
        setDate();


    }

    /**
     * Builds namelist with "All Vehicles (Default)" at 0 and then each vehicle in allvehicles
     * order, which keeps spinner position p tied to allvehicles index p - 1. It also maps carId to
     * vehicle name in drivers and shows one dialog listing suspended vehicles and another listing
     * AMC-expired ones.
     */
    public void setDrivers() {
        // With no vehicles it returns before creating drivers or setting an adapter, so the
        // spinner keeps no entries from this call.
        if (allvehicles == null || allvehicles.size()==0){
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
            return;
        }
        namelist = new ArrayList<>();
        namelist.add(0, "All Vehicles (Default)");
        drivers = new HashMap<>();
        ArrayList<vehicledetails_output_model> sussArrayList = new ArrayList<>();
        ArrayList<vehicledetails_output_model> embiArrayList = new ArrayList<>();
        for (int i = 0; i < allvehicles.size(); i++) {
            drivers.put(String.valueOf(allvehicles.get(i).getCarId()),allvehicles.get(i).getVehicle());
            namelist.add(allvehicles.get(i).getVehicle());
            // A vehicle counts as suspended only when its status is "suspended" and its sub status
            // is "inactive"; the expired check is separate, so one vehicle can appear in both
            // dialogs.
            if (allvehicles.get(i).getStatus().equals("suspended") && allvehicles.get(i).getSub_status().equals("inactive"))
                sussArrayList.add(allvehicles.get(i));
            if (allvehicles.get(i).getAmc_status().equals("expired"))
                embiArrayList.add(allvehicles.get(i));
        }

        if (sussArrayList.size()>0) {
            SuspendedVehicleDialog cdd1 = new SuspendedVehicleDialog(root, sussArrayList);
            cdd1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd1.setCancelable(true);
            cdd1.show();
        }

        if (embiArrayList.size()>0) {
            AMCExpiredDialog cdd6 = new AMCExpiredDialog(root, embiArrayList);
            cdd6.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd6.setCancelable(true);
            cdd6.show();
        }

        // The adapter uses the same rule as the selection listener, so suspended or AMC-expired
        // rows cannot be picked while row 0 always can.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item,namelist){
            @Override
            public boolean isEnabled(int position) {
                return position == 0 || !allvehicles.get(position - 1).getStatus().equals("suspended") && !allvehicles.get(position - 1).getAmc_status().equals("expired");
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Dropdown rows may be recycled through convertView, so the background is set in
                // both branches; disabled rows are greyed and drawn at half opacity.
                if(!isEnabled(position)) {
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                    view.setAlpha(0.5f);
                }
                else {
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(spinnerAdapter);
        spin.setSelection(0);

    }



    /**
     * Opens a date range picker and, when a range is set, widens it to whole days, rejects spans
     * above 31 days, and otherwise updates the labels and bounds and fetches. Cancelling shows a
     * toast and closes the dialog without changing the range.
     */
    private void setPickdateDialog(){
        DatepickerDialog datepickerdialog = new DatepickerDialog(activity);
        datepickerdialog.show();
        SublimePicker sublimePicker = datepickerdialog.datepicker;
        SublimeOptions options = new SublimeOptions();
        SublimeListenerAdapter adapter = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                // Both calendars move to Asia/Calcutta before their time fields are set, so the
                // day bounds are midnight and 23:59:59 in that zone.
                TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
                Calendar calendarstart = selectedDate.getStartDate();
                calendarstart.setTimeZone(tz);
                calendarstart.set(Calendar.HOUR_OF_DAY,0);
                calendarstart.set(Calendar.MINUTE,0);
                calendarstart.set(Calendar.SECOND,0);

                long startmillis  = calendarstart.getTimeInMillis();
                // Integer division truncates the milliseconds to whole seconds.
                String pickedstart = String.valueOf(calendarstart.getTimeInMillis()/1000);

                Calendar calendarend = selectedDate.getEndDate();
                calendarend.setTimeZone(tz);
                calendarend.set(Calendar.HOUR_OF_DAY,23);
                calendarend.set(Calendar.MINUTE,59);
                calendarend.set(Calendar.SECOND,59);
                long endmillis  = calendarend.getTimeInMillis();
                String pickedend = String.valueOf(calendarend.getTimeInMillis()/1000);

                // 2678400000 ms is 31 × 86400000. Picking day 1 through day 31 gives 30 days plus
                // 86399 s = 2678399000 ms, which passes; a span of 32 days gives 31 days plus
                // 86399 s, which is rejected.
                if(endmillis-startmillis > 2678400000L) {
                    Toast.makeText(activity, getString(R.string.statics_dif31days), Toast.LENGTH_SHORT).show();
                }else{
                    TextView startdatetxt = findViewById(R.id.startdate);
                    TextView enddatetxt = findViewById(R.id.enddate);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM",Locale.ENGLISH);
                    startdatetxt.setText(sdf.format(startmillis));
                    enddatetxt.setText(sdf.format(endmillis));
                    startdate = pickedstart;
                    enddate = pickedend;
                    autostatdata();
                    // The dialog closes only for an accepted range; after the toast it stays open
                    // for another try.
                    datepickerdialog.dismiss();

                }

            }

            @Override
            public void onCancelled() {
                Toast.makeText(activity, getString(R.string.expmng_cancelled), Toast.LENGTH_SHORT).show();
                datepickerdialog.dismiss();
            }

        };
        options.animateLayoutChanges();
        options.setCanPickDateRange(true);
        // The options, including date range picking, must be set before initializePicker reads
        // them.
        sublimePicker.initializePicker(options, adapter);
    }

    /**
     * Computes the bounds for the 7 or 30 days choice, updates the two labels and fetches; for
     * durationpos 2 it does nothing.
     */
    private void setDate(){

        Calendar todaycalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM",Locale.ENGLISH);
        TextView startdatetxt = findViewById(R.id.startdate);
        TextView enddatetxt = findViewById(R.id.enddate);

        if (durationpos==0){
            todaycalendar.set(Calendar.HOUR_OF_DAY,23);
            todaycalendar.set(Calendar.MINUTE,59);
            todaycalendar.set(Calendar.SECOND,59);
            // 604800000 ms is 7 days, so the end is today 23:59:59 and the start is 23:59:59 seven
            // days earlier, both in Asia/Calcutta.
            startdate = String.valueOf((todaycalendar.getTimeInMillis()-604800000L)/1000);
            enddate = String.valueOf(todaycalendar.getTimeInMillis()/1000);
            Log.d("Debug","startdate: "+startdate);
            Log.d("Debug", "enddate: "+enddate);
            // The formatter has no zone set, so the labels use the device's default zone; the end
            // label shows the current moment, not enddate.
            startdatetxt.setText(sdf.format(Long.parseLong(startdate) * 1000L));
            enddatetxt.setText(sdf.format(System.currentTimeMillis()));
            autostatdata();
        } else if (durationpos==1){
            todaycalendar.set(Calendar.HOUR_OF_DAY,0);
            todaycalendar.set(Calendar.MINUTE,0);
            todaycalendar.set(Calendar.SECOND,0);
            // 2592000000 ms is 30 days: the start is midnight today minus 30 days and the end is
            // the current time rather than the end of the day.
            startdate = String.valueOf((todaycalendar.getTimeInMillis()-2592000000L)/1000);
            enddate = String.valueOf(System.currentTimeMillis()/1000);
            startdatetxt.setText(sdf.format(Long.parseLong(startdate) * 1000L));
            enddatetxt.setText(sdf.format(System.currentTimeMillis()));
            autostatdata();
        }

    }


    /**
     * Takes a time in Unix seconds, moves it one calendar day forward in Asia/Calcutta and returns
     * the date written as day, two-digit month and four-digit year parsed as an int. The day has
     * no leading zero, so days 1 to 9 give seven digits and later days eight; any exception
     * returns 0.
     */
    public static int getNextDate(double dateinSeconds){
        int nextdate = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dMMyyyy", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
            // The double is scaled to milliseconds before the cast, so fractional seconds are kept
            // down to the millisecond.
            calendar.setTimeInMillis((long)(dateinSeconds * 1000));
            calendar.add(Calendar.DATE, 1);
            nextdate = Integer.parseInt(dateFormat.format(calendar.getTime()));
        }catch (Exception e){
            return nextdate;
        }

        return nextdate;

    }


    /**
     * Shows a modal progress dialog and requests stats for the stored range. With namepos 0 it
     * sends orgphones for all vehicles, otherwise carId for one. On success it rebuilds the daily
     * bar lists and totals; otherwise it shows a server dialog or opens sign in.
     */
    public void autostatdata(){

        String startdate,enddate;
        startdate = this.startdate;
        enddate = this.enddate;

        View vi = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(vi);
        dialog = alertDialogBuilder.create();
        dialog.setMessage(getString(R.string.newvehfrg_loading));
        // The dialog cannot be cancelled, so it blocks the screen until a callback dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        BarChart mchart=findViewById(R.id.barchart);


        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<stats_resp_model> call;
        if(namepos == 0)
            call = apiInterface.getAutoStats(acckey,orgphones,startdate,enddate);
        else
            call = apiInterface.getAutoStatsOne(acckey,carId, startdate,enddate);
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<stats_resp_model>() {
            @Override
            public void onResponse(Call<stats_resp_model> call, Response<stats_resp_model> response) {
                if (dialog.isShowing())
                    dialog.dismiss();


                // A response without a body, which includes non-2xx answers, gets a timeout dialog
                // carrying the user's email and a short error text.
                if (response.body()==null){
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(email);
                    ferror.setError("autostatdata responds null");
                    ServerTimeoutDialog cdd = new ServerTimeoutDialog(activity,ferror);
                    cdd.show();
                } else if (response.body().getStatus().equals("success")) {

                    TextView errortxt = findViewById(R.id.error);


                    try {
                        ArrayList<StatsModel> statsModels = response.body().getData().getOutput();
                        try {
                            // An empty or missing output list goes to the else branch, which hides
                            // the chart and zeroes the totals.
                            if (statsModels!=null && statsModels.size() != 0) {
                                try {
                                    errortxt.setVisibility(View.GONE);
                                    mchart.setVisibility(View.VISIBLE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                disBarEntries = new ArrayList<>();
                                durBarEntries = new ArrayList<>();
                                bardates = new ArrayList<>();
                                int k = 0, tempdate = 0;
                                int index = 0;
                                int thisdate;
                                double distance,duration;
                                double tempdurationhr = 0;
                                double tempdist = 0;
                                float n = 0;
                                double totald = 0.0,totalh = 0.0;

                                TextView distancetxt = findViewById(R.id.distance);
                                TextView durationtxt = findViewById(R.id.duration);
                                TextView unittxt = findViewById(R.id.durationtype);
                                int size = statsModels.size();
                                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy",Locale.ENGLISH);
                                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                                // Records are read in server order and grouped into one bar per
                                // day. tempdate holds the date of the current bar, and a bar
                                // closes when a record's date differs from it. Each
                                // bar is labeled with the time of its first record, k.
                                for (StatsModel statsModel : statsModels) {
                                    int statsdate;
                                    // getDate is only compared as a day key, while getTime holds
                                    // Unix seconds used for the bar label.
                                    statsdate = Integer.parseInt(statsModel.getDate());
                                    distance = statsModel.getDistance();
                                    // A positive original distance replaces the reported distance
                                    // for this record.
                                    if(statsModel.getOriginal_distance()>0)
                                        distance = statsModel.getOriginal_distance();
                                    duration = statsModel.getDuration();
                                    thisdate = Integer.parseInt(statsModel.getTime());
                                    //create date
                                    if (tempdate == 0) {
                                        tempdate = statsdate;
                                        k=thisdate;
                                    }

                                    // a new day starts: close the bar of the previous day
                                    if (statsdate != tempdate){

                                        disBarEntries.add(new BarEntry(n, (int) tempdist));
                                        // k is an int, but multiplying by 1000L makes the product
                                        // long, so the millisecond value does not overflow.
                                        bardates.add(sdf.format(k*1000L));
                                        // Duration is summed in seconds and truncated to whole
                                        // hours for the bar, so 5400 s becomes 1.
                                        double tempdurationhours = tempdurationhr/3600;
                                        try {
                                            durBarEntries.add(new BarEntry(n, (int) (tempdurationhours)));
                                        }catch (Exception e){
                                            durBarEntries.add(new BarEntry(n, 0));
                                        }
                                        tempdate = statsdate;
                                        totalh=totalh+tempdurationhr;
                                        totald=totald+tempdist;
                                        tempdurationhr=tempdist=0;
                                        n=n+1;
                                        k=thisdate;
                                    }

                                    // Adding happens after the previous day's bar closes, so the
                                    // current record counts toward its own day.
                                    tempdurationhr = tempdurationhr + duration;
                                    tempdist = tempdist + distance;
                                    // last record: close the current bar
                                    if (index == size - 1){

                                        disBarEntries.add(new BarEntry(n, (int) tempdist));
                                        bardates.add(sdf.format(k*1000L));
                                        try {
                                            durBarEntries.add(new BarEntry(n,(int) (tempdurationhr/3600)));
                                        }catch (Exception e){
                                            durBarEntries.add(new BarEntry(n,0));
                                        }
                                        tempdate = getNextDate(thisdate);
                                        totalh=totalh+tempdurationhr;
                                        totald=totald+tempdist;
                                        tempdurationhr=tempdist=0;
                                        n=n+1;
                                        k=thisdate;

                                    }
                                    index++;
                                }

                                dialog.dismiss();

                                // setgraph reads the lists just built, so it must run after the
                                // loop.
                                setgraph();
                                distancetxt.setText(String.valueOf((int) totald));
                                // totalh is in seconds: values strictly between 60 and 3600 show
                                // as minutes, e.g. 1800 s shows 30 mins; all others show as hours,
                                // e.g. 12600 s shows 3 hrs and 45 s shows 0 hrs.
                                if (totalh < 3600 && totalh > 60){
                                    totalh = totalh/60;
                                    unittxt.setText(" mins");
                                }else {
                                    totalh = totalh / 3600;
                                    unittxt.setText(" hrs");
                                }
                                durationtxt.setText(String.valueOf((int) totalh));

                            }else {
                                Log.d("MSG", "errr");
                                try{
                                    errortxt.setVisibility(View.VISIBLE);
                                    mchart.setVisibility(View.GONE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                TextView distancetxt = findViewById(R.id.distance);
                                TextView durationtxt = findViewById(R.id.duration);
                                TextView totalcartxt = findViewById(R.id.totalcars);
                                TextView fuelusedtxt= findViewById(R.id.fuelused);
                                int errordata = 0;
                                distancetxt.setText(String.valueOf(errordata));
                                durationtxt.setText(String.valueOf(errordata));
                                fuelusedtxt.setText(String.valueOf(errordata));

                            }
                        }catch (Exception e){e.printStackTrace();}

                        if (dialog.isShowing())
                            dialog.dismiss();
                    }catch (Exception e){
                        Log.e("@#Exception", " "+e);
                    }
                }else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())){
                    openSignin();
                }else{
                    // Any other non-success answer shows a timeout dialog with the whole response
                    // text.
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(email);
                    ferror.setError(response.toString());
                    ServerTimeoutDialog cdd = new ServerTimeoutDialog(activity,ferror);
                    cdd.show();
                }
            }

            @Override
            public void onFailure(Call<stats_resp_model> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                ferror_model ferror = new ferror_model();
                ferror.setEmail(email);
                ferror.setError(t.toString());
                ServerIssueDialog cdd1 = new ServerIssueDialog(activity,ferror);
                cdd1.show();
            }
        });
    }


    /**
     * Starts the sign in screen without finishing this one, so it stays on the back stack.
     */
    public void openSignin() {

        Intent inified = new Intent(activity, Signin.class);
        activity.startActivity(inified);
    }



    public void showdialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        // The message text is found by resource name at runtime through getIdentifier.
        builder.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        builder.setCancelable(false);

        builder.setPositiveButton(
                "CHECK NOW",
                (dialog, i) -> dialog.dismiss());

        // EXIT closes the dialog and finishes the activity, while CHECK NOW only closes the
        // dialog.
        builder.setNegativeButton(
                "EXIT",
                (dialog, i) -> {
                    dialog.dismiss();
                    activity.finish();
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }



    public void promotePremium(){
    }

    /**
     * Rebuilds the chart from the stored lists for the series chosen by typepos, with dates on the
     * bottom axis and no right axis. If that list is null or empty, no data set is added and the
     * no-data text is changed instead.
     */
    public void setgraph() {

        //graph
        BarChart mchart;
        try {
            mchart = findViewById(R.id.barchart);
            mchart.clear();
            mchart.notifyDataSetChanged();

            mchart.setNoDataText(getString(R.string.newvehfrg_loading));
            mchart.getDescription().setEnabled(false);
            mchart.getPaint(Chart.PAINT_INFO).setTextSize(40);
            mchart.notifyDataSetChanged();
            YAxis axisRight = mchart.getAxisRight();
            axisRight.setEnabled(false);
            XAxis xAxis = mchart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setLabelRotationAngle(70);
            // The formatter labels x value n with bardates at n, which matches because bars and
            // dates are appended together from n = 0.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(

                    bardates
            ));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            if (typepos) {
                if (disBarEntries != null && disBarEntries.size() > 0) {
                    BarDataSet set1;
                    set1 = new BarDataSet(disBarEntries, getString(R.string.statics_bardisttrvl));
                    // Distance bars are orange and duration bars green, each from a hex string.
                    set1.setColors(new int[]{ColorTemplate.rgb("FFA726")});
                    set1.setValueTextColor(Color.BLACK);
                    dataSets.add(set1);
                } else {
                    mchart.clear();
                    mchart.setNoDataText(getString(R.string.statics_nochartdata));
                }
            } else {
                if (durBarEntries != null && durBarEntries.size() > 0) {
                    BarDataSet set1;
                    set1 = new BarDataSet(durBarEntries, getString(R.string.statics_bardurationtrvl));
                    set1.setColors(new int[]{ColorTemplate.rgb("66BB6A")});
                    set1.setValueTextColor(Color.BLACK);
                    dataSets.add(set1);
                } else {
                    mchart.clear();
                    mchart.setNoDataText(getString(R.string.statics_nochartdata));
                }

            }

            // BarData is set even when dataSets is empty, so the chart always gets an object to
            // draw.
            BarData data = new BarData(dataSets);
            // Each bar takes 0.9 of its x unit, leaving a small gap between days.
            data.setBarWidth(0.9f);
            mchart.setData(data);
            mchart.setFitBars(true);
            mchart.animateY(1000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
