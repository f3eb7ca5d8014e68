/*
 * Drives a two-step account registration screen. The user first picks Google or email as the
 * sign-up type. The chosen address is then checked against the server by CheckEmailTask, whether
 * it comes from the Google account picker (connectGoogle, onActivityResult, handleSignInResult) or
 * from the typed field (connectEmail). When the server reports the address as unused, the details
 * form opens with the email locked, and the signup button validates the fields and posts them with
 * SignupTask. On success SignupTask fires SaveReferral through createReferrerInfo if a referral
 * code was entered, saves the email to preferences and moves to Signin; logstatus and signupMode
 * are shared by every handler and task.
 */
package io.carx.CarX.ui.Signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {

    public Activity activity;
    /**
     * logstatus is true from a valid submit until SignupTask reports a failure, so repeated taps
     * on the signup button do nothing while a request is pending. statepass records whether the
     * password is currently shown in plain text. signupMode starts true, meaning the Google type,
     * and only the type cards in signuptypeselector change it.
     */
    private boolean logstatus, statepass, signupMode = true;
    /**
     * temail holds the lowercased submitted email, which is saved to preferences on success; tpass
     * holds the submitted password. referid is the referral code prefilled from the "refer"
     * preferences.
     */
    private String TAG = "SINGNUP", tpass, temail, referid;
    private Context context;
    FirebaseUser firebaseUser;

    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    private static final int REQ_ONE_TAP = 2;
    /**
     * Request code that onActivityResult matches to send the Google account picker result on to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_signup);
        getSupportActionBar().hide();

        logstatus = false;
        statepass = false;

        // Both fields point at this instance; the inner task classes use them to build their
        // dialogs, toasts and layout lookups.
        activity = this;
        context = this;

        Tools.getInternetState(activity);

        initComponent();
    }

    private void initComponent() {

        // A referral code stored under "referby" in the "refer" preferences prefills the referral
        // field, which starts empty when none is stored. Whatever the field holds at submit time
        // is sent as "referral".
        SharedPreferences prefsref = getSharedPreferences("refer", Context.MODE_PRIVATE);
        referid = prefsref.getString("referby", "");
        Log.e("ayyay","  "+referid);
        EditText referral = findViewById(R.id.referral);
        referral.setText(referid);

        // Wires the type cards first. Their clicks set signupMode, which the signup handler below
        // reads at click time, not at setup.
        signuptypeselector();
        EditText username = findViewById(R.id.username);
        EditText useremail = findViewById(R.id.useremail);
        EditText phoneno = findViewById(R.id.userphone);
        EditText userpass = findViewById(R.id.userpassword);
        EditText cnfmpass = findViewById(R.id.confirmpassword);
        CheckBox agreemnt = findViewById(R.id.agreemnt);
        Button email_signup_btn = findViewById(R.id.signupbutton);
        email_signup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onclick");
                // Every field is read and trimmed at click time, so leading or trailing spaces in
                // the password are dropped before both the length check and the request.
                String strusername = username.getText().toString().trim();
                String stremail = useremail.getText().toString().trim();
                String strphone = phoneno.getText().toString().trim();
                String strpass = userpass.getText().toString().trim();
                String strcnfmpass = cnfmpass.getText().toString().trim();
                String uref = referral.getText().toString().trim();
                boolean agree = agreemnt.isChecked();

                // While a request is pending, logstatus is true and the click is ignored. It
                // returns to false only when SignupTask reports a failure or gets no usable reply,
                // because success finishes the activity.
                if (logstatus == false) {
                    // signupMode false is the email type. Besides the shared checks, it requires
                    // the confirm field to match the password and sends that value as "confirm".
                    if (!signupMode) {
                        /* Registration using email and password*/
                        if (TextUtils.isEmpty(strusername)) {
                            username.setError("Username cannot be empty!");
                        } else if (TextUtils.isEmpty(stremail)) {
                            useremail.setError("User email cannot be empty!");
                        } else if (!stremail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                            useremail.setError("Enter valid email address!");
                        } else if (TextUtils.isEmpty(strphone)) {
                            phoneno.setError("User phone no cannot be empty!");
                        }
                        else if (strphone.length() < 9) {
                            phoneno.setError("Incorrect phone no");

                        }
                        else if (TextUtils.isEmpty(strpass)) {
                            userpass.setError("Password cannot be empty!");
                        } else if (strpass.length() < 6) {
                            userpass.setError("Password too small!");
                        } else if (TextUtils.isEmpty(strcnfmpass)) {
                            cnfmpass.setError("Confirm your password!");
                        } else if (!strpass.equals(strcnfmpass)) {
                            cnfmpass.setError("Passwords are not matching!");
                        }  else if (!agree) {
                            agreemnt.setError("Agree terms here!");
                        } else {
                            // Set before the request starts, so later taps are ignored until
                            // SignupTask finishes.
                            logstatus = true;
                            // The email is lowercased both for temail and in the request body, so
                            // the address saved on success matches the one sent to the server.
                            temail = stremail.toLowerCase();
                            tpass = strpass;
                            Map<String, String> postData = new HashMap<String, String>();
                            postData.put("name", strusername);
                            postData.put("email", stremail.toLowerCase());
                            postData.put("password", strpass);
                            postData.put("confirm", strcnfmpass);
                            postData.put("phone", strphone);
                            postData.put("referral", uref);
                            // SignupTask turns this map into a JSON object and posts it; any
                            // navigation happens only in its onPostExecute.
                            new SignupTask(postData).execute("https://signup-service.example/app/register"); // call API for new user registration
                        }
                    } else if (signupMode) {
                        /* Registration using Google */
                        if (TextUtils.isEmpty(strusername)) {
                            username.setError("Username cannot be empty!");
                        } else if (TextUtils.isEmpty(stremail)) {
                            useremail.setError("User email cannot be empty!");
                        } else if (!stremail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                            useremail.setError("Enter valid email address!");
                        } else if (TextUtils.isEmpty(strphone)) {
                            phoneno.setError("User phone no cannot be empty!");
                        }
                        else if (strphone.length() < 9) {
                            phoneno.setError("Incorrect phone no");

                        }
                        else if (TextUtils.isEmpty(strpass)) {
                            userpass.setError("Password cannot be empty!");
                        } else if (strpass.length() < 6) {
                            userpass.setError("Password too small!");
                        }  else if (!agree) {
                            agreemnt.setError("Agree terms here!");
                        } else {
                            logstatus = true;
                            temail = stremail.toLowerCase();
                            tpass = strpass;
                            Map<String, String> postData = new HashMap<>();
                            postData.put("name", strusername);
                            postData.put("email", stremail.toLowerCase());
                            postData.put("phone", strphone);
                            postData.put("password", strpass);
                            postData.put("referral", uref);
                            // Same endpoint as the email branch; the two request bodies differ
                            // only by the "confirm" key.
                            new SignupTask(postData).execute("https://signup-service.example/app/register"); // call API for new gmail user registration
                        }
                    }
                }
            }
        });

        /* google sign in usermail - Checking email existence */
        Button googleconnectbtn = findViewById(R.id.googleconnectbtn);
        googleconnectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Google account picker; its result comes back through onActivityResult.
                connectGoogle();
            }
        });

        /* manual email sign in usermail - Checking email existence */
        Button manual_email_connectbtn = findViewById(R.id.emailconnectbtn);
        EditText email = findViewById(R.id.email);
        // A typed email goes through the same empty and pattern checks as the signup form before
        // the existence check is requested.
        manual_email_connectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String manual_email = email.getText().toString().trim();
                Log.e("AEMAIL", " " + manual_email);
                if (TextUtils.isEmpty(manual_email)) {
                    email.setError("Enter email first");
                } else {
                    if (!manual_email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                        email.setError("Enter valid email address!");
                    } else {
                        connectEmail(manual_email);
                    }
                }
            }
        });

        TextView toSignin = findViewById(R.id.sign_in);
        toSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Signin without finishing this screen, so pressing back returns here.
                Intent intent = new Intent(Signup.this, Signin.class);
                startActivity(intent);
            }
        });

        /*Showpass */

        ImageView showpass = findViewById(R.id.showpass);
        showpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only the password field; the confirm field stays masked. statepass keeps
                // the icon and the transformation in step with each other.
                if (statepass == false) {
                    statepass = true;
                    showpass.setImageResource(R.drawable.ic_baseline_visibility_24);
                    userpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    statepass = false;
                    showpass.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                    userpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }


    /**
     * Called from SignupTask after a successful registration with a non-empty referral. The time
     * field is the current Unix time in whole seconds: for example, 12345678 ms becomes "12345".
     * The request path is the ip string resource followed directly by "savereferral", with no
     * separator added.
     */
    private void createReferrerInfo(String temail, String signuprefid) {
        Map<String, String> referData = new HashMap<String, String>();
        referData.put("email", temail);
        referData.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        referData.put("referral", signuprefid);
        String server2_url = getString(R.string.ip) + "savereferral";
        new SaveReferral(referData).execute(server2_url); // store the referral of the newly registered user
    }

    /* Gmail check email , if exist or not*/
    private void connectEmail(String existemail) {
        // API call to check whether email exists in the server or not
        Map<String, String> postData = new HashMap<>();
        // Same endpoint and body shape as the Google path in handleSignInResult. The email is
        // lowercased so the check matches the lowercased address that is later registered.
        String server2_url = getString(R.string.ip) + "checkemail";
        postData.put("email", existemail.toLowerCase());
        // CheckEmailTask shows its progress dialog from its constructor, so the dialog appears as
        // soon as this line runs.
        new CheckEmailTask(postData).execute(server2_url); // calling API
    }

    private void connectGoogle() {
        GoogleSignInClient googleSignInClient;
        GoogleSignInOptions gso;
        // Requests the email address on top of the default sign-in, because handleSignInResult
        // needs it for the existence check.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Signing out first clears the cached account, so the picker offers a choice instead of
        // reusing the previous account.
        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. A cancelled picker still reaches handleSignInResult,
        // where the task fails with ApiException.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException. The exception is only logged
            // and the screen stays as it is, so the user can try again.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String gname = account.getDisplayName();
            String gemail = account.getEmail();
            Log.e("ACCOUNT", " " + gname + " " + gemail);
            // Without an email there is nothing to check, so nothing happens; the display name is
            // only logged.
            if (account.getEmail() != null) {
                Map<String, String> postData = new HashMap<>();
                String server2_url = getString(R.string.ip) + "checkemail";
                postData.put("email", gemail.toLowerCase());
                new CheckEmailTask(postData).execute(server2_url); //calling API
            }
        } catch (ApiException e) {
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The two cards act as a toggle. The selected card gets the accent colour and elevation 5 and
     * its layout is shown; the other card is flattened and its layout hidden. Only signupMode
     * carries the choice to the other handlers.
     */
    private void signuptypeselector() {
        CardView typeemail = findViewById(R.id.typemail);
        CardView typegoogle = findViewById(R.id.typegoogle);
        LinearLayout googlesignup = findViewById(R.id.googlesignup);
        LinearLayout emailsignup = findViewById(R.id.emailsignup);
        typeemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupMode = false;
                typegoogle.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                typegoogle.setCardElevation(0);
                googlesignup.setVisibility(View.GONE);
                typeemail.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.indigo_A700));
                typeemail.setCardElevation(5);
                emailsignup.setVisibility(View.VISIBLE);
            }
        });
        typegoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupMode = true;
                typeemail.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                typeemail.setCardElevation(0);
                emailsignup.setVisibility(View.GONE);
                typegoogle.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.indigo_A700));
                typegoogle.setCardElevation(5);
                googlesignup.setVisibility(View.VISIBLE);
            }
        });
    }
    public void getretrodata(String username,String useremail,String phoneno,
                             String userpass,String cnfmpass){
        APIInterface apii = Retro.getwebClient().create(APIInterface.class);

    }

    /**
     * Posts the registration body as JSON on a background thread. Back on the main thread it
     * either moves on to Signin or resets logstatus and shows an error dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class SignupTask extends AsyncTask<String, String, String> {
        JSONObject postData;
        /**
         * Created with the activity context when the task is constructed, shown in onPreExecute
         * and dismissed first thing in onPostExecute.
         */
        final ProgressDialog dialog = new ProgressDialog(context);

        /**
         * Every caller in this class passes a map that holds "email" and "referral", and
         * onPostExecute reads both back on success. A null map leaves postData null, and then no
         * body is written.
         */
        public SignupTask(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        /**
         * Shows the loading progress dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // params[0] is the endpoint URL passed to execute.
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                if (this.postData != null) {
                    // The body is written before connect(). getOutputStream already opens the
                    // connection, so the later connect() call has no further effect.
                    OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
                    outStream.write(this.postData.toString());
                    outStream.flush();
                }
                conn.connect();
                // Only HTTP 200 yields a body. Any other status, or any exception, leaves response
                // null, which onPostExecute treats as a generic failure.
                if (conn.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = " ";
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // before it is parsed as JSON.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String jsonresponse) {
            dialog.dismiss();

            // A null or an empty reply both mean there is no usable answer, and both lead to the
            // generic error dialog.
            if (jsonresponse != null && !jsonresponse.isEmpty()) {
                Log.d("LOggerhbah", jsonresponse);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonresponse);
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" is handled as a failure instead of throwing.
                    String jstatus = jsonObject.optString("status");
                    String jmsg = jsonObject.optString("message");
                    Log.d("logmessage", jstatus + " " + jmsg);
                    if (jstatus.equals("success")) {
                        // The referral is read back from the body that was sent, so it is the
                        // field's value at submit time. An empty code skips SaveReferral.
                        if (!postData.getString("referral").equals("")) {
                            createReferrerInfo(postData.getString("email"), postData.getString("referral"));
                        }

                        // Stores the lowercased email under "UserEmail" in the "rem" preferences
                        // and removes any "pwd" entry. commit writes synchronously, before the
                        // switch to Signin.
                        SharedPreferences prefs = getSharedPreferences("rem", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("UserEmail", temail);
                        editor.remove("pwd");
                        editor.commit();
                        Toast.makeText(Signup.this, "Successfully registered !!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getBaseContext(), Signin.class);
                        startActivity(intent);
                        // finish removes this screen from the back stack. logstatus stays true on
                        // this path, but the activity is closing.
                        finish();
                        return;
                    } else {
                        // Resetting logstatus enables the signup button again, so the user can
                        // correct the entries and resubmit.
                        logstatus = false;
                        WentWrong wentWrong = new WentWrong(activity, "Alert", "Registration unsuccessful. Please check your entries and try again.");
                        wentWrong.setCancelable(false);
                        wentWrong.show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed only enables the button again; no dialog is
                    // shown in this case.
                    logstatus = false;
                    e.printStackTrace();
                }
            } else {
                logstatus = false;
                WentWrong wentWrong = new WentWrong(activity, "Alert", "Something went wrong. Please try again.");
                wentWrong.setCancelable(false);
                wentWrong.show();
            }
        }
    }

    /**
     * Asks the server whether an email is already registered. If it is not, the task moves the
     * form from type selection to the details step.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckEmailTask extends AsyncTask<String, String, String> {
        JSONObject post;
        ProgressDialog dialog;

        public CheckEmailTask(Map<String, String> postData) {
            if (postData != null) {
                this.post = new JSONObject(postData);
            }
            // The dialog is built and shown in the constructor rather than in onPreExecute. It
            // cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Loading..!");
            dialog.setCancelable(false);
            dialog.show();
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
                conn.setRequestProperty("Content-Type", "application/json");
                if (this.post != null) {
                    OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                    os.write(this.post.toString());
                    os.flush();
                }
                conn.connect();
                // Unlike SignupTask, this task does not check the status code. getInputStream
                // throws IOException for error statuses, and that exception is caught, leaving
                // response null.
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = " ";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();

            } catch (MalformedURLException mfe) {
                mfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("##LoginRepl", " " + res);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (res != null) {
                try {
                    JSONObject object = new JSONObject(res);
                    // Objects.equals tolerates null, so a missing "status" counts as a failure and
                    // shows the toast.
                    if (Objects.equals(object.opt("status"), "success")) {
                        // data is read as an integer, where 0 means the address is free. optInt
                        // also returns 0 when data is missing or not numeric, so such replies are
                        // treated as free.
                        int exits = object.optInt("data");
                        LinearLayout signuptype = findViewById(R.id.signuptype);
                        LinearLayout details = findViewById(R.id.details);
                        LinearLayout passbox = findViewById(R.id.passbox);
                        // The email field is filled from the body that was sent, which is already
                        // lowercased, and then disabled so the checked address cannot be edited
                        // before submission. Both modes hide the type chooser and show the
                        // details; passbox is visible only when signupMode is false.
                        if (exits == 0) {
                            EditText email = findViewById(R.id.useremail);
                            email.setText(post.optString("email"));
                            email.setEnabled(false);
                            if (signupMode) {
                                signuptype.setVisibility(View.GONE);
                                details.setVisibility(View.VISIBLE);
                                passbox.setVisibility(View.GONE);
                            } else {
                                passbox.setVisibility(View.VISIBLE);
                                signuptype.setVisibility(View.GONE);
                                details.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any nonzero data, for example 1, means the address is taken. The
                            // dialog only informs the user, and the form stays on the type step.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Email already exist.").setTitle("Sign up");
                            builder.setCancelable(false)
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Sign up");
                            dialog.show();
                        }
                    } else {
                        // A reply whose status is not "success" leaves the form unchanged and
                        // shows only this toast.
                        Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("@@REsponse@@",e.getMessage());
                    // A reply that is not JSON is reported through ServerTimeoutDialog with an
                    // empty email and the exception text as the error.
                    ferror_model model = new ferror_model();
                    model.setEmail("");
                    model.setError(String.valueOf(e.toString()));
                    ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, model);
                    timeoutDialog.show();
                }

            } else {
                // A null reply comes from a URL or I/O failure, including error statuses. It is
                // reported with a fixed error text and an empty email.
                ferror_model model = new ferror_model();
                model.setEmail("");
                model.setError("check email responds null");
                ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, model);
                timeoutDialog.show();
            }
        }
    }

    /**
     * Posts the referral record after a registration. It shows no progress dialog and reacts only
     * when there is no reply at all.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveReferral extends AsyncTask<String, String, String> {
        JSONObject post;

        public SaveReferral(Map<String, String> postData) {
            if (postData != null) {
                this.post = new JSONObject(postData);
            }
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
                conn.setRequestProperty("Content-Type", "application/json");
                // Logs only the connection's description before the body is written.
                Log.e("##LoginRes", " " + conn.toString());
                if (this.post != null) {
                    OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                    os.write(this.post.toString());
                    os.flush();
                }
                conn.connect();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = " ";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();

            } catch (MalformedURLException mfe) {
                mfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            Log.e("##LoginRepl", " " + res);
            // Any non-null reply is accepted silently, whatever it contains. A null reply shows
            // ServerTimeoutDialog with an empty email and no error text set.
            if (res == null) {
                ferror_model model = new ferror_model();
                model.setEmail("");
                ServerTimeoutDialog timeoutDialog = new ServerTimeoutDialog(activity, model);
                timeoutDialog.show();
            }
        }
    }

}
