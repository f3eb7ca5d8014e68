/*
 * Shows the account's immobilizer vehicles in a RecyclerView behind a loading dialog that the user
 * cannot cancel. onCreate builds that dialog and calls initComponent. initComponent reads the
 * email, token, acckey and cached vehicle JSON from the "IDvalue" preferences and starts
 * featchPrices. featchPrices posts to the store list endpoint with OkHttp and keeps the offer
 * price of the first relay item in price, then calls getData. getData fetches the vehicle list
 * with Retrofit and builds an ImmCustomAdapter from those vehicles, the cached vehicle list and
 * that price. The callbacks of both requests share the dialog and dismiss it.
 */
package io.carx.CarX.ui.immobilizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen listing the account's immobilizer vehicles. Loading is two chained requests: the store
 * price list first, then the vehicle list from getData. This order means the adapter gets the
 * relay price when the price list answered.
 */
public class Immobilizer extends AppCompatActivity {
    private ArrayList<ImmOutputModel> immarray;
    private RecyclerView immob_recycle;
    /**
     * Set true only when getData receives a non-empty list; if it is still false after a
     * successful response, the list is hidden and the message card is shown.
     */
    private boolean gettingdata = false;
    String email, token, acckey;
    private Activity activity;
    AlertDialog dialog;
    ProgressBar progressBar;
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Offer price of the first store item whose type is relay, set by featchPrices before getData
     * runs; it stays 0 when no such item exists or the price request does not return success.
     */
    int price;
    /**
     * Client with 30-second connect, write and read timeouts, rebuilt on every featchPrices call.
     */
    private OkHttpClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immobilizer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        View dialogView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        progressBar = dialogView.findViewById(R.id.progressBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView).setCancelable(false);
        // setCancelable(false) keeps the dialog up until a request callback dismisses it; it is
        // shown before initComponent starts the requests.
        dialog = dialogBuilder.create();
        dialog.setMessage(getString(R.string.newvehfrg_loading));
        dialog.show();

        actionBar.hide();
        initComponent();

