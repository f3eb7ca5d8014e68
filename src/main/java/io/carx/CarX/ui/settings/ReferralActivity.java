/*
 * Shows a referral screen: it puts the referral id from the launching intent into the code field,
 * asks Firebase Dynamic Links for a short invitation link, and loads the list of referred users
 * from the server in the background. onCreate reads the id before initComponent runs.
 * initComponent loads stored credentials from shared preferences and then starts createLink and
 * getReffered, so both use fireUId and the preference values set just before them. The short link
 * and the share text built from it are kept in fields that the share buttons read later.
 * GetReferred posts a JSON body and then shows either the list or an empty-state message.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import io.carx.CarX.Dialogs.ReferralRewardTermsDIalog;
import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralActivity  extends AppCompatActivity {
    Activity activity;
    /**
     * fireUId comes from the "referid" extra. refermsg holds the share text and stays null until
     * the short link has been created.
     */
    String fireUId,refermsg;
    /**
     * Set only in the link success callback. sendInvitation treats null as "link not ready".
     */
    private Uri mInvitationUrl;
    /**
     * Filled in initComponent from the "IDvalue" preferences, each defaulting to an empty string.
     * email and acckey go into the request body, and authtoken goes into the authorization header.
     */
    String email,pass,authtoken,acckey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        activity=this;
        Tools.getInternetState(activity);

        // Without extras fireUId stays null, and string concatenation then puts the text "null"
        // into the referral link.
        Bundle extras=getIntent().getExtras();
        if (extras!=null){
            fireUId=extras.getString("referid");
        }
        getSupportActionBar().hide();
        initComponent();
    }

    private void initComponent() {
        // Credentials must be read before getReffered, which builds its request parameters from
        // these fields.
        SharedPreferences sp = getSharedPreferences("IDvalue", MODE_PRIVATE);
        email=sp.getString("UserEmail", "");
        pass=sp.getString("pwd","");
        authtoken=sp.getString("AuthToken", "");
        acckey=sp.getString("acckey", "");
        Log.e("FirebaseUID2hh##", " "+fireUId);
        EditText refercode=findViewById(R.id.refercode);
        refercode.setText(fireUId);
        // createLink returns before the link exists, so the share buttons set up below can be
        // pressed while refermsg is still null.
        createLink();
        getReffered();

        ImageButton backbtn=(ImageButton)findViewById(R.id.closebtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }

        });


        Button referBtn=findViewById(R.id.referbtn);
        referBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.e("@@REFERR", "referbtn clicked ");
                sendInvitation();
            }
        });

        ImageView whatsappbtn=findViewById(R.id.whatsappbtn);
        whatsappbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is limited to one messaging app by package name. If that app is not
                // installed, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");

                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, refermsg);

                try {
                    activity.startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();

                }

            }

        });

        ImageView emailbtn=findViewById(R.id.emailbtn);
        emailbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                String mimeType = "message/rfc822";

                ShareCompat.IntentBuilder.from(activity)
                        .setType(mimeType)
                        .setSubject("Carx GPS Tracker referral")
                        .setText(refermsg)
                        .setChooserTitle("Choose an email provider: ")
                        .startChooser();

            }

        });

        ImageView textsmsbtn=findViewById(R.id.textsmsbtn);
        textsmsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                {
                    // ACTION_VIEW with the sms/mms directory type opens a messaging app, with the
                    // text prefilled through the sms_body extra.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.putExtra("sms_body", refermsg);
                    i.setType("vnd.android-dir/mms-sms");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "No messaging app found.", Toast.LENGTH_SHORT).show();
                    }

                }


            }

        });


        TextView reward_terms=findViewById(R.id.rewardterms);
        reward_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralRewardTermsDIalog referralRewardTermsDIalog=new ReferralRewardTermsDIalog(activity);

                // The terms dialog is sized to 90% of the screen, and the int cast drops
                // fractions. For example, a 1080x2340 screen gives 972x2106.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
                Log.e("dimen",width+" "+height);
                referralRewardTermsDIalog.getWindow().setLayout(width, height);
                referralRewardTermsDIalog.show();


            }

        });


    }

    /**
     * Sends email, acckey and referid to the server address from resources with "getreferred2"
     * appended. execute runs the request off the main thread and delivers the result to
     * onPostExecute.
     */
    private void getReffered() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("email", email);
        params.put("acckey", acckey);
        params.put("referid", fireUId);
        String path=activity.getString(R.string.ip)+"getreferred2";

        GetReferred getReferred=new GetReferred(params);
        getReferred.execute(path);

    }


    public void createLink() {


        // The deep link carries the referrer id as the invitedby query parameter. The dynamic link
        // wraps it under the domain prefix and sends Android users to this app's package.
        String mLink = "https://referrals.example/?invitedby=" + fireUId;

        Log.e("@@REFERR", "refer link: " + mLink);
        FirebaseDynamicLinks.getInstance()

                .createDynamicLink()

                .setLink(Uri.parse(mLink))

                .setDomainUriPrefix("https://referral-links.example/")


                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("io.carx.CarX").build())

                .buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink shortDynamicLink) {
                // Short link
                mInvitationUrl = shortDynamicLink.getShortLink();
                Log.e("@@REFERR", "link generated: " + mInvitationUrl);
                TextView txt = (TextView) findViewById(R.id.referlink);
                txt.setText(String.valueOf(mInvitationUrl));
                refermsg="Start your journey with CarX ! Use my referrer link: "+String.valueOf(mInvitationUrl);

            }

        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w("@@REFERR", "getDynamicLink:onFailure", e);
            }
        });

    }

    /**
     * Builds the same text as refermsg directly from mInvitationUrl and offers it through a
     * generic share chooser.
     */
    public void sendInvitation() {

        if (mInvitationUrl == null) {
            Toast.makeText(activity, "Referral link is not ready yet.", Toast.LENGTH_SHORT).show();
            return;
        }

        String linkMessage = "Start your journey with CarX ! Use my referrer link: " + mInvitationUrl.toString();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkMessage);
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "Share Link"));


    }

    /**
     * Inner, non-static class, so it can read authtoken and call findViewById on the enclosing
     * activity. The progress dialog is created together with the task.
     */
    public class GetReferred extends AsyncTask<String, String, String> {
        private long timenow;
        final ProgressDialog dialog = new ProgressDialog(activity);
        JSONObject postData;

        public GetReferred(Map<String, String> postData)
        {
            super();

            // A null map leaves postData null, and then no request body is written.
            if (postData != null)
            {
                this.postData = new JSONObject(postData);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Referrals...");
            dialog. show();
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder result = new StringBuilder();

            try {
                // params[0] is the full URL that getReffered passes to execute.
                URL url = new URL(params[0]);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // The stored token is sent as-is in the authorization header, with no scheme
                // prefix.
                httpURLConnection.setRequestProperty("authorization", authtoken);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");


                if (postData != null)
                {
                    // Getting the output stream already opens the connection, so the connect()
                    // call below has no further effect once a body has been written.
                    OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                httpURLConnection.connect();


                // For HTTP error statuses getInputStream throws IOException. That lands in the
                // catch below and makes the method return null.
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line ;



                // readLine removes line breaks, so a multi-line reply is joined into one string.
                // This is harmless for JSON.
                while ((line = bufferedReader.readLine()) != null)
                {
                    result.append(line);
                }
                return result.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an exception. onPostExecute treats null the same as an empty
            // reply.
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {


            // onPostExecute runs on the main thread, so the views can be looked up and changed
            // here.
            RecyclerView referrecycle=findViewById(R.id.referrecycle);
            TextView message=findViewById(R.id.message);

            // The progress dialog is closed before any outcome is shown, whether the reply is a
            // list, empty or malformed.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            try
            {
                if (s == null || s.equals(""))
                {
                    referrecycle.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    Log.d("MMM", "No output");

                }
                else
                {
                    Log.e("MMM", " output: " + s);
                    JSONObject obj = new JSONObject(s);

                    // opt returns null for a missing status, and Objects.equals then returns false
                    // instead of throwing. Only the exact string "success" goes on.
                    if (Objects.equals(obj.opt("status"), "success"))
                    {
                        JSONObject objec = obj.optJSONObject("data");
                        JSONArray res=objec.optJSONArray("output");

                        // A missing or empty output array shows the empty-state message instead of
                        // the list.
                        if (res != null && res.length() != 0)
                        {
                            referrecycle.setVisibility(View.VISIBLE);
                            message.setVisibility(View.GONE);

                            ArrayList<referred_user_model> referlist = new ArrayList<>();

                            for (int i = 0; i < res.length(); i++) {
                                referred_user_model model = new referred_user_model();

                                // If an element is not an object, getJSONObject throws
                                // JSONException. The catch below then shows the empty state, and
                                // items parsed before it are dropped.
                                JSONObject objc = res.getJSONObject(i);

                                // The opt getters fill in defaults for missing fields: an empty
                                // string for text and 0 for numbers.
                                model.id = objc.optString("_id");
                                model.refer_by = objc.optString("refer_by");
                                model.time = objc.optLong("time");
                                model.refer_to = objc.optString("refer_to");
                                model.level = objc.optInt("level");
                                model.device_count = objc.optInt("device_count");

                                referlist.add(model);
                            }

                            // The layout manager and adapter are set only when there is at least
                            // one referred user. The adapter receives the base context, the list
                            // and the activity.
                            referrecycle.setLayoutManager(new LinearLayoutManager(ReferralActivity.this.activity));
                            referAdapter influencersAdapter = new referAdapter(ReferralActivity.this.activity.getBaseContext(), referlist, ReferralActivity.this.activity);
                            referrecycle.setAdapter(influencersAdapter);
                        }
                        else
                        {
                            referrecycle.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            Log.d("MMM", "No output");

                        }
                    }

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Malformed JSON gets the same empty-state view as an empty reply.
                referrecycle.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
            }

        }

    }
}
