/*
 * Bottom-sheet dialog for creating a parking schedule. The user enters a label, chooses vehicles
 * as chips from the locally stored vehicle list, and picks a type. The type is normal, daily or
 * weekly, and it decides whether full dates or times of day (plus weekdays) are picked. The
 * pickers write the shared startdate/enddate fields, and the type selector resets them. On save,
 * the inputs are checked in a fixed order; if all pass, a Parkings_model is built and the same
 * values are posted as JSON on a background thread. The response toast and the dismissal run back
 * on the UI thread.
 */
package io.carx.CarX.ui.ParkingScheduler;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;

import io.carx.CarX.R;
import io.carx.CarX.ui.ExpenseManager.DatepickerDialog;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateSchedulerDialog extends BottomSheetDialog {

    public Activity activity;
    public Dialog d;
    public MaterialButton cancelbtn;
    public String title,desc;
    /**
     * Holds epoch seconds for the normal type, or seconds since midnight for daily and weekly; 0
     * means not picked yet.
     */
    public long startdate=0l,enddate=0l;
    /**
     * Filled with the schedule built in saveAction; it is null until a save passes validation.
     */
    public Parkings_model temparray;
    private ChipsInput mChipsInput;
    /**
     * Tracks the chips currently in the input through the chips listener; each chip's info is the
     * car id sent to the server.
     */
    private final List<ChipInterface> items_added = new ArrayList<>();
    private List<ModelPeople> items_people = new ArrayList<>();
    /**
     * Schedule type: 0 normal, 1 daily, 2 weekly. It is set by setType and sent as "loop".
     */
    int mode=0;

    ArrayList<vehicle_model> vehicle_array;
    public CreateSchedulerDialog(Activity a, ArrayList<vehicle_model> vehicle_array) {
        super(a);
        this.activity = a;
        this.vehicle_array = vehicle_array;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_scheduler_dialog);

        initComponent();
    }

    private void initComponent() {

        // handle action
        ((RadioGroup)findViewById(R.id.typegroup)).setOnCheckedChangeListener(
                (radioGroup, i) -> {
                    setType(radioGroup.getCheckedRadioButtonId());

                }
        );

        // Must be loaded before getPeopleChipList and dialogContacts, both of which read
        // items_people.
        items_people = getPeopleData(activity);


        mChipsInput =  (ChipsInput) findViewById(R.id.vehicle_chips_input);
        // Tapping the vehicle area opens the full-screen vehicle list, which adds the chosen
        // vehicle as a chip.
        Objects.requireNonNull((View) findViewById(R.id.vehiclelist)).setOnClickListener(view -> {
            dialogContacts();
        });
        getPeopleChipList();


        mChipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipAdded(ChipInterface chip, int newSize) {

                // Adding a vehicle clears the "no vehicles" error shown by an earlier failed save.
                items_added.add(chip);
                ((TextView)findViewById(R.id.vehicleserrortext)).setVisibility(View.GONE);
            }

            @Override
            public void onChipRemoved(ChipInterface chip, int newSize) {
                items_added.remove(chip);
            }

            @Override
            public void onTextChanged(CharSequence text) {
            }
        });

        ((Button)findViewById(R.id.cancelbtn)).setOnClickListener(view -> dismiss());

        TextView startdate=((TextView)findViewById(R.id.startdate));
        TextView enddate=((TextView)findViewById(R.id.enddate));
        LinearLayout startdate_pick=(LinearLayout)findViewById(R.id.startdate_pick);
        LinearLayout enddate_pick=(LinearLayout)findViewById(R.id.enddate_pick);

        TextView starttime=((TextView)findViewById(R.id.starttime));
        TextView endtime=((TextView)findViewById(R.id.endtime));
        LinearLayout starttime_pick=(LinearLayout)findViewById(R.id.starttime_pick);
        LinearLayout endtime_pick=(LinearLayout)findViewById(R.id.endtime_pick);

        // The boolean chooses whether the picked time goes to startdate (true) or enddate (false);
        // the pick layout is the placeholder hidden once a value is shown.
        starttime_pick.setOnClickListener(v -> setTimePickerDialog(starttime,findViewById(R.id.pick3),true));
        endtime_pick.setOnClickListener(v -> setTimePickerDialog(endtime,findViewById(R.id.pick4),false));
        startdate_pick.setOnClickListener(v -> setPickdateDialog(startdate,true,findViewById(R.id.pick1)));
        enddate_pick.setOnClickListener(v -> setPickdateDialog(enddate,false,findViewById(R.id.pick2)));

        ((Button)findViewById(R.id.savebtn)).setOnClickListener(view -> saveAction());


    }

    /**
     * Collects the checked weekday tags, the car ids of the chips and the trimmed label, then runs
     * the checks below in order. Only the first failing check shows its error, and in that case
     * nothing is sent.
     */
    private void saveAction(){
        ChipGroup cgrp=findViewById(R.id.days);
        JSONArray d= new JSONArray();

        Log.d("CREATE GEO##",startdate+"  "+enddate);

        List<Integer> cgrp_list=cgrp.getCheckedChipIds();
        for(int i=0;i<cgrp_list.size();i++){
            Chip c= cgrp.findViewById(cgrp_list.get(i));
            // Each weekday chip's tag is sent as a string.
            d.put(c.getTag()+"");
        }

        JSONArray vehicles=new JSONArray();
        for(int i=0;i<items_added.size();i++){
            vehicles.put(items_added.get(i).getInfo());
        }

        EditText labbeled=findViewById(R.id.label);
        String labeltxt=labbeled.getText().toString().trim();

        RadioButton normal=(RadioButton)findViewById(R.id.normal);
        RadioButton daily=(RadioButton)findViewById(R.id.daily);
        RadioButton weekly=(RadioButton)findViewById(R.id.weekly);

        TextView vehicleserrortext=findViewById(R.id.vehicleserrortext);
        TextView dayserrortext=findViewById(R.id.dayserrortext);
        TextView dateserrortext=findViewById(R.id.dateserrortext);

        // Validation order: label, then at least one vehicle, then the date or time rules for the
        // selected type; weekly checks its days before its times.
        if(labeltxt.equals("")){
            labbeled.setError("insert name for the scheduler");
        }else if(vehicles.length()<1){
            vehicleserrortext.setVisibility(View.VISIBLE);
        }else if(normal.isChecked() && (startdate==0l||enddate==0l)){
            vehicleserrortext.setVisibility(View.GONE);
            dayserrortext.setVisibility(View.GONE);
            dateserrortext.setText("Invalid date");
            dateserrortext.setVisibility(View.VISIBLE);
        }else if(normal.isChecked() && startdate>enddate){
            vehicleserrortext.setVisibility(View.GONE);
            dayserrortext.setVisibility(View.GONE);
            dateserrortext.setText("Start date should be smaller than end date");
            dateserrortext.setVisibility(View.VISIBLE);
        }else if(daily.isChecked() && startdate>=enddate){
            vehicleserrortext.setVisibility(View.GONE);
            dateserrortext.setText("Start date should be smaller than end date");
            dateserrortext.setVisibility(View.VISIBLE);
        }else if(weekly.isChecked() && d.length()<1){
            vehicleserrortext.setVisibility(View.GONE);
            dateserrortext.setVisibility(View.GONE);
            dayserrortext.setVisibility(View.VISIBLE);
        }else if(weekly.isChecked() && startdate>=enddate){
            vehicleserrortext.setVisibility(View.GONE);
            dayserrortext.setVisibility(View.GONE);
            dateserrortext.setText("Start date should be smaller than end date");
            dateserrortext.setVisibility(View.VISIBLE);
        }else {

            // Daily schedules send an empty days array, so weekday chips still checked from an
            // earlier weekly selection are not sent.
            if(daily.isChecked()){
                d=new JSONArray();
            }else if(daily.isChecked()){
                d=new JSONArray();
            }
            vehicleserrortext.setVisibility(View.GONE);
            dayserrortext.setVisibility(View.GONE);
            dateserrortext.setVisibility(View.GONE);

            SharedPreferences sharedpreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            String authtoken = sharedpreferences.getString("AuthToken", "");
            String acckey = sharedpreferences.getString("acckey", "");
            // The same generated id goes into both the local model and the request, for example
            // "sch" followed by the current epoch milliseconds.
            String id="sch"+System.currentTimeMillis();

                // The model is stored before the request runs, so setOnDismissListener returns it
                // whether or not the server accepts it.
                temparray=new Parkings_model();
                temparray.setName(labeltxt);
                temparray.setId(id);
                temparray.setLoop(mode);
                temparray.setDays(d);
                temparray.setVehicles(vehicles);
                temparray.setActive(1);
                temparray.setStarttime(startdate);
                temparray.setEndtime(enddate);

                Map<String, Object> map = new HashMap<>();
                // The server base address comes from a string resource; the endpoint name is
                // appended to it.
                String url = activity.getString(R.string.ip)+"setparkscheduler2";
                map.put("id", id);
                map.put("name", labeltxt);
                map.put("acckey", acckey);
                map.put("days", d);
                map.put("vehicles", vehicles);
                map.put("loop", mode);
                map.put("startdate", startdate);
                map.put("enddate", enddate);
                map.put("active", 1);
                // A new single-thread executor is made on each save, so the network call stays off
                // the UI thread.
                ExecutorService executorS = Executors.newSingleThreadExecutor();
                executorS.execute(new CreateParkingTask(map, authtoken, url));

        }

    }


    /**
     * Stores a time of day as seconds since midnight. The clock is opened at 00:00 in 12-hour
     * mode.
     */
    public void setTimePickerDialog(TextView tv, LinearLayout l, boolean mode){
        TimePickerDialog timePickerDialog= new TimePickerDialog(activity, (timePicker, i, i1) -> {
            if(mode){
                // For example, 15:45 gives (15*60 + 45)*60 = 56700.
                startdate=((i*60l)+i1)*60;
            }else{
                enddate=((i*60l)+i1)*60;
            }

            // Swaps the placeholder for the label that shows the chosen time.
            l.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            // 12-hour label, e.g. 15:45 shows "3:45 PM", 12:05 shows "12:05 PM" and 0:05 "12:05 AM".
            if(i>=12){
                tv.setText((i%12==0?12:i%12)+":"+String.format(Locale.ENGLISH,"%02d",i1)+" PM" );
            }else{
                tv.setText((i==0?12:i)+":"+String.format(Locale.ENGLISH,"%02d",i1)+" AM" );
            }

        },0,0,false);
        timePickerDialog.show();
    }

    /**
     * Shows the inputs for the chosen type and resets startdate, enddate and mode. Without the
     * reset, a seconds-of-day value from daily or weekly could pass the normal type's "unset"
     * check as if it were an epoch date.
     */
    private void setType(int checkedId){
        LinearLayout daysel=(LinearLayout)findViewById(R.id.day_selector);
        LinearLayout daysel_time=(LinearLayout)findViewById(R.id.picktime);
        LinearLayout normal_datetime=(LinearLayout)findViewById(R.id.datenormal);
        TextView title=(TextView)findViewById(R.id.title_selectitem);
        Log.e("CHECKBOC",checkedId+"  ");
        if (checkedId == R.id.normal) {
                daysel_time.setVisibility(View.GONE);
                normal_datetime.setVisibility(View.VISIBLE);
                daysel.setVisibility(View.GONE);
                title.setText("Select Date and Time");
                this.enddate=0;
                this.startdate=0l;
                this.mode=0;
        } else if (checkedId == R.id.daily) {
                daysel_time.setVisibility(View.VISIBLE);
                normal_datetime.setVisibility(View.GONE);
                daysel.setVisibility(View.GONE);
                title.setText("Select time of day");
                this.enddate=0;
                this.startdate=0l;
                this.mode=1;
        } else if (checkedId == R.id.weekly) {
                daysel_time.setVisibility(View.VISIBLE);
                normal_datetime.setVisibility(View.GONE);
                daysel.setVisibility(View.VISIBLE);
                this.enddate=0;
                this.startdate=0l;
                this.mode=2;
                title.setText("Select time of day");
        }
    }

    /**
     * Reads the "myvehicles" JSON saved in preferences, parses it with Gson into vehicle details,
     * and turns each usable vehicle into a ModelPeople with its name, number and car id as a
     * string.
     */
    public static List<ModelPeople> getPeopleData(Activity activity) {
        List<ModelPeople> items =new ArrayList<>();

        SharedPreferences sharedpreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String key_myvehicles = sharedpreferences.getString("myvehicles","");

        ArrayList<vehicledetails_output_model> vehicle_array;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType();
        vehicle_array = gson.fromJson(key_myvehicles, type);



        for( int i = 0; i<vehicle_array.size(); i++){
            // Vehicles whose status is "suspended" or whose AMC status is "expired" are left out
            // of the picker.
            if(!vehicle_array.get(i).getStatus().equals("suspended") && !vehicle_array.get(i).getAmc_status().equals("expired")) {
                ModelPeople p = new ModelPeople();
                p.name=vehicle_array.get(i).getName();
                p.vehicleno=vehicle_array.get(i).getVehicle();
                p.carid=vehicle_array.get(i).getCarId()+"";
                items.add(p);
            }
        }

        return items;
    }

    /**
     * Opens a full-screen dialog listing items_people. A tap adds a chip labelled
     * "name(vehicleno)" whose info is the car id, then hides the dialog. Each call builds a new
     * dialog.
     */
    private void dialogContacts() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vehiclelist);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        RecyclerView recyclerView = (RecyclerView)dialog.findViewById(R.id.vehiclerecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        Adapter_Vehiclelist mAdapter = new Adapter_Vehiclelist(activity, items_people);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((view, obj, pos) -> {
            // For example, a vehicle named Swift with number KA01 becomes the chip "Swift(KA01)".
            mChipsInput.addChip(obj.name+"("+obj.vehicleno+")",obj.carid);
            dialog.hide();
        });
        dialog.show();
        // The full-screen size copied into lp is applied to the window once the dialog is showing.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Gives the chips input its filterable list, with each entry's id set to its index as a
     * string. Empty or null names are replaced with "noname" on the shared ModelPeople objects, so
     * the vehicle dialog shows that name too.
     */
    private void getPeopleChipList(){
        List<ChipInterface> emails = new ArrayList<>();
        int inc=0;
        for(ModelPeople m:items_people){
            Log.e("#$PEOPLES"," "+m.name);
            if(m.name==null || m.name.isEmpty()){
                m.name="noname";
            }
            emails.add(new ModelPeopleChip( Integer.toString(inc),m.name));
            inc++;
        }
        Log.e("#$PEOPLESSIZE"," "+emails.size());
        mChipsInput.setFilterableList(emails);
    }

    /**
     * Opens a single-date picker. It takes the chosen day at midnight in Asia/Calcutta, adds the
     * picked hour and minute, and stores the result in epoch seconds in startdate (mode true) or
     * enddate (mode false).
     */
    private void setPickdateDialog(TextView dv, boolean mode, LinearLayout l) {
        DatepickerDialog dpd = new DatepickerDialog(activity);
        dpd.show();
        SublimePicker sp = dpd.datepicker;
        SublimeOptions options = new SublimeOptions();


        options.setCanPickDateRange(false);




        SublimeListenerAdapter listener = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                SelectedDate selectedDate,int hourOfDay,
                                                int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {
                Log.e("DATE",hourOfDay+" "+minute +" ");
                long unix=0l;

                // Midnight is computed in this fixed zone, whatever the device zone is.
                TimeZone inda =TimeZone.getTimeZone("Asia/Calcutta");
                Calendar c=selectedDate.getStartDate();
                c.setTimeZone(inda);
                c.set(Calendar.HOUR_OF_DAY,0);
                c.set(Calendar.MINUTE,0);
                c.set(Calendar.SECOND,0);
                // For example, 9:30 gives 9*3600 + 30*60 = 34200 s, which is added to midnight as
                // 34200000 ms.
                unix+=(hourOfDay*60l*60l)+(minute*60l);
                // Milliseconds are not cleared from the calendar, but the integer division by 1000
                // below drops them from the stored seconds.
                unix=(c.getTimeInMillis()+(unix*1000l));
                if(mode){
                    startdate=unix/1000;
                }else{
                    enddate=unix/1000;
                }
                dv.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mma", Locale.ENGLISH);
        Date netDate = (new Date(unix));
        String finaldate = sdf.format(netDate);
                dv.setText(finaldate);
                l.setVisibility(View.GONE);

                dpd.dismiss();
            }

            @Override
            public void onCancelled() {
                Toast.makeText(activity, "Cancelled", Toast.LENGTH_SHORT).show();
                dpd.dismiss();
            }
        };

        options.animateLayoutChanges();
        sp.initializePicker(options, listener);
    }

    /**
     * Returns the model built by the last save that passed validation, or null if no save has
     * passed.
     */
    public Parkings_model setOnDismissListener() {
        return temparray;
    }

    /**
     * Posts the schedule as JSON with the auth token in the "authorization" header, reads the
     * whole response on the executor thread, then passes it to onPostExecute on the UI thread.
     */
    public class CreateParkingTask implements Runnable{
        JSONObject postData;
        String url,authToken;
        public CreateParkingTask(Map<String, Object> postData,String authtoken,String url){

            // With a null map, url and authToken are left null as well as the body.
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url=url;
                this.authToken=authtoken;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String link) {
            URL url;
            String response = null;
            try {
                url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("authorization", authToken);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData!=null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(conn.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                String inputLine = "";
                // Response lines are joined without separators, which is harmless for a JSON body.
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                response = stringBuilder.toString();
                Log.e("$#DRIVERMAP"," yyy  "+response);

            } catch (IOException e) {
                e.printStackTrace();
            }

            String finalResponse = response;
            // The toast and the dismissal below must run on the main thread.
            activity.runOnUiThread(()->onPostExecute(finalResponse));
        }

        /**
         * Success means the body has the shape {"data":{"output":{"ok":1}}}. A missing level,
         * invalid JSON or a null result throws, and the catch reports it as a failed request.
         */
        private void onPostExecute(String result) {

            try {
                Log.e("RESULT1", result);
                JSONObject obj = new JSONObject(result);
                JSONObject out = obj.optJSONObject("data");
                JSONObject output = out.optJSONObject("output");

                if(output.optInt("ok") == 1) {
                    Toast.makeText(activity, "Parking schedule created!", Toast.LENGTH_SHORT).show();
                    // Closes the outer scheduler dialog, not just this task's view of it.
                    CreateSchedulerDialog.this.dismiss();
                }else {
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                Log.e("EXCEPTION"," "+e.getMessage());
            }


        }
    }
}
