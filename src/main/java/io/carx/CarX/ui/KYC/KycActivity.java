/*
 * Shows a car's license, RC, insurance and pollution documents, and lets the user upload
 * replacement images through EditKYCDialog. On each start, initcomponent reads the token and keys
 * from SharedPreferences and the car id from the intent extras. callingData then starts the
 * getDocUrl task, which POSTs to getdocuments2 and, on the UI thread, fills the number and expiry
 * text views and one image slider per document. Each floating button opens a dialog seeded with
 * that document's current fields. An image picked from that dialog comes back through
 * onActivityResult, is copied to a cache file and uploaded by getDocDetails, whose callback stores
 * the returned name in the dialog's linkfront or linkback.
 */
package io.carx.CarX.ui.KYC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KycActivity extends AppCompatActivity {

    /**
     * Read from the launching intent's extras; sent in the document request and passed to every
     * edit dialog.
     */
    String carId = "";
    /**
     * auth is sent as the authorization header of the document request and acckey goes in its JSON
     * body; all three preference values default to empty strings.
     */
    String VehicleNumber = "",Email="", auth="", acckey ;
    /**
     * The dialog opened most recently by a floating button. onActivityResult and the upload
     * callback write into it, so an image pick assumes a dialog was opened first.
     */
    EditKYCDialog dialogEdit ;

    APIInterface apiService;

    /**
     * Filled from the fetched document record in onPostExecute and null until that finishes, so a
     * button tapped earlier hands nulls to the dialog. Keys missing from the record become empty
     * strings.
     */
    String licFrontImg, licBackImg,licNum, licExp;
    /**
     * Pollution has a single image, so there is no front and back pair here.
     */
    String pollImg,pollNum,pollExp;
    String rcFrontImg, rcBackImg, rcNum, rcExp;
    String insFrontImg, insBackImg, insNum, insExp;


    /**
     * Progress dialog shown while an upload runs; it is created anew for each pick and dismissed
     * by either upload callback.
     */
    ProgressDialog dialog1;

    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        getSupportActionBar().hide();
        activity = this;
        Tools.getInternetState(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the back listener, stored values, document fetch and button
        // listeners are all set up again each time the activity comes back from being stopped.
        initcomponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initcomponent(){
        initRetrofitClient();
        ImageView backButton = findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dddd","hi iside back");
                onBackPressed();
            }
        });

        // Preferences file IDvalue opened in private mode (0).
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue",0);
        auth = sharedPreferences.getString("AuthToken","");
        Email = sharedPreferences.getString("UserEmail","");
        acckey = sharedPreferences.getString("acckey","");

        // The launching intent must carry extras that include carId and drivervehicleno.
        Bundle bundle = getIntent().getExtras();
        carId = bundle.getString("carId");
        VehicleNumber = bundle.getString("drivervehicleno");

        // The fetch runs in the background; the document fields and views are filled only when it
        // completes.
        callingData();

        final FloatingActionButton fab_license = (FloatingActionButton) findViewById(R.id.fab_lic);
        final FloatingActionButton fab_rc = (FloatingActionButton) findViewById(R.id.fab_rc);
        final FloatingActionButton fab_insurance = (FloatingActionButton) findViewById(R.id.fab_ins);
        final FloatingActionButton fab_pollution = (FloatingActionButton) findViewById(R.id.fab_poll);



        fab_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 with the license fields; the other buttons pass 2 for RC, 3 for insurance
                // and 4 for pollution. Each tap replaces dialogEdit, so later picker results go to
                // the newest dialog.
                dialogEdit = new EditKYCDialog(activity,1, carId, VehicleNumber, licFrontImg, licBackImg, licNum, licExp);
                dialogEdit.show();
            }
        });

        fab_rc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogEdit = new EditKYCDialog(activity, 2, carId, VehicleNumber, rcFrontImg, rcBackImg, rcNum, rcExp);
                dialogEdit.show();
            }
        });

        fab_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogEdit = new EditKYCDialog(activity, 3, carId, VehicleNumber, insFrontImg, insBackImg,insNum, insExp);
                dialogEdit.show();
            }
        });

        fab_pollution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pollution has no back image, so an empty string fills that slot.
                dialogEdit = new EditKYCDialog(activity, 4, carId, VehicleNumber, pollImg, "",pollNum, pollExp);
                dialogEdit.show();
            }
        });
    }

    private void callingData() {
        // Request body values, turned into a flat JSON object by getDocUrl.
        Map<String, String> postData = new HashMap<>();
        postData.put("acckey",acckey);
        postData.put("carId",carId);

        Log.e("$$details", carId);
        getDocUrl getDocUrl = new getDocUrl(postData);
        // The endpoint is the ip string resource followed directly by getdocuments2, so that
        // resource must already end with whatever separator the path needs.
        getDocUrl.execute(getString(R.string.ip) + "getdocuments2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty pick returns no data and ends in the else branch with only a log
        // line.
        Uri uri = data != null ? data.getData() : null;

        if(uri!=null)
        {
            Log.e("uri is this one...swag", "onActivityResult: "+ uri + " reqcode " + requestCode  );
            // Request code 10 is the dialog's first image: it previews into first_dialog_image and
            // the upload result becomes linkfront. Code 20 uses second_dialog_image and linkback,
            // and other codes are ignored.
            if(requestCode == 10){
                dialog1 = new ProgressDialog(activity);
                dialog1.setMessage("Uplaoding...");
                dialog1.show();

                Uri imgUri = data.getData();


                Log.e("inside req 10 now", "onActivityResult: " );

                // The preview appears at once from the picked Uri, before the upload completes.
                Glide.with(activity).load(imgUri).into(dialogEdit.first_dialog_image);
                try {
                    // The image is read through the content resolver. getDocDetails then writes
                    // those bytes to a cache file named after the Uri and uploads that file.
                    byte[] imageBytes = getBytes(getContentResolver().openInputStream(imgUri));
                    // getName keeps only the text after the last separator in the Uri's last
                    // segment, so the file sits directly in the cache directory; two picks with
                    // the same name reuse one file.
                    File file = new File(getCacheDir(), new File(imgUri.getLastPathSegment()).getName());

                    // 10 is passed on as resultCode so the callback knows which dialog link to
                    // set.
                    getDocDetails(imageBytes,file,10);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == 20){
                dialog1 = new ProgressDialog(activity);
                dialog1.setMessage("Uplaoding...");
                dialog1.show();

                Uri imgUri = data.getData();

                Glide.with(activity).load(imgUri).into(dialogEdit.second_dialog_image);
                try {
                    byte[] imageBytes = getBytes(getContentResolver().openInputStream(imgUri));
                    File file1 = new File(getCacheDir(), new File(imgUri.getLastPathSegment()).getName());

                    getDocDetails(imageBytes,file1,20);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else{

            Log.e("uri value is null", "onActivityResult: "+uri);
        }

    }


    private void initRetrofitClient() {
        apiService = Retro.getLocalClient("").create(APIInterface.class);
    }

    /**
     * Writes the bytes to file and uploads it as a multipart part named docs, with the plain-text
     * description kyc upload. On success it stores the returned name in the open edit dialog.
     * resultCode receives the picker request code, 10 or 20, not an Activity result code.
     */
    public void getDocDetails(byte imageBytes[], final File file, final int resultCode) {



        FileOutputStream fos = null;
        try {
            // A write failure is only logged, and the upload below still runs with whatever the
            // file holds.
            fos = new FileOutputStream(file);
            fos.write(imageBytes);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        APIInterface apiInterface = Retro.getLocalClient("").create(APIInterface.class);
        // The file is read when the request body is written out, not here.
        RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));


        MultipartBody.Part body = MultipartBody.Part.createFormData("docs", file.getName(), requestFile);
        String descriptionString = "kyc upload";
        RequestBody description = RequestBody.create(descriptionString, MediaType.parse("text/plain"));

        Log.e("body name!!!1", "something: "+ body +"  "+description);


        // enqueue runs the call off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, which lets them touch dialog1 and dialogEdit.
        Call<ResponseBody> call = apiInterface.postImage1(body, description);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Dismissed first so the spinner goes away even when the body cannot be parsed.
                if (dialog1!=null && dialog1.isShowing())
                    dialog1.dismiss();

                Log.e("respom11!!", "onResponse: "+ response);
                try {

                    // Retrofit returns a null body for a non-2xx status, so such a reply leaves
                    // the dialog links unchanged.
                    if (response.body() != null) {
                        // Expects a JSON object with a name field; a body of {"name":"abc.jpg"}
                        // sets the link to abc.jpg. Any parse failure is caught below and sets no
                        // link.
                        String string = new JSONObject(response.body().string()).getString("name");
                        Log.d("##Message", string);
                        Log.e("$$RESULTCODE", "onActivityResult: "+resultCode );

                        // Any code other than 10 is treated as the back image.
                        if (resultCode == 10){
                            dialogEdit.linkfront = string;
                        }
                        else{
                            dialogEdit.linkback = string;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog1!=null && dialog1.isShowing())
                    dialog1.dismiss();
                // No link is set when the call fails.
                Toast.makeText(activity,"Update request failed",Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks. A 2500-byte image takes reads of
     * 1024, 1024 and 452 bytes before read returns -1.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Background POST for the car's document record. Its result string goes to onPostExecute on
     * the UI thread, which updates this activity's fields and views.
     */
    public class getDocUrl extends AsyncTask<String, Void, String> {
        JSONObject postData;

        public getDocUrl(Map<String, String> postData) {
            this.postData = new JSONObject(postData);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Stays empty on any I/O error; onPostExecute then fails to parse it and changes
            // nothing.
            String result = "";
            URL url = null;
            try {
                url = new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // The stored token is sent unchanged, with no scheme prefix added.
                urlConnection.setRequestProperty("authorization", auth);

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");

                // getOutputStream opens the connection itself, so the body can be written before
                // connect is called.
                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }

                urlConnection.connect();


                // Get the response
                InputStreamReader isw = null;
                BufferedReader reader = null;
                StringBuilder sb = null;
                String line = "";
                // getInputStream throws for error statuses, and the catch then leaves the result
                // empty.
                isw = new InputStreamReader(urlConnection.getInputStream());
                reader = new BufferedReader(isw);
                sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line JSON reply is joined into one line,
                // which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                result =sb.toString();
                Log.e("result here---url image"," " + result);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // Expected shape: an object whose data.output array holds the record at index 0.
                // Any other shape throws JSONException and leaves every field and view as it was.
                JSONObject object = new JSONObject(s);
                Log.e("parent objob","doInBackground: "+ s);
                JSONObject doc_object = object.getJSONObject("data");
                JSONArray array = doc_object.getJSONArray("output");
                JSONObject result = array.getJSONObject(0);
                // getString throws when licenseFront is absent, so a record without it skips the
                // whole update. The optString reads below yield empty strings instead.
                Log.e("licens in post chekcin ", "onPostExecute: "+ result.getString("licenseFront"));

                licFrontImg = result.optString("licenseFront");
                licBackImg =  result.optString("licenseBack");
                licNum =  result.optString("licenseNum");
                licExp = result.optString("licenseExp");

                rcFrontImg =  result.optString("rcFront");
                rcBackImg = result.optString("rcBack");
                rcNum =  result.optString("rcNum");
                rcExp =  result.optString("rcExp");

                insFrontImg =  result.optString("insFront");
                insBackImg =  result.optString("insBack");
                insNum = result.optString("insNum");
                insExp =  result.optString("insExp");

                pollImg =  result.optString("poll");
                pollNum =  result.optString("pollNum");
                pollExp = result.optString("pollExp");


                TextView licNumber = findViewById(R.id.licence_number1);
                TextView licExpiry = findViewById(R.id.licence_expiry1);
                TextView rcNumber = findViewById(R.id.rc_number);
                TextView rcExpiry = findViewById(R.id.rc_expiry);
                TextView insuranceNumber = findViewById(R.id.insurance_number);
                TextView insuranceExpiry = findViewById(R.id.insurance_expiry_date);
                TextView pollutionNumber = findViewById(R.id.pollution_number);
                TextView pollutionExpiry = findViewById(R.id.pollution_expiry_date);


                licNumber.setText(licNum);
                licExpiry.setText(licExp);

                rcNumber.setText(rcNum);
                rcExpiry.setText(rcExp);

                insuranceNumber.setText(insNum);
                insuranceExpiry.setText(insExp);

                pollutionNumber.setText(pollNum);
                pollutionExpiry.setText(pollExp);




                // Slider view pager of LICENCE
                ViewPager2 viewPager2lic = findViewById(R.id.image_slider_lic);
                List<kyc_model> sliderItems1lic = new ArrayList<>();

                // An empty side is left out, so a license with only a front image gets a one-page
                // slider and one with neither gets an empty pager.
                if(!licFrontImg.equals("")) {
                    sliderItems1lic.add(new kyc_model(Uri.parse(licFrontImg)));
                }
                if(!licBackImg.equals("")) {
                    sliderItems1lic.add(new kyc_model(Uri.parse(licBackImg)));
                }

                setSliderAdapter(viewPager2lic, sliderItems1lic);


                // Slider view pager of RC
                ViewPager2 viewPager2rc = findViewById(R.id.image_slider_rc);
                List<kyc_model> sliderItems1rc = new ArrayList<>();

                if(!rcFrontImg.equals("")) {
                    sliderItems1rc.add(new kyc_model(Uri.parse(rcFrontImg)));
                }
                if(!rcBackImg.equals("")) {
                    sliderItems1rc.add(new kyc_model(Uri.parse(rcBackImg)));
                }

                setSliderAdapter(viewPager2rc, sliderItems1rc);



                // Slider view pager of INSURANCE
                ViewPager2 viewPager2ins = findViewById(R.id.image_slider_ins);
                List<kyc_model> sliderItems1ins = new ArrayList<>();

                if(!insFrontImg.equals("")) {
                    sliderItems1ins.add(new kyc_model(Uri.parse(insFrontImg)));
                }
                if(!insBackImg.equals("")) {
                    sliderItems1ins.add(new kyc_model(Uri.parse(insBackImg)));
                }

                setSliderAdapter(viewPager2ins, sliderItems1ins);


                // Slider view pager of Pollution
                ViewPager2 viewPager2poll = findViewById(R.id.image_slider_poll);
                List<kyc_model> sliderItems1poll = new ArrayList<>();

                if(!pollImg.equals("")) {
                    sliderItems1poll.add(new kyc_model(Uri.parse(pollImg)));
                }

                setSliderAdapter(viewPager2poll, sliderItems1poll);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Installs a Uri-mode adapter and a peek-style layout. Padding and children are not clipped so
     * neighbouring pages can show, up to three pages on each side stay laid out, and pages shrink
     * vertically with distance from the centre.
     */
    public void setSliderAdapter(ViewPager2 viewPager2, List<kyc_model> sliderItems1) {
        viewPager2.setAdapter(new kyc_Adapter(sliderItems1, viewPager2, activity, 0)); // mode 0 loads the images from their Uri
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        viewPager2.setOffscreenPageLimit(3);
        // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
        // removes the edge glow.
        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // 40 pixels of gap between pages.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            public void transformPage(@NonNull View page, float position) {
                // r is 1 for the centred page and 0 one page away, so the height scale runs from
                // 1.0 down to 0.85; a page halfway off, at position 0.5, gets 0.925.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });

        viewPager2.setPageTransformer(compositePageTransformer);
    }

}
