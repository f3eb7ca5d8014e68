/*
 * Walks a signed-in user through confirming a phone number and an email address with six-digit
 * one-time codes, one card at a time. Stored preferences supply the account key, contact values
 * and auth token. A continue or resend tap asks the server through Retrofit to send a code, keeps
 * the code it returns in a field, and starts a 60-second countdown that holds back the resend
 * control. Verify joins the six boxes and compares them with that kept code. Only on a match is an
 * update posted, the email one through an AsyncTask and the phone one on a single-thread executor.
 * Either result shows on a shared message card for three seconds before the screen moves on.
 */
package io.carx.CarX.ui.ContactVerification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single screen holding both flows; the two cards swap visibility so only one is in front at a
 * time, and the inner request classes reach its views and fields directly.
 */
public class MobileEmailVerifier extends AppCompatActivity {

    /**
     * Filled from preferences in initCompononent; each is an empty string, never null, when its
     * key is missing.
     */
    String emailtxt, acckey, mobiletxt;
    Activity activity;
    /**
     * Sent unchanged as the authorization header by both update requests.
     */
    String token;
    /**
     * Codes from the last fetch that came back with a body; null until then, so a verify tap
     * before the reply arrives fails the comparison. A later resend overwrites the value once its
     * own reply lands.
     */
    String smsotp,emailotp;
    /**
     * Shared result banner used by both update requests; its icon and text are set before it is
     * made visible.
     */
    CardView messagecard;
    ImageView messageicon;
    TextView messagetext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_email_verifier);
        // requireNonNull throws if the theme supplies no action bar, instead of going on without
        // one.
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Kept so callbacks and the inner classes can use the activity as their context.
        activity = this;
        Tools.getInternetState(this);
        // Must run after setContentView, because it looks up every view by id.
        initCompononent();

    }


    /**
     * Reads the stored account data, binds each button to its step and wires the code boxes. It is
     * the only place listeners are attached, so it must run once after the layout is set.
     */
    public void initCompononent(){
        SharedPreferences shared = activity.getSharedPreferences("IDvalue", Activity.MODE_PRIVATE);
        emailtxt = shared.getString("UserEmail","");
        acckey = shared.getString("acckey","");
        mobiletxt = shared.getString("phone","");
        token = shared.getString("AuthToken","");

        ImageButton closebtn = (ImageButton) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(view -> onBackPressed());


        LinearLayout sendsmslay = findViewById(R.id.sendsms);
        LinearLayout sendemaillay = findViewById(R.id.sendemail);
        CardView mobilecard = findViewById(R.id.mobilecard);
        CardView emailcard = findViewById(R.id.emailcard);
        EditText mobileText = findViewById(R.id.mobile);
        EditText emailtext = findViewById(R.id.email);

        mobileText.setText(mobiletxt);
        emailtext.setText(emailtxt);
        // The email field is locked so the code goes to the stored address; only the not-me button
        // can change it, and that button can only clear it.
        emailtext.setEnabled(false);

        Button smscontinuebtn = findViewById(R.id.smscontinuebtn);
        Button emailcontinuebtn = findViewById(R.id.emailcontinuebtn);
        TextView smsnotmebtn = findViewById(R.id.smsnotmebtn);
        TextView emailnotmebtn = findViewById(R.id.emailnotmebtn);
        TextView skipemail = findViewById(R.id.skiptoemail);
        TextView skipsms = findViewById(R.id.skiptosms);

        LinearLayout verifysmslay = findViewById(R.id.verifysms);
        LinearLayout verifyemaillay = findViewById(R.id.verifyemail);
        Button smsverifybtn = findViewById(R.id.smsverifybtn);
        Button emailverifybtn = findViewById(R.id.emailverifybtn);
        LinearLayout smsresendbtn = findViewById(R.id.smsresendbtn);
        LinearLayout emailresendbtn = findViewById(R.id.emailresendbtn);
        TextView smstimertxt = findViewById(R.id.smstimer);
        TextView emailtimertxt = findViewById(R.id.emailtimer);

        messagecard = findViewById(R.id.messagecard);
        messageicon = findViewById(R.id.messageicon);
        messagetext = findViewById(R.id.messagetext);


        // Switches to the email card at its send step and hides any half-finished code entry
        // there.
        skipemail.setOnClickListener(v -> {
            mobilecard.setVisibility(View.GONE);
            emailcard.setVisibility(View.VISIBLE);
            verifyemaillay.setVisibility(View.GONE);
            sendemaillay.setVisibility(View.VISIBLE);

        });

        // Mirror of the email skip: brings back the phone card at its send step.
        skipsms.setOnClickListener(v -> {

            emailcard.setVisibility(View.GONE);
            mobilecard.setVisibility(View.VISIBLE);
            verifysmslay.setVisibility(View.GONE);
            sendsmslay.setVisibility(View.VISIBLE);

        });
        // The layout flips to code entry and the timer starts at once, without waiting for the
        // fetch. The code field is filled later by the callback. A failed fetch still leaves the
        // user on the entry step, with only the toast and dialog shown.
        smscontinuebtn.setOnClickListener(v -> {
            smsContinueAction(mobileText.getText().toString().trim());
            sendsmslay.setVisibility(View.GONE);
            verifysmslay.setVisibility(View.VISIBLE);
            Timer(smstimertxt,smsresendbtn);

        });
        emailcontinuebtn.setOnClickListener(v -> {
            emailContinueAction(emailtext.getText().toString().trim());
            sendemaillay.setVisibility(View.GONE);
            verifyemaillay.setVisibility(View.VISIBLE);
            Timer(emailtimertxt,emailresendbtn);

        });

        // After clearing, a later continue or resend passes an empty string to the fetch call.
        smsnotmebtn.setOnClickListener(view -> mobileText.setText(""));
        emailnotmebtn.setOnClickListener(view -> emailtext.setText(""));

        smsverifybtn.setOnClickListener(v -> {
            verifyMobile(mobileText.getText().toString().trim());
        });
        emailverifybtn.setOnClickListener(v -> {
            verifyEmail(emailtext.getText().toString().trim());
        });
// Resend hides itself and shows the countdown before fetching again, so it stays out of reach
// until the new timer finishes.
@SuppressLint("SetTextI18n") LinearLayout.OnClickListener smsResendListener = view -> {
                smsresendbtn.setVisibility(View.GONE);
                smstimertxt.setVisibility(View.VISIBLE);
                smsContinueAction(mobileText.getText().toString().trim());
                Timer(smstimertxt,smsresendbtn);
            };

            @SuppressLint("SetTextI18n") LinearLayout.OnClickListener emailResendListener = view -> {
                emailresendbtn.setVisibility(View.GONE);
                emailtimertxt.setVisibility(View.VISIBLE);
                emailContinueAction(emailtext.getText().toString().trim());
                Timer(emailtimertxt,emailresendbtn);
            };

            smsresendbtn.setOnClickListener(smsResendListener);
            emailresendbtn.setOnClickListener(emailResendListener);

            // Focus chaining is set up once here for both sets of code boxes.
            setVerifyEditor();
            

    }

    /**
     * Joins the six email code boxes in order and posts the address as verified only when the
     * joined text equals the last fetched code. For example, boxes 1,2,3,4,5,6 give "123456". The
     * argument is the email field's text, and that is what goes to the server.
     */
    private void verifyEmail(String emailtext) {
        EditText otpetbox1 = findViewById(R.id.email_otp_box_1);
        EditText otpetbox2 = findViewById(R.id.email_otp_box_2);
        EditText otpetbox3 = findViewById(R.id.email_otp_box_3);
        EditText otpetbox4 = findViewById(R.id.email_otp_box_4);
        EditText otpetbox5 = findViewById(R.id.email_otp_box_5);
        EditText otpetbox6 = findViewById(R.id.email_otp_box_6);

        String otp =  otpetbox1.getText().toString().trim()+
                otpetbox2.getText().toString().trim()+
                otpetbox3.getText().toString().trim()+
                otpetbox4.getText().toString().trim()+
                otpetbox5.getText().toString().trim()+
                otpetbox6.getText().toString().trim();

        // String.equals with a null argument is false, so a verify before the fetch reply shows
        // the incorrect-code toast instead of throwing.
        if (otp.equals(emailotp)){

            Map<String, String> postData = new HashMap<>();
            postData.put("acckey", acckey);
            postData.put("email", emailtext);
            // State 1 goes with the account key to the updatemail endpoint, whose address is the
            // base string resource plus that path.
            postData.put("state", "1");

            String url = activity.getString(R.string.ip)+"updatemail";
            // The reply is handled on the main thread in onPostExecute.
            new updateEmail(postData).execute(url);
        }else {
            Toast.makeText(activity, getString(R.string.mobemlverifi_otpincorrect), Toast.LENGTH_SHORT).show();
        }
        
    }

    /**
     * Same code check as verifyEmail, using the SMS boxes and smsotp. On a match it sends the
     * typed phone together with the stored email, not the email field.
     */
    private void verifyMobile(String mobiletext) {
        EditText otpetbox1 = findViewById(R.id.sms_otp_box_1);
        EditText otpetbox2 = findViewById(R.id.sms_otp_box_2);
        EditText otpetbox3 = findViewById(R.id.sms_otp_box_3);
        EditText otpetbox4 = findViewById(R.id.sms_otp_box_4);
        EditText otpetbox5 = findViewById(R.id.sms_otp_box_5);
        EditText otpetbox6 = findViewById(R.id.sms_otp_box_6);

        String otp =  otpetbox1.getText().toString().trim()+
                otpetbox2.getText().toString().trim()+
                otpetbox3.getText().toString().trim()+
                otpetbox4.getText().toString().trim()+
                otpetbox5.getText().toString().trim()+
                otpetbox6.getText().toString().trim();

        if (otp.equals(smsotp)){


            Map<String, String> postData = new HashMap<>();
            postData.put("acckey", acckey);
            postData.put("phone", mobiletext);
            postData.put("email", emailtxt);
            postData.put("state", "1");

            String url = activity.getString(R.string.ip)+"updatemobile";
            // A new single-thread executor is made for each tap; updateMobile posts its own result
            // back to the UI thread.
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(new updateMobile(postData,token,emailtxt,activity,url));
        }else {
            Toast.makeText(activity, getString(R.string.mobemlverifi_otpincorrect), Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * Counts down 60 seconds in one-second ticks, showing the whole seconds left, then swaps the
     * countdown text for the resend control. Each call starts an independent timer, and nothing
     * here cancels one that is already running.
     */
    public void Timer(TextView secBtn,LinearLayout reSendBtn){
        new CountDownTimer(60000,1000) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisecondsUntilDone) {
                // Integer division truncates, so 42700 ms left shows as "42 s".
                secBtn.setText(millisecondsUntilDone / 1000 + " s");

            }

            @Override
            public void onFinish() {
                secBtn.setVisibility(View.GONE);
                reSendBtn.setVisibility(View.VISIBLE);

            }
        }.start();
    }
    
    
    
    /**
     * Chains each set of six single-character boxes so focus moves forward when a box gets exactly
     * one character and moves back when it changes to any other length. Typing 1, 2, 3 walks focus
     * from box one to box four. Clearing box three sends focus to box two.
     */
    public void setVerifyEditor(){


        EditText otpetbox1 = findViewById(R.id.sms_otp_box_1);
        EditText otpetbox2 = findViewById(R.id.sms_otp_box_2);
        EditText otpetbox3 = findViewById(R.id.sms_otp_box_3);
        EditText otpetbox4 = findViewById(R.id.sms_otp_box_4);
        EditText otpetbox5 = findViewById(R.id.sms_otp_box_5);
        EditText otpetbox6 = findViewById(R.id.sms_otp_box_6);

        otpetbox1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    // Any length other than one keeps focus on the first box, since there is no
                    // box before it.
                    if(editable.length() == 1) {
                        otpetbox2.requestFocus();
                    } else {
                        otpetbox1.requestFocus();
                    }
                }

            }
        });
        otpetbox2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    // Any length other than one, such as a cleared box, sends focus back to the
                    // previous box.
                    if(editable.length() == 1) {
                        otpetbox3.requestFocus();
                    } else {
                        otpetbox1.requestFocus();
                    }
                }

            }
        });
        otpetbox3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpetbox4.requestFocus();
                    } else {
                        otpetbox2.requestFocus();
                    }
                }

            }
        });
        otpetbox4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpetbox5.requestFocus();
                    } else {
                        otpetbox3.requestFocus();
                    }
                }

            }
        });
        otpetbox5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpetbox6.requestFocus();
                    } else {
                        otpetbox4.requestFocus();
                    }
                }

            }
        });
        otpetbox6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    // The last box has no next box, so filling it keeps focus there; only emptying
                    // it moves back to box five.
                    if(editable.length() == 0) {
                        otpetbox5.requestFocus();
                    }
                }

            }
        });

        //EMAIL VERIFICATION EDITOR BOX

        EditText otpeb1 = findViewById(R.id.email_otp_box_1);
        EditText otpeb2 = findViewById(R.id.email_otp_box_2);
        EditText otpeb3 = findViewById(R.id.email_otp_box_3);
        EditText otpeb4 = findViewById(R.id.email_otp_box_4);
        EditText otpeb5 = findViewById(R.id.email_otp_box_5);
        EditText otpeb6 = findViewById(R.id.email_otp_box_6);

        // Same forward and backward focus chain as the SMS boxes, applied to the email code boxes.
        otpeb1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpeb2.requestFocus();
                    } else {
                        otpeb1.requestFocus();
                    }
                }

            }
        });
        otpeb2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpeb3.requestFocus();
                    } else {
                        otpeb1.requestFocus();
                    }
                }

            }
        });
        otpeb3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpeb4.requestFocus();
                    } else {
                        otpeb2.requestFocus();
                    }
                }

            }
        });
        otpeb4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpeb5.requestFocus();
                    } else {
                        otpeb3.requestFocus();
                    }
                }

            }
        });
        otpeb5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    if(editable.length() == 1) {
                        otpeb6.requestFocus();
                    } else {
                        otpeb4.requestFocus();
                    }
                }

            }
        });
        otpeb6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    // As with the SMS set, the last box only moves focus back when emptied.
                    if(editable.length() == 0) {
                        otpeb5.requestFocus();
                    }
                }

            }
        });
        
    }


    /**
     * Asks the server for an email code and stores the returned code in emailotp when a body
     * arrives. A response without a body leaves the earlier value in place; Retrofit gives a null
     * body for a non-success HTTP status.
     */
    public void emailContinueAction(String emailid){
        APIInterface service = Retro.getwebClient().create(APIInterface.class);
        Call<otp_model> call = service.fetchEmailOtp(emailid);

        call.enqueue(new Callback<otp_model>() {
            @Override
            public void onResponse(Call<otp_model> call, Response<otp_model> response) {
                if (response.body() != null) {
                    Log.e("##Message", response.body().getMessage());
                    emailotp = response.body().getOTP();

                }

            }
            @Override
            public void onFailure(Call<otp_model> call, Throwable t) {
                // A network or conversion failure shows a toast and a server issue dialog built
                // from the address and the error text.
                Log.e("##Message", String.valueOf(t.getMessage()));
                Toast.makeText(activity,getString(R.string.immob_reqfail),Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                ferror_model etx = new ferror_model();
                etx.setEmail(emailid);
                etx.setError(t.toString());
                ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity,etx);
                serverIssueDialog.show();
            }
        });
    }
    
    /**
     * Phone version of the code fetch; a reply with a body overwrites smsotp, which verifyMobile
     * then compares against.
     */
    public void smsContinueAction(String phone){
        APIInterface service = Retro.getwebClient().create(APIInterface.class);
        Call<otp_model> call = service.fetchMobileOtp(phone);
        call.enqueue(new Callback<otp_model>() {
            @Override
            public void onResponse(Call<otp_model> call, Response<otp_model> response) {
                Log.e("##Message", String.valueOf(response));
                if (response.body() != null) {
                    smsotp = response.body().getOTP();
                }

            }
            @Override
            public void onFailure(Call<otp_model> call, Throwable t) {
                Log.e("##Message", String.valueOf(t.getMessage()));
                Toast.makeText(activity,getString(R.string.immob_reqfail),Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                ferror_model etx = new ferror_model();
                // The error record carries the stored email, not the phone, as the user
                // identifier.
                etx.setEmail(emailtxt);
                etx.setError(t.toString());
                ServerIssueDialog serverIssueDialog = new ServerIssueDialog(activity, etx);
                serverIssueDialog.show();
            }
        });
    }



    /**
     * Posts the email update as JSON on an AsyncTask and turns the server reply into the success
     * or failure banner. As an inner class it uses the activity's token and views directly.
     */
    public class updateEmail extends AsyncTask<String, String, String> {
        JSONObject postData;



        /**
         * A null map leaves postData null, and then no request body is written.
         */
        public updateEmail(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token );

                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    // The body is written before connect because getOutputStream opens the
                    // connection itself; the later connect call then has no effect.
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                StringBuilder sb = new StringBuilder();
                conn.connect();
                // HttpURLConnection throws here for an error status, so any non-2xx reply ends in
                // the catch and returns null.
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());

                BufferedReader br = new BufferedReader(streamReader);
                String line = null;
                // Lines are joined without separators, which is enough for the JSON parse that
                // follows.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String results) {
            Log.e("Result", "This is result " + results);
            try {
                // Success needs a parsable object whose status value is exactly the string
                // success. An empty or null reply, another status, or invalid JSON all give the
                // failure banner.
                if (results != null && !results.equals("")) {
                    JSONObject resultObject = new JSONObject(results);
                    if ( Objects.equals(resultObject.opt("status"), "success")) {
                        JSONObject profileObj = resultObject.optJSONObject("data");

                        messageicon.setImageResource(R.drawable.check_mark);
                        messagetext.setText(getString(R.string.mobemlverifi_mailverifisuccess));

                    }else{
                        messageicon.setImageResource(R.drawable.cancel);
                        messagetext.setText(getString(R.string.mobemlverifi_mailverififail));

                    }
                    showMessage();
                }else{

                    messageicon.setImageResource(R.drawable.cancel);
                    messagetext.setText(getString(R.string.mobemlverifi_mailverififail));
                    showMessage();
                    Log.d("MMM", "No output");
                }

            } catch (JSONException e) {
                e.printStackTrace();

                messageicon.setImageResource(R.drawable.cancel);
                messagetext.setText(getString(R.string.mobemlverifi_mailverififail));
                showMessage();
            }
        }

        /**
         * Replaces the email card with the banner, then after three seconds leaves the screen
         * through the back action.
         */
        public void showMessage(){
            CardView emailcard = findViewById(R.id.emailcard);
            emailcard.setVisibility(View.GONE);

            messagecard.setVisibility(View.VISIBLE);
            new CountDownTimer(3000,1000) {

                @Override
                public void onTick(long millisecondsUntilDone) {

                }

                @Override
                public void onFinish() {
                    try{
                        activity.onBackPressed();
                    }catch (Exception e){
                        Log.e("exception",Objects.requireNonNull(e.getMessage()));
                    }
                }
            }.start();
        }

    }

    /**
     * Runnable that posts the phone update off the main thread. It carries its own copies of
     * token, activity and email but still uses the outer activity's views for the banner.
     */
    public class updateMobile implements Runnable {
        private final Map<String, String> postData;
        private final Activity activity;
        private final String token;
        private final String baseurl;
        private final String emailtxt;

        public updateMobile(Map<String, String> postData, String token, String emailtxt, Activity activity, String url) {
            this.postData = postData;
            this.token = token;
            this.baseurl = url;
            this.emailtxt = emailtxt;
            this.activity = activity;
        }

        @Override
        public void run() {
            String result = null;
            try {
                Log.e("mobileVerifier##", "   here  ");
                URL url = new URL(baseurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token );
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(new JSONObject(postData).toString());
                    writer.flush();
                }

                conn.connect();
                // Only HTTP 200 is read; any other status leaves result null, and handleResult
                // shows that as failure.
                int HttpResult = conn.getResponseCode();

                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                    Log.e("updatemobile data", "Received content: " + result);
                }
            } catch (Exception e) {
                // On an exception the timeout dialog is posted, and execution still falls through
                // to handleResult with a null result, so the failure banner appears as well.
                e.printStackTrace();
                ferror_model etx = new ferror_model();
                etx.setEmail(emailtxt);
                etx.setError(e.toString());
                activity.runOnUiThread(() -> new ServerTimeoutDialog(activity,etx).show());
            }

            // Copied to a final local because the lambda can capture only effectively final
            // values, and result is reassigned inside the try.
            String finalResult = result;
            // View changes must happen on the UI thread, so result handling is posted there.
            activity.runOnUiThread(() -> handleResult(finalResult));
        }

        private void handleResult(String result) {
            Log.e("Result", "This is result " + result);
            try {
                // Same success rule as the email update: a non-empty, parsable reply whose status
                // is exactly success.
                if (result != null && !result.equals("")) {
                    JSONObject resultObject = new JSONObject(result);
                    if ( Objects.equals(resultObject.opt("status"), "success")) {
                        JSONObject profileObj = resultObject.optJSONObject("data");

                        messageicon.setImageResource(R.drawable.check_mark);
                        messagetext.setText(getString(R.string.mobemlverifi_noverifisuccess));

                    }else{
                        messageicon.setImageResource(R.drawable.cancel);
                        messagetext.setText(getString(R.string.mobemlverifi_noverififail));

                    }
                    showMessage();
                }else{

                    messageicon.setImageResource(R.drawable.cancel);
                    messagetext.setText(getString(R.string.mobemlverifi_noverififail));
                    showMessage();
                    Log.d("MMM", "No output");
                }

            } catch (JSONException e) {
                e.printStackTrace();

                messageicon.setImageResource(R.drawable.cancel);
                messagetext.setText(getString(R.string.mobemlverifi_noverififail));
                showMessage();
            }
        }

        /**
         * Hides the phone card and shows the banner. After three seconds it brings up the email
         * card at its send step, so the user can go on to the email code.
         */
        public void showMessage(){
            CardView emailcard = findViewById(R.id.emailcard);
            CardView mobilecard = findViewById(R.id.mobilecard);
            LinearLayout sendemaillay = findViewById(R.id.sendemail);
            LinearLayout verifyemaillay = findViewById(R.id.verifyemail);

            mobilecard.setVisibility(View.GONE);
            messagecard.setVisibility(View.VISIBLE);
            new CountDownTimer(3000,1000) {

                @Override
                public void onTick(long millisecondsUntilDone) {

                }

                @Override
                public void onFinish() {

                    mobilecard.setVisibility(View.GONE);
                    emailcard.setVisibility(View.VISIBLE);
                    verifyemaillay.setVisibility(View.GONE);
                    sendemaillay.setVisibility(View.VISIBLE);
                }
            }.start();
        }

    }
}
