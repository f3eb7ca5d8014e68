/*
 * Shows the stored identity documents (license, registration certificate, insurance, pollution
 * certificate) of one vehicle picked from a spinner, and uploads replacement images for them.
 * initComponent reads the account key, auth token and vehicle list from shared preferences, fills
 * the spinner, and each selection calls callingData, which posts the car id and fills the text
 * views and sliders in getDocUrl.onPostExecute. The floating buttons open EditKYCDialog with the
 * last fetched values. A picked image comes back through onActivityResult, is copied to the cache
 * directory and uploaded in getDocDetails, and the returned name is stored on the open dialog as
 * its front or back link.
 */
package io.carx.CarX.ui.documentManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.KYC.EditKYCDialog;
import io.carx.CarX.ui.KYC.kyc_Adapter;
import io.carx.CarX.ui.KYC.kyc_model;
import io.carx.CarX.vehicledetails_output_model;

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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentManagerActivity extends AppCompatActivity {
    /**
     * Not assigned anywhere in this class; uploads build their own client in getDocDetails.
     */
    APIInterface apiService;
    private Activity activity;
    private String currdate;
    private String heatdate;
    private String VehicleNumber;


    /**
     * Spinner labels in the same order as allvehicles, so a spinner position indexes both lists.
     */
    private ArrayList<String> namelist;
    private Spinner spin;
    /**
     * Vehicle list parsed from the "myvehicles" preference; the adapter's isEnabled and
     * getDropDownView and the selection listener all index it by spinner position.
     */
    ArrayList<vehicledetails_output_model> allvehicles;

    private String namenumber;
    private String name;
    private HashMap<String,String>drivers;
    private String Email;
    private String orgphones;


    /**
     * The document fields below are written only by getDocUrl.onPostExecute and read by the
     * floating button handlers; they are not reset when another vehicle is selected, so a dialog
     * opened before the new fetch finishes receives the previous vehicle's values.
     */
    String licFrontImg;
    String licBackImg;
    String licNum;
    String licExp;

    String rcFrontImg;
    String rcBackImg;
    String rcNum;
    String rcExp;

    String insFrontImg;
    String insBackImg;
    String insNum;
    String insExp;

    String pollImg;
    String pollNum;
    String pollExp;

    TextView nametext;

    ViewPager2 licViewpager;
    ViewPager2 rcViewpager;
    ViewPager2 insViewpager;
    ViewPager2 pollViewpager;
    /**
     * Id of the selected vehicle; stays 0 until a selection arrives, and callingData is only
     * called when it is positive.
     */
    int carid;
    /**
     * The dialog last opened by a floating button; onActivityResult and the upload callback write
     * its preview images and links, so they assume one has been opened.
     */
    EditKYCDialog dialogEdit;
    /**
     * Progress dialog shown while an image upload runs; both upload callbacks dismiss it.
     */
    ProgressDialog dialog1;

    private String acckey;
    private String DriverMobile;
    private String auth;

//    Card views:

    TextView license_number1,license_expiry1,rc_number,rc_expiry,ins_number,ins_exp,poll_number,poll_expiry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_manager);
        getSupportActionBar().hide();
        activity=this;
        Tools.getInternetState(this);
        initComponent();

    }

    /**
     * Binds views, loads the stored session data and vehicles, then wires the spinner and the four
     * edit buttons.
     */
    private void initComponent() {
        ImageView backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        licViewpager = findViewById(R.id.image_slider_lic);
        rcViewpager = findViewById(R.id.image_slider_rc);
        insViewpager = findViewById(R.id.image_slider_ins);
        pollViewpager = findViewById(R.id.image_slider_poll);
        license_number1 = findViewById(R.id.licence_number1);
        license_expiry1 = findViewById(R.id.licence_expiry1);
        rc_number = findViewById(R.id.rc_number);
        rc_expiry = findViewById(R.id.rc_expiry);
        ins_number = findViewById(R.id.insurance_number);
        ins_exp = findViewById(R.id.insurance_expiry_date);
        poll_number = findViewById(R.id.pollution_number);
        poll_expiry = findViewById(R.id.pollution_expiry_date);



        // All session values come from the "IDvalue" preferences file; a missing key yields an
        // empty string.
        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        Email = preferences.getString("UserEmail","");
        acckey = preferences.getString("acckey","");
        orgphones = preferences.getString("orgphones","");
        auth=preferences.getString("AuthToken","");
        String jsonobj=preferences.getString("myvehicles","");
        Gson gson = new Gson();

        // Gson returns null for an empty string, which setDrivers treats the same as an empty
        // list.
        allvehicles = gson.fromJson(jsonobj, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());


        spin=findViewById(R.id.namespinner);
        // The listener is attached before setDrivers sets the adapter and selection, so the
        // initial selection already triggers the first document load.
        setSpinner();
        setDrivers(allvehicles);
        FloatingActionButton fabLic = (FloatingActionButton) findViewById(R.id.fab_lic);
        FloatingActionButton fabRc = (FloatingActionButton) findViewById(R.id.fab_rc);
        FloatingActionButton fabIns = (FloatingActionButton) findViewById(R.id.fab_ins);
        FloatingActionButton fabPoll = (FloatingActionButton) findViewById(R.id.fab_poll);
        fabLic.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {

                                          // The second argument selects the document kind: 1
                                          // license, 2 registration certificate, 3 insurance, 4
                                          // pollution; carid is passed as text, e.g. 57 becomes
                                          // "57".
                                          dialogEdit = new EditKYCDialog(activity,1,carid+"",VehicleNumber,licFrontImg,licBackImg,licNum,licExp);
                                          dialogEdit.show();


                                      }
                                  });
        fabRc.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          dialogEdit = new EditKYCDialog(activity,2,carid+"",VehicleNumber,rcFrontImg,rcBackImg,rcNum,rcExp);
                                          dialogEdit.show();

                                      }
                                  });
        fabIns.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         dialogEdit = new EditKYCDialog(activity,3,carid+"",VehicleNumber,insFrontImg,insBackImg,insNum,insExp);
                                         dialogEdit.show();
                                     }
                                 });
        fabPoll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The pollution certificate has a single image, so an
                                        // empty string is passed for the back image.
                                        dialogEdit = new EditKYCDialog(activity,4,carid+"",VehicleNumber,pollImg,"",pollNum,pollExp);
                                        dialogEdit.show();
                                    }
                                });


    }

    /**
     * Handles a vehicle selection by recording its id and number and reloading its documents.
     */
    private void setSpinner() {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Suspended vehicles are ignored, so the fields keep the last usable vehicle; a
                // vehicle whose AMC status is "expired" is still loaded here even though its row
                // is greyed out.
                if(allvehicles.get(position).getStatus().equals("suspended")) return;


                spin.getSelectedItemPosition();
                // nametext is looked up but not used further in this class.
                nametext=(TextView)spin.findViewById(R.id.text1);
                carid=allvehicles.get(position).getCarId();
                VehicleNumber=allvehicles.get(position).getVehicle();
                if(carid>0){
                    try{
                        // Shows the selected car id as a short toast before the request starts.
                        Toast.makeText(activity, carid+"", Toast.LENGTH_SHORT).show();
                        callingData();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

                name = spin.getSelectedItem().toString();
                namenumber=name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

//    TO SET DRIVERS/ VEHICLE SPINNER:

    public void setDrivers(ArrayList<vehicledetails_output_model> allvehicles){
        // With no vehicles the placeholder list is built and the method returns before any adapter
        // is attached to the spinner.
        if (allvehicles==null || allvehicles.size()==0){
            namelist=new ArrayList<>();
            namelist.add(0,"No Vehicles ");
            namelist.add(0,"No Vehicles ");
            return;
        }
        namelist=new ArrayList<>();
        ArrayList<vehicledetails_output_model> suspended_cars = new ArrayList<>();
        for(int i=0; i<allvehicles.size();i++){
            // Each label is "name (vehicle number)", e.g. "Ravi (KA01AB1234)".
            namelist.add(allvehicles.get(i).getName()+" ("+allvehicles.get(i).getVehicle()+")");
            if(allvehicles.get(i).getStatus().equals("suspended"))
                suspended_cars.add(allvehicles.get(i));
        }

        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.trip_dropdown,namelist){
            @Override
            public boolean isEnabled(int position) {
                // Only suspended rows are unselectable; expired-AMC rows stay selectable and are
                // merely dimmed below.
                return !allvehicles.get(position).getStatus().equals("suspended");
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Both suspended and expired-AMC rows get a grey background and half opacity;
                // every other row is reset to white because dropdown views are recycled and could
                // keep an earlier row's grey.
                if(allvehicles.get(position).getStatus().equals("suspended")
                        || allvehicles.get(position).getAmc_status().equals("expired")){
                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                    view.setAlpha(0.5f);
                }
                else view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                return view;
            }
        };

//        position of the first vehicle that is neither suspended nor expired
        int position=0;
        // Example: statuses [suspended, active with expired AMC, active] stop the loop at position
        // 2, which becomes the initial selection.
        for(vehicledetails_output_model vehicle: allvehicles){
            if(!vehicle.getStatus().equals("suspended")
                    && !vehicle.getAmc_status().equals("expired"))break;
            position++;
        }
        // With no such vehicle the first one is selected.
        if(position==allvehicles.size())position=0;

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);

        // Setting the selection fires onItemSelected, which starts the document fetch for this
        // vehicle.
        spin.setSelection(position);


    }

    /**
     * Posts the account key and car id to the "getdocuments2" endpoint and clears the document
     * views.
     */
    private void callingData(){



        // The JSON body sends carId as a string, e.g. {"acckey":"...","carId":"57"}.
        Map<String, String> map = new HashMap<>();
        map.put("acckey",acckey);
        map.put("carId",String.valueOf(carid));
        Log.e("$$details","carId "+carid);
        // The task is started before the views are cleared, but its onPostExecute is posted to
        // this same UI thread, so the clearing below always happens before the new values are
        // filled in.
        new getDocUrl(map).execute(getString(R.string.ip) + "getdocuments2");

//        for resetting all text views and empty the view pager:

        license_number1.setText("");
        license_expiry1.setText("");
        rc_number.setText("");
        rc_expiry.setText("");
        ins_number.setText("");
        ins_exp.setText("");
        poll_number.setText("");
        poll_expiry.setText("");

        // A null adapter empties each slider so images of the previous vehicle are not shown while
        // the new request runs or if it fails.
        licViewpager.setAdapter(null);
        rcViewpager.setAdapter(null);
        insViewpager.setAdapter(null);
        pollViewpager.setAdapter(null);

    }

    /**
     * Receives an image picked for the open edit dialog: request code 10 is the front image and 20
     * the back image; results without data or a data URI are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if(data!=null)uri = data.getData();
        if (uri != null){
            Log.e("uri is this one...swag", "onActivityResult: "+uri +" reqcode "+requestCode);
            if (requestCode == 10) {
                // The progress dialog is shown before reading the file and stays up until the
                // upload callback dismisses it.
                dialog1 = new ProgressDialog(activity);
                dialog1.setMessage("Uplaoding...");
                dialog1.show();
                Uri uri1 = data.getData();
                Log.e("inside req 10 now", "onActivityResult: ");
                // The picked image is previewed in the dialog's first image view before the upload
                // completes.
                Glide.with(activity)
                        .load(uri1)
                        .into(dialogEdit.first_dialog_image);
                InputStream iStream = null;
                try {
                    iStream = getContentResolver().openInputStream(uri1);
                    // The whole image is read into memory, then written to a cache file so it can
                    // be sent as a multipart file.
                    byte[] inputData = getBytes(iStream);
                    File photoFile = getUploadFile(uri1);
                    // The request code is passed on so the upload callback knows whether the
                    // returned name is the front or back link.
                    getDocDetails(inputData,photoFile,10);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == 20) {
                dialog1 = new ProgressDialog(activity);
                dialog1.setMessage("Uplaoding...");
                dialog1.show();
                Uri uri1 = data.getData();
                Glide.with(activity)
                        .load(uri1)
                        .into(dialogEdit.second_dialog_image);
                InputStream iStream = null;
                try {
                    iStream = getContentResolver().openInputStream(uri1);
                    byte[] inputData = getBytes(iStream);
                    File photoFile = getUploadFile(uri1);
                    getDocDetails(inputData,photoFile,20);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }else{
            Log.e("uri value is null", "onActivityResult: "+uri);
        }
    }

    /**
     * Names the cache file after the last segment of the URI path, e.g. a path ending in
     * "/media/42" gives cacheDir/42; two picks with the same last segment share one file, and the
     * later one overwrites it.
     */
    private File getUploadFile(Uri uri) {
        String fileName = new File(uri.getPath()).getName();
        return new File(getCacheDir(), fileName);
    }

    /**
     * The third parameter receives the request code from onActivityResult (10 or 20), not an
     * activity result code.
     */
    public void getDocDetails(byte[] bytes, File photoFile, int resultCode){

        try {
            // The bytes are written to the cache file first because the request body below streams
            // from that file.
            FileOutputStream fos = new FileOutputStream(photoFile);
            fos.write(bytes);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        APIInterface apii = Retro.getLocalClient("").create(APIInterface.class);

//        to initialise body name:
        RequestBody filereqBody = RequestBody.create(photoFile, MediaType.parse("image/*"));
        // The image goes in the multipart field "docs" with the cache file's name; a text part
        // "kyc upload" is sent alongside.
        MultipartBody.Part part = MultipartBody.Part.createFormData("docs", photoFile.getName(), filereqBody);
        RequestBody name = RequestBody.create("kyc upload", MediaType.parse("text/plain"));
        Log.e("body name!!!1", "something: "+part +"  "+name);

        Call<ResponseBody> resultCall = apii.postImage1(part,name);
        resultCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog1 != null && dialog1.isShowing())
                    dialog1.dismiss();
                Log.e("respom11!!", "onResponse: "+response);
                try {

                    if (response.body() != null) {
                        // The server's JSON "name" value becomes the stored link; a missing body
                        // leaves both links unchanged, and a parse failure is only printed.
                        String message = new JSONObject(response.body().string()).getString("name");
                        Log.d("##Message", message);
                        Log.e("$$RESULTCODE", "onActivityResult: "+resultCode );
                        // Request code 10 fills the front link; any other code, in practice 20,
                        // fills the back link.
                        if(resultCode == 10)dialogEdit.linkfront = message;
                        else dialogEdit.linkback = message;

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog1 != null && dialog1.isShowing())
                    dialog1.dismiss();
                // Network failures only show a toast; the links on the dialog keep their earlier
                // values.
                Toast.makeText(activity, "Update request failed", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies the stream into memory in 1024-byte reads until read returns -1; e.g. 2500 bytes
     * arrive as 1024, 1024 and 452. The stream is not closed here.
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
     * Sends the JSON body with a blocking HttpURLConnection off the UI thread and applies the
     * reply to the views on the UI thread.
     */
    public class getDocUrl extends AsyncTask<String, Void, String> {
        JSONObject postData;

        //constructor with parameters
        public getDocUrl(Map<String, String> postData) {
            // The map is turned into a JSON object once, when the task is created.
            this.postData = new JSONObject(postData);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            try {
                url = new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Stays empty if the connection or read fails, which makes onPostExecute fail to parse
            // and leave the cleared views as they are.
            String result = "";
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The stored AuthToken preference is sent unchanged as the authorization header.
                conn.setRequestProperty("authorization",auth); // Auth Token
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                conn.setRequestMethod("POST");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                // All response lines are joined without separators, which is enough for a JSON
                // reply.
                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder sb = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                result = sb.toString();
                Log.e("result here---url image", " " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }


            return result;
        }



        @Override
        protected void onPostExecute(String result) {
            //this method will be running on UI thread

            try {
                // Expects {"data":{"output":[{...}]}} and uses only the first element of output;
                // an empty array or missing key throws JSONException and skips the whole update.
                JSONObject res = new JSONObject(result);
                Log.e("parent objob", "doInBackground: "+result);
                JSONObject image = res.getJSONObject("data").getJSONArray("output").getJSONObject(0);
                // getString here throws if "licenseFront" is absent, which aborts the update even
                // though the reads below use optString.
                Log.e("licens in post chekcin ", "onPostExecute: "+image.getString("licenseFront"));

                // optString yields an empty string for missing keys, which the slider checks below
                // rely on.
                licFrontImg = image.optString("licenseFront");
                licBackImg = image.optString("licenseBack");
                licNum = image.optString("licenseNum");
                licExp = image.optString("licenseExp");
                rcFrontImg = image.optString("rcFront");
                rcBackImg = image.optString("rcBack");
                rcNum = image.optString("rcNum");
                rcExp = image.optString("rcExp");
                insFrontImg = image.optString("insFront");
                insBackImg = image.optString("insBack");
                insNum = image.optString("insNum");
                insExp = image.optString("insExp");
                pollImg = image.optString("poll");
                pollNum = image.optString("pollNum");
                pollExp = image.optString("pollExp");

                license_number1.setText(licNum);
                license_expiry1.setText(licExp);
                rc_number.setText(rcNum);
                rc_expiry.setText(rcExp);
                ins_number.setText(insNum);
                ins_exp.setText(insExp);
                poll_number.setText(pollNum);
                poll_expiry.setText(pollExp);

                List<kyc_model> sliderItems = new ArrayList<>();
                // Only non-empty URLs become slider items, so a document with one stored image
                // shows one page and one with none gets an empty slider.
                if(!licFrontImg.equals(""))sliderItems.add(new kyc_model(Uri.parse(licFrontImg)));
                if(!licBackImg.equals(""))sliderItems.add(new kyc_model(Uri.parse(licBackImg)));
                setSliderAdapter(licViewpager,sliderItems);


                List<kyc_model> sliderItems2 = new ArrayList<>();
                if(!rcFrontImg.equals(""))sliderItems2.add(new kyc_model(Uri.parse(rcFrontImg)));
                if(!rcBackImg.equals(""))sliderItems2.add(new kyc_model(Uri.parse(rcBackImg)));
                setSliderAdapter(rcViewpager,sliderItems2);


                List<kyc_model> sliderItems3 = new ArrayList<>();
                if(!insFrontImg.equals(""))sliderItems3.add(new kyc_model(Uri.parse(insFrontImg)));
                if(!insBackImg.equals(""))sliderItems3.add(new kyc_model(Uri.parse(insBackImg)));
                setSliderAdapter(insViewpager,sliderItems3);


                List<kyc_model> sliderItems4 = new ArrayList<>();
                if(!pollImg.equals(""))sliderItems4.add(new kyc_model(Uri.parse(pollImg)));
                setSliderAdapter(pollViewpager,sliderItems4);


            } catch (JSONException e) {
                e.printStackTrace();
            }



            super.onPostExecute(result);
        }
    }

    /**
     * Attaches the image adapter and a peek-style transformer to one document slider.
     */
    public void setSliderAdapter(ViewPager2 viewPager2, List<kyc_model> sliderItems){
        kyc_Adapter sliderAdapter = new kyc_Adapter(sliderItems, viewPager2, activity, 0);
        viewPager2.setAdapter(sliderAdapter);
        viewPager2.setClipToPadding(false);
        viewPager2.setClipChildren(false);
        // Keeping up to three pages laid out on each side lets the neighbouring images show
        // through the unclipped padding.
        viewPager2.setOffscreenPageLimit(3);
        // The first child of a ViewPager2 is its internal RecyclerView, whose overscroll glow is
        // disabled here.
        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Adds a 40-pixel gap between adjacent pages.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scales pages by distance from the centre: position 0 gives 1.0, position 0.5
                // gives 0.925, and position ±1 gives 0.85.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });


        viewPager2.setPageTransformer(compositePageTransformer);

    }

}
