/*
 * Screen where the user enters a vehicle registration number, sends it to the server's
 * rcVerificationInfo endpoint and sees the challans that come back. onCreate wires the views,
 * hides every result section and builds one progress dialog that the click handler and the OkHttp
 * callbacks share. A valid number shows the dialog, hides the keyboard and earlier results, and
 * enqueues the request. The callback runs off the UI thread and posts its view changes through
 * runOnUiThread. It shows a challan card and list when challans exist, a no-challans panel when
 * the list is empty or missing, and a toast on failure or a non-success status.
 */
package io.carx.CarX.ui.RcApi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RcdeailsActivity extends AppCompatActivity {

    /**
     * The network callbacks use this reference to call runOnUiThread and as the Toast context.
     */
    private Activity activity;

    private TextView vehicleId, challanDetails, challanCardName, challanCardNumber, challanCardTotal, challanCardAmount;
    private EditText vehicleNum, chassis;
    private Button searchBtn;
    private RecyclerView recyclerView;
    private LinearLayout dataShow, challanCard;
    ConstraintLayout mainLayout;
    /**
     * The dialog is created once in onCreate and reused for every search. The callbacks dismiss
     * it, so the field must be set before any request starts.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcdeails);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;

        Tools.getInternetState(this);
        //Just to show a common progress dialog box while loading...
        View layout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(RcdeailsActivity.this);
        dialog_builder.setView(layout);
        // Only the message changes between searches; it is set just before each show.
        dialog = dialog_builder.create();

        ImageView backbutton = (ImageView) findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vehicleId = (TextView) findViewById(R.id.vehicleId);
        challanDetails = (TextView) findViewById(R.id.challanDetails);

        searchBtn = (Button) findViewById(R.id.searchBtn);
        vehicleNum = (EditText) findViewById(R.id.vehicleNum);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        dataShow = (LinearLayout) findViewById(R.id.dataShow);
        challanCard = (LinearLayout) findViewById(R.id.challanCard);
        // All result sections start hidden and only appear once a response decides which one
        // applies.
        challanCard.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        dataShow.setVisibility(View.GONE);
        challanCardName = (TextView) findViewById(R.id.challanCardName);
        challanCardNumber = (TextView) findViewById(R.id.challanCardNumber);
        challanCardTotal = (TextView) findViewById(R.id.challanCardTotal);
        challanCardAmount = (TextView) findViewById(R.id.challanCardAmount);

        final SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("AuthToken", "");
        String email = sharedPreferences.getString("UserEmail", "");
        String acckey = sharedPreferences.getString("acckey", "");

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vhNum = vehicleNum.getText().toString();

                // Two forms are accepted. The first is two letters, two digits, one or two letters
                // and four digits, such as "AB12CD3456" or "AB12C3456". The second is two letters
                // and six digits, such as "AB123456". The pattern has no case-insensitive flag, so
                // "ab12cd3456" is rejected.
                String pattern = "^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$";
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(vhNum);

                // The empty check comes first so a blank field gets its own message instead of the
                // format error.
                if (TextUtils.isEmpty(vhNum)) {
                    Toast.makeText(activity, getString(R.string.editprofile_vhnumerr), Toast.LENGTH_LONG).show();
                } else if (!m.matches()) {
                    Toast.makeText(activity, "Invalid vehicle number format", Toast.LENGTH_LONG).show();
                } else {
                    dialog.setMessage(getString(R.string.qradd_vehi_plswait));
                    dialog.show();

                    // The layout's window token is what hideSoftInputFromWindow needs. A failure
                    // here is only logged and does not stop the search.
                    mainLayout = (ConstraintLayout) findViewById(R.id.mainLayout);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.e("##keyboard hide", e.getLocalizedMessage());
                    }

                    // Earlier results are hidden before the new request so they are not shown next
                    // to the new search while it loads.
                    challanCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    dataShow.setVisibility(View.GONE);

                    // A new client is built for each search. Connect, write and read each time out
                    // after 30 seconds, and a timeout ends in onFailure.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    // The number goes to the server as a single form field named vehicleNo.
                    RequestBody req_body = new FormBody.Builder()
                            .add("vehicleNo", vhNum)
                            .build();

                    Request request = new Request.Builder()
                            .url(getString(R.string.web_ip) + "api/rcVerificationInfo")
                            .post(req_body)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .build();

                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // The dialog is dismissed first, then the error toast is posted to the
                            // UI thread.
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            // Callbacks run on a background thread; toasts need the UI thread
                            RcdeailsActivity.this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // isSuccessful covers HTTP codes 200 to 299; any other code goes to
                            // the else branch at the end.
                            if (response.isSuccessful()) {
                                assert dialog != null;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // The body can be read only once; every later step works from this
                                // string.
                                String jsonData = response.body().string();
                                try {
                                    JSONObject data = new JSONObject(jsonData);
                                    // A missing "status" key makes getString throw JSONException.
                                    // That exception is caught below, so the dialog is already
                                    // gone and no message appears.
                                    String status = data.getString("status");
                                    Gson gson = new Gson();
                                    if (status.equals("success")) {
                                        // Only the first element of the "data" array is used, and
                                        // its "response" object is handed to Gson.
                                        JSONArray jsonArray = data.getJSONArray("data");
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        JSONObject response_data = jsonObject.getJSONObject("response");

                                        Challan_final_data res_data = gson.fromJson(response_data.toString(), Challan_final_data.class);
                                        final String v_id = res_data.getVehicleId();
                                        // This is the server's count, shown on the card as it
                                        // arrives. A non-numeric value throws
                                        // NumberFormatException into the catch below, and nothing
                                        // is shown.
                                        final int total = Integer.parseInt(res_data.getTotal());
                                        final ArrayList<Challan_details> challanDetails = res_data.getChallans();

                                        // Both a null list and an empty list lead to the
                                        // no-challans panel.
                                        if (challanDetails != null && !challanDetails.isEmpty()) {
                                            RcdeailsActivity.this.activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    challanCard.setVisibility(View.VISIBLE);
                                                    recyclerView.setVisibility(View.VISIBLE);

                                                    ChallanAdapter challanAdapter = new ChallanAdapter(challanDetails);
                                                    recyclerView.setLayoutManager(new LinearLayoutManager(RcdeailsActivity.this.activity));
                                                    recyclerView.setAdapter(challanAdapter);

                                                    // Each amount is read as a decimal number; empty or
                                                    // unreadable amounts are skipped. This code runs
                                                    // later on the UI thread, outside the surrounding
                                                    // try. For example, amounts "500" and "1000" display
                                                    // as 1500 followed by the currency string.
                                                    BigDecimal challanSum = BigDecimal.ZERO;
                                                    // The loop overwrites chName on every record, so the
                                                    // card shows the owner name of the last challan in
                                                    // the list.
                                                    String chName = "";
                                                    for (Challan_details i : challanDetails) {
                                                        String amount = i.getAmount();
                                                        if (!TextUtils.isEmpty(amount)) {
                                                            try {
                                                                challanSum = challanSum.add(new BigDecimal(amount.trim()));
                                                            } catch (NumberFormatException e) {
                                                                Log.e("##challan amount", amount);
                                                            }
                                                        }
                                                        chName = i.getOwner_name();
                                                    }

                                                    challanCardName.setText(chName);
                                                    challanCardNumber.setText(v_id);
                                                    // The card total comes from the server's count, not
                                                    // from the size of the list.
                                                    challanCardTotal.setText(String.valueOf(total));
                                                    // toPlainString keeps large or scaled sums out of
                                                    // exponent notation.
                                                    challanCardAmount.setText(challanSum.toPlainString() + RcdeailsActivity.this.activity.getResources().getString(R.string.Rs));
                                                }
                                            });
                                        } else {
                                            if (dialog  != null) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                            RcdeailsActivity.this.activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    dataShow.setVisibility(View.VISIBLE);
                                                    vehicleId.setText(getString(R.string.rcdetails_noChallans));
                                                    // The class name is needed here because the local
                                                    // list called challanDetails hides the TextView
                                                    // field of the same name.
                                                    RcdeailsActivity.this.challanDetails.setText(getString(R.string.rcdetails_trylater));
                                                }
                                            });
                                        }
                                    } else {
                                        // Any status other than "success" dismisses the dialog and
                                        // shows the generic error toast.
                                        assert dialog != null;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        RcdeailsActivity.this.activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // For a non-2xx response, both the dismiss and the toast run on
                                // the UI thread.
                                RcdeailsActivity.this.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
