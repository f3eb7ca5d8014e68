/*
 * Shows the signed-in user's profile and settings screen, filling name, email and phone from the
 * "IDvalue" preferences and then refreshing them from the server through setsettings. Three
 * notification switches mirror their state into LocalStorage and push each change to the server
 * through setNotificationState, while updatekey keeps the server-driven refresh from showing
 * change toasts. Other rows open related screens, the phone dialer, system notification settings
 * or a rating dialog. Logout first unregisters the push token over a raw HTTP POST on a background
 * thread, then logout() wipes stored credentials and the cart and restarts at Signin.
 */
package io.carx.CarX.ui.ProfileActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hsalf.smileyrating.SmileyRating;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.pchmn.materialchips.util.ViewUtil;

import io.carx.CarX.Database.LocalStorage;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.UploadImage;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Addresses.MyAddresses;
import io.carx.CarX.ui.ContactVerification.MobileEmailVerifier;
import io.carx.CarX.ui.MyLicence.Licence;
import io.carx.CarX.ui.settings.FaqActivity;
import io.carx.CarX.ui.settings.OrderHistory;
import io.carx.CarX.ui.settings.OverspeedActivity;
import io.carx.CarX.ui.settings.SettingsModel;
import io.carx.CarX.ui.settings.SettingsResData;
import io.carx.CarX.ui.settings.newReferralActivity;
import io.carx.CarX.ui.settings.notificationstate_resp_model;
import io.carx.CarX.ui.settings.settings_resp_model;
import io.carx.CarX.ui.termsconditions.TermsConditions;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {
    private final String TAG = "##Settings##";
    private Activity activity;
    private Context context;
    private CircularImageView image;
    /**
     * Account key read from preferences in initComponent; it is the only user identifier sent with
     * the settings, notification and token-removal requests.
     */
    private String acckey;
    private int mode = 0;
    private LocalStorage loc;
    /**
     * Profile image URL from the last settings response, handed to UploadImage when the photo is
     * tapped; stays empty until setsettings loads a non-empty URL.
     */
    String imageurl = "";
    /**
     * True while the screen is still syncing from the server, so switch listeners fired by
     * setsettings calling setChecked skip their toasts; setsettings clears it only after all three
     * switches are set.
     */
    boolean updatekey;
    /**
     * Parsed from the "myvehicles" JSON string; Gson yields null when that stored string is empty.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    Dialog dialog;
    /**
     * Last smiley picked in the rating dialog, 0 for TERRIBLE up to 4 for GREAT; it starts at 0,
     * so submitting without a pick takes the thank-you branch.
     */
    int review;
    /**
     * AuthToken captured once in initComponent and used as the bearer for notification-state
     * calls.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the theme provides no action bar, since requireNonNull rejects a null result.
        Objects.requireNonNull(getSupportActionBar()).hide();

        setContentView(R.layout.newprofile);
        context = this;
        activity=this;
        // Must run after context and activity are set, because initComponent uses both for
        // preferences, LocalStorage and intents.
        initComponent();
    }

    public void initComponent() {
        // Set before any switch is touched so that, until the first successful settings load,
        // switch changes send their state without showing a toast.
        updatekey = true;
        loc = new LocalStorage(activity);
        SwitchCompat engswitch = findViewById(R.id.eng_notification_switch);
        SwitchCompat greendriveswitch = findViewById(R.id.greendrive_switch);
        SwitchCompat geofenceswitch = findViewById(R.id.geofence_switch);

        image = findViewById(R.id.profile_photo);
        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "");
        acckey = sharedPref.getString("acckey", "");
        String name = sharedPref.getString("UserName", "");
        // This local shadows the token field; the logout handler below captures this UserToken
        // value, not the AuthToken, and passes it to RemoveToken.
        String token = sharedPref.getString("UserToken", "");
        String phone = sharedPref.getString("phone", "");
        this.token = sharedPref.getString("AuthToken", "");
        String vehiclestring = sharedPref.getString("myvehicles", "");
        Gson gson = new Gson();
        allvehicles = gson.fromJson(vehiclestring, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());


        TextView tname = findViewById(R.id.orgname);
        tname.setText(name);

        TextView tmail = findViewById(R.id.orgemail);
        tmail.setText(email);

        TextView tphone = findViewById(R.id.orgphone);
        tphone.setText(phone);

        LinearLayout tvrfr = findViewById(R.id.refer);
        tvrfr.setOnClickListener(v -> {

            Intent i = new Intent(v.getContext(), newReferralActivity.class);
            activity.startActivity(i);

        });
        LinearLayout tvterms = findViewById(R.id.terms);
        tvterms.setOnClickListener(v -> {
            try{
                Intent i = new Intent(v.getContext(), TermsConditions.class);
                activity.startActivity(i);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        });

        activity = this;
        // The request is asynchronous and its callback runs after initComponent returns, so the
        // switch listeners set further down are already attached when setsettings calls
        // setChecked.
        callupdatesetting();
        image.setOnClickListener(v -> {
            Intent i = new Intent(activity, UploadImage.class);
            i.putExtra("image", imageurl);
            startActivity(i);
        });

        LinearLayout customize_notification = findViewById(R.id.customize_notification);
        // The row is made visible only on Android O and later; on older versions it keeps whatever
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            customize_notification.setVisibility(View.VISIBLE);
        }
        customize_notification.setOnClickListener(v -> {
            Intent intent;
            // Android O added a per-app notification settings screen; older versions fall back to
            // the app details page, addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            startActivity(intent);
        });
        LinearLayout order_history=findViewById(R.id.order_history);
        LinearLayout adrrLay = findViewById(R.id.addresses);
        TextView visitdashboard = findViewById(R.id.visitdashboard);
        TextView orgemail = findViewById(R.id.orgemail);
        // Tapping the email text opens the contact verification screen, where the email and phone
        // check marks set in setsettings come from.
        orgemail.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MobileEmailVerifier.class);
            activity.startActivity(intent);
        });
        visitdashboard.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carx.io/dashboard")));
        });
        order_history.setOnClickListener(v -> {

            Intent intent=new Intent(activity, OrderHistory.class);
            activity.startActivity(intent);
        });
        adrrLay.setOnClickListener(v -> {

            Intent intent=new Intent(activity, MyAddresses.class);
            activity.startActivity(intent);
        });

        View ovSpeedBtn = findViewById(R.id.overspnotlaynew);
        ovSpeedBtn.setOnClickListener(view -> {
            Intent i = new Intent(view.getContext(), OverspeedActivity.class);
            activity.startActivity(i);
        });


        // The initial state comes from LocalStorage and is applied before the listener is
        // attached, so it sends no request.
        engswitch.setChecked(loc.getEngNotificationStatus());
        // Each change writes LocalStorage first, then sends type "1" with state "1" or "0"; a
        // toast appears only once updatekey has been cleared by a successful settings load.
        engswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setEngNotificaionStatus(true);
                    SetEngNotificationState("1");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_ignnotifon), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setEngNotificaionStatus(false);
                    SetEngNotificationState("0");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_ignnotifoff), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        greendriveswitch.setChecked(loc.getGreendriveNotifiStatus());
        // Same flow as the engine switch, but the server request carries notification type "5".
        greendriveswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setGreendriveNotifitatus(true);
                    SetGreendriveState("1");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_grndrivnotifon), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setGreendriveNotifitatus(false);
                    SetGreendriveState("0");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_grndrivnotifoff), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        geofenceswitch.setChecked(loc.getGeofenceNotifiStatus());

        // Same flow as the engine switch, with notification type "6" on the server request.
        geofenceswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setGeofenceNotifitatus(true);
                    SetGeofenceState("1");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_geonotifon), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setGeofenceNotifitatus(false);
                    SetGeofenceState("0");
                    if (!updatekey) {
                        Toast.makeText(context, getString(R.string.proact_geonotifoff), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        LinearLayout contactus = (LinearLayout) findViewById(R.id.contact_us);
        contactus.setOnClickListener((View.OnClickListener) v -> {
            String number = getString(R.string.sales_number);
            // ACTION_DIAL only fills the dialer with the sales number; the user still has to place
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            startActivity(intent);
        });


        LinearLayout feedback = (LinearLayout) findViewById(R.id.feedback);
        feedback.setOnClickListener((View.OnClickListener) v -> {
            ratingDialog();

        });

        LinearLayout FAQ = (LinearLayout) findViewById(R.id.faq);
        FAQ.setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), FaqActivity.class);
            context.startActivity(i);
        });


        Button logout = (Button) findViewById(R.id.logout_button);
        logout.setOnClickListener((View.OnClickListener) v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.proact_logout));
            builder.setMessage(getString(R.string.proact_rusure));
            // On YES the token is unregistered first; RemoveToken ends by calling logout(), which
            // clears stored data and moves to Signin, while Firebase sign-out here runs right away
            // without waiting for that request.
            builder.setPositiveButton("YES", (dialog, which) -> {
                Log.d("##TOKEN##", "removing user token");
                Toast.makeText(context, "Logging out !!", Toast.LENGTH_LONG).show();
                RemoveToken(token);
                FirebaseAuth.getInstance().signOut();
                dialog.dismiss();
            });
            builder.setNegativeButton("NO", (dialog, which) -> {
                dialog.dismiss();
            });
            // Create the AlertDialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });

        LinearLayout active_license = findViewById(R.id.active_lic);
        active_license.setOnClickListener(v -> {
            Intent myintent = new Intent(activity, Licence.class);
            startActivity(myintent);
        });
    }


    /**
     * Sends ignition notification type "1" with the given state "1" or "0", using the stored email
     * for error reports and the AuthToken field as bearer.
     */
    public void SetEngNotificationState(String text) {

        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "");
        mode = 1;
        int engnotifi = 1;
        setNotificationState(email, token, String.valueOf(engnotifi), text);
    }

    /**
     * Same as SetEngNotificationState, but with notification type "5".
     */
    public void SetGreendriveState(String text) {
        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "");
        mode = 5;
        int engnotifi = 5;
        setNotificationState(email, token, String.valueOf(engnotifi), text);
    }

    /**
     * Same as SetEngNotificationState, but with notification type "6".
     */
    public void SetGeofenceState(String text) {
        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "");
        mode = 6;
        int engnotifi = 6;
        setNotificationState(email, token, String.valueOf(engnotifi), text);

    }

    /**
     * Shows a progress dialog, then asks the server to set one notification type to the given
     * state. The ntfType and ntfState strings are passed through unchanged, for example "6" and
     * "0" to turn geofence alerts off. The email is used only to fill error reports.
     */
    public void setNotificationState(String email, String token, String ntfType, String ntfState) {
        View lay = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder atd = new AlertDialog.Builder(activity);
        atd.setView(lay);
        AlertDialog ad = atd.create();
        ad.setMessage(getString(R.string.newvehfrg_loading));
        // Unlike the settings loader, this dialog is not made non-cancelable, so the user can
        // dismiss it before the reply arrives.
        ad.show();
        APIInterface apiService = Retro.getClient(token).create(APIInterface.class);
        Call<notificationstate_resp_model> call = apiService.setNotificationState(acckey, ntfType, ntfState);
        call.enqueue(new Callback<notificationstate_resp_model>() {
            @Override
            public void onResponse(Call<notificationstate_resp_model> call, Response<notificationstate_resp_model> response) {
                if (ad.isShowing())
                    ad.dismiss();
                Log.e(TAG, "onResponse: " + response);
                // A null body, as with an error HTTP status, is reported as a server timeout, not
                // an issue dialog.
                if (response.body() == null) {
                    ferror_model errorModel = new ferror_model();
                    errorModel.setEmail(email);
                    errorModel.setError("set notification state responds null");
                    new ServerTimeoutDialog(activity, errorModel).show();
                } else if (response.body().getStatus().equals("success")) {
                    Log.e(TAG, "onResponse: Success");

                } else if (response.body().getMessage() != null && response.body().getMessage().equals("Unauthorized token")) {
                    openSignin();

                } else {
                    Log.e("@@REsponse1", "zero vech data");
                    ferror_model errorModel = new ferror_model();
                    errorModel.setEmail(email);
                    // response.message() is the HTTP status text, not the server's JSON message.
                    errorModel.setError(response.message());
                    new ServerIssueDialog(activity, errorModel).show();
                }

            }

            @Override
            public void onFailure(Call<notificationstate_resp_model> call, Throwable t) {
                Log.e("@@REsponse2", t.toString());
                if (ad.isShowing())
                    ad.dismiss();
                ferror_model errorModel = new ferror_model();
                errorModel.setEmail(email);
                errorModel.setError(t.toString());
                // Network failures and parse errors land here; the switch and LocalStorage keep
                // the new value even though the server did not confirm it.
                new ServerIssueDialog(activity, errorModel).show();

            }
        });
    }

    /**
     * Only starts Signin; this activity stays on the back stack and preferences are left
     * untouched, unlike logout().
     */
    public void openSignin(){
        Intent intent=new Intent(activity, Signin.class);
        startActivity(intent);
    }





    /**
     * Builds a fresh rating dialog each time it is opened, replacing the dialog field.
     */
    private void ratingDialog() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_rating);
        // The width is the value ViewUtil reports for the window minus 50, and the height wraps
        // its content.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewUtil.getWindowWidth(context) - 50, WindowManager.LayoutParams.WRAP_CONTENT);

        SmileyRating smile = dialog.findViewById(R.id.smile_rating);
        // Maps each smiley to a score from 0 to 4 in review; the submit handler reads it later, so
        // only the last pick counts.
        smile.setSmileySelectedListener(rating -> {
            switch (rating) {
                case TERRIBLE:
                    Log.e("case 1", "onSmileySelected: terry");
                    review = 0;
                    break;
                case BAD:
                    Log.e("case 2", "onSmileySelected: bad");

                    review = 1;
                    break;
                case OKAY:
                    review = 2;
                    break;
                case GOOD:
                    review = 3;
                    break;
                case GREAT:
                    review = 4;
                    break;
            }
        });
        dialog.findViewById(R.id.cancel_rating).setOnClickListener(v -> dialog.dismiss());
        // This logs review at build time, which is still the value left from any earlier dialog,
        // since picks happen only after show().
        Log.e("review", "ratingDialog: " + review);
        dialog.findViewById(R.id.submit_rating).setOnClickListener(v -> {
            Log.e(TAG, "onClick: " + review);
            // Scores 3 and 4 (GOOD, GREAT) ask for a store rating; for example, picking OKAY
            // stores 2 and falls to the default thank-you toast.
            switch (review) {
                case 3: //GOOD
                case 4: //GREAT
                    Log.e("submituu", "onClick: in submit madafaka");
                    Toast.makeText(ProfileActivity.this, getString(R.string.proact_rateus), Toast.LENGTH_SHORT).show();
                    try {
                        // The market: URI opens the store app; if no app handles it,
                        // ActivityNotFoundException switches to the store's web page for the same
                        // package id.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=io.carx.CarX")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=io.carx.CarX")));
                    }
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
                    Toast.makeText(ProfileActivity.this, getString(R.string.proact_tqforfb), Toast.LENGTH_SHORT).show();
                    break;
            }
        });
        dialog.show();

    }

    /**
     * Unregisters the given push token for this account on the server and then logs out. The body
     * is JSON with "acckey" and "token", posted to the "ip" string resource plus "removetoken2".
     * The network call runs on a new single-thread executor so it stays off the main thread.
     */
    public void RemoveToken(String token) {

        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "null");
        String bearer = sharedPref.getString("AuthToken", "");
        Log.d("removetoken", email);

        Map<String, String> postData = new HashMap<>();
        postData.put("acckey", this.acckey);
        postData.put("token", token);

        String baseUrl = activity.getString(R.string.ip) + "removetoken2";
        Log.e("@#tokenUnset@@", "unsetting token");
        // Unregister the token off the main thread, then log out
        Executors.newSingleThreadExecutor().execute(() -> {
            UnsetToken unsetToken = new UnsetToken(postData);
            // Calls the two steps directly in sequence instead of using run(); onPostExecute
            // ignores the result, so logout happens even when the request failed and returned
            // null.
            unsetToken.onPostExecute(unsetToken.doInBackground(baseUrl));
        });
    }

    /**
     * Performs the token-removal POST and then the logout, as a Runnable; the call in RemoveToken
     * drives its two steps itself with the real URL.
     */
    public class UnsetToken implements Runnable {
        JSONObject postData;

        /**
         * With a null map postData stays null and the request is sent with no body.
         */
        public UnsetToken(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        public void run() {
            onPostExecute(doInBackground("baseUrl"));
        }

        /**
         * Posts postData as a JSON body and returns the response text with its lines joined
         * without separators, for example two lines "a" and "b" become "ab". Any IOException,
         * including an error HTTP status when the input stream is read, is printed and yields
         * null.
         */
        private String doInBackground(String baseUrl) {
            HttpURLConnection urlConnection = null;
            String result = null;
            try {
                URL url = new URL(baseUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // The output stream is requested only when there is a body to write.
                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                    wr.write(postData.toString());
                    wr.flush();
                }

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Ignores the response text, so logout follows every request, whether it succeeded or not.
         */
        private void onPostExecute(String response) {
            logout();

        }
    }

    /**
     * Clears the stored account fields by overwriting them with empty strings and setting
     * isPremium to 0, and empties the cart stored under "usrCart". It then starts Signin, and
     * finishAffinity closes this activity and the ones below it in the task so Back cannot return
     * to the signed-in screens.
     */
    public void logout() {
        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("UserEmail", "");
        editor.putString("acckey", "");
        editor.putString("UserName", "");
        editor.putString("orgphones", "");
        editor.putString("UserToken", "");
        editor.putString("AuthToken", "");
        editor.putString("phone", "");
        editor.putString("myvehicles", "");
        editor.putInt("isPremium", 0);
        // apply() writes asynchronously, so the new values are visible in memory at once but may
        // reach disk after Signin has started.
        editor.apply();

        SharedPreferences sharedPref1 = context.getSharedPreferences("cart", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPref1.edit();
        editor1.putString("usrCart", "");
        editor1.apply();

        Intent intent = new Intent(activity, Signin.class);
        activity.startActivity(intent);
        activity.finishAffinity();
    }


    /**
     * Reloads settings with the AuthToken now in preferences, which may be newer than the token
     * field after an earlier setsettings call.
     */
    public void callupdatesetting() {
        SharedPreferences sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = sharedPref.getString("UserEmail", "");
        String token = sharedPref.getString("AuthToken", "");
        mode = 0;
        setsettings(email, token);

    }

    /**
     * Shows a non-cancelable progress dialog and fetches the account settings. On success it
     * stores the refreshed AuthToken, loads the profile photo, updates the phone, the verification
     * icons and the three switches, and mirrors the switch states into LocalStorage. A null body
     * goes to Signin, an unauthorized message also goes to Signin, and other failures show a
     * ServerIssueDialog.
     */
    public void setsettings(String email, String token) {
        View lay = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder atd = new AlertDialog.Builder(activity);
        atd.setView(lay);
        AlertDialog ad = atd.create();
        ad.setMessage(getString(R.string.newvehfrg_loading));
        ad.setCancelable(false);
        ad.show();


        APIInterface apiService = Retro.getLocalClient(token).create(APIInterface.class);
        Call<settings_resp_model> call = apiService.getSettingData(acckey);
        call.enqueue(new Callback<settings_resp_model>() {
            @Override
            public void onResponse(Call<settings_resp_model> call, Response<settings_resp_model> response) {
                try {
                    // Dismissing is wrapped because the activity may already be gone when the
                    // reply arrives.
                    if (ad.isShowing())
                        ad.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(response.body()==null){
                    Log.e("@@ImmobREsponse@@","yyuuu   "  );
                    openSignin();
                }else if (response.body().getStatus().equals("success")) {
                    try {
                        SettingsResData resData = response.body().getData();
                        SharedPreferences sharedPref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("AuthToken", resData.getToken());
                        // commit() writes synchronously, so the new AuthToken is on disk before
                        // any later request reads it from preferences.
                        editor.commit();

                        SettingsModel output = resData.getOutput();
                        if (output != null) {
                            SwitchCompat engsvisibility = findViewById(R.id.eng_notification_switch);
                            SwitchCompat greendriveswitch = findViewById(R.id.greendrive_switch);
                            SwitchCompat geofenceswitch = findViewById(R.id.geofence_switch);

                            imageurl = output.getImageUrl();
                            // Glide loads the image only for a non-empty URL and uses the default
                            // user image if loading fails; otherwise the photo view keeps its
                            // layout image.
                            if (imageurl != null && !imageurl.equals("")) {

                                RequestBuilder<Drawable> errorRequestBuilder = Glide.with(activity)
                                        .load(imageurl)
                                        .error(R.mipmap.userimg);
                                errorRequestBuilder
                                        .into(image);

                            }

                            int isemailverified = output.getIsEmailVerified();
                            int isphoneverified = output.getIsPhoneVerified();
                            // The phone text and its stored copy change only when the server sends
                            // a non-empty number, so an empty reply keeps the phone shown from
                            // preferences.
                            if (output.getPhone() != null && !output.getPhone().equals("")) {
                                TextView tphone = findViewById(R.id.orgphone);
                                tphone.setText(output.getPhone());
                                SharedPreferences sharedPref1 = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = sharedPref1.edit();
                                editor1.putString("phone", output.getPhone());
                                editor1.apply();
                            }
                            ImageView emailstatus = findViewById(R.id.emailstatus);
                            // Only the value 1 counts as verified; any other number shows the
                            // cancel icon.
                            if (isemailverified == 1) {
                                emailstatus.setImageResource(R.drawable.check_mark);
                            } else {
                                emailstatus.setImageResource(R.drawable.cancel);
                            }
                            ImageView phonestatus = findViewById(R.id.phonestatus);
                            if (isphoneverified == 1) {
                                phonestatus.setImageResource(R.drawable.check_mark);
                            } else {
                                phonestatus.setImageResource(R.drawable.cancel);
                            }

                            // A flag is on only when it is present and parses to 1; null or any
                            // other number turns it off. If setChecked changes the switch, its
                            // listener also sends that state back to the server, and because
                            // updatekey is still true no toast is shown. A non-numeric flag throws
                            // NumberFormatException, which the catch below logs, skipping the
                            // remaining updates and leaving updatekey true.
                            if (output.getIgnitionNotif() != null && Integer.parseInt(output.getIgnitionNotif()) == 1) {
                                engsvisibility.setChecked(true);
                                loc.setEngNotificaionStatus(true);
                            } else {
                                engsvisibility.setChecked(false);
                                loc.setEngNotificaionStatus(false);
                            }
                            if (output.getGreendriveNotif() != null && Integer.parseInt(output.getGreendriveNotif()) == 1) {
                                greendriveswitch.setChecked(true);
                                loc.setGreendriveNotifitatus(true);
                            } else {
                                greendriveswitch.setChecked(false);
                                loc.setGreendriveNotifitatus(false);
                            }
                            if (output.getGeofenceNotif() != null && Integer.parseInt(output.getGeofenceNotif()) == 1) {
                                geofenceswitch.setChecked(true);
                                loc.setGeofenceNotifitatus(true);
                            } else {
                                geofenceswitch.setChecked(false);
                                loc.setGeofenceNotifitatus(false);
                            }
                            // Cleared only after all three switches are set, so from now on user
                            // changes show their confirmation toasts.
                            updatekey = false;
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse3", "zero vech data");
                    ferror_model errorModel = new ferror_model();
                    errorModel.setEmail(email);
                    // Unlike setNotificationState, the error text is the whole Response's
                    // toString, not only the HTTP status text.
                    errorModel.setError(response.toString());
                    new ServerIssueDialog(activity, errorModel).show();
                }
            }

            @Override
            public void onFailure(Call<settings_resp_model> call, Throwable t) {
                Log.e("@@REspons4", "here " + t.getMessage());
                // The dialog is dismissed before the error dialog is built, so the two never
                // overlap.
                if (ad.isShowing())
                    ad.dismiss();
                try {
                    ferror_model errorModel = new ferror_model();
                    errorModel.setEmail(email);
                    errorModel.setError(t.toString());
                    new ServerIssueDialog(activity, errorModel).show();
                } catch (Exception e) {
                    // requireNonNull throws again if the caught exception has no message, and that
                    // second exception is not caught here.
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }
            }
        });

    }
}
