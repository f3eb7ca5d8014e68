/*
 * Referral screen that shows a looping GIF and a shop discount link. The referent's name and phone
 * number come either from typing or from a contact picked in the phone book. Four actions share
 * the referral message: the generic share sheet, WhatsApp, email and SMS. Each one first requires
 * both fields to be non-empty, then calls SetReferral, which posts the referent through the
 * setReferral AsyncTask using the auth token and account key read from the "IDvalue" preferences.
 * A "success" reply clears the fields, and an empty or unparsable reply opens showdialog, whose
 * retry button reruns initComponent.
 */
package io.carx.CarX.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import io.carx.CarX.Dialogs.ReferralRewardTermsDIalog;
import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class newReferralActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions when READ_CONTACTS is missing after a contact has
     * been picked.
     */
    private static final int REQUEST = 112;
    /**
     * Text shared by the WhatsApp, email and SMS buttons, built in initComponent from
     * mInvitationUrl.
     */
    String refermsg;
    /**
     * Loaded from preferences in initComponent. authtoken becomes the authorization header of the
     * referral POST, and acckey goes into its body.
     */
    String email, authtoken, acckey;
    Activity activity;
    /**
     * Discount link embedded in refermsg and also in the text that sendInvitation builds.
     */
    Uri mInvitationUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_referral);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        Tools.getInternetState(activity);

        ImageView gifImageView = findViewById(R.id.vid);

        // Glide decodes the drawable as an animated GIF and plays it in the ImageView.
        Glide.with(this).asGif().load(R.drawable.referral).into(gifImageView);

        ImageButton refer_close = findViewById(R.id.closebtn);

        refer_close.setOnClickListener(v -> onBackPressed());
        initComponent();
    }

    private void initComponent() {

        // initComponent can run more than once because showdialog's retry calls it. Each run
        // rereads the preferences and sets the click listeners on the same views again, and
        // missing keys fall back to empty strings.
        SharedPreferences prefs = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = prefs.getString("UserEmail", "");
        authtoken = prefs.getString("AuthToken", "");
        acckey = prefs.getString("acckey", "");
        mInvitationUrl = Uri.parse(
                "https://shop.example/discount/SAVE500?redirect=%2Fproducts%2Fgps");
        refermsg = "Start your journey with CarX ! Get flat discount of 500 inr on your first order: " + mInvitationUrl;
        String refer_link = "https://shop.example/discount/SAVE500?redirect=%2Fproducts%2Fgps";

        TextView refer_msg = findViewById(R.id.referlink);
        refer_msg.setText(refer_link);

        EditText refernumber = findViewById(R.id.refernumber);
        EditText refername = findViewById(R.id.refername);

        ImageView phonebook = findViewById(R.id.phonebook);

        phonebook.setOnClickListener(v -> {
            // ACTION_PICK with the phone-number content type lets the user pick a single number.
            // The result comes back to onActivityResult, which handles it by result code alone.
            final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, 1);
        });

        Button refer_btn = findViewById(R.id.referbtn);
        refer_btn.setOnClickListener(v -> {
            String referent_number = refernumber.getText().toString().trim();
            String referent_name = refername.getText().toString().trim();

            // Both inputs are trimmed first, so whitespace-only input counts as empty. Each of the
            // four share actions repeats this check.
            if (referent_name.equals("") || referent_number.equals("")) {
                Toast.makeText(activity, "Referent name and phone number cannot be empty", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("@@REFERR", "referbtn clicked ");
                // sendInvitation opens the system share sheet, and SetReferral posts the referent
                // right away without waiting for the user to finish sharing.
                sendInvitation();
                SetReferral(referent_name, referent_number);
            }

        });


        ImageView whatsapp_btn = findViewById(R.id.whatsappbtn);
        whatsapp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referent_number = refernumber.getText().toString().trim();
                String referent_name = refername.getText().toString().trim();

                if (referent_name.equals("") || referent_number.equals("")) {
                    Toast.makeText(activity, "Referent name and phone number cannot be empty", Toast.LENGTH_SHORT).show();
                } else {

                    // setPackage limits the ACTION_SEND to the WhatsApp app. If that app is
                    // absent, startActivity throws ActivityNotFoundException, the toast appears
                    // and SetReferral is skipped, so nothing is posted.
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    String appPackage = "com.whatsapp";
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage(appPackage);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, refermsg);

                    try {
                        activity.startActivity(whatsappIntent);
                        SetReferral(referent_name, referent_number);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        ImageView email_btn = findViewById(R.id.emailbtn);
        email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referent_number = refernumber.getText().toString().trim();
                String referent_name = refername.getText().toString().trim();

                if (referent_name.equals("") || referent_number.equals("")) {
                    Toast.makeText(activity, "Referent name and phone number cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The message/rfc822 type narrows the chooser to email-capable apps. The
                    // referral is posted as soon as the chooser opens, whatever the user then
                    // picks.
                    ShareCompat.IntentBuilder.from(activity)
                            .setType("message/rfc822")
                            .setSubject("Carx GPS Tracker referral")
                            .setText(refermsg)
                            .setChooserTitle("Choose an email provider: ")
                            .startChooser();
                    SetReferral(referent_name, referent_number);
                }
            }
        });

        ImageView text_btn = findViewById(R.id.textsmsbtn);
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String referent_number = refernumber.getText().toString().trim();
                String referent_name = refername.getText().toString().trim();

                if (referent_name.equals("") || referent_number.equals("")) {
                    Toast.makeText(activity, "Referent name and phone number cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_VIEW with the mms-sms directory type opens a messaging app with
                    // refermsg prefilled as sms_body. Any exception from starting it shows a toast
                    // and skips the post.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("sms_body", refermsg);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    try {
                        activity.startActivity(sendIntent);
                        SetReferral(referent_name, referent_number);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView reward_terms = findViewById(R.id.rewardterms);
        reward_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReferralRewardTermsDIalog termsDialog = new ReferralRewardTermsDIalog(activity);
                // The terms dialog takes 90% of each screen dimension, truncated to an int; for
                // example, 1080 x 2340 pixels gives 972 x 2106. The window size is set before
                // show.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
                Log.e("dimen", width + " " + height);
                termsDialog.getWindow().setLayout(width, height);
                termsDialog.show();
            }
        });
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful pick is handled. If READ_CONTACTS is not yet granted, the permission
        // is requested and the picked contact is not read on this pass; otherwise readContacts
        // fills both fields from the returned URI.
        if (resultCode == Activity.RESULT_OK) {
            String[] perm_list = new String[1];
            perm_list[0] = Manifest.permission.READ_CONTACTS;
            int hasCallPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST);
            } else {
                readContacts(data);
            }
        }
    }

    private void readContacts(Intent data) {
        Uri contactUri = data.getData();

        String[] projection = {ContactsContract.Contacts.DISPLAY_NAME};
        String[] projectionPhone = {ContactsContract.CommonDataKinds.Phone.NUMBER};

        // The same picked URI is queried twice, once for the display name and once for the number,
        // each with its own cursor. A null cursor from either query stops with a toast.
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
        Cursor cursorPhone = getContentResolver().query(contactUri, projectionPhone, null, null, null);
        if (cursor == null || cursorPhone == null) {
            Toast.makeText(activity, "Invalid contact data selected.", Toast.LENGTH_SHORT).show();
        } else {
            cursor.moveToFirst();
            // getColumnIndex returns -1 when a column is absent, so each field is filled only when
            // its column exists. Both cursors are closed afterwards.
            int columnName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            if (columnName >= 0) {
                String name = cursor.getString(columnName);
                Log.e("contact", "this " + name);
                EditText referent_name = findViewById(R.id.refername);
                referent_name.setText(String.valueOf(name));
            }

            cursorPhone.moveToFirst();
            int columnNumber = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (columnNumber >= 0) {
                String number = cursorPhone.getString(columnNumber);
                EditText referent_number = findViewById(R.id.refernumber);
                referent_number.setText(String.valueOf(number));
                Log.e("contact", "this " + number);
            }
            cursor.close();
            cursorPhone.close();
        }
    }

    public void sendInvitation() {
        // The wording differs from refermsg, but the text carries the same URL and goes through a
        // chooser titled Share Link.
        String text = "Start your journey with CarX ! Use my referrer link: " + mInvitationUrl.toString();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, "Share Link"));
    }


    /**
     * Background POST of a referral. doInBackground sends postData as JSON to the URL given as the
     * first execute argument, and onPostExecute handles the reply on the UI thread.
     */
    public class setReferral extends AsyncTask<String, String, String> {
        JSONObject postData;

        public setReferral(Map<String, String> postData) {
            super();
            if (postData != null) {
                // A null map leaves postData null, and in that case no request body is written.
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
                // The stored token goes into the authorization header exactly as saved, with no
                // scheme prefix added.
                conn.setRequestProperty("authorization", authtoken);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                StringBuilder sb = new StringBuilder();

                conn.connect();

                int responseCode = conn.getResponseCode();
                // Only HTTP 200 reads the body. Any other status code, or any exception along the
                // way, leaves result null.
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("LOggerhbah", " " + result);
            // An empty body shows the retry dialog. Any other result is parsed as a JSON object,
            // and a parse failure also reaches showdialog through the catch.
            if (result != null && result.isEmpty()) {
                showdialog();
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Objects.equals copes with a missing status without a null check. Only the
                    // exact string success clears the two inputs; anything else shows a failure
                    // toast.
                    if (java.util.Objects.equals(obj.opt("status"), "success")) {
                        EditText referent_number = findViewById(R.id.refernumber);
                        EditText referent_name = findViewById(R.id.refername);

                        referent_name.setText("");
                        referent_number.setText("");
                    } else {

                        Toast.makeText(activity, "failure request", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showdialog();
                }

            }
        }

    }

    /**
     * Builds the referral payload and starts a new setReferral task; acckey is the field set in
     * initComponent. time is in Unix seconds: for example, 1700000000123 ms divided by 1000 gives
     * 1700000000.
     */
    public void SetReferral(String refer_name, String refer_num) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = prefs.getString("UserEmail", "");
        String[] url = new String[1];
        long unixTime = (System.currentTimeMillis() / 1000L);
        Map<String, String> params = new HashMap<>();
        // The endpoint path setnewreferral2 is appended directly to the ip string resource.
        url[0] = activity.getString(R.string.ip) + "setnewreferral2";
        params.put("acckey", acckey);
        params.put("refnumber", refer_num);
        params.put("refname", refer_name);
        params.put("time", String.valueOf(unixTime));
        setReferral obj = new setReferral(params);
        obj.execute(url);
    }

    /**
     * setCancelable(false) blocks dismissal by the back button or an outside tap. The user must
     * choose CHECK NOW, which reruns initComponent, or EXIT, which finishes the activity.
     */
    public void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        builder.setMessage(activity.getResources().getString(R.string.sertimdialo_wentwrong));
        builder.setCancelable(false);
        builder.setPositiveButton("CHECK NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                initComponent();
            }
        });
        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

}
