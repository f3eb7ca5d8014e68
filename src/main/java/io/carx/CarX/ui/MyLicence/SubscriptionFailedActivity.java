/*
 * onCreate reads the cached vehicle list from preferences and keeps the first vehicle whose
 * sub_status is "failed" in veh. Retry posts that vehicle's carId with the stored acckey. It turns
 * the returned "plan" object into a storepage_output_model, wraps it with the vehicle in a
 * model_cart, and passes that to Payment_gateway as JSON. When no vehicle failed, veh stays null
 * and retry only shows a toast.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.settings.SupportActivity;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by Home when a vehicle's subscription payment failed (sub_status "failed"). It names the
 * first such vehicle and offers to pay again: failedRetryData gives the plan, which goes to the
 * payment screen with isFailedRetry "yes". Help opens the support screen.
 */
public class SubscriptionFailedActivity extends AppCompatActivity {

    private Activity activity;
    private vehicledetails_output_model veh;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_failed);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        activity = this;
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);

        String vehicleData = getSharedPreferences("IDvalue", MODE_PRIVATE).getString("myvehicles", "");
        // Gson returns null for the empty default, so a missing list gives null rather than an
        // empty one; the null check below covers that.
        ArrayList<vehicledetails_output_model> allvehicles = new Gson().fromJson(vehicleData,
                new TypeToken<ArrayList<vehicledetails_output_model>>() {
                }.getType());
        if (allvehicles != null) {
            for (vehicledetails_output_model pos : allvehicles) {
                // Called on the literal so a vehicle with no sub_status does not throw. The loop
                // stops at the first match, so later failed vehicles are not offered.
                if ("failed".equals(pos.getSub_status())) {
                    veh = pos;
                    break;
                }
            }
        }

        TextView vehicleText = findViewById(R.id.subfailed_vehicle);
        // With no failed vehicle the text keeps whatever the layout sets.
        if (veh != null) {
            vehicleText.setText(String.format("%s (%s)", veh.getName(), veh.getVehicle()));
        }

        Button retry = findViewById(R.id.subfailed_retry);
        retry.setOnClickListener(v -> retryPayment());
        Button help = findViewById(R.id.subfailed_help);
        help.setOnClickListener(v -> startActivity(new Intent(activity, SupportActivity.class)));
    }

    private void retryPayment() {
        if (veh == null) {
            Toast.makeText(activity, "No vehicle with a failed payment", Toast.LENGTH_LONG).show();
            return;
        }
        dialog.setMessage("Loading payment, Please wait");
        dialog.show();
        // A fresh client with 30-second timeouts is built on each press. It does not go through
        // Retro or its authorization header.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The form carries type "renewals", the vehicle's carId as text, and the acckey kept in
        // preferences.
        RequestBody formData = new FormBody.Builder()
                .add("type", "renewals")
                .add("carId", String.valueOf(veh.getCarId()))
                .add("acckey", getSharedPreferences("IDvalue", MODE_PRIVATE).getString("acckey", ""))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "failedRetryData")
                .post(formData)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls back on a background thread, so the body is read here, where
                // blocking I/O is allowed. Only the resulting text goes to the UI thread. The
                // status code is not checked, so an error reply's body is parsed like any other.
                final String rspns = response.body() == null ? "" : response.body().string();
                activity.runOnUiThread(() -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        // An empty body, or JSON without a "plan" object, gives null and a toast.
                        // Text that is not JSON throws and ends in the catch below.
                        JSONObject plan = rspns.isEmpty() ? null : new JSONObject(rspns).optJSONObject("plan");
                        if (plan == null) {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                            return;
                        }
                        storepage_output_model pos = new storepage_output_model();
                        // The opt getters never throw on missing keys: absent strings become "",
                        // absent ints 0 and absent doubles NaN. A partial plan therefore still
                        // reaches the payment screen.
                        pos.setDesc(plan.optString("item_description"));
                        pos.setName(plan.optString("item_title"));
                        pos.setPrice(plan.optInt("price"));
                        pos.setOffPrice(plan.optInt("off_price"));
                        pos.setStartTime(plan.optDouble("start_time"));
                        pos.setEndTime(plan.optDouble("end_time"));
                        pos.setValidity(plan.optInt("validity"));
                        pos.setOffer(plan.optInt("offer"));
                        pos.setType(plan.optString("type"));
                        pos.setImagesrc(plan.optString("imagesrc"));
                        pos.setPaymentType(plan.optString("paymentType"));

                        model_cart modelCart = new model_cart();
                        modelCart.setProduct(pos);
                        // The amount charged is the plan's off_price, and no balance is carried
                        // over.
                        modelCart.setAmount(plan.optInt("off_price"));
                        modelCart.setRemaining_balance("0");
                        modelCart.setVehicle(veh);
                        Intent intent = new Intent(activity, Payment_gateway.class);
                        intent.putExtra("data", new Gson().toJson(modelCart));
                        intent.putExtra("isFailedRetry", "yes");
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // This also moves to the UI thread, since the dialog and the toast must not be
                // touched from OkHttp's thread.
                activity.runOnUiThread(() -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
