/*
 * Shows state-wide and district fuel prices by calling a backend in two chained requests per view,
 * first for petrol and then for diesel, and listing the merged results in a RecyclerView. Each
 * request is a Runnable that runs on a new single-thread executor, posts a JSON body of the stored
 * acckey plus a source link, and passes the response text back to the UI thread for parsing. The
 * state load builds priceList, stateList and the spinner's state names, and then starts the state
 * diesel request, which fills in diesel values by position and builds the spinner and list.
 * Picking a state from the spinner or tapping a state row starts the district petrol and diesel
 * pair, which replaces priceList and switches mode to 1. The mode, statefuelmode and isspinnerset
 * flags tie these paths together, and any empty, unparsable or failed response ends in the retry
 * dialog from setDialog.
 */
package io.carx.CarX.ui.FuelPricing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fuelPriceActivityfile extends AppCompatActivity {

    /**
     * Rebuilt by every initRecycler call, with the current priceList and mode passed to it.
     */
    fuelPriceAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Activity activity;
    /**
     * Progress dialog built in onCreate. It is shown by the request constructors and dismissed in
     * their onPostExecute.
     */
    AlertDialog dialog;
    /**
     * Source links for the selected state. They are taken from stateList when a state is picked
     * and are sent as the "link" value of the district requests.
     */
    String petrolurl;
    String dieselurl;
    /**
     * Name of the spinner item last selected. It is only written and logged here.
     */
    String state = "Karnataka";
    /**
     * Controls whether picking "All States" in the spinner reloads the state list. The state
     * diesel load clears it so that the spinner's first selection of position 0 does not start
     * another state load, and choosing a state in the spinner sets it again.
     */
    boolean statefuelmode = true;
    /**
     * Set once the spinner has its adapter. Later state loads then skip filling states, and the
     * spinner keeps the adapter it built from the first list.
     */
    boolean isspinnerset = false;
    Spinner dropdown;
    /**
     * 0 while the list shows states, 1 while it shows districts of one state. It decides whether
     * Back leaves the screen or returns to the state list, and whether row taps open a state.
     */
    int mode = 0;
    String email;
    String token;
    String acckey;
    /**
     * One row per list entry holding petrol and diesel figures. The petrol parse creates it and
     * the matching diesel parse fills it in.
     */
    ArrayList<fuelPriceModel> priceList;
    /**
     * State names with their petrol and diesel links, in the same order as the state rows. The
     * district loads leave it unchanged, so spinner positions and row taps can still look states
     * up after a district view replaces priceList.
     */
    ArrayList<StateLinkModel> stateList;
    /**
     * Spinner labels: "All States" at index 0, then the state names, so spinner position p refers
     * to stateList index p - 1.
     */
    List<String> states;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_price);
        // requireNonNull throws if the theme supplies no action bar, rather than failing later on
        // a null.
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = fuelPriceActivityfile.this;

        //Checks if internet connection is available
        Tools.getInternetState(this);

        // The progress layout is inflated without a parent because the AlertDialog below hosts it.
        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fuelPriceActivityfile.this);
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();

        // Runs after the dialog exists, because the first request's constructor shows it.
        initComponent();
    }

    @Override
    public void onBackPressed() {

        // In mode 0, Back leaves the screen. In the district view it resets the spinner to "All
        // States" and reloads the state-wide prices.
        if (mode == 0) {
            super.onBackPressed();
        } else {
            dropdown.setSelection(0);
            setPLinkdata();
        }
    }

    public void initComponent() {
        //Fetching user info stored in SharedPreferences
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = pref.getString("UserEmail", "");
        token = pref.getString("AuthToken", "");
        acckey = pref.getString("acckey", "");

        // Starts the load chain: state petrol, then state diesel, then spinner and list setup.
        setPLinkdata();


        //Back button
        ImageButton back = findViewById(R.id.closebtn);
        // Routes the close button through onBackPressed, so in the district view it goes back to
        // the state list instead of closing the screen.
        back.setOnClickListener((view) -> activity.onBackPressed());
    }

    private void setPLinkdata() {

        // Both state requests use the same endpoint and differ only in the "link" value that names
        // the page to read.
        String URL = activity.getString(R.string.ip) + "getstatefuelprice2";
        Log.e("stateresult", "output inside plinkdata " +URL);
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        params.put("link", "https://www.ndtv.com/fuel-prices/petrol-price-in-all-state");
        // Each call makes a new single-thread executor that runs only this one task, and the
        // executor is never shut down here.
        ExecutorService executorService2 = Executors.newSingleThreadExecutor();
        executorService2.execute(new CallStatePetrolPrice(params, URL));
    }

    /**
     * Called only after a successful state petrol parse, because its results are written into the
     * lists that parse created.
     */
    private void setDLinkdata() {
        Log.e("stateresult", "output ");
        String URL = activity.getString(R.string.ip) + "getstatefuelprice2";
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        params.put("link", "https://www.ndtv.com/fuel-prices/diesel-price-in-all-state");
        ExecutorService executorService3 = Executors.newSingleThreadExecutor();
        executorService3.execute(new CallStateDieselPrice(params, URL));
    }

    /**
     * Needs petrolurl to have been set from stateList before it is called. The district diesel
     * request follows once this response has been parsed.
     */
    private void getPFuel() {

        String URL = activity.getString(R.string.ip) + "getfuelprice2";
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        params.put("link", petrolurl);

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new CallPetrolPrice(params, URL));

    }

    private void getDFuel() {

        String URL = activity.getString(R.string.ip) + "getfuelprice2";
        Map<String, String> params = new HashMap<>();
        params.put("acckey", acckey);
        params.put("link", dieselurl);

        ExecutorService executorService1 = Executors.newSingleThreadExecutor();
        executorService1.execute(new CallDieselPrice(params, URL));

    }


    /**
     * Error prompt shown for an empty, failed or unparsable response. The exception catch only
     * logs errors from building or showing the dialog.
     */
    public void setDialog() {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.warning_vehi_dialog_alert))
                    .setMessage(getString(R.string.fuelprice_appnotresp))
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        Log.e("ching!!&#####", "onClick: ");
                        // finish() only marks the activity to close, so initComponent below still
                        // runs and starts a fresh state petrol request.
                        fuelPriceActivityfile.this.finish();
                        initComponent();
                    })
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> onBackPressed())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called after each state diesel load. The adapter is set only the first time, but the
     * listener is replaced on every call.
     */
    public void spinner() {
        dropdown = findViewById(R.id.spinner1);

        if (!isspinnerset) {
            // Uses the states list filled by the first state petrol parse, with "All States" as
            // item 0.
            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(activity, R.layout.spinner_item, states);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dropdown.setAdapter(adapter1);
            dropdown.setSelection(0);
            isspinnerset = true;
        }

        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                String selectedItem = dropdown.getSelectedItem().toString();
                // Selecting the position that is already selected does not change anything.
                // Selection changes through setSelection elsewhere can reach this listener again.
                dropdown.setSelection(position);
                state = selectedItem;

                // Position 0 is "All States". Any other position p maps to stateList index p - 1;
                // for example, position 3 reads the links of the third state row.
                if (position != 0) {
                    // Position 10 shows a toast and loads nothing. The toast uses the same message
                    // as a tap on the Delhi row.
                    if (position == 10) {
                        Toast.makeText(activity, activity.getString(R.string.fuelprice_pricesmindelhi), Toast.LENGTH_SHORT).show();
                    } else if (position - 1 < stateList.size()) {
                        petrolurl = stateList.get(position - 1).getPetrolURL();
                        dieselurl = stateList.get(position - 1).getDieselURL();
                        getPFuel();
                        // Lets a later return to "All States" reload the state-wide prices.
                        statefuelmode = true;
                    }
                } else {
                    // With the flag cleared by the state diesel load, the selection of position 0
                    // made while the spinner is set up does not trigger another state request.
                    if (statefuelmode) setPLinkdata();

                }

                Log.e("stateeeeeee!!!!!", "onItemSelected: " + state);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Rebuilds the layout manager and adapter on each call, so the list always shows the priceList
     * and mode current at that moment.
     */
    private void initRecycler() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new fuelPriceAdapter(activity, priceList, mode,
                model -> {
                    // Row taps act only on the state-wide list. District rows ignore them.
                    if (mode == 0) {
                        String districtName = model.getDistrictName();
                        // A state is found by comparing the row's name with each stateList name.
                        // The loop does not stop at the first match, so a repeated name would act
                        // once for each match.
                        for (int i = 0; i < stateList.size(); i++) {
                            if (districtName.equals(stateList.get(i).getStateName())) {
                                if (districtName.equals("Delhi")) {
                                    Toast.makeText(activity, activity.getString(R.string.fuelprice_pricesmindelhi), Toast.LENGTH_SHORT).show();
                                } else {
                                    petrolurl = stateList.get(i).getPetrolURL();
                                    dieselurl = stateList.get(i).getDieselURL();
                                    // Adds one to the index because spinner item 0 is "All
                                    // States". This keeps the spinner in step with the state shown
                                    // in the list.
                                    dropdown.setSelection(i + 1);
                                    getPFuel();
                                    // Cleared after setSelection, so the tap leaves the flag false
                                    // unless the spinner listener sets it again.
                                    statefuelmode = false;
                                }
                            }
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Loads petrol prices for all states. Its constructor runs on the calling UI thread and shows
     * the progress dialog before the background work starts.
     */
    public class CallStatePetrolPrice implements Runnable {

        public String url;
        private JSONObject postData;

        public CallStatePetrolPrice(Map<String, String> values, String URL) {
            if (values != null) {
                // The map becomes a JSON object such as {"acckey":"...","link":"..."}. A null map
                // sends an empty body.
                postData = new JSONObject(values);
            }
            this.url = URL;
            dialog.setMessage(activity.getString(R.string.fuelprice_lodprice));
            dialog.show();
        }

        @Override
        public void run() {
            final String result = doInBackground(url);
            // Parsing touches views and activity fields, so it is sent back to the main thread.
            activity.runOnUiThread(() -> onPostExecute(result));
        }

        /**
         * Returns the whole response body, or null when any IOException occurs, such as no network
         * or an error status.
         */
        private String doInBackground(String URL) {
            String result = null;
            HttpURLConnection connection;

            try {
                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);


                // The saved auth token goes in the authorization header as is, and the account key
                // goes in the JSON body.
                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }

                // After getOutputStream has already opened the connection, connect() does nothing.
                // getInputStream then sends the request and, for an error status, throws the
                // IOException caught below.
                connection.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                // readLine drops the line breaks, so a multi-line body is joined into one string,
                // which is still valid JSON.
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);


                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }

        private void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.e("stateresult", "output " + result);
            // All three lists are replaced before parsing, so a response that fails or is not
            // successful leaves them empty.
            stateList = new ArrayList<>();
            priceList = new ArrayList<>();
            states = new ArrayList<>();

            try {
                if (result != null && !result.equals("")) {
                    JSONObject obj1 = new JSONObject(result);
                    //result status
                    if (Objects.equals(obj1.opt("status"), "success")) {

                        JSONArray OutputArray = obj1.optJSONObject("data").optJSONArray("output");

                        String lowestpetrolPriceName = "";
                        // The minimum search starts at 999, so a price of 999 or more is never
                        // chosen. If every price is that high, the name stays empty and 999 is
                        // shown.
                        float lowestPetrolPrice = 999;

                        if (OutputArray != null && OutputArray.length() != 0) {
                            // The labels are gathered only until the spinner has been built once,
                            // so later reloads leave states empty.
                            if (!isspinnerset) {
                                states.add("All States");
                            }

                            for (int i = 0; i < OutputArray.length(); i++) {

                                JSONObject output = OutputArray.getJSONObject(i);
                                fuelPriceModel model = new fuelPriceModel();
                                StateLinkModel stateLinkModel = new StateLinkModel();

                                String name = output.optString("name");
                                String pprice = output.optString("price");
                                String pchange = output.optString("change");
                                String pupdate = output.optString("direction");
                                String link = output.optString("link");
                                // A missing price reads as "" through optString, and parseFloat
                                // then throws NumberFormatException, which is caught below and
                                // shows the retry dialog.
                                float check = Float.parseFloat(pprice);
                                // Strict less-than keeps the first state with the lowest price.
                                // For example, prices 102.5, 96.7 and 96.7 pick the second entry.
                                if (lowestPetrolPrice > check) {
                                    lowestPetrolPrice = check;
                                    lowestpetrolPriceName = name;
                                }

                                model.setDistrictName(name);
                                model.setPetrolPrice(pprice);
                                model.setPetrolChange(pchange);
                                model.setPetrolUpdate(pupdate);

                                stateLinkModel.setStateName(name);
                                stateLinkModel.setPetrolURL(link);

                                priceList.add(model);
                                // priceList and stateList gain entries at the same index, so index
                                // i refers to the same state in both lists.
                                stateList.add(stateLinkModel);

                                if (!isspinnerset) {
                                    states.add(name);
                                }
                            }
                            TextView namel = findViewById(R.id.cheapPName);
                            TextView namep = findViewById(R.id.cheapPPrice);
                            namel.setText(lowestpetrolPriceName);
                            // The cast to int drops the decimals without rounding, so 96.7 is
                            // shown as "96 ₹/L".
                            namep.setText(String.format("%s ₹/L", (int) lowestPetrolPrice));
                            // The diesel request starts only after the petrol lists exist, because
                            // its parse writes into them by index.
                            setDLinkdata();
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            setDialog();
                            Log.d("statepricepetrol", "No output");
                        }
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setDialog();
                    Log.d("statepricepetrol", "No output");
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setDialog();
            }

        }

    }

    /**
     * Loads diesel prices for all states and completes the state view. Its constructor shows no
     * dialog, so this step runs after the petrol parse has dismissed it.
     */
    public class CallStateDieselPrice implements Runnable {

        private final String url;
        private JSONObject postData;

        public CallStateDieselPrice(Map<String, String> values, String URL) {
            if (values != null) {
                postData = new JSONObject(values);
            }
            this.url = URL;
        }

        @Override
        public void run() {
            final String result = doInBackground(url);
            activity.runOnUiThread(() -> onPostExecute(result));
        }

        private String doInBackground(String URL) {
            String result = null;
            HttpURLConnection connection;

            try {

                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);


                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }

                connection.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);


                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }

        /**
         * Merges diesel values into the lists built by the state petrol parse, then builds the
         * spinner and the list.
         */
        private void onPostExecute(String result) {

            Log.e("stateresult", "output diesel " + result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if (result != null && !result.equals("")) {
                    JSONObject obj1 = new JSONObject(result);
                    //result status
                    if (Objects.equals(obj1.opt("status"), "success")) {

                        JSONArray OutputArray = obj1.optJSONObject("data").optJSONArray("output");

                        String lowestDieselPriceName = "";
                        // Same 999 starting ceiling as the petrol search, so only prices below it
                        // can become the cheapest.
                        float lowestDieselPrice = 999;

                        if (OutputArray != null && OutputArray.length() != 0) {
                            for (int i = 0; i < OutputArray.length(); i++) {

                                JSONObject output = OutputArray.getJSONObject(i);

                                String name = output.optString("name");
                                String dprice = output.optString("price");
                                String dchange = output.optString("change");
                                String dupdate = output.optString("direction");
                                String link = output.optString("link");

                                float check = Float.parseFloat(dprice);
                                if (lowestDieselPrice > check) {
                                    lowestDieselPrice = check;
                                    lowestDieselPriceName = name;
                                }

                                // Diesel entry i is written into row i and state i without
                                // comparing names, so the diesel response must list states in the
                                // same order as the petrol response and have no more entries than
                                // it.
                                priceList.get(i).setDieselPrice(dprice);
                                priceList.get(i).setDieselChange(dchange);
                                priceList.get(i).setDieselUpdate(dupdate);
                                stateList.get(i).setDieselURL(link);

                            }
                            // Cleared before spinner() so that the spinner's first selection of
                            // "All States" does not start the state chain again.
                            statefuelmode = false;
                            TextView namel = findViewById(R.id.cheapDName);
                            TextView namep = findViewById(R.id.cheapDPrice);
                            namel.setText(lowestDieselPriceName);
                            namep.setText(String.format("%s ₹/L", (int) lowestDieselPrice));
                            // spinner() must run before initRecycler, because row taps call
                            // dropdown.setSelection.
                            spinner();
                            mode = 0;
                            initRecycler();
                        } else {
                            setDialog();
                            Log.d("statepricediesel", "No output");
                        }
                    }

                } else {
                    Log.d("statepricediesel", "No output");
                    setDialog();
                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                setDialog();
            }

        }

    }

    /**
     * Loads petrol prices for the districts of the state in petrolurl. It shows the progress
     * dialog, which stays up until the diesel step finishes.
     */
    public class CallPetrolPrice implements Runnable {

        private final String url;
        private JSONObject postData;

        public CallPetrolPrice(Map<String, String> values, String URL) {
            if (values != null) {
                postData = new JSONObject(values);
            }
            this.url = URL;
            dialog.setMessage(activity.getString(R.string.fuelprice_lodprice));
            dialog.show();
        }

        @Override
        public void run() {
            final String result = doInBackground(url);
            activity.runOnUiThread(() -> onPostExecute(result));
        }

        private String doInBackground(String URL) {
            String result = null;
            HttpURLConnection connection;

            try {

                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);


                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }

                connection.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);


                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }

        private void onPostExecute(String result) {
            // Only priceList is replaced. stateList still holds the states, so the spinner
            // positions stay valid while districts are shown.
            priceList = new ArrayList<>();
            try {
                if (result != null && !result.equals("")) {
                    JSONObject obj1 = new JSONObject(result);
                    //result status
                    if (Objects.equals(obj1.opt("status"), "success")) {

                        JSONArray OutputArray = obj1.optJSONObject("data").optJSONArray("output");

                        String lowestpetrolPriceName = "";
                        float lowestPetrolPrice = 999;

                        if (OutputArray != null && OutputArray.length() != 0) {
                            for (int i = 0; i < OutputArray.length(); i++) {

                                JSONObject output = OutputArray.getJSONObject(i);
                                fuelPriceModel model = new fuelPriceModel();

                                String name = output.optString("name");
                                String pprice = output.optString("price");
                                String pchange = output.optString("change");
                                String pupdate = output.optString("direction");
                                // Same parse rule as the state load: an empty or non-numeric price
                                // throws, and the catch shows the retry dialog.
                                float check = Float.parseFloat(pprice);
                                if (lowestPetrolPrice > check) {
                                    lowestPetrolPrice = check;
                                    lowestpetrolPriceName = name;
                                }

                                model.setDistrictName(name);
                                model.setPetrolPrice(pprice);
                                model.setPetrolChange(pchange);
                                model.setPetrolUpdate(pupdate);

                                priceList.add(model);


                            }
                            TextView namel = findViewById(R.id.cheapPName);
                            TextView namep = findViewById(R.id.cheapPPrice);
                            namel.setText(lowestpetrolPriceName);
                            namep.setText(String.format("%s ₹/L", (int) lowestPetrolPrice));
                            // The dialog is not dismissed on success, so it stays visible through
                            // the district diesel request.
                            getDFuel();

                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            setDialog();
                            Log.d("pricepetrol", "No output");
                        }
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setDialog();
                    Log.d("pricepetrol", "No output");
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setDialog();
            }

        }

    }

    /**
     * Loads diesel prices for the selected state's districts, then shows the merged district list.
     */
    public class CallDieselPrice implements Runnable {

        private final String url;
        private JSONObject postData;

        public CallDieselPrice(Map<String, String> values, String URL) {
            if (values != null) {
                postData = new JSONObject(values);
            }
            this.url = URL;
            dialog.setMessage(activity.getString(R.string.fuelprice_lodprice));
            // The dialog is usually still showing from the petrol step, so showing it again only
            // refreshes its message.
            dialog.show();
        }

        @Override
        public void run() {
            final String result = doInBackground(url);
            activity.runOnUiThread(() -> onPostExecute(result));
        }

        private String doInBackground(String URL) {
            String result = null;
            HttpURLConnection connection;

            try {

                URL url = new URL(URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);


                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }

                connection.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());

                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);


                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }

        private void onPostExecute(String result) {

            // Dismissed first, so every outcome below leaves the progress dialog closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if (result != null && !result.equals("")) {
                    JSONObject obj1 = new JSONObject(result);
                    //result status
                    if (Objects.equals(obj1.opt("status"), "success")) {

                        JSONArray OutputArray = obj1.optJSONObject("data").optJSONArray("output");

                        String lowestDieselPriceName = "";
                        float lowestDieselPrice = 999;

                        if (OutputArray != null && OutputArray.length() != 0) {
                            for (int i = 0; i < OutputArray.length(); i++) {

                                JSONObject output = OutputArray.getJSONObject(i);

                                String name = output.optString("name");
                                String dprice = output.optString("price");
                                String dchange = output.optString("change");
                                String dupdate = output.optString("direction");

                                float check = Float.parseFloat(dprice);
                                if (lowestDieselPrice > check) {
                                    lowestDieselPrice = check;
                                    lowestDieselPriceName = name;
                                }
                                // Diesel values are copied only when the district name at the same
                                // index matches. Rows whose names differ keep no diesel values,
                                // with no search by name.
                                if (priceList.get(i).getDistrictName().equals(name)) {
                                    priceList.get(i).setDieselPrice(dprice);
                                    priceList.get(i).setDieselChange(dchange);
                                    priceList.get(i).setDieselUpdate(dupdate);
                                }
                            }
                            TextView namel = findViewById(R.id.cheapDName);
                            TextView namep = findViewById(R.id.cheapDPrice);
                            namel.setText(lowestDieselPriceName);
                            namep.setText(String.format("%s ₹/L", (int) lowestDieselPrice));
                            // Mode 1 makes rows ignore taps and makes Back return to the state
                            // list.
                            mode = 1;
                            initRecycler();

                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            setDialog();
                            Log.d("pricepetrol", "No output");
                        }
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setDialog();
                    Log.d("pricepetrol", "No output");
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setDialog();
            }

        }

    }

}
