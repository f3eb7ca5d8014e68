/*
 * Runs a vehicle expense screen with three tabs: an overview of income against spending with a
 * donut ring and charts, per-category entry lists with add buttons, and a PDF report download.
 * Instance fields hold the date range in epoch milliseconds, the selected tab, the vehicle-spinner
 * index and the category card. Each expense fetch reads these fields to build its JSON request
 * body. Every request is a Runnable on a fresh single-thread executor: the POST runs in the
 * background and the reply is parsed back on the UI thread through runOnUiThread. The vehicle list
 * has to arrive first, because a spinner index minus one picks the entry in drivers.
 */
package io.carx.CarX.ui.ExpenseManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.UtilTools.OnSwipeTouchListener;
import io.carx.CarX.UtilTools.PDFgenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in instance fields, so click handlers and the UI-thread halves of the
 * tasks read and write the same values; the background halves read only token and the url and body
 * fixed when their task was built.
 */
public class ExpenseActivity extends AppCompatActivity {

    /**
     * Alias of this activity, set in onCreate before initComponent; the inner tasks use it for
     * runOnUiThread, toasts, string lookups and findViewById.
     */
    Activity activity;
    Spinner namespin;
    /**
     * Read from the private "IDvalue" preferences in initComponent: token goes into the
     * authorization header of every request, acckey into every request body, and email is only
     * stored.
     */
    String token, email, acckey;
    /**
     * Spinner labels: index 0 is a placeholder ("All Vehicles (Default)" or "No Vehicles "),
     * followed by one vehicle label per drivers entry in the same order, so label i matches
     * drivers.get(i-1).
     */
    ArrayList<String> namelist;
    /**
     * Vehicle entries in server order; null until the first DownloadNamesTask reply is handled,
     * and replaced by a new list on each reply.
     */
    ArrayList<namesmodel> drivers;
    /**
     * One loading dialog shared by the three expense tasks; each shows it from its constructor and
     * dismisses it, if it is still showing, when its own reply is handled.
     */
    AlertDialog dialog;
    /**
     * Selected top tab: 0 overview, 1 per-category lists, 2 report download. Date and vehicle
     * changes refetch only for 0 and 1.
     */
    int tabpos = 0;
    /**
     * Spinner index; 0 is the placeholder row and is sent as an empty carId, while any other value
     * n selects drivers.get(n-1).
     */
    int namepos = 0;
    /**
     * Selected category card in tab 1, from 0 to 4; it indexes the type names in getexpenses and
     * picks the recycler in setHistoryRecycler.
     */
    int cardpos = 0;

    /**
     * Range bounds in epoch milliseconds; requests send them divided by 1000, so 86,399,999 ms
     * goes out as "86399".
     */
    long startdate, enddate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        getSupportActionBar().hide();

        // The loading dialog is built from the progress layout before initComponent runs, because
        // the task constructors call dialog.show() and would fail on a null field.
        View v = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setView(v);
        dialog = d.create();

        activity = ExpenseActivity.this;

        // Permission requests return at once; loading continues without waiting for the user's
        // answer.
        askPermission();

        Tools.getInternetState(activity);

