/*
 * Builds the account and settings screen: it shows the stored profile, opens related screens, and
 * keeps three notification switches in step with the server. On creation it reads the profile from
 * the "IDvalue" preferences, wires every click handler, then fetches settings from the server,
 * which fill in the photo, phone, verification marks and switch states. Each switch change saves
 * the state in LocalStorage and posts it to the server under its own mode number. Logout removes
 * the push token on a background thread, clears stored data and restarts at sign-in. The updatekey
 * flag holds back switch toasts until the server settings have been applied.
 */
package io.carx.CarX.ui.settings;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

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
import io.carx.CarX.Tools;
import io.carx.CarX.UploadImage;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Addresses.MyAddresses;
import io.carx.CarX.ui.ContactVerification.MobileEmailVerifier;
import io.carx.CarX.ui.MyLicence.Licence;
import io.carx.CarX.ui.rasaChat.RasaChatActivity;
import io.carx.CarX.ui.termsconditions.TermsConditions;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Hosts the screen; the activity, context and root fields are set during view creation and used by
 * every listener and network callback afterwards.
 */
public class ProfileFragment extends Fragment {
    private LocalStorage loc;
    ArrayList<vehicledetails_output_model> allvehicles;
    private View root;
    private CircularImageView image;
    private final String TAG = "##Settings##";
    /**
     * Mode number for the most recent notification request: 1, 5 or 6 from the switch setters, or
     * 0 from callupdatesetting. It is sent to the server as a string.
     */
    private int mode =0;
    private Activity activity;
    private Context context;
    /**
     * Smiley choice from 0 (TERRIBLE) to 4 (GREAT). It starts at 0 and, being a field, keeps the
     * last choice across rating dialogs until a new smiley is picked.
     */
    int review;
    Dialog dialog;

    /**
     * Profile photo URL from the settings response, passed to UploadImage when the photo is
     * tapped; it stays empty until the fetch succeeds.
     */
    String imageurl = "";
    private String acckey;
    String token;
    /**
     * True while the switches are being set up from stored or server values, so no toasts appear;
     * setsettings clears it once the server values are applied.
     */
    boolean updatekey;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // The root view must exist before initComponent, because every lookup there and in the
        // network callbacks goes through it.
        root = inflater.inflate(io.carx.CarX.R.layout.newprofile, container, false);
        context = root.getContext();
        Tools.getInternetState(requireActivity());

