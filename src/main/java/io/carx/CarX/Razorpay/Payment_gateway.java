/*
 * Runs one checkout for a cart passed in as JSON under the "data" extra, using the account details
 * cached in the "IDvalue" preferences. onCreate decodes the cart and calls initComponent, which
 * reads those details and calls createOrder(). createOrder() posts the order to the
 * createPaymentInfo endpoint and, if a customer id comes back, POSTs the order fields into the web
 * view and watches its URLs for the success or failure page. The createOrder and
 * createsubscription tasks take a different path: they store the returned id in orderid, call
 * buildPostData and open the Razorpay Checkout in startPayment. Its onPaymentSuccess callback
 * leads through savePurchase to SaveQuery, which records the purchase, refreshes cached account
 * data through isDbConnected, getVersion and accountSetting, and for GPS certificates builds and
 * opens a PDF. saveDataWeb refreshes the same account and vehicle caches in one request.
 */
package io.carx.CarX.Razorpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.Gpscertificate.Gpscetmodel;
import io.carx.CarX.ui.Gpscertificate.PDFgenerator1;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.ui.settings.OrderHistory;
import io.carx.CarX.ui.splashscreen.splashscreen_response_model;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class Payment_gateway extends AppCompatActivity implements PaymentResultWithDataListener {

    //initialising string variables
    private String acckey;
    /**
     * Read from the "IDvalue" preferences in initComponent, with empty strings when absent. email,
     * phone and acckey go into the createPaymentInfo form and the purchase record, and authtoken
     * is sent as the authorization header by the background tasks.
     */
    private String email;
    private String phone;
    private String authtoken;
    private String carid;
    /**
     * Holds the "id" from a server order reply, set by the createPaymentInfo callback or by the
     * createOrder/createsubscription tasks. startPayment, buildPostData and savePurchase all read
     * it, so it must be set before any of them runs.
     */
    private String orderid;
    /**
     * Filled from createPaymentInfo's reply; whether it is empty decides between loading the
     * payment page and showing the failure card.
     */
    private String customerId;

    //initialising retrofit,activity,postdata,webview
    Retrofit retrofit;
    Activity activity;
    WebView webView;
    /**
     * Purchase record that SaveQuery posts. buildPostData replaces it with a new map, and
     * savePurchase then adds order, payment and signature keys. buildPostData has to run first, or
     * the record lacks the product fields and its replacement would drop the payment keys.
     */
    Map<String, String> postDataS = new HashMap<>();

    //initialising cartmodel and basic variables
    private model_cart cart = new model_cart();
    /**
     * Intent-extra flags; any of them is null when its extra is absent. createOrder() turns
     * isReSub, isFailedRetry, engine and isSwitch into fixed values before sending them.
     */
    private String lic_block = "";
    private String gpsCertDownload = "";
    /**
     * Becomes "webSuccess" only when the web view reaches the success page; onBackPressed then
     * restarts the app instead of offering to cancel.
     */
    private String backpresstype = "";
    private String isReSub = "";
    private String isFailedRetry = "";
    private String engine = "";
    private String isSwitch = "";
    /**
     * Chooses subscription_id or order_id in startPayment, and the sub_id and orderId fields in
     * buildPostData and savePurchase.
     */
    private boolean isSubscription = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every extra is read through requireNonNull(getExtras()), so starting this activity with
        // no extras at all throws, while a single missing key only yields null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        // This local string shadows the cart field until it is parsed into this.cart below.
        String cart = getIntent().getStringExtra("data");
        lic_block = Objects.requireNonNull(getIntent().getExtras()).getString("lic_block");
        gpsCertDownload = Objects.requireNonNull(getIntent().getExtras()).getString("gpsCertDownload");
        isReSub = Objects.requireNonNull(getIntent().getExtras()).getString("isReSub");
        isFailedRetry = Objects.requireNonNull(getIntent().getExtras()).getString("isFailedRetry");
        engine = Objects.requireNonNull(getIntent().getExtras()).getString("engine");
        isSwitch = Objects.requireNonNull(getIntent().getExtras()).getString("isSwitch");

        Gson gson = new Gson();
        activity = this;
        Tools.getInternetState(this);

        // A missing "data" extra gives a null string, for which Gson returns null, and the first
        // cart access in createOrder() then throws.
        this.cart = gson.fromJson(cart, new TypeToken<model_cart>() {
        }.getType());

        ActionBar ac = getSupportActionBar();

        // requireNonNull throws if the theme provides no action bar; the bar is hidden so the
        // payment layout fills the screen.
        Objects.requireNonNull(ac).setDisplayHomeAsUpEnabled(false); //hide back button
        ac.hide();
        //        glide
        ImageView progressBar = (ImageView) findViewById(R.id.progress);
        // The loading, success and failure animations are bound to their image views once here, so
        // they are already playing when their cards are made visible later.
        Glide.with(this).load(R.drawable.loading_animation).into(progressBar);

        ImageView successImg = (ImageView) findViewById(R.id.success_img);
        Glide.with(this).load(R.drawable.success_anim).into(successImg);

        ImageView failureImg = (ImageView) findViewById(R.id.failure_img);
        Glide.with(this).load(R.drawable.failure_anim).into(failureImg);

        // Must come after the layout and cart are set, because initComponent finds views and
        // immediately starts order creation.
        initComponent();

    }

    //on back button pressed
    @Override
    public void onBackPressed() {

        // After a web-view success, back relaunches the app from its launch intent with the task
        // cleared, finishes this screen and then ends the process with System.exit. In every other
        // state the user is asked before the activity closes.
        if (!backpresstype.isEmpty() && backpresstype.equals("webSuccess")) {
            super.onBackPressed();
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
            System.exit(0);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to cancel the payment?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            // Yes only finishes this activity; No, given a null listener, just
                            // closes the dialog.
                            finish();

                        }

                    }).setNegativeButton("No", null).show();
        }

    }

    //on create event and variables initialization
    public void initComponent() {
        //getting data from shared preference
        SharedPreferences sh6 = getSharedPreferences("IDvalue", MODE_PRIVATE);
        // Missing keys default to empty strings, and those empty values are still sent in the
        // createPaymentInfo form.
        email = sh6.getString("UserEmail", "");
        phone = sh6.getString("phone", "");
        authtoken = sh6.getString("AuthToken", "");
        acckey = sh6.getString("acckey", "");

        //Initialise Webview
        webView = (WebView) findViewById(R.id.webView);

        //initialising fail views
        Button backfail = (Button) findViewById(R.id.fback);
        // The failure card's back button goes through onBackPressed. Since backpresstype is still
        // empty on failure, the user gets the cancel question rather than a restart.
        backfail.setOnClickListener(v -> {
            onBackPressed();
        });

        //initialising success views
        Button success_back = (Button) findViewById(R.id.sback);

        success_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the task and starting Home fresh means back from Home cannot return to
                // this finished payment screen.
                Intent intent = new Intent(activity, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The add_address button is revealed in place of sback for booking purchases by SaveQuery,
        // and opens the order history.
        Button svtn_back = (Button) findViewById(R.id.add_address);
        svtn_back.setOnClickListener(v -> {
            Intent intent = new Intent(activity, OrderHistory.class);
            activity.startActivity(intent);
        });

        // Called after the preference reads because the order form uses email, acckey and phone.
        createOrder();

    }

    /**
     * Creates a payment record over OkHttp and, if the reply carries a customer id, posts the
     * order to the hosted payment page in the web view. Otherwise it shows the failure card. The
     * callbacks run on an OkHttp thread, so view changes are posted with runOnUiThread.
     */
    private void createOrder() {
        // Get the order details from the carModel object.
        String receiptId = "rcpt_" + System.currentTimeMillis();
        String carId = "";
        String licBlockserialnum = "";
        String coupon_code = "NA";
        String paynow = "";

        //Premium purchases are not tied to a vehicle; carts without one (devices, accessories,
        //combos, booking) send an empty carId and mobile
        if (cart.getProduct().getType().equals("premium")) {
            // Every premium cart sends this fixed car id and the text "Not Applicable" as its
            // mobile value.
            carId = "00010";
            licBlockserialnum = "Not Applicable";
        } else if (cart.getVehicle() != null) {
            carId = String.valueOf(cart.getVehicle().getCarId());
            licBlockserialnum = cart.getVehicle().getVehicle();
        }

        // Without a coupon, the literal "NA" is sent instead of an empty field.
        if (cart.getCoupon() != null) {
            coupon_code = cart.getCoupon().getCode();
        }
        // A resubscription sets paynow to "100" while price still carries the cart amount times
        // 100. Any other case makes paynow equal to price. For example, an amount of 499 gives
        // price 49900, and paynow is 100 on resubscription or 49900 otherwise. The flag field is
        // rewritten to "Yes" or "No".
        if (isReSub != null && isReSub.equals("yes")) {
            isReSub = "Yes";
            paynow = "100";
        } else {
            isReSub = "No";
            paynow = String.valueOf(cart.getAmount() * 100);
        }

        // Carts built without a paymentType (resubscribe, retry, PremiumFeatures, booking) send "".
        String paymentType = cart.getProduct().getPaymentType() == null ? "" : cart.getProduct().getPaymentType();

        // Rewritten to "Yes" only for the exact lowercase extra "yes"; null or any other value
        // becomes "No".
        if (isFailedRetry != null && isFailedRetry.equals("yes")) {
            isFailedRetry = "Yes";
        } else {
            isFailedRetry = "No";
        }

        // Defaults sent when the extras were absent: engine "carx" and isSwitch "No".
        if (engine == null) {
            engine = "carx";
        }

        if (isSwitch == null) {
            isSwitch = "No";
        }

        // A single non-cancelable dialog covers both the order request and page loads. It is
        // dismissed on failure and on any reply, then shown and dismissed again by the web view's
        // page start and finish hooks.
        View progressbar = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(progressbar);
        android.app.AlertDialog progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading payment, Please wait");
        progressDialog.show();

        // Connect, write and read each time out after 30 seconds, and any timeout ends in
        // onFailure. The form below sends the price in smallest units (amount times 100) and the
        // time in whole seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Form the API request with all the product details
        FormBody form = new FormBody.Builder()
                .add("email", email)
                .add("acckey", acckey)
                .add("receiptid", receiptId)
                .add("price", String.valueOf(cart.getAmount() * 100))
                .add("carId", carId)
                .add("mobile", licBlockserialnum)
                .add("paynow", paynow)
                .add("userPhone", phone)
                .add("period", String.valueOf(cart.getProduct().getValidity()))
                .add("title", cart.getProduct().getName())
                .add("time", String.valueOf(System.currentTimeMillis() / 1000)) //converting milliseconds to second
                .add("type", cart.getProduct().getType())
                .add("coupon_code", coupon_code)
                .add("isReSub", isReSub)
                .add("isFailedRetry", isFailedRetry)
                .add("isSwitch", isSwitch)
                .add("engine", engine)
                .add("paymentType", paymentType)

                .build();

        // The endpoint is the server base from the ip string resource plus createPaymentInfo. The
        // header matches the form encoding that FormBody produces.
        Request apiRequest = new Request.Builder()
                .url(getString(R.string.ip) + "createPaymentInfo") // API endpoint URL
                .post(form) // POST request with the form now created
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // Filled only inside the response callback and read later on the UI thread. Because it is
        // a HashMap, the order of fields in the posted body is not fixed.
        Map<String, String> CreatedPaymentInfo = new HashMap<>();
        // Make a network request to the API and receive a response.
        client.newCall(apiRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Okhttp onFailure", String.valueOf(e.getMessage()));
                // The non-cancelable progress dialog would otherwise stay up for good.
                progressDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not checked, so an error reply goes through the same JSON
                // parsing as a success.
                final String apiResponse = response.body().string();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Create a JSON object using the response body
                    if (apiResponse != null && !apiResponse.isEmpty()) {
                        // A body that is not a JSON object throws JSONException. The catch below
                        // only dismisses the dialog and logs, with no toast or failure card.
                        final JSONObject order = new JSONObject(apiResponse);

                        // The server's "id" becomes the shared order id read later by
                        // startPayment, buildPostData and savePurchase.
                        orderid = order.optString("id");
                        customerId = order.optString("customerId");

                        // optString gives "" (never null) when the server made no order.
                        if (!customerId.isEmpty()) {
                            // These seven entries are the complete body posted to the hosted
                            // payment page; price again uses the amount times 100.
                            CreatedPaymentInfo.put("customerId", customerId);
                            CreatedPaymentInfo.put("orderId", orderid);
                            CreatedPaymentInfo.put("paymentType", paymentType);
                            CreatedPaymentInfo.put("price", String.valueOf(cart.getAmount() * 100));
                            CreatedPaymentInfo.put("email", email);
                            CreatedPaymentInfo.put("phone", phone);
                            CreatedPaymentInfo.put("title", cart.getProduct().getName());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.setVisibility(View.VISIBLE);
                                    // JavaScript is switched on before the first load, so it is
                                    // active from the very first page the POST returns.
                                    webView.getSettings().setJavaScriptEnabled(true);

                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            // Handles each navigation in turn: non-http schemes go
                                            // to other apps, the success and failure result pages
                                            // end this activity, and anything else loads in the
                                            // web view.
                                            String url = request.getUrl().toString();

                                            // non-web links (e.g. payment apps) are handed to other apps
                                            if (!url.startsWith("https") && !url.startsWith("http")) {
                                                try {
                                                    // Opens the link in an app that can handle it, with
                                                    // request code 2001. If no app can, the
                                                    // ActivityNotFoundException is swallowed and the URL
                                                    // falls through to the checks below and then to the
                                                    // default loader.
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(request.getUrl().toString()));
                                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                                    activity.startActivityForResult(i, 2001);
                                                    return true;
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            // The match is a substring test, so query strings
                                            // after the page name still match. backpresstype is
                                            // set before onBackPressed is called so that the
                                            // relaunch-and-exit branch runs instead of the cancel
                                            // dialog. Returning true stops the web view from
                                            // loading the page.
                                            if (url.contains("https://shop.example/website/paymentsuccess2.html")) {
                                                finish();
                                                backpresstype = "webSuccess";
                                                onBackPressed();
                                                return true;
                                            } else if (url.contains("https://shop.example/website/paymentfailed.html")) {
                                                // The failure page only finishes the activity; the
                                                // failure card is not shown on this path.
                                                finish();
                                                return true;
                                            }

                                            return super.shouldOverrideUrlLoading(view, request);
                                        }

                                        @Override
                                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                            super.onPageStarted(view, url, favicon);
                                            // Every new page shows the shared progress dialog
                                            // again, and onPageFinished hides it.
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });

                                    StringBuilder formBodyBuilder = new StringBuilder();
                                    for (final Map.Entry<String, String> single : CreatedPaymentInfo.entrySet()) {
                                        // The & goes only between pairs, so the body has no
                                        // leading or trailing separator.
                                        if (formBodyBuilder.length() != 0) {
                                            formBodyBuilder.append('&');
                                        }
                                        try {
                                            formBodyBuilder.append(URLEncoder.encode(single.getKey(), "UTF-8"));
                                            formBodyBuilder.append('=');
                                            formBodyBuilder.append(URLEncoder.encode(single.getValue(), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // postUrl sends the bytes as a POST body. The text is already
                                    // URL-encoded ASCII, so the default charset used by getBytes
                                    // does not change it.
                                    webView.postUrl("https://shop.example/secure/pay3", formBodyBuilder.toString().getBytes());
                                }

                            });
                        } else {
                            // A reply without a customer id shows the failure card and a toast,
                            // and leaves the web view hidden.
                            activity.runOnUiThread(() -> {
                                createfailMessage();
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            });
                        }

                    } else {
                        // An empty reply only shows a toast; the before-payment card stays on
                        // screen.
                        activity.runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the Razorpay Checkout for orderid. The result comes back through this activity's
     * onPaymentSuccess or onPaymentError, since the activity implements the listener. An error
     * while building the options shows the failure card instead.
     */
    public void startPayment() {
        Checkout.preload(getApplicationContext());
        final Checkout co = new Checkout();
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Demo Merchant");
            options.put("description", cart.getProduct().getName());
            options.put("image", "https://assets.example/uploads/index.jpeg");
            options.put("currency", "INR");
            //options to handle subscription and one time purchase
            if (isSubscription) {
                options.put("subscription_id", orderid);
            } else {
                options.put("order_id", orderid);
            }
            options.put("theme.color", "#263238");
            // Checkout takes the amount in the smallest currency unit (paise for INR). An amount
            // of 499 becomes 499.0 × 100 = 49900.0.
            options.put("amount", Double.parseDouble(String.valueOf(cart.getAmount())) * 100);
            // Prefill puts the stored email and phone into the checkout's contact fields.
            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", phone);
            options.put("prefill", preFill);

            co.setFullScreenDisable(true);
            co.setImage(R.drawable.index);

            //opens checkout activity of razorpay
            co.open(this, options);

        } catch (Exception e) {
            createfailMessage();
            Log.e("###@main", " payment unsuccessfull " + e);
            e.printStackTrace();
        }
    }


    /**
     * Hides the before-payment card and shows the failure card. This runs on order and checkout
     * errors, and when SaveQuery gets no reply.
     */
    public void createfailMessage() {
        CardView b4pay = (CardView) findViewById(R.id.before_pay);
        CardView paycard = (CardView) findViewById(R.id.pay_failure);
        b4pay.setVisibility(View.GONE);
        paycard.setVisibility(View.VISIBLE);
    }

    //Sends the payment result to the server to record the purchase
    public void savePurchase(PaymentData response) {
        // Adds the payment proof to the record built by buildPostData and posts it as JSON to
        // newpurchase4 in the background. For subscriptions the stored orderid is sent, and for
        // one-time orders the order id reported in the payment data. signStatus labels which of
        // the two was sent.
        Log.e("PaymentData", String.valueOf(response));
        String apiEndPoint = "newpurchase4";

        apiEndPoint = activity.getString(R.string.ip) + apiEndPoint;

        if (isSubscription) {
            postDataS.put("orderId", orderid);
            postDataS.put("signStatus", "subscription");
        } else {
            postDataS.put("orderId", response.getOrderId());
            postDataS.put("signStatus", "order");
        }
        postDataS.put("payId", response.getPaymentId());
        postDataS.put("signature", response.getSignature());

        new SaveQuery(postDataS).execute(apiEndPoint);
    }

    /**
     * Flattens the cart into the purchase record that SaveQuery posts. Fields that do not apply to
     * the product type stay as empty strings. At the end this.postDataS is replaced as a whole.
     */
    public void buildPostData() {
        long id = System.currentTimeMillis();
        Date ts = new Date(id);
        // Converting to seconds through Date gives the same value as the millisecond id divided by
        // 1000.
        long xid_sec = ts.getTime() / 1000;

        // This local phone shadows the field. It is sent as vehicle_mobile, while the "phone" key
        // takes the account phone from this.phone.
        String phone = "";
        String carId = "";
        String cbc = "";
        String premium_validity = "";
        String validity = "";
        String validity_months = "";
        String address_name = "";
        String address_phone = "";
        String address_pin = "";
        String address_add = "";
        //prepare for DB
        Map<String, String> postDataS = new HashMap<>();

        // Only device and accessory carts carry an address, and for those types getAddress must
        // not be null.
        if (cart.getProduct().getType().equals("devices") || cart.getProduct().getType().equals("accessories")) {
            address_name = cart.getAddress().getName();
            address_phone = cart.getAddress().getPhone();
            address_pin = cart.getAddress().getPin();
            // The address parts are joined as "house, area, city, state - pin", so the pin appears
            // both here and in its own field.
            address_add = cart.getAddress().getHouse() + ", " + cart.getAddress().getArea() + ", " + cart.getAddress().getCity() + ", " + cart.getAddress().getState() + " - " + cart.getAddress().getPin();
        }

        // Renewals send validity × 2629743 as license_validity (12 gives 31556916) and the
        // vehicle's current licence expiry as validity_start.
        if (cart.getProduct().getType().equals("renewals")) {
            carId = String.valueOf(cart.getVehicle().getCarId());
            phone = String.valueOf(cart.getVehicle().getVehicle());
            cbc = String.valueOf(cart.getProduct().getValidity() * 2629743);
            validity = String.valueOf(cart.getVehicle().getLicExp());
            validity_months = String.valueOf(cart.getProduct().getValidity());
        }

        if (cart.getProduct().getType().equals("premium")) {
            // The same product of validity and 2629743 goes to premium_validity; a validity of 6
            // gives 15778458.
            premium_validity = String.valueOf(cart.getProduct().getValidity() * 2629743);
            validity_months = String.valueOf(cart.getProduct().getValidity());
        }
        if (cart.getProduct().getType().equals("amc")) {
            // AMC purchases take validity_start from the vehicle's AMC expiry instead of its
            // licence expiry.
            carId = String.valueOf(cart.getVehicle().getCarId());
            cbc = String.valueOf(cart.getProduct().getValidity() * 2629743);
            validity = String.valueOf(cart.getVehicle().getAmc_exp());
            validity_months = String.valueOf(cart.getProduct().getValidity());
        }
        if (cart.getProduct().getType().equals("gpscert") || cart.getProduct().getType().equals("devwar")
                || cart.getProduct().getType().equals("relay")) {
            // These types send only the car id and vehicle field, with no validity values.
            carId = String.valueOf(cart.getVehicle().getCarId());
            phone = String.valueOf(cart.getVehicle().getVehicle());
        }

        // Uses imagesrc unless it is null or empty, then falls back to the first image in the
        // list; an empty image list throws here.
        String image_id = (cart.getProduct().getImagesrc() != null && !cart.getProduct().getImagesrc().equals(""))
                ? cart.getProduct().getImagesrc() : cart.getProduct().getImages().get(0);
        postDataS.put("email", email);
        postDataS.put("acckey", acckey);
        postDataS.put("title", cart.getProduct().getName());
        postDataS.put("time", String.valueOf(xid_sec));
        // Here the price is the plain cart amount, not the amount times 100 used for
        // createPaymentInfo.
        postDataS.put("price", String.valueOf(cart.getAmount()));
        postDataS.put("status", "Purchased");
        postDataS.put("product_type", cart.getProduct().getType());
        postDataS.put("imageid", image_id);
        postDataS.put("address_name", address_name);
        postDataS.put("address_phone", address_phone);
        postDataS.put("address_pin", address_pin);
        postDataS.put("address", address_add);
        postDataS.put("premium_validity", premium_validity);
        postDataS.put("carId", carId);
        postDataS.put("vehicle_mobile", phone);
        postDataS.put("license_validity", cbc);
        postDataS.put("validity_start", validity);
        postDataS.put("valid_months", validity_months);
        postDataS.put("phone", this.phone);

        // One-time orders get sub_id "normal" plus a separate order_id; subscriptions put the id
        // in sub_id only.
        if (isSubscription) {
            postDataS.put("sub_id", orderid);
        } else {
            postDataS.put("sub_id", "normal");
            postDataS.put("order_id", orderid);
        }

        // Booking carts also carry the remaining balance and coupon reward details.
        if (cart.getProduct().getType().equals("booking")) {
            postDataS.put("remaining_balance", cart.getRemaining_balance());
            postDataS.put("coupon_reward", cart.getCoupon_reward());
            postDataS.put("coupon_type", cart.getCoupon_type());
        }

        // Replacing the field drops any keys added to the old map, such as those from an earlier
        // savePurchase.
        this.postDataS = postDataS;
    }

    //when payment complete
    @Override
    public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        Log.e("ONSuccess", paymentId + "  signature:" + paymentData.getSignature() + "  orderid:" + paymentData.getOrderId() + "  all:" + paymentData + " " + paymentData);

        // The whole PaymentData is passed on, and savePurchase reads the order id, payment id and
        // signature from it.
        savePurchase(paymentData);

    }

    //when payment fails or is cancelled
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Log.e("ONError", i + "  string:" + s + "  data:" + paymentData.toString());

        try {
            // Objects.equals also handles a null lic_block. With "yes", the back path runs first,
            // and with backpresstype empty that shows the cancel question. The failure card is
            // shown in both cases.
            if (Objects.equals("yes", lic_block)) {
                this.onBackPressed();
            }
            createfailMessage();
        } catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }

    }


    /**
     * Shown when SaveQuery cannot handle the save reply. It cannot be dismissed by tapping
     * outside. CHECK NOW only closes it, while EXIT also finishes the activity.
     */
    public void showdialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Message");
        dialog.setMessage("went wrong");
        dialog.setCancelable(false);
        dialog.setPositiveButton("CHECK NOW",
                (dialog1, which) -> dialog1.dismiss());

        dialog.setNegativeButton("EXIT",
                (dialog12, which) -> {
                    dialog12.dismiss();
                    finish();
                });
        dialog.show();
    }

    /**
     * Refreshes the cached account after a saved purchase. On status "success" it writes the token
     * and premium fields, then chains getVersion and accountSetting. A failure or any other status
     * leaves the cache as it was.
     */
    public void isDbConnected() {
        retrofit = Retro.getLocalClient(authtoken);
        retrofit2.Call<splashscreen_response_model> call = retrofit.create(APIInterface.class).getDBstat(acckey);
        call.enqueue(new retrofit2.Callback<splashscreen_response_model>() {
            @Override
            public void onResponse(retrofit2.Call<splashscreen_response_model> call, retrofit2.Response<splashscreen_response_model> response) {
                if (response.body() != null) {
                    if (response.body().getStatus().equals("success")) {
                        SharedPreferences sh = getSharedPreferences("IDvalue", MODE_PRIVATE);
                        SharedPreferences.Editor myEdit = sh.edit();

                        String authToken = response.body().getData();
                        String accountType = response.body().getAccountType();
                        int regtime = response.body().getTime();
                        int isreviewed = response.body().getIsreviewed();
                        int lastrev = response.body().getLastrev();

                        int premium = response.body().getPremium();
                        int premiumValidity = response.body().getPremiumValidity();
                        String premiumSubStatus = response.body().getSub_status();
                        premiumSubStatus = premiumSubStatus == null ? "na" : premiumSubStatus;
                        // Premium is forced to 1 while the subscription status is "active".
                        // Otherwise it falls to 0 once premiumValidity, in seconds, has passed,
                        // and else keeps the server value. For example, status "na", validity 1000
                        // and current time 2000 give 0.
                        premium = premiumSubStatus.equals("active") ? 1 : premiumValidity < System.currentTimeMillis() / 1000 ? 0 : premium;
                        ArrayList<String> adminAppToken = response.body().getAdminAppToken();

                        myEdit.putString("AuthToken", authToken);
                        myEdit.putInt("isPremium", premium);
                        myEdit.putString("accountType", accountType);
                        myEdit.putInt("regtime", regtime);
                        myEdit.putInt("isreviewed", isreviewed);
                        myEdit.putInt("lastrev", lastrev);
                        myEdit.putString("premiumSubStatus", premiumSubStatus);
                        myEdit.putString("adminAppToken", new Gson().toJson(adminAppToken));

                        // commit writes synchronously, so the new AuthToken is already stored when
                        // accountSetting reads it back.
                        myEdit.commit();
                        getVersion(); // for update modal
                        accountSetting();
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<splashscreen_response_model> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the minimum app version, its description and the skippable flag for the update
     * prompt. A status other than success is only logged.
     */
    public void getVersion() {
        retrofit2.Call<NewUpdate> call = Retro.getwebClient().create(APIInterface.class).checkforupdate();
        call.enqueue(new retrofit2.Callback<NewUpdate>() {
            @Override
            public void onResponse(retrofit2.Call<NewUpdate> call, retrofit2.Response<NewUpdate> response) {
                if (response.body() != null) {
                    NewUpdate newUpdate = response.body();
                    if (newUpdate.getStatus().equals("success")) {
                        try {

                            SharedPreferences sh = getSharedPreferences("IDvalue", MODE_PRIVATE);
                            SharedPreferences.Editor myEdit = sh.edit();
                            myEdit.putInt("minUpVersion", newUpdate.getVersion());
                            myEdit.putString("updateDesc", newUpdate.getDesc());
                            myEdit.putString("isUpSkippable", newUpdate.getIs_skipable());
                            myEdit.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("NEW UPDATE FAILURE", "update modal is not showing");
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<NewUpdate> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the vehicle list with the token that isDbConnected just stored. It marks each
     * vehicle's licence and AMC status and caches the list as JSON along with summary keys.
     */
    public void accountSetting() {
        SharedPreferences sh = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        String authtoken = sh.getString("AuthToken", "");
        retrofit2.Call<vehicledetails_res_model> call = Retro.getLocalClient(authtoken).create(APIInterface.class).getvehiclesdetails(acckey);
        call.enqueue(new retrofit2.Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(retrofit2.Call<vehicledetails_res_model> call, retrofit2.Response<vehicledetails_res_model> response) {
                Log.e("splashaccsett", String.valueOf(response));
                if (response.body() != null) {
                    if (response.body().getStatus().equals("success")) {
                        try {
                            vehicledetails_data_model vehicledetails_data_model = response.body().getData();
                            List<vehicledetails_output_model> output;
                            output = vehicledetails_data_model.getOutput();
                            SharedPreferences.Editor sh = (activity).getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                            // The refreshed token is applied at once; the same editor then
                            // collects the vehicle keys and commits them at the end.
                            sh.putString("AuthToken", vehicledetails_data_model.getToken());
                            sh.apply();
                            StringBuilder orgPhones = new StringBuilder();

                            long timenow = System.currentTimeMillis() / 1000;

                            if (output != null) {
                                String myvehicles_json = "";
                                String isLicense = "active";
                                String licCarId = "";
                                String licVehNum = "";

                                // Every vehicle is classified in place before the list is
                                // serialised, so the cached JSON holds the computed statuses.
                                for (int i = 0; i < output.size(); i++) {
                                    // subscriptions
                                    if (output.get(i).getSub_status() == null) {
                                        output.get(i).setSub_status("inactive");
                                    }
                                    // subscriptions ends
                                    if (output.get(i).getLicExp() != null) {
                                        // Licence expiry is a string of epoch seconds. A
                                        // non-numeric value throws into the outer catch, and then
                                        // none of the vehicle keys are cached.
                                        long vehicleexpiry = Long.parseLong(output.get(i).getLicExp());

                                        if (timenow < vehicleexpiry) {
                                            long is15expiry = vehicleexpiry - timenow;
                                            // With 15 days (1296000 seconds) or less left, the
                                            // status is warning. For example, 1000000 seconds left
                                            // gives warning and 2000000 gives active.
                                            if (is15expiry < 1296000) { //15 days filter
                                                output.get(i).setStatus("warning");
                                            } else {
                                                output.get(i).setStatus("active");
                                            }
                                            // orgPhones collects car ids, ending each with a comma
                                            // (such as "12,34,"), for vehicles whose licence has
                                            // not expired and for those with no licence expiry.
                                            orgPhones.append(output.get(i).getCarId()).append(",");
                                        } else {
                                            output.get(i).setStatus("suspended");
                                        }
                                        // amc filter
                                        if (output.get(i).getAmc_exp() != null && !output.get(i).getStatus().equals("suspended")) {
                                            long amcExpiry = Long.parseLong(output.get(i).getAmc_exp());
                                            long timeToExpAmc = amcExpiry - timenow;
                                            if (timeToExpAmc < 604800) {
                                                output.get(i).setAmc_status("warning");
                                            }
                                            if (timenow > amcExpiry) {
                                                output.get(i).setAmc_status("expired");
                                            } else {
                                                output.get(i).setAmc_status("active");
                                            }
                                        } else {
                                            output.get(i).setAmc_status("active");
                                        }
                                    } else {
                                        // A vehicle without a licence expiry gets status "na" and
                                        // sets isLicense to inactive. licCarId and licVehNum end
                                        // up holding the last such vehicle in list order.
                                        licCarId = String.valueOf(output.get(i).getCarId());
                                        licVehNum = output.get(i).getVehicle();
                                        output.get(i).setStatus("na");
                                        output.get(i).setAmc_status("active");
                                        orgPhones.append(output.get(i).getCarId()).append(",");
                                        isLicense = "inactive";
                                    }
                                }
                                myvehicles_json = new Gson().toJson(output, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                                }.getType());
                                sh.putString("myvehicles", myvehicles_json);
                                sh.putString("orgphones", orgPhones.toString());
                                sh.putString("isLicense", isLicense);
                                sh.putString("licCarId", licCarId);
                                sh.putString("licVehNum", licVehNum);
                                sh.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<vehicledetails_res_model> call, Throwable t) {
            }
        });

    }


    /**
     * Posts the record in the background as JSON to the URL passed to execute, with the stored
     * token as the authorization header. onPostExecute runs on the UI thread and shows the success
     * or failure screens.
     */
    public class SaveQuery extends AsyncTask<String, String, String> {
        JSONObject postData;

        @SuppressLint("LongLogTag")
        public SaveQuery(Map<String, String> postData) {

            // A null map leaves postData null, and the request is then sent with no body.
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                // params[0] is the full endpoint URL built in savePurchase.
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                // Writing the body already opens the connection, so the later connect() has no
                // further effect.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }


                conn.connect();

                int responseCode = conn.getResponseCode();

                // Only HTTP 200 yields a reply. Any other code or exception returns null, which
                // onPostExecute treats as failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }

            } catch (Exception e) {

                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            }

            return response;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(String result) {
            // No reply at all means the failure card, even though the payment itself succeeded.
            if (result == null) {
                createfailMessage();
            } else {
                Log.d("LOggerhbah", result);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(result);
                    // The status comes from the server reply, but the product type comes from the
                    // posted record. A status other than success only toasts, and the
                    // before-payment card stays.
                    String isCreated = jsonObj.optString("status");
                    String type = postData.optString("product_type");
                    if (Objects.equals(isCreated, "success")) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        CardView b4pay = (CardView) findViewById(R.id.before_pay);
                        b4pay.setVisibility(View.GONE);

                        // Account caches are refreshed while the screen below switches to success.
                        isDbConnected();

                        if (type.equals("gpscert")) {
                            // carId was stored as a string. optInt converts numeric strings and
                            // gives 0 for an empty one.
                            int carId = postData.optInt("carId");
                            // A separate non-cancelable dialog covers the certificate fetch and is
                            // hidden when it either succeeds or fails.
                            View progressbar = getLayoutInflater().inflate(R.layout.new_progressbar, null);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                            builder.setView(progressbar);
                            android.app.AlertDialog progressDialog = builder.create();
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Downloading the report...");
                            progressDialog.show();
                            retrofit2.Call<Gpscetmodel> call = Retro.getwebClient().create(APIInterface.class).Generate(String.valueOf(carId));
                            call.enqueue(new retrofit2.Callback<Gpscetmodel>() {
                                @Override
                                public void onResponse(retrofit2.Call<Gpscetmodel> call, retrofit2.Response<Gpscetmodel> response) {
                                    progressDialog.hide();
                                    if (response.body() != null) {
                                        Gpscetmodel model = response.body();
                                        String vehicle = model.getVehicle();
                                        String imei = model.getImei();
                                        // A null vehicle type from the server throws here, inside
                                        // the Retrofit callback.
                                        String vtype = model.getVtype().toUpperCase();
                                        String lic_start = model.getlic_start();
                                        String lic_exp = model.getlic_exp();

                                        // When the server gives no device model, "EV02" is used in
                                        // the PDF.
                                        if (model.getDevice_model() == null) model.setDevice_model("EV02");
                                        String device_model = model.getDevice_model();

                                        // lic_start and lic_exp are epoch seconds stored as
                                        // strings. Multiplying by 1000L keeps the arithmetic in
                                        // long; in int, any value above 2147483 would overflow.
                                        Integer ts = Integer.parseInt(lic_start);
                                        Integer tsCT = Integer.parseInt(lic_exp);
                                        Date currenttimestamp = new Date(ts * 1000L);
                                        Date currenttimestampct = new Date(tsCT * 1000L);
                                        // Dates are formatted as day/month/year in the device's
                                        // default time zone.
                                        String timestamp = new SimpleDateFormat("dd/MM/yyyy").format(currenttimestamp);
                                        String timestampct = new SimpleDateFormat("dd/MM/yyyy").format(currenttimestampct);
                                        PDFgenerator1 pdfgenerator = new PDFgenerator1(activity, vehicle);
                                        File file = pdfgenerator.generategps(activity, vtype, imei, vehicle, timestamp, timestampct, device_model);
                                        if (file != null) {
                                            // The authority must match the app's declared
                                            // FileProvider. The read grant lets the PDF viewer
                                            // open the generated file.
                                            Uri path = FileProvider.getUriForFile(activity, "io.carx.CarX.Provider", file);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(path, "application/pdf");
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            activity.startActivity(intent);
                                        } else {
                                            Toast.makeText(activity, "Document generating failure", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(retrofit2.Call<Gpscetmodel> call, Throwable t) {
                                    progressDialog.hide();
                                    Toast.makeText(activity, "Please Try Again", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (type.equals("devwar")) {
                            postData.optInt("carId");
                        }

                        // The success card appears for every successful save, while a certificate
                        // download may still be running.
                        CardView paycard = (CardView) findViewById(R.id.pay_success);
                        paycard.setVisibility(View.VISIBLE);
                        // Booking purchases replace the home button with the one that opens the
                        // order history.
                        if (type.equals("booking")) {
                            Button sback = (Button) findViewById(R.id.sback);
                            Button add_address = (Button) findViewById(R.id.add_address);

                            sback.setVisibility(View.GONE);
                            add_address.setVisibility(View.VISIBLE);
                        }


                    } else {
                        Toast.makeText(activity, "Payment failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e("eeeeeeeeee", Objects.requireNonNull(e.getMessage()));
                    e.printStackTrace();
                    // Any parsing or view error ends in the error dialog.
                    showdialog();
                }
            }

        }}

    /**
     * Sends the same JSON POST as SaveQuery but shows its own progress dialog from the
     * constructor, so it has to be created on the UI thread. On a non-empty reply it stores the
     * "id" as orderid, then calls buildPostData and startPayment in that order, because both read
     * orderid.
     */
    public class createOrder extends AsyncTask<String, String, String> {
        JSONObject postData;
        android.app.AlertDialog progressDialog;

        @SuppressLint("LongLogTag")
        public createOrder(Map<String, String> postData) {

            View progressbar = getLayoutInflater().inflate(R.layout.new_progressbar, null);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setView(progressbar);

            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();


            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }


                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return response;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null or empty reply only shows a toast; no failure card appears.
            if (result != null && !result.isEmpty()) {
                try {
                    Log.d("LOggerhbah", result);
                    // A reply that is not valid JSON is only logged, and the dialog has already
                    // been dismissed by then.
                    final JSONObject order = new JSONObject(result);

                    orderid = order.optString("id");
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

    /**
     * Same flow as createOrder. The returned id becomes orderid, which startPayment sends as
     * subscription_id only when isSubscription is true.
     */
    public class createsubscription extends AsyncTask<String, String, String> {
        JSONObject postData;
        android.app.AlertDialog progressDialog;

        @SuppressLint("LongLogTag")
        public createsubscription(Map<String, String> postData) {

            View progressbar = getLayoutInflater().inflate(R.layout.new_progressbar, null);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setView(progressbar);

            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();


            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;

            try {

                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }


                conn.connect();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return response;
        }

        @SuppressLint("LongLogTag")
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null && !result.isEmpty()) {
                try {
                    Log.d("createsubscription_data", result);
                    final JSONObject order = new JSONObject(result);

                    orderid = order.optString("id");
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

    // Fetches account and vehicle details and caches them in the preferences
    public void saveDataWeb() {
        // Posts acckey with the auth header to db_checkAndvehicleDetails. It covers what
        // isDbConnected, getVersion and accountSetting do, in one reply, but uses a 29-day warning
        // window and also stores licBlk, amcBlk and lic_amc_warn.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        FormBody requestBody = new FormBody.Builder()
                .add("acckey", acckey)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "db_checkAndvehicleDetails")
                .post(requestBody)
                .addHeader("authorization", authtoken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ssssssssokhtt", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is only logged, and no cached value changes.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.e("OkHttp", "successful response Splash");

                    try {
                        JSONObject json = new JSONObject(responseBody);

                        // getString, getInt and the get calls for arrays and objects throw on
                        // missing keys into the catch below, which stops the writes partway.
                        // Anything committed before that point stays stored.
                        if (json.getString("status").equals("success")) {
                            String authToken = json.getString("data");
                            JSONObject adminData = json.getJSONObject("adminData");
                            JSONArray userVehiclesData = json.getJSONArray("UsersData");
                            JSONObject minAppVersion = json.getJSONObject("minAppVersion");

                            SharedPreferences.Editor sharePrefEdit = getSharedPreferences("IDvalue", MODE_PRIVATE).edit();

                            String accountType = adminData.getString("accountType");
                            int regtime = adminData.getInt("time");
                            int premium = adminData.getInt("premium");
                            int premiumValidity = adminData.getInt("premiumValidity");
                            String premiumSubStatus = adminData.getString("sub_status"); // subscriptions
                            String actStatus = adminData.getString("actStatus");
                            premiumSubStatus = premiumSubStatus == null ? "na" : premiumSubStatus;

                            // Same premium rule as isDbConnected: an active subscription gives 1,
                            // a past validity gives 0, and otherwise the server value is kept.
                            premium = premiumSubStatus.equals("active") ? 1 : premiumValidity < System.currentTimeMillis() / 1000 ? 0 : premium;
                            JSONArray adminApptTokenJsonArr = adminData.getJSONArray("adminAppToken");
                            List<String> adminApptToken = new ArrayList<>();

                            for (int i = 0; i < adminApptTokenJsonArr.length(); i++) {
                                adminApptToken.add(adminApptTokenJsonArr.getString(i));
                            }

                            sharePrefEdit.putString("AuthToken", authToken);
                            sharePrefEdit.putInt("isPremium", premium);
                            sharePrefEdit.putString("accountType", accountType);
                            sharePrefEdit.putInt("regtime", regtime);
                            sharePrefEdit.putString("premiumSubStatus", premiumSubStatus);
                            sharePrefEdit.putString("actStatus", actStatus);
                            Gson gson = new Gson();
                            sharePrefEdit.putString("adminAppToken", gson.toJson(adminApptToken));
                            // This first commit stores the account fields before the update
                            // section. The same editor is reused for the two later commits.
                            sharePrefEdit.commit();

                            // update
                            sharePrefEdit.putInt("minUpVersion", minAppVersion.getInt("version"));
                            sharePrefEdit.putString("updateDesc", minAppVersion.getString("desc"));
                            sharePrefEdit.putString("isUpSkippable", minAppVersion.getString("is_skipable"));
                            sharePrefEdit.commit();

                            // ====== vehicle details
                            List<vehicledetails_output_model> vehiclesList;
                            long timenow = System.currentTimeMillis() / 1000;

                            StringBuilder orgPhones = new StringBuilder();
                            vehiclesList = new ArrayList<>();

                            for (int i = 0; i < userVehiclesData.length(); i++) {
                                // Each vehicle object is mapped through Gson into the same model
                                // that accountSetting receives from Retrofit.
                                vehiclesList.add(gson.fromJson(userVehiclesData.getJSONObject(i).toString(), vehicledetails_output_model.class));
                            }
                            String myvehicles_json = "";
                            String isLicense = "active";
                            String licBlock = "no";
                            String amcBlock = "no";
                            String licVehNum = "";
                            String licCarId = "";
                            String lic_amc_warn = "no";

                            for (int i = 0; i < vehiclesList.size(); i++) {

                                // subscriptions
                                if (vehiclesList.get(i).getSub_status() == null) {
                                    // Every subscription status other than "active", including
                                    // null, becomes "inactive", so the equals calls below always
                                    // see a non-null value.
                                    vehiclesList.get(i).setSub_status("inactive");
                                } else {
                                    if (!vehiclesList.get(i).getSub_status().equals("active")) {
                                        vehiclesList.get(i).setSub_status("inactive");
                                    }
                                }
                                // subscriptions ends

                                if (vehiclesList.get(i).getLicExp() != null) {
                                    long vehicleexpiry = Long.parseLong(vehiclesList.get(i).getLicExp());

                                    // an active subscription keeps the vehicle active
                                    if (vehiclesList.get(i).getSub_status().equals("active")) {
                                        vehiclesList.get(i).setStatus("active");
                                    } else if (timenow < vehicleexpiry) {
                                        // With less than 2505600 seconds left the status is
                                        // warning, and lic_amc_warn is raised. For example,
                                        // 2000000 seconds left gives warning and 3000000 gives
                                        // active.
                                        long is15expiry = vehicleexpiry - timenow;

                                        if (is15expiry < 2505600) {// 29 days filter
                                            vehiclesList.get(i).setStatus("warning");
                                            lic_amc_warn = "yes";
                                        } else {
                                            vehiclesList.get(i).setStatus("active");
                                        }
                                        orgPhones.append(vehiclesList.get(i).getCarId()).append(",");
                                    } else {
                                        // A vehicle past its licence expiry without an active
                                        // subscription is suspended, and licBlk is set to "yes".
                                        vehiclesList.get(i).setStatus("suspended");
                                        if (vehiclesList.get(i).getSub_status() != "active") {
                                            licBlock = "yes";
                                        }
                                    }
                                    // amc filter
                                    if (vehiclesList.get(i).getAmc_exp() != null && !vehiclesList.get(i).getStatus().equals("suspended")) {
                                        // The AMC check uses the same 29-day window. An expired
                                        // AMC sets amcBlk to "yes", and only vehicles that are not
                                        // suspended are checked.
                                        long amcExpiry = Long.parseLong(vehiclesList.get(i).getAmc_exp());
                                        long timeToExpAmc = amcExpiry - timenow;
                                        if (timeToExpAmc < 2505600) {
                                            vehiclesList.get(i).setAmc_status("warning");
                                            lic_amc_warn = "yes";
                                        }
                                        if (timenow > amcExpiry) {
                                            vehiclesList.get(i).setAmc_status("expired");
                                            amcBlock = "yes";
                                        } else {
                                            vehiclesList.get(i).setAmc_status("active");
                                        }
                                    } else {
                                        vehiclesList.get(i).setAmc_status("active");
                                    }
                                } else {
                                    // As in accountSetting, a vehicle without a licence expiry
                                    // sets isLicense to inactive and records its car id and
                                    // vehicle field.
                                    licCarId = String.valueOf(vehiclesList.get(i).getCarId());
                                    licVehNum = vehiclesList.get(i).getVehicle();
                                    vehiclesList.get(i).setStatus("na");
                                    vehiclesList.get(i).setAmc_status("active");
                                    orgPhones.append(vehiclesList.get(i).getCarId()).append(",");
                                    isLicense = "inactive";
                                }
                            }

                            myvehicles_json = new Gson().toJson(vehiclesList, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                            }.getType());
                            sharePrefEdit.putString("myvehicles", myvehicles_json);
                            sharePrefEdit.putString("orgphones", orgPhones.toString());
                            sharePrefEdit.putString("isLicense", isLicense);
                            sharePrefEdit.putString("licCarId", licCarId);
                            sharePrefEdit.putString("licVehNum", licVehNum);
                            sharePrefEdit.putString("licBlk", licBlock);
                            sharePrefEdit.putString("amcBlk", amcBlock);
                            sharePrefEdit.putString("lic_amc_warn", lic_amc_warn);
                            sharePrefEdit.commit();
                        } else {
                            // An "Unauthorized token" reply returns without any message, while any
                            // other failure status shows the non-cancelable WentWrong dialog.
                            if (response.body() != null && json.getString("message").equals("Unauthorized token")) {
                                return;
                            }
                            WentWrong wentWrong = new WentWrong(activity, "Message", activity.getString(R.string.went_wrong));
                            wentWrong.setCancelable(false);
                            wentWrong.show();
                        }
                    } catch (Exception e) {
                        Log.e("OkHttp", "exception Splash: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Log.e("OkHttp", "Unsuccessful response Splash: " + response);
                }
            }
        });

    }
}
