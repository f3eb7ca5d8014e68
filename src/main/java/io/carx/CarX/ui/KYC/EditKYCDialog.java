/*
 * Shows an editing dialog for one kind of vehicle or driver document, with its number, its expiry
 * date and one or two images. It then sends the edited values to a server as JSON. onCreate fills
 * the views from the constructor arguments and from stored preferences, and it sets labels
 * according to mode. It also attaches a mask that keeps the expiry field in DD/MM/YYYY form.
 * Submit calls callSetData, which builds the payload and runs Setdocs off the main thread. On a
 * non-empty reply, Setdocs closes the dialog and recreates the host activity.
 */
package io.carx.CarX.ui.KYC;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.carx.CarX.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

@SuppressWarnings("all")
public class EditKYCDialog extends Dialog {

    /**
     * The host activity: it gives the preferences, the string resources and the Toast context, and
     * it is recreated after a successful upload.
     */
    public Activity c;
    public Dialog d;
    public Button submitbtn, cancelbtn;
    /**
     * Image URLs loaded into the two image views and sent unchanged on submit; they are public, so
     * outside code can replace them before the user submits.
     */
    public String linkfront, linkback;
    public String number, expiry, desc, carid, VehicleNumber;
    /**
     * Selects the document kind: 1 license, 2 registration, 3 insurance, 4 pollution. Any other
     * value keeps the layout's default labels but is still sent as "mode".
     */
    public int mode;
    public String auth, Email, acckey;
    public ImageView first_dialog_image, second_dialog_image;

    /**
     * Only stores the arguments; views are looked up and filled later, in onCreate.
     */
    public EditKYCDialog(Activity a, int mode, String carid, String VehicleNumber, String linkfront, String linkback, String number, String expiry) {
        super(a);
        this.c = a;
        this.d = this;
        this.mode = mode;
        this.carid = carid;
        this.VehicleNumber = VehicleNumber;
        this.linkfront = linkfront;
        this.linkback = linkback;
        this.number = number;
        this.expiry = expiry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_kyc_customdialog);
        // auth later becomes the authorization header, and acckey becomes the "key" field of the
        // payload. A missing preference yields an empty string.
        SharedPreferences sp = c.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        auth = sp.getString("AuthToken", "");
        Email = sp.getString("UserEmail", "");
        acckey = sp.getString("acckey", "");
        EditText numberEdit = findViewById(R.id.number);
        EditText expiry_edit = findViewById(R.id.expiry);

