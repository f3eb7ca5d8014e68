/*
 * Collects a vehicle's and driver's details from a form and sends them, together with account
 * values saved in shared preferences, as a JSON POST to a fixed endpoint. The add button's click
 * handler checks the text fields and builds a string map, which AddVehicleTask turns into the
 * request body. The task shows a progress dialog, sends the request off the main thread, and hands
 * back the response text only for HTTP 200. onPostExecute then parses the reply and opens a
 * MessageDialog for success or failure, with a text-scanning fallback when the body is not valid
 * JSON.
 */
package io.carx.CarX;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewVehicle extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds this activity. It is assigned in onCreate, and AddVehicleTask builds its
     * ProgressDialog from it when the task object is created, so it must be set before any task
     * exists.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_vehicle);
        getSupportActionBar().hide();
        context=this;
        // These views are locals rather than fields because the click listener below captures
        // them, so they must stay effectively final.
        EditText imeino=findViewById(R.id.imeino);
        EditText mobileno=findViewById(R.id.phoneno);
        EditText vehicleno=findViewById(R.id.vehicleno);
        EditText drivername=findViewById(R.id.drivername);
        EditText manufacturer=findViewById(R.id.manufacturer);
        Spinner vtype=findViewById(R.id.vehicle);
        EditText modelno=findViewById(R.id.modelno);
        Spinner fueltype=findViewById(R.id.fueltype);

        // The activity listens to both spinners, but its callbacks are empty. The chosen labels
        // are only read through getSelectedItem when the add button is pressed.
        vtype.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        String[] categories = new String[]{
                "Car",
                "Bus",
                "Truck",
                "Bike",
                "Ambulance",
                "Person",
                "Other"
        };
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        vtype.setAdapter(dataAdapter);

        fueltype.setOnItemSelectedListener(this);

        // The selected fuel label is sent unchanged as the "fuel" value. With a non-empty adapter
        // the spinner starts on its first entry, so "Diesel" is sent unless the user picks
        // another.
        String[] fuelcat=new String[]{
            "Diesel",
            "Petrol",
            "CNG"
        };

        ArrayAdapter<String> dataAdapterFuel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fuelcat);
        // Drop down layout style - list view with radio button
        dataAdapterFuel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        fueltype.setAdapter(dataAdapterFuel);

        Button addveh=findViewById(R.id.add);
        addveh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every text value is trimmed, so a field holding only spaces counts as empty in
                // the checks below.
                String IMEI = imeino.getText().toString().trim();
                String MobileNo = mobileno.getText().toString().trim();
                String VehicleNo = vehicleno.getText().toString().trim();
                String DriverName=drivername.getText().toString().trim();
                String Manufacturer=manufacturer.getText().toString().trim();
                String Vehicle=vtype.getSelectedItem().toString().trim();
                String Model=modelno.getText().toString().trim();
                String Fuel=fueltype.getSelectedItem().toString().trim();

                // Account values come from the "IDvalue" preferences. A missing key becomes an
                // empty string and is sent as is, because these values are never checked.
                SharedPreferences prefs = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                String email=prefs.getString("UserEmail","");
                String org_name=prefs.getString("UserName","");
                String org_key=prefs.getString("acckey","");

                Log.d("adveh",Vehicle+" "+Fuel);

                // The fields are checked in form order, and the handler returns at the first empty
                // one, so only that field is marked. For example, if both IMEI and mobile number
                // are blank, only the IMEI field shows an error. Nothing is sent until all six
                // text fields are filled.
                if (TextUtils.isEmpty(IMEI)) {
                    imeino.setError("IMEI no cannot be empty!");
                    return;
                }
                else{
                    if (TextUtils.isEmpty(MobileNo)) {
                        mobileno.setError("Mobile no cannot be empty!");
                        return;
                    }
                    else {
                        if (TextUtils.isEmpty(VehicleNo)) {
                            vehicleno.setError("Vehicle no cannot be empty!");
                            return;
                        }
                        else{
                            if (TextUtils.isEmpty(DriverName)) {
                                drivername.setError("Driver name cannot be empty!");
                                return;
                            }
                            else{
                                if (TextUtils.isEmpty(Manufacturer)) {
                                    manufacturer.setError("Manufacturer cannot be empty!");
                                    return;
                                }
                                else{
                                    if (TextUtils.isEmpty(Model)) {
                                        modelno.setError("Model no cannot be empty!");
                                        return;
                                    }
                                    else{
                                        // The map keys become the JSON field names of the request
                                        // body, one entry for each of the eleven values.
                                        Map<String,String> map=new HashMap<>();
                                        map.put("email",email);
                                        map.put("org_name",org_name);
                                        map.put("org_key",org_key);
                                        map.put("imei",IMEI);
                                        map.put("mobile",MobileNo);
                                        map.put("vehicle",VehicleNo);
                                        map.put("name",DriverName);
                                        map.put("manufacturer",Manufacturer);
                                        map.put("vehicletype",Vehicle);
                                        map.put("model",Model);
                                        map.put("fuel",Fuel);
                                        // A new task is created on every click because an
                                        // AsyncTask instance can be executed only once. The URL
                                        // reaches doInBackground as strings[0].
                                        new AddVehicleTask(map).execute("https://fleet-tracker.example/app/addvehicle");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        ImageView backbtn=findViewById(R.id.backbutton);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Selection changes need no handling, since the values are read only at submit time.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The class is inner rather than static so that onPostExecute can reach the activity's
     * onBackPressed, getResources and the context field.
     */
    public class AddVehicleTask extends AsyncTask<String, String, String>{

        final ProgressDialog dialog = new ProgressDialog(context);
        JSONObject postData;
        /**
         * With a null map, postData stays null and the request is sent without a body.
         */
        public AddVehicleTask(Map<String, String> map) {
            if (map != null){
                postData = new JSONObject(map);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                if ( postData != null){
                    // Getting the output stream already opens the connection, so the connect()
                    // call below is ignored in that case. It only opens the connection when there
                    // is no body.
                    OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
                    osw.write(postData.toString());
                    osw.flush();
                }
                connection.connect();
                int status= connection.getResponseCode();

                if (status==200){
                    BufferedReader bReader=new BufferedReader(new InputStreamReader(connection.getInputStream()) );
                    String line = null;
                    StringBuilder sb= new StringBuilder();

                    // Lines are joined without separators. This does not matter for the JSON parse
                    // in onPostExecute.
                    while( (line = bReader.readLine() ) != null){
                        sb.append(line);
                    }
                    line=sb.toString();
                    return line;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The progress dialog is dismissed before any branch, so it is cleared whether the
            // request succeeded or failed.
            dialog.dismiss();

            if (result == null || result.isEmpty()){
                Toast.makeText(AddNewVehicle.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
            else{
                Log.d("LOggerhbah",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" falls into the failure branch.
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    Log.d("logmessage", status + " " + message);
                    if (status.equals("success")) {
                        MessageDialog messagecustom=new MessageDialog(AddNewVehicle.this);
                        // show() must come before findViewById, because MessageDialog sets its
                        // layout only in onCreate, which runs on the first show.
                        messagecustom.show();
                        messagecustom.setCancelable(false);
                        messagecustom.setCanceledOnTouchOutside(false);
                        TextView messagetext=messagecustom.findViewById(R.id.messagetext);
                        messagetext.setText("Request successful.\nVehicle added to your account.");
                        LinearLayout okbtn=messagecustom.findViewById(R.id.okaybtn);
                        // This replaces the dismiss listener that MessageDialog sets itself, so
                        // pressing OK leaves this screen instead of only closing the dialog.
                        okbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        });

                    } else {
                        // The failure dialog keeps MessageDialog's own dismiss handler, so the
                        // user stays on the form to try again. Only the button colour and icon
                        // change.
                        MessageDialog messagecustom=new MessageDialog(AddNewVehicle.this);
                        messagecustom.show();
                        messagecustom.setCancelable(false);
                        messagecustom.setCanceledOnTouchOutside(false);
                        TextView messagetext=messagecustom.findViewById(R.id.messagetext);
                        messagetext.setText("Request unsuccessful.\nPlease try again.");
                        LinearLayout okbtn=messagecustom.findViewById(R.id.okaybtn);
                        okbtn.setBackgroundColor(getResources().getColor(R.color.red_300));
                        ImageView imgview=messagecustom.findViewById(R.id.messageicon);
                        imgview.setImageDrawable(getResources().getDrawable(R.drawable.cancel));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Fallback for a non-JSON body. It takes the text between "message":" (11
                    // characters) and the first "}. For example, {"status":"x","message":"Bad
                    // IMEI"} gives Bad IMEI. Without both markers a generic error is shown.
                    int start = result.indexOf("\"message\":\"");
                    int end = result.indexOf("\"}");
                    // This check also rejects a "} that comes before the message value. For
                    // example, with start at 20 the text begins at 31. An end of -1 or 25 shows
                    // the toast, while an end of exactly 31 yields an empty message.
                    if (start < 0 || end < start + 11) {
                        Toast.makeText(AddNewVehicle.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String substring = result.substring(start + 11, end);
                    Log.d("substring@@", substring);
                    // The dialog is styled like the unsuccessful branch but shows the text taken
                    // from the server's reply.
                    MessageDialog messagecustom=new MessageDialog(AddNewVehicle.this);
                    messagecustom.show();
                    messagecustom.setCancelable(false);
                    messagecustom.setCanceledOnTouchOutside(false);
                    TextView messagetext=messagecustom.findViewById(R.id.messagetext);
                    messagetext.setText(substring);
                    LinearLayout okbtn=messagecustom.findViewById(R.id.okaybtn);
                    okbtn.setBackgroundColor(getResources().getColor(R.color.red_300));
                    ImageView imgview=messagecustom.findViewById(R.id.messageicon);
                    imgview.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
                }
            }
        }
    }
}
