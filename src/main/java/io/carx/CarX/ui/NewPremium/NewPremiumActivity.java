/*
 * Shows a premium subscription screen with three parts: a horizontally auto-scrolling carousel of
 * feature cards, two plan buttons and three reactivation buttons, all behind one shared loading
 * dialog. On create it reads the user's email, auth token and acckey from the "IDvalue" shared
 * preferences and starts two background requests. One request loads the two plans' ids, prices and
 * validity into fields. The other reads the subscription status and sets which panels and buttons
 * are visible. The plan buttons turn the stored fields into a storepage_output_model inside a
 * model_cart and pass it to Payment_gateway as Gson JSON. The reactivation buttons fetch a plan
 * with OkHttp and pass it on the same way, adding a flag extra.
 */
package io.carx.CarX.ui.NewPremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.dashboard.NewUpdate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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

public class NewPremiumActivity extends AppCompatActivity {

    /**
     * Kept as the Activity handed to dialogs, toasts, intents and runOnUiThread calls made from
     * background callbacks.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private CardAdapter adapter;
    /**
     * Holds the carousel's handler so onDestroy can drop its pending self-reposting runnable.
     */
    private Handler autoScrollHandler;
    /**
     * Read from shared preferences in initComponent. Both background tasks send token as the
     * authorization header, error reports carry email, and every endpoint receives acckey.
     * paymentType1/2 come from the plan list and go into the payment product.
     */
    private String email,  token, acckey,paymentType1,paymentType2;
    /**
     * GetPremiumPrice's onPostExecute fills the plan data: entry 0 of the server's output array
     * feeds price, offprice and valid, and entry 1 feeds the ...2 fields. All start at 0, which
     * callPayment and callPayment2 treat as not yet loaded. isPremium holds the status code worked
     * out by GetPremium.
     */
    private int isPremium=0,price=0,offprice=0, price2=0,offprice2=0,valid=0,valid2=0;
    private TextView validitytxt,buy1_text,buy2_text,buy3_text,buy4_text,buy5_text,remaining_premium_days,remaining_premium_days2;
    private CardView buy1,buy2,buy3,buy4,buy5;
    private int paynow=1;
    /**
     * premium1–premium4 are alternative info panels, and GetPremium shows the one matching the
     * status code. premiumvalid holds the remaining-time text.
     */
    private LinearLayout premiumvalid,premium1,premium2,premium3,premium4;
    private model_cart modelCart;
    /**
     * Plan ids and image source from the price response; they stay empty until it arrives.
     */
    private String id="",id2="",img;

