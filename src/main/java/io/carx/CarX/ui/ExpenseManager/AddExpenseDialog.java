/*
 * Collects one earning or expense entry and posts it to a server as JSON. The mode given to the
 * constructor picks one of five input sections (0 earning, 1 fuel, 2 services, 3 loans and EMI, 4
 * other). onCreate inflates the layout, then iniComponent shows that section, wires the date
 * picker and binds the save button. On save, the section's fields are checked and gathered into a
 * map with the time in epoch seconds, savedata adds account and vehicle keys, and SetExpense sends
 * the map on a worker thread. The reply is read back on the UI thread, where success closes the
 * dialog.
 */
package io.carx.CarX.ui.ExpenseManager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import io.carx.CarX.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The fields are public and set once in the constructor; c hosts the toasts, the string lookup and
 * runOnUiThread.
 */
public class AddExpenseDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public Button savebtn,cancelbtn;
    /**
     * Only values 0 to 4 show a section and let save send anything; any other value leaves the
     * layout's own visibility and makes the save button do nothing.
     */
    public int mode;
    /**
     * Supplies the vehicle and carId sent with each entry; savedata dereferences it directly, so
     * it must be non-null by the time save is tapped.
     */
    public namesmodel data;
    public String acckey;
    public String authtoken;

    public AddExpenseDialog(Activity c, int mode, String acckey, namesmodel data, String authtoken) {
        super(c);
        this.c=c;
        this.mode=mode;
        this.data=data;
        this.acckey=acckey;
        this.authtoken=authtoken;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_expense_dialog);
        // iniComponent looks views up in the content view, so it must run after setContentView.
        iniComponent();
    }

    /**
     * The order matters: savebtn is found here before onSavedClicked attaches its listener, and
     * calling onSavedClicked earlier would use a null button.
     */
    public void iniComponent(){
        setcolums();
        savebtn=findViewById(R.id.savebtn);
        cancelbtn=findViewById(R.id.cancelbtn);

        final EditText datetime=findViewById(R.id.datetime);
        long milliSeconds= System.currentTimeMillis();

        // The same pattern, including its double space, is used to parse this text on save, so the
        // field must hold text in this form for the parse to succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy  hh:mm a");
        String iniitial_time_text=sdf.format(milliSeconds);
        datetime.setText(iniitial_time_text);

        final SublimePicker picker=findViewById(R.id.datepicker);
        SublimeOptions options = new SublimeOptions();
        Log.e("%$OPTIONS","  "+options.getRecurrenceRule()+" "+options.getRecurrenceOption());
        options.animateLayoutChanges();

        // Handles the picker's outcome: a confirmed date and time rewrites the text field, and
        // either outcome hides the picker again; the recurrence arguments are ignored.
        SublimeListenerAdapter adapter = new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                // The picked day is cut to midnight in the device's default zone and the picked time
                // is added as milliseconds. For example, 14:30 adds 14*3,600,000 + 30*60,000 =
                // 52,200,000 ms.
                TimeZone tz = TimeZone.getDefault();
                Calendar date=selectedDate.getStartDate();
                date.setTimeZone(tz);
                date.set(Calendar.HOUR_OF_DAY,0);
                date.set(Calendar.MINUTE,0);
                date.set(Calendar.SECOND,0);
                long time= date.getTimeInMillis();
                time+=hourOfDay*60L*60L*1000L+minute*60L*1000L;

                // Formatting with the outer sdf keeps the text in the exact pattern that save
                // parses back.
                String time_text=sdf.format(time);
                datetime.setText(time_text);
                picker.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled() {
                Toast.makeText(c,"Cancelled",Toast.LENGTH_SHORT).show();
                picker.setVisibility(View.GONE);
            }
        };
        // Each tap re-initializes the picker with the same options and listener before showing it,
        // and that listener hides it again.
        datetime.setOnClickListener(view -> {
            picker.initializePicker(options,adapter);
            picker.setVisibility(View.VISIBLE);
        });
        ImageView closebtn = findViewById(R.id.closebtn);
        closebtn.setOnClickListener(view -> dismiss());

        // Cancel and the close icon both just dismiss; nothing is sent.
        cancelbtn.setOnClickListener(view -> dismiss());
        // Called last, once savebtn has been found.
        onSavedClicked();
    }

    /**
     * Sets the title and shows only the section for mode; each case hides the other four sections.
     */
    private void setcolums(){
        LinearLayout earningcols=findViewById(R.id.earningcols);
        LinearLayout fuelcols=findViewById(R.id.fuelcols);
        LinearLayout servicecols=findViewById(R.id.servicecols);
        LinearLayout loancols=findViewById(R.id.loancols);
        LinearLayout othercols=findViewById(R.id.othercols);
        TextView title=findViewById(R.id.title);
        switch (mode) {
            case 0: {
                title.setText("Earning");
                earningcols.setVisibility(View.VISIBLE);
                fuelcols.setVisibility(View.GONE);
                servicecols.setVisibility(View.GONE);
                loancols.setVisibility(View.GONE);
                othercols.setVisibility(View.GONE);
                break;
            }
            case 1: {
                title.setText("Fuel");
                earningcols.setVisibility(View.GONE);
                fuelcols.setVisibility(View.VISIBLE);
                servicecols.setVisibility(View.GONE);
                loancols.setVisibility(View.GONE);
                othercols.setVisibility(View.GONE);
                break;
            }
            case 2: {
                title.setText("Services");
                earningcols.setVisibility(View.GONE);
                fuelcols.setVisibility(View.GONE);
                servicecols.setVisibility(View.VISIBLE);
                loancols.setVisibility(View.GONE);
                othercols.setVisibility(View.GONE);
                break;
            }
            case 3: {
                title.setText("Loans and EMI ");
                earningcols.setVisibility(View.GONE);
                fuelcols.setVisibility(View.GONE);
                servicecols.setVisibility(View.GONE);
                loancols.setVisibility(View.VISIBLE);
                othercols.setVisibility(View.GONE);
                break;
            }
            case 4: {
                title.setText("Other");
                earningcols.setVisibility(View.GONE);
                fuelcols.setVisibility(View.GONE);
                servicecols.setVisibility(View.GONE);
                loancols.setVisibility(View.GONE);
                othercols.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    /**
     * Looks every field up once and captures them all in the save listener; each branch reads only
     * its own section's fields.
     */
    private void onSavedClicked(){
        EditText datetime=findViewById(R.id.datetime);

        EditText remark=findViewById(R.id.remark);
        //earning
        EditText earningsource=findViewById(R.id.earningsource);
        EditText earnamount=findViewById(R.id.earnamount);
        //fuel
        EditText meternumber=findViewById(R.id.meternumber);
        EditText fuel=findViewById(R.id.fuel);
        EditText fexpense=findViewById(R.id.fexpense);
        //service
        EditText servicename=findViewById(R.id.servicename);
        EditText serviceamount=findViewById(R.id.serviceamount);
        //loan
        EditText loanname=findViewById(R.id.loanname);
        EditText loanamount=findViewById(R.id.loanamount);
        //other
        EditText othername=findViewById(R.id.othername);
        EditText otheramount=findViewById(R.id.otheramount);

        savebtn.setOnClickListener(view -> {
            // Must match the pattern used in iniComponent to display the time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy  hh:mm a");
            String time_text=datetime.getText().toString().trim();
            String remark_text=remark.getText().toString().trim();
            try {
                // parse yields milliseconds, divided by 1000 to get epoch seconds; for example
                // 1,700,000,000,000 ms becomes "1700000000". If parsing throws, time_text keeps
                // the displayed text.
                long epoc= sdf.parse(time_text).getTime()/1000;
                time_text=String.valueOf(epoc);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Every branch puts the same seven keys, with unused ones set to empty strings, so the
            // request has the same shape for each mode.
            HashMap<String,String> extracts=new HashMap<>();

            switch (mode) {
                case 0: {
                    String source=earningsource.getText().toString().trim();
                    String amount=earnamount.getText().toString().trim();

                    // Only the first empty field gets an error, name before amount; nothing is
                    // saved until both are filled.
                    if(TextUtils.isEmpty(source)){
                        earningsource.setError("Source cannot be empty");
                    }else if(TextUtils.isEmpty(amount)){
                        earnamount.setError("Amount cannot be empty");
                    }else {
                        extracts.put("time",time_text);
                        extracts.put("name",source);
                        extracts.put("meterno","");
                        extracts.put("quantity","");
                        // "earning" is the only type value that ExpenseAdapter shows as income;
                        // the other types show as spending.
                        extracts.put("type","earning");
                        extracts.put("amount",amount);
                        extracts.put("remark",remark_text);
                        savedata(extracts);
                    }
                    break;
                }
                case 1: {
                    String meterno=meternumber.getText().toString().trim();
                    String quantity=fuel.getText().toString().trim();
                    String amount=fexpense.getText().toString().trim();

                    // Fuel has a fixed name and no source field; the meter number may be blank and
                    // is sent as is, while quantity and amount are required.
                    if(TextUtils.isEmpty(quantity)){
                        fuel.setError("Fuel qty. cannot be empty");
                    }
                    else if(TextUtils.isEmpty(amount)){
                        fexpense.setError("Amount cannot be empty");
                    }else {
                        extracts.put("time",time_text);
                        extracts.put("name","fuel");
                        extracts.put("meterno",meterno);
                        extracts.put("quantity",quantity);
                        extracts.put("type","fuel");
                        extracts.put("amount",amount);
                        extracts.put("remark",remark_text);
                        savedata(extracts);
                    }
                    break;
                }
                case 2: {
                    String source=servicename.getText().toString().trim();
                    String amount=serviceamount.getText().toString().trim();

                    if(TextUtils.isEmpty(source)){
                        servicename.setError("Name cannot be empty");
                    }else if(TextUtils.isEmpty(amount)){
                        serviceamount.setError("Amount cannot be empty");
                    }else {
                        extracts.put("time",time_text);
                        extracts.put("name",source);
                        extracts.put("meterno","");
                        extracts.put("quantity","");
                        extracts.put("type","service");
                        extracts.put("amount",amount);
                        extracts.put("remark",remark_text);
                        savedata(extracts);
                    }
                    break;
                }
                case 3: {
                    String source=loanname.getText().toString().trim();
                    String amount=loanamount.getText().toString().trim();

                    if(TextUtils.isEmpty(source)){
                        loanname.setError("Name cannot be empty");
                    }else if(TextUtils.isEmpty(amount)){
                        loanamount.setError("Amount cannot be empty");
                    }else {
                        extracts.put("time",time_text);
                        extracts.put("name",source);
                        extracts.put("meterno","");
                        extracts.put("quantity","");
                        extracts.put("type","loans and emi");
                        extracts.put("amount",amount);
                        extracts.put("remark",remark_text);
                        savedata(extracts);
                    }

                    break;
                }
                case 4: {
                    String source=othername.getText().toString().trim();
                    String amount=otheramount.getText().toString().trim();

                    if(TextUtils.isEmpty(source)){
                        othername.setError("Name cannot be empty");
                    }else if(TextUtils.isEmpty(amount)){
                        otheramount.setError("Amount cannot be empty");
                    }else {
                        extracts.put("time",time_text);
                        extracts.put("name",source);
                        extracts.put("meterno","");
                        extracts.put("quantity","");
                        extracts.put("type","other");
                        extracts.put("amount",amount);
                        extracts.put("remark",remark_text);
                        savedata(extracts);
                    }
                    break;
                }
            }



        });

    }
    /**
     * Adds acckey, vehicle and carId to the caller's map, giving ten keys, hands it to a
     * SetExpense task and returns at once; the outcome arrives later through onPostExecute.
     */
    public void savedata(HashMap<String,String> extracts){
        Log.e("##savedata",""+acckey+" "+data.getName()+" "+data.getVehicle()+" "+data.getCarId()+" "+
                extracts.get("time")+" "+extracts.get("name")+" "+extracts.get("meterno")+" "+extracts.get("quantity")
                +" "+extracts.get("type")+" "+extracts.get("amount")+" "+extracts.get("remark"));

        // The ip resource is joined directly to setexpense2, with no separator added here.
        String api = c.getString(R.string.ip) + "setexpense2";
        extracts.put("acckey",acckey);
        extracts.put("vehicle",data.getVehicle());
        extracts.put("carId",data.getCarId());

        // A new single-thread executor is made for each save and runs one task, so each valid tap
        // sends its own request.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new AddExpenseDialog.SetExpense(extracts,api));

    }
    /**
     * An inner class rather than a static one, so it can read authtoken and c and call dismiss on
     * the enclosing dialog.
     */
    public class SetExpense implements Runnable {
        JSONObject postData;
        String url;

        public SetExpense(Map<String, String> postData, String url) {
            super();
            // The map becomes a JSONObject, so every value is sent as a JSON string.
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Posts postData and reads the body only on status 200; any other status or any exception
         * leaves result null, which onPostExecute reports as failure.
         */
        private void doInBackground(String url_input) {
            String result = null;

            try {


                HttpURLConnection urlConnection;
                URL url = new URL(url_input);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The token goes as is into the authorization header; no scheme prefix is added
                // here.
                urlConnection.setRequestProperty("authorization", authtoken);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    // Getting the output stream opens the connection, so the later connect() call
                    // has no further effect.
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                urlConnection.connect();
                // This waits for the server's reply; Android throws on network calls made on the
                // main thread, so this work must stay on the executor.
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == 200) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Lines are joined without newlines, which leaves valid JSON intact because
                    // raw line breaks can only be whitespace between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = stringBuilder.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            }

            // Copied to an effectively final local so the lambda below can capture it.
            String finalResult = result;

            // Toasts and dismiss touch views, so the result is handed to the UI thread.
            c.runOnUiThread(() -> onPostExecute(finalResult));
        }



        /**
         * Success needs a body that parses as JSON, with status "success" and data.output.ok equal
         * to "1"; every other outcome shows the same failure toast and keeps the dialog open.
         */
        private void onPostExecute(String result) {
            //this method will be running on UI thread
            if (result == null || result.isEmpty()) {
                Toast.makeText(c, "Request unsuccessfull", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Objects.equals avoids a throw when status is missing, since opt returns null
                    // in that case.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        // A missing data or output object makes the next dereference throw, and
                        // the catch below turns that into the failure toast.
                        JSONObject childobject = jsonObject.optJSONObject("data");
                        JSONObject subchildobject = childobject.optJSONObject("output");
                        // optString turns a numeric ok of 1 into "1", so either form counts as
                        // success.
                        if (subchildobject.optString("ok").equals("1")) {
                            Toast.makeText(c, "Request successfull", Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else {
                            Toast.makeText(c, "Request unsuccessfull", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(c, "Request unsuccessfull", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(c, "Request unsuccessfull", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