        // The layout's own back image stands in for the hidden action bar's up button.
        ImageView backbtn = findViewById(R.id.backbutton);
        backbtn.setOnClickListener(view -> onBackPressed());
    }

    public void initComponent() {
        immarray = new ArrayList<>();
        activity = Immobilizer.this;

        Tools.getInternetState(this);
        immob_recycle = findViewById(R.id.immoblistView);

        // A key missing from the preferences yields an empty string for each of these values.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        email = preferences.getString("UserEmail", "");
        token = preferences.getString("AuthToken", "");
        acckey = preferences.getString("acckey", "");
        String jsonvehicles = preferences.getString("myvehicles", "");
        // Only enqueues the price request; the vehicle list request is started from its callback.
        featchPrices(token, acckey);
        Gson gson = new Gson();
        // Parses the cached vehicle JSON into the list handed to the adapter; an empty preference
        // string makes Gson return null.
        allvehicles = gson.fromJson(jsonvehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());

    }

    public void getData() {
        // The token selects the authenticated local client and acckey is the request parameter.
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        retrofit2.Call<imobDataResponseModel> call = apiInterface.getImobVehicles(acckey);
        call.enqueue(new Callback<imobDataResponseModel>() {
            @Override
            public void onResponse(Call<imobDataResponseModel> call, Response<imobDataResponseModel> response) {
                try {
                    // Dismissal sits inside try so that an exception from the dialog does not stop
                    // the response handling below.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retrofit leaves the body null for a non-2xx status, and that case only shows a
                // failure toast.
                if (response.body() == null) {
                    Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatus().equals("success")) {
                    try {
                        ArrayList<ImmOutputModel> arr = response.body().getData().getOutput();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        immob_recycle.setLayoutManager(layoutManager);

                        // A null or empty output counts as no data; for an empty array,
                        // gettingdata stays false, so the block below hides the list and shows the
                        // message card.
                        if (arr == null || arr.size() == 0) {
                            gettingdata = false;
                        } else {
                            gettingdata = true;
                            CardView cardView = findViewById(R.id.immobilizermessage);
                            cardView.setVisibility(View.GONE);
                            immarray = arr;
                            // The adapter gets price as it stands when this response arrives.
                            ImmCustomAdapter immoAdapter = new ImmCustomAdapter(getApplicationContext(), immarray, activity, allvehicles,price);
                            immob_recycle.setAdapter(immoAdapter);
                        }

                        if (!gettingdata) {
                            immob_recycle.setVisibility(View.GONE);
                            CardView cardView = findViewById(R.id.immobilizermessage);
                            cardView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.e("@#Exception", " " + e);
                    }
                } else {
                    // An "Unauthorized token" message sends the user to Signin; any other
                    // non-success status opens a timeout dialog with the HTTP reason phrase from
                    // response.message().
                    if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                        openSignin();
                    } else {
                        Log.e("@@REsponse@@", "zero vech data");
                        showdialog(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<imobDataResponseModel> call, Throwable t) {
                Log.e("@@REsponse@@", t.toString());
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A network or conversion failure is reported through ServerIssueDialog with
                    // the user's email and the throwable's text.
                    ferror_model error = new ferror_model();
                    error.setEmail(email);
                    error.setError(t.toString());
                    ServerIssueDialog dialog = new ServerIssueDialog(activity, error);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openSignin() {
        startActivity(new Intent(activity, Signin.class));
    }

    /**
     * Wraps the email and message in an error model for ServerTimeoutDialog.
     */
    public void showdialog(String message) {
        ferror_model error = new ferror_model();
        error.setEmail(email);
        error.setError(message);
        ServerTimeoutDialog cdd = new ServerTimeoutDialog(activity, error);
        cdd.show();
    }
public void featchPrices(String token,String acckey) {
    long millis = System.currentTimeMillis();
    // Sent as whole seconds; for example, 12345678 ms becomes "12345".
    long seconds = millis / 1000;
    client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).
            writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    FormBody formBody = new FormBody.Builder().add("time", String.valueOf(seconds)).add("token", token).add("acckey", acckey).build();
    // The URL is the base address from the ip string resource plus newstorelist2, posted as a
    // form.
    Request request = new Request.Builder().url(activity.getString(R.string.ip)+ "newstorelist2").post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
    client.newCall(request).enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // A network failure only dismisses the dialog; getData is not called, so the vehicle
            // list is not requested.
            e.printStackTrace();
            dialog.dismiss();
        }
        @Override
        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
            // A non-2xx response, a status other than "success" or an empty output skips the
            // price lookup and goes straight to getData.
            if (response.isSuccessful()) {
                // string() consumes the body, so it is read once here and parsed from jsonData.
                String jsonData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        JSONArray output = jsonObject.getJSONObject("data").getJSONArray("output");

                        if (output.length() > 0) {
                            // Take the offer price of the first "relay" store item
                            for (int i = 0; i < output.length(); i++) {
                                JSONObject item = output.getJSONObject(i);
                                storepage_output_model data = new storepage_output_model();
                                // getString and getInt throw on a missing or wrongly typed field,
                                // which jumps to the catch below without calling getData.
                                data.setName(item.getString("item_title"));
                                data.setDesc(item.getString("item_description"));
                                data.setPrice(item.getInt("price"));
                                data.setType(item.getString("type"));
                                data.setOffPrice(item.getInt("off_price"));
                                data.setOffer(item.getInt("offer"));
                                if (Objects.equals(data.getType(), "relay")) {
                                    // For items of type gps and then relay with off_price 1499,
                                    // the loop passes the first item and stores 1499.
                                    price = data.getOffPrice();
                                    break;
                                }
                            }
                            getData();
                        } else {
                            getData();
                        }
                    } else {
                        getData();
                    }
                } catch (Exception e) {
                    // A parse error dismisses the dialog and leaves the vehicle list unloaded.
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } else {
                getData();
            }
        }
    });
}
}
