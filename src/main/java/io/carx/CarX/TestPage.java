/*
 * Fills a vehicle spinner from the server and requests parking schedule data whenever a spinner
 * row is picked. On create it reads the saved email, auth token and comma-separated phone list,
 * then starts DownloadNamesTask, whose result builds the spinner rows and a phone-to-driver-name
 * map. Picking a row starts GetParkingTask in mode 0 for all vehicles or mode 1 for one vehicle's
 * phone. Both tasks POST a JSON body with the saved token as the authorization header and return
 * the raw reply text to the main thread.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPage extends AppCompatActivity {
    ProgressDialog dialog;
    private Activity activity;
    Spinner namespin;
    /**
     * Spinner labels: either one "No Vehicles " row, or "All vehicles" followed by one "name
     * (vehicle)" row per server entry; rebuilt on each DownloadNamesTask result.
     */
    private ArrayList<String> namelist;
    /**
     * Maps each vehicle's mobile number to its driver name, used to relabel the selected row; a
     * repeated mobile keeps the last name seen.
     */
    private HashMap<String, String> drivers;
    String email,token,phone;
    /**
     * The saved "orgphones" value split on commas; even an empty saved value splits into a
     * one-element array, so phones[0] can be read.
     */
    String[] phones;
    /**
     * Spinner position last selected; 0 means all vehicles.
     */
    int namepos = 0;
    String date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testpage);
        getSupportActionBar().hide();
        activity = this;
        initComponent();
    }

    private void initComponent() {

        // Missing keys read as empty strings.
        SharedPreferences pref = getSharedPreferences("IDvalue", MODE_PRIVATE);
        email = pref.getString("UserEmail", "");
        token = pref.getString("AuthToken", "");
        String phonehere = pref.getString("orgphones", "");

        phones = phonehere.split(",");
        // The current vehicle defaults to the first listed phone until the spinner picks another.
        phone = phones[0];
        // The download starts before namespin is assigned, but its onPostExecute runs later on the
        // main thread, after initComponent has returned, so namespin is set by then.
        setDrivers();

        namespin = (Spinner)findViewById(R.id.namespinner);
        namespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is "All vehicles"; position p >= 1 reads phones[p - 1], as in
                // TripsFragment.onItemSelected. This relies on "orgphones" listing the vehicles in
                // row order.
                namepos = namespin.getSelectedItemPosition();
                // text1 is found among the spinner's child views, i.e. the row it currently shows,
                // so changing its text changes only what the closed spinner displays, not the
                // adapter list.
                TextView selectedTextView = (TextView) namespin.findViewById(R.id.text1);

                if(namepos == 0)
                {
                    getParkings(0, "");
                }
                else {
                    // For example, with orgphones "111,222", choosing position 2 sets phone to
                    // "222".
                    phone = phones[namepos - 1];
                    // Replaces the label with the driver name alone, dropping the "(vehicle)"
                    // part; a phone missing from drivers gives null, which a TextView shows as
                    // empty.
                    selectedTextView.setText(drivers.get(phone));
                    getParkings(1, phone);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button createbtn = (Button) findViewById(R.id.createbtn);
        createbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Sends email, mode and vehicle to getparkscheduler: from is 0 with an empty vehicle for all
     * vehicles, or 1 with one vehicle's phone.
     */
    private void getParkings(int from, String phone) {

        Map<String, String> parms = new HashMap<String, String>();
        parms.put("email", email);
        parms.put("mode", String.valueOf(from));
        parms.put("vehicle", phone);
        String url = getString(R.string.ip) + "getparkscheduler";
        new GetParkingTask(parms).execute(url);

    }

    /**
     * Posts the parameters as JSON and checks the reply for status "success" and a data.output
     * array.
     */
    public class GetParkingTask extends AsyncTask<String, String, String> {
        JSONObject postData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null map leaves postData null, and then no request body is written.
         */
        public GetParkingTask(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String httpUrl = params[0];
            URL url;
            StringBuilder response = null;
            try {
                url = new URL(httpUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The token is sent exactly as stored, with no scheme prefix.
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if (this.postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                // getOutputStream has already opened the connection when a body is written;
                // reading getInputStream sends the request and throws IOException for HTTP error
                // statuses.
                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(in);
                response = new StringBuilder();
                String line;
                // Lines are joined without their line breaks, which does not affect JSON parsing.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A failed request yields null, which onPostExecute skips.
                return null;
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            Log.e("RESULT%%", " " + results);
            if (results != null) {

                try {
                    final JSONObject obj = new JSONObject(results);
                    // opt returns null for a missing status, and Objects.equals compares that
                    // without throwing.
                    if (Objects.equals(obj.opt("status"), "success")) {

                        JSONObject datas = obj.optJSONObject("data");
                        JSONArray senAry = datas.optJSONArray("output");
                        if (senAry.length() == 0) {

                        } else {
                            for (int i = 0; i < senAry.length(); i++) {

                            }

                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks get_newvehicle_count for the user's vehicles; the spinner is filled when
     * DownloadNamesTask completes.
     */
    public void setDrivers() {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("email", email);
        String url = getString(R.string.ip) + "get_newvehicle_count";
        new DownloadNamesTask(parms).execute(url);
    }

    /**
     * Uses the same POST flow as GetParkingTask; its result rebuilds namelist and drivers and
     * resets the spinner adapter.
     */
    public class DownloadNamesTask extends AsyncTask<String, String, String> {
        JSONObject postData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public DownloadNamesTask(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String httpUrl = params[0];
            URL url;
            StringBuilder response = null;
            try {
                url = new URL(httpUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if (this.postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(in);
                response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String results) {

            // New collections on each result, so a repeated call does not append to old rows.
            namelist = new ArrayList<String>();
            drivers = new HashMap<String, String>();
            try {

                // A failed request still gets an adapter, holding a single "No Vehicles " row.
                if (results == null) {

                    namelist.add(0, "No Vehicles ");
                } else {
                    final JSONObject obj = new JSONObject(results);
                    // If status is not "success", namelist stays empty and the spinner gets an
                    // empty adapter.
                    if (Objects.equals(obj.opt("status"), "success")) {

                        JSONObject datas = obj.optJSONObject("data");
                        JSONArray senAry = datas.optJSONArray("output");
                        if (senAry.length() == 0) {

                            namelist.add(0, "No Vehicles ");

                        } else {
                            // "All vehicles" takes position 0, so server entry i sits at spinner
                            // position i + 1.
                            namelist.add("All vehicles");

                            for (int i = 0; i < senAry.length(); i++) {
                                JSONObject dynamic = senAry.getJSONObject(i);
                                String name = dynamic.optString("name");
                                String mobile = dynamic.optString("mobile");
                                String vehicle = dynamic.optString("vehicle");
                                // Keyed by mobile so the selection handler can find the driver
                                // from phones[namepos - 1].
                                drivers.put(mobile, name);
                                namelist.add(name + " (" + vehicle + ")");

                            }

                        }
                    }
                }
                ArrayAdapter<String> adapter;
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, namelist);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                namespin.setAdapter(adapter);// set the adapter to provide layout of rows and content
                // When the listener runs for position 0 it requests mode 0 parkings, even when the
                // only row reads "No Vehicles ".
                namespin.setSelection(0);

            } catch (JSONException e) {
                // A JSONException skips the adapter setup, so the spinner keeps whatever adapter
                // it had before.
                e.printStackTrace();
            }
        }
    }
}
