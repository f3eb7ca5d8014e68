/*
 * Drives a premium-subscription screen. On creation it shows a non-cancelable progress dialog,
 * reads the account key, email and auth token from the "IDvalue" preferences, and starts two
 * background POST requests: one for the prices of two plans and one for the account's subscription
 * state. The price reply fills the plan fields that the buy1 and buy2 handlers later pack into a
 * model_cart, serialize with Gson and pass to Payment_gateway. The state reply turns sub_status
 * into an isPremium code that picks which panels and buy buttons are visible. The buy3, buy4 and
 * buy5 handlers instead fetch a plan over OkHttp when clicked and open the same payment screen
 * with a flag extra. Network calls run off the main thread, while labels, visibility changes and
 * Intents are posted back with runOnUiThread.
 */
package io.carx.CarX.ui.NewPremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;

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

public class NewPremiumFragment extends Fragment {
    private View root;
    private LinearLayout premium1,premium2,premium3,premium4,premiumvalid;
    private RecyclerView recyclerView;
    private CardAdapter adapter;
    private TextView validitytxt,buy2_text,buy1_text,buy3_text,buy4_text,buy5_text,remaining_premium_days,remaining_premium_days2;
    private String email,token;
    /**
     * isPremium holds the code worked out in GetPremium: 1 active, 2 cancelled with time left, 3
     * failed, 5 paused, 0 expired; 4 has its own branch in the UI. price/offprice/valid describe
     * the first plan of the price reply and the *2 fields the second. They stay 0 until that reply
     * arrives, which callPayment and callPayment2 check.
     */
    private int isPremium=0,price=0,offprice=0,price2=0,offprice2=0,valid = 0, valid2 = 0,paynow=1;
    private CardView buy2,buy1,buy3,buy4,buy5;
    private Activity activity;
    private String img,acckey;
    /**
     * One dialog is shared by the initial loading and the buy3/buy4/buy5 clicks. Whichever initial
     * reply arrives first dismisses it.
     */
    AlertDialog progressDialog;
    /**
     * Written on the OkHttp callback thread and then read inside the Runnable posted to the main
     * thread. The assignment therefore has to happen before runOnUiThread.
     */
    storepage_output_model pos;
    private model_cart modelCart;
    private String paymentType1;
    private String paymentType2;

    /**
     * Plan ids from the price reply. They stay empty strings until GetPremiumPrice succeeds and
     * are then copied into the product by callPayment/callPayment2.
     */
    private String id="",id2="";
    /**
     * Kept in a field so that onDestroyView can drop the self-reposting carousel Runnable.
     */
    private Handler autoScrollHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated before anything else because initComponent resolves every view
        // through root.
        root = inflater.inflate(R.layout.activity_new_premium, container, false);

        activity = getActivity();

        // The dialog is shown before the requests start, so it covers the whole loading phase.
        // setCancelable(false) stops the user from dismissing it early; it only closes from the
        // reply handlers.
        View progressDialogView  = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(progressDialogView);
        progressDialog = dialog.create();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // setupPremiumPromo runs after initComponent has only queued the requests. Their results
        // reach the main thread later through runOnUiThread, so isPremium is still its initial 0
        // here.
        initComponent();
        setupPremiumPromo();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Removing every pending message stops the carousel loop. Without it, the Runnable would
        // keep calling smoothScrollToPosition on the RecyclerView of a destroyed view every 3 s.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void initComponent() {
        // All three values default to empty strings when absent and are then sent as-is in the
        // request headers and bodies.
        SharedPreferences prefs1 = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = prefs1.getString("UserEmail", "");
        token = prefs1.getString("AuthToken", "");
        acckey = prefs1.getString("acckey", "");

