/*
 * Shows a form dialog for a new address, checks the required fields and posts them as JSON to the
 * server's setaddress2 endpoint off the UI thread. On submit, the click listener reads account
 * values from shared preferences and builds a string map of the fields. It hands that map to a
 * setAddress runnable on a new single-thread executor. The runnable's constructor shows a
 * non-cancelable progress dialog; run sends the POST, then returns to the UI thread to close the
 * progress dialog and either dismiss this form or show an error toast. The spinner listener keeps
 * the chosen state in a field that is read at submit time.
 */
package io.carx.CarX.ui.Addresses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CreateAddressDialog extends Dialog implements AdapterView.OnItemSelectedListener {
    public MaterialButton cancelbtn;
    public storepage_output_model item;
    public Dialog d;
    /**
     * The spinner adapter is built from this same array, so a spinner position is a direct index
     * into it.
     */
    String[] states = {"Andhra Pradesh",
            "Arunachal Pradesh",
            "Assam",
            "Bihar",
            "Chhattisgarh",
            "Goa",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jammu and Kashmir",
            "Jharkhand",
            "Karnataka",
            "Kerala",
            "Madhya Pradesh",
            "Maharashtra",
            "Manipur",
            "Meghalaya",
            "Mizoram",
            "Nagaland",
            "Odisha",
            "Punjab",
            "Rajasthan",
            "Sikkim",
            "Tamil Nadu",
            "Telangana",
            "Tripura",
            "Uttarakhand",
            "Uttar Pradesh",
            "West Bengal",
            "Andaman and Nicobar Islands",
            "Chandigarh",
            "Dadra and Nagar Haveli",
            "Daman and Diu",
            "Delhi",
            "Lakshadweep",
            "Puducherry"};
    /**
     * Set only by onItemSelected and sent unchecked in the request, so it stays null if the
     * spinner never reports a selection.
     */
    String state;
    /**
     * Overwritten from preferences on every submit, so each request uses the token stored at click
     * time.
     */
    String token;
    public Activity c;

    public CreateAddressDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_address_dialog);
        // The submit handler passes this alias to setAddress, which dismisses the form through it
        // on success.
        d = this;

        TextView name = findViewById(R.id.name);
        TextView phone = d.findViewById(R.id.phone);
        TextView house = d.findViewById(R.id.house);
        TextView area = d.findViewById(R.id.area);
        TextView pin = d.findViewById(R.id.pin);
        TextView landmark = d.findViewById(R.id.landmark);
        TextView city = d.findViewById(R.id.city);
        Spinner statespin = d.findViewById(R.id.statespin);
        TextView country = d.findViewById(R.id.country);
        CheckBox isdefault = d.findViewById(R.id.isdefault);
        Button addbtn = d.findViewById(R.id.addbtn);

        // The chain stops at the first empty required field, so each click marks at most one
        // error; landmark and country may be empty and the state is not checked.
        addbtn.setOnClickListener(v -> {
            // Mode 0 is MODE_PRIVATE; missing keys fall back to empty strings, so the request
            // still goes out with an empty email, key or token.
            SharedPreferences pref = c.getSharedPreferences("IDvalue", 0);
            String useremail = pref.getString("UserEmail", "");
            String acckey = pref.getString("acckey", "");
            token = pref.getString("AuthToken", "");
            String enteredname = name.getText().toString().trim();
            String enteredphone = phone.getText().toString().trim();
            String enteredhouse = house.getText().toString().trim();
            String enteredarea = area.getText().toString().trim();
            String enteredpin = pin.getText().toString().trim();
            String enteredlandmark = landmark.getText().toString().trim();
            String enteredcity = city.getText().toString().trim();
            String enteredcountry = country.getText().toString().trim();
            // The checkbox becomes 1 or 0 and is sent as the string "1" or "0" under isdef.
            int enteredisdefauld = isdefault.isChecked() ? 1 : 0;
            if (enteredname.equals("")) {
                name.setError(c.getString(R.string.createadrsdialog_nmnotempty));
            } else if (enteredphone.equals("")) {
                phone.setError(c.getString(R.string.createadrsdialog_phnonotempty));
            } else if (enteredhouse.equals("")) {
                house.setError(c.getString(R.string.createadrsdialog_housenonotempty));
            } else if (enteredarea.equals("")) {
                area.setError(c.getString(R.string.createadrsdialog_areanotempty));
            } else if (enteredpin.equals("")) {
                pin.setError(c.getString(R.string.createadrsdialog_pincodenotempty));
            } else if (enteredcity.equals("")) {
                city.setError(c.getString(R.string.createadrsdialog_citynotempty));
            } else {
                // The id is made on the client as "add_" followed by the current epoch
                // milliseconds.
                String uniqueID = "add_" + System.currentTimeMillis();
                Map<String, String> object = new HashMap<>();
                // The endpoint is the ip string resource with "setaddress2" appended directly; no
                // separator is added.
                String hostname = c.getString(R.string.ip) + "setaddress2";
                object.put("id", uniqueID);
                object.put("name", enteredname);
                object.put("acckey", acckey);
                object.put("email", useremail);
                object.put("phone", enteredphone);
                object.put("house", enteredhouse);
                object.put("area", enteredarea);
                object.put("pin", enteredpin);
                object.put("landmark", enteredlandmark);
                object.put("city", enteredcity);
                object.put("country", enteredcountry);
                object.put("state", state);
                object.put("isdef", String.valueOf(enteredisdefauld));
                // The runnable is constructed here on the UI thread, where its constructor shows
                // the progress dialog; only run executes on the executor thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                setAddress setAddressrun = new setAddress(c, object, token, d, hostname);
                executor.execute(setAddressrun);
            }
        });
        statespin.setOnItemSelectedListener(this);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(d.getContext(), android.R.layout.simple_spinner_item, states);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statespin.setAdapter(aa);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        // The position indexes states because the adapter wraps that same array.
        state = states[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    // No-op.
    public void setOnDismissListener() {
    }

    /**
     * Holds its own copy of the request fields, the token, the endpoint and the form to dismiss,
     * and owns the progress dialog it shows on creation, so it has to be constructed on the UI
     * thread.
     */
    public static class setAddress implements Runnable {
        private final Activity context;
        private final Map<String, String> postData;
        private final String token;
        private final Dialog dialog;
        private final String murl;
        private final AlertDialog pd;

        public setAddress(Activity context, Map<String, String> object, String t, Dialog dialog, String hostname) {
            this.context = context;
            // The copy keeps later changes to the caller's map out of the request body.
            postData = new HashMap<>(object);
            token = t;
            this.dialog = dialog;
            murl = hostname;
            LayoutInflater inflater = context.getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            pd = builder.create();
            // The user cannot back out while the request runs; only handlePostExecute closes it.
            pd.setCancelable(false);
            pd.setMessage(context.getString(R.string.qradd_vehi_plswait));
            pd.show();
        }

        @Override
        public void run() {
            String s = doInBackground();
            // Dismissing dialogs and showing toasts must happen on the main thread, so the result
            // is handed back through runOnUiThread.
            context.runOnUiThread(() -> handlePostExecute(s));
        }

        /**
         * Returns the response body on HTTP 200, and null on any other status or when anything in
         * the request throws.
         */
        private String doInBackground() {
            String result = null;
            try {
                URL url = new URL(murl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The stored token goes into the authorization header as is, with no scheme prefix
                // added.
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    JSONObject updateOrder = new JSONObject(postData);
                    wr.write(updateOrder.toString());
                    wr.flush();
                }
                conn.connect();
                // getResponseCode sends the request if it has not been sent yet and blocks until
                // the status line arrives.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined with no
                    // separators.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    result = null;
                }
            } catch (Exception e) {
                // An exception ends the same way as a non-200 status, as null, so the UI shows the
                // same toast for both.
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        private void handlePostExecute(String result) {
            Log.e("setaddress", " " + result);
            // The isShowing check avoids dismissing a progress dialog that is already closed.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Only a null or empty result keeps the address dialog open and shows a toast. Null
            // means a non-200 status or a failed request; every other string dismisses the dialog.
            if (result == null || result.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
            }
        }
    }
}