        first_dialog_image = findViewById(R.id.first_dialog_image);
        second_dialog_image = findViewById(R.id.second_dialog_image);
        // If setting text or starting a Glide load throws, the stack trace is printed and the
        // dialog still finishes setting up.
        try {
            numberEdit.setText(number);
            expiry_edit.setText(expiry);
            Glide.with(c).load(linkfront).into(first_dialog_image);
            Glide.with(c).load(linkback).into(second_dialog_image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        expiry_edit.addTextChangedListener(new TextWatcher() {
            private final Calendar cal = Calendar.getInstance();
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this callback again with the formatted text. Because it then
                // equals current, nothing happens, which prevents endless recursion.
                if (!s.toString().equals(current)) {
                    // Strips everything but digits, so "12/0" becomes "120".
                    String userInput = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");
                    int cl = userInput.length();
                    int sel = cl;
                    // Advances the cursor past each slash already reached: with 4 digits, i takes
                    // 2 and 4, so sel goes from 4 to 6, just after "12/05/".
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    // When the digits did not change, the user removed only a slash, so the cursor
                    // steps back one place instead of jumping forward.
                    if (userInput.equals(cleanC)) sel--;
                    String clean;
                    if (userInput.length() < 8) {
                        // Pads missing digits with the placeholder letters: "1205" becomes
                        // "1205YYYY", and after the slashes, "12/05/YYYY".
                        clean = userInput + "DDMMYYYY".substring(userInput.length());
                    } else {
                        // Digits beyond the eighth are ignored, because only substrings up to
                        // index 8 are read.
                        int day = Integer.parseInt(userInput.substring(0, 2));
                        int mon = Integer.parseInt(userInput.substring(2, 4));
                        int year = Integer.parseInt(userInput.substring(4, 8));

                        // Clamps month to 1..12 and year to 1900..2100. The year therefore always
                        // has four digits, and the %02d format never shortens it.
                        mon = mon < 1 ? 1 : Math.min(mon, 12);
                        cal.set(Calendar.MONTH, mon - 1);
                        year = (year < 1900) ? 1900 : Math.min(year, 2100);
                        cal.set(Calendar.YEAR, year);
                        // Caps the day at that month's length. For example, "31022023" gives day
                        // 31 in February 2023, whose maximum is 28, so the text becomes
                        // "28/02/2023".
                        day = Math.min(day, cal.getActualMaximum(Calendar.DATE));
                        clean = String.format("%02d%02d%02d", day, mon, year);
                    }

                    // Insert '/'s.
                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    expiry_edit.setText(current);
                    expiry_edit.setSelection(Math.min(sel, current.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitbtn = findViewById(R.id.submit);
        cancelbtn = findViewById(R.id.cancel);
        FloatingActionButton first_edit_image = findViewById(R.id.fab_edit_first);
        FloatingActionButton second_edit_image = findViewById(R.id.fab_edit_second);
        TextView custom_dialog_heading = findViewById(R.id.custom_dialog_heading);
        TextView first_image_name = findViewById(R.id.front_image_name);
        TextView second_image_name = findViewById(R.id.back_image_name);
        expiry_edit.setHint("Enter Expiry date");
        // Only mode 4 hides the second image row, because a pollution document has a single image.
        switch (mode) {
            case 1:
                custom_dialog_heading.setText("Drivers License Documents");
                numberEdit.setHint("Enter License Number");
                first_image_name.setText("Drivers License Front");
                second_image_name.setText("Drivers License Back");
                break;
            case 2:
                custom_dialog_heading.setText("Registration Certificate");
                numberEdit.setHint("Enter RC Number");
                first_image_name.setText("Registration Certificate Front");
                second_image_name.setText("Registration Certificate Back");
                break;
            case 3:
                custom_dialog_heading.setText("Insurance Documents");
                numberEdit.setHint("Enter Insurance Number");
                first_image_name.setText("Insurance Document 1");
                second_image_name.setText("Insurance Document 2");
                break;
            case 4:
                custom_dialog_heading.setText("Pollution Documents");
                numberEdit.setHint("Enter Pollution Number");
                first_image_name.setText("Pollution Document");
                LinearLayout layout = findViewById(R.id.second_image_dialog);
                layout.setVisibility(View.GONE);
                break;
        }

        cancelbtn.setOnClickListener(v -> dismiss());

        // Opens the image picker with request code 10 for the front image and 20 for the back. The
        // result goes to the host activity, not to this dialog.
        first_edit_image.setOnClickListener(view -> {
            ImagePicker.with(c)
                    .crop()                    //Crop image
                    .compress(1024)            //Final image size will be less than 1 MB
                    .maxResultSize(600, 600)    //Final image resolution will be less than 600 x 600
                    .start(10);
        });

        second_edit_image.setOnClickListener(view -> {
            ImagePicker.with(c)
                    .crop()                    //Crop image
                    .compress(1024)            //Final image size will be less than 1 MB
                    .maxResultSize(600, 600)    //Final image resolution will be less than 600 x 600
                    .start(20);
        });

        submitbtn.setOnClickListener(view -> {
            // These local values shadow the constructor's number and expiry, so what is sent is
            // whatever the fields show when the button is pressed.
            String number = numberEdit.getText().toString().trim();
            String expiry = expiry_edit.getText().toString().trim();
            Log.e("FFYT", linkfront + " " + linkback + " " + number + " " + expiry);
            callSetData(linkfront, linkback, number, expiry);
        });

    }


    /**
     * The same front, back, number and expiry values are copied under the key names of all four
     * document kinds. Pollution has no back key. Mode travels alongside, so one payload shape
     * covers every kind.
     */
    public void callSetData(String linkfront, String linkback, String number, String expiry) {
        Map<String, String> postData = new HashMap<>();
        postData.put("key", acckey);
        postData.put("carId", carid);
        postData.put("vehicle", VehicleNumber);
        postData.put("mode", String.valueOf(mode));
        postData.put("licenseFront", linkfront);
        postData.put("licenseBack", linkback);
        postData.put("licenseNum", number);
        postData.put("licenseExp", expiry);
        postData.put("rcFront", linkfront);
        postData.put("rcBack", linkback);
        postData.put("rcNum", number);
        postData.put("rcExp", expiry);
        postData.put("insFront", linkfront);
        postData.put("insBack", linkback);
        postData.put("insNum", number);
        postData.put("insExp", expiry);
        postData.put("poll", linkfront);
        postData.put("pollNum", number);
        postData.put("pollExp", expiry);

        // The endpoint is the base address from the string resource "ip" with "setdocuments2"
        // appended.
        String ip = c.getString(R.string.ip) + "setdocuments2";
        Setdocs s = new Setdocs(postData);
        s.execute(ip);
    }


    /**
     * Posts the JSON body and returns the raw response text. A null or empty result counts as
     * failure.
     */
    public class Setdocs extends AsyncTask<String, Void, String> {

        JSONObject postData;

        /**
         * A null map leaves postData null, and doInBackground then sends the POST with no body.
         */
        public Setdocs(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            Log.e("pre", "onPreExecute: qwe");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("back", "onback: kyc");
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Toast.makeText(c, "Request failed", Toast.LENGTH_SHORT).show();
            }
            String result = null;
            try {
                // The request carries auth as the authorization header and declares a JSON body.
                // The body must be written before the response stream is read.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("authorization", auth);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                urlConnection.connect();
                InputStreamReader is = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(is);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without their line breaks, so a reply spread over several lines
                // arrives as one string.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any non-empty reply is treated as success; its content is only logged, not parsed.
            if (result == null || result.equals("")) {
                Toast.makeText(c, "Request failed", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("result", " " + result);
                Toast.makeText(c, "Uploaded successfully", Toast.LENGTH_SHORT).show();
                dismiss();
                // Recreating the activity rebuilds its screen so it can show the uploaded
                // documents.
                c.recreate();
            }
        }
    }


}
