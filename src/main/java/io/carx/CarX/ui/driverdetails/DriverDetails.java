/*
 * Shows one vehicle's detail screen: a header of vehicle facts taken from the launching intent,
 * plus overview, route, stats and heatmap tabs that each fetch data for the selected car. onCreate
 * runs iniComponent, which reads the intent extras and stored preferences, fills the header,
 * starts the 30-day score request and the parking-state request, and wires the buttons and tabs.
 * Retrofit calls (score, GPS stats, routes, heatmap, share link) and raw HttpURLConnection
 * AsyncTasks (parking get/set, vehicle reboot) share fields such as acckey, auth, carId, mMap and
 * the date strings routedate and heatdate. Both map fragments report to the same onMapReady, so
 * route and heatmap drawing use whichever GoogleMap arrived last, and tracked Retrofit calls are
 * cancelled when the window detaches.
 */
package io.carx.CarX.ui.driverdetails;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.DriverTrackMap.newDriverMap;
import io.carx.CarX.ui.ExpenseManager.DatepickerDialog;
import io.carx.CarX.ui.KYC.KycActivity;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.RoutePlayback.RoutePlayActivity;
import io.carx.CarX.ui.Store.newStore.NewStorepage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverDetails extends FragmentActivity implements OnMapReadyCallback {
    /**
     * context is only assigned partway through iniComponent, after the address lookup, while
     * activity is assigned in onCreate before iniComponent runs; code reached from iniComponent
     * before that point must use activity, not context.
     */
    Context context;
    Activity activity;
    /**
     * acckey and token come from the "IDvalue" preferences in iniComponent, with "" when absent.
     * auth is assigned only inside getscore and is sent as the authorization header by Getpark,
     * Setpark and SetVehicleReset, so those tasks depend on getscore having run first, which
     * iniComponent guarantees by calling it before getparking.
     */
    String Name, Vehicle,acckey,token,auth;
    SupportMapFragment mapFragment,heatMapFragment;
    /**
     * carId arrives as an int extra and is sent to every request as its decimal string; a missing
     * extra reads as 0.
     */
    int carId;
    /**
     * parking_mode mirrors the server's parking flag: Getpark sets it from the response, and
     * onToggleClicked flips it locally before telling the server.
     */
    boolean parking_mode;
    /**
     * starttime and endtime are epoch seconds bounding the stats request; setDate and the range
     * picker write them and tab_stats reads them.
     */
    long starttime,endtime;
    /**
     * mMap is assigned only in onMapReady; getRoutes and getHeatmap draw on it and throw inside
     * their catch blocks if it is still null when a response arrives.
     */
    GoogleMap mMap;
    /**
     * Status value 1 means the vehicle is on: the header then shows "ON" and onToggleClicked
     * refuses to enable parking. isPremium is read from preferences in getscore, and 0 sends route
     * play and location sharing to PremiumFeatures instead.
     */
    int Status,isPremium;
    /**
     * Date holds the last-known time as an epoch-seconds string; setVehicleData parses it with
     * Long.parseLong.
     */
    String Date, Vtype, Org,usermail;
    /**
     * A mileage of 2 or less is replaced by a per-type default in setVehicleData, and the replaced
     * value is what EditProfile later receives.
     */
    int mileage;
    LinearLayout overviewtab,routetab,statstab;
    /**
     * Each of these three fields holds only the most recent call of its kind so
     * onDetachedFromWindow can cancel it; getroutes also receives the heatmap call.
     */
    Call<DriverRoutes_resp_model> getroutes;
    Call<AutoScore_resp_model> getscore;
    Call<AutoStat_resp_model> getstats;
    /**
     * The same callback object is handed to both map fragments, so whichever map becomes ready
     * last overwrites mMap.
     */
    OnMapReadyCallback mapactivity =DriverDetails.this;
    ArrayList<LatLng> latLngs;
    /**
     * tabpos records the selected tab (0 overview, 1 route, 2 stats, 3 heatmap); durationpos
     * records the stats range choice (0 seven days, 1 thirty days, 2 custom); mapdate is the
     * selected route day in epoch seconds.
     */
    int tabpos=0,durationpos=0,mapdate;
    /**
     * routedate and heatdate are bare yyyyMMdd strings that start at today and move independently;
     * the "c" prefix is added only when a date is sent to the server.
     */
    private String routedate,heatdate;
    String global_time_temp;
    /**
     * Loc is the geocoded address text for the last known position, or "" when the lookup fails.
     */
    private String Loc;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_details);
        // activity must be set before iniComponent and promotePremium, because both read
        // preferences through it.
        activity=this;
        Tools.getInternetState(this);
        iniComponent();
        promotePremium();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getroutes != null) {
            if (!getroutes.isCanceled()) {
                getroutes.cancel();
            }
        }
        if (getstats != null) {
            if (!getstats.isCanceled()) {
                getstats.cancel();
            }
        }
        if (getscore != null) {
            if (!getscore.isCanceled()) {
                getscore.cancel();
            }
        }
    }

    public void promotePremium(){
        // The banner is shown only when the stored isPremium value is 0, which is also what a
        // missing key yields; for any other value its visibility is left as the layout defines it.
        // "Later" hides it, and "buy" opens the store with the extra isautoclick set to "premium".
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        LinearLayout goPremium = (LinearLayout) findViewById(R.id.promote_prem);
        int ispremium=preferences.getInt("isPremium",0);
        if (ispremium ==0){
            goPremium.setVisibility(View.VISIBLE);
            TextView Premium_quote = (TextView) findViewById(R.id.premium_quote);
            TextView laterbuy = (TextView) findViewById(R.id.buy_later);
            Button buy = (Button) findViewById(R.id.buy_nowbtn);
            String []premium_array = getResources().getStringArray(R.array.premium_array);
            int num = (int) (Math.random() * (premium_array.length - 1));
            Premium_quote.setText(premium_array[num]);
            laterbuy.setOnClickListener(view -> goPremium.setVisibility(View.GONE));
            buy.setOnClickListener(view -> {
                Intent goprem=new Intent(DriverDetails.this, NewStorepage.class);
                goprem.putExtra("isautoclick","premium");
                startActivity(goprem);
            });
        }
    }
    public void getparking(){
        // Builds the JSON body {acckey, carId} and runs Getpark against the base URL string
        // resource plus "getparking2"; Getpark.onPostExecute then sets parking_mode and recolours
        // the toggle from the server's answer.
        Map<String, String> jsonValues = new HashMap<>();
        jsonValues.put("acckey",acckey);
        jsonValues.put("carId",String.valueOf(carId));
        Getpark getpark=new Getpark(jsonValues);
        getpark.execute(getString(R.string.ip)+"getparking2");
    }
    public void onToggleClicked(View view) {
        // The local state changes first (button tint, text, toast and parking_mode) and only then
        // is the new state sent with Setpark, whose result is never used to revert the button.
        // Turning parking off is always allowed; turning it on while Status is 1 returns before
        // any request is made.
        Button simpleToggleButton = (Button) findViewById(R.id.togglebutton);
        Map<String,String> jsonValues=new HashMap<>();
        jsonValues.put("acckey",acckey);
        jsonValues.put("carId",String.valueOf(carId));

        if (parking_mode){
            simpleToggleButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.red_400));
            simpleToggleButton.setText("parking off");
            Toast.makeText(getApplicationContext(), "Parking Mode is OFF!", Toast.LENGTH_SHORT).show();
            // The server receives "0" for off and "1" for on in the state field, alongside acckey
            // and carId.
            jsonValues.put("state","0");
            parking_mode=false;
        }else{

            if (Status==1){
                Toast.makeText(getApplicationContext(), "Cannot enable parking mode while your vehicle is on.", 1).show();
                return;
            }else {
                simpleToggleButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.green_400));
                simpleToggleButton.setText("parking on");
                Log.e("mode is now on", "onToggleClicked: " + Status);
                Toast.makeText(getApplicationContext(), "Parking Mode is ON!", 0).show();
                jsonValues.put("state","1");
                parking_mode=true;
            }
        }
        Setpark setpark=new Setpark(jsonValues);
        setpark.execute(getString(R.string.ip)+"setparking2");

    }

    public void kyc_button(View view) {
        // Tints the button and opens KycActivity with the car id and vehicle number as extras.
        Button simpleToggleButton = (Button) findViewById(R.id.kyc_button);
        simpleToggleButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.indigo_300));
        Intent intent2 = new Intent(view.getContext(),KycActivity.class);
        intent2.putExtra("carId",String.valueOf(carId));
        intent2.putExtra("drivervehicleno",Vehicle);
        activity.startActivity(intent2);


    }

    public void display(String name, String vehicle, String vtype, int mileage) {
        // Stores the four values only; no view is refreshed here, since setVehicleData is what
        // copies these fields into the header.
        Name = name;
        Vehicle = vehicle;
        Vtype = vtype;
        this.mileage = mileage;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once for each fragment that received getMapAsync with mapactivity; each call
        // overwrites mMap, so the route and heatmap tabs draw on whichever map was delivered last.
        mMap = googleMap;


    }

    public void iniComponent() {
        // These fields are looked up again as locals in tabsetting, which is where their click
        // listeners are attached.
        overviewtab = (LinearLayout) findViewById(R.id.overviewtab);
        routetab = (LinearLayout) findViewById(R.id.routetab);
        statstab = (LinearLayout) findViewById(R.id.statstab);


        // The launching intent must carry extras: getExtras() returns null otherwise and the first
        // read throws. Keys that are absent read as null strings, 0 ints and 0.0 doubles, and a
        // null driverlastknown makes setVehicleData fail when it parses the date.
        Bundle b = getIntent().getExtras();
        Name = b.getString("drivername");
        carId=b.getInt("carId");
        Log.e("driver number", "iniComponent: "+carId);
        Vehicle = b.getString("drivervehicleno");
        Date = b.getString("driverlastknown");
        Status = b.getInt("driverstatus");
        Org = b.getString("driverorg");
        double lat = b.getDouble("driverlat");
        double lon = b.getDouble("driverlon");
        Vtype = b.getString("drivertyp");
        mileage = b.getInt("mileage");
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        usermail =preferences.getString("UserEmail","");
        acckey=preferences.getString("acckey","");
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.driverroutemap);
        token=preferences.getString("AuthToken","");
        heatMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.heatmapnew);
        // The address lookup runs before setVehicleData because the header's location line shows
        // Loc.
        Loc = getCompleteAddressString(lat, lon);
        Log.e("jdjdjdj", " and " + Loc);
        context = this;
        setVehicleData();
        //******************set date******************************
        Calendar temp_ago = Calendar.getInstance();
        // The score window starts at midnight thirty days ago in the Asia/Calcutta zone and ends
        // now, both in epoch seconds; setting the zone before the field changes makes the zeroed
        // hour, minute and second local to that zone.
        TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
        temp_ago.setTimeZone(tz);
        temp_ago.add(Calendar.DAY_OF_YEAR, -30);
        temp_ago.set(Calendar.HOUR_OF_DAY, 0);
        temp_ago.set(Calendar.MINUTE, 0);
        temp_ago.set(Calendar.SECOND, 0);


        long start_time_temp = temp_ago.getTimeInMillis() / 1000;
        long end_time_temp = System.currentTimeMillis() / 1000;


        // getscore must come before getparking: besides loading the totals it assigns auth and
        // isPremium, which the parking task's header and the premium checks read.
        getscore(carId, String.valueOf(start_time_temp), String.valueOf(end_time_temp));
        getparking();

        Button trackbtn = (Button) findViewById(R.id.trackbutton);

        // The tracking button appears only when the longitude extra is non-zero; a missing
        // driverlon reads as 0.0 and leaves the button at its layout visibility.
        if(lon !=0.0) {
            trackbtn.setVisibility(View.VISIBLE);
        }

        ImageButton backbtn=(ImageButton)findViewById(R.id.closebtn);
        backbtn.setOnClickListener(v -> {
            onBackPressed();
        });

        trackbtn.setOnClickListener(view -> {
            Intent i = new Intent(view.getContext(), newDriverMap.class);
            // newDriverMap and KycActivity receive carId as a String, while RoutePlayActivity
            // receives it as an int.
            i.putExtra("carId", String.valueOf(carId));
            context.startActivity(i);
        });
        ThemedToggleButtonGroup toggleGroup1 = findViewById(R.id.duration_select);
        // The seven-day option is marked selected at start, before the selection listener below is
        // attached.
        toggleGroup1.selectButton(R.id.weekbtn);
        LinearLayout custdaydatelayout = findViewById(R.id.customdatelay);

        toggleGroup1.setOnSelectListener(btn -> {
            // "7 days" and "30 days" set durationpos and reload the chart through setDate. Any
            // other option toggles the custom-range row open or closed on each press and sets
            // durationpos to 2, which setDate ignores, so starttime and endtime keep their values
            // until the range picker assigns new ones.
            String text = btn.getSelectedText();

                if (text.trim().equals("7 days")) {
                    custdaydatelayout.setVisibility(View.GONE);
                    durationpos=0;
                    setDate();

                } else if (text.trim().equals("30 days")) {
                    custdaydatelayout.setVisibility(View.GONE);
                    durationpos=1;
                    setDate();
                } else {
                    if (custdaydatelayout.getVisibility() == View.GONE) {
                        custdaydatelayout.setVisibility(View.VISIBLE);
                    } else {
                        custdaydatelayout.setVisibility(View.GONE);
                    }
                    durationpos=2;
                }
            return null;
        });

        custdaydatelayout.setOnClickListener(view -> {
            // Tapping the custom-range row opens the range picker, whose result reloads the stats
            // chart.
            setPickdateDialog();
        });

        LinearLayout vehicleReset = findViewById(R.id.vehiclereset);
        // The reboot dialog's button exposed as cancelbtn is the confirming action here: pressing
        // it dismisses the dialog and sends the reset request through vehicleReseter.
        vehicleReset.setOnClickListener(view -> {
            WentWrong wentWrong = new WentWrong(activity,"Reboot Vehicle","This will reboot your gps tracker in the vehicle, your previous trips will not get deleted. It will take 20 sec to successfully reboot the device.");
            wentWrong.show();
            wentWrong.cancelbtn.setOnClickListener(view1 -> {
                wentWrong.dismiss();
                vehicleReseter();
            });
        });

