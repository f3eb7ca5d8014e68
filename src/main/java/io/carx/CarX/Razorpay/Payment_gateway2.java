/*
 * Runs checkout for a cart handed over as JSON. It reads the user's stored credentials, asks the
 * app server to create a payment, and then either loads the server's payment page in a WebView or
 * opens the Razorpay Checkout sheet. Renewal and premium products with certain validities take the
 * charge-at-will route, where the returned ids are posted into the WebView and the page's success
 * or failure URL decides where the user goes next. Every other product gets an order id that feeds
 * buildPostData and startPayment; the Checkout result returns through onPaymentSuccess or
 * onPaymentError, and a success is recorded with SaveQuery. After a recorded payment, cached
 * account data in the IDvalue preferences is refreshed and activateSim is called for VehCarId. The
 * fields orderid, isSubscription, postDataS and VehCarId carry state between these steps, so each
 * step must run after the one that sets what it reads.
 */
package io.carx.CarX.Razorpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.AddVehicle.ActivateSimModel;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.ui.settings.OrderHistory;
import io.carx.CarX.ui.splashscreen.splashscreen_response_model;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Acts as its own Checkout result listener, so checkout.open(this, ...) in startPayment delivers
 * the outcome to onPaymentSuccess or onPaymentError on this same instance.
 */
