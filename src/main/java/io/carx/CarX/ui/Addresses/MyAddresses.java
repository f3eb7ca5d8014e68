/*
 * Loads the signed-in user's saved addresses from a server and lists them. onCreate builds the
 * screen and calls initComponent, which reads the email, token and account key from shared
 * preferences, starts a fetch, asks for fine-location permission and wires a button that opens an
 * address-creation dialog. Each fetch runs a getAddresses task on a new single-thread executor.
 * The task POSTs the key as JSON, then passes the response body back to the UI thread. There it
 * fills a RecyclerView, shows an empty-state message, or opens a timeout dialog when no body
 * arrived.
 */
package io.carx.CarX.ui.Addresses;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddresses extends AppCompatActivity {

    /**
     * Alias for this activity, used by the inner task, dialogs and adapter that need an Activity
     * rather than the inner class's `this`.
     */
    Activity activity;
    /**
     * Replaced with a new empty list at the start of every fetch, and again when a successful
     * response is parsed.
     */
    ArrayList<address_model> addresslist;
    /**
     * Filled in initComponent from preferences; each is an empty string when its key was never
     * stored.
     */
    String email,token,acckey;
    AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);

        // The default action bar is hidden; navigation goes through the custom back button wired
        // below.
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.hide();

        activity = MyAddresses.this;
        Tools.getInternetState(activity);

        View view = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        AlertDialog.Builder alert = new AlertDialog.Builder(MyAddresses.this);
        alert.setView(view);
        dialog = alert.create();

        // Must run after setContentView, because initComponent looks up the floating button in the
        // inflated layout.
        initComponent();

        ImageView backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(view1 -> {
            onBackPressed();
        });

    }

    private void initComponent(){

        // Mode 0 is MODE_PRIVATE; getString falls back to "" for missing keys, so requests still
        // go out with empty credentials.
        SharedPreferences pref = getSharedPreferences("IDvalue",0);
        email = pref.getString("UserEmail","");
        token = pref.getString("AuthToken","");
        acckey = pref.getString("acckey","");

        // The fetch is started before the permission prompt, so the loading dialog and the
        // permission request can appear together.
        getallAddresses();

        checkLocPermission();

        ExtendedFloatingActionButton addAdFAB = (ExtendedFloatingActionButton) findViewById(R.id.addaddress_fab);
        addAdFAB.setOnClickListener(view -> {
            CreateAddressDialog dialog = new CreateAddressDialog(activity);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
            // Refetching on dismiss makes an address created in the dialog show up in the list;
            // cancelling the dialog also triggers a refetch.
            dialog.setOnDismissListener(dialogIntereface->{
                getallAddresses();
                dialogIntereface.dismiss();
            }
            );

        }) ;
    }

    //API

    private void getallAddresses(){
        // Cleared before the request, so the old entries are dropped even if the request then
        // fails.
        addresslist = new ArrayList<>();
        Map<String,String> papams = new HashMap<>();

        // Endpoint is the base address from a string resource with the fixed path appended.
        String murl = getString(R.string.ip) + "getaddresses2";
        papams.put("acckey",acckey);
        getAddresses address = new getAddresses(papams,murl);
        // Every call creates its own executor, so the blocking network work stays off the UI
        // thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(address);
    }

    /**
     * Life cycle of one request: the constructor runs on the calling UI thread and shows a loading
     * dialog; run executes on the worker thread; handleResult is posted back to the UI thread.
     */
    public class getAddresses implements Runnable {
        private final String murl;
        private JSONObject postData;
        AlertDialog dialog;

        /**
         * A null map means no request body is written. The constructor inflates and shows a
         * dialog, so it must be called on the UI thread.
         */
        public getAddresses(Map<String, String> postData, String mm) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
            this.murl = mm;
            View view = getLayoutInflater().inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setView(view);
            this.dialog = alert.create();
            dialog.setMessage(getString(R.string.newvehfrg_loading));
            dialog.show();
        }

        @Override
        public void run() {
            String result = doInBackground();
            // Views may only be touched on the UI thread, so parsing and list binding are posted
            // there.
            activity.runOnUiThread(() -> handleResult(result));
        }

        private String doInBackground(){

            String result = null;
            URL murl2;

            try {
                murl2 = new URL(murl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) murl2.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // The stored token is sent as-is in the authorization header.
                httpURLConnection.setRequestProperty("authorization", token);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");

                // The body is written before connect and before the response code is read, since
                // the output stream cannot be used once the response has been requested.
                if (postData != null) {
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }

                httpURLConnection.connect();

                int responseCode = httpURLConnection.getResponseCode();
                // Only HTTP 200 yields a body. Any other code leaves result null, the same as an
                // exception, and handleResult then shows the timeout dialog.
                if (responseCode == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    StringBuilder response = new StringBuilder();
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them, which does not change the meaning of JSON.
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    result = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            }
            return result;

        }

        private void handleResult(String result){
            Log.e("LOggerhbah", " " + result);
            LinearLayout nomessage = findViewById(R.id.message);
            RecyclerView address_recycle = findViewById(R.id.address_recycle);

            // The loading dialog is closed first, whatever the outcome.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null or empty body leads to the timeout dialog; any other body is parsed, and
            // parse failures lead to the empty-state view instead.
            if (result!=null&&!result.isEmpty()) {
                try{
                    JSONObject object = new JSONObject(result);
                    Object status = object.opt("status");
                    // Objects.equals treats a missing status (null) as failure; only the exact
                    // string "success" continues.
                    if(Objects.equals(status,"success")){
                        // If "data" is absent, optJSONObject returns null and the call throws a
                        // NullPointerException, which the catch below turns into the empty-state
                        // view.
                        JSONArray jarr = object.optJSONObject("data").optJSONArray("output");
                        if(jarr!=null&&jarr.length()>0){
                            nomessage.setVisibility(View.GONE);
                            address_recycle.setVisibility(View.VISIBLE);
                            addresslist = new ArrayList<>();

                            for (int i = 0 ; i<jarr.length();i++){
                                address_model ad = new address_model();
                                // optString gives "" for a missing key and optInt gives 0 for a
                                // missing isdefault, so incomplete entries still produce a model.
                                JSONObject address=jarr.optJSONObject(i);
                                ad.setId(address.optString("_id"));
                                ad.setName(address.optString("name"));
                                ad.setPhone(address.optString("phone"));
                                ad.setKey(address.optString("key"));
                                ad.setEmail(address.optString("email"));
                                ad.setHouse(address.optString("house"));
                                ad.setArea(address.optString("area"));
                                ad.setCity(address.optString("city"));
                                ad.setState(address.optString("state"));
                                ad.setPin(address.optString("pin"));
                                ad.setCountry(address.optString("country"));
                                ad.setLandmark(address.optString("landmark"));
                                ad.setIsdefault(address.optInt("isdefault"));
                                addresslist.add(ad);
                            }

                            // A new layout manager and adapter are attached on every successful
                            // load, replacing the previous ones.
                            address_recycle.setLayoutManager(new LinearLayoutManager(MyAddresses.this.activity));
                            AddressAdapter adpt = new AddressAdapter(MyAddresses.this.activity,addresslist);
                            address_recycle.setAdapter(adpt);
                        } else {
                            nomessage.setVisibility(View.VISIBLE);
                            address_recycle.setVisibility(View.GONE);
                        }

                    }else{
                        nomessage.setVisibility(View.VISIBLE);
                        address_recycle.setVisibility(View.GONE);
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    nomessage.setVisibility(View.VISIBLE);
                    address_recycle.setVisibility(View.GONE);
                }
            } else {
                showdialog();
            }
        }
    }

    public void openSignin(){
        activity.startActivity(new Intent(activity,Signin.class));
    }

    /**
     * Sends a fixed error text together with the user's email into the timeout dialog.
     */
    public void showdialog(){
        ferror_model ferror = new ferror_model();
        ferror.setEmail(email);
        ferror.setError("Address received empty");
        ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity,ferror);
        timeoutDialog.show();
    }

    public void checkLocPermission(){
        // Prompts only when fine location is not yet granted; the answer arrives under request
        // code 123.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

}