    ProgressBar progressBar;
    /**
     * One loading dialog for the whole screen. onCreate and each reactivation button show it, and
     * whichever response path finishes dismisses it.
     */
    AlertDialog dialog;
    /**
     * The reactivation callbacks build this on the network thread and read it back in the
     * UI-thread runnable they post, so it holds whatever the last response wrote.
     */
    storepage_output_model pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_premium);
        activity = this;
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        // The dialog's content is an inflated progress layout; setCancelable(false) stops the user
        // from dismissing it with back while requests run.
        View view = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        progressBar = view.findViewById(R.id.progressBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view).setCancelable(false);
        dialog = builder.create();
        dialog.setMessage(getString(R.string.newvehfrg_loading));
        // Shown before initComponent starts the requests, so every response handler that dismisses
        // it finds it already showing.
        dialog.show();

        initComponent();
        // Runs right after initComponent returns, while the status request is still in flight, so
        // isPremium still holds its initial 0 here.
        setupPremiumPromo();

    }

    private void initComponent() {
        // Deep-link data. Only an intent carrying a URI with exactly two path segments triggers
        // the version check below.
        Uri url = getIntent().getData();

        if (url!=null){

            if (url.getPathSegments().size()==2){

                // isDbConnected is asynchronous and only stores the server's minimum version for
                // later. The comparison below therefore uses whatever minUpVersion an earlier run
                // saved; with nothing saved, the default equals the current version and no
                // redirect happens.
                isDbConnected();
                // current_version is parsed from a string resource, so a non-numeric value throws
                // here.
                Integer curr_version = Integer.valueOf(getString(R.string.current_version));
                SharedPreferences sharedPreferences1 = activity.getSharedPreferences("IDvalue", 0);
                int valid_version = sharedPreferences1.getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));

                // Example: current_version 40 with a stored minUpVersion of 42 opens the app's
                // Play Store listing through the store app package. This screen still carries on
                // loading behind it.
                if (curr_version < valid_version) {
                    final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    intent1.setPackage("com.android.vending");
                    startActivity(intent1);
                }

            }
        }

        // Same preferences file as above. Missing keys give empty strings, which are still posted
        // as they are.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", 0);
        this.email = sharedPreferences.getString("UserEmail", "");
        this.token = sharedPreferences.getString("AuthToken", "");
        this.acckey = sharedPreferences.getString("acckey","");

        buy2 = findViewById(R.id.buy2);
        buy1 = findViewById(R.id.buy1);
        buy3 = findViewById(R.id.buy3);
        buy4 = findViewById(R.id.buy4);
        buy5 = findViewById(R.id.buy5);
        premiumvalid = findViewById(R.id.premiumvalid);
        validitytxt = findViewById(R.id.validity);
        buy2_text = findViewById(R.id.buy2_text);
        buy1_text = findViewById(R.id.buy1_text);
        buy3_text = findViewById(R.id.buy3_text);
        buy4_text = findViewById(R.id.buy4_text);
        buy5_text = findViewById(R.id.buy5_text);
        remaining_premium_days = findViewById(R.id.remaining_premium_days);
        remaining_premium_days2 = findViewById(R.id.remaining_premium_days2);
        premium1 = findViewById(R.id.premium1);
        premium2 = findViewById(R.id.premium2);
        premium3 = findViewById(R.id.premium3);
        premium4 = findViewById(R.id.premium4);

        // Each request runs on its own single-thread executor, so the responses may arrive in
        // either order. Each one dismisses the shared loading dialog.
        getPremiumprice();
        getPremium();

        TextView logo = findViewById(R.id.textView32);
        // Gives the first three letters of the logo text one colour and the last letter another.
        // Span ends are exclusive, so 0–3 covers indices 0, 1 and 2.
        SpannableString logoname = new SpannableString("CARX");
        logoname.setSpan(new ForegroundColorSpan(Color.parseColor("#004aad")), 0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        logoname.setSpan(new ForegroundColorSpan(Color.parseColor("#19703e")), 3,4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        logo.setText(logoname);

        // Overrides smoothScrollToPosition so the carousel's automatic steps use a custom, slower
        // scroller.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller;
                smoothScroller = new LinearSmoothScroller(NewPremiumActivity.this){

                    // calculateSpeedPerPixel returns milliseconds per pixel, so a larger constant
                    // scrolls slower. On a 420 dpi screen, 3500/420 ≈ 8.3 ms per pixel, far above
                    // LinearSmoothScroller's default of 25/densityDpi.
                    private static final float SPEED = 3500f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Eleven fixed feature cards. The carousel wraps using adapter.getItemCount(), so adding
        // or removing cards needs no other change.
        List<CardItem> cardItems = new ArrayList<>();

        cardItems.add(new CardItem(R.drawable.pp_route1, "Route Playback"));
        cardItems.add(new CardItem(R.drawable.pp_parking1, "Anti-Theft Parking Scheduler"));
        cardItems.add(new CardItem(R.drawable.pp_reports1, "Downloadable Reports"));
        cardItems.add(new CardItem(R.drawable.share_loc, "Share Vehicle Location"));
        cardItems.add(new CardItem(R.drawable.fuel_price, "Fuel Price Tracking"));
        cardItems.add(new CardItem(R.drawable.pp_expense1, "Expenditure Report"));
        cardItems.add(new CardItem(R.drawable.pp_fastag, "Search Fastag"));
        cardItems.add(new CardItem(R.drawable.pp_challan, "Challan Information"));
        cardItems.add(new CardItem(R.drawable.pp_tollcost, "Toll-cost Information"));
        cardItems.add(new CardItem(R.drawable.pp_rc, "Vehicle RC Deatils"));
        cardItems.add(new CardItem(R.drawable.pp_expense1, "Detailed Graphical Stats"));



        adapter = new CardAdapter(cardItems, activity);
        recyclerView.setHasFixedSize(true);
        // Allows up to 1000 off-screen item views to stay cached, more than the card count, so
        // cards scrolled past are kept rather than rebound.
        recyclerView.setItemViewCacheSize(1000);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        // Called after setAdapter because the auto-scroll runnable, posted with zero delay, reads
        // the adapter's item count on its first run.
        autoScroll();

        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first plan loaded by the price request; buy2 uses the second.
                callPayment();
            }
        });

        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPayment2();
            }
        });
        // Reactivation for a cancelled subscription (status code 2). Fetches the plan from
        // getReSubData and opens Payment_gateway with an isReSub extra.
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-shows the shared dialog with a payment message. It is dismissed as soon as a
                // response body is read.
                dialog.setMessage("Loading payment, Please wait");
                dialog.show();

                // A new client with 30-second connect, write and read timeouts is built on every
                // tap.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                RequestBody requestBody = new FormBody.Builder()

                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip)+"getReSubData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String,String> params = new HashMap<>();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String mMessage = response.body().string();

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }

                        // An empty body goes to the "Something went wrong" toast, and a body that
                        // is not JSON throws JSONException, caught below. Only JSONException is
                        // caught here.
                        try {

                            if (mMessage != null && !mMessage.isEmpty()){


                                JSONObject result = new JSONObject(mMessage);
                                JSONObject plan = result.optJSONObject("plan");

                                // Written into the shared pos field so the UI-thread runnable can
                                // read it. For missing keys, optInt and optDouble give 0 and
                                // optString gives "". paynow is fixed at 1 on this path.
                                pos =new storepage_output_model();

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
                                pos.setIsPremium1Rs("No");
                                pos.setPaynow(1);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modelCart = new model_cart();
                                        modelCart.setProduct(pos);
                                        // The cart amount is read again from plan, so it equals
                                        // the product's off price.
                                        modelCart.setAmount(plan.optInt("off_price"));
                                        modelCart.setRemaining_balance("0");

                                        Intent intent = new Intent(activity, Payment_gateway.class);
                                        intent.putExtra("data", new Gson().toJson(modelCart));
                                        // Tells Payment_gateway which flow this is. buy4 sends
                                        // isFailedRetry instead, and buy1/buy2 send neither extra.
                                        intent.putExtra("isReSub", "yes");
                                        activity.startActivity(intent);
                                    }
                                });

                            }else{

                                activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());

                            }

                        } catch (JSONException e) {

                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only cancels the call.
                        call.cancel();
                    }
                });

            }
        });
        // Retry for a failed subscription (status code 3). Same request shape as buy3, but it
        // posts to failedRetryData and the payment screen gets isFailedRetry.
        buy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.setMessage("Loading payment, Please wait");
                dialog.show();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                RequestBody requestBody = new FormBody.Builder()

                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip)+"failedRetryData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String,String> params = new HashMap<>();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String mMessage = response.body().string();

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }

                        try {

                            if (mMessage != null && !mMessage.isEmpty()){


                                JSONObject result = new JSONObject(mMessage);
                                JSONObject plan = result.optJSONObject("plan");

                                pos =new storepage_output_model();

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
                                pos.setIsPremium1Rs("No");
                                // Unlike buy3 and buy5, this path sets paynow to the plan's
                                // off_price rather than 1.
                                pos.setPaynow(plan.optInt("off_price"));

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modelCart = new model_cart();
                                        modelCart.setProduct(pos);
                                        modelCart.setAmount(plan.optInt("off_price"));
                                        modelCart.setRemaining_balance("0");

                                        Intent intent = new Intent(activity, Payment_gateway.class);
                                        intent.putExtra("data", new Gson().toJson(modelCart));
                                        intent.putExtra("isFailedRetry", "yes");
                                        activity.startActivity(intent);
                                    }
                                });

                            }else{

                                activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());

                            }

                        } catch (JSONException e) {

                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                    }
                });

            }
        });
        // Visible only for status code 4. Sends the same getReSubData request and isReSub extra as
        // buy3.
        buy5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.setMessage("Loading payment, Please wait");
                dialog.show();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                RequestBody requestBody = new FormBody.Builder()

                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip)+"getReSubData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String,String> params = new HashMap<>();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String mMessage = response.body().string();

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }

                        try {

                            if (mMessage != null && !mMessage.isEmpty()){


                                JSONObject result = new JSONObject(mMessage);
                                JSONObject plan = result.optJSONObject("plan");

                                pos =new storepage_output_model();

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
                                pos.setIsPremium1Rs("No");
                                pos.setPaynow(1);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        modelCart = new model_cart();
                                        modelCart.setProduct(pos);
                                        modelCart.setAmount(plan.optInt("off_price"));
                                        modelCart.setRemaining_balance("0");

                                        Intent intent = new Intent(activity, Payment_gateway.class);
                                        intent.putExtra("data", new Gson().toJson(modelCart));
                                        intent.putExtra("isReSub", "yes");
                                        activity.startActivity(intent);
                                    }
                                });

                            }else{

                                activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());

                            }

                        } catch (JSONException e) {

                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                    }
                });


            }
        });

    }

    /**
     * Fills buy4's label with the price from failedRetryData. GetPremium calls it when the status
     * code is 3. Unlike the buy4 click handler, it shows the plan's "price" rather than
     * "off_price" and leaves the loading dialog alone. Example: a price of 299 gives "Reactivate
     * Subscription For " + the Rs string + "299".
     */
    public void updatePrem3Btn(){

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody requestBody = new FormBody.Builder()

                .add("type", "premium")
                .add("acckey", acckey)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.ip)+"failedRetryData")
                .post(requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        Map<String,String> params = new HashMap<>();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mMessage = response.body().string();

                try {

                    if (mMessage != null && !mMessage.isEmpty()){


                        JSONObject result = new JSONObject(mMessage);
                        JSONObject plan = result.optJSONObject("plan");

                        // optInt yields 0 when the key is missing. cost is effectively final, so
                        // the runnable can capture it.
                        int cost = plan.optInt("price");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String rs = activity.getString(R.string.Rs);
                                buy4_text.setText("Reactivate Subscription For " +  rs+ cost);
                            }
                        });


                    }else{

                        activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Logs the failure message; String.valueOf turns a null message into "null".
                Log.e("eeeeeeeeeeef",String.valueOf(e.getMessage()));
                call.cancel();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // This is null only if onDestroy runs before autoScroll was called.
        // removeCallbacksAndMessages(null) drops every pending post, which stops the
        // self-reposting carousel runnable from running against a destroyed activity.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Loops the carousel. count runs 1, 2, … and wraps to 0 once it equals the item count. The
     * runnable reposts itself every 3 s, one card per step.
     */
    public void autoScroll() {
        // new Handler() binds to the calling thread's looper, here the main thread, so the
        // runnable may touch the RecyclerView.
        final Handler handler = new Handler();
        autoScrollHandler = handler;
        handler.postDelayed(new Runnable() {
            int count = 0;

            @Override
            public void run() {

                // Trace with 11 cards: count 0 scrolls to 1, and so on up to count 10, which
                // scrolls to 11. On the next run count 11 equals the item count, resets to 0, and
                // that step scrolls to 1 again.
                if (count == adapter.getItemCount())
                    count = 0;
                // After the reset, count is always below the item count, so this holds on every
                // run and the runnable keeps reposting until onDestroy clears it. With an empty
                // adapter it stops on the first run.
                if (count < adapter.getItemCount()) {

                    recyclerView.smoothScrollToPosition(++count);
                    handler.postDelayed(this, 3000);
                }
            }
        }, 0);
    }

    /**
     * Posts acckey and type "premium" as JSON to the api_ip host's getpremiumpricenew2 endpoint on
     * a new single-thread executor. GetPremiumPrice writes the results into the plan fields.
     */
    public void getPremiumprice(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("IDvalue", 0);
        String email = sharedPreferences.getString("UserEmail","");
        String acckey = sharedPreferences.getString("acckey","");
        Map<String, String> params = new HashMap<>();
        String url = activity.getString(R.string.api_ip) +"getpremiumpricenew2";

        params.put("acckey",acckey);
        params.put("type","premium");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        GetPremiumPrice getInsuranceList = new GetPremiumPrice(params, url);
        executor.execute(getInsuranceList);

    }

    /**
     * Runnable that does a blocking POST off the main thread, then hands the body to onPostExecute
     * on the UI thread.
     */
    public class GetPremiumPrice implements Runnable{

        JSONObject postData;
        String url;

        /**
         * Both fields are set only for non-null params. With null params, url stays null, the URL
         * constructor throws, and the run ends in the null-response branch.
         */
        public GetPremiumPrice(Map<String, String> params, String url) {
            if (params != null){
                this.postData = new JSONObject(params);
                this.url = url;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String msgUrl) {

            String response = null;
            try {
                URL url = new URL(msgUrl);
                // The body is the params map as JSON, and the stored auth token is sent as-is as
                // the authorization header.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");

                // Writing to getOutputStream already opens the connection, so the connect() call
                // after it adds nothing.
                if (postData != null) {
                    OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                    mOutputStreamWriter.write(postData.toString());
                    mOutputStreamWriter.flush();
                }

                conn.connect();
                // Only HTTP 200 reads the body. Any other status leaves response null, as does any
                // exception, and both reach onPostExecute as null.
                int resCode = conn.getResponseCode();

                if (resCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Read Server Response
                    while ((line = br.readLine()) != null) {
                        // Append server response in string
                        result.append(line);
                    }
                    // The lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    response = result.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", " " + e);
            }


            String finalResponse = response;
            // finalResponse is an effectively final copy so the lambda can capture it.
            activity.runOnUiThread(() -> onPostExecute(finalResponse));
        }

        private void onPostExecute(String msgResult) {

            // A null or empty body skips parsing and is reported as "getpremiumprice responds
            // null" through showdialog.
            if (msgResult != null && !msgResult.isEmpty()){
                JSONObject mainObj = null;
                try {
                    mainObj = new JSONObject(msgResult);

                    // Objects.equals handles a missing status, where opt returns null, without
                    // throwing.
                    if (Objects.equals(mainObj.opt("status"), "success")){
                        JSONObject dataObj = mainObj.optJSONObject("data");
                        // Expects at least two plan entries. With fewer, obj2 is null, so the
                        // first access throws, and the catch below reports the exception message
                        // through showdialog. A missing "_id" makes getString throw the same way.
                        JSONArray outputArr = dataObj.optJSONArray("output");
                        JSONObject obj1 = outputArr.optJSONObject(0);
                        JSONObject obj2 = outputArr.optJSONObject(1);

                        id = obj1.getString("_id");
                        price = obj1.optInt("price");
                        offprice = obj1.optInt("off_price");
                        valid = obj1.optInt("validity");

                        id2 = obj2.getString("_id");
                        price2 = obj2.optInt("price");
                        offprice2 = obj2.optInt("off_price");
                        valid2 = obj2.optInt("validity");
                        // Only the first plan's image is kept; callPayment2 reuses it.
                        img = obj1.optString("imagesrc");

                        paymentType1 = obj1.optString("paymentType");
                        paymentType2 = obj2.optString("paymentType");

                        String rs = activity.getResources().getString(R.string.Rs);

                        // Labels with offprice 199: valid 1 gives "PAY " + Rs + "199/ Month",
                        // valid 6 gives "…199/ 6Months", valid 12 gives "…199/ Year", and valid 24
                        // gives "…199/ 24Months". A validity of 0 or less matches no branch and
                        // leaves the layout's text.
                        if(valid == 1) {
                            buy1_text.setText("PAY " + rs + offprice + "/ Month" );
                        } else if (valid > 1 && valid < 12 ){

                            buy1_text.setText("PAY " + rs + offprice + "/ " + valid + "Months" );

                        }
                        else if (valid == 12){
                            buy1_text.setText("PAY " + rs + offprice + "/ Year" );

                        }
                        else if (valid > 12){
                            buy1_text.setText("PAY " + rs + offprice + "/ " + valid + "Months" );

                        }

                        // Same mapping for the second plan's button.
                        if(valid2 == 1) {
                            buy2_text.setText("PAY " + rs + offprice2 + "/ Month" );
                        } else if (valid2 > 1 && valid2 < 12 ){

                            buy2_text.setText("PAY " + rs + offprice2 + "/ " + valid2 + "Months" );

                        }
                        else if (valid2 == 12){
                            buy2_text.setText("PAY " + rs + offprice2 + "/ Year" );

                        }
                        else if (valid2 > 12){
                            buy2_text.setText("PAY " + rs + offprice2 + "/ " + valid2 + "Months" );

                        }

                        dialog.dismiss();

                    }else {
                        dialog.dismiss();
                        Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showdialog(e.getMessage());
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }else {
                dialog.dismiss();
                showdialog("getpremiumprice responds null");
            }


        }
    }


    /**
     * Posts only acckey to the getpremium2 endpoint on the ip host (the price request uses
     * api_ip). GetPremium turns the reply into a status code and the matching layout.
     */
    public void getPremium(){

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("IDvalue", 0);
        String email = sharedPreferences.getString("UserEmail","");
        String acckey = sharedPreferences.getString("acckey","");
        long unixTime = System.currentTimeMillis() / 1000L;
        Map<String, String> params = new HashMap<>();
        String url = activity.getString(R.string.ip) +"getpremium2";

        params.put("acckey",acckey);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        GetPremium getInsuranceList = new GetPremium(params, url);
        executor.execute(getInsuranceList);

    }


    /**
     * Same threading pattern as GetPremiumPrice. Its onPostExecute decides which panels and
     * buttons show.
     */
    public class GetPremium implements Runnable{

        JSONObject postData;
        String url;

        public GetPremium(Map<String, String> params, String url) {
            if (params != null) {
                this.postData = new JSONObject(params);
                this.url = url;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String msgUrl) {

            String response = null;
            try {
                URL url = new URL(msgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("authorization",token);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                    mOutputStreamWriter.write(postData.toString());
                    mOutputStreamWriter.flush();
                }

                conn.connect();
                int resCode = conn.getResponseCode();

                if (resCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Read Server Response
                    while ((line = br.readLine()) != null) {
                        // Append server response in string
                        result.append(line);
                    }
                    response = result.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String finalResponse = response;
            activity.runOnUiThread(() -> onPostExecute(finalResponse));
        }

        private void onPostExecute(String msgResult) {
            if (msgResult != null && !msgResult.isEmpty()){
                try {
                    // Dismisses the loading dialog before parsing, so a parse failure also leaves
                    // it closed.
                    dialog.dismiss();

                    JSONObject mainObj = new JSONObject(msgResult);
                    if (Objects.equals(mainObj.opt("status"), "success")){
                        JSONObject dataObj = mainObj.optJSONObject("data");
                        JSONObject outputObj = dataObj.optJSONObject("output");
                        // The server's isPremium is the starting value, and sub_status overrides
                        // it below.
                        int is_prem = outputObj.optInt("isPremium");
                        String validity = outputObj.optString("premiumValidity");
                        String subStatus = outputObj.optString("sub_status");
                        if (subStatus == null) subStatus = "inactive";

                        // Status codes: "active" gives 1; "cancelled" with validity still in the
                        // future gives 2; "failed" gives 3; "paused" gives 5. Otherwise, a
                        // non-empty validity in the past gives 0, and anything else keeps the
                        // server's isPremium, which is the only way 4 can appear. validity is read
                        // as Unix seconds.
                        if(subStatus.equals("active")) {
                            is_prem = 1;
                        }
                        else
                            if (subStatus.equals("cancelled") && Integer.parseInt(validity) > (System.currentTimeMillis()/1000))
                        {
                            is_prem = 2;
                            // Remaining days round down: a validity 100000 s ahead gives 100000000
                            // ms, and toDays gives 1. A non-numeric validity makes parseInt or
                            // parseLong throw. The outer catch then swallows it after the dialog
                            // is already dismissed, so the views stay as inflated.
                            long difference = (Long.parseLong(validity) * 1000) - System.currentTimeMillis();
                            long daysBetween = TimeUnit.MILLISECONDS.toDays(difference);
                            remaining_premium_days.setText("You have a balance Premium of " + daysBetween + " days from the previous cancelled subscription, which will be added to the new subscription automatically.");
                        }
                        else
                            if (subStatus.equals("failed")) {
                            is_prem = 3;
                        } else
                                if (subStatus.equals("paused")) {
                            // Code 5 matches none of the layout branches below, so a paused
                            // subscription gets the default layout with both plan buttons. The
                            // days text is still written into remaining_premium_days2.
                            is_prem = 5;
                            long difference = (Long.parseLong(validity) * 1000) - System.currentTimeMillis();
                            long daysBetween = TimeUnit.MILLISECONDS.toDays(difference);
                            remaining_premium_days2.setText("You have a balance Premium of " + daysBetween + " days from the previous paused subscription, which will be added to the new subscription automatically.");
                        }
                        else
                            if (!validity.isEmpty() && Integer.parseInt(validity) < (System.currentTimeMillis()/1000))
                        {
                            is_prem = 0;
                        }

                        // Stored in the field that setupPremiumPromo checks; the layout code below
                        // reads the local is_prem.
                        isPremium = is_prem;
                        if(is_prem == 1){
                            buy1.setVisibility(View.GONE);
                            buy2.setVisibility(View.GONE);
                            premium1.setVisibility(View.VISIBLE);
                            premium2.setVisibility(View.GONE);
                            premium3.setVisibility(View.GONE);
                            // With status "active", the subscription panel is shown. When code 1
                            // came straight from the server's isPremium, the expiry countdown from
                            // getLastseen is shown instead.
                            if(subStatus.equals("active")){
                                LinearLayout preimSubValid = NewPremiumActivity.this.findViewById(R.id.preimSubValid);
                                preimSubValid.setVisibility(View.VISIBLE);
                            }
                            else {
                                premiumvalid.setVisibility(View.VISIBLE);
                                // parseInt throws on an empty validity; the catch below takes it.
                                String lastseen = getLastseen(Integer.parseInt(validity));
                                validitytxt.setText(lastseen);
                            }

                        }
                        else
                            if (is_prem ==2 ){
                            premium1.setVisibility(View.GONE);
                            premium3.setVisibility(View.GONE);
                            premium4.setVisibility(View.GONE);
                            premium2.setVisibility(View.VISIBLE);
                            buy1.setVisibility(View.GONE);
                            buy2.setVisibility(View.GONE);
                            buy5.setVisibility(View.GONE);
                            buy4.setVisibility(View.GONE);


                            String rs = activity.getString(R.string.Rs);

                            // The label price is the literal 1, not a server value; the click
                            // handler fetches the actual plan.
                            buy3_text.setText("Reactivate Subscription For " +  rs+ "1");

                            buy3.setVisibility(View.VISIBLE);

                        }
                        else if (is_prem ==3 ){
                            premium1.setVisibility(View.GONE);
                            premium2.setVisibility(View.GONE);
                            premium4.setVisibility(View.GONE);
                            premium3.setVisibility(View.VISIBLE);
                            buy1.setVisibility(View.GONE);
                            buy2.setVisibility(View.GONE);
                            buy3.setVisibility(View.GONE);
                            buy5.setVisibility(View.GONE);


                            // Asynchronous: buy4 becomes visible at once with the layout's text
                            // until the response rewrites it.
                            updatePrem3Btn();


                            buy4.setVisibility(View.VISIBLE);

                        }
                        else if (is_prem ==4 ){
                            premium1.setVisibility(View.GONE);
                            premium3.setVisibility(View.GONE);
                            premium2.setVisibility(View.GONE);
                            premium4.setVisibility(View.VISIBLE);
                            buy1.setVisibility(View.GONE);
                            buy2.setVisibility(View.GONE);
                            buy3.setVisibility(View.GONE);
                            buy4.setVisibility(View.GONE);

                            String rs = activity.getString(R.string.Rs);

                            // Same fixed label as buy3, for the code-4 button.
                            buy5_text.setText("Reactivate Subscription For " + rs + "1");
                            buy5.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Default for 0, 5 and any other code: premium1 and both plan buttons
                            // shown, premiumvalid hidden. buy3–buy5 keep their layout visibility.
                            premium1.setVisibility(View.VISIBLE);
                            premium2.setVisibility(View.GONE);
                            premium3.setVisibility(View.GONE);
                            premium4.setVisibility(View.GONE);
                            buy1.setVisibility(View.VISIBLE);
                            buy2.setVisibility(View.VISIBLE);
                            premiumvalid.setVisibility(View.GONE);

                        }
                    }else {
                        // A non-success status gets only a short toast; the dialog was already
                        // dismissed at the top.
                        Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }
            else {
                // Null covers both a non-200 status and an exception in doInBackground.
                showdialog("getpremium responds null");
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Fetches update info through Retrofit and saves the minimum version, description and
     * skippable flag into "IDvalue". initComponent later reads the version as minUpVersion.
     * Failures are ignored.
     */
    public void isDbConnected() {

        Retro.getwebClient()
                .create(APIInterface.class).checkforupdate()
                .enqueue(new retrofit2.Callback<NewUpdate>() {
                    @Override
                    public void onResponse(retrofit2.Call<NewUpdate> call, retrofit2.Response<NewUpdate> response) {

                        // Retrofit gives a null body for non-2xx responses, so those are skipped
                        // too.
                        if (response.body() != null) {

                            NewUpdate updateInfo = response.body();
                            if (updateInfo.getStatus().equals("success")) {

                                try {

                                    SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", 0);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("minUpVersion", updateInfo.getVersion());
                                    editor.putString("updateDesc", updateInfo.getDesc());
                                    editor.putString("isUpSkippable", updateInfo.getIs_skipable());
                                    // commit writes synchronously, on the main thread where
                                    // Retrofit delivers callbacks on Android.
                                    editor.commit();

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }

                            }

                        }

                    }

                    @Override
                    public void onFailure(retrofit2.Call<NewUpdate> call, Throwable t) {
                    }
                });
    }

    /**
     * Builds the payment product from the first plan's fields. If both prices are still 0, meaning
     * the price response has not filled them or the server sent zeros, it shows the
     * newprem_checkinter toast instead. Example: valid 3 and offprice 499 give the name "... for 3
     * month." and a cart amount of 499.
     */
    public void callPayment(){

        if (price == 0 && offprice == 0){
            Toast.makeText(activity, getString(R.string.newprem_checkinter), Toast.LENGTH_SHORT).show();
        }
        else {
            storepage_output_model pos =new storepage_output_model();

            pos.setName("CarX Premium Subscription for " + valid + " month.");
            pos.setDesc("CarX permium services subscription for " + valid + " month");
            pos.setPrice(price);
            pos.setType("premium");
            pos.setOffPrice(offprice);
            pos.setValidity(valid);
            // offer is fixed at 1 and the remaining balance at "0" for both plan buttons.
            pos.setOffer(1);
            pos.setId(id);
            pos.setImagesrc(img);
            pos.setPaymentType(paymentType1);

            model_cart cart = new model_cart();
            cart.setProduct(pos);
            cart.setAmount(offprice);
            cart.setRemaining_balance("0");

            Intent intent = new Intent(activity, Payment_gateway.class);
            // The cart travels as a Gson JSON string under "data", the same key the reactivation
            // buttons use.
            intent.putExtra("data", new Gson().toJson(cart));
            activity.startActivity(intent);
        }

    }


    /**
     * Mirror of callPayment for the second plan entry, with its own id and paymentType but the
     * first plan's image.
     */
    public void callPayment2(){

        if (price2 == 0 && offprice2 == 0){
            Toast.makeText(activity, getString(R.string.newprem_checkinter), Toast.LENGTH_SHORT).show();
        }
        else {
            storepage_output_model pos =new storepage_output_model();

            pos.setName("CarX Premium Subscription for " + valid2 + " month.");
            pos.setDesc("CarX permium services subscription for " + valid2 + " month");
            pos.setPrice(price2);
            pos.setType("premium");
            pos.setOffPrice(offprice2);
            pos.setValidity(valid2);
            pos.setOffer(1);
            pos.setId(id2);
            pos.setImagesrc(img);
            pos.setPaymentType(paymentType2);

            model_cart cart = new model_cart();
            cart.setProduct(pos);
            cart.setAmount(offprice2);
            cart.setRemaining_balance("0");

            Intent intent = new Intent(activity, Payment_gateway.class);
            intent.putExtra("data", new Gson().toJson(cart));
            activity.startActivity(intent);
        }

    }

    /**
     * Wraps the error text and stored email in a ferror_model and shows it in ServerTimeoutDialog.
     * Skipped while the activity is finishing, so no dialog is attached to a closing window.
     */
    public void showdialog(String error){

        ferror_model fferror = new ferror_model();
        fferror.setEmail(email);
        fferror.setError(error);
        ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(activity,fferror);
        if (!activity.isFinishing()){
            serverTimeoutDialog.show();
        }

    }

    /**
     * For a status of 0, counts how often this screen is created in "premiumclick". The stored
     * value goes 0, 1, 2 and then stays at 2. apply writes asynchronously.
     */
    public void setupPremiumPromo() {
        if (isPremium == 0) {
            int clicks = 0;
            SharedPreferences sp = getSharedPreferences("IDvalue", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (sp.contains("premiumclick")) {
                clicks = sp.getInt("premiumclick", 0);
            }
            if (clicks != 2) {
                clicks++;
                editor.putInt("premiumclick", clicks);
                editor.apply();
            }
        }
    }

    /**
     * Formats the time left until validityEpoch (Unix seconds) as "N day(s) : H hr : M min ".
     * Hours appear only when at least a day remains, and minutes only when at least an hour
     * remains after whole days. Anything under a day, including expired times, yields "". Example:
     * 90061 s left gives 1 day, leaving 3661, which gives 1 hr, leaving 61, which gives 1 min, so
     * the result is "1 day : 1 hr : 1 min ".
     */
    private String getLastseen(int validityEpoch) {
        String lastseen = "";
        long difference = validityEpoch - (System.currentTimeMillis() / 1000);

        if (difference > 60) {
            int days, hrs, mins;
            StringBuilder str2 = new StringBuilder();
            if (difference >= 86400) {
                days = (int) (difference / 86400);
                // Singular "day" only when exactly one whole day remains.
                if (days > 1) str2.append(days).append(" days ");
                else str2.append(days).append(" day ");

                difference = difference % 86400;
                if (difference >= 3600) {
                    hrs = (int) (difference / 3600);
                    str2.append(": ").append(hrs).append(" hr ");

                    difference = difference % 3600;
                    if (difference >= 60) {
                        mins = (int) (difference / 60);
                        str2.append(": ").append(mins).append(" min ");

                        difference = difference % 60;
                    }
                }
            }

            lastseen = str2.toString();
        }

        return lastseen;
    }

}
