/*
 * Runs the whole sign-in and sign-up screen, switching between pages of one layout by changing
 * their visibility. A phone login goes through receiveOtp, smsContinueAction and Otpverifier,
 * which checks the typed or SMS-filled code against the OTP the server returned; an email and
 * password login goes through LoginAsync. A new account's name and email come from the form or
 * from Google sign-in and are sent by finalSignup, which then logs in through callSigninbyOTP.
 * Every successful login writes the account into the "IDvalue" preferences, then runs
 * accountSetting, which stores vehicle and licence flags, and gologin, which registers the FCM
 * token and opens Home or a MultiLogIn dialog. The shared fields logintype, otptext, otp_time,
 * phone and finalphone carry state between these steps, so their order matters.
 */
package io.carx.CarX.Signin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ForgotPassDialog;
import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.ContactVerification.otp_model;
import io.carx.CarX.ui.Signup.signup_model;
import io.carx.CarX.ui.Store.newStore.MultiLogIn;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the SMS receiver's listener so a retrieved code is passed back into onOtpReceived and
 * verified straight away.
 */
public class Signin extends AppCompatActivity implements SmsBroadcastReceiver.OnOtpReceivedListener {

    private static final String TAG = "LoginActivity";
    private EditText username, password;
    private CheckBox remember, checkBoxTermsAndCondition1, checkBoxTermsAndCondition2;
    /**
     * True while the password is shown as plain text; the eye icon's click handler flips it and
     * swaps the transformation method to match.
     */
    private boolean statepass;
    /**
     * Phone number hint task; it is created in onCreate before initComponent attaches the
     * listeners that launch the number picker.
     */
    private Task<PendingIntent> task2;
    /**
     * Created in onCreate, registered in onStart on API 26 and above, and unregistered in
     * onDestroy.
     */
    private SmsBroadcastReceiver mSmsBroadcastReceiver;
    /**
     * Latest FCM registration token obtained in gologin; it is saved as "UserToken" just before
     * Home is opened.
     */
    private String fbtoken;
    TextView termsAndConditionText1,termsAndConditionText2;
    /**
     * Mirrors the latest window focus state reported by onWindowFocusChanged.
     */
    boolean temp_focus = false;
    /**
     * This activity, kept as a field so anonymous callbacks and lambdas can pass it as a Context
     * without qualifying this.
     */
    public Activity activity = this;
    /**
     * smsContinueAction sets 2 or 3 from the server's account field, and Otpverifier moves 3 to 4
     * once a new account's code is accepted; the main button's handler branches on this value.
     */
    int logintype = 0;//0=login page,2=signin with otp,3=signup with otp(create account),4=signinwithgoogle
    /**
     * One progress dialog shared by every network step; each step sets its own message, shows it
     * and dismisses it when its response arrives.
     */
    AlertDialog pDialog;
    //of verifyotplay
    long otp_time = 0;
    /**
     * OTP returned by the server; verification is a local string comparison against this value.
     */
    String otptext = "";
    /**
     * Ten-digit number that was verified; callSigninbyOTP posts it, so it must be set before that
     * call.
     */
    String phone = "";
    /**
     * email is assigned by the password login and used in error reports; the final* fields hold
     * the values finalSignup sends.
     */
    String email, finalemail, finalname, finalphone;
    /**
     * Google sign-in client built in initComponent; it is signed out before each chooser launch.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById below or in initComponent.
        super.onCreate(savedInstanceState);
        // This one layout holds the first page, OTP page, password page and sign-up page, and the
        // code shows or hides them instead of starting new activities.
        setContentView(R.layout.activity_new_login);
        // requireNonNull throws at once if the theme gives no action bar, rather than failing
        // later.
        Objects.requireNonNull(getSupportActionBar()).hide();
        Tools.getInternetState(activity);
        // Resets to the first page's state; the mobile-login link calls recreate, which comes back
        // through here.
        logintype = 0;

        // Clearing the translucent flag and adding the bar-background flag are both needed for
        // setStatusBarColor to take effect.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.grey_5));
        View decor = activity.findViewById(android.R.id.content);
        // The light-status-bar flag turns the status icons dark so they stay visible on the grey
        // bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //new page processing
        //new progress bar
        View v = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        // The progress layout is wrapped in a single AlertDialog that is reused for every request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        pDialog = builder.create();

        //for phone number selection dialog
        GetPhoneNumberHintIntentRequest request =
                GetPhoneNumberHintIntentRequest.builder().build();
        // Asks Play services for the device's phone number hint; the resulting PendingIntent is
        // launched by the success listener set in initComponent.
        task2 = Identity.getSignInClient(activity).getPhoneNumberHintIntent(request);

        //initializing all view components
        initComponent();

        //auto otp code start
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(unused -> {
            Log.e("SMS Retriever", "Started");
        });
        task.addOnFailureListener(e -> {
            Log.e("SMS Retriever", "Failed to start", e);
        });

        // Initialize SMS broadcast receiver
        try {
            // The receiver gets this activity as its listener, so a retrieved code arrives in
            // onOtpReceived.
            mSmsBroadcastReceiver = new SmsBroadcastReceiver(this);
        } catch (Exception e) {
            Log.e("LoginActivity", "onCreate: " + e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The registerReceiver overload that takes flags exists only from API 26, so that is the
        // only level at which the receiver is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mSmsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so the receiver no longer holds this activity
        // after destruction.
        unregisterReceiver(mSmsBroadcastReceiver);
    }

    @Override
    public void onOtpReceived(String otp) {
        // The code must hold at least six characters; only the first six are used, one per box.
        char ch[] = otp.toCharArray();
        EditText sms_otp_box_1 = findViewById(R.id.sms_otp_box_1);
        EditText sms_otp_box_2 = findViewById(R.id.sms_otp_box_2);
        EditText sms_otp_box_3 = findViewById(R.id.sms_otp_box_3);
        EditText sms_otp_box_4 = findViewById(R.id.sms_otp_box_4);
        EditText sms_otp_box_5 = findViewById(R.id.sms_otp_box_5);
        EditText sms_otp_box_6 = findViewById(R.id.sms_otp_box_6);

        // Each setText fires that box's TextWatcher, which moves focus to the next box as if the
        // user had typed it.
        sms_otp_box_1.setText(String.valueOf(ch[0]));
        sms_otp_box_2.setText(String.valueOf(ch[1]));
        sms_otp_box_3.setText(String.valueOf(ch[2]));
        sms_otp_box_4.setText(String.valueOf(ch[3]));
        sms_otp_box_5.setText(String.valueOf(ch[4]));
        sms_otp_box_6.setText(String.valueOf(ch[5]));

        //otp verification code

        Otpverifier();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only records the focus state; nothing else on the screen changes here.
        super.onWindowFocusChanged(hasFocus);
        Log.e("win%focus", " state" + hasFocus);
        temp_focus = hasFocus;
    }


    /**
     * Wires every view on all pages; it must finish its work before the final loop, because that
     * loop's return exits this method.
     */
    private void initComponent() {

        //phone number hint for signin with phone number option
        task2.addOnSuccessListener(
                result -> {
                    IntentSenderRequest intentSenderRequest =
                            new IntentSenderRequest.Builder(result.getIntentSender()).build();
                    phoneNumberHintLauncher.launch(intentSenderRequest);
                });
        task2.addOnFailureListener(
                e -> {
                    Log.e("LoginActivity", "Phone number hint request failed", e);
                });
        username = (EditText) findViewById(R.id.useremail);
        password = (EditText) findViewById(R.id.userpassword);
        statepass = false;               //for show or not show password
        // "rem" holds the remembered email and password written by LoginAsync after a successful
        // password login.
        final SharedPreferences sharedPreferences = getSharedPreferences("rem", Context.MODE_PRIVATE);
        // The key also exists after an unticked login, because LoginAsync writes blanks then, so
        // the fields are filled with empty text.
        if (sharedPreferences.contains("UserEmail")) {
            username.setText(sharedPreferences.getString("UserEmail", ""));
            password.setText(sharedPreferences.getString("pwd", ""));

        }
        TextView forgot_pass = findViewById(R.id.forgot_pass);           //forgot Password
        // Opens the forgot-password dialog over this screen.
        forgot_pass.setOnClickListener(v -> {
            ForgotPassDialog forgot = new ForgotPassDialog(activity);
            forgot.show();

        });

        remember = (CheckBox) findViewById(R.id.remember);
        ImageView showpass = (ImageView) findViewById(R.id.showpass);
        // Toggles between the hide-returns method, which shows the password as plain text, and the
        // password method, which masks it.
        showpass.setOnClickListener(v -> {
            if (!statepass) {
                statepass = true;
                showpass.setImageResource(R.drawable.ic_baseline_visibility_24);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            } else {
                statepass = false;
                showpass.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });

        Button signwithpass = (Button) findViewById(R.id.loginwithpass);
        // Switches to the password page and pre-ticks its terms box so the password login is not
        // blocked by the agreement check.
        signwithpass.setOnClickListener(v -> {
            RelativeLayout login = findViewById(R.id.reg_login);
            LinearLayout verifyotpage = findViewById(R.id.verifyotplay);
            LinearLayout logwithpassword = findViewById(R.id.signwithpasslay);
            checkBoxTermsAndCondition2.setChecked(true);

            login.setVisibility(View.GONE);
            logwithpassword.setVisibility(View.VISIBLE);
            verifyotpage.setVisibility(View.GONE);
        });

        MaterialRippleLayout logwithmob = findViewById(R.id.signinwithmob);
        // recreate rebuilds the activity, so onCreate brings back the first page with logintype 0.
        logwithmob.setOnClickListener(v -> {
            activity.recreate();
            checkBoxTermsAndCondition1.setChecked(true);
        });
        // loginbtn is read from the layout before the checkbox listener below, which captures it
        // to change its alpha.
        Button loginbtn = (Button) findViewById(R.id.login_first);

        checkBoxTermsAndCondition1 = findViewById(R.id.checkBoxTermsAndCondition1);
        termsAndConditionText1 = findViewById(R.id.termsAndConditionText1);
        // The alpha only dims or brightens the button; the click handler checks the box again
        // before doing anything.
        checkBoxTermsAndCondition1.setOnClickListener(v -> {

            if (!checkBoxTermsAndCondition1.isChecked()){
                loginbtn.setAlpha(0.5f);
            }
            else {
                loginbtn.setAlpha(0.9f);
            }
        });

        termsAndConditionText1.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://carx.io/web/terms");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });

        // One button serves three steps, chosen by logintype: 0 sends an OTP, 2 or 3 verifies the
        // typed code, and 4 submits the sign-up details.
        loginbtn.setOnClickListener(v -> {

            //receive otp if sign in with phone number
            //go to home page
            if (checkBoxTermsAndCondition1.isChecked()) {
                // 0 is the first page, where the phone number is still being entered.
                if (logintype == 0) {
                    //otp send call
                    receiveOtp();
                } else if (logintype == 2 || logintype == 3) {
                    //otp verification done
                    EditText sms_otp_box_6 = findViewById(R.id.sms_otp_box_6);

                    // Hides the keyboard from the last OTP box before verifying, so it does not
                    // cover the progress view that may appear.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(sms_otp_box_6.getWindowToken(), 0);

                    Otpverifier();
                } else if (logintype == 4) {
                    //signup option
                    SubmitDetails();
                }
            } else {
                Toast.makeText(activity, getString(R.string.signin_plsagre), Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayout resendbtn = findViewById(R.id.smsresendbtn);
        // receiveOtp both resends the code and restarts the countdown that hides this button
        // again.
        resendbtn.setOnClickListener(v -> {
            receiveOtp();
        });
        //full login button
        Button fulllog = findViewById(R.id.login_two);
        checkBoxTermsAndCondition2 = findViewById(R.id.checkBoxTermsAndCondition2);
        termsAndConditionText2 = findViewById(R.id.termsAndConditionText2);
        checkBoxTermsAndCondition2.setOnClickListener(v -> {

            if (!checkBoxTermsAndCondition2.isChecked()){
                fulllog.setAlpha(0.5f);
            }
            else {
                fulllog.setAlpha(0.9f);
            }
        });
        termsAndConditionText2.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://shop.carx.io/policies/terms-of-service");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });
        // Checks run in order, and only the first failing one is reported: empty email, email
        // format, empty password, then the terms box.
        fulllog.setOnClickListener(v -> {
            String usrname, usrpass;
            usrname = username.getText().toString().trim();
            usrpass = password.getText().toString();
            if (TextUtils.isEmpty(usrname)) {
                username.setError(getString(R.string.signin_usrmailntempty));
            } else if (!usrname.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+")) {
                username.setError(getString(R.string.signin_entrvalmail));
            } else if (TextUtils.isEmpty(usrpass)) {
                password.setError(getString(R.string.signin_usrpassntempty));
            } else if(!checkBoxTermsAndCondition2.isChecked()) {
                Toast.makeText(activity, getString(R.string.signin_plsagre), Toast.LENGTH_SHORT).show();
            }
            else {
                // The endpoint is the server base from resources plus the path.
                String url2 = activity.getString(R.string.ip) + "signinbypass2";
                Map<String, String> logDetailsData = new HashMap<>();
                // The email is lowercased before sending; the password is sent exactly as typed,
                // without trimming.
                logDetailsData.put("email", usrname.toLowerCase());
                logDetailsData.put("password", usrpass);
                // The LoginAsync constructor runs here on the UI thread and shows the dialog; only
                // the HTTP work runs on the executor's thread.
                Executors.newSingleThreadExecutor().execute(new LoginAsync(logDetailsData, url2));
            }
        });
        //edit otp box
        setVerifyEditor();

        //google sign in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.btn_sign_in_with_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out first makes the account chooser appear every time, instead of
                // reusing the last chosen account.
                mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Intent googleSignInIntent = mGoogleSignInClient.getSignInIntent();
                        // The chosen account comes back to signInLauncher, which starts the
                        // sign-up with that email and name.
                        signInLauncher.launch(googleSignInIntent);
                    }
                });
            }
        });
        SignInButton Google_btn = findViewById(R.id.btn_sign_in_with_google);
        // SignInButton wraps its label in a child TextView, so the loop finds the first one and
        // changes its text.
        for (int i = 0; i < Google_btn.getChildCount(); i++) {
            View v = Google_btn.getChildAt(i);
            if (v instanceof TextView) {
                // Change the text
                ((TextView) v).setText(getString(R.string.signin_selectmail));
                // This return leaves initComponent itself, so any setup added after the loop would
                // be skipped once a TextView is found.
                return;
            }
        }

    }

    private void receiveOtp() {
        // Shows the countdown and hides resend before validating; on an invalid number both stay
        // in that state.
        TextView time = findViewById(R.id.smstimer);
        LinearLayout resendlay = findViewById(R.id.smsresendbtn);
        time.setVisibility(View.VISIBLE);
        resendlay.setVisibility(View.GONE);
        EditText p = findViewById(R.id.phone);
        String phone = p.getText().toString().trim();
        // Exactly ten characters are needed, for example "9876543210"; a number entered with a
        // country prefix fails the length check.
        if (!phone.equals("") && phone.length() == 10) {
            //otp send method
            smsContinueAction(phone);
            // The timer starts when the request is sent, whatever the server answers.
            Timer(time, resendlay);
        } else {
            p.setError(getString(R.string.signin_invalph));
        }
    }

    //after signing button click next part start

    public void smsContinueAction(String phone) {
        // The dialog cannot be cancelled, so the user waits until the response or failure callback
        // dismisses it.
        pDialog.setMessage(getString(R.string.signin_otponway));
        pDialog.setCancelable(false);
        pDialog.show();
        // Retrofit runs the call in the background and delivers both callbacks on the main thread,
        // so the views can be changed directly.
        Call<otp_model> call = Retro.getwebClient().create(APIInterface.class).fetchMobileSigninOtp(phone);
        call.enqueue(new Callback<otp_model>() {
            @Override
            public void onResponse(@NotNull Call<otp_model> call, @NotNull Response<otp_model> response) {
                pDialog.dismiss();
                // A null body means a non-2xx response or one that could not be converted, and
                // both are reported as a failed request.
                if (response.body() == null) {
                    Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body().getStatus().equals("success")) {
                    // The code and send time are stored together; Otpverifier needs both.
                    otptext = response.body().getOTP();
                    otp_time = System.currentTimeMillis();
                    LinearLayout signwithotplay = findViewById(R.id.signwithotplay);
                    LinearLayout logwithpassword = findViewById(R.id.signwithpasslay);
                    LinearLayout verifyotpage = findViewById(R.id.verifyotplay);
                    Button loginbtn = (Button) findViewById(R.id.login_first);

                    signwithotplay.setVisibility(View.GONE);
                    verifyotpage.setVisibility(View.VISIBLE);
                    logwithpassword.setVisibility(View.GONE);
                    // The same button now reads as a verify button, and logintype set below routes
                    // its next click to Otpverifier.
                    loginbtn.setText(getString(R.string.signin_verifyotp1));
                    TextView msg = findViewById(R.id.otpmessage);
                    msg.setText(getString(R.string.signin_verifyauto) + phone);
                    // "old" means the number already has an account, so verifying it logs in;
                    // "new" leads to sign-up. Any other value leaves logintype at 0, so the button
                    // sends again.
                    if (response.body().getAccount().equals("old")) {
                        logintype = 2;
                        //otp sign in
                        Signin.this.phone = phone;
                    } else if (response.body().getAccount().equals("new")) {
                        logintype = 3;
                        //otp sign up
                        finalphone = phone;
                        Signin.this.phone = phone;
                    }
                } else {
                    Log.e("msg", response.body().getMessage());
                    Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NotNull Call<otp_model> call, @NotNull Throwable t) {
                pDialog.dismiss();
                Log.e("##Message", String.valueOf(t.getMessage()));
                Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });


    }

    //duration timer for otp
    public void Timer(TextView timer, LinearLayout resend) {
        // 60 seconds with one tick per second; each tick shows the whole seconds left by integer
        // division, for example 42500 ms shows "42 s".
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer.setText(getString(R.string.signin_timeremn) + " " + millisUntilFinished / 1000 + " s");
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // When time runs out the countdown is hidden and the resend button comes back.
                timer.setVisibility(View.GONE);
                resend.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    private void Otpverifier() {
        EditText sms_otp_box_1 = findViewById(R.id.sms_otp_box_1);
        EditText sms_otp_box_2 = findViewById(R.id.sms_otp_box_2);
        EditText sms_otp_box_3 = findViewById(R.id.sms_otp_box_3);
        EditText sms_otp_box_4 = findViewById(R.id.sms_otp_box_4);
        EditText sms_otp_box_5 = findViewById(R.id.sms_otp_box_5);
        EditText sms_otp_box_6 = findViewById(R.id.sms_otp_box_6);

        // Empty boxes add nothing, so a partly filled code is shorter than the stored OTP and is
        // reported as incorrect.
        String s_otp_ver = sms_otp_box_1.getText().toString().trim() + sms_otp_box_2.getText().toString().trim() +
                sms_otp_box_3.getText().toString().trim() + sms_otp_box_4.getText().toString().trim() +
                sms_otp_box_5.getText().toString().trim() + sms_otp_box_6.getText().toString().trim();

        long otp_verify_time = System.currentTimeMillis();

        if (s_otp_ver.equals(otptext)) {
            // 300000 ms is five minutes; a code entered four minutes after sending passes, and one
            // entered six minutes after shows the timeout message.
            if ((otp_verify_time - otp_time) < 300000) {
                Log.e("message", "otp verified");
                //call signin by otp i.e login
                if (logintype == 2) {
                    // Swaps the login card for the message view while callSigninbyOTP runs.
                    RelativeLayout progress  = findViewById(R.id.messageLog);
                    RelativeLayout login  = findViewById(R.id.reg_login);
                    login.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    callSigninbyOTP();
                } else if (logintype == 3) {
                    //call finalsignup() method but it has to wait for name and email to enter
                    LinearLayout verifiy_otp_old = findViewById(R.id.verifyotplay);
                    // Shows the page asking for name and email, or Google sign-in; with logintype
                    // 4 the main button then calls SubmitDetails.
                    findViewById(R.id.signinwithgoogle).setVisibility(View.VISIBLE);
                    findViewById(R.id.first_page).setVisibility(View.GONE);
                    verifiy_otp_old.setVisibility(View.GONE);
                    logintype = 4;
                }
            } else {
                Toast.makeText(activity, getString(R.string.signin_otptmout), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.signin_otpincrtplcheck), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts login JSON with HttpURLConnection on a worker thread and handles the reply on the UI
     * thread; the constructor shows the dialog, so it must be built on the UI thread.
     */
    public class LoginWithOTPAsync implements Runnable {
        JSONObject postData;
        String url;
        public LoginWithOTPAsync(Map<String, String> postData, String url) {
            // url is only kept when a map is given; both callers always pass one.
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
            pDialog.setMessage(getString(R.string.newvehfrg_loading));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Any IOException, including an error status thrown by getInputStream, leaves result null,
         * and onPostExecute then shows the timeout dialog.
         */
        private void doInBackground(String url) {
            String result = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    // Getting the output stream already opens the connection, so the body is
                    // written before the explicit connect call.
                    OutputStreamWriter dos = new OutputStreamWriter(conn.getOutputStream());
                    dos.write(postData.toString());
                    dos.flush();
                }
                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks; that is harmless for the JSON body parsed
                // afterwards.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }
            String finalResult = result;
            // Views, dialogs and preferences follow in onPostExecute, so the result is handed back
            // to the UI thread.
            runOnUiThread(() -> onPostExecute(finalResult));
        }

        @SuppressLint("CommitPrefEdits")
        private void onPostExecute(String s) {
            Log.e("##LoginRepl", " " + (s == null ? "empty" : "received"));
            try {
                // Dismissing is wrapped so that a window that is already gone does not stop the
                // reply from being handled.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (s != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    // opt returns an Object, and Objects.equals treats a missing status the same
                    // as a failure.
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject output = jsonObject.optJSONObject("data");
                        Log.e("output", "onPostExecute2: " + (output != null));
                        String name, adminAppToken;
                        String email, acckey, phone, AuthToken;
                        int isPremium;
                        String subStatus;
                        // optString and optInt give "" or 0 for missing keys, but coins and
                        // isCoinsCredited use getInt and getString, which throw JSONException and
                        // lead to the server-issue dialog.
                        name = output.optString("name");
                        email = output.optString("email");
                        acckey = output.optString("api_key");
                        phone = output.optString("phone");
                        AuthToken = output.optString("token");
                        isPremium = output.optInt("isPremium");
                        int validity = output.optInt("premiumValidity");
                        subStatus = output.optString("sub_status");
                        int coinsInLifeTime = output.getInt("coins");
                        String isCoinsCredited = output.getString("isCoinsCredited");
                        if(subStatus==null){
                            subStatus="inactive";
                        }

                        JSONArray adminAppTokenArray = output.optJSONArray("adminAppToken");
                        String accountType = output.optString("accountType");
                        // An empty account type is stored as "GPS".
                        if (accountType.equals("")) {
                            accountType = "GPS";
                        }
                        if(subStatus==null){
                            subStatus="na";
                        }
                        // The server's isPremium is overridden from the subscription: active gives
                        // 1, cancelled but still valid gives 2, failed gives 3, and an expired
                        // validity gives 0; otherwise the server's value stays. For example,
                        // cancelled with validity one day ahead gives 2, and ten seconds past
                        // gives 0.
                        if(subStatus.equals("active")){
                            isPremium =1;
                        }
                        else if(subStatus.equals("cancelled")&&validity>(System.currentTimeMillis()/1000)){
                            isPremium=2;
                        } else if (subStatus.equals("failed")) {
                            isPremium=3;
                        }else if(validity<(System.currentTimeMillis()/1000)){
                            isPremium =0;
                        }
                        // accountSetting and gologin read these values back from "IDvalue", so
                        // they are written before either runs.
                        final SharedPreferences.Editor editor = getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                        editor.putString("UserEmail", email);
                        editor.putString("acckey", acckey);
                        editor.putString("UserName", name);
                        editor.putString("phone", phone);
                        editor.putString("AuthToken", AuthToken);
                        editor.putString("premiumSubStatus", subStatus);
                        editor.putString("accountType", accountType);
                        editor.putInt("coins",coinsInLifeTime);
                        editor.putString("isCoinsCredited",isCoinsCredited);
                        // gologin parses this string as an object and reads its "values" array, so
                        // its shape depends on how Gson serializes the JSONArray's fields.
                        if (adminAppTokenArray == null) {
                            adminAppToken = null;
                            editor.putString("adminAppToken", null);
                        } else {
                            adminAppToken = new Gson().toJson(adminAppTokenArray);
                            editor.putString("adminAppToken", adminAppToken);
                        }
                        editor.putInt("isPremium", isPremium);
                        editor.apply();
                        // apply updates the in-memory preferences at once, so accountSetting can
                        // read acckey and AuthToken straight away.
                        accountSetting();
                    } else {
                        // A reply that parses but is not a success shows a dialog that cannot be
                        // cancelled, and the flow stops there.
                        WentWrong w = new WentWrong(Signin.this.activity, getString(R.string.warning_vehi_dialog_alert), getString(R.string.signin_unsuccessful));
                        w.setCancelable(false);
                        w.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("@@REsponse@@", String.valueOf(e));
                    ferror_model model = new ferror_model();
                    // This is the email field, which only LoginAsync sets; a phone-only login
                    // reports with whatever value it holds.
                    model.setEmail(email);
                    model.setError(e.toString());
                    ServerIssueDialog serverIssueDialog = new ServerIssueDialog(Signin.this.activity, model);
                    serverIssueDialog.show();
                }
            } else {
                ferror_model model = new ferror_model();
                model.setEmail(email);
                model.setError(getString(R.string.signin_otpsignupfail));
                ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(activity, model);
                serverTimeoutDialog.show();
            }

        }

    }
    /**
     * Logs in by phone only; both the existing-account OTP path and a successful sign-up end here,
     * and phone must already be set.
     */
    public void callSigninbyOTP(){
        String url = activity.getString(R.string.ip)+"signinbyotp2";
        Map<String, String> logDetailsData = new HashMap<>();
        // Lowercasing leaves a digit string unchanged.
        logDetailsData.put("phone", phone.toLowerCase());
        Executors.newSingleThreadExecutor().execute(new LoginWithOTPAsync(logDetailsData, url));
    }

    /**
     * Fetches the account's vehicles with the stored key and token, works out licence, AMC and
     * subscription flags for each, stores everything, and then calls gologin.
     */
    public void accountSetting() {
        pDialog.setMessage(getString(R.string.qradd_vehi_plswait));
        pDialog.setCancelable(false);
        pDialog.show();
        SharedPreferences prefs = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        // These were just written by the login reply; an empty default means that reply had no
        // such field.
        String acckey = prefs.getString("acckey", "");
        String tokenid = prefs.getString("AuthToken", "");
        Log.e("@@REsponse@@", "callupdate");

        APIInterface profileAPI = Retro.getLocalClient(tokenid).create(APIInterface.class);
        Call<vehicledetails_res_model> profileResponseCall = profileAPI.getvehiclesdetails(acckey);

        profileResponseCall.enqueue(new Callback<vehicledetails_res_model>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NotNull Call<vehicledetails_res_model> call, @NotNull Response<vehicledetails_res_model> response) {
                // Only a success status goes on to parse the data; other bodies are told apart by
                // their message below.
                if (response.body() != null && response.body().getStatus().equals("success")) {
                    try {
                        // All flags start as "no" and are only set to "yes" by some vehicle below,
                        // so one vehicle that matches is enough to set a flag.
                        String lic_no_gps = "no";
                        Long l;
                        String lic_no_amc = "no";
                        String lic_amc_warn = "no";
                        String sub_warn = "no";
                        String sub_active_sms = "no";
                        String fail_warn = "no";
                        String show_sub_active_dialog = "no";
                        String licCarId = "";
                        String licVehNum = "";
                        int show_sub_active_dialog_carId = 0;
                        String isLicense = "active";
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        vehicledetails_data_model data = response.body().getData();
                        SharedPreferences.Editor editor = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                        // The reply carries a token that replaces the stored one before anything
                        // else is saved.
                        editor.putString("AuthToken", data.getToken());
                        editor.apply();
                        ArrayList<vehicledetails_output_model> output = data.getOutput();
                        StringBuilder orgphones = new StringBuilder();
                        // Current time in seconds; the licence and AMC expiry strings are parsed
                        // as seconds and compared with it.
                        l = (System.currentTimeMillis() / 1000);
                        String myvehiclesjsonlist;
                        if (output != null) {
                            for (int i = 0; i < output.size(); i++) {

                                // A missing or "halted" subscription is treated as "inactive", so
                                // the equals checks below never see null.
                                if (output.get(i).getSub_status() == null) {
                                    output.get(i).setSub_status("inactive");
                                }
                                if (output.get(i).getSub_status().equals("halted")) {
                                    output.get(i).setSub_status("inactive");
                                }
                                if (output.get(i).getConcern() == null) {
                                    output.get(i).setConcern("no");
                                }
                                // A cancelled subscription always sets the warning; only a vehicle
                                // whose concern is not "yes" also asks for the dialog, and the
                                // last such vehicle gives the car id.
                                if (output.get(i).getSub_status().equals("cancelled")) {
                                    //show Expired dialog
                                    if (!output.get(i).getConcern().equals("yes")) {
                                        //show dialog
                                        sub_warn = "yes";
                                        show_sub_active_dialog = "yes";
                                        show_sub_active_dialog_carId = output.get(i).getCarId();
                                    } else {
                                        sub_warn = "yes";
                                    }
                                }
                                if (output.get(i).getSub_status().equals("active")) {
                                    //premium user
                                    sub_active_sms = "yes";
                                }
                                if (output.get(i).getSub_status().equals("failed")) {
                                    fail_warn = "yes";
                                }
                                //check license and amc
                                if (output.get(i).getLicExp() != null) {
                                    long est1 = Long.parseLong(output.get(i).getLicExp());     //exp
                                    // An active subscription marks the vehicle active whatever its
                                    // licence expiry.
                                    if (output.get(i).getSub_status().equals("active")) {
                                        output.get(i).setStatus("active");
                                    } else if (l < est1) {
                                        // 2505600 seconds is 29 days; a licence expiring in 20
                                        // days (1728000 s) gets "warning" and sets lic_amc_warn.
                                        if ((est1 - l) < 2505600) {           //one month 2505600
                                            output.get(i).setStatus("warning");
                                            lic_amc_warn = "yes";
                                        } else {
                                            output.get(i).setStatus("active");
                                        }
                                        // orgphones gathers the car ids of vehicles with a licence
                                        // that has not expired, or with none, each followed by a
                                        // comma, for example "12,15,".
                                        orgphones.append(output.get(i).getCarId()).append(",");
                                    } else {       //expired
                                        // An expired licence without an active subscription marks
                                        // the vehicle suspended and sets licBlk.
                                        output.get(i).setStatus("suspended");
                                        if (output.get(i).getSub_status() != "active") {
                                            lic_no_gps = "yes";
                                        }
                                    }
                                    // The AMC is only checked for vehicles that are not suspended;
                                    // suspended ones, or those without an AMC date, get "active".
                                    if ((output.get(i).getAmc_exp() != null) && (!output.get(i).getStatus().equals("suspended"))) {
                                        long est2 = Long.parseLong(output.get(i).getAmc_exp());
                                        if ((est2 - l < 2505600) && (est1 > l)) {          //warning msg for amc
                                            output.get(i).setAmc_status("warning");
                                            lic_amc_warn = "yes";
                                        }
                                        // An AMC past its date while the licence is still valid is
                                        // marked expired and sets amcBlk.
                                        if ((l > est2) && (est1 > l)) {  //expired but lic active
                                            output.get(i).setAmc_status("expired");
                                            if (est1 > l) {
                                                lic_no_amc = "yes";
                                            }

                                        } else {
                                            output.get(i).setAmc_status("active");
                                        }
                                    } else {
                                        output.get(i).setAmc_status("active");
                                    }
                                } else {
                                    // Vehicles without a licence date also go into orgphones, and
                                    // the last such vehicle gives licCarId and licVehNum.
                                    licCarId = String.valueOf(output.get(i).getCarId());
                                    licVehNum = output.get(i).getVehicle();
                                    output.get(i).setStatus("na");
                                    output.get(i).setAmc_status("active");
                                    orgphones.append(output.get(i).getCarId()).append(",");
                                    isLicense = "inactive";
                                }
                            }


                            Gson gson = new Gson();
                            // The TypeToken keeps the generic element type, so Gson writes the
                            // list as model objects.
                            Type listType = new TypeToken<ArrayList<vehicledetails_output_model>>() {
                            }.getType();
                            myvehiclesjsonlist = gson.toJson(output, listType);

                            Log.e("HomeDATA", myvehiclesjsonlist + " " + orgphones);

                            String org = orgphones.toString();

                            // Home reads the vehicle list and the flags from these keys in
                            // "IDvalue".
                            editor.putString("myvehicles", myvehiclesjsonlist);
                            editor.putString("orgphones", org);

                            editor.putString("isLicense", isLicense);
                            editor.putString("licCarId", licCarId);
                            editor.putString("licVehNum", licVehNum);
                            editor.putString("licBlk", lic_no_gps);
                            editor.putString("amcBlk", lic_no_amc);
                            editor.putString("lic_amc_warn", lic_amc_warn);
                            editor.putString("sub_warn", sub_warn);
                            editor.putString("sub_active_sms", sub_active_sms);
                            editor.putString("show_sub_active_dialog", show_sub_active_dialog);
                            editor.putInt("show_sub_active_dialog_carId", show_sub_active_dialog_carId);
                            editor.putString("failed_warn", fail_warn);
                            // commit writes synchronously, so the values are on disk before
                            // gologin leaves this screen.
                            editor.commit();
                            // When the list is null nothing is stored and gologin is not called,
                            // so the flow stops here with the dialog already dismissed.
                            gologin();

                        }
                    } catch (Exception e) {
                        // Any failure while processing, such as a non-numeric expiry in parseLong,
                        // dismisses the dialog and ends the flow without a message.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        e.printStackTrace();
                        Log.e("@#Exceptionspla", " " + e);
                    }
                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {

                    // An unauthorized token starts a fresh Signin on top of this one.
                    openSignin();
                } else {
                    // Any other reply shows the timeout dialog; no toast is shown.
                    ferror_model model = new ferror_model();
                    model.setEmail(email);
                    model.setError("account setting failed in Signin");
                    ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(activity, model);
                    serverTimeoutDialog.show();
                    //no toast only retry dialog
                }
            }

            @Override
            public void onFailure(@NotNull Call<vehicledetails_res_model> call, @NotNull Throwable t) {
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());
                ferror_model model = new ferror_model();
                model.setEmail(email);
                model.setError(t.toString());
                ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity, model);
                serverIssueDialog.show();
            }

        });
    }

    public void openSignin() {
        // Starts a new instance without finishing this one.
        startActivity(new Intent(activity, Signin.class));
    }

    /**
     * registerForActivityResult must run before the activity is started, which is why the
     * launchers are field initializers rather than set up in onCreate.
     */
    ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled chooser returns another code and is ignored, leaving the user on
                    // the same page.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // getResult throws ApiException when Google sign-in failed, and a
                            // short error toast is shown.
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            String email = account.getEmail();
                            String name = account.getDisplayName();
                            finalemail = email;
                            finalname = name;

                            Log.e("email", finalemail + " " + finalname);
                            // Signs up with Google's email and name together with finalphone from
                            // the verified OTP, skipping the typed form.
                            finalSignup();
                        } catch (ApiException e) {
                            Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
    );

    ActivityResultLauncher<IntentSenderRequest> phoneNumberHintLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                        // A dismissed picker returns another code and leaves the field empty for
                        // typing.
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                Intent data = result.getData();
                                if (data == null) {
                                    return;
                                }
                                String phoneNumber =
                                        Identity.getSignInClient(activity).getPhoneNumberFromIntent(data);
                                // Keeps the last ten characters, for example "+919876543210"
                                // becomes "9876543210"; a shorter value throws, and the empty
                                // catch ignores it.
                                String temp = phoneNumber.substring(phoneNumber.length() - 10);
                                EditText phone = findViewById(R.id.phone);
                                phone.setText(temp);
                            } catch (Exception e) {
                            }
                        }
                    });

    /**
     * Gets the FCM token and decides from isPremium and the stored adminAppToken list whether to
     * register it and open Home or to show MultiLogIn.
     */
    private void gologin() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // Without a token the method returns, and the user stays on this screen.
                    if (!task.isSuccessful()) {
                        Log.e("Firebasetoken222## ", "getInstanceId failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.e("Firebasetoken2222##", token);
                    fbtoken = token;
                    SharedPreferences prefs1 = getSharedPreferences("IDvalue", MODE_PRIVATE);
                    String adminApp = prefs1.getString("adminAppToken", null);
                    int isPremium = prefs1.getInt("isPremium", 0);

                    Log.e("LoginActivity", "     " + adminApp + "         " + token);
                    // With no stored list the token is registered and Home opens directly.
                    if (adminApp != null && token != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(adminApp);
                            // The length of the "values" array decides the branch below when the
                            // user is not premium.
                            JSONArray jsonArray = jsonObject.getJSONArray("values");
                            // Premium users (1) always register the token and go Home, whatever
                            // the array holds.
                            if (isPremium == 1) {
                                //already premium user use token id
                                TokenSetCall(token);
                                SharedPreferences.Editor storeToken = getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                                storeToken.putString("UserToken", fbtoken);
                                storeToken.apply();
                                goHome();
                            } else if (isPremium == 0 || isPremium == 2 || isPremium == 3) {
                                if (jsonArray.length() == 0) {
                                    //Not premium login and add len 0
                                    TokenSetCall(token);
                                    SharedPreferences.Editor storeToken = getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                                    storeToken.putString("UserToken", fbtoken);
                                    storeToken.commit();
                                    goHome();

                                } else if (jsonArray.length() == 1) {
                                    //one other login exists
                                    MultiLogIn multiLogIn = new MultiLogIn(activity, 2, token);
                                    // The dialog window's background is made transparent, and
                                    // below a touch outside is set not to close it.
                                    Objects.requireNonNull(multiLogIn.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    multiLogIn.setCanceledOnTouchOutside(false);
                                    multiLogIn.show();
                                } else if (jsonArray.length() > 1) {
                                    //more than one other login exists
                                    MultiLogIn multiLogIn = new MultiLogIn(activity, 3, token);
                                    Objects.requireNonNull(multiLogIn.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    multiLogIn.setCanceledOnTouchOutside(false);
                                    multiLogIn.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //admin app is null so add new device id
                        TokenSetCall(token);
                        SharedPreferences.Editor storeToken = getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                        storeToken.putString("UserToken", fbtoken);
                        storeToken.apply();
                        goHome();
                    }

                });

    }

    /**
     * Opens Home and finishes this activity, so Back does not return to sign-in.
     */
    public void goHome() {
        Intent signinIntent;
        signinIntent = new Intent(getBaseContext(), Home.class);
        startActivity(signinIntent);
        finish();
    }

    /**
     * Static, so it holds no reference to the activity and the token request can finish after this
     * screen has closed.
     */
    public static class SetToken extends AsyncTask<String, String, String> {
        JSONObject postData;

        public SetToken(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        /**
         * Posts the JSON map to params[0] and reads the reply; it always returns null, and
         * TokenSetCall does not wait for or read the result.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter dos = new OutputStreamWriter(conn.getOutputStream());
                    dos.write(postData.toString());
                    dos.flush();
                }
                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String a = sb.toString();
                if (a.equals("success")) {

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Registers the FCM token against the stored account key; gologin calls it just before going
     * Home.
     */
    public void TokenSetCall(String token) {
        SharedPreferences prefs2 = getSharedPreferences("IDvalue", MODE_PRIVATE);
        String acckey = prefs2.getString("acckey", "");
        Map<String, String> userTokenData = new HashMap<>();
        userTokenData.put("acckey", acckey);
        userTokenData.put("token", token);
        String set_token_url = getString(R.string.ip) + "updatetoken2";
        // execute with no executor argument runs on AsyncTask's default serial executor.
        new SetToken(userTokenData).execute(set_token_url);
    }

    /**
     * Makes the six OTP boxes behave like one field: typing a digit moves forward and deleting
     * moves back.
     */
    public void setVerifyEditor() {
        EditText sms_otp_box_1 = (EditText) findViewById(R.id.sms_otp_box_1);
        EditText sms_otp_box_2 = (EditText) findViewById(R.id.sms_otp_box_2);
        EditText sms_otp_box_3 = (EditText) findViewById(R.id.sms_otp_box_3);
        EditText sms_otp_box_4 = (EditText) findViewById(R.id.sms_otp_box_4);
        EditText sms_otp_box_5 = (EditText) findViewById(R.id.sms_otp_box_5);
        EditText sms_otp_box_6 = (EditText) findViewById(R.id.sms_otp_box_6);

        sms_otp_box_1.setOnKeyListener((view, keycode, event) -> {
            // Acts when the key is released rather than pressed; delete clears this box and moves
            // focus back one box, and box 1 stays put.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_1.setText("");
                    sms_otp_box_1.requestFocus(); //It moves the pointer to edittxt box1
                }
            }
            // Returning false lets the EditText handle the key as well.
            return false;
        });
        sms_otp_box_2.setOnKeyListener((view, keycode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_2.setText("");
                    sms_otp_box_1.requestFocus();
                }
            }
            return false;
        });
        sms_otp_box_3.setOnKeyListener((view, keycode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_3.setText("");
                    sms_otp_box_2.requestFocus();
                }
            }
            return false;
        });
        sms_otp_box_4.setOnKeyListener((view, keycode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_4.setText("");
                    sms_otp_box_3.requestFocus();
                }
            }
            return false;
        });
        sms_otp_box_5.setOnKeyListener((view, keycode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_5.setText("");
                    sms_otp_box_4.requestFocus();
                }
            }
            return false;
        });
        sms_otp_box_6.setOnKeyListener((view, keycode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (keycode == KeyEvent.KEYCODE_DEL) {
                    sms_otp_box_6.setText("");
                    sms_otp_box_5.requestFocus();
                }
            }
            return false;
        });
        // A length of 1 moves to the next box and 0 moves back; for example, typing 4 into box 3
        // moves focus to box 4, and onOtpReceived's setText calls step through the boxes the same
        // way.
        sms_otp_box_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() == 1) {
                        sms_otp_box_2.requestFocus();
                    } else if (s.length() == 0) {
                        sms_otp_box_1.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        sms_otp_box_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() == 1) {
                        sms_otp_box_3.requestFocus();
                    } else if (s.length() == 0) {
                        sms_otp_box_1.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        sms_otp_box_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() == 1) {
                        sms_otp_box_4.requestFocus();
                    } else if (s.length() == 0) {
                        sms_otp_box_2.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        sms_otp_box_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() == 1) {
                        sms_otp_box_5.requestFocus();
                    } else if (s.length() == 0) {
                        sms_otp_box_3.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        sms_otp_box_5.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() == 1) {
                        sms_otp_box_6.requestFocus();
                    } else if (s.length() == 0) {
                        sms_otp_box_4.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        sms_otp_box_6.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // The last box has nowhere to go forward, so it only moves back when cleared.
                    if (s.length() == 0) {
                        sms_otp_box_5.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Checks the name, then the email, against the same pattern as the password login; only valid
     * input reaches finalSignup.
     */
    private void SubmitDetails() {
        EditText email = findViewById(R.id.editEmail);
        // Locale.ROOT makes the lowercasing independent of the device language.
        String email_s = email.getText().toString().trim().toLowerCase(Locale.ROOT);
        EditText name = findViewById(R.id.editName);
        String name_s = name.getText().toString().trim();
        if (TextUtils.isEmpty(name_s)) {
            name.setError(getString(R.string.signin_usrnmntempty));
        } else if (!(email_s.equals("")) && email_s.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+")) {
            finalemail = email_s;
            finalname = name_s;
            Log.e("email", finalemail + " " + finalname);
            finalSignup();
        } else {
            email.setError(getString(R.string.signin_entrvalmail));
        }

    }

    //signup final call
    private void finalSignup() {
        // Sends finalname, finalemail and finalphone; finalphone is passed for both of the last
        // two parameters of signupCall.
        pDialog.setMessage(getString(R.string.signin_creatingacc));
        pDialog.setCancelable(false);
        pDialog.show();
        APIInterface profileAPI = Retro.getwebClient().create(APIInterface.class);
        Call<signup_model> responseCall = profileAPI.signupCall(finalname, finalemail, finalphone, finalphone);
        responseCall.enqueue(new Callback<signup_model>() {
            @Override
            public void onResponse(Call<signup_model> call, Response<signup_model> response) {
                pDialog.dismiss();
                // After a successful sign-up it logs in by phone, using the number stored in phone
                // during smsContinueAction.
                if (response.body() != null && response.body().getStatus().equals("success")) {
                    Toast.makeText(activity, getString(R.string.signin_signupsuccess), Toast.LENGTH_SHORT).show();
                    //make progressbar visible and login invisible
                    RelativeLayout progress  = findViewById(R.id.messageLog);
                    RelativeLayout login  = findViewById(R.id.reg_login);
                    login.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    callSigninbyOTP();
                } else if (response.body() != null) {
                    Log.e("msg", response.body().getMessage());
                    Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<signup_model> call, Throwable t) {
                pDialog.dismiss();
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                Toast.makeText(activity, getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }

        });
    }

    /**
     * Same threading and HTTP flow as LoginWithOTPAsync, but for the email and password login; it
     * also records the email and the remember-me credentials.
     */
    public class LoginAsync implements Runnable {
        JSONObject postData;
        String url;
        public LoginAsync(Map<String, String> postData, String url) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url = url;
            }
            pDialog.setMessage(getString(R.string.newvehfrg_loading));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String url) {
            String result = null;
            try {
                URL url1 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter dos = new OutputStreamWriter(conn.getOutputStream());
                    dos.write(postData.toString());
                    dos.flush();
                }
                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            }
            String finalResult = result;
            runOnUiThread(() -> onPostExecute(finalResult));
        }

        @SuppressLint("CommitPrefEdits")
        private void onPostExecute(String s) {
            Log.e("##LoginRepl", " " + (s == null ? "empty" : "received"));
            try {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (s != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (Objects.equals(jsonObject.opt("status"), "success")) {
                        JSONObject output = jsonObject.optJSONObject("data");
                        Log.e("output", "onPostExecute1: " + (output != null));
                        String name, adminAppToken;
                        String email, acckey, phone, AuthToken;
                        int isPremium;
                        String subStatus;
                        name = output.optString("name");
                        email = output.optString("email");
                        acckey = output.optString("api_key");
                        phone = output.optString("phone");
                        AuthToken = output.optString("token");
                        isPremium = output.optInt("isPremium");
                        int validity = output.optInt("premiumValidity");
                        String accountType = output.optString("accountType");
                        subStatus = output.optString("sub_status");
                        int coinsInLifeTime = output.getInt("coins");
                        String isCoinsCredited = output.getString("isCoinsCredited");
                        if(subStatus==null){
                            subStatus="inactive";
                        }
                        // Both null and empty account types are stored as "GPS".
                        if(accountType==null){
                            accountType = "GPS";
                        }else if(accountType.equals("")){
                            accountType = "GPS";
                        }
                        adminAppToken = null;
                        // Same premium derivation as the OTP login: active 1, cancelled but still
                        // valid 2, failed 3, expired 0, otherwise the server's value.
                        if(subStatus.equals("active")){
                            isPremium =1;
                        }
                        else if(subStatus.equals("cancelled")&&validity>(System.currentTimeMillis()/1000)){
                            isPremium=2;
                        } else if (subStatus.equals("failed")) {
                            isPremium=3;
                        }else if(validity<(System.currentTimeMillis()/1000)){
                            isPremium =0;
                        }
                        JSONArray adminAppTokenArray = output.optJSONArray("adminAppToken");
                        final SharedPreferences.Editor editor = getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                        editor.putString("UserEmail", email);
                        editor.putString("UserName", name);
                        editor.putString("acckey", acckey);
                        editor.putString("phone", phone);
                        editor.putString("AuthToken", AuthToken);
                        editor.putString("premiumSubStatus", subStatus);
                        editor.putString("accountType", accountType);
                        editor.putInt("coins",coinsInLifeTime);
                        editor.putString("isCoinsCredited",isCoinsCredited);
                        if (adminAppTokenArray == null) {
                            editor.putString("adminAppToken", null);
                        } else {
                            adminAppToken = new Gson().toJson(adminAppTokenArray);
                            editor.putString("adminAppToken", adminAppToken);
                        }
                        editor.putInt("isPremium", isPremium);
                        editor.apply();
                        // Kept in the field so later error reports from accountSetting can include
                        // the email.
                        Signin.this.email = email;
                        // With remember ticked the email and the password from the posted request
                        // are saved in "rem"; otherwise both are blanked, and initComponent reads
                        // them back on the next launch.
                        if (remember.isChecked()) {
                            final SharedPreferences.Editor editor1 = getSharedPreferences("rem", Context.MODE_PRIVATE).edit();
                            editor1.putString("UserEmail", email);
                            editor1.putString("pwd", postData.optString("password"));
                            editor1.apply();
                        } else {
                            final SharedPreferences.Editor editor1 = getSharedPreferences("rem", Context.MODE_PRIVATE).edit();
                            editor1.putString("UserEmail", "");
                            editor1.putString("pwd", "");
                            editor1.apply();
                        }
                        accountSetting();
                    } else {
                        WentWrong w = new WentWrong(Signin.this.activity, getString(R.string.warning_vehi_dialog_alert), getString(R.string.signin_unsuccessful));
                        w.setCancelable(false);
                        w.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ferror_model model = new ferror_model();
                    model.setEmail(email);
                    model.setError(e.toString());
                    Log.e("@@REsponse@@", Objects.requireNonNull(e.getMessage()));
                    ServerIssueDialog serverIssueDialog = new ServerIssueDialog(Signin.this.activity, model);
                    serverIssueDialog.show();
                }
            } else {
                ferror_model model = new ferror_model();
                model.setEmail(email);
                // A null result means the request threw before any reply was read.
                model.setError("log result empty");
                ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(activity, model);
                serverTimeoutDialog.show();
            }

        }

    }

}
