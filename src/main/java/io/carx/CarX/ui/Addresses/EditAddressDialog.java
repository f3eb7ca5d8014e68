/*
 * Shows the address form prefilled from an address_model, writes the edited values back into that
 * model and posts them as JSON to the server's editaddress2 endpoint off the UI thread. It reuses
 * the create layout and relabels the title and button. On submit, required fields are checked and
 * the model's fields are overwritten. A string map keyed by the model's id is then handed to an
 * editAddress runnable on a new single-thread executor. That runnable shows a progress dialog,
 * sends the POST in the background and returns to the UI thread. There it either dismisses the
 * form or shows a toast, which for a failed request carries the exception message.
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

public class EditAddressDialog extends Dialog implements AdapterView.OnItemSelectedListener {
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
     * Set only by onItemSelected; the preselection loop below decides which entry the spinner
     * reports first.
     */
    String state;
    String token;
    /**
     * The object the caller passed in, not a copy, so the overwrites made on submit are visible to
     * whoever holds it.
     */
    public address_model model;
    public Activity c;

    public EditAddressDialog(Activity activity, address_model model) {
        super(activity);
        this.c = activity;
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_address_dialog);
        d = this;
        // The create layout is reused, so only the title and button label mark this as an edit.
        TextView title = findViewById(R.id.title);
        title.setText("Edit Address");
        TextView name = d.findViewById(R.id.name);
        TextView phone = d.findViewById(R.id.phone);
        TextView house = d.findViewById(R.id.house);
        TextView area = d.findViewById(R.id.area);
        TextView pin = d.findViewById(R.id.pin);
        TextView landmark = d.findViewById(R.id.landmark);
        TextView city = d.findViewById(R.id.city);
        Spinner statespin = d.findViewById(R.id.statespin);
        TextView country = d.findViewById(R.id.country);
        CheckBox isdefault = d.findViewById(R.id.isdefault);
        Button savebtn = d.findViewById(R.id.addbtn);
        savebtn.setText(" SAVE ADDRESS ");
//        set data into dialog box
        name.setText(model.getName());
        phone.setText(model.getPhone());
        house.setText(model.getHouse());
        area.setText(model.getArea());
        pin.setText(model.getPin());
        landmark.setText(model.getLandmark());
        city.setText(model.getCity());
        country.setText(model.getCountry());
        // A stored isdefault of 1 checks the box; any other value leaves it unchecked.
        isdefault.setChecked(model.getIsdefault() == 1);
        savebtn.setOnClickListener(v -> {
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
            int enteredisdefauld = isdefault.isChecked() ? 1 : 0;
            // The chain stops at the first empty required field, so each click marks at most one
            // error; landmark and country may be empty.
            if (enteredname.equals("")) {
                name.setError("Name cannot be empty");
            } else if (enteredphone.equals("")) {
                phone.setError("Phone no cannot be empty");
            } else if (enteredhouse.equals("")) {
                house.setError("House no cannot be empty");
            } else if (enteredarea.equals("")) {
                area.setError("Area cannot be empty");
            } else if (enteredpin.equals("")) {
                pin.setError("Pincode no cannot be empty");
            } else if (enteredcity.equals("")) {
                city.setError("City cannot be empty");
            } else {
                // The model is updated before the request is sent, so it keeps the new values even
                // if the server call then fails.
                model.setName(enteredname);
                model.setPhone(enteredphone);
                model.setKey(acckey);
                model.setEmail(useremail);
                model.setHouse(enteredhouse);
                model.setArea(enteredarea);
                model.setPin(enteredpin);
                model.setLandmark(enteredlandmark);
                model.setCity(enteredcity);
                model.setState(state);
                model.setCountry(enteredcountry);
                model.setIsdefault(enteredisdefauld);
                Map<String, String> object = new HashMap<>();
                Log.e("setaddress", " " + object);
                // The endpoint is the ip string resource with "editaddress2" appended directly.
                String hostname = c.getString(R.string.ip) + "editaddress2";
                // The existing id is sent unchanged, rather than a new one being made, so the
                // server can tell which address to update.
                object.put("id", model.getID());
                object.put("name", enteredname);
                object.put("email", useremail);
                object.put("acckey", acckey);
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
                // the progress dialog; only run executes in the background.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                editAddress editAddressrun = new editAddress(c, object, token, d, hostname);
                executor.execute(editAddressrun);
            }
        });
        statespin.setOnItemSelectedListener(this);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(d.getContext(), android.R.layout.simple_spinner_item, states);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statespin.setAdapter(aa);
        // Preselect the saved state once the adapter is attached.
        for (int i = 0; i < states.length; i++) {
            if (states[i].equals(model.getState())) {
                statespin.setSelection(i);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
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
    public static class editAddress implements Runnable {
        private final Activity context;
        private final Map<String, String> postData;
        private final String token;
        private final Dialog dialog;
        private final String murl;
        private final AlertDialog pd;

        public editAddress(Activity context, Map<String, String> object, String t, Dialog dialog, String hostname) {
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
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        public void run() {
            String s = doInBackground();
            // Dismissing dialogs and showing toasts must happen on the main thread, so the result
            // is handed back through runOnUiThread.
            context.runOnUiThread(() -> handlePostExecute(s));
        }

        private String doInBackground() {
            String result = null;
            try {
                URL url = new URL(murl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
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
                    // A non-200 status yields null, which handlePostExecute treats as a generic
                    // failure.
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes a string with an "Error:" prefix; string concatenation
                // turns a null message into "Error: null".
                result = "Error: " + e.getMessage();
            }
            return result;
        }

        private void handlePostExecute(String result) {
            Log.e("setaddress", " " + result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Three outcomes: null or empty means a non-200 status, a prefixed string means an
            // exception, and anything else is taken as success.
            if (result == null || result.isEmpty()) {
                Log.e("setaddress", "Empty or null response");
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            } else if (result.startsWith("Error:")) {
                Log.e("setaddress", "Error response: " + result);
                // substring(6) drops the six-character "Error:" prefix and keeps the space after
                // it, so an exception message of "timeout" is shown as "Error:  timeout".
                Toast.makeText(context, "Error: " + result.substring(6), Toast.LENGTH_LONG).show();
            } else {
                Log.e("setaddress", "Success response: " + result);
                // Only this branch closes the form; both failure branches leave it open with the
                // entered values so the user can retry.
                dialog.dismiss();
            }
        }
    }
}
