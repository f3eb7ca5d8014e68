/*
 * Shows one expense entry in a dialog, fills it from the server and lets the user edit or delete
 * that entry. onCreate inflates the layout and calls iniComponent, which reads stored credentials,
 * wires the buttons and then calls getDetails. getDetails posts acckey and id on a background
 * thread through GetOneExpenses, whose reply is parsed back on the UI thread to fill the views and
 * prefill the edit fields. Save and delete requests go through Retrofit, each behind a blocking
 * progress dialog, and close this dialog only on a "success" status; mode picks the price sign,
 * colour, icon and visible edit fields.
 */
package io.carx.CarX.ui.ExpenseManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.core.content.ContextCompat;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.shareTrips.TripStatusModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The entry is identified by id, and mode is fixed at construction; both are sent or used only
 * after onCreate has run.
 */
public class ShowExpenseDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public Button cancelbtn, editExpense, saveEdit;
    /**
     * token, acckey and email are read from shared preferences in iniComponent; acckey goes into
     * every request, while token is sent only as the authorization header of the detail fetch.
     */
    public String token, acckey, id, email;
    /**
     * 0 shows a green "+" price with an editable name; 1 hides the name and shows a liters field;
     * any other value shows a red "-" price; values 0 to 4 also choose the icon.
     */
    public int mode;
    public EditText editName, editAmount, editLiter;
    public LinearLayout editContent;

    /**
     * Only stores the arguments; views do not exist until onCreate inflates the layout.
     */
    public ShowExpenseDialog(Activity c,int mode,String id) {
        super(c);
        this.c = c;
        this.mode = mode;
        this.id = id;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_expense_dialog);
        // Runs after setContentView because every findViewById in iniComponent needs the inflated
        // layout.
        iniComponent();
    }

    public void iniComponent(){
        // Preferences file opened in private mode 0; missing keys come back as empty strings and
        // are sent unchanged in the requests.
        SharedPreferences IDvalue = c.getSharedPreferences("IDvalue", 0);
        email = IDvalue.getString("UserEmail","");
        acckey = IDvalue.getString("acckey","");
        token = IDvalue.getString("AuthToken","");


        cancelbtn = findViewById(R.id.cancelbtn);
        saveEdit = findViewById(R.id.saveEdit);
        editExpense = findViewById(R.id.editExpense);
        editName = findViewById(R.id.editName);
        editAmount = findViewById(R.id.editAmount);
        editLiter = findViewById(R.id.editLiter);
        editContent = findViewById(R.id.editContent);
        // Only reveals the edit form; nothing hides it again while the dialog is open.
        editExpense.setOnClickListener(v -> {
            editContent.setVisibility(View.VISIBLE);
        });
        saveEdit.setOnClickListener(v -> {
            String name = String.valueOf(editName.getText());
            Editable editable = editAmount.getText();
            // Only name and amount are checked; an empty liter field still goes through on the
            // fuel path and is sent as an empty string.
            if (name.equals("") || TextUtils.isEmpty(editable)) {
                Toast.makeText(c, "input fields can not be empty", Toast.LENGTH_SHORT).show();
            } else {
                View view = c.getLayoutInflater().inflate(R.layout.new_progressbar, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                // Non-cancelable, so the user cannot tap again until a callback dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                // Liters are sent in mode 1 or when the name text is "fuel"; every other entry
                // sends an empty liter value. In mode 1 the name field is hidden but still holds
                // the fetched name.
                if(mode == 1 || name.equals("fuel")){
                    String liter = String.valueOf(editLiter.getText());
                    APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
                    retrofit2.Call<TripStatusModel> statusModelCall = apiInterface.editExpenseEntry(id, acckey, liter, name, editable);
                    statusModelCall.enqueue(new Callback<TripStatusModel>() {
                        @Override
                        public void onResponse(retrofit2.Call<TripStatusModel> call, Response<TripStatusModel> response) {
                            // The progress dialog is closed first in every case; a null body or a
                            // status other than "success" leaves this dialog open without any
                            // message.
                            if (dialog.isShowing()) dialog.dismiss();
                            if (response.body() != null && response.body().getStatus().equals("success")) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<TripStatusModel> call, Throwable t) {
                            // Network failure: progress is closed and a toast shown, leaving the
                            // form open so the user can retry.
                            if (dialog.isShowing()) dialog.dismiss();
                            Toast.makeText(c, "please try again", Toast.LENGTH_SHORT).show();
                            Log.e("failed", String.valueOf(t.getMessage()));
                        }
                    });
                }
                else{

                    APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
                    // Same edit call as the fuel branch, but with an empty string in the liter
                    // position.
                    retrofit2.Call<TripStatusModel> statusModelCall = apiInterface.editExpenseEntry(id, acckey, "", name, editable);
                    statusModelCall.enqueue(new Callback<TripStatusModel>() {
                        @Override
                        public void onResponse(retrofit2.Call<TripStatusModel> call, Response<TripStatusModel> response) {
                            if (dialog.isShowing()) dialog.dismiss();
                            if (response.body() != null && response.body().getStatus().equals("success")) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<TripStatusModel> call, Throwable t) {
                            if (dialog.isShowing()) dialog.dismiss();
                            Toast.makeText(c, "please try again", Toast.LENGTH_SHORT).show();
                            Log.e("failed", String.valueOf(t.getMessage()));
                        }
                    });
                }

            }
        });

        // Despite its name, this button deletes the entry by id and acckey, closing the dialog
        // only on a "success" status.
        cancelbtn.setOnClickListener(v -> {
            View view = c.getLayoutInflater().inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Set alongside the custom progress view, so the dialog carries both the view and this
            // text.
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
            retrofit2.Call<TripStatusModel> statusModelCall = apiInterface.deleteExpenseEntry(id, acckey);
            statusModelCall.enqueue(new Callback<TripStatusModel>() {
                @Override
                public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                    if (dialog.isShowing()) dialog.dismiss();
                    if (response.body() != null && response.body().getStatus().equals("success")) {
                        dismiss();
                    }

                }

                @Override
                public void onFailure(Call<TripStatusModel> call, Throwable t) {
                    if (dialog.isShowing()) dialog.dismiss();
                    Toast.makeText(c, "please try again", Toast.LENGTH_SHORT).show();
                    Log.e("failed", String.valueOf(t.getMessage()));
                }
            });

        });

        ImageView closebtn = findViewById(R.id.closebtn);
        // Closes without sending any request.
        closebtn.setOnClickListener(view -> dismiss());

        // Called last, after all listeners exist; the fetch is asynchronous, so a save tapped
        // before it completes finds empty fields and only gets the toast.
        getDetails();



    }


    private void getDetails() {
        String url;
        Map<String, String> params = new HashMap<>();

        // The base address comes from the string resource ip, with the endpoint path appended
        // directly, so that resource must end with a slash.
        url = c.getString(R.string.ip) + "getoneexpense2";

        params.put("acckey", acckey);
        params.put("id", id);

        // A fresh single-thread executor is created per fetch so the network call runs off the
        // main thread, where Android forbids network access.
        ExecutorService service = Executors.newSingleThreadExecutor();

        service.execute(new GetOneExpenses(params, url));
    }

    /**
     * Runnable that POSTs the parameters as JSON, reads the whole reply as text and hands it to
     * onPostExecute on the UI thread.
     */
    public class GetOneExpenses implements Runnable {

        JSONObject postData;
        String url;

        public GetOneExpenses(Map<String, String> postData, String url) {

            // url is assigned only inside this check, so a null map leaves both postData and url
            // null.
            if (postData != null) {
                // The map becomes a flat JSON body, for example {"acckey":"…","id":"…"}.
                this.postData = new JSONObject(postData);
                this.url = url;
            }
        }


        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String url_s) {
            HttpURLConnection urlConnection;
            String result = null;


            try {
                URL url_l = new URL(url_s);
                urlConnection = (HttpURLConnection) url_l.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Token is sent exactly as stored, with no scheme prefix added.
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // The body is written before connect(); getOutputStream already opens the
                // connection, so the later connect() makes no new one.
                if (postData != null) {
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(postData.toString());
                    out.flush();
                }

                urlConnection.connect();

                // For HTTP error statuses getInputStream throws an IOException, so result stays
                // null and the dialog is never filled.
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(isw);
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them,
                // which does not change the meaning of a JSON reply.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                result = stringBuilder.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }


            // Copied into a final local because the lambda can only capture effectively final
            // variables, and result is reassigned above.
            String finalResult = result;
            // View updates must happen on the UI thread, so parsing and filling are posted to the
            // activity.
            c.runOnUiThread(() -> onPostExecute(finalResult));
        }

        private void onPostExecute(String result) {
            Log.e("##names", " " + result);

            // A null result means the request failed; nothing is shown and no message appears.
            if (result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // opt returns null for a missing key, and Objects.equals treats that as no
                    // match instead of throwing.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {

                        String vehicle;
                        String time;
                        String name;
                        String type;
                        String amount;
                        String quantity;
                        String meterNo;
                        String remark;


                        // Expected shape is {"status":"success","data":{"output":{...}}}; with no
                        // output object the views keep their layout defaults.
                        JSONObject data = jsonObject.optJSONObject("data");

                        JSONObject output = data.optJSONObject("output");

                        if (output != null) {
                            // optString yields an empty string for any missing key, so absent
                            // fields show as blank text.
                            vehicle = output.optString("vehicle");
                            time = output.optString("time");
                            name = output.optString("name");
                            type = output.optString("type");
                            amount = output.optString("amount");
                            quantity = output.optString("quantity");
                            meterNo = output.optString("meterno");
                            remark = output.optString("remark");


                            TextView titleTV = findViewById(R.id.title);
                            TextView vehicleTV = findViewById(R.id.vehicle);
                            TextView timeTV = findViewById(R.id.datetime);
                            TextView quantityTV = findViewById(R.id.quantity);
                            TextView meterNoTV = findViewById(R.id.meterno);
                            TextView remarkTV = findViewById(R.id.remarks);
                            TextView priceTV = findViewById(R.id.price);
                            ImageView imageView = findViewById(R.id.image);
                            LinearLayout fuellaylayout = findViewById(R.id.fuellay);

                            // The fuel section depends on the server's type field, not on mode,
                            // and is only ever made visible.
                            if(type.equals("fuel")) fuellaylayout.setVisibility(View.VISIBLE);
                            titleTV.setText(name);
                            vehicleTV.setText(vehicle);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a \n dd MMM yyyy");
                            // time is treated as seconds since the epoch, so "90" becomes 90000
                            // ms. The pattern prints the time on one line and the date below it,
                            // in the device's zone and locale.
                            timeTV.setText(simpleDateFormat.format(Long.parseLong(time) * 1000));
                            quantityTV.setText( quantity + " l");
                            meterNoTV.setText(meterNo);
                            remarkTV.setText(remark);
                            // Red minus is the default; only mode 0 overrides it below.
                            priceTV.setText("- ₹" + amount);
                            priceTV.setTextColor(ContextCompat.getColor(c, R.color.red_600));
                            // Mode 0 prefills name and amount, hides liters and shows the name
                            // field.
                            if (mode == 0) {
                                priceTV.setText("+ ₹" + amount);
                                priceTV.setTextColor(ContextCompat.getColor(c, R.color.green_600));
                                editName.setText(name);
                                editAmount.setText(amount);
                                editLiter.setVisibility(View.GONE);
                                editName.setVisibility(View.VISIBLE);
                            } else if (mode == 1) {
                                editName.setText(name);
                                editLiter.setText(quantity);
                                editAmount.setText(amount);
                                editLiter.setVisibility(View.VISIBLE);
                                editName.setVisibility(View.GONE);
                            } else {
                                // Repeats the defaults set above for every mode other than 0 and
                                // 1.
                                priceTV.setText("- ₹" + amount);
                                priceTV.setTextColor(ContextCompat.getColor(c, R.color.red_600));
                                editName.setText(name);
                                editAmount.setText(amount);
                                editLiter.setVisibility(View.GONE);
                                editName.setVisibility(View.VISIBLE);
                            }
                            // Mode values outside 0 to 4 leave the layout's default image.
                            switch (mode){
                                case 0 : imageView.setImageResource(R.drawable.earning);
                                    break;
                                case 1 : imageView.setImageResource(R.drawable.fuel);
                                    break;
                                case 2 : imageView.setImageResource(R.drawable.maintenance);
                                    break;
                                case 3 : imageView.setImageResource(R.drawable.loan);
                                    break;
                                case 4 : imageView.setImageResource(R.drawable.service);
                                    break;
                            }
                        }

                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, and the dialog stays as it was.
                    e.printStackTrace();
                }

            }
        }

    }




}
