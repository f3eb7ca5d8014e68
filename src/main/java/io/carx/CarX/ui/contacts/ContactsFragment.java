/*
 * Activity for the contact screen. It reads the user's email, name and key from the "IDvalue"
 * shared preferences, checks the subject and message fields, and posts the message as JSON through
 * the PushQuery background task. Other buttons open an email chooser or the phone dialer.
 * PushQuery shows a progress dialog, sends the request off the UI thread and then reports the
 * outcome with a toast. On success it also clears both input fields.
 */
package io.carx.CarX.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends Activity {

    private Activity activity;
    private Context context;
    private EditText subjecttext, querytext;
    String email;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
        activity=this;
        Tools.getInternetState(ContactsFragment.this);

        initComponent();
        // context is read only by PushQuery's result callback, which runs after a tap and so after
        // this assignment.
        context=this;
    }
    public void initComponent(){



        // Missing keys come back as empty strings, and those are sent as they are.
        SharedPreferences sharedPreferences = getSharedPreferences("IDvalue", 0);
        email=sharedPreferences.getString("UserEmail", "");
        String UserName=sharedPreferences.getString("UserName", "");

        String APIKey=sharedPreferences.getString("acckey", "");


        subjecttext=findViewById(R.id.contactsemail);
        querytext=findViewById(R.id.contactsquery);

        TextView emailus=findViewById(R.id.emailus);
        Button sendbtn=findViewById(R.id.send);
        sendbtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_800)));
        ImageButton closebtn2=findViewById(R.id.closebtn);

        closebtn2.setOnClickListener((View.OnClickListener) v -> {
          onBackPressed();

       });
        sendbtn.setOnClickListener((View.OnClickListener) v -> {

         String subjectquery=subjecttext.getText().toString();
         String querymsg=querytext.getText().toString();

          // The subject is checked first, so each tap flags at most one empty field. The subject
          // is only required to be non-empty: the payload holds the email, name, key and message.
          if (TextUtils.isEmpty(subjectquery)) {
            subjecttext.setError("Subjectr cannot be empty!");

         }else if (TextUtils.isEmpty(querymsg)) {
            querytext.setError("Message no cannot be empty!");
         }
         else {
              Map<String, String> postdata = new HashMap<>();
              postdata.put("email", email);
              postdata.put("org_name", UserName);
              postdata.put("org_key", APIKey);
              postdata.put("message", querymsg);


                // The address is passed as strings[0] to doInBackground. Each tap starts a new
                // task.
                new PushQuery(postdata).execute("https://contact.example/app/admincontact");
            }

        });

        emailus.setOnClickListener((View.OnClickListener) v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
            // The rfc822 type narrows the chooser to apps that handle email.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        });

        TextView callus=findViewById(R.id.callus);
        callus.setOnClickListener((View.OnClickListener) v -> {
            // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
            // call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "5550100123"));
            startActivity(intent);
        });
    }
    @Override
    public void onBackPressed() {


        // getFragments() only exists from API 26. On older versions, and when no fragments are
        // attached, the default back handling runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.e("COUNT" ," "+getFragmentManager().getFragments().size());
            if(getFragmentManager().getFragments().size()>0){
                getFragmentManager().popBackStack();
            }else{
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }


    /**
     * The View parameter matches the signature needed for an android:onClick handler.
     * ACTION_SENDTO with a mailto URI limits the choice to email apps, with the subject prefilled.
     */
    public void raiseTicket(View v){
        Intent intentSend = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@contact.example", null));
        intentSend.putExtra(Intent.EXTRA_SUBJECT, "Issue Ticket");
        startActivity(Intent.createChooser(intentSend, "Choose an Email client :"));
    }

    public void raiseTicketCall(View v){
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + activity.getString(R.string.contacts_phn)));
        startActivity(dialIntent);
    }


    /**
     * The inner class reads the outer activity's fields (activity, context, email and both
     * EditTexts). Callbacks run in this order: onPreExecute and onPostExecute on the UI thread,
     * doInBackground in between on a worker thread.
     */
    public class PushQuery extends AsyncTask<String, String, String> {

        JSONObject postData;
        AlertDialog dialog;

        public PushQuery(Map<String, String> postData) {
            // With a null map, postData stays null and the request is sent without a body.
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = getLayoutInflater().inflate(R.layout.new_progressbar,null);
            AlertDialog.Builder builder1 =new AlertDialog.Builder(activity);
            builder1.setView(view);
            dialog=builder1.create();
            dialog.setMessage("Processing...");
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            dialog.dismiss();
            String response = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // set method
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    // Opening the output stream already connects, so connect() below has no
                    // further effect once a body is written.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }

                conn.connect();

                    int responseCode=conn.getResponseCode();

                    // Only a 200 reply is read. Any other status or any exception leaves the
                    // result null, which onPostExecute reports as "Something went wrong".
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        // Lines are joined without separators, which is enough for a single JSON
                        // object.
                        return sb.toString();
                    }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.isEmpty()) {
                Log.d("LOggerhbah", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key, so a reply without
                    // "status" is treated as a failed send.
                    String status = jsonObject.optString("status");
                    String key = jsonObject.optString("message");
                    Log.d("logmessage", status + " " + key);
                    if (status.equals("success")) {
                        Toast.makeText(context, "Message sent !!", Toast.LENGTH_LONG).show();

                        subjecttext.setText("");
                        querytext.setText("");

                    } else {
                        Toast.makeText(context, "Message sent unsucessful !!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A reply that is not valid JSON is reported through ServerTimeoutDialog. The
                    // error model carries the user's email and the parse exception text.
                    ferror_model ferror_fetchordermodel = new ferror_model();
                    ferror_fetchordermodel.setEmail(email);
                    ferror_fetchordermodel.setError(e.toString());

                    ServerTimeoutDialog ServerTimeoutDialog = new ServerTimeoutDialog(activity, ferror_fetchordermodel);
                    ServerTimeoutDialog.show();
                }


            } else {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }


    }
}