        // Called last so that activity and dialog are already set when it queues the vehicle
        // download.
        initComponent();
    }

    /**
     * Checks read and write external storage separately and requests only the ones not yet
     * granted, each in its own call with request code 1.
     */
    private void askPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Wires the back, date and download buttons, loads stored credentials, then sets up the tabs,
     * the default date range and the vehicle spinner, in that order.
     */
    private void initComponent() {

        ImageButton backbtn = findViewById(R.id.closebtn);
        backbtn.setOnClickListener(v -> activity.onBackPressed());

        LinearLayout pickdatebtn = findViewById(R.id.pickdate);
        pickdatebtn.setOnClickListener(v -> setPickdateDialog());

        Button download = findViewById(R.id.downloadBtn);
        // The download button fetches every entry for the current range and vehicle and turns them
        // into a PDF through GetAllExpenseData, whichever tab is showing.
        download.setOnClickListener(v -> getallexpensedata());

        // Credentials are read before setspinner, whose request carries acckey in its body and
        // token in its header; a missing key reads as an empty string.
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = pref.getString("UserEmail", "");
        token = pref.getString("AuthToken", "");
        acckey = pref.getString("acckey", "");

        tabsetting();
        // setInitDates runs before setspinner because the spinner's first selection can start a
        // fetch that sends startdate and enddate.
        setInitDates();
        setspinner();
    }

    /**
     * Sets the default range to the last 30 days. The start is 00:00:00 thirty days before now and
     * the end is 23:59:59 today, both in the Asia/Calcutta zone. Both are then shown as day and
     * short month.
     */
    private void setInitDates() {
        // Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
        long millisecondsToDubtract = (long) 2592000000L;
        long timezone = System.currentTimeMillis();

        TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
        Calendar enddate = Calendar.getInstance();
        enddate.setTimeInMillis(timezone);
        // The zone is set after the instant, so the hour, minute and second writes below apply to
        // that zone's wall clock rather than the device zone; milliseconds keep their current
        // value.
        enddate.setTimeZone(timeZone);
        // For example, a current time of 10:15 in that zone gives an end of 23:59:59 on the same
        // day, so the whole of today is included.
        enddate.set(Calendar.HOUR_OF_DAY, 23);
        enddate.set(Calendar.MINUTE, 59);
        enddate.set(Calendar.SECOND, 59);
        this.enddate = enddate.getTimeInMillis();

        Calendar startdate = Calendar.getInstance();
        // The 30 days are subtracted before the fields are reset, so the start lands at midnight
        // of the day 30 days back; together with today this spans 31 calendar days.
        startdate.setTimeInMillis(timezone - millisecondsToDubtract);
        startdate.setTimeZone(timeZone);
        startdate.set(Calendar.HOUR_OF_DAY, 0);
        startdate.set(Calendar.MINUTE, 0);
        startdate.set(Calendar.SECOND, 0);
        this.startdate = startdate.getTimeInMillis();
        Log.e("DATES", this.startdate+" "+this.enddate);
        TextView startdateView = findViewById(R.id.startdate);
        TextView enddateView = findViewById(R.id.enddate);

        // Without an explicit locale or zone, the formatter uses the device defaults for the two
        // labels.
        SimpleDateFormat s = new SimpleDateFormat("dd MMM");
        startdateView.setText(s.format(this.startdate));
        enddateView.setText(s.format(this.enddate));
    }

    /**
     * Opens the range picker; when a range is chosen, it stores the bounds the same way
     * setInitDates does, updates the two labels and refetches for the current tab.
     */
    private void setPickdateDialog() {

        // The dialog is shown first and the picker it holds is then set up with options and the
        // listener below.
        DatepickerDialog datepickerdialog = new DatepickerDialog(activity);
        datepickerdialog.show();
        SublimePicker datepicker = datepickerdialog.datepicker;

        SublimeOptions options = new SublimeOptions();
        SublimeListenerAdapter listener = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                SelectedDate selectedDate,
                                                int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {


                TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
                // The start moves to 00:00:00 and the end to 23:59:59 in the Asia/Calcutta zone,
                // so choosing the same day at both ends still covers that whole day.
                Calendar startdate = selectedDate.getStartDate();
                startdate.setTimeZone(timeZone);
                startdate.set(Calendar.HOUR_OF_DAY, 0);
                startdate.set(Calendar.MINUTE, 0);
                startdate.set(Calendar.SECOND, 0);
                ExpenseActivity.this.startdate = startdate.getTimeInMillis();

                Calendar enddate = selectedDate.getEndDate();
                enddate.setTimeZone(timeZone);
                enddate.set(Calendar.HOUR_OF_DAY, 23);
                enddate.set(Calendar.MINUTE, 59);
                enddate.set(Calendar.SECOND, 59);
                ExpenseActivity.this.enddate= enddate.getTimeInMillis();


                TextView startdateView = findViewById(R.id.startdate);
                TextView enddateView = findViewById(R.id.enddate);
                SimpleDateFormat s = new SimpleDateFormat("dd MMM");
                startdateView.setText(s.format(ExpenseActivity.this.startdate));
                enddateView.setText(s.format(ExpenseActivity.this.enddate));

                datepickerdialog.dismiss();

                // Only tabs 0 and 1 refetch here; tab 2 reads the stored range when its download
                // button is pressed.
                if(tabpos == 1)
                {
                    getexpenses(cardpos);
                }else if(tabpos == 0)
                {
                    getallexpenses();
                }
            }

            @Override
            public void onCancelled() {
                // Cancelling keeps the previous range and only closes the dialog.
                Toast.makeText(activity, getString(R.string.expmng_cancelled), Toast.LENGTH_SHORT).show();
                datepickerdialog.dismiss();
            }
        };

        options.animateLayoutChanges();
        // Range picking is enabled, which is why the listener reads both getStartDate and
        // getEndDate.
        options.setCanPickDateRange(true);
        datepicker.initializePicker(options, listener);
    }

    /**
     * Fills the overview totals, the donut ring and both charts from five whole-number sums:
     * income first, then fuel, service, loan and other spending. Total spending is the last four
     * added together. The savings figure is kept non-negative, and its sign is carried by the text
     * and the colour.
     */
    public void setOverview(int inc,int fuel,int service,int loan,int misc) {
        TextView totalIncome = (TextView) findViewById(R.id.totalIncome);
        TextView fuelExp = (TextView) findViewById(R.id.fuelExp);
        TextView serviceExp = (TextView) findViewById(R.id.serviceExp);
        TextView loanExp = (TextView) findViewById(R.id.loanExp);
        TextView otherExp = (TextView) findViewById(R.id.otherExp);
        TextView total_spent_summary = (TextView) findViewById(R.id.total_spent_summary);
        TextView savings1 = (TextView) findViewById(R.id.savings);
        TextView total_spent = (TextView) findViewById(R.id.total_spent);
        TextView total_income_main = (TextView) findViewById(R.id.total_income_main);

        // For example, income 10000 with fuel 3000, service 1000, loan 2000 and misc 500 gives a
        // total of 6500.
        int total_exp = fuel+service+loan+misc;
        int savings = 0;
        Log.e("PROG", " 0");
        DonutProgress donutProgress = findViewById(R.id.donut_progress);
        // When income covers spending, the ring shows the share spent: 6500 of 10000 gives 65.0,
        // drawn as 65% in green. With no income and no spending, 0.0/0 is NaN, which casts to int
        // 0 and shows 0%.
        if(inc>=total_exp) {
            savings = inc-total_exp;
            float progressPercentage = (float) (((double) total_exp / inc) * 100.0);
            donutProgress.setDonut_progress(String.valueOf((int)progressPercentage));
            donutProgress.setText((int)progressPercentage +"%");
            donutProgress.setFinishedStrokeColor(ContextCompat.getColor(activity,R.color.green_500));
            donutProgress.setTextColor(ContextCompat.getColor(activity,R.color.green_500));
        } else {
            // When spending exceeds income, savings holds the shortfall and the text shows it as a
            // share of income: income 4000 against spending 5000 gives 1000, shown as -25%.
            savings = total_exp-inc;
            float progressPercentage = (float) (((double) savings / inc) * 100.0);
            donutProgress.setDonut_progress(String.valueOf((int)progressPercentage));
            donutProgress.setText("-"+(int)progressPercentage +"%");
            // The ring is then set to 100, replacing the value set two lines above, so an
            // overspent month always shows a full red ring.
            donutProgress.setDonut_progress(String.valueOf(100));
            donutProgress.setFinishedStrokeColor(ContextCompat.getColor(activity,R.color.red_500));
            donutProgress.setTextColor(ContextCompat.getColor(activity,R.color.red_500));
        }

        totalIncome.setText("+ ₹" +inc);
        fuelExp.setText("- ₹" + fuel);
        serviceExp.setText("- ₹" + service);
        loanExp.setText("- ₹" + loan);
        otherExp.setText("- ₹" + misc);
        total_spent_summary.setText("- ₹" + total_exp);
        if(inc>total_exp)
        {
            savings1.setText("+ ₹" + savings);
            savings1.setTextColor(ContextCompat.getColor(activity,R.color.green_400));
        }else{
            savings1.setText("- ₹" + savings);
            savings1.setTextColor(ContextCompat.getColor(activity,R.color.red_400));
        }
        total_spent.setText("₹" + total_exp);
        total_income_main.setText("₹" + inc);



        // The bar chart gets only the four spending sums. The pie chart gets them with income in
        // its fourth slot, which it uses to work out savings.
        barchart(fuel,service,loan,misc);
        piechart(fuel,service,loan,inc,misc);
        // Re-attaches the chart toggle handlers on each refresh; setOnClickListener replaces the
        // previous handler, so repeated calls do not stack.
        chartchooser();

    }

    /**
     * Queues the vehicle-list download and registers the spinner listener, which records the
     * chosen index and refetches for the current tab.
     */
    private void setspinner() {
        namespin = findViewById(R.id.vehiclespinner);
        Map<String, String> param = new HashMap<>();
        param.put("acckey", acckey);
        // The endpoint is the ip string resource with the path appended directly, so the resource
        // itself must end with the path separator.
        String endp = getString(R.string.ip)+"get_newvehicle_count2";

        // The listener is registered right after the task is queued and before its reply arrives,
        // so the selection made when the adapter is set can reach it; this is how the first
        // overview fetch starts.
        Executors.newSingleThreadExecutor().execute(new DownloadNamesTask(param,endp));

        namespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the placeholder row; getexpenses and getallexpenses turn it into an
                // empty carId.
                namepos = i;

                if(tabpos==1)
                {
                    getexpenses(cardpos);
                }else if(tabpos==0){
                    getallexpenses();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Wires the five category cards and their add buttons for tab 1. Cards 0 to 4 are earning,
     * fuel, service, loan and other, matching the type names in getexpenses. It runs every time
     * tab 1 is entered, and each call replaces the earlier handlers.
     */
    private void addtabsetting(){

        LinearLayout earningbtn = findViewById(R.id.addearning);
        LinearLayout fuelbtn = findViewById(R.id.addfuel);
        LinearLayout servicebtn = findViewById(R.id.addservice);
        LinearLayout loanbtn = findViewById(R.id.addloan);
        LinearLayout otherbtn = findViewById(R.id.addother);

        LinearLayout earningcont = findViewById(R.id.addearningCont);
        LinearLayout fuelcont = findViewById(R.id.addfuelCont);
        LinearLayout servicecont = findViewById(R.id.addserviceCont);
        LinearLayout loancont = findViewById(R.id.addloansCont);
        LinearLayout othercont = findViewById(R.id.addotherCont);

        // Each card highlights itself with grey_10, clears the other four, shows only its own list
        // container, stores its index in cardpos and fetches that category.
        earningbtn.setOnClickListener(v -> {
            earningbtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.grey_10));
            fuelbtn.setBackgroundColor(Color.TRANSPARENT);
            servicebtn.setBackgroundColor(Color.TRANSPARENT);
            loanbtn.setBackgroundColor(Color.TRANSPARENT);
            otherbtn.setBackgroundColor(Color.TRANSPARENT);

            earningcont.setVisibility(View.VISIBLE);
            fuelcont.setVisibility(View.GONE);
            servicecont.setVisibility(View.GONE);
            loancont.setVisibility(View.GONE);
            othercont.setVisibility(View.GONE);

            cardpos = 0;
            getexpenses(0);
        });

        fuelbtn.setOnClickListener(v -> {
            earningbtn.setBackgroundColor(Color.TRANSPARENT);
            fuelbtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.grey_10));
            servicebtn.setBackgroundColor(Color.TRANSPARENT);
            loanbtn.setBackgroundColor(Color.TRANSPARENT);
            otherbtn.setBackgroundColor(Color.TRANSPARENT);

            earningcont.setVisibility(View.GONE);
            fuelcont.setVisibility(View.VISIBLE);
            servicecont.setVisibility(View.GONE);
            loancont.setVisibility(View.GONE);
            othercont.setVisibility(View.GONE);

            cardpos = 1;
            getexpenses(1);
        });

        servicebtn.setOnClickListener(v -> {
            earningbtn.setBackgroundColor(Color.TRANSPARENT);
            fuelbtn.setBackgroundColor(Color.TRANSPARENT);
            servicebtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.grey_10));
            loanbtn.setBackgroundColor(Color.TRANSPARENT);
            otherbtn.setBackgroundColor(Color.TRANSPARENT);

            earningcont.setVisibility(View.GONE);
            fuelcont.setVisibility(View.GONE);
            servicecont.setVisibility(View.VISIBLE);
            loancont.setVisibility(View.GONE);
            othercont.setVisibility(View.GONE);

            cardpos = 2;
            getexpenses(2);
        });

        loanbtn.setOnClickListener(v -> {
            earningbtn.setBackgroundColor(Color.TRANSPARENT);
            fuelbtn.setBackgroundColor(Color.TRANSPARENT);
            servicebtn.setBackgroundColor(Color.TRANSPARENT);
            loanbtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.grey_10));
            otherbtn.setBackgroundColor(Color.TRANSPARENT);

            earningcont.setVisibility(View.GONE);
            fuelcont.setVisibility(View.GONE);
            servicecont.setVisibility(View.GONE);
            loancont.setVisibility(View.VISIBLE);
            othercont.setVisibility(View.GONE);

            cardpos = 3;
            getexpenses(3);
        });

        otherbtn.setOnClickListener(v -> {
            earningbtn.setBackgroundColor(Color.TRANSPARENT);
            fuelbtn.setBackgroundColor(Color.TRANSPARENT);
            servicebtn.setBackgroundColor(Color.TRANSPARENT);
            loanbtn.setBackgroundColor(Color.TRANSPARENT);
            otherbtn.setBackgroundColor(ContextCompat.getColor(activity,R.color.grey_10));

            earningcont.setVisibility(View.GONE);
            fuelcont.setVisibility(View.GONE);
            servicecont.setVisibility(View.GONE);
            loancont.setVisibility(View.GONE);
            othercont.setVisibility(View.VISIBLE);

            cardpos = 4;
            getexpenses(4);
        });

        LinearLayout addearningbtn = findViewById(R.id.addearningbtn);
        LinearLayout addfuelbtn = findViewById(R.id.addfuelbtn);
        LinearLayout addotherbtn = findViewById(R.id.addotherbtn);
        LinearLayout addloanbtn = findViewById(R.id.addloanbtn);
        LinearLayout addservicebtn = findViewById(R.id.addservicebtn);

        // Adding needs a specific vehicle: at index 0 only a toast appears. Otherwise the dialog
        // gets the category number, acckey, the entry drivers.get(namepos-1) and the token.
        addfuelbtn.setOnClickListener(v -> {
            if(namepos == 0)
            {
                Toast.makeText(activity, getString(R.string.expmng_selctveh), Toast.LENGTH_SHORT).show();
            } else {

                AddExpenseDialog addexpensedialog = new AddExpenseDialog(activity,1,acckey,drivers.get(namepos-1),token);
                addexpensedialog.show();
                // The dismiss listener refetches cardpos whether the dialog was saved or
                // cancelled, so a new entry appears in the open list.
                addexpensedialog.setOnDismissListener(dialogInterface -> getexpenses(cardpos));
            }
        });

        addearningbtn.setOnClickListener(v -> {
            if(namepos == 0)
            {
                Toast.makeText(activity, getString(R.string.expmng_selctveh), Toast.LENGTH_SHORT).show();
            } else {
                // Category 0 is earning, matching the card order and the type names in
                // getexpenses.
                AddExpenseDialog addexpensedialog = new AddExpenseDialog(activity,0,acckey,drivers.get(namepos-1),token);
                addexpensedialog.show();
                addexpensedialog.setOnDismissListener(dialogInterface -> getexpenses(cardpos));
            }

        });

        addservicebtn.setOnClickListener(v -> {
            if(namepos == 0)
            {
                Toast.makeText(activity, getString(R.string.expmng_selctveh), Toast.LENGTH_SHORT).show();
            } else {
                AddExpenseDialog addexpensedialog = new AddExpenseDialog(activity,2,acckey,drivers.get(namepos-1),token);
                addexpensedialog.show();
                addexpensedialog.setOnDismissListener(dialogInterface -> getexpenses(cardpos));
            }
        });

        addloanbtn.setOnClickListener(v -> {
            if(namepos == 0)
            {
                Toast.makeText(activity, getString(R.string.expmng_selctveh), Toast.LENGTH_SHORT).show();
            } else {
                AddExpenseDialog addexpensedialog = new AddExpenseDialog(activity,3,acckey,drivers.get(namepos-1),token);
                addexpensedialog.show();
                addexpensedialog.setOnDismissListener(dialogInterface -> getexpenses(cardpos));
            }
        });

        addotherbtn.setOnClickListener(v -> {
            if(namepos == 0)
            {
                Toast.makeText(activity, getString(R.string.expmng_selctveh), Toast.LENGTH_SHORT).show();
            } else {
                AddExpenseDialog addexpensedialog = new AddExpenseDialog(activity,4,acckey,drivers.get(namepos-1),token);
                addexpensedialog.show();
                addexpensedialog.setOnDismissListener(dialogInterface -> getexpenses(cardpos));
            }
        });
    }

    /**
     * Wires the three top tabs and swipe navigation. A selected tab gets a bold label, a white
     * underline and a visible panel. The others get a normal label, a colorPrimaryDark underline
     * and a hidden panel.
     */
    private void tabsetting() {

        LinearLayout content = findViewById(R.id.content);

        LinearLayout tab1 = findViewById(R.id.overviewtab);
        LinearLayout tab2 = findViewById(R.id.vehicletab);
        LinearLayout tab3 = findViewById(R.id.generatetab);

        TextView tab1txt = findViewById(R.id.overviewtxt);
        TextView tab2txt = findViewById(R.id.vehicletxt);
        TextView tab3txt = findViewById(R.id.generatetxt);

        View tab1view = findViewById(R.id.overviewview);
        View tab2view = findViewById(R.id.vehicleview);
        View tab3view = findViewById(R.id.generateview);

        LinearLayout tab1cont = findViewById(R.id.overviewcontent);
        LinearLayout tab2cont = findViewById(R.id.vehiclecontent);
        LinearLayout tab3cont = findViewById(R.id.generatecontent);


        // Overview tab: stores tabpos 0 and fetches all entries for the totals and charts.
        tab1.setOnClickListener(v -> {
            tab3txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab3cont.setVisibility(LinearLayout.GONE);

            tab2txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab2cont.setVisibility(LinearLayout.GONE);


            // Bold is layered onto the current typeface, while deselection swaps in the default
            // normal typeface.
            tab1txt.setTypeface(tab1txt.getTypeface(),Typeface.BOLD);
            tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
            tab1cont.setVisibility(LinearLayout.VISIBLE);

            tabpos = 0;
            getallexpenses();
        });

        // Category tab: wires the cards and add buttons again, then fetches the card last chosen,
        // which starts at 0 (earning).
        tab2.setOnClickListener(v -> {
            tab1txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab1cont.setVisibility(LinearLayout.GONE);

            tab3txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab3cont.setVisibility(LinearLayout.GONE);


            tab2txt.setTypeface(tab2txt.getTypeface(),Typeface.BOLD);
            tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
            tab2cont.setVisibility(LinearLayout.VISIBLE);

            tabpos = 1;

            addtabsetting();

            getexpenses(cardpos);
        });

        // The report tab only switches panels; nothing is fetched until the download button is
        // pressed.
        tab3.setOnClickListener(v -> {
            tab2txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab2cont.setVisibility(LinearLayout.GONE);
            tab1txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
            tab1cont.setVisibility(LinearLayout.GONE);

            tab3txt.setTypeface(tab3txt.getTypeface(),Typeface.BOLD);
            tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
            tab3cont.setVisibility(LinearLayout.VISIBLE);

            tabpos = 2;
        });

        // Swipes on the content panel cycle the tabs. A right swipe goes 0 to 2, 1 to 0 and 2 to
        // 1. A left swipe goes 0 to 1, 1 to 2 and 2 to 0. Each move hides only the panel being
        // left.
        content.setOnTouchListener(new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                // From the overview, a right swipe wraps to the report tab without fetching
                // anything.
                if(tabpos==0)
                {
                    tab3txt.setTypeface(tab3txt.getTypeface(),Typeface.BOLD);
                    tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab3cont.setVisibility(LinearLayout.VISIBLE);

                    tab1txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab1cont.setVisibility(LinearLayout.GONE);

                    tabpos = 2;

                }else if(tabpos==1){
                    tab2txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab2cont.setVisibility(LinearLayout.GONE);

                    tab1txt.setTypeface(tab1txt.getTypeface(),Typeface.BOLD);
                    tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab1cont.setVisibility(LinearLayout.VISIBLE);

                    tabpos = 0;

                    getallexpenses();
                }else{
                    tab3txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab3cont.setVisibility(LinearLayout.GONE);

                    tab2txt.setTypeface(tab2txt.getTypeface(),Typeface.BOLD);
                    tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab2cont.setVisibility(LinearLayout.VISIBLE);

                    tabpos = 1;

                    addtabsetting();

                    getexpenses(cardpos);
                }
            }
            @Override
            public void onSwipeLeft() {
                // A left swipe from the overview goes to the category tab and fetches its current
                // card.
                if(tabpos==0)
                {
                    tab1txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab1cont.setVisibility(LinearLayout.GONE);

                    tab2txt.setTypeface(tab2txt.getTypeface(),Typeface.BOLD);
                    tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab2cont.setVisibility(LinearLayout.VISIBLE);

                    tabpos = 1;
                    addtabsetting();

                    getexpenses(cardpos);
                }else if(tabpos==1){
                    tab2txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab2view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab2cont.setVisibility(LinearLayout.GONE);
                    tab3txt.setTypeface(tab3txt.getTypeface(),Typeface.BOLD);
                    tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab3cont.setVisibility(LinearLayout.VISIBLE);
                    tabpos = 2;

                }else{
                    tab3txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab3view.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorPrimaryDark));
                    tab3cont.setVisibility(LinearLayout.GONE);

                    tab1txt.setTypeface(tab1txt.getTypeface(),Typeface.BOLD);
                    tab1view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                    tab1cont.setVisibility(LinearLayout.VISIBLE);

                    tabpos = 0;

                    getallexpenses();
                }
            }
        });
    }

    /**
     * Toggles between the two charts: the chosen one becomes visible and its button gets the
     * btn_green tint, while the other is hidden and its button gets btn_red.
     */
    private void chartchooser() {
        Button barchartbtn = findViewById(R.id.barchartBtn);
        Button piechartbtn = findViewById(R.id.piechartBtn);
        PieChart piechart = findViewById(R.id.piegraph);
        BarChart barchart = findViewById(R.id.bargraph);

        barchartbtn.setOnClickListener(v -> {
            barchart.setVisibility(View.VISIBLE);
            piechart.setVisibility(View.GONE);
            barchartbtn.setBackgroundTintList(getResources().getColorStateList(R.color.btn_green));
            piechartbtn.setBackgroundTintList(getResources().getColorStateList(R.color.btn_red));
        });

        piechartbtn.setOnClickListener(v -> {
            piechart.setVisibility(View.VISIBLE);
            barchart.setVisibility(View.GONE);
            barchartbtn.setBackgroundTintList(getResources().getColorStateList(R.color.btn_red));
            piechartbtn.setBackgroundTintList(getResources().getColorStateList(R.color.btn_green));
        });
    }

    /**
     * Draws five labelled slices around the centre text "Expenses", clearing the chart first so
     * that slices from an earlier vehicle or range do not linger.
     */
    private void piechart(int earning, int fuel, int service, int loan, int other) {
        PieChart pieChart = (PieChart) findViewById(R.id.piegraph);
        pieChart.clear();

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Each slice takes the value in the caller's slot, not the one its parameter name
        // suggests. Slot one (fuel) is labelled "Fuel", slot two (service) "Services", slot three
        // (loan) "Loan & EMI", slot five (misc) "Other", and "Savings" is slot four (income) less
        // the other four slots, never below 0.
        entries.add(new PieEntry(earning, "Fuel"));
        entries.add(new PieEntry(fuel, "Services"));
        entries.add(new PieEntry(service, "Loan & EMI"));
        entries.add(new PieEntry(other, "Other"));
        // With income 10000 and spending 3000, 1000, 2000 and 500, the Savings slice is 10000 -
        // 6500 = 3500; if spending reached 11000 it would be clamped to 0 rather than becoming
        // negative.
        entries.add(new PieEntry(Math.max(0, loan - earning - fuel - service - other),"Savings"));


        PieDataSet dataset = new PieDataSet(entries,"");
        // Slice colours come from the library's COLORFUL_COLORS palette, in slice order.
        dataset.setColors(ColorTemplate.COLORFUL_COLORS);
        dataset.setValueTextColor(Color.BLACK);
        dataset.setValueTextSize(8f);

        PieData data = new PieData(dataset);

        pieChart.setData(data);

        // Hides the description label so that only the centre text and the slice labels show.
        pieChart.getDescription().setEnabled(false);

        pieChart.setCenterText("Expenses");

        pieChart.setEntryLabelTextSize(10f);

        pieChart.animate();
        // Makes the chart recompute its layout from the data set above.
        pieChart.notifyDataSetChanged();
    }

    /**
     * Draws the four spending sums as bars at x = 1 to 4; the int sums from setOverview widen to
     * float here.
     */
    private void barchart(float fuel,float service,float loan,float other) {

        BarChart barChart = (BarChart) findViewById(R.id.bargraph);
        barChart.clear();

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

        entries.add(new BarEntry(1f, fuel));
        entries.add(new BarEntry(2f, service));
        entries.add(new BarEntry(3f, loan));
        entries.add(new BarEntry(4f, other));

        BarDataSet dataSet = new BarDataSet(entries, "Expenses");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        ArrayList<BarEntry> yvalues = new ArrayList<>();
        yvalues.add(new BarEntry(1f, fuel));
        yvalues.add(new BarEntry(2f, service));
        yvalues.add(new BarEntry(3f, loan));
        yvalues.add(new BarEntry(4f, other));
        BarDataSet set1 = new BarDataSet(yvalues, "Expenses");
        set1.setColor(Color.rgb(184, 228, 240));

        BarData data = new BarData(dataSet);
        barChart.setData(data);

        // Entry 0 is blank because the bars start at x = 1: IndexAxisValueFormatter uses the x
        // value as an array index, so x = 1 shows fuel and x = 4 shows other.
        String [] customLabels = {"", "fuel", "services", "loan", "other"};

        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setAvoidFirstLastClipping(true);
        // Granularity 1 keeps axis labels on whole x values, so each bar gets exactly one label
        // from the array.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        xAxis.setValueFormatter(new IndexAxisValueFormatter(customLabels));

        barChart.getAxisRight().setEnabled(false);

        // A width of 0.9 with bars one unit apart leaves a 0.1 gap; setFitBars adds half a bar of
        // room at each end so the outer bars are not cut off.
        data.setBarWidth(0.9f);
        barChart.setFitBars(true);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.getDescription().setText("Bar Chart");

        // Bars grow upward over 2000 milliseconds.
        barChart.animateY(2000);
        barChart.setScaleEnabled(true);
        barChart.notifyDataSetChanged();
    }

    /**
     * Fetches the entries of one category for the selected vehicle and range; pos picks both the
     * type name sent to the server and, through GetExpenses, the list that is refilled.
     */
    public void getexpenses(int pos) {

        // The order must match the card indices 0 to 4 and the AddExpenseDialog category numbers;
        // a pos outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        String [] types = {"earning","fuel","service","loans and emi","other"};
        String endPoint = activity.getString(R.string.ip)+"getexpense2";
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        // namepos 0 sends an empty carId for all vehicles; any other value needs drivers to be
        // loaded already.
        if(namepos==0) {
            params.put("carId", "");
        } else {
            params.put("carId", drivers.get(namepos-1).getCarId());
        }
        // Integer division truncates to whole seconds: an end of 86,399,999 ms is sent as "86399".
        params.put("startdate",String.valueOf(startdate / 1000L));
        params.put("enddate",String.valueOf(enddate / 1000L));
        params.put("type",types[pos]);

        // Each call makes a new single-thread executor. The GetExpenses constructor runs here on
        // the UI thread and shows the loading dialog before the request starts.
        Executors.newSingleThreadExecutor().execute(new GetExpenses(params,pos,endPoint));
    }

    /**
     * Puts a fresh adapter with the given list into the recycler for category pos and leaves the
     * other four alone; a pos outside 0 to 4 matches no case and changes nothing.
     */
    private void setHistoryRecycler(ArrayList<expensemodel> expense,int pos) {

        RecyclerView earningrecycle = findViewById(R.id.earningrecycle);
        RecyclerView fuelrecycle = findViewById(R.id.fuelrecycle);
        RecyclerView servicerecycle = findViewById(R.id.servicerecycle);
        RecyclerView loanrecycle = findViewById(R.id.loanrecycle);
        RecyclerView otherrecycle = findViewById(R.id.otherrecycle);

        // A new layout manager per call, since a LinearLayoutManager cannot be attached to two
        // RecyclerViews at once.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        ExpenseAdapter expAdapter = new ExpenseAdapter(activity,expense,pos);
        switch (pos)
        {
            case 0:
                earningrecycle.setLayoutManager(manager);
                earningrecycle.setAdapter(expAdapter);
                break;
            case 1:
                fuelrecycle.setLayoutManager(manager);
                fuelrecycle.setAdapter(expAdapter);
                break;
            case 2:
                servicerecycle.setLayoutManager(manager);
                servicerecycle.setAdapter(expAdapter);
                break;
            case 3:
                loanrecycle.setLayoutManager(manager);
                loanrecycle.setAdapter(expAdapter);
                break;
            case 4:
                otherrecycle.setLayoutManager(manager);
                otherrecycle.setAdapter(expAdapter);
                break;
        }
    }

    /**
     * Fetches every entry for the selected vehicle and range, with no type field, so that
     * GetAllExpenses can sum them for the overview.
     */
    public void getallexpenses() {

        String endPoint = activity.getString(R.string.ip)+"getallexpense2";
        Map<String, String> params = new HashMap<>();

        params.put("acckey", acckey);
        if(namepos==0) {
            params.put("carId", "");
        } else {
            params.put("carId", drivers.get(namepos-1).getCarId());
        }
        params.put("startdate",String.valueOf(startdate / 1000L));
        params.put("enddate",String.valueOf(enddate / 1000L));

        Executors.newSingleThreadExecutor().execute(new GetAllExpenses(params,endPoint));
    }

    /**
     * Sends the same body to the same endpoint as getallexpenses, but hands the reply to
     * GetAllExpenseData, which builds the PDF report instead of the overview.
     */
    public void getallexpensedata() {

        String endPoint = activity.getString(R.string.ip)+"getallexpense2";
        Map<String, String> params = new HashMap<>();

        params.put("acckey", acckey);
        if(namepos==0) {
            params.put("carId", "");
        } else {
            params.put("carId", drivers.get(namepos-1).getCarId());
        }
        params.put("startdate",String.valueOf(startdate / 1000L));
        params.put("enddate",String.valueOf(enddate / 1000L));

        Executors.newSingleThreadExecutor().execute(new GetAllExpenseData(params,endPoint));
    }

    /**
     * Posts one category query and, when the status is success, rebuilds that category's list from
     * data.output.
     */
    public class GetExpenses implements Runnable {

        String url;
        JSONObject postData;
        int pos;

        /**
         * Runs on the caller's thread, which must be the UI thread because it shows the loading
         * dialog; a null map leaves url and postData unset.
         */
        public GetExpenses(Map<String, String> postData,int pos,String url) {
            if(postData!=null) {
                this.postData = new JSONObject(postData);
                this.pos = pos;
                this.url = url;
            }
            dialog.setMessage(getString(R.string.newvehfrg_loading));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Sends postData as a JSON POST with the token in an authorization header and joins the
         * reply lines. Any IOException leaves the result null, including the one getInputStream
         * throws for HTTP error statuses. The result then goes to onPostExecute on the UI thread.
         */
        private void doInBackground(String endp) {

            String line;
            StringBuilder sb = null;
            BufferedReader rd = null;
            OutputStreamWriter os = null;
            InputStream inputStream = null;
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(endp);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // The body is written before connect; getOutputStream already opens the
                // connection, so the later connect call has no further effect.
                if(postData!=null) {
                    os = new OutputStreamWriter(urlConnection.getOutputStream());
                    os.write(postData.toString());
                    os.flush();
                }

                urlConnection.connect();
                InputStream inStream = (urlConnection.getInputStream());
                inputStream = inStream;
                rd = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuilder();
                // readLine drops line breaks, which does not matter for the JSON parse that
                // follows.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sb = null;
            }
            String result = null;
            if (sb != null) {
                result = sb.toString();
            }
            String finalResult = result;
            // The result is copied into an effectively final local so that the lambda can capture
            // it.
            activity.runOnUiThread(() -> onPostExecute(finalResult));
        }

        /**
         * Dismisses the shared dialog, then fills the list only when status equals the string
         * "success"; a null reply or any other status leaves the list as it was.
         */
        private void onPostExecute(String result) {
            Log.e("##expense"," "+result);

            if(dialog!=null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            try {
                ArrayList<expensemodel> expense = new ArrayList<expensemodel>();
                if (result == null) {
                    Log.e("TAG", "onPostExecute: null");
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    // opt returns null for a missing status, and Objects.equals then gives false
                    // instead of throwing.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {

                        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("output");
                        // An empty array still reaches setHistoryRecycler with an empty list,
                        // which clears the category's old rows.
                        if (array.length() == 0) {
                            Log.e("TAG", "onPostExecute: length 0");
                        } else {
                            for(int i=0; i<array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);

                                // optString returns an empty string for any missing field, so a
                                // partial entry still makes a row.
                                String id = object.optString("_id");
                                String vehicle = object.optString("vehicle");
                                String time = object.optString("time");
                                String name = object.optString("name");
                                String type = object.optString("type");
                                String amount = object.optString("amount");

                                expensemodel expenses = new expensemodel();
                                expenses.setId(id);
                                expenses.setVehicle(vehicle);
                                expenses.setTime(time);
                                expenses.setName(name);
                                expenses.setType(type);
                                expenses.setAmount(amount);

                                expense.add(expenses);
                            }
                        }
                        setHistoryRecycler(expense,pos);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the all-category query and reduces the reply to five sums for setOverview.
     */
    public class GetAllExpenses implements Runnable {

        String url;
        JSONObject postData;

        public GetAllExpenses(Map<String, String> postData,String url) {
            if(postData!=null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
            dialog.setMessage(getString(R.string.newvehfrg_loading));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String endp) {

            String line;
            StringBuilder sb = null;
            BufferedReader rd = null;
            OutputStreamWriter os = null;
            InputStream inputStream = null;
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(endp);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if(postData!=null) {
                    os = new OutputStreamWriter(urlConnection.getOutputStream());
                    os.write(postData.toString());
                    os.flush();
                }

                urlConnection.connect();
                InputStream inStream = (urlConnection.getInputStream());
                inputStream = inStream;
                rd = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sb = null;
            }
            String result = null;
            if (sb != null) {
                result = sb.toString();
            }
            String finalResult = result;
            activity.runOnUiThread(() -> onPostExecute(finalResult));
        }

        /**
         * All five sums start at 0, and setOverview is called even when the reply is null,
         * unsuccessful or unparsable, so the overview then shows zeros.
         */
        private void onPostExecute(String result) {

            Log.e("##allexpense"," "+result);
            if(dialog!=null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            int earning = 0, fuel = 0, sevice = 0, emi = 0, other = 0;
            if (result != null) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    if (Objects.equals(jsonObject.opt("status"), "success")) {

                        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("output");
                        if (array.length() == 0) {
                            Log.e("TAG", "onPostExecute: len 0");
                        } else {
                            for(int i=0; i<array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                String type = object.optString("type");
                                String amount = object.optString("amount");
                                // Each amount is sorted by its type: the four known names get
                                // their own sums, and any other type, including an empty one, goes
                                // to other. For example, fuel 500, fuel 700 and toll 50 give fuel
                                // 1200 and other 50.
                                switch (type){
                                    // Amounts are parsed as whole numbers with Integer.parseInt.
                                    case "earning": earning += Integer.parseInt(amount);
                                        break;
                                    case "fuel": fuel += Integer.parseInt(amount);
                                        break;
                                    case "service": sevice += Integer.parseInt(amount);
                                        break;
                                    case "loans and emi": emi += Integer.parseInt(amount);
                                        break;
                                    default : other += Integer.parseInt(amount);
                                        break;
                                }
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The argument order is income, fuel, service, loan, other, matching the parameters of
            // setOverview.
            setOverview(earning,fuel,sevice,emi,other);
        }
    }

    /**
     * Posts the all-category query and turns the reply into a PDF report, which is then opened in
     * a viewer app.
     */
    public class GetAllExpenseData implements Runnable {

        String url;
        JSONObject postData;

        public GetAllExpenseData(Map<String, String> postData,String url) {
            if(postData!=null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
            dialog.setMessage(getString(R.string.newvehfrg_loading));
            dialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String endp) {

            String line;
            StringBuilder sb = null;
            BufferedReader rd = null;
            OutputStreamWriter os = null;
            InputStream inputStream = null;
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(endp);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if(postData!=null) {
                    os = new OutputStreamWriter(urlConnection.getOutputStream());
                    os.write(postData.toString());
                    os.flush();
                }

                urlConnection.connect();
                InputStream inStream = (urlConnection.getInputStream());
                inputStream = inStream;
                rd = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sb = null;
            }
            String result = null;
            if (sb != null) {
                result = sb.toString();
            }
            String finalResult = result;
            activity.runOnUiThread(() -> onPostExecute(finalResult));
        }

        /**
         * A null reply or an empty output shows the no-entries toast. A status other than success
         * shows nothing. A JSON error shows the generation-failed toast.
         */
        private void onPostExecute(String result) {

            Log.e("##allexpense"," "+result);
            if(dialog!=null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            try{
                if (result == null) {
                    Toast.makeText(activity,  getString(R.string.expmng_noentryavlb), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    if (Objects.equals(jsonObject.opt("status"), "success")) {

                        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("output");
                        if (array.length() == 0) {
                            Toast.makeText(activity,  getString(R.string.expmng_noentryavlb), Toast.LENGTH_SHORT).show();
                        } else {

                            ArrayList<expensemodel> expense = new ArrayList<expensemodel>();
                            // Walks the array from the last element to the first, so report rows
                            // come out in the reverse of the server's order.
                            for(int i=array.length()-1; i>=0; i--) {

                                JSONObject object = array.getJSONObject(i);
                                String vehicle = object.optString("vehicle");
                                String time = object.optString("time");
                                String name = object.optString("name");
                                String type = object.optString("type");
                                String amount = object.optString("amount");

                                // Times arrive as epoch seconds and are multiplied by 1000 for the
                                // formatter, so 86400 becomes 86,400,000 ms; the pattern puts the
                                // date and the 12-hour time with AM or PM on two lines.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy\nhh:mm a");
                                long timeInMilliseconds = Long.parseLong(time) * 1000L;
                                String formattedDate = sdf.format(timeInMilliseconds);

                                // Report rows carry the formatted time string instead of the raw
                                // seconds, and no id.
                                expensemodel hist = new expensemodel();
                                hist.setVehicle(vehicle);
                                hist.setTime(formattedDate);
                                hist.setName(name);
                                hist.setType(type);
                                hist.setAmount(amount);

                                expense.add(hist);
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                            // The header formats the stored range bounds, in milliseconds, as day,
                            // short month and year.
                            String dateRange = "Expense report from "+sdf.format(startdate) +" to "+ sdf.format(enddate);
                            // PDFgenerator returns the written file or null; null leads to the
                            // generation-failed toast.
                            File fileName = new PDFgenerator(activity).generateExpenseReport(expense,dateRange);
                            if(fileName!=null){
                                // The authority string must match a FileProvider declared in the
                                // app manifest; otherwise getUriForFile throws
                                // IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(activity,
                                        "io.carx.CarX.Provider",
                                        fileName);
                                Intent target = new Intent(Intent.ACTION_VIEW);
                                target.setDataAndType(uri,"application/pdf");
                                // Gives the receiving viewer temporary read access to the content
                                // URI, which it could not open otherwise.
                                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(target);
                            } else {
                                Toast.makeText(activity,  getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity,  getString(R.string.expmng_docgenfail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the vehicles for acckey and fills the spinner; unlike the three expense tasks, it
     * shows no loading dialog.
     */
    public class DownloadNamesTask implements Runnable {

        JSONObject postData;
        String url;

        /**
         * A null map leaves url and postData unset; the request is built from whatever was set.
         */
        public DownloadNamesTask(Map<String, String> postData,String url) {
            if(postData!=null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String endp) {

            String line;
            StringBuilder sb = null;
            BufferedReader rd = null;
            OutputStreamWriter os = null;
            InputStream inputStream = null;
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(endp);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if(postData!=null) {
                    os = new OutputStreamWriter(urlConnection.getOutputStream());
                    os.write(postData.toString());
                    os.flush();
                }

                urlConnection.connect();
                InputStream inStream = (urlConnection.getInputStream());
                inputStream = inStream;
                rd = new BufferedReader(new InputStreamReader(inputStream));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sb = null;
            }
            String result = null;
            if (sb != null) {
                result = sb.toString();
            }
            String finalResult = result;
            activity.runOnUiThread(() -> onPostExecute(finalResult));

        }

        /**
         * Rebuilds namelist and drivers from scratch on each reply, then sets a new adapter and
         * selects row 0.
         */
        private void onPostExecute(String result) {

            Log.e("##names"," "+result);
            try {
                namelist = new ArrayList<>();
                drivers = new ArrayList<>();

                LinearLayout nocarlayout = activity.findViewById(R.id.nocar);

                // With no reply, the spinner holds only "No Vehicles " and the nocar layout is
                // shown.
                if (result==null) {
                    namelist.add(0, "No Vehicles ");
                    nocarlayout.setVisibility(View.VISIBLE);
                } else {

                    JSONObject jsonObject = new JSONObject(result);

                    // A reply whose status is not "success" leaves namelist empty, so the spinner
                    // gets an empty adapter.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {

                        JSONArray array = jsonObject.optJSONObject("data").optJSONArray("output");
                        if (array.length() == 0) {
                            namelist.add(0, "No Vehicles ");
                            if(nocarlayout!=null) {
                                nocarlayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(nocarlayout!=null) {
                                nocarlayout.setVisibility(View.GONE);
                            }
                            // Row 0 is the all-vehicles placeholder, so reply entry i lands at
                            // spinner index i+1; this is why other methods read
                            // drivers.get(namepos-1).
                            namelist.add(0, "All Vehicles (Default)");
                            for(int i=0; i<array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);
                                String name = object.optString("name");
                                String carId = object.optString("carId");
                                String vehicle = object.optString("vehicle");

                                // The spinner shows the vehicle field, request bodies use carId,
                                // and the whole entry is passed to AddExpenseDialog.
                                namesmodel names = new namesmodel(vehicle,name,carId);

                                drivers.add(names);
                                namelist.add(vehicle);
                            }
                        }
                    }
                }
                ArrayAdapter<String> history_adapter = new ArrayAdapter<String>(
                        activity,
                        R.layout.spinner_item, namelist);

                // The closed spinner uses the app's spinner_item layout, and the open list uses
                // the platform's dropdown row.
                history_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                namespin.setAdapter(history_adapter);
                // Selecting row 0 lets the spinner listener run with namepos 0 and fetch for the
                // current tab.
                namespin.setSelection(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
