/*
 * Runs a phone-first sign-up screen. The user asks for a code for a ten-digit number. The server's
 * reply carries the code, which is kept with its arrival time and checked on the device against
 * what the user types. Passing that check reveals the name and email section. Submitting a valid
 * name and email sends a sign-up request with the stored phone. On success, a plain HTTP POST
 * signs in by phone, saves the returned account to shared preferences and opens Home. The fields
 * otptext, otp_time and finalphone are set only by a successful code reply, so the code step must
 * come before submitting.
 */
package io.carx.CarX.SignUp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.ContactVerification.otp_model;
import io.carx.CarX.ui.Signup.signup_model;
import io.carx.CarX.ui.termsconditions.TermsConditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Signup extends AppCompatActivity {

    /**
     * Context for the dialogs and toasts raised from network callbacks; onCreate assigns it again
     * to the same instance.
     */
    Activity activity = this;
    /**
     * Code from the last successful reply, empty until then. An empty entry matches it, but
     * otp_time is still 0, so the age check shows the timeout toast instead.
     */
    String otptext = "";
    /**
     * Arrival time of the code in epoch milliseconds, used by Otpverifier to measure its age.
     */
    long otp_time = 0;
    /**
     * finalphone is set only when a code request succeeds; finalname and finalemail are set only
     * when SubmitDetails validates them.
     */
    String finalname, finalemail, finalphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // requireNonNull throws if the theme gives this activity no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        initComponent();
    }

    /**
     * Wires every control to its step. The receive button and the resend row both lead to
     * receiveOtp, so a resend repeats the whole request and restarts the countdown.
     */
    private void initComponent() {
        Button generate_otp_button = findViewById(R.id.buttonReceiveOTP);
        Button verify_otp_button = findViewById(R.id.verifyOTP);
        Button buttonSubmit = findViewById(R.id.buttonSubmit);

        TextView loginlink = findViewById(R.id.loginlink);
        loginlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_login;
                intent_login = new Intent(activity, Signin.class);
                startActivity(intent_login);
            }
        });

        TextView termsLink = findViewById(R.id.terms);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentTermsConditions = new Intent(v.getContext(), TermsConditions.class);
                activity.startActivity(intentTermsConditions);
            }
        });

        generate_otp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveOtp();
            }
        });

        verify_otp_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Otpverifier();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitDetails();
            }
        });

        // This row becomes visible only when a countdown started by Timer finishes.
        LinearLayout smsbtn = findViewById(R.id.smsresendbtn);
        smsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveOtp();
            }
        });

    }



    private void SubmitDetails() {
        EditText emailField = findViewById(R.id.editEmail);
        String email = emailField.getText().toString().trim().toLowerCase(Locale.ROOT);
        EditText nameField = findViewById(R.id.editName);
        String name = nameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameField.setError("User name cannot be empty!");
        } else if (!email.equals("") && email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+")) {
            finalemail = email;
            finalname = name;
            Log.e("email", finalemail + " " + finalname);
            finalSignup();
        } else {
            emailField.setError("Enter valid email address!");
        }
    }

    /**
     * The dialog cannot be cancelled, which blocks a second submit until a callback dismisses it.
     * Both callbacks dismiss it before doing anything else.
     */
    private void finalSignup() {
        final ProgressDialog progressDoalog = new ProgressDialog(activity);
        progressDoalog.setMessage("We are creating your account. Please wait.");
        progressDoalog.setCancelable(false);
        progressDoalog.show();

        APIInterface apii = Retro.getwebClient().create(APIInterface.class);
        // The stored phone number fills both of the last two arguments of the sign-up call.
        apii.signupCall(finalname, finalemail, finalphone, finalphone).enqueue(new Callback<signup_model>() {
            @Override
            public void onResponse(Call<signup_model> call, Response<signup_model> response) {
                progressDoalog.dismiss();
                // Retrofit leaves the body null for responses that were not successful, so these
                // end here with a generic toast.
                if (response.body() == null) {
                    Toast.makeText(Signup.this.activity, "Request failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body().getStatus().equals("success")) {
                    Toast.makeText(Signup.this.activity, "Signup successful", Toast.LENGTH_SHORT).show();
                    // After a successful sign-up the user is signed in by phone straight away,
                    // without entering the code again.
                    callSigninbyOTP();
                } else {
                    Log.e("msg", "" + response.body().getMessage());
                    Toast.makeText(activity, response.body().getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<signup_model> call,
                                  Throwable t) {
                progressDoalog.dismiss();
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                Toast.makeText(Signup.this.activity, "Request failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * The entered text must equal the stored code, and then the code must be younger than 300000
     * ms. A code received at time t passes at t+299999 and times out at t+300000.
     */
    private void Otpverifier() {
        String enterotp = ((EditText) findViewById(R.id.otptext)).getText().toString().trim();
        long now = System.currentTimeMillis();
        long diff = now - otp_time;
        if (enterotp.equals(otptext)) {
            // OTP stays valid for five minutes
            if (diff < 300000) {
                LinearLayout generateotplay = findViewById(R.id.generateotplay);
                LinearLayout verifyotplay = findViewById(R.id.verifyotplay);
                LinearLayout otherdetailslay = findViewById(R.id.otherdetailslay);
                generateotplay.setVisibility(View.GONE);
                verifyotplay.setVisibility(View.GONE);
                otherdetailslay.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(activity, "OTP time out.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "OTP incorrect, please check otp and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The timer is shown and the resend row hidden before the number is validated. The only test
     * is that the trimmed text is exactly ten characters long. A valid number starts the request
     * and a 120 s countdown together, whatever the reply turns out to be.
     */
    private void receiveOtp() {
        TextView tv = findViewById(R.id.smstimer);
        LinearLayout resend = findViewById(R.id.smsresendbtn);
        tv.setVisibility(View.VISIBLE);
        resend.setVisibility(View.GONE);
        EditText numberfield = findViewById(R.id.editPhone);
        String number = numberfield.getText().toString().trim();
        if (!number.equals("") && number.length() == 10) {
            smsContinueAction(number);
            Timer(tv, resend);
        } else {
            numberfield.setError("Invalid phone number.");
        }
    }

    /**
     * Asks the server to send a code to the number. On a "success" status it stores the code and
     * its time, switches to the verify layout and records the number in finalphone. Any other
     * status shows the server's message instead.
     */
    public void smsContinueAction(String number) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Your OTP is on the way");
        progressDialog.setCancelable(false);
        progressDialog.show();

        APIInterface apii = Retro.getwebClient().create(APIInterface.class);
        apii.fetchMobileSignupOtp(number).enqueue(new Callback<otp_model>() {
            @Override
            public void onResponse(Call<otp_model> call, Response<otp_model> response) {
                progressDialog.dismiss();
                Log.e("##Message", String.valueOf(response));
                if (response.body() == null) {
                    Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body().getStatus().equals("success")) {
                    otptext = response.body().getOTP();
                    // This timestamp, not the time of the button press, is what the five-minute
                    // check in Otpverifier measures from.
                    otp_time = System.currentTimeMillis();
                    ((LinearLayout) findViewById(R.id.generateotplay)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.verifyotplay)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.otherdetailslay)).setVisibility(View.GONE);
                    // The number is recorded here only, so finalphone stays null until a code
                    // request succeeds.
                    finalphone = number;
                } else {
                    Log.e("msg", "" + response.body().getMessage());
                    Toast.makeText(activity, response.body().getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<otp_model> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("##Message", t.getMessage().toString());
                Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }


    /**
     * Counts down 120 s with a tick every second. Integer division shows whole seconds, so 119500
     * ms left reads "119 s". At the end the timer text is hidden and the resend row shown. Each
     * call starts a separate timer.
     */
    public void Timer(TextView time, LinearLayout resendlay) {
        new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText("Time Remaining: " + millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                time.setVisibility(View.GONE);
                resendlay.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * The URL is the ip string resource followed by the endpoint name. The body is a JSON object
     * with one key, "phone". This needs finalphone to be set, because toLowerCase is called on it.
     */
    public void callSigninbyOTP() {
        String url = this.getString(R.string.ip) + "signinbyotp2";
        Map<String, String> signparams = new HashMap<>();
        signparams.put("phone", finalphone.toLowerCase());
        (new Signup.LoginWithOTPAsync(signparams)).execute(new String[]{url});
    }

    /**
     * Constructed and executed on the UI thread, so the progress dialog appears before any network
     * work. doInBackground returns the raw response text, or null on error. onPostExecute runs
     * back on the UI thread to act on it.
     */
    public class LoginWithOTPAsync extends AsyncTask<String, String, String> {
        private ArrayList<LatLng> latLngs;
        JSONObject post;
        ProgressDialog dialog;

        /**
         * With null params, no JSON body is written, and the POST goes out empty.
         */
        public LoginWithOTPAsync(Map<String, String> params) {
            if (params != null) {
                this.post = new JSONObject(params);
            }
            this.dialog = new ProgressDialog(Signup.this.activity);
            this.dialog.setMessage("Loading..!");
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The body must be written before connect. Opening the output stream already
                // starts the connection, so the later connect call has no further effect.
                if (this.post != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(this.post.toString());
                    writer.flush();
                }

                connection.connect();
                // HttpURLConnection throws IOException here for error status codes. Such responses
                // therefore return null and lead to the timeout dialog.
                InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                StringBuilder json = new StringBuilder();

                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them.
                // This keeps JSON valid.
                while ((line = buffer.readLine()) != null) {
                    json.append(line);
                }

                String responseStr = json.toString();
                return responseStr;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("##LoginRepl", " " + result);
            try {
                // Dismissal is guarded because the dialog's window may already be gone by the time
                // the result arrives.
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result covers both a network failure and an HTTP error status. Both show the
            // timeout dialog with a fixed error text.
            if (result == null) {
                ferror_model model = new ferror_model();
                model.setEmail("");
                model.setError("otp signup responds null");
                ServerTimeoutDialog customDialogClass = new ServerTimeoutDialog(Signup.this.activity, model);
                customDialogClass.show();
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // Objects.equals makes a missing or non-string status count as failure instead
                    // of throwing.
                    if (Objects.equals(object.opt("status"), "success")) {
                        JSONObject data = object.optJSONObject("data");
                        String name = data.optString("name");
                        String email = data.optString("email");
                        String acckey = data.optString("acckey");
                        String phone = data.optString("phone");
                        String token = data.optString("token");
                        int isPremium = data.optInt("isPremium");
                        int premiumValidity = data.optInt("premiumValidity");
                        String accType = data.optString("accountType");
                        // optString returns an empty string, not null, for a missing key, so an
                        // absent accountType becomes "GPS".
                        if (accType == null || accType.equals("")) {
                            accType = "GPS";
                        }

                        String accessLevel = null;
                        // premium expires once its validity (epoch seconds) has passed
                        isPremium = premiumValidity < System.currentTimeMillis() / 1000L ? 0 : isPremium;
                        // Mode 0 is private mode. commit writes synchronously, so Home can read
                        // these keys as soon as it starts. finish removes the sign-up screen from
                        // the back stack.
                        SharedPreferences.Editor editor = Signup.this.getSharedPreferences("IDvalue", 0).edit();
                        editor.putString("UserEmail", email);
                        editor.putString("UserName", name);
                        editor.putString("acckey", acckey);
                        editor.putString("phone", phone);
                        editor.putString("AuthToken", token);
                        editor.putString("accountType", accType);
                        editor.putInt("isPremium", isPremium);

                        editor.commit();

                        Intent intent = new Intent(Signup.this.getBaseContext(), Home.class);
                        Signup.this.startActivity(intent);
                        Signup.this.finish();
                    } else {
                        // Any status other than "success" shows a dialog that cannot be cancelled,
                        // and the user stays on this screen.
                        WentWrong accessLevel1 = new WentWrong(Signup.this.activity, "Alert", "Login unsuccessful. User not found.");
                        accessLevel1.setCancelable(false);
                        accessLevel1.show();
                    }
                } catch (JSONException e) {
                    // Text that does not parse as JSON shows the server-issue dialog, carrying the
                    // exception text.
                    e.printStackTrace();
                    Log.e("@@REsponse@@", e.getMessage());
                    ferror_model model = new ferror_model();
                    model.setEmail("");
                    model.setError(String.valueOf(e.toString()));
                    ServerIssueDialog customdiag = new ServerIssueDialog(Signup.this.activity, model);
                    customdiag.show();
                }
            }

        }
    }
}
