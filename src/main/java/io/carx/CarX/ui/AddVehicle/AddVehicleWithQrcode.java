/*
 * Activity that links a tracking device to the user's account by scanning its QR or Aztec code,
 * then either registers a new vehicle, offers licence renewals or shows the outcome. onCreate
 * reads a payment result from the launching intent: a non-empty result jumps straight to the
 * outcome page, otherwise stateZero arms the scan button. A scan goes through getQrStatus, which
 * routes to the registration form (stateOne → callAddvehicle), the renewal list (stateTwo →
 * getVehiclefromcarid → fetchProducts → FetchTask), or the error page. Four step layouts are
 * toggled by visibility, and the seek bar shows progress 0, 25, 75 or 100. Credentials and the
 * cached vehicle list live in the "IDvalue" preferences, which accountSetting refreshes after a
 * success.
 */
package io.carx.CarX.ui.AddVehicle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVehicleWithQrcode extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Shared log tag used by the spinner click handlers, the scan flow and FetchTask.handleResult.
     */
    private static final String TAG = "TAG";

    /**
     * Held so that callbacks and inner classes can reach this activity as a context without
     * qualifying this.
     */
    Activity activity;
    /**
     * Set to 1 when the add-vehicle call reports success; nothing in this class reads it back.
     */
    int state=0;
    /**
     * Loaded from preferences in initComponent; token authorises accountSetting and FetchTask,
     * acckey goes into the store request, email into error reports.
     */
    String token,acckey,email;
    /**
     * Payment result and message passed in by the launching intent; a non-empty paystatus means
     * the user is coming back from payment.
     */
    String paystatus,paymsg;
    /**
     * Used as a step indicator, not as user input: each state sets its position (0 at start, 25 on
     * the form, 75 on renewals, 100 on success).
     */
    SeekBar progressBar;
    /**
     * Vehicle list cached in preferences under "myvehicles", deserialised with Gson in
     * initComponent.
     */
    public ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Vehicle chosen by getVehiclefromcarid whose carId matches the scanned device; handed to
     * LicenseAdapter when the renewal list is built.
     */
    vehicledetails_output_model veh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras bundle must be present: requireNonNull throws if the activity is started
        // without extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle_with_barcode);
        Objects.requireNonNull(getSupportActionBar()).hide();

        Intent intent=getIntent();
        paystatus=Objects.requireNonNull(intent.getExtras()).getString("paystatus");
        paymsg=Objects.requireNonNull(intent.getExtras()).getString("message");
        activity=this;
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads credentials and the cached vehicles, then picks the starting page: the payment result
     * page if paystatus is non-empty, otherwise the scan step.
     */
    private void initComponent() {
        progressBar=findViewById(R.id.progress);

        findViewById(R.id.closebtn).setOnClickListener(view->{backButton();});

        SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0);
        token = pref.getString("AuthToken", "");
        acckey = pref.getString("acckey", "");
        email = pref.getString("UserEmail", "");

        String json=pref.getString("myvehicles","");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        // The TypeToken keeps the generic element type so Gson builds vehicledetails_output_model
        // objects rather than maps.
        allvehicles=gson.fromJson(json, type);
        // An empty paystatus (the usual entry) leads to scanning; anything else is treated as a
        // returning payment and passed to stateThree with progress 100.
        if(!paystatus.isEmpty())
        {
            stateThree(paystatus,paymsg,100);
        }
        else {
            stateZero();
        }

    }

    /**
     * Restarts Home with NEW_TASK and CLEAR_TASK so the add-vehicle screens are removed from the
     * back stack instead of just finishing this one.
     */
    private void backButton() {
        Intent intent=new Intent(activity, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }



    /**
     * First step: resets progress and makes the scan button start the QR scanner; no layout is
     * toggled, so the layout's default visible step stays.
     */
    public void stateZero()
    {
        progressBar.setProgress(0);
        findViewById(R.id.scancode).setOnClickListener(view -> {
            scantheCode();
        });
    }

    /**
     * Registration form for a device the server does not yet know: shows step3layout, fills the
     * vehicle-type spinner and submits number, type and scanned code through callAddvehicle.
     */
    public void stateOne(String code,int step)
    {
        progressBar.setProgress(step);
        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.VISIBLE);
        Spinner sp=findViewById(R.id.vtype_sel);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The selected spinner position indexes this array, so its order must stay matched with
        // the adapter built from it.
        String[] vehlist=new String[]{"Car","Bus","Truck","Bike","Ambulance", "Tractor","Other"};
        ArrayAdapter<String> vty = new ArrayAdapter<String>(activity, R.layout.trips_date_spinner,vehlist) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // White background for dropdown items
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                return view;
            }
        };
        vty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(vty);
        sp.setSelection(0);
        findViewById(R.id.finish).setOnClickListener(view-> {
            EditText vno=findViewById(R.id.vehno);
            // Uppercases then trims, so "  ka01ab " becomes "KA01AB"; a blank or whitespace-only
            // entry ends up empty and is rejected below.
            String vehno=vno.getText().toString().toUpperCase().trim();
            String vetype=vehlist[sp.getSelectedItemPosition()];
            if(vehno.isEmpty())
            {
                vno.setError("Invalid vehicle number");
                return;
            }
            Log.e(TAG, "setup3page: "+ "vtype: "+vetype+" vno: "+vehno+" code: "+code );
            // Type is sent uppercased, e.g. "Tractor" becomes "TRACTOR".
            callAddvehicle(vehno,code,vetype.toUpperCase());

        });
    }
    /**
     * Renewal step for a known device with no plan: shows step5layout at 75 percent and starts the
     * lookup chain that ends with the renewal list being bound on the main thread.
     */
    public void stateTwo(String carid,String acctype, int percent)
    {
        progressBar.setProgress(percent);

        // Asynchronous: returns at once, so the layout switch below happens before the vehicle
        // lookup and product fetch finish.
        getVehiclefromcarid(carid,acctype);


        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.VISIBLE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);


    }
    /**
     * Only the exact string "success" counts as paid; every other value, including an unexpected
     * one, shows the error page with paymsg.
     */
    public void stateThree(String paystatus,String paymsg,int percent)
    {
        if(paystatus.equals("success"))
        {
            progressBar.setProgress(percent);
            showSuccess();
        }
        else{
            showerrorpage(paymsg);
        }


    }
    /**
     * Same form as stateOne, but it sets progress to 50 on entry and to 100 as soon as the submit
     * is enqueued, not when the server answers.
     */
    private void setup3page(String code) {
        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.VISIBLE);

        Spinner sp=findViewById(R.id.vtype_sel);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] vehlist=new String[]{"Car","Bus","Truck","Bike","Ambulance", "Tractor","Other"};
        ArrayAdapter<String> vty = new ArrayAdapter<String>(activity, R.layout.trips_date_spinner,vehlist) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // White background for dropdown items
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                return view;
            }
        };
        vty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(vty);
        sp.setSelection(0);
        findViewById(R.id.finish).setOnClickListener(view-> {
            EditText vno=findViewById(R.id.vehno);
            String vehno=vno.getText().toString().toUpperCase().trim();
            // Spinner position maps straight into vehlist; setSelection(0) above makes "Car" the
            // default.
            String vetype=vehlist[sp.getSelectedItemPosition()];
            if(vehno.isEmpty())
            {
                vno.setError("Invalid vehicle number");
                return;
            }
            Log.e(TAG, "setup3page: "+ "vtype: "+vetype+" vno: "+vehno+" code: "+code );
            callAddvehicle(vehno,code,vetype.toUpperCase());
            progressBar.setProgress(100);
        });
        progressBar.setProgress(50);
    }


    //QR-CODE SCAN
    private void scantheCode() {
        ModuleInstallClient moduleInstallClient = ModuleInstall.getClient(activity);

        // Install the GmsBarcodeScanning module

        GmsBarcodeScanner gmsBarcodeScanner =
                GmsBarcodeScanning.getClient(activity);
        // installModules completes without downloading anything when the module is already
        // installed, so this step also runs on every later scan.
        Task<ModuleInstallResponse> moduleInstallTask =

                moduleInstallClient
                        .installModules(ModuleInstallRequest.newBuilder()
                                .addApi(gmsBarcodeScanner)
                                .build());


        moduleInstallTask.addOnSuccessListener(response -> {
                    try {
                        // These options are built but the scanner below is created without them,
                        // so the default scanner settings apply.
                        final GmsBarcodeScannerOptions options =
                                new GmsBarcodeScannerOptions.Builder()
                                        .setBarcodeFormats(
                                                Barcode.FORMAT_QR_CODE,
                                                Barcode.FORMAT_AZTEC)
                                        .enableAutoZoom()
                                        .allowManualInput()
                                        .build();
                        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(activity);

                        scanner.startScan()
                                .addOnSuccessListener(barcode -> getQrStatus(barcode.getRawValue()))
                                .addOnCanceledListener(() -> showerrorpage("Qr-code scan failed"))
                                .addOnFailureListener(e -> showerrorpage("Qr-code scan failed"));
                    } catch (Exception e) {
                        showerrorpage("Qr-code scan failed");
                    }
                }).addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "scantheCode3: " + e);
                        Toast.makeText(activity, "Scan Failed", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Registers a new vehicle for the scanned code and routes on the answer: null body → timeout
     * dialog, plan above 0 → success page, plan 0 → renewal list, non-success status → error page
     * with the server's message.
     */
    public void callAddvehicle(String VNO, String code, String VType) {
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0);//0-Private
        // Reads acckey and email again from preferences into locals that shadow the fields of the
        // same names.
        String acckey = pref.getString("acckey", "");
        String email = pref.getString("UserEmail", "");

        // A modal wait dialog is shown for the call's lifetime and dismissed first in both
        // callbacks, so every result path starts with it closed.
        View progressView = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setView(progressView);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setMessage("Please wait your vehicle is adding now");
        alertDialog.show();
        APIInterface myapi = Retro.getwebClient().create(APIInterface.class);
        Call<addVehicleResponseModel> call = myapi.addvehicleWithCode(acckey, VNO, VType, code);
        call.enqueue(new Callback<addVehicleResponseModel>() {
            @Override
            public void onResponse(Call<addVehicleResponseModel> call, Response<addVehicleResponseModel> response) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                addVehicleResponseModel resdata = response.body();
                // A missing body (e.g. a non-2xx response that Retrofit does not parse) is
                // reported through ServerTimeoutDialog with a fixed text and the user's email.
                if (resdata == null) {
                    ferror_model ferroe1 = new ferror_model();
                    ferroe1.setEmail(email);
                    ferroe1.setError("Addvehicle with barcode  responds null");
                    ServerTimeoutDialog ald = new ServerTimeoutDialog(activity, ferroe1);
                    ald.show();
                } else if (resdata.getStatus().equals("success")) {

                    try {
                        state=1;
                        Log.e("LOG_TAG", "successResponse: " + new Gson().toJson(response.body()));
                        Log.e("LOG_TAG", "successResponse: " + resdata.getData().getPlan() + "    " + resdata.getData().getAccountType());


                        // A plan above 0 means the device is already licensed, so the flow
                        // finishes; a negative plan matches neither check and the form stays on
                        // screen.
                        if (resdata.getData().getPlan() > 0) {
                            stateThree("success","",100);
                        }
                        // Plan 0 means no licence yet, so the user is moved to the renewal list
                        // for this car and its account type.
                        if (resdata.getData().getPlan() == 0) {
                            stateTwo(resdata.getData().getCarID(),resdata.getData().getAccountType(),75);
                        }



                    } catch (Exception e) {
                        // Any exception in the success branch, such as a null data object, ends on
                        // the generic "Adding vehicle failed" page.
                        Log.e("@#Exception", " " + e);
                        showerrorpage("Adding vehicle failed");

                    }
                } else {
                    // Any status other than "success" shows the server's own message text on the
                    // error page.
                    String mesg=response.body().getMessage();
                    showerrorpage(mesg);
                }


            }

            @Override
            public void onFailure(Call<addVehicleResponseModel> call, Throwable t) {
                // Transport failures (no network, timeout, bad JSON) land here, not in onResponse,
                // and are reported with the throwable's text.
                Log.e("@@REsponse@@", t.toString());
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                ferror_model ferroe = new ferror_model();
                ferroe.setEmail(email);
                ferroe.setError(t.toString());
                ServerIssueDialog ald = new ServerIssueDialog(activity, ferroe);
                ald.show();

            }
        });
    }




    /**
     * Sends the user to sign-in; used when the vehicle endpoints answer "Unauthorized token".
     */
    public void openSignin() {
        Intent intent = new Intent(activity, Signin.class);
        activity.startActivity(intent);
    }


    /**
     * Builds an error report from a message and email and shows it in ServerTimeoutDialog.
     */
    public void showdialog(String maing, String em) {

        ferror_model ferroe = new ferror_model();
        ferroe.setEmail(em);
        ferroe.setError(maing);
        ServerTimeoutDialog ald = new ServerTimeoutDialog(activity, ferroe);
        ald.show();
    }

    /**
     * Shares step4layout with showSuccess: the failure version hides the done button and shows the
     * support buttons, with the message prefixed by "Failure : ".
     */
    public  void showerrorpage(String msg)
    {
        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.VISIBLE);
        findViewById(R.id.done).setVisibility(View.GONE);
        findViewById(R.id.errortask).setVisibility(View.VISIBLE);

        ImageView msgimage=findViewById(R.id.msgimage);
        TextView msgtext=findViewById(R.id.message);
        msgimage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.cancel));
        msgtext.setText("Failure : "+msg);

        // Opens the dialler with the support number filled in; ACTION_DIAL does not place the call
        // itself.
        findViewById(R.id.callsupport).setOnClickListener(view->
        {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            String phoneNumber = "tel:5550100199";
            intent.setData(Uri.parse(phoneNumber));
            startActivity(intent);
        });
        findViewById(R.id.chatsupport).setOnClickListener(view->
        {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The prefilled text is URL-encoded so spaces and punctuation survive inside the
                // query string.
                String url = "http://api.whatsapp.com/send?phone=$"+"5550100199"+"&text=" + URLEncoder.encode("Hi, i am having trouble with CarX gps device installation.", "UTF-8");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Reloads the account's vehicles, derives a status for each from its expiry times, and
     * rewrites the "myvehicles" and "orgphones" preferences that the rest of the app reads.
     */
    public void accountSetting() {
        APIInterface myapi = Retro.getLocalClient(token).create(APIInterface.class);

        Call<vehicledetails_res_model> call = myapi.getvehiclesdetails(acckey);
        call.enqueue(new Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(Call<vehicledetails_res_model> call, Response<vehicledetails_res_model> response) {
                // Only a body with status "success" is processed; an "Unauthorized token" message
                // leads to sign-in and anything else to a non-cancelable WentWrong dialog.
                Log.e("splashaccsett", String.valueOf(response));
                if (response.body() != null && response.body().getStatus().equals("success")) {
                    try {

                        vehicledetails_data_model resdata = response.body().getData();
                        SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();

                        ArrayList<vehicledetails_output_model> resarr = resdata.getOutput();
                        StringBuilder sb = new StringBuilder();
                        // Current time in epoch seconds, the same unit as the licence and AMC
                        // expiry strings parsed below.
                        long unixTime = (System.currentTimeMillis() / 1000L);

                        if (resarr != null) {
                            for (int i = 0; i < resarr.size(); i++) {

                                // A missing subscription status defaults to "inactive" so later
                                // string checks on it do not meet null.
                                if (resarr.get(i).getSub_status() == null) {
                                    resarr.get(i).setSub_status("inactive");
                                }
                                if (resarr.get(i).getLicExp() != null) {
                                    // Expiry strings must be numeric; a NumberFormatException is
                                    // caught below before commit, so nothing is written to
                                    // preferences for the whole list.
                                    long exptime = Long.parseLong(resarr.get(i).getLicExp());

                                    if (unixTime < exptime) {
                                        // The window is 15 days = 1,296,000 s; e.g. now 1,000,000
                                        // and expiry 1,500,000 leave 500,000 s, so the vehicle is
                                        // marked "warning".
                                        if ((exptime - unixTime) < (15 * 24 * 3600)) {
                                            resarr.get(i).setStatus("warning");
                                        } else {
                                            resarr.get(i).setStatus("active");
                                        }
                                        // Only unexpired vehicles are added to the comma list;
                                        // suspended ones are left out.
                                        sb.append(resarr.get(i).getCarId()).append(",");

                                    } else {
                                        resarr.get(i).setStatus("suspended");
                                    }

                                    // AMC expiry is checked only for vehicles that are not
                                    // suspended; the others, and those without an AMC date, are
                                    // marked AMC "active".
                                    if (resarr.get(i).getAmc_exp()!=null&&!resarr.get(i).getStatus().equals("suspended")){
                                        long amcExpTime = Long.parseLong(resarr.get(i).getAmc_exp());
                                        if((amcExpTime-unixTime)<(7*24*60*60)){
                                            resarr.get(i).setAmc_status("warning");
                                        }
                                        // An AMC date in the past gives "expired", any later date
                                        // "active".
                                        if(unixTime>amcExpTime){
                                            resarr.get(i).setAmc_status("expired");
                                        }else{
                                            resarr.get(i).setAmc_status("active");
                                        }
                                    }else {
                                        resarr.get(i).setAmc_status("active");
                                    }
                                    Log.e("amchome", resarr.get(i).getVehicle()+" "+resarr.get(i).getAmc_status());
                                } else {
                                    // A vehicle with no licence expiry gets status "na" but is
                                    // still added to the comma list.
                                    resarr.get(i).setStatus("na");
                                    resarr.get(i).setAmc_status("active");
                                    sb.append(resarr.get(i).getCarId()).append(",");
                                }


                            }


                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
                            }.getType();
                            String json = gson.toJson(resarr, type);
                            Log.e("HomeDATA", json + " " + sb);
                            // Holds car IDs joined with trailing commas, e.g. "12,15,"; readers
                            // must allow for the empty last element.
                            String orgphone = sb.toString();
                            editor.putString("myvehicles", json);
                            editor.putString("orgphones", orgphone);
                            editor.putString("accountType", "GPS");
                            // commit writes synchronously and only runs when the server returned a
                            // vehicle array; a null array leaves the saved values untouched.
                            editor.commit();



                        }


                    } catch (Exception e) {

                        Log.e("@#Exceptionspla", " " + e);
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {
                    // A rejected token sends the user to sign-in and saves nothing.
                    openSignin();
                } else {
                    WentWrong dialog = new WentWrong(activity, "Message", activity.getString(R.string.went_wrong));
                    dialog.setCancelable(false);
                    dialog.show();
                }


            }

            @Override
            public void onFailure(Call<vehicledetails_res_model> call, Throwable t) {

                // Network failures are reported in ServerIssueDialog; the try guards against the
                // dialog failing to show, e.g. once the activity is finishing.
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());

                try {
                    ferror_model ferroe = new ferror_model();
                    ferroe.setEmail(email);
                    ferroe.setError(t.toString());
                    ServerIssueDialog ald = new ServerIssueDialog( activity, ferroe);
                    ald.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Posts the current epoch seconds and acckey to the store list endpoint on a background
     * thread; FetchTask later builds the renewal list on the UI thread.
     */
    public void fetchProducts(String acctype)
    {
        String url= getString(R.string.ip)+"newstorelist2";
        Map<String,String> params=new HashMap<>();
        params.put("time", String.valueOf(System.currentTimeMillis()/1000));
        params.put("acckey",acckey);
        // A new single-thread executor is made per call; the network request must stay off the
        // main thread, where Android refuses it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FetchTask(url,params,token,acctype));
    }
    /**
     * Success version of the step4layout page: shows the done button and check mark, hides the
     * support buttons, and refreshes the cached vehicle list.
     */
    public void showSuccess()
    {
        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.VISIBLE);

        ImageView msgimage=findViewById(R.id.msgimage);
        TextView msgtext=findViewById(R.id.message);
        findViewById(R.id.done).setVisibility(View.VISIBLE);
        findViewById(R.id.errortask).setVisibility(View.GONE);
        msgimage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.check_mark));
        msgtext.setText("Success : Vehicle added successfully");

        // Refreshes "myvehicles" in the background so that Home, opened from the done button, can
        // see the new vehicle.
        accountSetting();

        findViewById(R.id.done).setOnClickListener(view->{
            Intent intent=new Intent(activity, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }





    /**
     * Asks the server about the scanned code and routes: status other than "done" → registration
     * form; "done" → decided by the key/value pairs in the remark.
     */
    public void getQrStatus(String code)
    {
        View progressView = getLayoutInflater().inflate(R.layout.new_progressbar,null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setView(progressView);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setMessage("Please wait...");
        alertDialog.show();
        APIInterface myapi = Retro.getwebClient().create(APIInterface.class);
        Call<getqrstatus_response_model> call = myapi.getQrcodeState( code);
        call.enqueue(new Callback<getqrstatus_response_model>() {
            @Override
            public void onResponse(Call<getqrstatus_response_model> call, Response<getqrstatus_response_model> response) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // A null body gives the timeout dialog; a non-success status shows the server
                // message on the error page.
                getqrstatus_response_model resdata = response.body();
                if (resdata == null) {
                    ferror_model ferroe1 = new ferror_model();
                    ferroe1.setEmail(email);
                    ferroe1.setError("Qr code status  responds null");
                    ServerTimeoutDialog ald = new ServerTimeoutDialog(activity, ferroe1);
                    ald.show();
                } else if (resdata.getStatus().equals("success")) {

                    try {
                        // Checking for null first keeps a missing status on the registration path
                        // instead of throwing.
                        if (resdata.getData().getStatus()!=null&&resdata.getData().getStatus().equals("done"))
                        {
                            // Remark holds space-separated key/value pairs
                            String[] text=resdata.getData().getRemark().split(" ");
                                   Map<String,String> dict=new HashMap<>();
                            // Tokens are paired in twos, e.g. "licence abc sim xyz" gives
                            // {licence=abc, sim=xyz}; an odd token count makes text[i+1] throw,
                            // which the catch turns into the failure page.
                            for (int i=0;i<text.length;i+=2)
                            {
                                dict.put(text[i],text[i+1]);
                                Log.e(TAG, "onResponse: "+text[i]+" "+text[i+1] );
                            }

                            // No licence entry: a device with plan 0 can still buy one through the
                            // renewal list, any other plan is sent to support.
                            if(dict.get("licence")==null)
                            {
                                if (resdata.getData().getPlan() == 0) {
                                    stateTwo(resdata.getData().getCarID(),resdata.getData().getAcctype(),75);
                                }
                                else {
                                    showerrorpage("Unable to add licence. Please contact our support team.");
                                }
                            }
                            else if(dict.get("sim")==null){

                                showerrorpage("Sim activation pending.");
                            }
                            else {
                                // Both licence and sim present means the device already belongs to
                                // an account.
                                showerrorpage("Device is already added to an account.");
                            }

                        }
                        else {
                            // The server has not completed this code, so the user fills in the
                            // registration form with the scanned value.
                            stateOne(code,25);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("@#Exception", " " + e);
                        showerrorpage("Adding vehicle failed");

                    }
                }
                else {
                    String mesg=response.body().getMessage();
                    showerrorpage(mesg);
                }

            }

            @Override
            public void onFailure(Call<getqrstatus_response_model> call, Throwable t) {
                t.printStackTrace();
                Log.e("@@REsponse@@", t.toString());
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                ferror_model ferroe = new ferror_model();
                ferroe.setEmail(email);
                ferroe.setError(t.toString());
                ServerIssueDialog ald = new ServerIssueDialog(activity, ferroe);
                ald.show();
            }
        });
    }

    /**
     * Looks up the account's vehicle matching carid, stores it in veh, then starts the product
     * fetch; the order matters because FetchTask reads veh when it binds the adapter.
     */
    public void getVehiclefromcarid(String carid,String acctype){
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0); // 0 - for private mode

        String email = pref.getString("UserEmail", "");
        String acckey = pref.getString("acckey", "");
        // Unlike the field token, this read falls back to "veh" when no auth token is saved.
        String key = pref.getString("AuthToken", "veh");
        Log.e("@@REsponse@@", "callupdate " + email);
        APIInterface myapi = Retro.getLocalClient(key).create(APIInterface.class);

        Call<vehicledetails_res_model> call = myapi.getvehiclesdetails(acckey);
        call.enqueue(new Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(Call<vehicledetails_res_model> call, Response<vehicledetails_res_model> response) {
                Log.e("splashaccsett", String.valueOf(response));
                if (response.body() != null && response.body().getStatus().equals("success")) {
                    try {

                        vehicledetails_data_model resdata = response.body().getData();
                        ArrayList<vehicledetails_output_model> resarr = resdata.getOutput();

                        if (resarr != null) {
                            Log.e("amchome765", " "+new Gson().toJson(resarr));
                            // Scans the whole list and keeps the last vehicle whose carId equals
                            // carid; with no match veh keeps its earlier value.
                            for (int i = 0; i < resarr.size(); i++) {
                                Log.e("amchome", " carId: "+carid);
                               // carid is parsed on each pass; a non-numeric value throws, the
                               // catch logs it, and fetchProducts is never called.
                               if(carid!=null&&(resarr.get(i).getCarId()==Integer.parseInt(carid)))
                               {
                                   veh=resarr.get(i);
                               }
                            }
                            // Runs only when the vehicle array is non-null, so a missing array
                            // leaves the renewal page empty.
                            fetchProducts(acctype);
                        }

                    } catch (Exception e) {
                        Log.e("@#Exceptionspla", " " + e);
                    }

                } else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {

                    // A rejected token sends the user to sign-in instead of loading products.
                    openSignin();
                } else {
                    WentWrong dialog = new WentWrong(activity, "Message", activity.getString(R.string.went_wrong));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<vehicledetails_res_model> call, Throwable t) {
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());

                try {
                    ferror_model ferroe = new ferror_model();
                    ferroe.setEmail(email);
                    ferroe.setError(t.toString());
                    ServerIssueDialog ald = new ServerIssueDialog(activity, ferroe);
                    ald.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Runnable for the background thread: posts JSON to the store endpoint with the raw token as
     * the authorization header and hands a 200 body to handleResult.
     */
    private class FetchTask implements Runnable {
        private final String url;
        private final Map<String, String> postData;

        private final String token;
        private final String acctype;

        public FetchTask(String url, Map<String, String> postData, String token, String acctype) {
            this.url = url;
            this.postData = postData;
            this.token = token;
            this.acctype = acctype;
        }

        @Override
        public void run() {
            // Stays null unless the status is exactly 200, so any other status or an exception
            // ends the task silently.
            String response = null;
            try {
                URL mURL = new URL(url);
                HttpURLConnection con = (HttpURLConnection) mURL.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestProperty("authorization", token);
                // The params map is serialised as one JSON object, e.g.
                // {"time":"1234","acckey":"k"}, matching this content type.
                con.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                    JSONObject jsonObject = new JSONObject(postData);
                    String postDataJson = jsonObject.toString();
                    writer.write(postDataJson);
                    // Flushing sends the body before getResponseCode, which performs the request.
                    writer.flush();
                }

                con.connect();

                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which keeps JSON valid because newlines
                    // in JSON are only whitespace.
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Logger", String.valueOf(e));
            }

            if (response != null && !response.isEmpty()) {
                handleResult(response);
            }
        }


        /**
         * Parses the store list, keeps only items of type "renewals", and binds them to
         * license_recycle on the main thread; a parse error, such as a missing data object, is
         * logged and nothing is shown.
         */
        private void handleResult(String result) {

            Log.e("Logger", " "+result);

            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (Objects.equals(status, "success")) {

                        JSONObject data = jsonObject.optJSONObject("data");
                        // When output is missing or empty no adapter is set at all.
                        JSONArray dataarray = data.optJSONArray("output");

                        if (dataarray != null && dataarray.length() > 0) {
                            ArrayList<storepage_output_model> license_array = new ArrayList<>();


                            for (int i = 0; i < dataarray.length(); i++) {
                                JSONObject dataJsonObject = dataarray.optJSONObject(i);

                                storepage_output_model storedata = new storepage_output_model();
                                storedata.setId(dataJsonObject.optString("_id"));
                                storedata.setName(dataJsonObject.optString("item_title"));
                                storedata.setDesc(dataJsonObject.optString("item_description"));
                                // optInt and optDouble return 0 for absent or non-numeric fields,
                                // so items never fail on a missing price or time.
                                storedata.setPrice(dataJsonObject.optInt("price"));
                                storedata.setType(dataJsonObject.optString("type"));
                                storedata.setOffPrice(dataJsonObject.optInt("off_price"));
                                storedata.setValidity(dataJsonObject.optInt("validity"));
                                storedata.setStartTime(dataJsonObject.optDouble("start_time"));
                                storedata.setEndTime(dataJsonObject.optDouble("end_time"));
                                storedata.setOffer(dataJsonObject.optInt("offer"));

                                JSONArray imagesArray = dataJsonObject.optJSONArray("images");
                                ArrayList<String> imagesList = new ArrayList<>();

                                if (imagesArray != null && imagesArray.length() > 0) {
                                    for (int j = 0; j < imagesArray.length(); j++) {
                                        imagesList.add(imagesArray.getString(j));
                                    }
                                }

                                // Images are set only when at least one exists, so the model keeps
                                // its own default for an item without images.
                                if (imagesList.size() > 0) {
                                    storedata.setImages(imagesList);
                                }

                                String imageSrc = dataJsonObject.optString("imagesrc");
                                storedata.setImagesrc(imageSrc);

                                // Only renewal items reach the adapter; if none match, an empty
                                // list is still bound.
                                if(Objects.equals(storedata.getType(), "renewals")) {
                                    license_array.add(storedata);
                                }
                            }


                            // Views may only be touched on the main thread, so the binding is
                            // posted to the main looper from the executor thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    RecyclerView rv = findViewById(R.id.license_recycle);
                                    rv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                                    // veh and acctype tell the adapter which vehicle and account
                                    // the chosen renewal is for; veh may be null if the lookup
                                    // found no match.
                                    LicenseAdapter CategoriesListAdapter = new LicenseAdapter(activity.getApplicationContext(), license_array, activity,veh,acctype);
                                    rv.setAdapter(CategoriesListAdapter);

                                }

                            });

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleResult: "+e);
                }
            }
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
