/*
 * Blocks use of a vehicle whose subscription was cancelled and offers two ways back, both ending
 * in the payment screen. onCreate shows a non-cancelable progress dialog and calls initComponent.
 * initComponent reads the saved vehicle list, picks the first cancelled vehicle, shows its
 * leftover licence days and starts the annual-switch price request. That request's callback fills
 * the shared fields pos and totalAnnualPrice and dismisses the dialog, and the switch button later
 * packs those fields into a cart. The reactivation button fetches its own plan on each click,
 * fills pos2 and hands a cart to Payment_gateway.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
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

public class SubscriptionBlockActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; used as the Context for preferences, the dialog builder and
     * intents, and to get back onto the UI thread from network callbacks.
     */
    public Activity activity;

    /**
     * One progress dialog shared by onCreate, the reactivation click and both network callbacks;
     * it is built non-cancelable, so only a dismiss call closes it.
     */
    AlertDialog dialog;
    ProgressBar progressBar;
    public Button re_activation,switch_to_annual;
    public ImageView help;public TextView balance_days,original_price,offer_price;

    public SubscriptionBlockActivity() {
    }

    /**
     * Vehicles parsed from preferences; veh and carId come from the first vehicle whose status is
     * cancelled, and stay null and 0 if none matches, which is then what both server requests
     * receive.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    vehicledetails_output_model veh;
    int carId;
    /**
     * Currency symbol from resources, put in front of the prices on both buttons.
     */
    String rs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_block);
        // requireNonNull makes a theme without an action bar fail here with a clear exception
        // instead of a bare null dereference.
        Objects.requireNonNull(getSupportActionBar()).hide();
        help = findViewById(R.id.help);
        re_activation = findViewById(R.id.re_activation);
        switch_to_annual = findViewById(R.id.switch_to_annual);
        balance_days = findViewById(R.id.balance_days);
        activity=this;
        //----------------------------------- Alert dilog build ---------------------
        LayoutInflater inflater = getLayoutInflater();
        // No parent is passed because the inflated view is handed to the dialog rather than
        // attached to this layout.
        View dialogView = inflater.inflate(R.layout.new_progressbar, null);

        progressBar = dialogView.findViewById(R.id.progressBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView).setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.setMessage("Please waite..");
        // Shown before initComponent so it covers the annual price request started there; that
        // request's response or failure callback dismisses it.
        dialog.show();
        initComponent();

    }
    private void initComponent() {
        // Mode 0 is MODE_PRIVATE; the vehicle list is a JSON array stored under myvehicles, read
        // as an empty string when absent.
        String vehicleData = activity.getSharedPreferences("IDvalue", 0).getString("myvehicles", "");
        rs=activity.getString(R.string.Rs);
        // The label shows a fixed amount of 1, while the amount put in the cart comes from the
        // plan fetched when the button is clicked.
        re_activation.setText("Reactivate Subscription For "+rs+"1");
        Gson gsonData = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // vehicledetails_output_model objects instead of plain maps.
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        allvehicles = gsonData.fromJson(vehicleData, type);

        for (vehicledetails_output_model pos:allvehicles) {
            // The loop breaks at the first cancelled vehicle, so when several are cancelled only
            // the earliest in the saved list is used.
            if(pos.getSub_status().equals("cancelled")) {
                //going calc of remaining time
                long balance_licence = (Long.parseLong(pos.getLicExp()) * 1000) - (System.currentTimeMillis());

                // licExp is in seconds, so it is scaled by 1000 before subtracting
                // currentTimeMillis; toDays truncates, e.g. 216,000,000 ms left (2.5 days) shows
                // 2, and a past expiry shows zero or a negative count.
                long daysInMilli = TimeUnit.MILLISECONDS.toDays(balance_licence);
                balance_days.setText("You have a balance license of " + daysInMilli + " days from the previous cancelled subscription, which will be added to the new subscription automatically.");

                // carId has to be set here, before switchToAnnualPrice below posts it to the
                // server.
                veh=pos;
                carId=pos.getCarId();
                break;
            }
        }

        switchToAnnualPrice();
        //setting up the help center
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SupportActivity.class);
                activity.startActivity(intent);
            }
        });
        re_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the shared dialog with a new message; the response or failure callback
                // below dismisses it.
                dialog.setMessage("Loading payment, Please wait");
                dialog.show();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                // The type value renewals together with the car id asks getReSubData for the plan
                // used to resubscribe.
                RequestBody formData = new FormBody.Builder()
                        .add("type", "renewals")
                        .add("carId", String.valueOf(carId))
                        .build();
                Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "getReSubData")
                        .post(formData)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String, String> map = new HashMap<>();
                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response body can be read only once, so it is kept in rspns for the
                        // checks and parsing below.
                        final String rspns = response.body().string();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // An empty body shows a toast instead of opening the payment screen.
                            if (!(rspns == null || rspns.isEmpty())) {
                                JSONObject jsonObject = new JSONObject(rspns);
                                final JSONObject ogg = jsonObject.optJSONObject("plan");

                                pos2=new storepage_output_model();

                                // optString and optInt fall back to an empty string and 0 for
                                // missing keys, so a missing field still builds a product and only
                                // malformed JSON reaches the catch.
                                pos2.setDesc(ogg.optString("item_description"));
                                pos2.setName(ogg.optString("item_title"));
                                pos2.setPrice(ogg.optInt("price"));
                                pos2.setOffPrice(ogg.optInt("off_price"));
                                pos2.setStartTime(ogg.optDouble("start_time"));
                                pos2.setEndTime(ogg.optDouble("end_time"));
                                pos2.setValidity(ogg.optInt("validity"));
                                pos2.setOffer(ogg.optInt("offer"));
                                pos2.setType(ogg.optString("type"));
                                pos2.setImagesrc(ogg.optString("imagesrc"));
                                pos2.setPaymentType(ogg.optString("paymentType"));

                                // OkHttp delivers onResponse on a worker thread, so building the
                                // cart and starting the next activity are posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modelCart = new model_cart();
                                        modelCart.setProduct(pos2);
                                        // The cart amount is the plan's off_price; the remaining
                                        // balance is fixed at 0 and the cancelled vehicle found in
                                        // initComponent is attached.
                                        modelCart.setAmount(ogg.optInt("off_price"));
                                        modelCart.setRemaining_balance("0");
                                        modelCart.setVehicle(veh);
                                        Intent intent = new Intent(activity, Payment_gateway.class);
                                        intent.putExtra("data", new Gson().toJson(modelCart));
                                        // This extra marks the reactivation flow, while the switch
                                        // button sends isSwitch instead.
                                        intent.putExtra("isReSub", "yes");
                                        activity.startActivity(intent);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                        // the progress dialog is not cancelable, so it has to be closed here
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // Makes no request of its own; it uses pos and totalAnnualPrice as left by the latest
        // switchToAnnualPrice response.
        switch_to_annual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//--------------------call activity to payment page ----------------

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        modelCart = new model_cart();
                        modelCart.setProduct(pos);
                        // The amount is the annual price after deducting the last purchase, the
                        // same value stored as pos's offer price.
                        modelCart.setAmount( totalAnnualPrice);
                        modelCart.setRemaining_balance("0");
                        modelCart.setVehicle(veh);
                        Intent intent = new Intent(activity, Payment_gateway.class);
                        intent.putExtra("data",new Gson().toJson(modelCart));
                        intent.putExtra("isSwitch","Yes");
                        activity.startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * pos holds the annual plan from switchToAnnualPrice and pos2 the renewal plan from the
     * reactivation click; each is replaced by a new object on every response.
     */
    storepage_output_model pos,pos2;
    int totalAnnualPrice;
    private model_cart modelCart;
    /**
     * Posts the car id to switchToAnnualPlan and turns the reply into the annual plan product and
     * the price still owed for it.
     */
    public void switchToAnnualPrice(){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody formData = new FormBody.Builder()
                .add("carId", String.valueOf(carId))
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "switchToAnnualPlan")
                .post(formData)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        Map<String, String> map = new HashMap<>();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String rspns = response.body().string();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if (!(rspns == null || rspns.isEmpty())) {
                        JSONObject jsonObject = new JSONObject(rspns);
                        // Unlike the opt calls, getInt throws JSONException when
                        // lastPurchasedPrice is missing, which jumps to the catch and leaves the
                        // button text unchanged.
                        int lastPurchasedPrice = jsonObject.getInt("lastPurchasedPrice");

                        JSONObject ogg = jsonObject.optJSONObject("annualPlan");

                        pos=new storepage_output_model();
                        int pricePro = ogg.optInt("off_price");
                        // The amount owed is the annual offer price minus what was last paid, e.g.
                        // off_price 999 and lastPurchasedPrice 99 give 900; a last price above the
                        // offer price gives a negative value.
                        totalAnnualPrice=pricePro-lastPurchasedPrice;

                        pos.setDesc(ogg.optString("item_description"));
                        pos.setName(ogg.optString("item_title"));
                        pos.setPrice(ogg.optInt("price"));
                        // Only the offer price is replaced with the difference; price keeps the
                        // plan's list value.
                        pos.setOffPrice(totalAnnualPrice);
                        pos.setStartTime(ogg.optDouble("start_time"));
                        pos.setEndTime(ogg.optDouble("end_time"));
                        pos.setValidity(ogg.optInt("validity"));
                        pos.setOffer(ogg.optInt("offer"));
                        pos.setType(ogg.optString("type"));
                        pos.setImagesrc(ogg.optString("imagesrc"));
                        pos.setPaymentType(ogg.optString("paymentType"));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Runs on the UI thread because view changes cannot be made from
                                // the OkHttp callback thread; e.g. with 900 owed the button reads
                                // the symbol followed by 900.
                                switch_to_annual.setText("Switch to Annual, Just pay "+rs+totalAnnualPrice);

                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // the progress dialog is not cancelable, so it has to be closed here
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

}
