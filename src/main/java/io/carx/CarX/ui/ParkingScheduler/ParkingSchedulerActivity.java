/*
 * Shows the user's parking schedules, filtered by vehicle. On start it reads saved account values
 * from SharedPreferences and posts to a vehicle-list endpoint. The reply fills a spinner whose
 * first entry is a header. Choosing an entry fetches schedules for every vehicle (mode 0) or for
 * one car (mode 1), and the create button refetches with the current filter when its dialog
 * closes. Both requests run on a fresh single-thread executor, post a JSON body built from a
 * string map with the saved token in an authorization header, and hand the raw reply text back to
 * the UI thread. The tasks share the fields vehicleArray, namelist, carid and the progress dialog
 * with the activity.
 */
package io.carx.CarX.ui.ParkingScheduler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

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
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSchedulerActivity extends AppCompatActivity {

    /**
     * Kept so the inner tasks can post results to the UI thread and pass a Context to adapters and
     * dialogs.
     */
    private Activity activity;
    /**
     * Split from a comma-separated preference; here only its length is logged.
     */
    String[] phones;
    /**
     * carid is null while the header entry is selected, otherwise it holds the selected car's id,
     * which the create dialog's dismiss listener reuses.
     */
    String email,token,acckey,carid;
    /**
     * Deserialized from the "myvehicles" preference when the screen starts.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Filled by DownloadNamesTask in server order, so index i matches spinner position i + 1; it
     * stays null until a success reply with at least one vehicle arrives.
     */
    ArrayList<vehicle_model> vehicleArray;
    /**
     * Single progress dialog shown by each GetParkingTask constructor and dismissed in its
     * onPostExecute.
     */
    AlertDialog dialog;
    Spinner namespin;

    /**
     * Spinner labels, rebuilt from scratch on every vehicle-list reply.
     */
    private ArrayList<String> namelist;
    int namepos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_scheduler);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;

        // The progress dialog is built once from its layout and reused for every schedule fetch.
        View layout = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        dialog = builder.create();
        initComponent();
    }

    private void initComponent() {
        // All account values come from the private "IDvalue" preferences; missing keys fall back
        // to empty strings.
        SharedPreferences shared = getSharedPreferences("IDvalue", MODE_PRIVATE);
        email = (shared.getString("UserEmail", ""));
        token = (shared.getString("AuthToken", ""));
        acckey = (shared.getString("acckey", ""));
        phones = shared.getString("orgphones","").split(",");

        String json = shared.getString("myvehicles", "");
        Gson gson = new Gson();
        // TypeToken keeps the generic element type so Gson builds vehicledetails_output_model
        // items, not plain maps.
        allvehicles = gson.fromJson(json, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());

        Log.e("PHONES", String.valueOf(phones.length));

        ImageView backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(view -> onBackPressed());
        // The download runs on another thread and delivers its reply through runOnUiThread, which
        // runs after this method finishes, so namespin below is assigned before the reply uses it.
        setDrivers();

        namespin = findViewById(R.id.namespinner);
        namespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                namepos = i;
                // Writes the chosen label into the text1 view inside the spinner's closed display.
                TextView txt_id = (namespin.findViewById(R.id.text1));
                txt_id.setText(namelist.get(i));

                // Position 0 is "All vehicles"; the rest map to vehicleArray, the server's list
                if(namepos == 0){
                    carid = null;
                    getParkings(0, "");

                }else{
                    // Offset by one because of the header entry. The id comes from the list the
                    // server returned, which also fills the spinner.
                    carid = String.valueOf(vehicleArray.get(namepos - 1).getCarId());
                    getParkings(1, carid);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ExtendedFloatingActionButton createbtn = findViewById(R.id.createbtn);
        createbtn.setOnClickListener(v -> {
            // The dialog receives the same vehicleArray that backs the spinner.
            CreateSchedulerDialog dialog = new CreateSchedulerDialog(activity, vehicleArray);
            dialog.show();
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.mytransparent);
            // After creating a schedule, reload with whichever filter is active, the one car if
            // carid is set and otherwise all vehicles.
            dialog.setOnDismissListener(dialog1 -> {
                if(carid != null){
                    getParkings(1, carid);
                }else{
                    getParkings(0,"");
                }
                dialog1.dismiss();
            });

        });

    }
    /**
     * Starts the vehicle-list download that fills namelist, vehicleArray and the spinner.
     */
    public void setDrivers() {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("acckey", acckey);
        String url = getString(R.string.ip) + "get_newvehicle_count2";
        // Each call creates a new single-thread executor to run one task.
        Executors.newSingleThreadExecutor().execute(new DownloadNamesTask(stringMap, url));
    }

    /**
     * mode 0 asks for every schedule with an empty carId, and mode 1 for one car's schedules. For
     * example, spinner position 2 maps to vehicleArray index 1, giving mode 1 with that car's id.
     */
    private void getParkings(int mode, String carid) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("acckey", acckey);
        stringMap.put("mode", String.valueOf(mode));
        stringMap.put("carId", carid);
        String url = getString(R.string.ip) + "getparkscheduler2";
        Executors.newSingleThreadExecutor().execute(new GetParkingTask(stringMap, url));
    }


    /**
     * Fetches the account's vehicles and turns the reply into spinner labels plus vehicle_model
     * entries.
     */
    public class DownloadNamesTask implements Runnable {
        String url;
        JSONObject postData;

        /**
         * When params is null, both url and postData stay null.
         */
        public DownloadNamesTask(Map<String, String> params, String url) {
            if (params != null) {
                this.postData = new JSONObject(params);
                this.url = url;
            }
        }

        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String requestUrl) {
            String response;
            try {
                URL url = new URL(requestUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The saved auth token goes out as the authorization header and the body as JSON.
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                // The JSON body is written only when params were given to the constructor.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                conn.connect();

                StringBuilder sb = new StringBuilder();
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String line;
                // Lines are joined without separators, which is enough for parsing a JSON reply.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            final String result = response;
            // Spinner and adapter changes must happen on the main thread, so the result is handed
            // over there.
            activity.runOnUiThread(() -> onPostExecute(result));
         }

        private void onPostExecute(String result) {
            // A new list replaces the old one, so the spinner never shows labels from an earlier
            // reply.
            namelist = new ArrayList<>();
            try {
                if (result == null) {
                    namelist.add(0, "No Vehicles ");
                } else {
                    JSONObject responseObj = new JSONObject(result);
                    Object status = responseObj.opt("status");
                    // If status is anything but "success", namelist stays empty and the spinner
                    // gets an adapter with no entries.
                    if (Objects.equals(status, "success")) {
                        JSONObject dataObj = responseObj.optJSONObject("data");
                        JSONArray outArray = dataObj.optJSONArray("output");

                        if (outArray.length() == 0) {
                            namelist.add(0, "No Vehicles ");
                        } else {

                            // Header first, then one label per vehicle, so namelist is always one
                            // longer than vehicleArray. With 3 vehicles it holds 4 labels, and
                            // position 3 maps to vehicleArray index 2.
                            namelist.add("All vehicles");
                            vehicleArray = new ArrayList<>();
                            for (int i = 0; i < outArray.length(); i++) {
                                JSONObject obj = outArray.getJSONObject(i);
                                String carname = (obj.optString("name"));
                                // This local carid hides the activity field of the same name; the
                                // field is not changed here.
                                String carid = (obj.optString("carId"));
                                String vehicle = (obj.optString("vehicle"));
                                // The spinner shows the "vehicle" value, not "name".
                                namelist.add(vehicle);
                                vehicle_model vehicleModel = new vehicle_model();
                                vehicleModel.setCarId(carid);
                                vehicleModel.setName(carname);
                                vehicleModel.setVehicle(vehicle);
                                vehicleArray.add(vehicleModel);

                            }

                        }
                    }
                }
                // spinner_item styles the closed spinner, and the platform layout styles the
                // dropdown rows.
                ArrayAdapter<String> adapter = new ArrayAdapter<>
                        (activity, R.layout.spinner_item, namelist);
                adapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
               namespin.setAdapter(adapter);
                namespin.setSelection(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the schedules for the current filter and shows them in the RecyclerView.
     */
    public class GetParkingTask implements Runnable {
        String url;
        JSONObject postData;

        /**
         * Runs on the calling thread, so the progress dialog appears before the executor starts
         * run.
         */
        public GetParkingTask(Map<String, String> params, String url) {
            if (params != null) {
                this.postData = new JSONObject(params);
                this.url = url;
            }
            dialog.setMessage(getString(R.string.parkschedular_fetchingdata));
            dialog.setCancelable(false);
            dialog.show();
        }

        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String requestUrl) {
            String response;
            try {
                URL url = new URL(requestUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                conn.connect();

                StringBuilder sb = new StringBuilder();
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            final String result = response;
            // The list, the dialog and the error view may only be touched on the main thread.
            activity.runOnUiThread(() -> onPostExecute(result));
        }

        private void onPostExecute(String result) {
            Log.e("RESULT%%", " "+result);
            ArrayList<Parkings_model> parkingsmodel = new ArrayList<>();
            TextView errormessage = findViewById(R.id.errormessage);
            // The progress dialog is closed first, whatever the outcome.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // On a network failure the error text appears and the existing list stays in
                // place.
                if (result == null) {
                    errormessage.setVisibility(View.VISIBLE);
                } else {
                    JSONObject responseObj = new JSONObject(result);
                    Object status = responseObj.opt("status");
                    // A non-success status leaves both the list and the error text as they were.
                    if (Objects.equals(status, "success")) {
                        JSONObject dataObj = responseObj.optJSONObject("data");
                        JSONArray outArray = dataObj.optJSONArray("output");

                        // An empty output shows the error text, and the adapter set below then
                        // clears any earlier rows.
                        if (outArray.length() == 0) {
                            errormessage.setVisibility(View.VISIBLE);
                        } else {
                            errormessage.setVisibility(View.GONE);

                            for (int i = 0; i < outArray.length(); i++) {
                                JSONObject obj = outArray.optJSONObject(i);
                               Parkings_model parkings_model = new Parkings_model();
                               parkings_model.setId(obj.optString("_id"));
                               parkings_model.setName(obj.optString("name"));
                               // The opt getters fall back to 0 or null when a field is missing,
                               // so a partial record still yields an item.
                               parkings_model.setLoop(obj.optInt("loop"));
                               parkings_model.setDays(obj.optJSONArray("days"));
                               parkings_model.setVehicles(obj.optJSONArray("vehicles"));
                               parkings_model.setActive(obj.optInt("active"));
                               parkings_model.setStarttime(obj.optLong("starttime"));
                               parkings_model.setEndtime(obj.optLong("endtime"));
                               parkingsmodel.add(parkings_model);
                            }

                        }
                        // A new layout manager and adapter replace the previous ones on each
                        // successful reply, and vehicleArray goes along to the adapter.
                        RecyclerView recyclerView = findViewById(R.id.parking_recycle);
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        recyclerView.setAdapter(new ParkingScheduler_Adapter(activity,parkingsmodel, vehicleArray));

                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is treated like a failed request and shows the error text.
                errormessage.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }

    }
}
