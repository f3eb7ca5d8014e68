/*
 * Shows the signed-in user's purchase history in a list loaded from the server with a JSON POST.
 * onCreate builds the screen and calls initComponent. initComponent reads the email, auth token
 * and account key from the "IDvalue" preferences, then calls fetchHistory, which hands a FetchTask
 * to a new single-thread executor. The task posts {"acckey": ...} with the token in the
 * authorization header on that background thread. It then returns to the UI thread and either
 * turns the "output" array into model_history rows for a HistoryAdapter or shows the
 * historymessage card when there is nothing to list. A click reported by the adapter recreates the
 * activity, which runs the whole load again.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;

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
import org.json.JSONObject;

/**
 * The activity implements AdapterListener because handleNetworkResult registers it as the
 * adapter's listener, so list clicks reach onButtonClick here.
 */
public class OrderHistory extends AppCompatActivity implements HistoryAdapter.AdapterListener{
    /**
     * These are filled from shared preferences in initComponent. The token becomes the
     * authorization header and acckey is the only request field; a missing key reads as an empty
     * string.
     */
    String email, token, acckey;
    AlertDialog dialog;
    Activity activity;
    /**
     * This is assigned in initComponent before fetchHistory runs, so it is already set when
     * handleNetworkResult gives it a layout manager.
     */
    private RecyclerView history_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history);
        // requireNonNull throws if the theme provides no action bar, because hide() is called on
        // it directly.
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        Tools.getInternetState(this);
        View view = this.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        dialog = builder.create();
        // initComponent returns as soon as the request is handed to the executor, so the back
        // button is wired without waiting for the network.
        initComponent();
        ImageView backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(View -> onBackPressed());
    }

    @Override
    public void onButtonClick() {
        // recreate() tears the activity down and runs onCreate again. The history is therefore
        // re-read from preferences and fetched anew, not updated in place.
        recreate();
    }


    public void initComponent(){
        history_list = findViewById(R.id.history_list);

        // An empty acckey or token read here is still sent as is, and no check is made before the
        // request.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = sharedPreferences.getString("UserEmail", "");
        token = sharedPreferences.getString("AuthToken", "");
        acckey = sharedPreferences.getString("acckey","");
        fetchHistory();
    }



    /**
     * Each instance performs one request. The constructor runs on the calling UI thread and shows
     * a progress dialog, run() does the I/O on the executor thread, and the dialog is dismissed
     * only after the result has been applied on the UI thread.
     */
    public class FetchTask implements Runnable {
        private final String baseUrl;
        private JSONObject jsonObject_data;
        final AlertDialog dialog;

        public FetchTask(Map<String, String> map, String filePath) {


            // With a null map no body is written and the POST goes out empty.
            if (map != null) {
                jsonObject_data = new JSONObject(map);
            }
            baseUrl = filePath;
            View view = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            dialog = builder.create();
            // The dialog is shown in the constructor because fetchHistory calls it on the UI
            // thread, while run() executes on the executor thread.
            dialog.setMessage(getString(R.string.newvehfrg_loading));
            dialog.show();
        }

        @Override
        public void run() {
            String result = doInBackground();
            // Views may only be touched on the UI thread, so parsing and visibility changes are
            // posted there. Dismissing after handling keeps the spinner visible until the list is
            // filled.
            activity.runOnUiThread(() -> {
                handleNetworkResult(result); // Handle the network result here
                dialog.dismiss();
            });
        }

        private String doInBackground() {
            // result stays null after any IOException, including a status of 400 or above, which
            // getInputStream reports by throwing. handleNetworkResult treats null as no history.
            String result = null;
            try {
                URL url = new URL(baseUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("authorization", token);

                // The body must be written before getInputStream sends the request and reads the
                // reply. Flushing makes sure the JSON reaches the connection first.
                if (jsonObject_data != null) {
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(jsonObject_data.toString());
                    out.flush();
                }

                connection.connect();
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder buffer = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line reply is joined into one string,
                // which JSON parsing accepts.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }


        private void handleNetworkResult(String result) {
            // This method is called on the main thread after the network request is completed
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            // This uses the field set in initComponent; the lookup two lines below finds the same
            // view by its id.
            history_list.setLayoutManager(linearLayoutManager);
            CardView historymessage= findViewById(R.id.historymessage);
            RecyclerView history_list = findViewById(R.id.history_list);
            try {
                if (result != null) {
                    if(!result.isEmpty() ){
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the exact string "success" continues. Any other status, or a reply
                        // with no status key, falls through to the message card.
                        if (Objects.equals(jsonObject.opt("status"), "success")){
                            JSONObject date1 = jsonObject.optJSONObject("data");
                            assert date1 != null;
                            JSONArray output_new = date1.optJSONArray("output");
                            // For example, {"status":"success","data":{"output":[]}} has length 0
                            // and shows the message card, while an output array with three objects
                            // yields three rows.
                            if (output_new !=null && output_new.length()!=0) {
                                history_list.setVisibility(View.VISIBLE);
                                historymessage.setVisibility(View.GONE);
                                ArrayList<model_history> arraylist = new ArrayList<>();
                                for (int i = 0; i < output_new.length(); i++) {
                                    JSONObject jsonObject1 = output_new.getJSONObject(i);
                                    // optString gives an empty string for a missing key, so absent
                                    // fields appear blank instead of raising an error.
                                    String title = jsonObject1.optString("title");
                                    String price = jsonObject1.optString("price");
                                    String time = jsonObject1.optString("time");
                                    String status = jsonObject1.optString("status");
                                    String payid = jsonObject1.optString("payId");
                                    String imageid = jsonObject1.optString("imageid");
                                    String product_type = jsonObject1.optString("product_type");
                                    String address = jsonObject1.optString("address");
                                    String address_name = jsonObject1.optString("address_name");
                                    String address_phone = jsonObject1.optString("address_phone");

                                    // optJSONArray yields null when carId is missing or not an
                                    // array, and that null is stored on the model unchanged.
                                    JSONArray arr1 = jsonObject1.optJSONArray("carId");
                                    model_history historymodel = new model_history();

                                    historymodel.setItem(title);
                                    historymodel.setPrice(price);
                                    historymodel.setTime(time);
                                    historymodel.setStatus(status);
                                    historymodel.setPayid(payid);
                                    historymodel.setImageid(imageid);
                                    historymodel.setProduct_type(product_type);
                                    historymodel.setAddress(address);
                                    historymodel.setAddress_name(address_name);
                                    historymodel.setAddress_phone(address_phone);
                                    historymodel.setCarId(arr1);
                                    arraylist.add(historymodel);
                                }
                                HistoryAdapter adapter = new HistoryAdapter(activity.getBaseContext(), arraylist,activity);
                                // The cast holds because activity is this OrderHistory, which
                                // implements AdapterListener; it routes the adapter's clicks to
                                // onButtonClick.
                                adapter.setListener((HistoryAdapter.AdapterListener) activity);
                                history_list.setAdapter(adapter);
                            } else {
                                historymessage.setVisibility(View.VISIBLE);
                                history_list.setVisibility(View.GONE);
                            }
                        }else{
                            historymessage.setVisibility(View.VISIBLE);
                            history_list.setVisibility(View.GONE);
                        }
                    } else {
                        historymessage.setVisibility(View.VISIBLE);
                        history_list.setVisibility(View.GONE);
                    }
                }else {
                    historymessage.setVisibility(View.VISIBLE);
                    history_list.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                historymessage.setVisibility(View.VISIBLE);
                history_list.setVisibility(View.GONE);
            }
        }

    }

    public void fetchHistory(){
        // The host comes from the ip string resource, and the endpoint path is appended directly
        // with no separator added.
        String baseUrl = activity.getString(R.string.ip)+"newpurchasehistory2";

        Map<String, String> map =new HashMap<>();
        map.put("acckey",acckey);

        // Start the Runnable using an Executor
        Executors.newSingleThreadExecutor().execute(new FetchTask(map, baseUrl));


    }


    public void openSignin(){
        // This starts sign-in on top of this screen without finishing it.
        Intent signin = new Intent(activity, Signin.class);
        startActivity(signin);
    }

    public void showdialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        // The message is looked up by resource name at run time. getIdentifier returns 0 if no
        // string named went_wrong exists, and getString then throws.
        builder.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        // The dialog is not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);




        builder.setPositiveButton(
                "CHECK NOW",
                (dialog, id) -> {
                    dialog.dismiss();
                    // Retrying calls initComponent, which re-reads preferences and sends a fresh
                    // request with its own progress dialog.
                    initComponent();

                });

        builder.setNegativeButton(
                "EXIT",
                (dialog, id) -> {
                    dialog.dismiss();
                    activity.finish();
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }



}