        buy2 = root.findViewById(R.id.buy2);
        buy1 = root.findViewById(R.id.buy1);
        buy3 = root.findViewById(R.id.buy3);
        buy4 = root.findViewById(R.id.buy4);
        buy5 = root.findViewById(R.id.buy5);
        premiumvalid = root.findViewById(R.id.premiumvalid);
        premium1 = root.findViewById(R.id.premium1);
        premium2 = root.findViewById(R.id.premium2);
        premium3 = root.findViewById(R.id.premium3);
        premium4 = root.findViewById(R.id.premium4);
        validitytxt = root.findViewById(R.id.validity);
        buy2_text = root.findViewById(R.id.buy2_text);
        buy1_text = root.findViewById(R.id.buy1_text);
        buy3_text = root.findViewById(R.id.buy3_text);
        buy4_text = root.findViewById(R.id.buy4_text);
        buy5_text = root.findViewById(R.id.buy5_text);
        remaining_premium_days = root.findViewById(R.id.remaining_premium_days);
        remaining_premium_days2 = root.findViewById(R.id.remaining_premium_days2);
        // Both requests run on their own single-thread executors, so their replies can arrive in
        // either order. Each reply handler dismisses the progress dialog.
        getPremiumprice();
        getPremium();

        TextView textView = root.findViewById(R.id.textView32);
        // Span ranges are end-exclusive: 0..3 colors "CAR" and 3..4 colors the final "X".
        Spannable wordtoSpan = new SpannableString("CARX");
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#004aad")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#19703e")), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(wordtoSpan);