//***************************************FOR SETTING DATE*********************************************
        TextView dateroute=(TextView)findViewById(R.id.routedatetext);
        TextView dateheatmap=(TextView)findViewById(R.id.routedatetextHeat);
        // Both the route and heatmap dates start at today, formatted with SimpleDateFormat in the
        // device's default time zone, and both labels read "Today" followed by the day and short
        // month.
        long todayDate=System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM");
        // global_time_temp keeps the server form of today's date, "c" followed by yyyyMMdd.
        String temp_time = "c" + formatter.format(todayDate);
        routedate=formatter.format(todayDate);
        heatdate=formatter.format(todayDate);
        String datetoshow =formatter2.format(todayDate);
        dateroute.setText("Today " + datetoshow);
        dateheatmap.setText("Today " + datetoshow);
        Log.d("MMM", temp_time + " " + todayDate);
        global_time_temp = temp_time;
        // mapdate is today in epoch seconds, truncated to an int.
        mapdate = (int)(todayDate/1000);

        //---------------------set date----------------------------
        Button customdate = (Button) findViewById(R.id.routecustomdate);
        customdate.setOnClickListener(view -> {
            // The route date picker opens on today's date.
            Calendar cal3 = Calendar.getInstance();
            int currentday = cal3.get(Calendar.DAY_OF_MONTH);
            int currentmonth = cal3.get(Calendar.MONTH);
            int currentyear = cal3.get(Calendar.YEAR);
            // Two builders are created for each press: curr_date gets "c" plus yyyyMMdd for the
            // server and curr_date2 gets the bare yyyyMMdd digits.
            StringBuilder curr_date = new StringBuilder();
            StringBuilder curr_date2 = new StringBuilder();
            DatePickerDialog verifydatePickerDialog;
            verifydatePickerDialog = new DatePickerDialog(context, (view1, year, month, dayOfMonth) -> {
                        // DatePickerDialog reports months from 0, so one is added; month index 2
                        // becomes 3, and single-digit months and days are zero padded, so 3 and 7
                        // are written as "03" and "07", keeping every string eight digits long.
                        month=month+1;
                        curr_date.append("c").append(year);

                        curr_date2.append(year);
                        if (month < 10) {
                            curr_date.append("0").append(month);
                            curr_date2.append("0").append(month);

                        } else {
                            curr_date.append(month);
                            curr_date2.append(month);

                        }
                        if (dayOfMonth < 10) {
                            curr_date.append("0").append(dayOfMonth);

                            curr_date2.append("0").append(dayOfMonth);
                        } else {
                            curr_date.append(dayOfMonth);

                            curr_date2.append(dayOfMonth);
                        }

                        SimpleDateFormat formatter3 = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat formatter4 = new SimpleDateFormat("dd MMM");
                    int date=Integer.parseInt(formatter3.format(todayDate));
                    int cdate=Integer.parseInt(String.valueOf(curr_date2));
                    // Both numbers are eight-digit yyyyMMdd values, so integer comparison orders
                    // them by date; a future date shows a toast and sends no request.
                    if (cdate<=date) {

                        String formattedId2 = String.valueOf(curr_date);
                        // The server receives the "c"-prefixed date, while routedate keeps the
                        // bare digits that the arrow buttons and route play use.
                        setRoute(formattedId2);
                        routedate = String.valueOf(curr_date2);
                        TextView dateid = (TextView) findViewById(R.id.routedatetext);


                        try {
                            // The picked day is parsed back to a Date to set mapdate and the
                            // label; diff1 is the difference of the two yyyyMMdd numbers, where 0
                            // labels the date "Today", 1 "Yesterday" and any other value "On".
                            Date date22 = formatter3.parse(String.valueOf(cdate));
                            mapdate = (int)(date22.getTime() / 1000);
                            Log.e("MMMM", "hh" + date22.getTime() / 1000);
                            String formattedId3 = formatter4.format(date22);
                            Log.d("MMMM", formattedId3);
                            int diff1 = date - cdate;

                            if (diff1 == 1) {
                                formattedId3 = "Yesterday " + formattedId3;
                                dateid.setText(formattedId3);
                            } else if (diff1 == 0) {
                                formattedId3 = "Today " + formattedId3;
                                dateid.setText(formattedId3);
                            } else {
                                formattedId3 = "On " + formattedId3;
                                dateid.setText(formattedId3);
                            }

                        } catch (Exception e) {
                            Log.d("Exeption", String.valueOf(e));
                        }
                    }else{
                        Toast.makeText(context, "Input date should be smaller then todays date.", Toast.LENGTH_SHORT).show();
                    }
                    },currentyear,currentmonth,currentday);

            verifydatePickerDialog.show();
        });


        Button routeplay = findViewById(R.id.routeplay);
        routeplay.setOnClickListener(view -> {
            // Without premium the button opens PremiumFeatures; otherwise RoutePlayActivity
            // receives carId as an int, the bare routedate and the vehicle type.
            if (isPremium == 0) {

                Intent intent = new Intent(view.getContext(), PremiumFeatures.class);
                activity.startActivity(intent);
            } else {

                Intent i = new Intent(activity, RoutePlayActivity.class);
                Log.e("##phonedate", routedate + " " + Vtype);
                i.putExtra("carId", carId);
                i.putExtra("date", routedate);
                i.putExtra("vtype", Vtype);
                startActivity(i);
            }
        });
        //******************************FOR EDIT BUTTON****************************************
        final LinearLayout EditBtn = (LinearLayout) findViewById(R.id.edit_btn);
        EditBtn.setOnClickListener(view -> {
            CircularImageView road_im;
            road_im = findViewById(R.id.typimage);
            road_im.getDrawable();
            // EditProfile receives the current name, vehicle number, type, car id and mileage,
            // where mileage may already have been replaced by its per-type default, plus the
            // marker "driverDetails".
            EditProfile cdd = new EditProfile(activity,  Name,Vehicle,Vtype,carId,mileage,"driverDetails");
            Log.e("on edit btn", Name+" "+ Vehicle+" "+Vtype+" "+mileage);
            cdd.show();
            Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        });


        // tabsetting runs last, after the route and heatmap dates are initialised, since its tab
        // listeners read routedate and heatdate.
        tabsetting();
    }

  private void vehicleReseter() {
        // The reset body carries the account key under "key", the car id and the current time in
        // epoch seconds; SetVehicleReset posts it to "vehiclereset2" and reports the outcome as a
        // toast.
        long time_now_temp = (System.currentTimeMillis()/1000);

        Map<String, String> jsonValues = new HashMap<>();
        jsonValues.put("key", acckey);
        jsonValues.put("carId", String.valueOf(carId));
        jsonValues.put("time", String.valueOf(time_now_temp));

      SetVehicleReset getpark=new SetVehicleReset(jsonValues);
      getpark.execute(getString(R.string.ip)+"vehiclereset2");
  }

  private void setPickdateDialog() {
        // The dialog is shown first and its SublimePicker is initialised afterwards with
        // date-range picking enabled; the listener below converts the chosen range into starttime
        // and endtime.
        DatepickerDialog verifydatePickerDialog = new DatepickerDialog(activity);
        verifydatePickerDialog.show();
        SublimePicker sp = verifydatePickerDialog.datepicker;
        SublimeOptions options = new SublimeOptions();
        SublimeListenerAdapter listener = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {


                // The range runs from 00:00:00 of the start day to 23:59:59 of the end day in the
                // Asia/Calcutta zone, so a single picked day spans 86,399 seconds; setting the
                // zone first makes the hour, minute and second fields local to that zone.
                TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
                Calendar cal=selectedDate.getStartDate();
                cal.setTimeZone(tz);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long timestartmillis = cal.getTimeInMillis();
                starttime=cal.getTimeInMillis()/1000;

                Calendar cal1=selectedDate.getEndDate();
                cal1.setTimeZone(tz);
                cal1.set(Calendar.HOUR_OF_DAY,23);
                cal1.set(Calendar.MINUTE, 59);
                cal1.set(Calendar.SECOND, 59);
                long timeendmillis = cal1.getTimeInMillis();
                endtime=cal1.getTimeInMillis()/1000;

                TextView datestart = findViewById(R.id.startdate);
                TextView dateend = findViewById(R.id.enddate);

                // The two labels use an English locale "dd MMM" pattern in the device's default
                // zone.
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                String datesetstart=formatter2.format(timestartmillis);
                String datesetend=formatter2.format(timeendmillis);

                datestart.setText(datesetstart);

                dateend.setText(datesetend);
                // tab_stats sends the stats request for the new range before the picker dialog is
                // dismissed.
                tab_stats();




                verifydatePickerDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                // Cancelling only shows a toast and closes the dialog; starttime, endtime and the
                // chart stay as they were.
                Toast.makeText(activity, "Cancelled", Toast.LENGTH_SHORT).show();
                verifydatePickerDialog.dismiss();
            }
        };
        options.animateLayoutChanges();
        options.setCanPickDateRange(true);

        sp.initializePicker(options, listener);
    }

    private void setDate() {
        // Both branches take today's midnight in the Asia/Calcutta zone and step back a fixed
        // number of milliseconds: 604,800,000 is 7 × 86,400,000 for seven days and 2,592,000,000
        // is 30 × 86,400,000 for thirty days. The end is always now. durationpos 2 matches neither
        // branch, so a custom range is set only by the picker.
        Calendar temp_ago = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        TextView datestart = findViewById(R.id.startdate);
        TextView dateend = findViewById(R.id.enddate);
        if (durationpos ==0) {
            temp_ago.set(Calendar.HOUR_OF_DAY,0);
            temp_ago.set(Calendar.MINUTE, 0);
            temp_ago.set(Calendar.SECOND, 0);

             // Worked example: if today's midnight is M seconds, starttime becomes M − 604,800,
             // and the chart covers the seven full days before today plus today so far.
             starttime=(temp_ago.getTimeInMillis()-604800000L)/1000;
             endtime=(System.currentTimeMillis())/1000;

            String datesetstart=formatter2.format(temp_ago.getTimeInMillis());
            String datesetend=formatter2.format(System.currentTimeMillis());
            datestart.setText(datesetstart);

            dateend.setText(datesetend);
            tab_stats();

        } else if (durationpos ==1) {
            temp_ago.set(Calendar.HOUR_OF_DAY,0);
            temp_ago.set(Calendar.MINUTE, 0);
            temp_ago.set(Calendar.SECOND, 0);

            // For thirty days, starttime becomes M − 2,592,000 for a midnight of M seconds.
            starttime=(temp_ago.getTimeInMillis()-2592000000L)/1000;
             endtime=(System.currentTimeMillis())/1000;

            String datesetstart=formatter2.format(temp_ago.getTimeInMillis());
            String datesetend=formatter2.format(System.currentTimeMillis());
            datestart.setText(datesetstart);

            dateend.setText(datesetend);
            tab_stats();

        }
    }

    private void tabsetting() {
        // Each tab has a text, an underline view and a content layout. A click resets the other
        // three tabs to normal text, a dark underline and hidden content, then highlights its own,
        // sets tabpos and, except for the overview, reloads its data; the overview data comes only
        // from the getscore call made at start.
        LinearLayout overviewtab = (LinearLayout) findViewById(R.id.overviewtab);
        LinearLayout routetab = (LinearLayout) findViewById(R.id.routetab);
        LinearLayout statstab = (LinearLayout) findViewById(R.id.statstab);
        LinearLayout heatmaptab = (LinearLayout) findViewById(R.id.heatmaptab);
        //****************************tabtext to appear options***************
        TextView overviewtext = (TextView) findViewById(R.id.overviewtxt);
        TextView routetext = (TextView) findViewById(R.id.routetxt);
        TextView statstext = (TextView) findViewById(R.id.statstxt);
        TextView heatmaptext = (TextView) findViewById(R.id.heatmaptxt);
        //****************************below view to appear in selection************
        View overviewview = (View) findViewById(R.id.overviewview);
        View routeview = (View) findViewById(R.id.routeview);
        View statsview = (View) findViewById(R.id.statsview);
        View heatmapview = (View) findViewById(R.id.heatmapview);
        LinearLayout overviewcontent = (LinearLayout) findViewById(R.id.overviewcontent);
        LinearLayout routecontent = (LinearLayout) findViewById(R.id.routecontent);
        LinearLayout statscontent = (LinearLayout) findViewById(R.id.statscontent);
        LinearLayout heatmapcontent = (LinearLayout) findViewById(R.id.heatmapcontent);


        overviewtab.setOnClickListener(view -> {
            heatmaptext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            heatmapview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            heatmapcontent.setVisibility(View.GONE);
            statstext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            statsview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            statscontent.setVisibility(View.GONE);
            routetext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            routeview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            routecontent.setVisibility(View.GONE);

            overviewtext.setTypeface(overviewtext.getTypeface(), Typeface.BOLD);
            overviewview.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            overviewcontent.setVisibility(View.VISIBLE);

            tabpos=0;



        });
        routetab.setOnClickListener(view -> {
            heatmaptext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            heatmapview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            heatmapcontent.setVisibility(View.GONE);
            overviewtext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            overviewview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            overviewcontent.setVisibility(View.GONE);
            statstext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            statsview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            statscontent.setVisibility(View.GONE);

            routetext.setTypeface(routetext.getTypeface(), Typeface.BOLD);
            routeview.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            routecontent.setVisibility(View.VISIBLE);

            tabpos=1;

            // Every visit to the route tab sends a fresh request for the current routedate.
            String temp_time = "c" + routedate;
            setRoute(temp_time);


        });
        statstab.setOnClickListener(view -> {
            heatmaptext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            heatmapview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            heatmapcontent.setVisibility(View.GONE);
            routetext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            routeview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            routecontent.setVisibility(View.GONE);
            overviewtext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            overviewview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            overviewcontent.setVisibility(View.GONE);

            statstext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            statsview.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            statscontent.setVisibility(View.VISIBLE);
            tabpos=2;
            // Reloading through setDate means a custom range (durationpos 2) sends nothing here
            // and the chart keeps its last data.
            setDate();
        });
        heatmaptab.setOnClickListener(view -> {
            routetext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            routeview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            routecontent.setVisibility(View.GONE);
            overviewtext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            overviewview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            overviewcontent.setVisibility(View.GONE);
            statstext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            statsview.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            statscontent.setVisibility(View.GONE);

            heatmaptext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            heatmapview.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            heatmapcontent.setVisibility(View.VISIBLE);
            tabpos=3;
            // Every visit to the heatmap tab sends a fresh request for the current heatdate.
            String temp_time = "c" + heatdate;
            setNewHeatmap(temp_time);

        });
    }

    private void tab_stats() {
        // The chart is made visible before the request; a reversed range only shows a toast, while
        // equal start and end times are still sent.
        BarChart barc = findViewById(R.id.gpsstats);
            barc.setVisibility(View.VISIBLE);
            if(endtime<starttime){
                Toast.makeText(context, "Input date should be smaller then today's date.", Toast.LENGTH_SHORT).show();
            }else {
                GetGPSStatData(carId, String.valueOf(starttime), String.valueOf(endtime));
            }

    }

    public void setRoute(String tempr) {
        // getMapAsync only schedules onMapReady, and the route request is sent immediately after
        // it, so the drawing in getRoutes depends on mMap having been set by the time the response
        // arrives.
        Log.e("##phonedate", routedate + " " + tempr+" "+carId);
        mapFragment.getMapAsync(mapactivity);
        getRoutes(carId, tempr);

    }
    public void setNewHeatmap(String tempr) {
        // Same order as setRoute, but for the heatmap fragment, whose map then overwrites mMap.
        Log.e("##phonedate",heatdate + " " + tempr+" "+carId);
        heatMapFragment.getMapAsync(mapactivity);
        getHeatmap(carId,tempr);

    }

    public void dateNext(View view){
        // Moves routedate forward one day unless it already equals today, in which case nothing
        // happens. The day is stepped by adding 86,400,000 ms to the local midnight that
        // SimpleDateFormat parses in the device's default zone.
        Log.e("MMMM", "  mapdate left " + routedate);
        int date22,date42;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM");
            String datenxt = "";
            date22=Integer.parseInt(formatter.format(System.currentTimeMillis()));
            // date42 is zero exactly when routedate equals today's yyyyMMdd number, which stops
            // the arrow at today.
            date42=date22-Integer.parseInt(routedate);
        if (date42!=0) {
            try {
                long timex = formatter.parse(routedate).getTime();
                long newtime = timex + 86400000;
                String newdate = formatter.format(newtime);
                datenxt = formatter2.format(newtime);
                getRoutes(carId, "c" + newdate);
                // routedate is updated only after the request is sent; on a ParseException it
                // keeps its old value and no request is made.
                routedate = newdate;
                Log.e("NewTIME", "  mapdate left " + newdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView dateid = (TextView) findViewById(R.id.routedatetext);

            // The label prefix is chosen from the difference of the two yyyyMMdd numbers: 0 gives
            // "Today", 1 "Yesterday" and anything else "On".
            int diff1 = date22 - Integer.parseInt(routedate);
            if (diff1 == 1) {
                datenxt = "Yesterday " + datenxt;
                dateid.setText(datenxt);
            } else if (diff1 == 0) {
                datenxt = "Today " + datenxt;
                dateid.setText(datenxt);
            } else {
                datenxt = "On " + datenxt;
                dateid.setText(datenxt);
            }




        }
    }

    public void datePrev(View view){
        // Unlike dateNext there is no bound here: every press steps routedate back one day and
        // requests that day's route.
        Log.e("MMMM", "  mapdate left " + routedate);
        int date22;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM");
        String datenxt = "";
        date22=Integer.parseInt(formatter.format(System.currentTimeMillis()));
            try {
                long timex = formatter.parse(routedate).getTime();
                long newtime = timex - 86400000;
                String newdate = formatter.format(newtime);
                datenxt = formatter2.format(newtime);
                getRoutes(carId, "c" + newdate);
                routedate = newdate;
                Log.e("NewTIME", "  mapdate left " + newdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView dateid = (TextView) findViewById(R.id.routedatetext);

            // Same label rule as dateNext, applied after the step back.
            int diff1 = date22 - Integer.parseInt(routedate);
            if (diff1 == 1) {
                datenxt = "Yesterday " + datenxt;
                dateid.setText(datenxt);
            } else if (diff1 == 0) {
                datenxt = "Today " + datenxt;
                dateid.setText(datenxt);
            } else {
                datenxt = "On " + datenxt;
                dateid.setText(datenxt);
            }




    }
    public void heatmapNext(View view){
        // Same as dateNext but on heatdate and the heatmap label, so the route and heatmap dates
        // move independently of each other.
        Log.e("MMMM", "  mapdate left " + heatdate);
        int date22,date42;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM");
        String datenxt = "";
        date22=Integer.parseInt(formatter.format(System.currentTimeMillis()));
        date42=date22-Integer.parseInt(heatdate);
        // Stepping stops once heatdate equals today.
        if (date42!=0) {
            try {
                long timex = formatter.parse(heatdate).getTime();
                long newtime = timex + 86400000;
                String newdate = formatter.format(newtime);
                datenxt = formatter2.format(newtime);
                getHeatmap(carId, "c" + newdate);
                heatdate = newdate;
                Log.e("NewTIME", "  mapdate left " + newdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView dateid = (TextView) findViewById(R.id.routedatetextHeat);

            int diff1 = date22 - Integer.parseInt(heatdate);
            if (diff1 == 1) {
                datenxt = "Yesterday " + datenxt;
                dateid.setText(datenxt);
            } else if (diff1 == 0) {
                datenxt = "Today " + datenxt;
                dateid.setText(datenxt);
            } else {
                datenxt = "On " + datenxt;
                dateid.setText(datenxt);
            }




        }
    }


    public void heatmapPre(View view){
        // Steps heatdate back one day with no lower bound and requests that day's heatmap.
        Log.e("MMMM", "  mapdate left " + heatdate);
        int date22;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM");
        String datenxt = "";
        date22=Integer.parseInt(formatter.format(System.currentTimeMillis()));
        try {
            long timex = formatter.parse(heatdate).getTime();
            long newtime = timex - 86400000;
            String newdate = formatter.format(newtime);
            datenxt = formatter2.format(newtime);
            getHeatmap(carId, "c" + newdate);
            heatdate = newdate;
            Log.e("NewTIME", "  mapdate left " + newdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView dateid = (TextView) findViewById(R.id.routedatetextHeat);

        int diff1 = date22 - Integer.parseInt(heatdate);
        if (diff1 == 1) {
            datenxt = "Yesterday " + datenxt;
            dateid.setText(datenxt);
        } else if (diff1 == 0) {
            datenxt = "Today " + datenxt;
            dateid.setText(datenxt);
        } else {
            datenxt = "On " + datenxt;
            dateid.setText(datenxt);
        }




    }

    public void setVehicleData() {
        ((TextView) findViewById(R.id.detname)).setText(String.format("%s", Name));
        ((TextView) findViewById(R.id.detvehicle)).setText(Vehicle);

        // Date must be a numeric epoch-seconds string; Long.parseLong throws on null or other
        // text, and nothing here catches it, so the rest of iniComponent would not run. The
        // seconds are multiplied by 1000 for Date.
        Long timeLong = Long.parseLong(Date);
        Date date = new Date();
        date.setTime(timeLong * 1000);
        // Formatted in the device's default zone and locale with a 12-hour clock and AM/PM marker.
        String formattedId = new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
        ((TextView) findViewById(R.id.detdate)).setText(formattedId);

        TextView statuscar = (TextView) findViewById(R.id.detstatus);
        statuscar.setText(String.valueOf(Status));
        // Any Status other than 1, including a missing extra that reads as 0, shows "OFF".
        if (Status == 1) {
            statuscar.setText("ON");
            statuscar.setTextColor(0xFF00FF00);
        } else {
            statuscar.setText("OFF");
            statuscar.setTextColor(0xFFFF0000);
        }
        ((TextView) findViewById(R.id.detvtype)).setText(Vtype);
        ((TextView) findViewById(R.id.detlocation)).setText(Loc);
        ((TextView) findViewById(R.id.detorg)).setText(Org);
        CircularImageView tim = (CircularImageView) findViewById(R.id.typimage);
        // Chooses the icon by case-insensitive type and, when mileage is 2 or less, substitutes a
        // default: bus 3, truck 5, bike 35, ambulance 10, tractor 3, and 16 for any other type or
        // a null type. A car stored with 0 therefore shows 16, while a bike stored with 40 keeps
        // 40. The default is written back to the field.
        if (Vtype != null) {
            if (Vtype.equalsIgnoreCase("bus")) {
                tim.setImageResource(R.mipmap.busimg);
                if (mileage <= 2) {
                    mileage = 3;
                }
            } else if (Vtype.equalsIgnoreCase("truck")) {
                tim.setImageResource(R.mipmap.truckimg);
                if (mileage <= 2) {
                    mileage = 5;
                }
            } else if (Vtype.equalsIgnoreCase("bike")) {
                tim.setImageResource(R.mipmap.bikeimg);
                if (mileage <= 2) {
                    mileage = 35;
                }
            } else if (Vtype.equalsIgnoreCase("ambulance")){
                tim.setImageResource(R.mipmap.ambulanceimg);
                if (mileage <= 2) {
                    mileage = 10;
                }
            } else if (Vtype.equalsIgnoreCase("tractor")){
                tim.setImageResource(R.mipmap.ic_tractor);
                if (mileage <= 2) {
                    mileage = 3;
                }
            } else {
                tim.setImageResource(R.mipmap.carimg);
                if (mileage <= 2) {
                    mileage = 16;
                }
            }
        } else {
            tim.setImageResource(R.mipmap.carimg);
            if (mileage <= 2) {
                mileage = 16;
            }
        }
        ((TextView) findViewById(R.id.detmilage)).setText(String.valueOf(mileage));
    }

//------------------------get score is------------------------------------------------------------

    public void getscore(int carId, String starttime,String endtime) {
        // Reads the token and premium flag, stores the token in auth for the parking and reset
        // tasks, then computes two cut-offs in epoch seconds: midnight seven days ago and midnight
        // today, both in the Asia/Calcutta zone. Returned records are totalled three ways: all of
        // them (the requested thirty-day window), those at or after the week cut-off, and those at
        // or after today's cut-off.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        String atoken=preferences.getString("AuthToken","");
        isPremium = preferences.getInt("isPremium",0);

        auth=atoken;
        Calendar temp_ago = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
        temp_ago.setTimeZone(tz);
        temp_ago.add(Calendar.DAY_OF_YEAR, -7);
        temp_ago.set(Calendar.HOUR_OF_DAY, 0);
        temp_ago.set(Calendar.MINUTE, 0);
        temp_ago.set(Calendar.SECOND, 0);
        long temp_ago_time = temp_ago.getTimeInMillis() / 1000;

        Calendar temp_ago1 = Calendar.getInstance();
        temp_ago1.setTimeZone(tz);
        temp_ago1.set(Calendar.HOUR_OF_DAY, 0);
        temp_ago1.set(Calendar.MINUTE, 0);
        temp_ago1.set(Calendar.SECOND, 0);
        long temp_ago_time1 = temp_ago1.getTimeInMillis() / 1000;
        // The loading dialog is shown before the request and dismissed in both onResponse and
        // onFailure.
        View progressView1 = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(progressView1);
        AlertDialog b1 = dialogBuilder.create();
        b1.setMessage("Loading...");
        b1.show();

        APIInterface apiInterface = Retro.getLocalClient(atoken).create(APIInterface.class);
         // Kept in the getscore field so onDetachedFromWindow can cancel it.
         getscore = apiInterface.getscore2(acckey, String.valueOf(carId), starttime, endtime);
        getscore.enqueue(new Callback<AutoScore_resp_model>() {
            @Override
            public void onResponse(Call<AutoScore_resp_model> call, Response<AutoScore_resp_model> response) {
                if (b1.isShowing()) {
                    b1.dismiss();
                }
                // Retrofit leaves body() null for non-2xx replies, so HTTP errors land in this
                // first branch; the later branches run only for a parsed body whose status is not
                // "success", sending "Unauthorized token" to sign-in and anything else to
                // showdialog with the HTTP message.
                if(response.body() == null){
                    ferror_model f_error=new ferror_model();
                    f_error.setEmail(usermail);
                    f_error.setError("getscore responds null");
                    ServerTimeoutDialog serverTimedout=new ServerTimeoutDialog(activity,f_error);
                    serverTimedout.show();
                }else  if (response.body().getStatus().equals("success")) {
                    try {
                        ArrayList<ScoreModel> scorefilter = response.body().getData().getOutput();
                        if (scorefilter != null) {
                            if (scorefilter.size() > 0) {
                                // week totals
                                double dis1 = 0.0;
                                double weeksecs = 0.0;
                                // month totals
                                double monthdis = 0.0;
                                double tothrs = 0.0;
                                // today totals
                                double todaydis = 0.0;
                                double tothrs2 = 0.0;

                                // Each non-null record adds its duration to the month total and
                                // its distance, taking original_distance when it is above 0.0 and
                                // distance otherwise, to the month distance; its time, truncated
                                // to an int, decides whether it also counts for the week and for
                                // today.
                                for (int i = 0; i < scorefilter.size(); i++) {

                                    if (scorefilter.get(i) != null) {

                                        tothrs += scorefilter.get(i).getDuration();


                                        double distn = scorefilter.get(i).getDistance();

                                            if(scorefilter.get(i).getOriginal_distance()>0.0){
                                                distn = scorefilter.get(i).getOriginal_distance();
                                            }



                                        monthdis += distn;

                                        if (((int)scorefilter.get(i).getTime()) >= temp_ago_time) {
                                            weeksecs += scorefilter.get(i).getDuration();

                                            double distn1 = scorefilter.get(i).getDistance();


                                                if(scorefilter.get(i).getOriginal_distance()>0.0){
                                                    distn1 = scorefilter.get(i).getOriginal_distance();
                                                }


                                            dis1 += distn1;




                                        }
                                        if (((int)scorefilter.get(i).getTime()) >= temp_ago_time1) {
                                            tothrs2+=scorefilter.get(i).getDuration();

                                            double distn2 = scorefilter.get(i).getDistance();

                                                if(scorefilter.get(i).getOriginal_distance()>0.0){
                                                    distn2 = scorefilter.get(i).getOriginal_distance();
                                                }

                                            todaydis += distn2;
                                        }
                                    }
                                }
                                // The cast applies before the division, so 5,400.0 seconds becomes
                                // 5,400 / 3,600 = 1 hour; distances are likewise truncated, so
                                // 12.9 shows as 12.
                                int totalhrs = (int)tothrs/3600;
                                int weekhrs = (int)weeksecs/3600;
                                ((TextView) activity.findViewById(R.id.month_km)).setText(String.valueOf((int)monthdis));
                                ((TextView) activity.findViewById(R.id.week_km)).setText(String.valueOf((int)dis1));
                                ((TextView) activity.findViewById(R.id.today_km)).setText(String.valueOf((int)todaydis));
                                ((TextView) findViewById(R.id.month_hrs)).setText(String.valueOf(totalhrs));
                                ((TextView) findViewById(R.id.week_hrs)).setText(String.valueOf(weekhrs));
                                TextView td=((TextView) findViewById(R.id.today_hrs));
                                TextView td2=((TextView) findViewById(R.id.durationtype));
                                // Today's time shows as minutes only when it lies strictly between
                                // 60 and 3,600 seconds: 1,500 s shows "25 mins", 7,200 s shows "2
                                // hrs", and 45 s shows "0 hrs".
                                if (tothrs2<3600 && tothrs2>60){
                                    int todayhrs =(int) tothrs2/60;
                                    td.setText(String.valueOf(todayhrs));
                                    td2.setText(" mins");
                                }else {
                                    int todayhrs = (int) tothrs2 / 3600;
                                    td2.setText(" hrs");
                                    td.setText(String.valueOf(todayhrs));
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any exception while totalling is only logged, so the views keep whatever
                        // values they held before.
                        Log.e("@#Exception", "score " + e);
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@", "zero vech data");
                    showdialog(response.message());
                }

            }

            @Override
            public void onFailure(Call<AutoScore_resp_model> call, Throwable t) {
                // A failure, including one caused by cancelling the call, dismisses the loading
                // dialog and shows ServerIssueDialog with the throwable's text and the user's
                // email.
                try {
                    Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                    if (b1.isShowing()) {
                        b1.dismiss();
                    }
                    ferror_model f_error=new ferror_model();
                    f_error.setEmail(usermail);
                    f_error.setError(t.toString());
                    ServerIssueDialog serverIssue=new ServerIssueDialog(activity,f_error);
                    serverIssue.show();

                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }

            }
        });

    }//closescore
public void openSignin(){
    // Starts the sign-in screen without finishing this activity.
    Intent intent=new Intent(activity,Signin.class);
    startActivity(intent);
}
    public void showdialog(String error) {
        // Wraps the message with the user's email in an ferror_model and shows it in a
        // ServerTimeoutDialog.
        ferror_model f_error = new ferror_model();
        f_error.setEmail(usermail);
        f_error.setError(error);
        ServerTimeoutDialog serverTimedout = new ServerTimeoutDialog(activity, f_error);
        serverTimedout.show();
    }

public static int getNextDate(double timex){
    // Returns the day after the given epoch-seconds time, formatted as "dMMyyyy" in the
    // Asia/Calcutta zone and parsed to an int, or 0 if anything throws. Any two times on the same
    // local day give the same number, which is how GetGPSStatData groups records into daily bars.
    try {
        SimpleDateFormat formatter2 = new SimpleDateFormat("dMMyyyy", Locale.ENGLISH);
        formatter2.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"));
        cal.setTimeInMillis((long)(timex * 1000));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return Integer.parseInt(formatter2.format(cal.getTime()));
    }catch (Exception a){
        return 0;
    }
}
    //****************************************PARKING********************************************************************************************
    public class Getpark  extends AsyncTask<String,Void,String> {
        /**
         * Getpark posts postData as a JSON body with the auth header to the URL given to execute,
         * and on the UI thread reads the parking flag from the reply to set parking_mode and the
         * toggle's colour and text.
         */
        JSONObject postData;
        /**
         * The toggle is looked up when the task is constructed, which getparking does on the UI
         * thread.
         */
        Button simpleToggleButton = (Button) findViewById(R.id.togglebutton);
        public Getpark(Map<String, String> postData) {
            // A null map leaves postData null, and the request is then sent with no body.
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            URL url2=null;
            try {
                url2= new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String response="";

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestProperty ("authorization", auth);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");
                // The body is written before connect(); reading the input stream is what completes
                // the exchange and returns the reply.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an IOException the empty string is returned, so the JSON parse in
            // onPostExecute throws and the error path shows the dialog.
            return response;
        }

        @Override
        protected void onPostExecute(String stat) {
            JSONObject obj;

            try {
                // The reply must have the shape data → output → parking; optInt yields 0 when
                // parking is absent, so a missing flag counts as off, and any other value than 1
                // also means off.
                obj = new JSONObject(stat);
                obj = obj.getJSONObject("data");
                obj = obj.getJSONObject("output");

                int val = obj.optInt("parking");
                if(val ==1){
                   parking_mode=true;
                }else {
                    parking_mode=false;
                }

                if (parking_mode) {
                    simpleToggleButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.green_400));
                    simpleToggleButton.setText("parking on");

                } else {
                    simpleToggleButton.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.red_400));
                    simpleToggleButton.setText("parking off");

                }

            } catch (Exception e) {

                ferror_model f_error=new ferror_model();
                f_error.setEmail(usermail);
                f_error.setError(e.toString());
                ServerTimeoutDialog serverTimedout=new ServerTimeoutDialog(activity,f_error);
                // The error dialog is shown only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    serverTimedout.show();
                }
                Log.e("$$GETPARK", "onPostExecute: "+e.getMessage());

            }

            super.onPostExecute(stat);
        }
    }

    /**
     * Setpark posts the new parking state and discards the reply: doInBackground returns null on
     * success and on failure alike, so onPostExecute has nothing to act on and the toggle already
     * changed by onToggleClicked is never reverted.
     */
    public class Setpark  extends AsyncTask<String,Void,String> {
        JSONObject postData;
        public Setpark(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }
        @Override
        protected void onPreExecute() {
            Log.e("pre", "onPreExecute: qwe" );
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("back", "onback: qwe" );
            URL url2=null;
            try {
                url2= new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();

                urlConnection.setRequestProperty ("authorization", auth);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Log.e("result"," "+sb.toString());
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                ferror_model f_error=new ferror_model();
                f_error.setEmail(usermail);
                f_error.setError(e.toString());
                // doInBackground runs on a worker thread, so the error dialog is posted to the UI
                // thread with runOnUiThread.
                activity.runOnUiThread(() -> {
                    ServerTimeoutDialog serverTimedout=new ServerTimeoutDialog(activity,f_error);
                    serverTimedout.show();
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String stat) {

            super.onPostExecute(stat);
        }
    }

    /**
     * SetVehicleReset posts the reset body and returns the reply text on success or null after an
     * IOException; onPostExecute picks the toast only by whether a string came back, without
     * inspecting its content.
     */
    public class SetVehicleReset  extends AsyncTask<String,Void,String> {
        JSONObject postData;
        public SetVehicleReset(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }
        @Override
        protected void onPreExecute() {
            Log.e("pre", "onPreExecute: qwe" );
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("back", "onback: qwe" );
            URL url2=null;
            try {
                url2= new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();

                urlConnection.setRequestProperty ("authorization", auth);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                Log.e("result"," "+sb.toString());
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String stat) {

            if (stat == null) {
                Toast.makeText(activity, "Vehicle reboot failed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Vehicle reboot successfully", Toast.LENGTH_LONG).show();
            }



            super.onPostExecute(stat);
        }
    }

    private String getCompleteAddressString(double latitude, double longitude) {
        // Asks the Geocoder, with an English locale, for one address at the position and joins its
        // address lines from index 0 to getMaxAddressLineIndex, each followed by a newline. An
        // empty result makes get(0) throw, and that exception like any other is caught, leaving
        // the empty string as the result.
        String strAdd = "";
        Log.e("jdjdjdj", latitude + " and " + longitude);
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Log.e("jdjdjdj", String.valueOf(addresses.get(0)));
            Address returnedAddress = addresses.get(0);
            StringBuilder strReturnedAddress = new StringBuilder();
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
            }
            strAdd = strReturnedAddress.toString();
        } catch (Exception e) {

            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;

    }

    public void GetGPSStatData(int carid, String fromDate, String toDate) {

        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        String atoken=preferences.getString("AuthToken","");

        View progressView1 = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(progressView1);
        AlertDialog b1 = dialogBuilder.create();
        b1.setMessage("Loading...");
        b1.show();

        APIInterface apiInterface = Retro.getLocalClient(atoken).create(APIInterface.class);
        Call<AutoStat_resp_model> call = apiInterface.getGPSStat(acckey, String.valueOf(carid), fromDate, toDate);
        getstats=call;
        call.enqueue(new Callback<AutoStat_resp_model>() {
            @Override
            public void onResponse(Call<AutoStat_resp_model> call, Response<AutoStat_resp_model> response) {
                if (b1.isShowing()) {
                    b1.dismiss();
                }

                if(response.body() == null){
                    showdialog("getgpsdata responds null");
                }else   if (response.body().getStatus().equals("success")) {
                    try {
                        ArrayList<GPSStatModel> scorefilter = response.body().getData().getOutput();
                        BarChart barc = findViewById(R.id.gpsstats);
                        TextView tv2 = findViewById(R.id.chartmessage);

                        if (scorefilter != null) {
                            // The message view is hidden as soon as a non-null list arrives; an
                            // empty list then reaches the isEmpty branch below, which shows it
                            // again.
                            tv2.setVisibility(View.GONE);

                            try {
                                barc.notifyDataSetChanged();
                                barc.invalidate();
                                ArrayList<BarEntry> entries = new ArrayList<>();
                                int barno = 0;
                                ArrayList<String> labels = new ArrayList<>();
                                SimpleDateFormat formatter2 = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
                                int timex = Integer.parseInt(fromDate);
                                int barnox = 0;
                                int count1 = 0 ;
                              int listsize=  scorefilter.size();
                                double barvalue = 0;
                                int nextDate=0;
                                int temp_timex =timex+1;
                                // one bar per day: a bar is closed when the next day's record starts and after the last record
                                for (GPSStatModel filter : scorefilter) {
                                    // Record dates are parsed as ints. A non-numeric date or time
                                    // throws here, and the catch below only prints the trace.
                                    int date_ = Integer.parseInt(filter.getDate());
                                double distt = filter.getDistance();

                                 if(filter.getOriginal_distance()>0.0){
                                     distt = filter.getOriginal_distance();
                                 }

                                    int time_check = Integer.parseInt(filter.getTime());
                                    // The first record seeds the day key and label time. Trace
                                    // with records A and B on one day and C on the next: A and B
                                    // add to barvalue; C closes bar 0 with A + B labelled by A's
                                    // time, then starts bar 1, which the last-record branch closes
                                    // at once with C's distance, giving two bars.
                                    if(nextDate == 0) {
                                          nextDate = getNextDate(time_check);
                                        temp_timex = time_check;
                                    }

                                    // A record on a different day from the running bar closes it
                                    // before its own distance is added. That record then starts
                                    // the next bar and supplies its label time.
                                    if (getNextDate(time_check) != nextDate) {
                                        // Bar values are truncated to int, and barno runs 0, 1, 2
                                        // in step with the label index barnox, which setgraph's
                                        // index formatter relies on to put each label under its
                                        // bar.
                                        entries.add(new BarEntry((float) barno, (int) barvalue));
                                        labels.add(barnox, formatter2.format(temp_timex * 1000L));
                                         nextDate = getNextDate(time_check);
                                       barno++;
                                      barnox++;
                                     temp_timex=time_check;
                                      barvalue = 0;


                                    }
                                    barvalue +=distt;
                                    // The last record always closes the running bar, so the final
                                    // day is charted even though no later record on another day
                                    // arrives to close it.
                                    if(count1 == listsize-1){
                                        entries.add(new BarEntry((float) barno, (int) barvalue));
                                        labels.add(barnox, formatter2.format(temp_timex * 1000L));
                                        nextDate = getNextDate(time_check);
                                        barno++;
                                        barnox++;
                                        temp_timex=time_check;
                                        barvalue = 0;


                                    }
                                    count1++;
                                }

                                if (!entries.isEmpty()) {
                                    setgraph(entries,barc,labels);
                                } else {
                                    tv2.setText("No GPS trips available");
                                    tv2.setVisibility(View.VISIBLE);
                                    barc.setVisibility(View.GONE);
                                }

                            } catch (Exception t) {
                                // An exception anywhere in the loop, such as a non-numeric date,
                                // is only printed, so the chart keeps its previous data.
                                t.printStackTrace();
                            }

                        } else {
                            tv2.setText("No GPS trips available");
                            tv2.setVisibility(View.VISIBLE);
                            barc.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Log.e("@#Exception", " " + e);
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@", "zero vech data");
                    showdialog(response.message());
                }

            }

            @Override
            public void onFailure(Call<AutoStat_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));

                try {
                    if (b1.isShowing()) {
                        b1.dismiss();
                    }
                    ferror_model f_error=new ferror_model();
                    f_error.setEmail(usermail);
                    f_error.setError(t.toString());
                    ServerIssueDialog serverIssue=new ServerIssueDialog(activity,f_error);
                    serverIssue.show();
                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }


            }
        });

    }

    public void getRoutes(int carid, String date) {
        // Reads the token, shows the loading dialog only while the activity is alive, and stores
        // the call in getroutes; the date argument is the "c"-prefixed form.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        String atoken=preferences.getString("AuthToken","");

        View progressView1 = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(progressView1);
        AlertDialog b1 = dialogBuilder.create();
        b1.setMessage("Loading...");
        if (!(activity.isDestroyed() || activity.isFinishing())) {
            b1.show();
        }


        APIInterface apiInterface = Retro.getLocalClient(atoken).create(APIInterface.class);
        Call<DriverRoutes_resp_model> call = apiInterface.getDriverRoute(acckey, String.valueOf(carid), date);
        getroutes=call;
        call.enqueue(new Callback<DriverRoutes_resp_model>() {
            @Override
            public void onResponse(Call<DriverRoutes_resp_model> call, Response<DriverRoutes_resp_model> response) {
                if (response.body() != null) {
                    Log.e("@@routeplayREsponse@@", "yyuuu   " + response.body().getStatus());
                }
                if (b1.isShowing()) {
                    b1.dismiss();
                }

                if(response.body() == null){
                    showdialog("getRoutes responds null");
                }else     if (response.body().getStatus().equals("success")) {
                    try {
                        DriverRouteResData s_data = response.body().getData();
                        // clear() removes everything on the shared map, including a heatmap
                        // overlay if that map is the one in mMap; a null mMap throws here and the
                        // outer catch only logs it.
                        mMap.clear();
                        ArrayList<DriverRouteModel> temp = s_data.getOutput();
                        MarkerOptions placemarker = new MarkerOptions();
                        MarkerOptions placemarker2 = new MarkerOptions();

                        float color = 210.0F;

                        placemarker.icon(BitmapDescriptorFactory.defaultMarker(color));


                        latLngs=new ArrayList<>();


                        List<LatLng> finalwaypt = new ArrayList<>();



                        SimpleDateFormat f2 = new SimpleDateFormat("ddMMM h:mm a");
                        LatLngBounds.Builder bld = new LatLngBounds.Builder();
                        // A null output hides the route map and shows "No Route found for this
                        // date."; an empty list instead reaches LatLngBounds.Builder.build() with
                        // no points, which throws, and the inner catch logs it with the map
                        // already cleared.
                        if (temp != null) {
                            mapFragment.requireView().setVisibility(View.VISIBLE);

                            try {

                                Log.e("@@routeplayREsponse@@", "yyuuu   " + temp.size());
                                for (int qq = 0; qq < temp.size(); qq++) {
                                    float lat = temp.get(qq).getLat();
                                    float lon = temp.get(qq).getLng();
                                    double tim = temp.get(qq).getTime();


                                    LatLng ltl=new LatLng(lat, lon);
                                    // Repeated positions are skipped using LatLng equality, so the
                                    // polyline keeps the first occurrence of each point in arrival
                                    // order, while the bounds still include every point.
                                    if(!finalwaypt.contains(ltl)) {
                                        finalwaypt.add(new LatLng(lat, lon));
                                    }
                                    bld.include(ltl);
                                    // The first record sets the start marker and the last sets the
                                    // end marker, each titled with its time in "ddMMM h:mm a";
                                    // with one record both markers sit on the same point.
                                    if(qq == 0){
                                        placemarker.title("start: "+f2.format(tim*1000.0));
                                        placemarker.position(new LatLng(lat, lon));
                                    }
                                    if(qq == temp.size()-1){
                                        placemarker2.title("end: "+f2.format(tim*1000.0));
                                        placemarker2.position(ltl);
                                    }

                                }
                                LatLngBounds path = bld.build();
                                PolylineOptions routePath = new PolylineOptions();
                                routePath.addAll(finalwaypt);
                                routePath.color(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                                mMap.addPolyline(routePath);
                                mMap.addMarker(placemarker);
                                mMap.addMarker(placemarker2);
                                int padding = 150; // offset from edges of the map in pixels
                                CameraUpdate cu1 = CameraUpdateFactory.newLatLngBounds(path, padding);
                                // moveCamera places the view on the bounds at once, and
                                // animateCamera then applies the same update.
                                mMap.moveCamera(cu1);
                                mMap.animateCamera(cu1);


                            } catch (Exception a) {
                                Log.d("Excepitions#$", String.valueOf(a));
                            }
                        }else{
                            mapFragment.requireView().setVisibility(View.GONE);
                            TextView textView=findViewById(R.id.error);
                            textView.setText("No Route found for this date.");
                            textView.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        Log.d("Excepitions#$", String.valueOf(e));
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@", "zero vech data");
                    showdialog(response.message());
                }


            }

            @Override
            public void onFailure(Call<DriverRoutes_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@",  String.valueOf(t.getMessage()));

                try {
                    if (b1.isShowing()) {
                        b1.dismiss();
                    }
                    ferror_model f_error=new ferror_model();
                    f_error.setEmail(usermail);
                    f_error.setError(t.toString());
                    ServerIssueDialog serverIssue=new ServerIssueDialog(activity,f_error);
                    serverIssue.show();
                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }


            }
        });

    }

    public void getHeatmap(int carid, String date) {
        // Fetches the same route endpoint as getRoutes, with the "c"-prefixed heatdate, and stores
        // the call in getroutes, replacing any route call stored there.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", 0);
        String atoken=preferences.getString("AuthToken","");

        View progressView1 = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(progressView1);
        AlertDialog b1 = dialogBuilder.create();
        b1.setMessage("Loading...");
        if (!(activity.isDestroyed() || activity.isFinishing())) {
            b1.show();
        }


        APIInterface apiInterface = Retro.getLocalClient(atoken).create(APIInterface.class);
        Call<DriverRoutes_resp_model> call = apiInterface.getDriverRoute(acckey, String.valueOf(carid), date);
        getroutes=call;
        call.enqueue(new Callback<DriverRoutes_resp_model>() {
            @Override
            public void onResponse(Call<DriverRoutes_resp_model> call, Response<DriverRoutes_resp_model> response) {

                if (b1.isShowing()) {
                    b1.dismiss();
                }

                if(response.body() == null){
                    showdialog("getheatmap responds null");
                }else   if (response.body().getStatus().equals("success")) {
                    try {
                        DriverRouteResData s_data = response.body().getData();
                        // Clears the shared map before drawing, which also removes any route
                        // polyline and markers on it.
                        mMap.clear();
                        ArrayList<DriverRouteModel> temp = s_data.getOutput();
                        MarkerOptions placemarker = new MarkerOptions();
                        MarkerOptions placemarker2 = new MarkerOptions();

                        float color = 210.0F;

                        placemarker.icon(BitmapDescriptorFactory.defaultMarker(color));


                        latLngs=new ArrayList<>();


                        List<LatLng> finalwaypt2 = new ArrayList<>();
                        PolylineOptions routePath2 = new PolylineOptions();
                        routePath2.color(ContextCompat.getColor(activity, R.color.colorPrimaryDark));




                        SimpleDateFormat f2 = new SimpleDateFormat("ddMMM h:mm a");
                        LatLngBounds.Builder bld = new LatLngBounds.Builder();
                        if (temp != null) {
                            mapFragment.requireView().setVisibility(View.VISIBLE);

                                for (int qq = 0; qq < temp.size(); qq++) {
                                    float lat = temp.get(qq).getLat();
                                    float lon = temp.get(qq).getLng();
                                    double tim = temp.get(qq).getTime();


                                    LatLng ltl=new LatLng(lat, lon);
                                    // A point joins the heat data only if it is new and neither
                                    // coordinate is 0.0; the bounds still include every point.
                                    if(!finalwaypt2.contains(ltl)&&lat!=0.0&&lon!=0.0) {
                                        finalwaypt2.add(new LatLng(lat, lon));
                                    }

                                    bld.include(ltl);
                                    if(qq == 0){
                                        placemarker.title("start: "+f2.format(tim*1000.0));
                                        placemarker.position(new LatLng(lat, lon));
                                    }
                                    if(qq == temp.size()-1){
                                        placemarker2.title("end: "+f2.format(tim*1000.0));
                                        placemarker2.position(ltl);
                                    }

                                }
                                LatLngBounds path = bld.build();
                                            // The gradient runs from the first colour at 20%
                                            // intensity to the second at full intensity.
                                            final int[] ALT_HEATMAP_GRADIENT = {
                                                    Color.rgb(102, 225, 0),
                                                    Color.rgb(255, 0, 0)
                                            };
                                            final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {0.2f, 1f};

                                            // Create the gradient.
                                            Gradient gradient = new Gradient(ALT_HEATMAP_GRADIENT,
                                                    ALT_HEATMAP_GRADIENT_START_POINTS);
                                            HeatmapTileProvider mProvider;
                                            try {
                                                // The tile provider is built from the unique points;
                                                // any exception while building it or while adding
                                                // the overlay and moving the camera is logged.
                                                mProvider = new HeatmapTileProvider.Builder().data(finalwaypt2)
                                                        .gradient(gradient)
                                                        .build();
                                                try {
                                                    // Add a tile overlay to the map, using the heat map tile provider.
                                                    mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
                                                    int padding = 50; // offset from edges of the map in pixels
                                                    CameraUpdate cu2 = CameraUpdateFactory.newLatLngBounds(path, padding);
                                                    mMap.moveCamera(cu2);
                                                    mMap.animateCamera(cu2);

                                                } catch (Exception e) {
                                                    Log.e("#Hatmap", Objects.requireNonNull(e.getMessage()));
                                                }


                                            }catch (Exception a){
                                                Log.e("#Hatmap", Objects.requireNonNull(a.getMessage()));
                                            }
                        }else{
                            // A null output hides mapFragment's view and shows "No Heatmap found
                            // for this date." in the heatmap error view.
                            mapFragment.requireView().setVisibility(View.GONE);
                            TextView textView=findViewById(R.id.errorHeat);
                            textView.setText("No Heatmap found for this date.");
                            textView.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        // Unlike getRoutes, an exception here is also shown to the user through
                        // showdialog.
                        Log.d("Excepitions#$", String.valueOf(e));
                        showdialog(String.valueOf(e));
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@", "zero vech data");
                    showdialog(response.message());
                }


            }

            @Override
            public void onFailure(Call<DriverRoutes_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@",  String.valueOf(t.getMessage()));

                try {
                    if (b1.isShowing()) {
                        b1.dismiss();
                    }
                    ferror_model f_error=new ferror_model();
                    f_error.setEmail(usermail);
                    f_error.setError(t.toString());
                    ServerIssueDialog serverIssue=new ServerIssueDialog(activity,f_error);
                    serverIssue.show();
                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }


            }
        });

    }


public static void setgraph( ArrayList<BarEntry> entries,BarChart barc, ArrayList<String> tavalues) {
    // IndexAxisValueFormatter maps an x value i to tavalues.get(i), so entries must use x values
    // 0, 1, 2 and so on in the same order as the labels, as GetGPSStatData builds them. The right
    // axis is off, labels sit below the chart rotated 70 degrees, and bars take 0.9 of each slot.
    barc.notifyDataSetChanged();
    barc.setNoDataText("Loading...");
    barc.getDescription().setEnabled(false);
    // paint of the info text
    barc.getPaint(7).setTextSize(40.0f);

    BarDataSet set1 = new BarDataSet(entries, "Distance Travelled in Time");
    barc.notifyDataSetChanged();
    barc.getAxisRight().setEnabled(false);


    XAxis xAxis = barc.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setDrawAxisLine(true);
    xAxis.setDrawGridLines(false);
    xAxis.setLabelRotationAngle(70f);

    xAxis.setValueFormatter(new IndexAxisValueFormatter(tavalues));


    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
    dataSets.add(set1);
    BarData data = new BarData(dataSets);
    set1.setColors(ColorTemplate.rgb("FFA726"));
    set1.setValueTextColor(Color.BLACK);
    data.setBarWidth(0.90f);

    barc.setData(data);
    barc.setFitBars(true);
    // The Y animation runs for 1000 ms after the data is set.
    barc.animateY(1000);

}

    public void sharebtn(View view) {
        // Without premium this opens PremiumFeatures; otherwise it tints the button and requests a
        // share link for the car id.
        if (isPremium == 0) {

            Intent intent = new Intent(view.getContext(), PremiumFeatures.class);
            activity.startActivity(intent);
        } else {
            Button shareloc = (Button) findViewById(R.id.sharebtn1);
            shareloc.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.deep_purple_800));
            getShareLoc(String.valueOf(carId));
        }
    }

    public void getShareLoc(String acckey) {
        // The parameter named acckey carries the value the caller passes (the car id from
        // sharebtn), while this.acckey is the account key field; both go to fetchShareLoc through
        // the web client, which is given no token. A null body shows "Request failed", otherwise
        // the returned link is shown in ShareLocationDialog.
        View progressView = this.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(progressView);
        AlertDialog b = dialogBuilder.create();
        b.setMessage("Loading..");
        b.show();
        Log.e("##Message", acckey);
        Retro.getwebClient().create(APIInterface.class).fetchShareLoc(acckey, this.acckey).enqueue(new Callback<ShareLoc_model>() {
            public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {
                if (b.isShowing()) {
                    b.dismiss();
                }

                Log.e("##Message", String.valueOf(response));
                ShareLoc_model s_loc = response.body();
                if (s_loc == null) {
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                String link = s_loc.getLink();
                ShareLocationDialog shareLocationDialog = new ShareLocationDialog(activity, link);
                shareLocationDialog.show();
            }

            public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                try {
                    if (b.isShowing()) {
                        b.dismiss();
                    }
                    Log.e("##Message", String.valueOf(t.getMessage()));
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void trackbutton(@SuppressWarnings("unused") View view) {
        // Only recolours the tracking button; opening the tracking map is done by the click
        // listener set in iniComponent.
        Button shareloc = (Button) findViewById(R.id.trackbutton);
        shareloc.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.crimson));

    }

}