        initComponent();
        return root;

    }

    /**
     * Wires the whole screen. Fields are filled from the "IDvalue" preferences, and click
     * listeners are registered. Each switch gets its stored state before its listener is attached,
     * so setting it here sends nothing. The settings fetch starts only after activity is assigned.
     */
    public void initComponent() {
        // Set before any switch is touched, so the server-driven setChecked calls in setsettings
        // stay silent.
        updatekey=true;
        loc = new LocalStorage(root.getContext());
        SwitchCompat engNotifOnOff = root.findViewById(R.id.eng_notification_switch);
        SwitchCompat greendriveOnOff = root.findViewById(R.id.greendrive_switch);
        SwitchCompat geofenceOnOff = root.findViewById(R.id.geofence_switch);
        image = root.findViewById(io.carx.CarX.R.id.profile_photo);
        // Each value defaults to an empty string when missing; token is kept in a field for later
        // switch requests, and acckey is sent with every server call.
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = preferences.getString("UserEmail", "");
        acckey = preferences.getString("acckey","");
        String username = preferences.getString("UserName", "");
        String usertoken = preferences.getString("UserToken", "");
        String userphone = preferences.getString("phone", "");
        token = preferences.getString("AuthToken", "");

        String vehiclesjson = preferences.getString("myvehicles", "");
        Gson gson1 = new Gson();
        Type type1 = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        // Gson returns null for an empty string, so allvehicles is null when no vehicle list has
        // been stored.
        allvehicles = gson1.fromJson(vehiclesjson, type1);


        TextView orgusername = root.findViewById(R.id.orgname);
        orgusername.setText(username);
        TextView orgemail = root.findViewById(R.id.orgemail);
        orgemail.setText(useremail);
        TextView orgphone = root.findViewById(R.id.orgphone);
        orgphone.setText(userphone);


        LinearLayout refer = root.findViewById(R.id.refer);
        // These listeners use the activity field, which is assigned a few lines below; that
        // assignment happens before any click can fire.
        refer.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), newReferralActivity.class);
            activity.startActivity(intent);
        });

        LinearLayout terms = root.findViewById(R.id.terms);
        terms.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(view.getContext(), TermsConditions.class);
                activity.startActivity(intent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Must come before callupdatesetting, because setsettings builds its loading dialog on
        // this activity.
        activity = getActivity();
        callupdatesetting();

        // Passes the current imageurl, which is still empty if the settings fetch has not yet
        // succeeded.
        image.setOnClickListener(v -> {
            Intent intent = new Intent(activity, UploadImage.class);
            intent.putExtra("image",imageurl);
            startActivity(intent);
        });

        LinearLayout customizeNotification = root.findViewById(R.id.customize_notification);
        // The custom notification row is shown only on Android 8.0 and later, where per-app
        // notification channels exist; on older versions it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            customizeNotification.setVisibility(View.VISIBLE);
        }

        customizeNotification.setOnClickListener(v -> {
            Intent intent = null;
            // Opens the per-app notification settings on Android 8.0 and later, and the general
            // app details page on older versions, which identifies the app by a package: URI.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            startActivity(intent);
        });
        LinearLayout open_orderhostory = root.findViewById(R.id.order_history);
        LinearLayout open_myaddresses = root.findViewById(R.id.addresses);
        TextView visitDashboard = root.findViewById(R.id.visitdashboard);
        root.findViewById(R.id.orgemail).setOnClickListener(view -> {
            Intent intent = new Intent(activity, MobileEmailVerifier.class);
            activity.startActivity(intent);
        });
        visitDashboard.setOnClickListener(view -> {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.vehicleapp.example/dashboard"))
            );

        });
        open_orderhostory.setOnClickListener(view -> {
            Intent intent = new Intent(activity, OrderHistory.class);
            activity.startActivity(intent);
        });
        open_myaddresses.setOnClickListener(view -> {
            Intent intent = new Intent(activity, MyAddresses.class);
            activity.startActivity(intent);
        });
        root.findViewById(R.id.overspnotlaynew).setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), OverspeedActivity.class);
            activity.startActivity(intent);
        });


        //get current status of notification
        boolean isYourSwitchSelected = loc.getEngNotificationStatus();
        // Starts from the locally saved state; setsettings later replaces it with the server
        // value.
        engNotifOnOff.setChecked(isYourSwitchSelected);
        // Each toggle saves the new state locally and then posts it as "1" or "0" under mode 1.
        // Setting the switch from code also fires this listener when the state changes, so a
        // server value that differs from the local one is posted straight back.
        engNotifOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setEngNotificaionStatus(true);
                    SetEngNotificationState("1");
                    // No toast while updatekey is true, so the user sees messages only for their
                    // own toggles after settings have loaded.
                    if (updatekey == false) {
                        Toast.makeText(context, "Ignition notification on !!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setEngNotificaionStatus(false);
                    SetEngNotificationState("0");
                    if (updatekey == false) {
                        Toast.makeText(context, "Ignition notification off !!", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });
        /** greendrive switch */
        boolean isGreenDrive = loc.getGreendriveNotifiStatus();
        greendriveOnOff.setChecked(isGreenDrive);
        // Same flow as the ignition switch, but posted under mode 5 through SetGreendriveState.
        greendriveOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setGreendriveNotifitatus(true);
                    SetGreendriveState("1");
                    if (updatekey == false) {
                        Toast.makeText(context, "Green Driving notification on !!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setGreendriveNotifitatus(false);
                    SetGreendriveState("0");
                    if (updatekey == false) {
                        Toast.makeText(context, "Green Driving notification off !!", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });

        /** Geofence switch */
        boolean isGeofenceEnable = loc.getGeofenceNotifiStatus();
        geofenceOnOff.setChecked(isGeofenceEnable);
        // Same flow again, posted under mode 6 through SetGeofenceState.
        geofenceOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    loc.setGeofenceNotifitatus(true);
                    SetGeofenceState("1");
                    if (updatekey == false) {
                        Toast.makeText(context, "Geofence notification on !!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loc.setGeofenceNotifitatus(false);
                    SetGeofenceState("0");
                    if (updatekey == false) {
                        Toast.makeText(context, "Geofence notification off !!", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });

        LinearLayout contact_us = root.findViewById(R.id.contact_us);
        contact_us.setOnClickListener(v -> {
            startActivity(new Intent(activity, RasaChatActivity.class));
        });

        LinearLayout feedback = root.findViewById(R.id.feedback);
        feedback.setOnClickListener(v -> {
                // Opens the smiley rating dialog; a result of GOOD or GREAT leads on to the Play
                // Store.
                ratingDialog();

        });

        LinearLayout faq = root.findViewById(R.id.faq);
        faq.setOnClickListener(v -> {

            Intent intent = new Intent(v.getContext(), FaqActivity.class);
            context.startActivity(intent);

        });

        Button logoutButton = root.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(v -> {


            // Confirmation dialog; only YES starts the logout sequence.
            new AlertDialog.Builder(context).setTitle("Logout")
                    .setMessage("Are you sure?").setPositiveButton("YES", (dialog, which) -> {
                        Log.d("##TOKEN##", "removing user token");
                        Toast.makeText(context, "Logging out !!", Toast.LENGTH_LONG).show();
                        // RemoveToken runs the token removal on a worker thread and ends by
                        // clearing stored data and opening sign-in, while the Firebase sign-out on
                        // the next line runs at once on the main thread.
                        RemoveToken(usertoken);
//            sign out of firebase
                        FirebaseAuth.getInstance().signOut();
                        dialog.dismiss();
                    }).setNegativeButton("NO", (dialog, which) -> dialog.dismiss()).create().show();

        });
        // Opens the licence screen with the activity saved during setup.
        LinearLayout active_lic = root.findViewById(R.id.active_lic);
        active_lic.setOnClickListener((View v) -> startActivity(new Intent(activity, Licence.class)));


    }


    /**
     * Reads the email again from preferences only so that it can go into error reports; mode 1 is
     * stored in the field and then sent as "1".
     */
    public void SetEngNotificationState(String val) {
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = preferences.getString("UserEmail", "");
        mode = 1;
        setNotificationState(useremail, token, String.valueOf(mode), val);

    }

    /**
     * Same as SetEngNotificationState, but with mode 5.
     */
    public void SetGreendriveState(String val) {
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = preferences.getString("UserEmail", "");
        mode = 5;
        setNotificationState(useremail, token, String.valueOf(mode), val);


    }

    /**
     * Same as SetEngNotificationState, but with mode 6.
     */
    public void SetGeofenceState(String val) {
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = preferences.getString("UserEmail", "");
        mode = 6;
        setNotificationState(useremail, token, String.valueOf(mode), val);

    }

    /**
     * Shows a loading dialog and posts acckey, mode and val with Retrofit, authorized by the given
     * token. A null body opens the timeout dialog, "success" only logs, the message "Unauthorized
     * token" goes to sign-in, and anything else opens the server issue dialog. useremail is used
     * only in the error reports.
     */
    public void setNotificationState(final String useremail, final String setAuthorizationToken, String  mode, String
                                     val) {
        android.view.LayoutInflater layoutInflater = getLayoutInflater();
        // A null parent is allowed because the view is handed to the dialog builder, which
        // attaches it itself.
        @SuppressLint("InflateParams") View view1 = layoutInflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view1);
        final AlertDialog dialogsending = builder.create();
        dialogsending.setMessage("Loading...");
        dialogsending.show();
        // Retro builds the client with the auth token; the request itself carries the account key
        // and the mode and value strings.
        retrofit2.Retrofit retrofit = Retro.getLocalClient(setAuthorizationToken);
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        retrofit2.Call<notificationstate_resp_model> call = apiInterface.setNotificationState(acckey,mode,val);
        call.enqueue(new retrofit2.Callback<notificationstate_resp_model>() {
            @Override
            public void onResponse(retrofit2.Call<notificationstate_resp_model> call, retrofit2.Response<notificationstate_resp_model> response) {
                // The dialog is dismissed before any branch runs, so each outcome, including
                // errors, leaves no spinner behind.
                if (dialogsending.isShowing())
                    dialogsending.dismiss();

                Log.e(TAG, "onResponse: " + response);
                // A missing body, for example after a non-2xx HTTP response, is reported as a
                // timeout and not treated as sign-out.
                if (response.body() == null) {
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(useremail);
                    ferror.setError("set notification state responds null");
                    new ServerTimeoutDialog(activity, ferror).show();

                } else if (response.body().getStatus().equals("success")) {
                    Log.e(TAG, "onResponse: Success");
                } else if (response.body().getMessage()!=null && response.body().getMessage().equals("Unauthorized token")) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@", "zero vech data");
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(useremail);
                    ferror.setError(response.message());
                    new ServerIssueDialog(activity, ferror).show();

                }
            }

            @Override
            public void onFailure(retrofit2.Call<notificationstate_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", t.toString());
                if (dialogsending.isShowing())
                    dialogsending.dismiss();
                ferror_model ferror = new ferror_model();
                ferror.setEmail(useremail);
                ferror.setError(t.toString());
                new ServerIssueDialog(activity, ferror).show();

            }
        });
    }
    /**
     * Starts sign-in on top of the current task and does not clear any stored data.
     */
    public void openSignin() {
        Intent intent = new Intent(activity, Signin.class);
        startActivity(intent);
    }

    /**
     * Builds a new dialog each time it is called and stores it in the dialog field. The window
     * width is the screen width minus 50 so that margins show on both sides. The selected smiley
     * only updates review; the submit button decides what happens based on its value.
     */
    private void ratingDialog() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_rating);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewUtil.getWindowWidth(context) - 50, ViewGroup.LayoutParams.WRAP_CONTENT);
        SmileyRating smiley = dialog.findViewById(R.id.smile_rating);
        // Maps each smiley to a number; for example, picking GOOD sets review to 3, which the
        // submit check below treats as a positive rating.
        smiley.setSmileySelectedListener(type -> {

            switch (type) {
                case TERRIBLE:
                    // You chose terrible
                    Log.e("case 1", "onSmileySelected: terry");
                    review=0;
                    break;
                case BAD:
                    // You chose bad
                    Log.e("case 2", "onSmileySelected: bad");
                    review=1;
                    break;
                case OKAY:
                    // You chose OKAY
                    review=2;
                    break;
                case GOOD:
                    // You chose GOOD
                    review=3;
                    break;
                case GREAT:
                    // You chose GREAT
                    review=4;
                    break;
            }
        });
        dialog.findViewById(R.id.cancel_rating).setOnClickListener(view -> dialog.dismiss());

        // Runs when the dialog is built, before any choice, so it logs the value left from
        // earlier.
        Log.e("review", "ratingDialog: "+review);

        // Submit uses whatever review holds; with no new choice that is the earlier value, or 0
        // the first time.
        dialog.findViewById(R.id.submit_rating).setOnClickListener(view -> {
            Log.e(TAG, "onClick: "+review);
            // Only 3 (GOOD) or 4 (GREAT) leads to the store; 0 to 2 simply close the dialog with a
            // thank-you toast.
            if (review == 3 || review == 4){
                Log.e("submituu", "onClick: in submit madafaka");
                Toast.makeText(getActivity(), "Please rate us on Play Store :)", Toast.LENGTH_SHORT).show();
                try{
                    // Tries the store app's market: scheme first; if no activity can handle it, it
                    // falls back to the web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=YOUR_APP_ID")));
                }catch(ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID")));
                }
                dialog.dismiss();
            }
            else {
                dialog.dismiss();
                Toast.makeText(getActivity(), "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }


    /**
     * Sends acckey and the user token as JSON to the "removetoken2" endpoint, whose base comes
     * from the ip string resource. The request runs on a new single-thread executor so it stays
     * off the main thread; logout follows whatever the outcome.
     */
    public void RemoveToken(String usertoken) {
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // Defaults to the text "null" here, unlike the empty string used elsewhere; the value is
        // only logged.
        String useremail = preferences.getString("UserEmail", "null");
        Log.d("removetoken", useremail);
        Map<String, String> postdata = new HashMap<>();
        postdata.put("acckey",acckey);
        postdata.put("token", usertoken);
        String BaseUrl = activity.getString(io.carx.CarX.R.string.ip)+"removetoken2";

        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            UnsetToken unset = new UnsetToken(postdata);
            // Calls the two steps directly instead of run(), so the real endpoint URL built above
            // is the one used.
            unset.onPostExecute(unset.doInBackground(BaseUrl));

        });
    }

    //sharedpref logout
    public void logout() {
        // Overwrites the account keys with empty strings and isPremium with 0, not deleting them,
        // so later reads get these values rather than missing-key defaults. commit writes
        // synchronously so the data is cleared before sign-in starts.
        SharedPreferences.Editor editor = context.getSharedPreferences("IDvalue", Context
                .MODE_PRIVATE).edit();
        editor.putString("UserEmail", "");
        editor.putString("acckey", "");
        editor.putString("UserName", "");
        editor.putString("orgphones", "");
        editor.putString("UserToken", "");
        editor.putString("phone", "");
        editor.putString("myvehicles", "");
        editor.putInt("isPremium", 0);
        editor.commit();
        // The stored cart, kept in separate preferences, is emptied as well.
        SharedPreferences.Editor editorc = context.getSharedPreferences("cart", Context.MODE_PRIVATE).edit();
        editorc.putString("usrCart", "");
        editorc.commit();
        Intent intent = new Intent(activity, Signin.class);
        activity.startActivity(intent);
        // finishAffinity closes this activity and the ones below it in the task, so back cannot
        // return to the signed-in screens.
        activity.finishAffinity();
    }

    /**
     * Reads the saved auth token fresh from preferences rather than the token field, then loads
     * the server settings; mode 0 is stored but setsettings does not read it.
     */
    public void callupdatesetting() {
        SharedPreferences preferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = preferences.getString("UserEmail", "");
        String auth = preferences.getString("AuthToken", "");

        mode = 0;
        setsettings(useremail, auth);

    }

    /**
     * Does the blocking token-removal POST; doInBackground and onPostExecute are plain methods
     * that the caller runs in order on a worker thread.
     */
    public class UnsetToken implements Runnable{
        /**
         * Null when the map passed in is null, and then no request body is written.
         */
        JSONObject postData;

        /**
         * JSONObject turns each map entry into a string field, for example {"acckey":…,"token":…}.
         */
        public UnsetToken(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        public void run() {
            // Passes the literal text "baseUrl" as the URL, so RemoveToken calls the two steps
            // itself with the built address.
            onPostExecute(doInBackground("baseUrl"));
        }

        /**
         * The server result is ignored: logout runs on success, on failure and on a null result
         * alike.
         */
        private void onPostExecute(String result) {
            logout();
        }

        /**
         * Posts postData as JSON and returns the response body as one string with line breaks
         * removed. On an IOException, such as a bad URL, a refused connection or an error status
         * when reading, it prints the trace and returns null.
         */
        private String doInBackground(String requestURL) {

            URL url;
            String response = null;

            try {
                url = new URL(requestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // The body must be written before the response stream is read, since reading sends
                // the request.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }


                // connect does nothing here because writing the body has already opened the
                // connection.
                conn.connect();
                InputStreamReader responseStream = new InputStreamReader(conn.getInputStream());
                BufferedReader responseBuffer = new BufferedReader(responseStream);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                // readLine strips line endings, so a multi-line response comes back joined into
                // one line.
                while ((line = responseBuffer.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

    }

    /**
     * Fetches the account settings with a non-cancelable loading dialog. On success it saves the
     * refreshed auth token, fills in the photo, phone and verification marks, and sets the three
     * switches and their LocalStorage states from the server. Only after all of that does
     * updatekey become false. A null body sends the user to sign-in.
     */
    public void setsettings(final String useremail, final String setAuthorizationToken) {
        android.view.LayoutInflater layoutInflater = getLayoutInflater();
        @SuppressLint("InflateParams") View view1 = layoutInflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view1);
        final AlertDialog dialog = builder.create();
        dialog.setMessage("Loading...");
        // Non-cancelable, so the screen cannot be used until the first settings response or
        // failure arrives.
        dialog.setCancelable(false);
        dialog.show();
        retrofit2.Retrofit retrofit = Retro.getLocalClient(setAuthorizationToken);
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        retrofit2.Call<settings_resp_model> call = apiInterface.getSettingData(acckey);
        call.enqueue(new retrofit2.Callback<settings_resp_model>() {
            @Override
            public void onResponse(retrofit2.Call<settings_resp_model> call, retrofit2.Response<settings_resp_model> response) {
                // Dismissal is guarded because the window may already be gone by the time the
                // callback runs.
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike setNotificationState, a missing body here sends the user to sign-in
                // instead of showing a timeout dialog.
                if (response.body() == null) {

                    Log.e("@@ImmobREsponse@@", "yyuuu   ");

                    openSignin();

                } else if(response.body().getStatus().equals("success")) {
                    try {
                        SettingsResData res = response.body().getData();
//                        now replace old token with the new one
                        SharedPreferences.Editor editor = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                        // The response carries a replacement auth token, which later reads of
                        // AuthToken from preferences will pick up; the token field set during
                        // setup keeps the old value.
                        editor.putString("AuthToken",res.getToken());
                        editor.commit();
                        SettingsModel model = res.getOutput();

                        // Without an output model, the views, switches and updatekey are left
                        // unchanged.
                        if(model!=null) {
                            SwitchCompat engNotifOnOff = root.findViewById(R.id.eng_notification_switch);
                            SwitchCompat greendriveOnOff = root.findViewById(R.id.greendrive_switch);
                            SwitchCompat geofenceOnOff = root.findViewById(R.id.geofence_switch);

                            imageurl = model.getImageUrl();
                            // Glide is called only for a non-empty URL; if loading fails, it shows
                            // the default user image.
                            if (imageurl != null && !imageurl.equals("")) {
                                RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                                        .load(imageurl)
                                        .error(io.carx.CarX.R.mipmap.userimg);
                                requestBuilder.into(image);
                            }

                            // Verification flags are compared with 1; any other value shows the
                            // cancel mark.
                            int emailverify = model.getIsEmailVerified();
                            int phoneverify = model.getIsPhoneVerified();
                            //setting phone value in view
                            if (model.getPhone() != null && !model.getPhone().equals("")) {
                                // A phone from the server replaces the displayed and stored phone
                                // only when it is non-empty.
                                TextView orgphone = root.findViewById(R.id.orgphone);
                                orgphone.setText(model.getPhone());
                                SharedPreferences.Editor editor1 = activity.getSharedPreferences("IDvalue", Context
                                        .MODE_PRIVATE).edit();
                                editor1.putString("phone", model.getPhone());
                                editor1.commit();
                            }
                            //setting verification for email
                            ImageView emailverifyview = root.findViewById(R.id.emailstatus);
                            if (emailverify == 1) {
                                emailverifyview.setImageResource(io.carx.CarX.R.drawable.check_mark);
                            } else {
                                emailverifyview.setImageResource(io.carx.CarX.R.drawable.cancel);
                            }
                            ImageView phoneverifyview = root.findViewById(R.id.phonestatus);
                            if (phoneverify == 1) {
                                phoneverifyview.setImageResource(io.carx.CarX.R.drawable.check_mark);
                            } else {
                                phoneverifyview.setImageResource(io.carx.CarX.R.drawable.cancel);
                            }
                            // The server sends these flags as strings. Null, or any number other
                            // than 1, turns the switch off, and a non-numeric string throws, which
                            // skips the remaining steps. Because updatekey is still true, changes
                            // made here produce no toasts but still post back through the
                            // listeners.
                            if (model.getIgnitionNotif() != null
                                    && Integer.parseInt(model.getIgnitionNotif()) == 1) {
                                engNotifOnOff.setChecked(true);
                                loc.setEngNotificaionStatus(true);
                            } else {
                                engNotifOnOff.setChecked(false);
                                loc.setEngNotificaionStatus(false);
                            }
                            /** set greendrive notification status*/
                            if (model.getGreendriveNotif() != null
                                    && Integer.parseInt(model.getGreendriveNotif()) == 1) {
                                greendriveOnOff.setChecked(true);
                                loc.setGreendriveNotifitatus(true);
                            } else {
                                greendriveOnOff.setChecked(false);
                                loc.setGreendriveNotifitatus(false);
                            }
                            /** set geofence notification status*/
                            if (model.getGeofenceNotif() != null
                                    && Integer.parseInt(model.getGeofenceNotif()) == 1) {
                                geofenceOnOff.setChecked(true);
                                loc.setGeofenceNotifitatus(true);
                            } else {
                                geofenceOnOff.setChecked(false);
                                loc.setGeofenceNotifitatus(false);
                            }
                            // Reached only after every field has been applied without an
                            // exception; from here on, switch toggles show toasts.
                            updatekey=false;
                        }

                    } catch (Exception e) {
                        Log.e("Exception", e.toString());

                    }
                } else if(response.body()!=null && "Unauthorized token".equals(response.body().getMessage())){
                    // Reached when the status is not "success" and the message is "Unauthorized
                    // token"; the null check is redundant but harmless here.
                    openSignin();
                }

                else {
                    // Any other status is reported with the full Response toString, which includes
                    // the HTTP code and URL.
                    Log.e("@@REsponse@@", "zero vech data");
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(useremail);
                    ferror.setError(response.toString());
                    new ServerIssueDialog(activity, ferror).show();

                }
            }

            @Override
            public void onFailure(retrofit2.Call<settings_resp_model> call, Throwable t) {
                // Transport failures close the dialog and report the throwable text.
                Log.e("@@REsponse@@", "here " + t.getMessage());
                if (dialog.isShowing())
                    dialog.dismiss();
                // Guards the dialog, which can fail if the activity has gone; the catch then logs
                // a message that must not be null.
                try {
                    ferror_model ferror = new ferror_model();
                    ferror.setEmail(useremail);
                    ferror.setError(t.toString());
                    new ServerIssueDialog(activity, ferror).show();

                } catch (Exception e) {
                    Log.e("exception", Objects.requireNonNull(e.getMessage()));
                }
            }


        });

    }


}