        // Only smoothScrollToPosition is overridden, so that the auto-scroll uses a slower
        // scroller. calculateSpeedPerPixel returns milliseconds per pixel: at 420 dpi, 3500/420 ≈
        // 8.3 ms per pixel, so one inch of travel takes 3.5 s.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView,
                                               RecyclerView.State state, int position) {

                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(activity) {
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

        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        // Create and populate a list of CardItem objects
        List<CardItem> items = new ArrayList<>();
        items.add(new CardItem(R.drawable.pp_route1, "Route Playback"));
        items.add(new CardItem(R.drawable.pp_parking1, "Anti-Theft Parking Scheduler"));
        items.add(new CardItem(R.drawable.pp_reports1, "Downloadable Reports"));
        items.add(new CardItem(R.drawable.share_loc, "Share Vehicle Location"));
        items.add(new CardItem(R.drawable.fuel_price, "Fuel Price Tracking"));
        items.add(new CardItem(R.drawable.pp_expense1, "Expenditure Report"));
        items.add(new CardItem(R.drawable.pp_fastag, "Search Fastag"));
        items.add(new CardItem(R.drawable.pp_challan, "Challan Information"));
        items.add(new CardItem(R.drawable.pp_tollcost, "Toll-cost Information"));
        items.add(new CardItem(R.drawable.pp_rc, "Vehicle RC Deatils"));
        items.add(new CardItem(R.drawable.pp_expense1, "Detailed Graphical Stats"));

        // Set up the RecyclerView with the adapter
        adapter = new CardAdapter(items,activity);
        recyclerView.setHasFixedSize(true);
        // A cache of 1000 is far above the eleven cards. Off-screen cards are therefore kept bound
        // rather than rebound while the carousel cycles.
        recyclerView.setItemViewCacheSize(1000);
        // below line is to enable drawing cache
        recyclerView.setDrawingCacheEnabled(true);
        // below line is to set drawing cache quality as high
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        // The carousel starts only after the adapter is attached, because the loop reads
        // adapter.getItemCount() on its first run.
        autoScroll();


        // Buys the first plan of the price reply. If that reply has not filled price/offprice,
        // callPayment only shows a toast.
        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPayment();

            }
        });

        // Same flow as buy1, but with the second plan's fields.
        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPayment2();

            }
        });



        // Visible when isPremium is 2. It fetches the plan from getReSubData at click time instead
        // of using the cached prices, then opens Payment_gateway with the isReSub extra.
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.setMessage("Loading payment, Please wait");
                progressDialog.show();

                OkHttpClient client  = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                // A form-encoded body with the same two keys is used by buy3, buy4, buy5 and
                // updatePrem3Btn; only the endpoint path differs.
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "getReSubData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String, String> responses = new HashMap<>();
                client.newCall(request)
                        .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read in full on the OkHttp callback thread, and the parsing
                        // below also runs there. Only the Intent work is posted to the main
                        // thread.
                        String responseText = response.body().string();

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            if(responseText != null && !responseText.isEmpty()) {

                                JSONObject jsonObject = new JSONObject(responseText);
                                // The plan fields are copied with opt* getters, so a missing
                                // number becomes 0 and a missing string becomes "" instead of
                                // throwing.
                                JSONObject ogg = jsonObject.optJSONObject("plan");

                                pos = new storepage_output_model();
                                pos.setDesc(ogg.optString("item_description"));
                                pos.setName(ogg.optString("item_title"));
                                pos.setPrice(ogg.optInt("price"));
                                pos.setOffPrice(ogg.optInt("off_price"));
                                pos.setStartTime(ogg.optDouble("start_time"));
                                pos.setEndTime(ogg.optDouble("end_time"));
                                pos.setValidity(ogg.optInt("validity"));
                                pos.setOffer(ogg.optInt("offer"));
                                pos.setType(ogg.optString("type"));
                                pos.setImagesrc(ogg.optString("imagesrc"));
                                // These two fixed values are what set buy3 and buy5 apart from
                                // buy4, which puts the off price into paynow.
                                pos.setIsPremium1Rs("No");
                                pos.setPaynow(1);

                                // The cart is built and the payment activity started on the main
                                // thread. The captured ogg supplies the charged amount again from
                                // off_price.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        modelCart = new model_cart();
                                        modelCart.setProduct(pos);
                                        modelCart.setAmount(ogg.optInt("off_price"));
                                        modelCart.setRemaining_balance("0");

                                        Intent intent = new Intent(activity, Payment_gateway.class);
                                        intent.putExtra("data", new Gson().toJson(modelCart));
                                        // The isReSub flag is the only extra besides the
                                        // serialized cart, and it is what separates this launch
                                        // from the buy1/buy2 path.
                                        intent.putExtra("isReSub", "yes");
                                        activity.startActivity(intent);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());
                            }
                        } catch (JSONException e) {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                });

            }
        });


        // Visible when isPremium is 3. The same request shape as buy3 is posted to
        // failedRetryData, and the result is launched with the isFailedRetry extra.
        buy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Loading payment, Please wait");
                progressDialog.show();

                OkHttpClient client  = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "failedRetryData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String, String> responses = new HashMap<>();
                client.newCall(request)
                        .enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                call.cancel();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                String responseText = response.body().string();

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                try {
                                    if(responseText != null && !responseText.isEmpty()) {

                                        JSONObject jsonObject = new JSONObject(responseText);
                                        JSONObject ogg = jsonObject.optJSONObject("plan");

                                        pos = new storepage_output_model();
                                        pos.setDesc(ogg.optString("item_description"));
                                        pos.setName(ogg.optString("item_title"));
                                        pos.setPrice(ogg.optInt("price"));
                                        pos.setOffPrice(ogg.optInt("off_price"));
                                        pos.setStartTime(ogg.optDouble("start_time"));
                                        pos.setEndTime(ogg.optDouble("end_time"));
                                        pos.setValidity(ogg.optInt("validity"));
                                        pos.setOffer(ogg.optInt("offer"));
                                        pos.setType(ogg.optString("type"));
                                        pos.setImagesrc(ogg.optString("imagesrc"));
                                        pos.setIsPremium1Rs("No");
                                        // Here paynow carries the plan's off price, whereas buy3
                                        // and buy5 set it to 1.
                                        pos.setPaynow(ogg.optInt("off_price"));

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                modelCart = new model_cart();
                                                modelCart.setProduct(pos);
                                                modelCart.setAmount(ogg.optInt("off_price"));
                                                modelCart.setRemaining_balance("0");

                                                Intent intent = new Intent(activity, Payment_gateway.class);
                                                intent.putExtra("data", new Gson().toJson(modelCart));
                                                intent.putExtra("isFailedRetry", "yes");
                                                activity.startActivity(intent);
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());
                                    }
                                } catch (JSONException e) {
                                    if(progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });


        // Visible when isPremium is 4. Its request, cart and isReSub extra match the buy3 handler
        // exactly.
        buy5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Loading payment, Please wait");
                progressDialog.show();

                OkHttpClient client  = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                RequestBody requestBody = new FormBody.Builder()
                        .add("type", "premium")
                        .add("acckey", acckey)
                        .build();

                Request request = new Request.Builder()
                        .url(getString(R.string.ip) + "getReSubData")
                        .post(requestBody)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                Map<String, String> responses = new HashMap<>();
                client.newCall(request)
                        .enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                call.cancel();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                String responseText = response.body().string();

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                try {
                                    if(responseText != null && !responseText.isEmpty()) {

                                        JSONObject jsonObject = new JSONObject(responseText);
                                        JSONObject ogg = jsonObject.optJSONObject("plan");

                                        pos = new storepage_output_model();
                                        pos.setDesc(ogg.optString("item_description"));
                                        pos.setName(ogg.optString("item_title"));
                                        pos.setPrice(ogg.optInt("price"));
                                        pos.setOffPrice(ogg.optInt("off_price"));
                                        pos.setStartTime(ogg.optDouble("start_time"));
                                        pos.setEndTime(ogg.optDouble("end_time"));
                                        pos.setValidity(ogg.optInt("validity"));
                                        pos.setOffer(ogg.optInt("offer"));
                                        pos.setType(ogg.optString("type"));
                                        pos.setImagesrc(ogg.optString("imagesrc"));
                                        pos.setIsPremium1Rs("No");
                                        pos.setPaynow(1);

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                modelCart = new model_cart();
                                                modelCart.setProduct(pos);
                                                modelCart.setAmount(ogg.optInt("off_price"));
                                                modelCart.setRemaining_balance("0");

                                                Intent intent = new Intent(activity, Payment_gateway.class);
                                                intent.putExtra("data", new Gson().toJson(modelCart));
                                                intent.putExtra("isReSub", "yes");
                                                activity.startActivity(intent);
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());
                                    }
                                } catch (JSONException e) {
                                    if(progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
    }

    /**
     * Called from the isPremium 3 branch so that buy4's label shows the plan price from
     * failedRetryData. For example, a plan price of 199 becomes "Reactivate Subscription For " +
     * the currency string + "199". The progress dialog is not used, so the label simply updates
     * when the reply lands.
     */
    public void updatePrem3Btn() {
        OkHttpClient client  = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody requestBody = new FormBody.Builder()
                .add("type", "premium")
                .add("acckey", acckey)
                .build();

        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "failedRetryData")
                .post(requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        Map<String, String> responses = new HashMap<>();
        client.newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String responseText = response.body().string();

                        try {
                            if(responseText != null && !responseText.isEmpty()) {

                                JSONObject jsonObject = new JSONObject(responseText);
                                JSONObject ogg = jsonObject.optJSONObject("plan");

                                // The label uses the plan's "price" field, while the buy4 click
                                // charges "off_price" from a fresh request.
                                int planPrice = ogg.optInt("price");

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String currency_ = activity.getString(R.string.Rs);

                                        buy4_text.setText("Reactivate Subscription For " + currency_+ planPrice);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show());
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs once from initComponent. new Handler() binds to the main thread's looper because it is
     * called there. With eleven cards the targets are 1, 2, …, 11, then count resets and the next
     * step targets 1 again, so position 0 is not targeted by this loop.
     */
    public void autoScroll(){

        //auto scroll
        final Handler handler = new Handler();
        autoScrollHandler = handler;
        // Targets positions 1 up to the item count, and count is reset once it reaches the item
        // count. The runnable re-queues itself every 3 s, one card per step. With an empty
        // adapter count stays 0, the second check fails and the loop stops without reposting.
        final Runnable runnable = new Runnable() {

            int count = 0;

            @Override
            public void run() {
                if (count == adapter.getItemCount())
                    count = 0;

                if (count < adapter.getItemCount()) {
                    recyclerView.smoothScrollToPosition(++count);
                    handler.postDelayed(this, 3000);
                }
            }
        };

        // A delay of 0 makes the first scroll step run as soon as the main thread is free. After
        // that, each step reposts itself 3000 ms later.
        handler.postDelayed(runnable, 0);

    }

    /**
     * Posts a JSON body {"acckey":…, "type":"premium"} to the api_ip base resource. getPremium
     * uses the ip base resource instead. The local acckey shadows the field but is read from the
     * same preference key.
     */
    public void getPremiumprice(){
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        prefs.getString("UserEmail", "");
        String acckey = prefs.getString("acckey", "");

        Map<String, String> postData = new HashMap<>();
        String url = activity.getString(R.string.api_ip) + "getpremiumpricenew2";
        postData.put("acckey", acckey);
        postData.put("type","premium");

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new GetPremiumPrice(postData, url));
    }

    /**
     * Runs the blocking HTTP call on the executor thread and hands the raw reply string to
     * onPostExecute on the main thread. A null reply stands for every transport failure.
     */
    public class GetPremiumPrice implements Runnable {

        String url;
        JSONObject postData;

        public GetPremiumPrice(Map<String, String> postData, String url) {
            super();
            // When postData is null, url is left null too. new URL(null) then throws inside
            // doInBackground's try, which is caught, so null comes back.
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
        }

        @Override
        public void run() {
            String response = doInBackground(url);
            activity.runOnUiThread(() -> onPostExecute(response));
        }

        private String doInBackground(String url) {

            StringBuilder result = null;

            try {

                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                // The stored auth token goes out verbatim as the authorization header, with no
                // scheme prefix added.
                con.setRequestProperty("authorization",token);
                con.setRequestProperty("Content-Type", "application/json");

                // Writing to getOutputStream already opens the connection, so the connect() call
                // that follows does not send anything extra.
                if(postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                con.connect();

                // Only HTTP 200 yields a body; any other status leaves result null. onPostExecute
                // then reports "getpremiumprice responds null" through showdialog.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream())
                    );

                    StringBuilder lines = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line. JSON parsing is unaffected.
                    while ((line = reader.readLine()) != null) {

                        lines.append(line);

                    }

                    result = lines;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah"," "+e);
            }

            if(result != null) {

                return result.toString();

            }

            return null;
        }

        /**
         * Expects {"status":"success","data":{"output":[plan, plan]}}. Index 0 feeds
         * buy1/callPayment and index 1 feeds buy2/callPayment2. Any exception in parsing,
         * including a null from a short array, ends in showdialog with the exception message.
         */
        private void onPostExecute(String result) {

            if(result != null && !(result.isEmpty())) {
                try {

                    JSONObject object = new JSONObject(result);

                    if(Objects.equals(object.opt("status"), "success")) {

                        JSONArray js = object.optJSONObject("data").optJSONArray("output");

                        JSONObject ogg1 = js.optJSONObject(0);
                        JSONObject ogg2 = js.optJSONObject(1);

                        // getString throws when _id is missing, while the other fields fall back
                        // to 0 or "". A reply without ids therefore goes to the catch block before
                        // any label is set.
                        id = ogg1.getString("_id");
                        price = ogg1.optInt("price");
                        offprice = ogg1.optInt("off_price");
                        valid = ogg1.optInt("validity");


                        id2 = ogg2.getString("_id");
                        price2 = ogg2.optInt("price");
                        offprice2 = ogg2.optInt("off_price");
                        valid2 = ogg2.optInt("validity");

                        // Only the first plan's image is kept, and both callPayment and
                        // callPayment2 attach it.
                        img = ogg1.optString("imagesrc");
                        paymentType1 = ogg1.optString("paymentType");
                        paymentType2 = ogg2.optString("paymentType");

                        String currency_ = activity.getResources().getString(R.string.Rs);

                        // The suffix depends on validity in months. With offprice 99: 1 gives "PAY
                        // <Rs>99/ Month", 6 gives "/ 6Months", 12 gives "/ Year" and 24 gives "/
                        // 24Months". A validity of 0 or less matches no branch and leaves the
                        // layout's own text.
                        if (valid == 1) {
                            buy1_text.setText("PAY " + currency_ + offprice + "/ Month");
                        } else if (valid > 1 && valid < 12) {
                            buy1_text.setText("PAY " + currency_ + offprice + "/ " + valid + "Months");
                        }else if (valid == 12){
                            buy1_text.setText("PAY " + currency_ + offprice + "/ " + "Year");
                        }else if (valid > 12){
                            buy1_text.setText("PAY " + currency_ + offprice + "/ " + valid + "Months");
                        }

                        if (valid2 == 1) {
                            buy2_text.setText("PAY " + currency_ + offprice2 + "/ Month");
                        } else if (valid2 > 1 && valid2 < 12) {
                            buy2_text.setText("PAY " + currency_ + offprice2 + "/ " + valid2 + "Months");
                        }else if (valid2 == 12){
                            buy2_text.setText("PAY " + currency_ + offprice2 + "/ " + "Year");
                        }else if (valid2 > 12){
                            buy2_text.setText("PAY " + currency_ + offprice2 + "/ " + valid2 + "Months");
                        }
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showdialog(e.getMessage());
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                progressDialog.dismiss();
                showdialog("getpremiumprice responds null");
            }

        }

    }

    /**
     * Posts {"acckey":…} as JSON to the ip base resource + "getpremium2". The reply decides which
     * panels and buttons are shown.
     */
    public void getPremium(){

        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        prefs.getString("UserEmail", "");
        String acckey = prefs.getString("acckey", "");

        long unixTime = System.currentTimeMillis() / 1000L;

        Map<String, String> postData = new HashMap<>();
        String url = activity.getString(R.string.ip) + "getpremium2";

        postData.put("acckey", acckey);

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new GetPremium(postData, url));
    }

    /**
     * Same request mechanics as GetPremiumPrice, but this reply drives the isPremium code and the
     * panel and button visibility.
     */
    public class GetPremium implements Runnable {

        String url;
        JSONObject postData;

        public GetPremium(Map<String, String> postData, String url) {
            super();
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
        }

        @Override
        public void run() {
            String response = doInBackground(url);
            activity.runOnUiThread(() -> onPostExecute(response));
        }

        private String doInBackground(String url) {

            StringBuilder result = null;

            try {

                URL object = new URL(url);

                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("authorization",token);
                con.setRequestProperty("Content-Type", "application/json");

                if(postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                con.connect();

                // A non-200 status returns null, which onPostExecute reports as "getpremium
                // responds null".
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream())
                    );

                    StringBuilder lines = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {

                        lines.append(line);

                    }

                    result = lines;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(result != null) {

                return result.toString();

            }

            return null;
        }

        /**
         * The dialog is dismissed before parsing, so later failures in this method leave no dialog
         * open.
         */
        private void onPostExecute(String result) {

            if(result != null && !(result.isEmpty())) {
                try {
                    progressDialog.dismiss();
                    JSONObject object = new JSONObject(result);

                    if(Objects.equals(object.opt("status"), "success")) {

                        JSONObject ogg = object.optJSONObject("data").optJSONObject("output");
                        // The server's isPremium is the starting value. sub_status overrides it
                        // for active, cancelled-with-time-left, failed and paused. Otherwise it
                        // drops to 0 only when a non-empty validity timestamp lies in the past.
                        int tempIsPremium = ogg.optInt("isPremium");
                        String tempPremiumValidity = ogg.optString("premiumValidity");
                        String sub_status = ogg.optString("sub_status");
                        if (sub_status == null)
                            sub_status = "inactive";

                        if (sub_status.equals("active")) {
                            tempIsPremium = 1;
                        } else if (sub_status.equals("cancelled") && Integer.parseInt(tempPremiumValidity) > (System.currentTimeMillis() / 1000L)) {
                            long remainingMillis = Long.parseLong(tempPremiumValidity) * 1000L - System.currentTimeMillis();
                            long remainingDays = TimeUnit.MILLISECONDS.toDays(remainingMillis);
                            remaining_premium_days.setText("You have a balance Premium of " + remainingDays + " days from the previous cancelled subscription, which will be added to the new subscription automatically.");
                            tempIsPremium = 2;
                        } else if (sub_status.equals("failed")) {
                            tempIsPremium = 3;
                        } else if (sub_status.equals("paused")) {
                            // Paused skips the future-time check used for cancelled. A validity
                            // already in the past would produce a negative day count in the text.
                            long remainingMillis = Long.parseLong(tempPremiumValidity) * 1000L - System.currentTimeMillis();
                            long remainingDays = TimeUnit.MILLISECONDS.toDays(remainingMillis);
                            remaining_premium_days2.setText("You have a balance Premium of " + remainingDays + " days from the previous paused subscription, which will be added to the new subscription automatically.");

                            tempIsPremium = 5;
                        } else {
                            // An empty validity skips the expiry test, so the server's isPremium
                            // is kept unchanged.
                            if (!tempPremiumValidity.equals("") && Integer.parseInt(tempPremiumValidity) < (System.currentTimeMillis() / 1000L)) {
                                tempIsPremium = 0;
                            }
                        }
                        isPremium = tempIsPremium;


                    // Code 1 hides the purchase buttons. An active subscription shows the
                    // preimSubValid layout. Premium from other states shows premiumvalid with the
                    // time left from getLastseen.
                    if(isPremium==1) {
                        buy1.setVisibility(View.GONE);
                        buy2.setVisibility(View.GONE);
                        premium1.setVisibility(View.VISIBLE);
                        premium2.setVisibility(View.GONE);
                        premium3.setVisibility(View.GONE);
                        premium4.setVisibility(View.GONE);

                        if (sub_status.equals("active")) {
                            LinearLayout linearLayout = root.findViewById(R.id.preimSubValid);
                            linearLayout.setVisibility(View.VISIBLE);
                        } else {
                            premiumvalid.setVisibility(View.VISIBLE);
                            String lastseen = getLastseen(Integer.parseInt(tempPremiumValidity));
                            validitytxt.setText(lastseen);
                        }
                    }else if (isPremium==2) {
                        premium1.setVisibility(View.GONE);
                        premium3.setVisibility(View.GONE);
                        premium2.setVisibility(View.VISIBLE);
                        premium4.setVisibility(View.GONE);

                        buy1.setVisibility(View.GONE);
                        buy2.setVisibility(View.GONE);
                        String currency = activity.getString(R.string.Rs);
                        buy3_text.setText("Reactivate Subscription For " + currency + "1");
                        buy3.setVisibility(View.VISIBLE);
                        buy5_text.setVisibility(View.GONE);
                    } else if (isPremium==3) {
                        premium1.setVisibility(View.GONE);
                        premium2.setVisibility(View.GONE);
                        premium3.setVisibility(View.VISIBLE);

                        buy1.setVisibility(View.GONE);
                        buy2.setVisibility(View.GONE);

                        updatePrem3Btn();
                        buy4.setVisibility(View.VISIBLE);
                    }else if (isPremium == 4) {
                        premium1.setVisibility(View.GONE);
                        premium3.setVisibility(View.GONE);
                        premium2.setVisibility(View.GONE);
                        premium4.setVisibility(View.VISIBLE);

                        buy1.setVisibility(View.GONE);
                        buy2.setVisibility(View.GONE);
                        buy3.setVisibility(View.GONE);
                        buy4.setVisibility(View.GONE);

                        String currency = activity.getString(R.string.Rs);
                        buy5_text.setText("Reactivate Subscription For " + currency + "1");
                        buy5.setVisibility(View.VISIBLE);
                    } else {
                        premium1.setVisibility(View.VISIBLE);
                        premium2.setVisibility(View.GONE);
                        premium3.setVisibility(View.GONE);
                        premium4.setVisibility(View.GONE);

                        buy1.setVisibility(View.VISIBLE);
                        buy2.setVisibility(View.VISIBLE);
                        premiumvalid.setVisibility(View.GONE);
                    }

                } else {
                        // A reply without status "success" only gets a toast; the dialog was
                        // already dismissed before parsing.
                        Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                progressDialog.dismiss();
            }

        } else {
            showdialog("getpremium responds null");
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        }
    }

    /**
     * The zero check treats a price reply that has not arrived or has failed as "no plan loaded".
     * A plan is accepted as soon as either price or offprice is non-zero, and the charged amount
     * is offprice.
     */
    public void callPayment() {

        if (price == 0 && offprice == 0) {

            Toast.makeText(activity, getString(R.string.newprem_checkinter), Toast.LENGTH_SHORT).show();
        } else {


        storepage_output_model products = new storepage_output_model();

        // The month count is inserted unchanged, so valid 12 gives "CarX Premium Subscription for
        // 12 month.".
        products.setName("CarX Premium Subscription for "+valid+" month.");
        products.setDesc("CarX permium services subscription for "+valid+" month");
        products.setPrice(price);
        products.setType("premium");
        products.setOffPrice(offprice);
        products.setValidity(valid);
        products.setOffer(1);
        products.setId(id);
        products.setImagesrc(img);
        products.setPaymentType(paymentType1);

        model_cart product = new model_cart();
        product.setProduct(products);
        product.setAmount(offprice);
        product.setRemaining_balance("0");


        Intent intent = new Intent(activity, Payment_gateway.class);
        intent.putExtra("data", new Gson().toJson(product));
        activity.startActivity(intent);



        }
    }
    /**
     * Mirror of callPayment that uses the second plan's fields, id2 and paymentType2, with the
     * shared image.
     */
    public void callPayment2() {

        if (price2 == 0 && offprice2 == 0) {

            Toast.makeText(activity, getString(R.string.newprem_checkinter), Toast.LENGTH_SHORT).show();
        } else {


            storepage_output_model products = new storepage_output_model();

            products.setName("CarX Premium Subscription for "+valid2+" month.");
            products.setDesc("CarX permium services subscription for "+valid2+" month");
            products.setPrice(price2);
            products.setType("premium");
            products.setOffPrice(offprice2);
            products.setValidity(valid2);
            products.setOffer(1);
            products.setId(id2);
            products.setImagesrc(img);
            products.setPaymentType(paymentType2);

            model_cart product = new model_cart();
            product.setProduct(products);
            product.setAmount(offprice2);
            product.setRemaining_balance("0");


            Intent intent = new Intent(activity, Payment_gateway.class);
            intent.putExtra("data", new Gson().toJson(product));
            activity.startActivity(intent);



        }
    }


    /**
     * Wraps the message and the stored email in a ferror_model. The dialog is shown only while the
     * hosting activity is not finishing, so a late reply after the user leaves shows nothing.
     */
    public void showdialog(String message){
        ferror_model error = new ferror_model();
        error.setEmail(email);
        error.setError(message);

        ServerTimeoutDialog cdd = new ServerTimeoutDialog(activity,error);
        if(!activity.isFinishing()) {
            cdd.show();
        }

    }
    /**
     * Counts up to 2 in the "premiumclick" preference. Starting from no key, it stores 1, then 2
     * on the next run, and then leaves it unchanged. isPremium is still 0 at the only call site,
     * so the counter advances on each view creation until it reaches 2.
     */
    public void setupPremiumPromo(){
        if(isPremium==0){
            SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            int clickCount=0;
            if(pref.contains("premiumclick")){
                clickCount = pref.getInt("premiumclick", 0);
            } if(clickCount!=2){
                clickCount++;
                editor.putInt("premiumclick",clickCount);
                editor.apply();
            }
        }
    }

    // Formats the time left until the given unix timestamp as "N days : H hr : M min"
    private String getLastseen(int lastseentext){
        String Designation_Company= "";
        // The timestamp is in unix seconds. It is widened to long so that the difference with the
        // current time is computed without int overflow.
        long lastseen = lastseentext;
        long curlast = System.currentTimeMillis()/1000;
        long diff = lastseen - curlast;

        // For diff = 2·86400 + 3·3600 + 15·60 + 20 = 184520, the result is "2 days : 3 hr : 15 min
        // ". Less than one day left returns "". The minutes are added only when the hour part is
        // non-zero, so 1 day and 30 minutes gives "1 day ".
        if(diff > 60) {
            if(diff>=86400){
                int day = (int) (diff / 86400);
                if(day>1){
                    Designation_Company=day+" days ";
                }else{
                    Designation_Company=day+" day ";
                }
                diff = diff%86400;
                if(diff>=3600){
                    int hours = (int)(diff/3600);
                    Designation_Company = Designation_Company+": "+hours+" hr ";
                    diff = diff%3600;
                    if(diff>=60){
                        int min = (int)(diff/60);
                        Designation_Company = Designation_Company+": "+min+" min ";
                        diff = diff%60;
                    }
                }
            }



        }

        return Designation_Company;

    }

}
