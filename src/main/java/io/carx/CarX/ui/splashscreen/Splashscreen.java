/*
 * Runs the app's startup screen: it checks the network, loads the saved credentials, asks the
 * server for the account and vehicle state, saves the results and then picks the next screen.
 * iniComponent fills the email, token and acckey fields. isDbConnected (OkHttp) and accountSetting
 * (Retrofit) both need those fields, so they must run after it. Each request works out a premium
 * level and a license/AMC status per vehicle, and writes them to the "IDvalue" preferences.
 * checkdetails then reads those stored values back to choose between sign-in, a multi-login dialog
 * or goHome, which applies the app-version gate. getDynamicLink separately stores a referrer id
 * from an invite link in the "refer" preferences.
 */
package io.carx.CarX.ui.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.newStore.MultiLogIn;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Startup activity whose network callbacks share the fields below, so iniComponent must set them
 * before any request is started.
 */
public class Splashscreen extends AppCompatActivity {
    /**
     * Holds this activity so that the anonymous callbacks and dialogs have a Context without using
     * an outer-class reference.
     */
    private Activity activity;
    /**
     * Referrer id taken from the "invitedby" query parameter of an invite link and saved under
     * "referby".
     */
    private String referid="";
    /**
     * Set to true once the server reply has been parsed past its top-level fields, and reset to
     * false on a network failure.
     */
    public  boolean dbconn = false;
    /**
     * Only token gets the "" initializer; email and acckey stay null until iniComponent reads them
     * from preferences with "" defaults.
     */
    String email, acckey, token = "";
    /**
     * Replaced with a newly built client on each call to isDbConnected.
     */
    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call. The activity field has to be
        // assigned before iniComponent, because the request callbacks and dialogs use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        // requireNonNull throws if the theme provides no action bar, so the theme must supply one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Tools.getInternetState(activity);
        // Logs a named app event through the Facebook SDK logger created for this Context.
        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);
        facebookLogger.logEvent("sentFriendRequest");

        //Loading animation
        ImageView image = findViewById(R.id.loading_anime);
        // Glide loads the animated drawable resource into the loading ImageView.
        Glide.with(this).load(R.drawable.loading_animation).into(image);

        // Starts the connectivity and credential check that drives all later navigation.
        iniComponent();

    }
    /**
     * Reports true only when an active network exists, is available and is connected or
     * connecting. Any exception is logged and the method returns false.
     */
    public boolean isconnect(){
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnectedOrConnecting();
        }catch (Exception e){

            Log.e("Connectivity Exception", Objects.requireNonNull(e.getMessage()));
        }
        return connected;
    }

    /**
     * Posts the stored acckey as a form field, with the stored token as the authorization header,
     * to an endpoint built by appending a path to the R.string.ip base. The call is asynchronous
     * and its callbacks run on an OkHttp worker thread, which is why UI work is posted with
     * runOnUiThread.
     */
    public  void isDbConnected() {

        // Each phase (connect, write, read) may take up to 30 seconds before onFailure is
        // triggered.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // Set the connection timeout
                .writeTimeout(30, TimeUnit.SECONDS) // Set the write timeout
                .readTimeout(30, TimeUnit.SECONDS) // Set the read timeout
                .build();



        // acckey comes from preferences with a "" default, so when the key is absent an empty
        // value is sent rather than no field.
        RequestBody formBody = new FormBody.Builder()
                .add("acckey", acckey)
                .build();


        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "db_checkAndvehicleDetails")
                .post(formBody)
                .addHeader("authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // enqueue returns at once; everything after this point happens in the callbacks.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull final Call call, @NonNull IOException e) {
                // Packs the user's email and the exception text into the model that
                // ServerIssueDialog shows.
                final ferror_model emodel=new ferror_model();
                emodel.setEmail(email);
                emodel.setError(e.toString());
                dbconn=false;

                // The dialog is skipped when the activity is already finishing, because attaching
                // a dialog to a finishing activity can fail.
                if (!activity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception thrown while building or showing the dialog is
                                // caught and printed, so the UI thread does not crash.
                                ServerIssueDialog severIssueAlert = new ServerIssueDialog(activity,emodel);
                                severIssueAlert.show();
                            } catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only 2xx responses are parsed. Any other status is just logged at the bottom,
                // and no dialog or navigation follows.
                if (response.isSuccessful()) {
                    // string() reads the whole body at once, so the body cannot be read a second
                    // time after this.
                    String mMessage = response.body().string();

                    try {
                        if(mMessage==null){
                            openSignin();
                        }
                        JSONObject json = new JSONObject(mMessage);
                        // On success the reply must contain data (the new auth token), adminData,
                        // a UsersData array and a minAppVersion object. A missing field makes
                        // getString or getJSONObject throw, and that exception is caught by the
                        // outer catch, which only logs it.
                        if (json.getString("status").equals("success")) {

                            String data = json.getString("data");
                            JSONObject adminData = json.getJSONObject("adminData");
                            JSONArray UsersData = json.getJSONArray("UsersData");
                            JSONObject minAppVersion = json.getJSONObject("minAppVersion");


                            dbconn=true;
                            SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                            SharedPreferences.Editor myEdit = sharedpreferences.edit();


                            // Account fields read from adminData; premiumValidity and the time
                            // fields are compared as Unix seconds.
                            String acctype = adminData.getString("accountType");
                            int reg_time = adminData.getInt("time");
                            int premium = adminData.getInt("premium");
                            int premiumValidity = adminData.getInt("premiumValidity");
                            String premiumSubStatus = adminData.getString("sub_status");
                            String actStatus = adminData.getString("actStatus");



                            int coins = adminData.getInt("coins");
                            String isCreditedCoins = adminData.getString("isCoinsCredited");


                            // Maps the subscription status to a stored premium level. "active"
                            // gives 1. "cancelled" gives 2 while premiumValidity is still in the
                            // future. "failed" gives 3. Otherwise a past validity gives 0, and in
                            // any remaining case the server's premium value is kept. Example:
                            // "cancelled" with validity 1000 s ahead gives 2; the same status with
                            // validity already past reaches the last branch and gives 0.
                            if (premiumSubStatus == null) {
                                premiumSubStatus = "na";
                            }
                            if (premiumSubStatus.equals("active")) {
                                premium = 1;
                            }
                            else if (premiumSubStatus.equals("cancelled") && premiumValidity > (System.currentTimeMillis() / 1000)) {
                                premium = 2;
                            }
                            else if (premiumSubStatus.equals("failed")) {
                                premium = 3;
                            }
                            else if(premiumValidity < (System.currentTimeMillis() / 1000)) {
                                premium = 0;
                            }




                            // Copies the app tokens registered to the account into a list. Gson
                            // turns the list into a JSON array string so that checkdetails can
                            // read it back as a String[].
                            JSONArray jsonArray = adminData.getJSONArray("adminAppToken");
                            List<String> list = new ArrayList<String>();
                            for(int i = 0; i < jsonArray.length(); i++){
                                list.add(jsonArray.getString(i));
                            }



                            // The new token replaces the stored AuthToken, so later requests use
                            // the token the server has just issued.
                            myEdit.putString("AuthToken", data);  // saving token in sharedprefs
                            myEdit.putInt("isPremium", premium);
                            myEdit.putInt("coins", coins);
                            myEdit.putString("isCoinsCredited", isCreditedCoins);
                            myEdit.putString("accountType",acctype);
                            myEdit.putInt("regtime",reg_time);
                            myEdit.putString("premiumSubStatus", premiumSubStatus);
                            myEdit.putString("actStatus", actStatus);


                            Gson gson = new Gson();

                            String json2 = gson.toJson(list);
                            myEdit.putString("adminAppToken", json2);

                            // apply writes the values staged so far in the background. The version
                            // values staged after it on the same editor are written by the commit
                            // below.
                            myEdit.apply();

                            // minUpVersion and latestVersion are read by goHome to decide between
                            // a forced update, an optional update or the home screen.
                            myEdit.putInt("minUpVersion", minAppVersion.getInt("version"));
                            myEdit.putString("updateDesc", minAppVersion.getString("desc"));
                            myEdit.putString("isUpSkippable", minAppVersion.getString("is_skipable"));
                            myEdit.putString("new_is_skip", minAppVersion.getString("new_is_skip"));
                            myEdit.putInt("latestVersion", minAppVersion.getInt("latest_version"));

                            myEdit.commit();       //    <commit the data>


                            // checking for license n amc expiry
                            Long now = System.currentTimeMillis() / 1000;
                            // These summary flags cover all vehicles. licCarId and licVehNum end
                            // up holding the last vehicle in the array that has no license expiry.
                            String licVehNum = "";
                            String isLicense = "active";
                            String licCarId = "";
                            String isAmcExpired = "no";
                            String isLicenseExpired = "no";
                            String isWarningThere = "no";
                            // Comma-separated car ids, with a trailing comma, for vehicles whose
                            // license is unexpired or absent and whose subscription is not active.
                            // Example: car 5 with a license ending in 10 days and car 9 with no
                            // license give "5,9,".
                            StringBuilder orgarr = new StringBuilder();
                            String show_sub_active_dialog = "no";
                            // Holds the last vehicle with an active subscription whose concern is
                            // not "yes"; it stays 0 if there is none.
                            int show_sub_active_dialog_carId = 0;
                            String failed_warn = "no", sub_paused = "no", sub_warn = "no";
                            String sub_active_sms = "no";

                            List<vehicledetails_output_model> myCarList = new ArrayList<>();
                            for (int i = 0; i < UsersData.length(); i++) {

                                // Each element is added exactly once per iteration, so
                                // myCarList.get(i) is always the model parsed from UsersData index
                                // i.
                                myCarList.add(gson.fromJson(UsersData.getJSONObject(i).toString(), vehicledetails_output_model.class));
                                // Null and "halted" statuses become "inactive" and a null concern
                                // becomes "no". This way the equals calls below never run on null.
                                if(myCarList.get(i).getSub_status()==null){
                                    myCarList.get(i).setSub_status("inactive");
                                }
                                if(myCarList.get(i).getSub_status().equals("halted")){
                                    myCarList.get(i).setSub_status("inactive");
                                }
                                if(myCarList.get(i).getConcern()==null){
                                    myCarList.get(i).setConcern("no");
                                }

                                // Each of these flags becomes "yes" if at least one vehicle has
                                // that subscription status, and it is never reset within the loop.
                                if (myCarList.get(i).getSub_status().equals("cancelled")) {
                                    sub_warn = "yes";
                                }
                                if (myCarList.get(i).getSub_status().equals("failed")) {
                                    failed_warn = "yes";
                                }
                                if (myCarList.get(i).getSub_status().equals("paused")) {
                                    sub_paused = "yes";
                                }
                                if (myCarList.get(i).getSub_status().equals("active")) {
                                    if(!myCarList.get(i).getConcern().equals("yes")){
                                        show_sub_active_dialog = "yes";
                                        show_sub_active_dialog_carId = myCarList.get(i).getCarId();
                                    }
                                    sub_active_sms = "yes";
                                }


                                if (myCarList.get(i).getLicExp() != null) {
                                    // License and AMC expiries arrive as strings of Unix seconds.
                                    // A non-numeric value throws NumberFormatException, which is
                                    // caught by the outer catch.
                                    long lic_exp = Long.parseLong(myCarList.get(i).getLicExp());
                                    // An active subscription marks the vehicle active whatever its
                                    // license expiry, and such vehicles are not added to orgarr.
                                    if (myCarList.get(i).getSub_status().equals("active")) {
                                        myCarList.get(i).setStatus("active");
                                    } else if (now < lic_exp) {
                                        long remaingTime = lic_exp - now;
                                        // The warning window is 29 days, that is 2,505,600
                                        // seconds. Example: a license ending in 10 days gives
                                        // "warning"; one ending in 40 days gives "active".
                                        if (remaingTime < 29 * 24 * 60 * 60) {

                                            myCarList.get(i).setStatus("warning");
                                            isWarningThere = "yes";
                                        } else {
                                            myCarList.get(i).setStatus("active");
                                        }
                                        orgarr.append(myCarList.get(i).getCarId()).append(",");
                                    } else {

                                        // Active subscriptions were handled above, so sub_status
                                        // cannot be "active" here, and any suspended vehicle sets
                                        // isLicenseExpired to "yes".
                                        myCarList.get(i).setStatus("suspended");
                                        if(!Objects.equals(myCarList.get(i).getSub_status(), "active")){
                                            isLicenseExpired = "yes";

                                        }
                                    }
                                    // AMC is only evaluated when an AMC expiry exists and the
                                    // license is not suspended; otherwise amc_status is "active".
                                    if (myCarList.get(i).getAmc_exp() != null && !myCarList.get(i).getStatus().equals("suspended")) {
                                        long amcexp = Long.parseLong(myCarList.get(i).getAmc_exp());
                                        // amcexp - now is negative once the AMC has already
                                        // lapsed, so both an AMC lapsing within 29 days and a
                                        // lapsed AMC raise the shared warning flag while the
                                        // license is still valid.
                                        if (amcexp - now < 29 * 24 * 60 * 60 && lic_exp > now) {
                                            myCarList.get(i).setAmc_status("warning");
                                            isWarningThere = "yes";
                                        }
                                        // amc_status is decided here as "expired" (AMC past due
                                        // while the license is valid) or "active". The inner
                                        // lic_exp check repeats the outer one, so isAmcExpired is
                                        // set whenever this branch runs.
                                        if (now > amcexp && lic_exp > now) {
                                            myCarList.get(i).setAmc_status("expired");
                                            if (lic_exp > now) {
                                                isAmcExpired = "yes";
                                            }
                                        } else {
                                            myCarList.get(i).setAmc_status("active");
                                        }
                                    } else {
                                        myCarList.get(i).setAmc_status("active");
                                    }

                                } else {
                                    // A vehicle without a license expiry is marked "na". Its id
                                    // and number are remembered, and isLicense becomes "inactive"
                                    // if any vehicle reaches this branch.
                                    licCarId = String.valueOf(myCarList.get(i).getCarId());
                                    licVehNum = myCarList.get(i).getVehicle();
                                    myCarList.get(i).setStatus("na");
                                    myCarList.get(i).setAmc_status("active");
                                    orgarr.append(myCarList.get(i).getCarId()).append(",");
                                    isLicense = "inactive";
                                }


                            }

                            try {
                                // The TypeToken keeps the generic list type, so Gson writes each
                                // element as a vehicledetails_output_model.
                                String homeData = gson.toJson(myCarList, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                                }.getType());
                                Log.e("HomeDATA", homeData + " " + orgarr);
                                String orgphones = orgarr.toString();

                                // The processed vehicle list and the summary flags are stored next
                                // to the account data in the same "IDvalue" file.
                                myEdit.putString("myvehicles", homeData);

                                myEdit.putString("orgphones", orgphones);

                                myEdit.putString("isLicense", isLicense);
                                myEdit.putString("licCarId", licCarId);
                                myEdit.putString("licVehNum", licVehNum);
                                myEdit.putString("licBlk", isLicenseExpired);
                                myEdit.putString("amcBlk", isAmcExpired);
                                myEdit.putString("lic_amc_warn", isWarningThere);

                                myEdit.putString("sub_warn", sub_warn);
                                myEdit.putString("sub_active_sms", sub_active_sms);
                                myEdit.putString("show_sub_active_dialog", show_sub_active_dialog);
                                myEdit.putInt("show_sub_active_dialog_carId", show_sub_active_dialog_carId);
                                myEdit.putString("failed_warn", failed_warn);
                                myEdit.putString("sub_paused", sub_paused);

                                // commit writes synchronously, so checkdetails, which reads
                                // isPremium and adminAppToken back from preferences, sees the new
                                // values.
                                myEdit.commit();

                                // checkdetails starts activities and shows dialogs, so it is
                                // posted from this worker thread to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkdetails();
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("OkHttp", "exception Splash: "+e.getMessage());
                                e.printStackTrace();
                            }
                        }else {
                            // A non-success reply with the message "Unauthorized token" sends the
                            // user to sign-in. Any other failure shows a non-cancelable error
                            // dialog.
                            if (response.body() != null && json.getString("message").equals("Unauthorized token")) {
                                openSignin();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WentWrong wentwrong= new WentWrong(activity,"Message",activity.getString(R.string.went_wrong));
                                        wentwrong.setCancelable(false);
                                        wentwrong.show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e("OkHttp", "exception Splash: "+e.getMessage());
                        e.printStackTrace();

                    }
                } else {
                    // A non-2xx response is only logged here; no dialog or navigation follows.
                    Log.e("OkHttp", "Unsuccessful response Splash: "+response);
                }
            }
        });

    }


    /**
     * Shows the server-issue dialog for the given error text, tagged with the current email field.
     * It shows the dialog directly, so it must be called on the UI thread.
     */
    public  void  showdialog(String err) {
        final ferror_model emodel=new ferror_model();
        emodel.setEmail(email);
        emodel.setError(err);

        ServerIssueDialog severIssueAlert = new ServerIssueDialog(activity,emodel);
        severIssueAlert.show();
    }

    public void iniComponent(){
        // Fills the banner with a random entry from the premium string array; the index is the
        // truncated product of Math.random() and length - 1.
        TextView promote = findViewById(R.id.promote_premium);
        String[] promoteText = getResources().getStringArray(R.array.premium_array);
        promote.setText(promoteText[(int)(Math.random() * (promoteText.length - 1))]);

        try {
            // When online, a missing token or email goes straight to sign-in; otherwise the server
            // check runs. When offline, a non-cancelable NoConnection dialog is shown, and
            // dismissing it calls iniComponent again, so the check repeats until a connection
            // exists.
            if (isconnect()) {
                final SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                token = sharedpreferences.getString("AuthToken", "");
                email = sharedpreferences.getString("UserEmail", "");
                acckey = sharedpreferences.getString("acckey", "");
                // The null checks match the "" defaults passed to getString, and either empty
                // value counts as not signed in.
                if (token == null || token.equals("") || email == null || email.equals("")) {
                    openSignin();
                }else {
                    isDbConnected();
                }
            }
            else {
                NoConnection noConn = new NoConnection(activity);
                noConn.show();
                noConn.setCancelable(false);
                noConn.setCanceledOnTouchOutside(false);
                noConn.setOnDismissListener(dialog -> {

                                iniComponent();

                });
            }
        }catch (Exception e){

            // An exception anywhere in the check leads to the same retry dialog as having no
            // connection.
            NoConnection noConn = new NoConnection(activity);
            noConn.show();
            noConn.setCancelable(false);
            noConn.setCanceledOnTouchOutside(false);
            noConn.setOnDismissListener(dialog -> {

                iniComponent();

            });
        }
    }


    /**
     * Resolves a pending Firebase Dynamic Link from the launch intent. If the link is present, its
     * "invitedby" query parameter is saved as "referby" in the "refer" preferences. Both listeners
     * are bound to the activity, so they are removed when the activity stops.
     */
    private void getDynamicLink() {
      FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
              .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                  @Override
                  public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                      Uri deepLink = null;
                      // pendingDynamicLinkData is null when the app was not opened from a dynamic
                      // link, and deepLink then stays null.
                      if (pendingDynamicLinkData != null) {
                          deepLink = pendingDynamicLinkData.getLink();
                      }



                      // Store the referrer id from the invite link
                      if (deepLink != null) {
                          Log.e("@@REFERR", deepLink.getQueryParameter("invitedby"));
                          referid = deepLink.getQueryParameter("invitedby");
                          SharedPreferences spreferences = getSharedPreferences("refer",
                                  MODE_PRIVATE);
                          SharedPreferences.Editor myEdit;
                          myEdit = spreferences.edit();
                          myEdit.putString("referby",referid);
                          myEdit.apply();


                      }else {
                          Log.e("@@REFERR", "deeplink null " );
                      }

                  }
              })
              .addOnFailureListener(this, new OnFailureListener() {
                  @Override
                  public void onFailure(@NonNull Exception e) {
                      // A failure to resolve the link is only logged and does not affect the rest
                      // of startup.
                      Log.w("@@REFERR", "getDynamicLink:onFailure", e);
                  }
              });
    }

    /**
     * Chooses where to go from the stored values. With no UserEmail key it opens sign-in; with an
     * empty email it opens sign-in and finishes. Otherwise it checks whether this device's
     * UserToken is among the account's registered app tokens. Premium 1 with a match goes home.
     * Premium 0, 2 or 3 goes home only when the match is the single registered token. Every other
     * case opens the multi-login dialog.
     */
    public void checkdetails() {
        SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        if (!sharedpreferences.contains("UserEmail")) {
            openSignin();
        } else if (sharedpreferences.getString("UserEmail", "").isEmpty()) {
            // send to sign in
            Intent intent = new Intent(this, Signin.class);
            startActivity(intent);
            finish();
        } else {
            // check premium status and registered app tokens
                    Gson gson = new Gson();
                    // Gson returns null for an empty string, which is what a missing adminAppToken
                    // key yields, hence the null checks below.
                    String[] adminAppToken = gson.fromJson(sharedpreferences.getString("adminAppToken", ""), String[].class);
                    String PrefUserToken = sharedpreferences.getString("UserToken", "");
                    if (sharedpreferences.getInt("isPremium", 0) == 1 && (adminAppToken !=null && Arrays.asList(adminAppToken).contains(PrefUserToken))) {
                        goHome();
                    } else {
                        // Non-premium levels allow only one registered device. Example: premium 0,
                        // tokens ["a","b"] and UserToken "a" give length 2, so the multi-login
                        // dialog opens. Premium 1 with the same tokens goes home.
                        if ((sharedpreferences.getInt("isPremium", 0) == 0
                                || (sharedpreferences.getInt("isPremium", 0) == 2)
                                || (sharedpreferences.getInt("isPremium", 0) == 3)) && (adminAppToken !=null && Arrays.asList(adminAppToken).contains(PrefUserToken)) && adminAppToken.length < 2) {
                            goHome();
                        } else {
                            // Posts to the UI thread; if the caller is already on it, the dialog
                            // is shown immediately.
                            runOnUiThread(() -> {
                                    MultiLogIn login = new MultiLogIn(activity, 4, "");
                                // A transparent window background lets the dialog's own layout
                                // define its shape. requireNonNull throws if the dialog has no
                                // window.
                                Objects.requireNonNull(login.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                login.setCanceledOnTouchOutside(false);
                                login.show();
                            });
                        }
                    }
        }
    }
    /**
     * Starts sign-in without finishing the splash activity.
     */
    public void openSignin(){
        startActivity(new Intent(this, Signin.class));
    }
    /**
     * Compares the app's version resource with the versions saved from the server. Below the
     * minimum, the update screen opens with isCompulsory "yes". Below the latest, it opens with
     * "no". Otherwise Home opens. Example: current 12, minimum 10, latest 14 gives the optional
     * update; current 9 gives the compulsory one; current 14 gives Home.
     */
    public void goHome(){

        SharedPreferences sharedpreferences = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // Defaulting the minimum to the current version means a missing key never forces an
        // update, and latestVersion defaulting to 0 means none is offered.
        int minVersion = sharedpreferences.getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));
        int latestVersion = sharedpreferences.getInt("latestVersion", 0);
        // The current_version resource must parse as an integer, or NumberFormatException is
        // thrown.
        int thisVersion = Integer.parseInt(getString(R.string.current_version));
        if (thisVersion < minVersion) {
            Intent gotoUpdate = new Intent(this, AppUpdateActivity.class);
            gotoUpdate.putExtra("isCompulsory", "yes");
            startActivity(gotoUpdate);
        }
        else if(thisVersion>=minVersion && thisVersion<latestVersion){
            Intent gotoUpdate = new Intent(this, AppUpdateActivity.class);
            gotoUpdate.putExtra("isCompulsory", "no");
            startActivity(gotoUpdate);
        }
        else {
            TextView loadingText = findViewById(R.id.loading_text);
            loadingText.setText("Loading Within 3 Seconds");
            Intent gotoHome = new Intent(this, Home.class);
            startActivity(gotoHome);
        }

    }

   public void getVersion(){
   }

    /**
     * Retrofit path that fetches the account's vehicle details using the acckey field, stores the
     * returned token, applies the same license and AMC rules as isDbConnected, and then calls
     * checkdetails. Retrofit on Android delivers callbacks on the main thread, so dialogs are
     * shown directly.
     */
    public void accountSetting() {
        SharedPreferences sharedpreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        // These locals shadow the fields; the failure callback below reports this email.
        String email = sharedpreferences.getString("UserEmail", "");
        String token = sharedpreferences.getString("AuthToken", "");


        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);

        // Uses the acckey field, so iniComponent must have filled it first.
        retrofit2.Call<vehicledetails_res_model> call = apiInterface.getvehiclesdetails(acckey);
        call.enqueue(new retrofit2.Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(retrofit2.Call<vehicledetails_res_model> call, retrofit2.Response<vehicledetails_res_model> response) {

                  Log.e("splashaccsett", String.valueOf(response));

                // Processing continues only when a body was parsed and its status is "success".
                if (response.body() != null && response.body().getStatus().equals("success")) {
                    try {
                        vehicledetails_data_model vehdatamodel = response.body().getData();
                        SharedPreferences sharedpreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
                        SharedPreferences.Editor myEdit = sharedpreferences.edit();
                        // The refreshed token is committed before the vehicles are processed, so
                        // it is saved even if a later step throws.
                        myEdit.putString("AuthToken", vehdatamodel.getToken());
                        myEdit.commit();       //    <commit the data>

                        ArrayList<vehicledetails_output_model> outmodel = vehdatamodel.getOutput();
                        StringBuilder orgarr = new StringBuilder();

                        Long now = System.currentTimeMillis() / 1000;
                        String licVehNum = "";
                        String isLicense = "active";
                        String licCarId = "";
                        String isAmcExpired = "no";
                        String isLicenseExpired = "no";
                        String isWarningThere = "no";

                        // A null output skips the vehicle fields, but checkdetails still runs
                        // below.
                        if (outmodel != null) {
                            for (int i = 0; i < outmodel.size(); i++) {

                                // Here any status other than "active", null included, becomes
                                // "inactive", so later checks see only those two values. No
                                // subscription flags are derived on this path.
                                if(outmodel.get(i).getSub_status()==null){
                                    outmodel.get(i).setSub_status("inactive");
                                }else {
                                    if (!outmodel.get(i).getSub_status().equals("active")) {
                                        outmodel.get(i).setSub_status("inactive");
                                    }
                                }
                                if (outmodel.get(i).getLicExp() != null) {
                                    long lic_exp = Long.parseLong(outmodel.get(i).getLicExp());
                                    if (outmodel.get(i).getSub_status().equals("active")) {
                                        outmodel.get(i).setStatus("active");
                                    } else if (now < lic_exp) {
                                        long remaingTime = lic_exp-now;
                                        // Same 29-day window as in isDbConnected: a license ending
                                        // within 2,505,600 seconds gives "warning".
                                        if(remaingTime < 29 * 24 * 60 * 60){

                                            outmodel.get(i).setStatus("warning");
                                            isWarningThere = "yes";
                                        }else {
                                            outmodel.get(i).setStatus("active");
                                        }
                                                // Vehicles with an unexpired license and no active
                                                // subscription are added to the comma-separated id
                                                // list.
                                                orgarr.append(outmodel.get(i).getCarId()).append(",");
                                    } else {

                                        // sub_status cannot be "active" here, so every suspended
                                        // vehicle sets isLicenseExpired.
                                        outmodel.get(i).setStatus("suspended");
                                        if(!Objects.equals(outmodel.get(i).getSub_status(), "active")){
                                            isLicenseExpired = "yes";
                                        }
                                    }
                                    // amc
                                    if (outmodel.get(i).getAmc_exp() != null && !outmodel.get(i).getStatus().equals("suspended")) {
                                        long amcexp = Long.parseLong(outmodel.get(i).getAmc_exp());

                                            // A lapsing or already lapsed AMC raises the warning
                                            // flag while the license is valid.
                                            if(amcexp - now < 29 * 24 * 60 * 60 && lic_exp > now) {
                                                outmodel.get(i).setAmc_status("warning");
                                                isWarningThere = "yes";
                                            }
                                            // "expired" needs a lapsed AMC and a valid license;
                                            // any other case gives "active".
                                            if (now > amcexp && lic_exp > now) {
                                                outmodel.get(i).setAmc_status("expired");
                                                if(lic_exp > now) {
                                                    isAmcExpired = "yes";
                                                }

                                            }else {
                                                outmodel.get(i).setAmc_status("active");
                                            }


                                    } else {
                                        outmodel.get(i).setAmc_status("active");
                                    }


                                } else {

                                    // The last vehicle without a license expiry is the one stored
                                    // as licCarId and licVehNum.
                                    licCarId = String.valueOf(outmodel.get(i).getCarId());
                                    licVehNum =outmodel.get(i).getVehicle();
                                    outmodel.get(i).setStatus("na");
                                    outmodel.get(i).setAmc_status("active");
                                    orgarr.append(outmodel.get(i).getCarId()).append(",");
                                    isLicense = "inactive";

                                }

                            }
                            Gson gson = new Gson();
                            String homeData = gson.toJson(outmodel, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                            }.getType());
                            Log.e("HomeDATA", homeData+" "+orgarr);
                            String orgphones = orgarr.toString();

                            myEdit.putString("myvehicles", homeData);

                            myEdit.putString("orgphones", orgphones);

                            myEdit.putString("isLicense", isLicense);
                            myEdit.putString("licCarId", licCarId);
                            myEdit.putString("licVehNum", licVehNum);
                            myEdit.putString("licBlk", isLicenseExpired);
                            myEdit.putString("amcBlk", isAmcExpired);
                            myEdit.putString("lic_amc_warn", isWarningThere);
                            // Commits before checkdetails so that it reads the updated values.
                            myEdit.commit();       //    <commit the data>
                        }

                        // Runs after processing whether or not vehicle output was present.
                        checkdetails();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("@#Exceptionspla"," "+e);
                    }
                } else {
                    // An "Unauthorized token" message sends the user to sign-in. Any other
                    // unsuccessful reply shows a non-cancelable error dialog.
                    if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                        openSignin();
                    } else {
                        WentWrong wentwrong= new WentWrong(activity,"Message",activity.getString(R.string.went_wrong));
                        wentwrong.setCancelable(false);
                        wentwrong.show();
                    }
                }

            }

            @Override
            public void onFailure(retrofit2.Call<vehicledetails_res_model> call, Throwable t) {

                // A network or conversion failure is logged and shown in the server-issue dialog;
                // exceptions from showing the dialog are caught.
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());
                try {
                    final ferror_model emodel=new ferror_model();
                    emodel.setEmail(email);
                    emodel.setError(t.toString());
                    ServerIssueDialog severIssueAlert = new ServerIssueDialog(activity,emodel);
                    severIssueAlert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    });
}

}