public class Payment_gateway2 extends AppCompatActivity implements PaymentResultWithDataListener {
    /**
     * Set to this in onCreate. The anonymous callbacks and inner AsyncTask classes use it as the
     * Context for dialogs, preferences and intents.
     */
    Activity activity;
    Retrofit retrofit;
    /**
     * Purchase record for the Checkout path. buildPostData replaces the whole map, and
     * savePurchase then adds orderId, signStatus, payId and signature before sending it. On the
     * WebView path nothing fills it.
     */
    Map<String, String> postDataS = new HashMap<>();
    /**
     * orderid holds the id parsed from whichever create response arrived last, and buildPostData,
     * startPayment and savePurchase all read it. The credential fields are filled by initComponent
     * and are empty strings when a preference is missing.
     */
    private String orderid, email, phone, authtoken, acctype, customerId, acckey;
    /**
     * Replaced in onCreate by the cart decoded from the data extra. The empty instance here is
     * never used for a payment.
     */
    private model_cart cart = new model_cart();
    /**
     * Chooses subscription_id over order_id in startPayment, sub_id over order_id in
     * buildPostData, and "subscription" over "order" as signStatus in savePurchase. Only the
     * charge-at-will branches set it to true.
     */
    private boolean isSubscription = false;
    WebView webView;
    /**
     * Car id sent to activateSim and put as the carId extra on failure screens. It stays empty
     * when the cart has no vehicle and the product is not a renewal.
     */
    String VehCarId = "";
    /**
     * The data extra must hold a model_cart as JSON. Gson returns null for a null string, and
     * createOrder dereferences cart straight away, so a launch without the extra cannot proceed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        String data = getIntent().getStringExtra("data");
        acctype = getIntent().getStringExtra("acctype");
        Gson gson = new Gson();
        activity = this;
        Tools.getInternetState(this);
        // The anonymous TypeToken subclass captures model_cart as the target type for Gson.
        cart = gson.fromJson(data, new TypeToken<model_cart>(){}.getType());
        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar; the screen is drawn entirely from
        // activity_payment_gateway.
        actionBar.setDisplayHomeAsUpEnabled(false); actionBar.hide();
        ImageView img = findViewById(R.id.progress);
        // The loading, success and failure animations are bound now, whichever of the three views
        // the layout ends up showing.
        Glide.with(this).load(R.drawable.loading_animation).into(img);
        ImageView success_img = findViewById(R.id.success_img);
        Glide.with(this).load(R.drawable.success_anim).into(success_img);
        ImageView failure_img = findViewById(R.id.failure_img);
        Glide.with(this).load(R.drawable.failure_anim).into(failure_img);
        // Runs last because it starts the network request, which needs the views and the decoded
        // cart to be ready.
        initComponent();
    }

    /**
     * Reads the stored credentials, wires the buttons and then starts createOrder. The request
     * bodies built later use email, phone and acckey, and the HTTP tasks use authtoken, so this
     * order is required.
     */
    public void initComponent() {

        // Mode 0 is Context.MODE_PRIVATE. Each key falls back to "" when absent, so requests go
        // out with empty values rather than nulls.
        SharedPreferences pref = getSharedPreferences("IDvalue", 0);
        email = pref.getString("UserEmail", "");
        phone = pref.getString("phone", "");
        authtoken = pref.getString("AuthToken", "");
        acckey = pref.getString("acckey", "");

        webView = findViewById(R.id.webView);
        // Both back buttons simply behave like the system back key.
        findViewById(R.id.sback).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.fback).setOnClickListener(view -> onBackPressed());
        // Despite its id, this button opens the order history screen.
        findViewById(R.id.add_address).setOnClickListener(view -> {
            Intent i=new Intent(activity, OrderHistory.class);
            activity.startActivity(i);
        });
        // Called only after the credential fields above are set.
        createOrder();

    }


    /**
     * Picks a payment route from the product's type and validity, posts the matching create
     * request, and either drives the WebView flow itself or hands off to the createOrder task. It
     * also sets VehCarId up front, so activateSim and the failure screens see the vehicle's id on
     * every route.
     */
    private void createOrder() {
        // The web paths never run buildPostData, which sets VehCarId; activateSim and the failure
        // page need the vehicle's carId there too.
        if (cart.getVehicle() != null) VehCarId = String.valueOf(cart.getVehicle().getCarId());

        // Charge-at-will applies to renewals of 1, 3, 6 or 12 months and to premium of 1, 6 or 12.
        // For example, premium with validity 3 fails every test and goes to the one-time order
        // branch below, and any type other than these two always does.
        if ((cart.getProduct().getType().equals("renewals") && cart.getProduct().getValidity() == 1)||
                (cart.getProduct().getType().equals("renewals") && cart.getProduct().getValidity() == 12)||
                (cart.getProduct().getType().equals("renewals") && cart.getProduct().getValidity() == 3)||
                (cart.getProduct().getType().equals("renewals") && cart.getProduct().getValidity() == 6)||
                (cart.getProduct().getType().equals("premium") && cart.getProduct().getValidity() == 1)||
                (cart.getProduct().getType().equals("premium") && cart.getProduct().getValidity() == 12)||
                (cart.getProduct().getType().equals("premium") && cart.getProduct().getValidity() == 6))
        {
            // One dialog serves the whole flow: the create response dismisses it, and later the
            // WebView client shows it again at each page start and dismisses it at each page
            // finish. It is not cancelable, so every exit path has to dismiss it.
            AlertDialog.Builder builder= new AlertDialog.Builder(activity);
            LayoutInflater inflater= getLayoutInflater();
            View view= inflater.inflate(R.layout.new_progressbar, null);
            builder.setView(view);
            AlertDialog progressDialog=builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading payment, Please wait");
            progressDialog.show();
            // Filled from the create response with customerId and orderId. These become the form
            // body posted into the WebView, and the inner callbacks capture this map.
            Map<String ,String> chargeAtWillData=new HashMap<String,String>();

            // A null Istrackx or any value other than "yes" uses createChargeAtWill with a coupon;
            // exactly "yes" uses the Trackx endpoint in the else branch.
            if (cart.getProduct().getIstrackx() == null || !cart.getProduct().getIstrackx().equals("yes")) {

                isSubscription = true;

                // Non-renewal products send "Not Applicable" for both fields. Renewals read the
                // cart's vehicle, so a renewal cart must carry one.
                String carId = "Not Applicable";
                String mobile = "Not Applicable";

                if (cart.getProduct().getType().equals("renewals")) {
                    carId = String.valueOf(cart.getVehicle().getCarId());
                    mobile = cart.getVehicle().getVehicle();
                }


                // "NA" stands in when the cart has no coupon.
                String couponCode = "NA";
                if (cart.getCoupon() != null) {
                    couponCode = cart.getCoupon().getCode();
                }

                // Each call to this method builds a new client with 30-second connect, write and
                // read timeouts; a timeout ends in onFailure.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                // Amounts are multiplied by 100, so getAmount() 499 sends price and paynow as
                // "49900". The time field is whole seconds since the epoch.
                RequestBody formbody = new FormBody.Builder()
                        .add("email", email)
                        .add("acckey", acckey)
                        .add("price", String.valueOf(cart.getAmount() * 100))
                        .add("carId", carId)
                        .add("mobile", mobile)
                        .add("activate_sim", "yes")
                        .add("period", String.valueOf(cart.getProduct().getValidity()))
                        .add("title", cart.getProduct().getName())
                        .add("time", String.valueOf((System.currentTimeMillis() / 1000)))
                        .add("type", cart.getProduct().getType())
                        .add("userPhone", phone)
                        .add("paynow", String.valueOf(cart.getAmount()*100))
                        .add("coupon_code", couponCode)
                        .add("isReSub", "No")
                        .build();

                // The base address comes from the ip string resource with the endpoint name
                // appended.
                Request req = new Request.Builder()
                    .url(getString(R.string.ip) + "createChargeAtWill")
                    .post(formbody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

                // enqueue returns at once, and both callback methods run on an OkHttp background
                // thread, not the main thread.
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() consumes the body, so it is read exactly once here and reused
                        // below.
                        final String myResponse = response.body().string();
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        try {
                            // An empty body shows the toast; a body that is not JSON throws and
                            // goes to the JSONException handler.
                            if (myResponse != null && !myResponse.isEmpty()) {
                                JSONObject jsonpObject = new JSONObject(myResponse);
                                // optString returns "" rather than null when a key is missing, so
                                // the values put into chargeAtWillData below are never null.
                                orderid = jsonpObject.optString("id");
                                customerId = jsonpObject.optString("customerId");
                                if(customerId!=null)
                                {
                                    chargeAtWillData.put("customerId",customerId);
                                    chargeAtWillData.put("orderId",orderid);
                                    // The WebView may only be touched from the main thread, so the
                                    // whole setup is posted there.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.setVisibility(View.VISIBLE);
                                            // JavaScript is switched on before any load so the
                                            // posted payment page can run its scripts.
                                            webView.getSettings().setJavaScriptEnabled(true);

                                            // This client decides, from each navigation's URL,
                                            // whether the payment is finished. It must be set
                                            // before postUrl so it also sees the first redirects.
                                            webView.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                    String url = request.getUrl().toString();
                                                    // Non-web schemes (e.g. payment apps) are handed to an external app
                                                    if (!url.startsWith("https") && !url.startsWith("http")) {
                                                        try {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setData(Uri.parse(request.getUrl().toString()));
                                                            // Returning true tells the WebView not to try
                                                            // loading a scheme that an external activity has now
                                                            // taken.
                                                            activity.startActivityForResult(intent, 2001);
                                                            return true;
                                                        } catch (ActivityNotFoundException e) {
                                                            // Do nothing, allow the URI to load
                                                        }
                                                    }
                                                    // Matched by substring, so query strings after the
                                                    // success page address still count. finish() only
                                                    // schedules the close, so saveDataWeb, activateSim
                                                    // and the new activity below still run. saveDataWeb
                                                    // refreshes the cached account data, because this
                                                    // path never calls savePurchase.
                                                    if (url.contains("https://vendor.example/website/paymentsuccess2.html")) {
                                                        finish();
                                                        saveDataWeb();
                                                        activateSim();
                                                        Intent i = new Intent(activity, AddVehicleWithQrStable.class);
                                                        i.putExtra("paystatus", "success");
                                                        i.putExtra("paymsg", "");
                                                        activity.startActivity(i);
                                                        return true;
                                                    }
                                                    else if (url.contains("https://vendor.example/website/paymentfailed.html")) {
                                                        // The failure page closes this screen and opens the
                                                        // vehicle screen with failure extras and VehCarId,
                                                        // so it can offer the same car again.
                                                        finish();
                                                        Intent i = new Intent(activity, AddVehicleWithQrStable.class);
                                                        i.putExtra("paystatus", "failure");
                                                        i.putExtra("paymsg", "Payment failed");
                                                        i.putExtra("carId", VehCarId);
                                                        activity.startActivity(i);
                                                        return true;
                                                    }
                                                    // Any other http or https address loads inside the
                                                    // WebView as usual.
                                                    return super.shouldOverrideUrlLoading(view, request);
                                                }

                                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                    // This code will be executed when the page starts loading
                                                    super.onPageStarted(view, url, favicon);
                                                    // Show ProgressDialog
                                                    progressDialog.show();
                                                }
                                                public void onPageFinished(WebView view, String url) {
                                                    // This code will be executed after the page has finished loading
                                                    super.onPageFinished(view, url);
                                                    // Dismiss ProgressDialog
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                            // Builds an application/x-www-form-urlencoded body by
                                            // hand. Each key and value is UTF-8 URL-encoded and
                                            // pairs are joined with '&', for example
                                            // "customerId=cust_1&orderId=sub_9". HashMap iteration
                                            // order is unspecified, so the two pairs can come in
                                            // either order.
                                            StringBuilder result = new StringBuilder();
                                            for (Map.Entry<String, String> entry : chargeAtWillData.entrySet()) {

                                                if (result.length() != 0) result.append('&');

                                                try {
                                                    result.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8"));
                                                    result.append('=');
                                                    result.append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // postUrl sends the bytes as a POST body. After URL
                                            // encoding the string is pure ASCII, so the default
                                            // charset of getBytes() does not change it.
                                            webView.postUrl("https://vendor.example/secure/pay2", result.toString().getBytes());
                                        }
                                    });

                                }
                            } else {
                                // onResponse runs on an OkHttp thread; the toast needs the main one.
                                activity.runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show());
                            }
                        } catch (JSONException e) {
                            // A malformed JSON body only dismisses the dialog and logs; the user
                            // sees no message on this path.
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Covers connection failures and the 30-second timeouts.
                        Log.e("eeeeeeeeeeef",String.valueOf(e.getMessage()));
                        // The non-cancelable progress dialog would otherwise stay up for good.
                        progressDialog.dismiss();
                        // Cancelling here is harmless, since a call reported as failed has already
                        // ended.
                        call.cancel();
                    }
                });
            }
            else {
                // The Trackx variant follows the same flow, but its form has no coupon_code,
                // paynow or isReSub and adds paymentAfter.
                isSubscription = true;
                String carId = "Not Applicable"; String mobile = "Not Applicable";
                if (cart.getProduct().getType().equals("renewals")) {
                    carId = String.valueOf(cart.getVehicle().getCarId());
                    mobile = cart.getVehicle().getVehicle();
                }

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                // paymentAfter is getPriceAfter() times 100, so a price after of 299 sends
                // "29900", while price still comes from the cart amount.
                RequestBody formbody = new FormBody.Builder()
                        .add("email", email)
                        .add("acckey", acckey)
                        .add("price", String.valueOf(cart.getAmount() * 100))
                        .add("carId", carId)
                        .add("mobile", mobile)
                        .add("activate_sim", "yes")
                        .add("period", String.valueOf(cart.getProduct().getValidity()))
                        .add("title", cart.getProduct().getName())
                        .add("time", String.valueOf((System.currentTimeMillis() / 1000)))
                        .add("type", cart.getProduct().getType())
                        .add("paymentAfter", String.valueOf(cart.getProduct().getPriceAfter()*100))
                        .add("userPhone", phone)
                        .build();

                // Same headers and client setup as the other branch; only the endpoint name
                // differs.
                Request req = new Request.Builder()
                    .url(getString(R.string.ip) + "createChargeAtWillTrackx")
                    .post(formbody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

                // Handles the response exactly as the createChargeAtWill callback above does: ids
                // go into chargeAtWillData and are posted into the WebView with the same success
                // and failure URL handling.
                client.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String myResponse = response.body().string();
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        try {
                            if (myResponse != null && !myResponse.isEmpty()) {
                                JSONObject jsonpObject = new JSONObject(myResponse);
                                orderid = jsonpObject.optString("id");
                                customerId = jsonpObject.optString("customerId");
                                if(customerId!=null)
                                {
                                    chargeAtWillData.put("customerId",customerId);
                                    chargeAtWillData.put("orderId",orderid);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.setVisibility(View.VISIBLE);
                                            webView.getSettings().setJavaScriptEnabled(true);

                                            webView.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                    String url = request.getUrl().toString();
                                                    // Non-web schemes (e.g. payment apps) are handed to an external app
                                                    if (!url.startsWith("https") && !url.startsWith("http")) {
                                                        try {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setData(Uri.parse(request.getUrl().toString()));
                                                            activity.startActivityForResult(intent, 2001);
                                                            return true;
                                                        } catch (ActivityNotFoundException e) {
                                                            // Do nothing, allow the URI to load
                                                        }
                                                    }
                                                    // Same success handling as the other branch: close,
                                                    // refresh the cached account data, activate the SIM
                                                    // for VehCarId, then open the vehicle screen with
                                                    // success extras.
                                                    if (url.contains("https://vendor.example/website/paymentsuccess2.html")) {
                                                        finish();
                                                        saveDataWeb();
                                                        activateSim();
                                                        Intent i = new Intent(activity, AddVehicleWithQrStable.class);
                                                        i.putExtra("paystatus", "success");
                                                        i.putExtra("paymsg", "");
                                                        activity.startActivity(i);
                                                        return true;
                                                    }
                                                    else if (url.contains("https://vendor.example/website/paymentfailed.html")) {
                                                        // Failure page: close and open the vehicle screen
                                                        // with a failure status and VehCarId.
                                                        finish();
                                                        Intent i = new Intent(activity, AddVehicleWithQrStable.class);
                                                        i.putExtra("paystatus", "failure");
                                                        i.putExtra("paymsg", "Payment failed");
                                                        i.putExtra("carId", VehCarId);
                                                        activity.startActivity(i);
                                                        return true;
                                                    }
                                                    return super.shouldOverrideUrlLoading(view, request);
                                                }

                                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                    // This code will be executed when the page starts loading
                                                    super.onPageStarted(view, url, favicon);
                                                    // Show ProgressDialog
                                                    progressDialog.show();
                                                }
                                                public void onPageFinished(WebView view, String url) {
                                                    // This code will be executed after the page has finished loading
                                                    super.onPageFinished(view, url);
                                                    // Dismiss ProgressDialog
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                            StringBuilder result = new StringBuilder();
                                            for (Map.Entry<String, String> entry : chargeAtWillData.entrySet()) {

                                                if (result.length() != 0) result.append('&');

                                                try {
                                                    result.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8"));
                                                    result.append('=');
                                                    result.append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Same hand-built form body and payment page as the
                                            // other branch.
                                            webView.postUrl("https://vendor.example/secure/pay2", result.toString().getBytes());
                                        }
                                    });

                                }
                            } else {
                                // onResponse runs on an OkHttp thread; the toast needs the main one.
                                activity.runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show());
                            }
                        } catch (JSONException e) {
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Dismisses the dialog on a network failure, as in the other branch.
                        Log.e("eeeeeeeeeeef",String.valueOf(e.getMessage()));
                        // The non-cancelable progress dialog would otherwise stay up for good.
                        progressDialog.dismiss();
                        call.cancel();
                    }
                });


            }

        } else {


            // Every other product is a one-time order paid through Checkout, so isSubscription
            // keeps its false default. The carId, mobile and coupon defaults are the same as in
            // the subscription branch.
            String carId = "Not Applicable";
            String mobile = "Not Applicable";
            if (cart.getProduct().getType().equals("renewals")) {
                carId = String.valueOf(cart.getVehicle().getCarId());
                mobile = cart.getVehicle().getVehicle();
            }
            String couponCode = "NA";
            if (cart.getCoupon() != null) {
                couponCode = cart.getCoupon().getCode();
            }
            // The receipt id is "rcpt_" followed by the current time in milliseconds, so two
            // orders from the same device get different receipts unless made within the same
            // millisecond.
            String receiptid = "rcpt_" + System.currentTimeMillis();
            Map<String, String> createOrderData = new HashMap<>();
            // Wrapped in an array because AsyncTask.execute takes varargs; doInBackground reads
            // only params[0].
            String[] url = {getString(R.string.ip) + "createOrder3"};
            createOrderData.put("email", email);
            createOrderData.put("acckey", acckey);
            createOrderData.put("receiptid", receiptid);
            // Same scaling as the other branches: amount 499 is sent as "49900".
            createOrderData.put("price", String.valueOf(cart.getAmount() * 100));
            createOrderData.put("carId", carId);
            createOrderData.put("mobile", mobile);
            createOrderData.put("userPhone", phone);
            createOrderData.put("period", String.valueOf(cart.getProduct().getValidity()));
            createOrderData.put("title", cart.getProduct().getName());
            createOrderData.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
            createOrderData.put("type", cart.getProduct().getType());
            createOrderData.put("coupon_code", couponCode);
            createOrderData.put("isReSub", "No");
            // Every one-time order carries engine "trackx", whatever the product's Istrackx value.
            createOrderData.put("engine", "trackx");
            // The task's constructor shows its progress dialog at once, on this thread. When the
            // response arrives, onPostExecute stores the order id and calls buildPostData and then
            // startPayment.
            new createOrder(createOrderData).execute(url);
        }
    }
    /**
     * Opens the Razorpay Checkout sheet for the id in orderid. The outcome comes back through
     * onPaymentSuccess or onPaymentError; any exception while building options or opening the
     * sheet goes straight to the failure screen.
     */
    public void startPayment() {
        // preload lets Checkout fetch its resources ahead of open().
        Checkout.preload(getApplicationContext());
        Checkout checkout = new Checkout();
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
        // Clears any user data Checkout has saved, so details from an earlier session are not
        // prefilled.
        Checkout.clearUserData(this);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Mobility");
            options.put("description", cart.getProduct().getName());
            options.put("image", "https://cdn.example/uploads/index.jpeg");
            options.put("currency", "INR");
            // A subscription must be passed as subscription_id and a one-time order as order_id;
            // the same orderid field fills whichever key is chosen.
            if (isSubscription) {
                options.put("subscription_id", orderid);
            } else {
                options.put("order_id", orderid);

            }
            options.put("theme.color", "#263238");
            double total = Double.parseDouble(String.valueOf(cart.getAmount()));
            int payamount =100;
            options.put("amount", payamount);
            // Prefills Checkout with the stored email and phone; either may be an empty string.
            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", phone);
            options.put("prefill", preFill);
            checkout.setFullScreenDisable(true);
            checkout.setImage(R.drawable.index);
            // Passing this activity makes it the target of the PaymentResultWithDataListener
            // callbacks.
            checkout.open(this, options);

        } catch (Exception e) {

            createfailMessage();
            Log.e("###@main", " payment unsuccessfull "+e);
            e.printStackTrace();
        }
    }
    /**
     * Opens the vehicle screen with failure extras and VehCarId. It does not finish this activity,
     * so back navigation can return here.
     */
    public void createfailMessage(){
        Intent i=new Intent(activity, AddVehicleWithQrStable.class);
        i.putExtra("paystatus","failure");
        i.putExtra("paymsg","Payment failed");
        i.putExtra("carId", VehCarId);
        activity.startActivity(i);
    }

    /**
     * Records a completed Checkout payment on the server. It adds the ids and signature to the map
     * that buildPostData prepared and hands it to SaveQuery, whose response decides between the
     * success and failure screens.
     */
    public void savePurchase(PaymentData workerData) {
        Log.e("PaymentData",String.valueOf(workerData));
        String[] url = {activity.getString(R.string.ip) + "newpurchase4"};

        // For a subscription, the order id comes from this screen's own orderid field; for a
        // one-time order it comes from the payment result.
        if (isSubscription) {
            postDataS.put("orderId", orderid);
            postDataS.put("signStatus", "subscription");
        } else {
            postDataS.put("orderId", workerData.getOrderId());
            postDataS.put("signStatus", "order");
        }
        postDataS.put("payId", workerData.getPaymentId());
        postDataS.put("signature", workerData.getSignature());
        // SaveQuery copies the map into a JSONObject when it is constructed, so later changes to
        // postDataS are not sent.
        new SaveQuery(postDataS).execute(url);
    }

    /**
     * Builds the purchase record that savePurchase later completes and sends. It must run after
     * orderid is set, because sub_id or order_id is copied from it here. Non-renewal products get
     * empty strings for every vehicle field.
     */
    public void buildPostData() {
        long timestamp = System.currentTimeMillis() / 1000;

        String carId = "";
        String mobile = "";
        String lic_validity = "";
        String validity_start = "";
        String valid_months = "";

        if (cart.getProduct().getType().equals("renewals")) {
            carId = String.valueOf(cart.getVehicle().getCarId());
            // Renewals also refresh VehCarId here, keeping it in step with the carId sent in the
            // record.
            VehCarId = String.valueOf(cart.getVehicle().getCarId());
            mobile = String.valueOf(cart.getVehicle().getVehicle());
            // The validity is multiplied by 2629743, so validity 3 gives "7889229" and validity 12
            // gives "31556916".
            lic_validity = String.valueOf(cart.getProduct().getValidity() * 2629743);
            validity_start = String.valueOf(cart.getVehicle().getLicExp());
            valid_months = String.valueOf(cart.getProduct().getValidity());
        }

        // Uses imagesrc when it is set and non-empty, otherwise the first entry of getImages(). In
        // that case the image list must not be empty.
        String imageid = "";
        if (cart.getProduct().getImagesrc() != null && !cart.getProduct().getImagesrc().equals("")) {
            imageid = cart.getProduct().getImagesrc();
        } else {
            imageid = cart.getProduct().getImages().get(0);
        }

        Map<String, String> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("acckey", acckey);
        postData.put("title", cart.getProduct().getName());
        postData.put("time", String.valueOf(timestamp));
        // Unlike the create requests, price here is getPriceAfter() as is, without the factor of
        // 100.
        postData.put("price", String.valueOf(cart.getProduct().getPriceAfter()));
        postData.put("status", "Purchased");
        postData.put("product_type", cart.getProduct().getType());
        postData.put("imageid", imageid);
        // The address fields are always sent, as empty strings.
        postData.put("address_name", "");
        postData.put("address_phone", "");
        postData.put("address_pin", "");
        postData.put("address", "");
        postData.put("premium_validity", "");
        postData.put("carId", carId);
        postData.put("vehicle_mobile", mobile);
        postData.put("license_validity", lic_validity);
        postData.put("validity_start", validity_start);
        postData.put("valid_months", valid_months);
        postData.put("phone", phone);


        // A one-time order is marked with sub_id "normal" and carries its id as order_id; a
        // subscription sends its id only as sub_id.
        if (isSubscription) {
            postData.put("sub_id", orderid);

        } else {
            postData.put("sub_id", "normal");
            postData.put("order_id", orderid);
        }
        // The field now refers to this new map, and savePurchase adds its keys to it.
        postDataS = postData;

    }

    /**
     * The string argument is only logged; the PaymentData is passed on to savePurchase, which
     * sends its payment id and signature.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {

        Log.e("ONSuccess", s + "  signature:" + paymentData.getSignature() + "  orderid:" + paymentData.getOrderId() + "  all:" + paymentData +" "+paymentData);
        savePurchase(paymentData);
    }

    /**
     * Logs the error code and description, then shows the failure screen. An exception while
     * starting that screen is logged rather than allowed to escape the Checkout callback.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Log.e("ONError", i+"  string:"+s+"  data:"+paymentData.toString());
        try {
            createfailMessage();
        } catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }
    }
    /**
     * Shown when a save response cannot be handled. "CHECK NOW" only closes the dialog, and "EXIT"
     * also finishes this activity. Being non-cancelable, it forces one of the two choices.
     */
    public void showdialog(){
        AlertDialog.Builder alert=new AlertDialog.Builder(activity);
        alert.setTitle("Message");
        alert.setMessage("went wrong");
        alert.setCancelable(false);
        alert.setPositiveButton("CHECK NOW", (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
        alert.setNegativeButton("EXIT", (DialogInterface.OnClickListener) (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        alert.show();
    }

    /**
     * Asks the web client to activate the SIM for VehCarId without waiting for the result. The
     * result is only logged, so a failure here does not change the payment outcome.
     */
    public void activateSim()
    {
        retrofit = Retro.getwebClient();
        APIInterface webinterface = retrofit.create(APIInterface.class);
        // VehCarId is sent as it stands, which is an empty string for carts without a vehicle.
        retrofit2.Call<ActivateSimModel> call = webinterface.activateSim(VehCarId);
        call.enqueue(new retrofit2.Callback<ActivateSimModel>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ActivateSimModel> call, @NonNull retrofit2.Response<ActivateSimModel> response) {
                if(response.body() !=null){
                    if(response.body().getStatus().equals("success")) {
                        Log.e("ActivateSim", "successs");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ActivateSimModel> call, @NonNull Throwable t) {
                Log.e("ActivateSimError", String.valueOf(t.getMessage()));
            }
        });
    }


    /**
     * Reloads the account state after a successful save. It uses authtoken from initComponent,
     * stores the fresh token and the premium flags, then chains getVersion and accountSetting.
     */
    public void isDbConnected(){
        retrofit = Retro.getLocalClient(authtoken);
        APIInterface webinterface = retrofit.create(APIInterface.class);
        retrofit2.Call<splashscreen_response_model> call = webinterface.getDBstat(acckey);
        call.enqueue(new retrofit2.Callback<splashscreen_response_model>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onResponse(@NonNull retrofit2.Call<splashscreen_response_model> call, @NonNull retrofit2.Response<splashscreen_response_model> response) {
                if(response.body() !=null){
                    if(response.body().getStatus().equals("success")) {
                        SharedPreferences.Editor editor = getSharedPreferences("IDvalue", 0).edit();
                        String accesstoken = response.body().getData();
                        String acctype = response.body().getAccountType();
                        int regTime = response.body().getTime();
                        int ir = response.body().getIsreviewed();
                        int lr = response.body().getLastrev();
                        int cProducts = response.body().getPremium();
                        int pValidity = response.body().getPremiumValidity();
                        String subStatus=response.body().getSub_status();
                        // A null subscription status is stored as "na".
                        if(subStatus==null){
                            subStatus="na";
                        }
                        // An active subscription forces isPremium to 1. Otherwise a premium
                        // validity already in the past forces 0; for example, pValidity 100 with
                        // the clock well past it gives 0. A future validity keeps the server's
                        // premium value.
                        if(subStatus.equals("active")){
                            cProducts=1;
                        }
                        else if(pValidity < System.currentTimeMillis()/1000){
                            cProducts=0;
                        }

                        ArrayList<String> adminAppToken=response.body().getAdminAppToken();
                        editor.putString("AuthToken", accesstoken);
                        editor.putInt("isPremium", cProducts);
                        editor.putString("accountType", acctype);
                        editor.putInt("regtime", regTime);
                        editor.putInt("isreviewed", ir);
                        editor.putInt("lastrev", lr);
                        editor.putString("premiumSubStatus", subStatus);
                        com.google.gson.Gson gson = new Gson();
                        // The token list is stored as its Gson JSON text, so readers must parse it
                        // back into a list.
                        editor.putString("adminAppToken",gson.toJson(adminAppToken));
                        // commit() writes synchronously, so accountSetting, which reads AuthToken
                        // back from preferences, already sees the new token.
                        editor.commit();
                        getVersion();
                        accountSetting();
                    } else {
                        if(response.body()!=null){
                            response.body().getMessage().equals("Unauthorized token");
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull retrofit2.Call<splashscreen_response_model> call, @NonNull Throwable t) {
            }
        });

    }
    /**
     * Stores the server's minimum app version, its description and its skip flag in preferences.
     * Any exception while writing is caught, and a non-success status only logs.
     */
    public void getVersion(){
        APIInterface webinterface = Retro.getwebClient().create(APIInterface.class);
        retrofit2.Call<NewUpdate> call = webinterface.checkforupdate();
        call.enqueue(new retrofit2.Callback<NewUpdate>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onResponse(@NonNull retrofit2.Call<NewUpdate> call, @NonNull retrofit2.Response<NewUpdate> response) {

                if(response.body() !=null) {


                    NewUpdate mod = response.body();
                    if (mod.getStatus().equals("success")) {
                        try {
                            SharedPreferences.Editor editor = getSharedPreferences("IDvalue", 0).edit();
                            editor.putInt("minUpVersion", mod.getVersion());
                            editor.putString("updateDesc", mod.getDesc());
                            editor.putString("isUpSkippable", mod.getIs_skipable());
                            editor.commit();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("NEW UPDATE FAILURE","update modal is not showing" );
                    }
                }

            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<NewUpdate> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Reloads the vehicle list with the token now stored in preferences and derives a status for
     * each vehicle. It saves the list along with summary keys, orgphones, isLicense, licCarId and
     * licVehNum, that other screens read.
     */
    public void accountSetting(){
        SharedPreferences share= activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // The token is read from preferences rather than the authtoken field, so it picks up the
        // one isDbConnected has just committed.
        APIInterface webinterface = Retro.getLocalClient(share.getString("AuthToken","")).create(APIInterface.class);
        retrofit2.Call<vehicledetails_res_model> call = webinterface.getvehiclesdetails(acckey);
        call.enqueue(new retrofit2.Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<vehicledetails_res_model> call, @NonNull retrofit2.Response<vehicledetails_res_model> response) {
                Log.e("splashaccsett", String.valueOf(response+""));
                if(response.body() != null) {
                    if (response.body().getStatus().equals("success")) {
                        try {
                            vehicledetails_data_model data = response.body().getData();
                            SharedPreferences.Editor editor = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                            // The new token is committed before the vehicles are processed, so it
                            // survives even if a later parse throws.
                            editor.putString("AuthToken", data.getToken());
                            editor.commit();
                            ArrayList<vehicledetails_output_model> users = data.getOutput();
                            StringBuilder orgPhones = new StringBuilder("");

                            // Expiry values are compared in whole seconds since the epoch.
                            long nowTS = System.currentTimeMillis() / 1000;
                            String availableLic = "active";
                            String liccarId = "";
                            String licvnum = "";

                            if (users != null) {
                                for (int i=0; i<users.size(); i++){
                                    // A missing subscription status is stored as "inactive".
                                    if(users.get(i).getSub_status() == null){
                                        users.get(i).setSub_status("inactive");
                                    }
                                    if (users.get(i).getLicExp() != null) {
                                        // parseLong throws on text that is not a number; the outer
                                        // catch then skips saving every vehicle key below.
                                        long exp = Long.parseLong(users.get(i).getLicExp());
                                        if (nowTS < exp) {
                                            // An unexpired licence with less than 1296000 seconds
                                            // left becomes "warning", for example 1000000 seconds
                                            // left; more than that is "active".
                                            if ((exp - nowTS) < 1296000) {
                                                users.get(i).setStatus("warning");
                                            } else {
                                                users.get(i).setStatus("active");
                                            }
                                            // Only vehicles with an unexpired licence, plus those
                                            // with no licence, are added. Each id is followed by a
                                            // comma, giving for example "12,15,".
                                            orgPhones.append(users.get(i).getCarId()).append(",");
                                        } else {
                                            // An expired licence marks the vehicle "suspended" and
                                            // keeps it out of orgPhones.
                                            users.get(i).setStatus("suspended");
                                        }

                                        // The AMC expiry is only checked for vehicles with an AMC
                                        // date that are not suspended; all others are marked
                                        // "active".
                                        if (users.get(i).getAmc_exp() != null && !users.get(i).getStatus().equals("suspended")) {
                                            long amc_exp = Long.parseLong(users.get(i).getAmc_exp());
                                            if ((amc_exp - nowTS) < 604800) {
                                                users.get(i).setAmc_status("warning");
                                            }
                                            if (nowTS > amc_exp) {
                                                users.get(i).setAmc_status("expired");
                                            } else {
                                                users.get(i).setAmc_status("active");
                                            }
                                        } else {
                                            users.get(i).setAmc_status("active");
                                        }
                                    } else {
                                        // A vehicle with no licence expiry is marked "na", and
                                        // isLicense becomes "inactive". When several vehicles lack
                                        // one, the last in the list supplies licCarId and
                                        // licVehNum.
                                        liccarId = String.valueOf(users.get(i).getCarId());
                                        licvnum = users.get(i).getVehicle();
                                        users.get(i).setStatus("na");
                                        users.get(i).setAmc_status("active");
                                        orgPhones.append(users.get(i).getCarId()).append(",");
                                        availableLic = "inactive";
                                    }
                                }
                                com.google.gson.Gson gson = new Gson();
                                // The explicit ArrayList type token makes Gson write the list with
                                // the full element fields.
                                String json = gson.toJson(users, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());
                                editor.putString("myvehicles", json);
                                editor.putString("orgphones", orgPhones.toString());
                                editor.putString("isLicense", availableLic);
                                editor.putString("licCarId", liccarId);
                                editor.putString("licVehNum", licvnum);
                                editor.commit();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<vehicledetails_res_model> call, @NonNull Throwable t) {
            }
        });

    }


    /**
     * Refreshes every cached account value from one server call. It is used after a WebView
     * payment succeeds, where no purchase record goes through savePurchase. The token, premium
     * flags, app version fields and the derived vehicle list all end up in IDvalue.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveDataWeb() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Sends acckey as a form field and the stored token in the authorization header.
        RequestBody formbody = new FormBody.Builder()
            .add("acckey", acckey)
            .build();

        Request req = new Request.Builder()
        .url(getString(R.string.ip) + "db_checkAndvehicleDetails")
        .post(formbody)
        .addHeader("authorization", authtoken)
        .addHeader("Content-Type", "application/x-www-form-urlencoded")
        .build();

        client.newCall(req).enqueue(new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
        // A response outside the 2xx range is only logged, and nothing is stored.
        if (response.isSuccessful()) {
            final String myResponse = response.body().string();
            Log.e("OkHttp", "successful response Splash");

            try {
                JSONObject jsonObject = new JSONObject(myResponse);
                // Missing keys make getString and getJSONObject throw, which falls through to the
                // catch at the end and stores nothing from this point on.
                if(jsonObject.getString("status").equals("success")) {

                    String data = jsonObject.getString("data");
                    JSONObject adminData = jsonObject.getJSONObject("adminData");
                    JSONArray UsersData = jsonObject.getJSONArray("UsersData");
                    JSONObject minAppV = jsonObject.getJSONObject("minAppVersion");
                    SharedPreferences.Editor editor = getSharedPreferences("IDvalue", 0).edit();

                    String acctype = adminData.getString("accountType");
                    int regtime = adminData.getInt("time");
                    int cProducts = adminData.getInt("premium");
                    int pValidity = adminData.getInt("premiumValidity");
                    String subStatus = adminData.getString("sub_status");
                    String actStatus = adminData.getString("actStatus");
                    if (subStatus == null) {
                        subStatus = "na";
                    }
                    // Same premium rule as isDbConnected: an active subscription gives 1, a past
                    // premium validity gives 0, and anything else keeps the server's value.
                    if (subStatus.equals("active")) {
                        cProducts = 1;
                    } else if (pValidity < System.currentTimeMillis() / 1000) {
                        cProducts = 0;
                    }

                    long nowTS = System.currentTimeMillis() / 1000;
                    String licBlk = "no", amcBlk = "no", lic_amc_warn = "no", licvnum = "", availableLic = "active", liccarId = "";

                    // Copies the JSON array into a list so Gson can store it as JSON text, as
                    // isDbConnected does.
                    JSONArray OAT = adminData.getJSONArray("adminAppToken");
                    List<String> adminAppToken = new ArrayList<>();
                    for (int i = 0; i < OAT.length(); i++) {
                        adminAppToken.add(OAT.getString(i));
                    }
                    editor.putString("AuthToken", data);
                    editor.putInt("isPremium", cProducts);
                    editor.putString("accountType", acctype);
                    editor.putInt("regtime", regtime);
                    editor.putString("premiumSubStatus", subStatus);
                    editor.putString("actStatus", actStatus);
                    com.google.gson.Gson gson = new Gson();
                    editor.putString("adminAppToken", gson.toJson(adminAppToken));
                    // This first commit saves the token and admin fields. If a minAppVersion key
                    // is missing, getInt or getString then throws, and those saved values remain
                    // while the version and vehicle keys are not updated.
                    editor.commit();
                    editor.putInt("minUpVersion", minAppV.getInt("version"));
                    editor.putString("updateDesc", minAppV.getString("desc"));
                    editor.putString("isUpSkippable", minAppV.getString("is_skipable"));
                    editor.commit();
                    StringBuilder orgPhones = new StringBuilder("");
                    List<vehicledetails_output_model> myveh = new ArrayList<>();
                    // Each UsersData entry is converted back to text and parsed into the same
                    // vehicle model that accountSetting uses.
                    for(int i=0; i<UsersData.length(); i++){
                        vehicledetails_output_model UserMod = gson.fromJson(UsersData.getJSONObject(i).toString(), vehicledetails_output_model.class);
                        myveh.add(UserMod);
                    }

                    for (int i = 0; i < myveh.size(); i++) {
                        // Any status other than exactly "active", including a missing one, is
                        // normalised to "inactive".
                        if(myveh.get(i).getSub_status() == null){
                            myveh.get(i).setSub_status("inactive");
                        } else if(!myveh.get(i).getSub_status().equals("active")) {
                            myveh.get(i).setSub_status("inactive");
                        }
                        if (myveh.get(i).getLicExp() != null) {
                            long exp = Long.parseLong(myveh.get(i).getLicExp());
                            // A vehicle with an active subscription is "active" whatever its
                            // licence expiry says, and it is not added to orgPhones.
                            if(myveh.get(i).getSub_status().equals("active")) {
                                myveh.get(i).setStatus("active");
                            } else {
                                if (nowTS < exp) {
                                    // Without an active subscription, less than 2505600 seconds
                                    // left gives "warning" and sets lic_amc_warn. An expired
                                    // licence gives "suspended".
                                    if ((exp - nowTS) < 2505600) {
                                        myveh.get(i).setStatus("warning");
                                        lic_amc_warn = "yes";
                                    } else {
                                        myveh.get(i).setStatus("active");
                                    }
                                    orgPhones.append(myveh.get(i).getCarId()).append(",");
                                } else {
                                    myveh.get(i).setStatus("suspended");
                                    if (myveh.get(i).getSub_status() != "active") {
                                        licBlk = "yes";
                                    }
                                }
                            }

                            // The AMC expiry is only checked for vehicles that are not suspended
                            // and have an AMC date; others are marked "active".
                            if (myveh.get(i).getAmc_exp() != null && !myveh.get(i).getStatus().equals("suspended")) {
                                long amc_exp = Long.parseLong(myveh.get(i).getAmc_exp());
                                if ((amc_exp - nowTS) < 2505600) {
                                    myveh.get(i).setAmc_status("warning");
                                    lic_amc_warn = "yes";
                                }
                                // An AMC date in the past marks the vehicle "expired" and sets
                                // amcBlk to "yes" for the whole account.
                                if (nowTS > amc_exp) {
                                    myveh.get(i).setAmc_status("expired");
                                    amcBlk = "yes";
                                } else {
                                    myveh.get(i).setAmc_status("active");
                                }
                            } else {
                                myveh.get(i).setAmc_status("active");
                            }
                        } else {
                            // As in accountSetting, a vehicle with no licence expiry becomes "na"
                            // and flips isLicense to "inactive", and the last such vehicle fills
                            // licCarId and licVehNum.
                            liccarId = String.valueOf(myveh.get(i).getCarId());
                            licvnum = myveh.get(i).getVehicle();
                            myveh.get(i).setStatus("na");
                            myveh.get(i).setAmc_status("active");
                            orgPhones.append(myveh.get(i).getCarId()).append(",");
                            availableLic = "inactive";
                        }
                    }
                    com.google.gson.Gson gsonN = new Gson();
                    String json = gsonN.toJson(myveh, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());
                    // The flags licBlk, amcBlk and lic_amc_warn are account-wide and end up "yes"
                    // if any single vehicle triggered them.
                    editor.putString("myvehicles", json);
                    editor.putString("orgphones", orgPhones.toString());
                    editor.putString("isLicense", availableLic);
                    editor.putString("licCarId", liccarId);
                    editor.putString("licVehNum", licvnum);
                    editor.putString("licBlk", licBlk);
                    editor.putString("amcBlk", amcBlk);
                    editor.putString("lic_amc_warn", lic_amc_warn);
                    editor.commit();

                }
                else {
                    if(response.body()==null || !jsonObject.getString("message").equals("Unauthorized token")){
                        WentWrong fail=new WentWrong(activity,"Message",activity.getString(R.string.went_wrong));
                        fail.setCancelable(false);
                        fail.show();
                    }
                }
            }catch (Exception e){
                // Parse failures are only logged, so whatever the earlier commit saved stays in
                // place.
                Log.e("OkHttp", "exception Splash: " + e.getMessage());
                e.printStackTrace();
            }
        } else {

            Log.e("OkHttp", "Unsuccessful response Splash: " + response);
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A network failure leaves every cached preference as it was.
        Log.e("ssssssssokhtt", "onFailure: "+e.getMessage());
    }
});
}

    /**
     * Sends the purchase record as JSON and, on the main thread, routes the user to the success or
     * failure screen based on the reply.
     */
    public class SaveQuery extends AsyncTask<String, String, String> {
        JSONObject postData;
        /**
         * The map is copied into a JSONObject here. With a null map no body is sent.
         */
        public SaveQuery(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. It returns the response text for status 200 and null for any
         * other status or any exception, and onPostExecute treats null as a failed payment.
         */
        @Override
        protected String doInBackground(String... params) {

            String response = null;
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                // The stored token goes as the raw authorization header value, and the body is
                // sent as JSON.
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    // The body must be written before getResponseCode, which sends the request.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line reply is joined into one line;
                    // this is harmless for JSON.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } else {
                    response = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah",String.valueOf(e));
            }
            return response;
        }

        /**
         * Runs on the main thread with the text from doInBackground, so it can touch views and
         * start activities.
         */
        @Override
        protected void onPostExecute(String data) {

            if (data == null) {
                createfailMessage();
            } else {
                Log.d("LOggerhbah",data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = postData.optString("product_type");
                    // opt returns null for a missing status, and Objects.equals then gives false,
                    // so a reply without a status goes to the failure branch.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject jdata = jsonObject.optJSONObject("data");
                        ((CardView) findViewById(R.id.before_pay)).setVisibility(View.GONE);

                        // Both calls are asynchronous and not ordered against each other; the
                        // success screen opens without waiting for either.
                        isDbConnected();
                        activateSim();

                        Intent intent = new Intent(activity, AddVehicleWithQrStable.class);
                        intent.putExtra("paystatus", "success");
                        intent.putExtra("paymsg", "");
                        activity.startActivity(intent);
                    } else {
                        // A reply that is valid JSON but not "success" shows the toast and the
                        // failure screen with VehCarId.
                        Toast.makeText(activity, "Payment failed", Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(activity, AddVehicleWithQrStable.class);
                        i.putExtra("paystatus","failure");
                        i.putExtra("paymsg","Payment failed");
                        i.putExtra("carId", VehCarId);
                        activity.startActivity(i);
                    }

                } catch (Exception e) {
                    Log.e("eeeeeeeeee", Objects.requireNonNull(e.getMessage()));
                    e.printStackTrace();
                    // A reply that is not JSON shows the exit or retry dialog instead of either
                    // result screen.
                    showdialog();
                }
            }
        }
    }

    /**
     * Posts the one-time order request as JSON and, once it succeeds, starts Checkout. Its
     * progress dialog covers the whole network call.
     */
    public class createOrder extends AsyncTask<String, String, String> {
        JSONObject postData;
        AlertDialog progressDialog;

        /**
         * The dialog is built and shown in the constructor, so the task must be created on the
         * main thread, as createOrder does.
         */
        public createOrder(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
            AlertDialog.Builder builder= new AlertDialog.Builder(activity);
            LayoutInflater inflater= getLayoutInflater();
            View view= inflater.inflate(R.layout.new_progressbar, null);
            builder.setView(view);
            progressDialog=builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same request method as SaveQuery: JSON body, raw token header, the text for status 200
         * and null otherwise.
         */
        @Override
        protected String doInBackground(String... params) {

            String response = null;
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } else {
                    response = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * The dialog is dismissed first, so it also closes when the request failed.
         */
        @Override
        protected void onPostExecute(String data) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (data != null && !data.isEmpty()) {
                try {
                    Log.d("LOggerhbah",data);
                    JSONObject jsonObject = new JSONObject(data);

                    // The id is "" when the reply lacks it. buildPostData runs before startPayment
                    // so the purchase record holds this order id before any payment result can
                    // arrive.
                    orderid = jsonObject.optString("id");
                    buildPostData();
                    startPayment();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty result, from a non-200 status or an exception, only shows the
                // toast and leaves the user on this screen.
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same request and result handling as createOrder, with its own progress dialog: a non-empty
     * reply sets orderid, then runs buildPostData and startPayment.
     */
    public class createsubscription extends AsyncTask<String, String, String> {
        JSONObject postData;
        AlertDialog progressDialog;
        /**
         * Like createOrder, it shows its dialog from the constructor, so it must be constructed on
         * the main thread.
         */
        public createsubscription(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
            AlertDialog.Builder builder= new AlertDialog.Builder(activity);
            LayoutInflater inflater= getLayoutInflater();
            View view= inflater.inflate(R.layout.new_progressbar, null);
            builder.setView(view);
            progressDialog=builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } else {
                    response = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * As in createOrder, the dialog is dismissed before the result is checked, and a reply
         * that is not JSON is only logged.
         */
        @Override
        protected void onPostExecute(String data) {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (data != null && !data.isEmpty()) {
                try {
                    Log.d("createsubscription_data", data);
                    JSONObject jsonObject = new JSONObject(data);

                    orderid = jsonObject.optString("id");
                    buildPostData();
                    startPayment();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }
}
