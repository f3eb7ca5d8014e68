/*
 * Adds a tracking device to the user's account in steps, showing one layout block at a time
 * (step1, step3, step5 or step4) and a progress bar set to 0, 25, 75 or 100. The flow runs from a
 * camera QR scan with ML Kit, to a server check of the scanned code, to a vehicle number and type
 * form, and ends either on a license purchase page or on a success or error page. The intent's
 * paystatus extra can start it directly on the purchase or result page, and later steps overwrite
 * paystatus so that back navigation matches the step reached. The price, default_price,
 * coupon_discount, percent_discount and copontype fields are shared by coupon entry (checkpromo)
 * and plan selection (onItemClick), and the buy button reads them. Network calls use Retrofit,
 * OkHttp and a plain HttpURLConnection on background threads, and they post every view change back
 * to the UI thread.
 */
package io.carx.CarX.ui.AddVehicle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.MyLicence.LicBlockAdapter;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.CouponsDialog;
import io.carx.CarX.ui.Store.newStore.coupons_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.settings.SupportActivity;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.IOException;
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
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements LicBlockAdapter.OnItemClickListener so that the rows of the license list built in
 * getVehiclefromcarid call onItemClick on this activity when the user picks a plan.
 */
public class AddVehicleWithQrStable extends AppCompatActivity implements LicBlockAdapter.OnItemClickListener {

    private static final String TAG = AddVehicleWithQrStable.class.getSimpleName();
    /**
     * Holds this same instance, set in onCreate before initComponent runs. Listeners and callbacks
     * use it as the Context, so it must be assigned before any of them fire.
     */
    public  Activity activity;
    private ImageView closebtn, help;
    /**
     * The frame analysis use case bound in stateZero. processImageProxy clears its analyzer once a
     * text QR code is found.
     */
    private ImageAnalysis analysis;
    /**
     * Built in stateZero each time the camera is bound, and restricted to QR codes only.
     */
    private BarcodeScanner barcodeScanner;
    /**
     * acckey, token and email come from the "IDvalue" preferences. paystatus comes from the intent
     * and is later overwritten with "homeresume" or "vehicleAdded" so that onBackPressed acts on
     * the step reached.
     */
    String acckey, token, email,paymsg,paystatus;
    public ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * A SeekBar used only as a step indicator. It is disabled in initComponent so the user cannot
     * drag it.
     */
    SeekBar progressBar;
    Button promosearch, buybtn;
    /**
     * Currency symbol string placed before the amount on the buy button label.
     */
    String rs;
    model_cart modelCart;
    private TextView original_price,promodiscount,payable_amount,no_of_coupon;
    /**
     * Discount type of the last coupon matched by checkpromo, starting as "flat". onItemClick uses
     * it to decide whether to recompute the discount for a newly picked plan.
     */
    String copontype= "flat";
    /**
     * Plans built from the fetchTrackxPrice response and shown through LicBlockAdapter.
     */
    private ArrayList<storepage_output_model> license_array;
    /**
     * Vehicle whose car id matched in getVehiclefromcarid. It is copied into the cart sent to the
     * payment screen.
     */
    vehicledetails_output_model veh;
    /**
     * Overwritten with the code of each visible coupon as getallCoupons parses the list, so it
     * ends holding the last visible one in response order.
     */
    String offCode= "basic";
    private TextView topbartext;
    /**
     * Plan most recently chosen through onItemClick. The buy button puts it into the cart.
     */
    storepage_output_model pos;
    /**
     * state becomes 1 after a successful add. REQUEST_CAMERA_PERMISSION equals the literal request
     * code 1 used in stateZero, which is how onRequestPermissionsResult recognises the reply.
     */
    int state = 0,REQUEST_CAMERA_PERMISSION=1;
    /**
     * A single-thread executor, so camera frames are analysed one at a time in order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * isFirstLoad makes the first onResume do nothing. isStateZeroResumable lets later resumes
     * restart the scanner only while the user is still on the scan step. qr_first_load limits the
     * scan sound to the first camera bind.
     */
    private boolean isFirstLoad = true, isStateZeroResumable = true,qr_first_load = true;
    /**
     * price is the current payable amount. default_price is the selected plan's base price and
     * stays 0 until a plan is picked. selectedPlan is the plan length reported by the add-vehicle
     * response (1, 12 or 36), and showSuccess uses it to choose a dialog.
     */
    private int price =0,default_price=0, coupon_discount=0,temp_coupon_discount=0,percent_discount=0,noOfCouponsToShow=0,selectedPlan=0;
    /**
     * Filled by getallCoupons. It stays null until stateTwo runs, and it is an empty list while
     * the coupon request is still in flight.
     */
    ArrayList<coupons_model> couponslist;
    private TextView validity;
    /**
     * Plays the scan sound. It is released in both onPause and onDestroy.
     */
    private MediaPlayer mediaPlayer;


    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the action bar and sets activity before initComponent, which reads activity right
        // away for resources and preferences.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_with_qr_stable);
        Objects.requireNonNull(getSupportActionBar()).hide();
        getIntent();
        activity = this;
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already chosen the starting step, so the first resume is skipped. Later
        // resumes, for example returning from app settings after granting the camera, rebind the
        // scanner only while still on the scan step and only if the permission is now held.
        if (isFirstLoad) {
            // skip it as it is the first time load
            isFirstLoad = false;
        }
        else {
            if(isStateZeroResumable) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    stateZero();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player if onPause has not already done so.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Because the sound is created only when qr_first_load is true, releasing it here means
        // later camera rebinds play no sound.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initComponent() {

        // Leaves the flow for Home and clears the task, so back from Home does not return here.
        findViewById(R.id.closebtn).setOnClickListener(v->{
            backButton();
        });
        closebtn = findViewById(R.id.closebtn);
        progressBar= findViewById(R.id.progress);
        // Disabling input keeps the bar as a read-only step indicator.
        progressBar.setEnabled(false);
        topbartext= findViewById(R.id.topbartext);
        buybtn= findViewById(R.id.buybtn);
        original_price = findViewById(R.id.original_price);
        rs= activity.getResources().getString(R.string.Rs);
        help= findViewById(R.id.help);
        promodiscount=findViewById(R.id.discount);
        payable_amount=findViewById(R.id.payable_amount);
        no_of_coupon=findViewById(R.id.no_of_coupon);



        // Session data is stored in the "IDvalue" preferences. Missing keys become empty strings.
        SharedPreferences preferen = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        token = preferen.getString("AuthToken", "");
        acckey = preferen.getString("acckey", "");
        email = preferen.getString("UserEmail","");

        // Cached vehicle list as JSON. accountSetting writes it under the same key.
        String json = preferen.getString("myvehicles", "");
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        allvehicles = new Gson().fromJson(json, type);


        Intent intent = getIntent();
        // The activity needs extras, and paystatus must be present (an empty string for a fresh
        // scan), because the checks below call isEmpty on it directly.
        paystatus= Objects.requireNonNull(intent.getExtras()).getString("paystatus");
        paymsg= Objects.requireNonNull(intent.getExtras()).getString("paymsg");
        final String carId= Objects.requireNonNull(intent.getExtras()).getString("carId");
        // Routes the start step by paystatus. "failure" reopens the purchase page for carId,
        // "homeresume" reopens it for licCarId, and "success" shows the result page with paymsg.
        // Any other value, for example "", starts the camera scan.
        if(!paystatus.isEmpty() && paystatus.equals("failure")) {
            Log.e("carId", String.valueOf(carId));
            isStateZeroResumable = false;
            stateTwo(carId, "GPS",75);
        } else if(!paystatus.isEmpty() && paystatus.equals("homeresume")) {
            isStateZeroResumable = false;
            String licCarId = Objects.requireNonNull(intent.getExtras()).getString("licCarId");
            Objects.requireNonNull(intent.getExtras()).getString("licVehNum");
            stateTwo(licCarId, "GPS",75);
        } else if(!paystatus.isEmpty() && paystatus.equals("success")) {
            stateThree(paystatus,paymsg,100);
        } else{
            // Only the scan route leaves onResume free to restart scanning.
            isStateZeroResumable = true;
            stateZero();
        }

        EditText promotext = findViewById(R.id.promotext);
        promosearch = findViewById(R.id.searchpromo);

        promosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the coupons loaded by getallCoupons, full screen on a transparent
                // background.
                CouponsDialog cdialog = new CouponsDialog(activity, couponslist);
                cdialog.show();
                Window window = cdialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.mytransparent);

                // Dismissal just closes the dialog. Any code the user picks is expected to arrive
                // through the promo text field.
                cdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface Dialogsbox) {
                        Dialogsbox.dismiss();
                    }
                });

            }
        });

        promotext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Removes whitespace as the user types. Setting the cleaned text fires this
                // watcher again, but the second pass finds nothing to change, so the update does
                // not loop.
                String updatedString = removeSpaces(s.toString());

                if (!updatedString.equals(s.toString())) {
                    promotext.setText(updatedString);
                    // After setText the cursor would sit at the start, so it is moved back to the
                    // end.
                    promotext.setSelection(updatedString.length()); // Move cursor to end
                }

                // Runs on every non-empty edit. Typing "SAVE10" calls checkpromo for "S", "SA" and
                // so on up to the full code, and each call first restores price from
                // default_price.
                if(!updatedString.isEmpty())
                    checkpromo(updatedString);

                // Clearing the field only resets the button label. The price and discount views
                // keep whatever the last checkpromo call left.
                if(s.toString().isEmpty())
                    promosearch.setText("Select Coupon");
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        buybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the cart from the current plan, payable price and vehicle, with no
                // remaining balance, then hands it as JSON to the payment screen with engine
                // "trackx".
                modelCart = new model_cart();
                modelCart.setProduct(pos);
                modelCart.setAmount(price);
                modelCart.setRemaining_balance("0");
                modelCart.setVehicle(veh);

                String p_code=String.valueOf(promotext.getText());
                if(!p_code.equals(""))
                {
                    // Attaches the coupon whose code equals the field text exactly. If several
                    // coupons share the code, the last one in the list is attached.
                    for (coupons_model cm: couponslist)
                    {
                        if(cm.getCode().equals(p_code))
                        modelCart.setCoupon(cm);
                    }
                }


                Intent intent = new Intent(activity, Payment_gateway.class);
                intent.putExtra("data", new Gson().toJson(modelCart));
                intent.putExtra("engine", "trackx");
                activity.startActivity(intent);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the support screen. The flow state here is left unchanged.
              Intent  intent = new Intent(activity, SupportActivity.class);
                activity.startActivity(intent);
            }
        });

    }

/**
 * The regex \s matches spaces, tabs and line breaks, so "AB 12" becomes "AB12".
 */
private String removeSpaces(String input) {
        return input.replaceAll("\\s", "");
        }

    /**
     * Applies a coupon code to the current price. It searches couponslist for an exact code match
     * (the last match wins) and computes the discount: a flat coupon uses its value, while a
     * percent coupon uses integer arithmetic, so price 999 at 10% gives 9990/100 = 99 and pays
     * 900. On no match it clears the discount and the coupon views, and reshows the
     * available-coupons hint.
     */
    public void checkpromo(String text) {
        coupons_model dmodel = new coupons_model();
        EditText promotext = findViewById(R.id.promotext);
        TextView couponmessage= findViewById(R.id.couponmessage);
        TextView promo_inf2 = findViewById(R.id.promo_inf2);
        LinearLayout promo_inf_lay2 = findViewById(R.id.promo_inf_lay2);
        LinearLayout after_discount = findViewById(R.id.after_discount);
        boolean tag = false;

        if(couponslist!=null)
       for (coupons_model cm: couponslist)
        {
            if(cm.getCode().equals(text)){
               tag=true;
               dmodel= cm;
            }
        }

        // The label changes on every call, whether or not the code matched.
        promosearch.setText("Change Coupon");

       // Restoring the base price before discounting stops repeated calls, one per keystroke, from
       // stacking discounts.
       if(default_price>0)
           price =default_price;

        if (tag) {
            if (dmodel.getDiscountType().equals("flat"))
                coupon_discount = dmodel.getDiscount();
            else {
                percent_discount = dmodel.getDiscount();
                coupon_discount = (price * percent_discount) / 100;

            }

            // Remembered so that onItemClick knows whether to scale the discount when the plan
            // changes.
            copontype = dmodel.getDiscountType();
            // Shows the undiscounted price before price is reduced on the next line.
            original_price.setText(String.valueOf(price));
            price = price - coupon_discount;
            temp_coupon_discount=coupon_discount;
            buybtn.setText("PAY " + rs+(price));


            promo_inf_lay2.setVisibility(View.VISIBLE);
            after_discount.setVisibility(View.VISIBLE);
            promo_inf2.setText(String.format(" %s ", dmodel.getCode()));
            promodiscount.setText(String.valueOf(coupon_discount));

            couponmessage.setVisibility(View.VISIBLE);
            no_of_coupon.setVisibility(View.GONE);
            couponmessage.setText("Coupon Applied Successfully");

            promotext.setTextColor(ContextCompat.getColor(activity,R.color.green_500));

            payable_amount.setText(String.valueOf(price));

        } else {

            // price was already reset to default_price above when a plan is selected
            if(default_price<=0)
                price=price+coupon_discount;
            buybtn.setText("PAY " + rs+(price));
            original_price.setText(String.valueOf(price));

            coupon_discount = 0;

            promo_inf_lay2.setVisibility(View.GONE);
            after_discount.setVisibility(View.GONE);

            promodiscount.setText(String.valueOf(0));
            couponmessage.setVisibility(View.GONE);
            promotext.setTextColor(ContextCompat.getColor(activity,R.color.red_500));
            // The hint only reappears when getallCoupons counted at least one visible coupon.
            if(noOfCouponsToShow>0)
                no_of_coupon.setVisibility(View.VISIBLE);
            else
                no_of_coupon.setVisibility(View.GONE);

        }

    }
    @Override
    public void onBackPressed() {
        // super finishes this activity first. The branches then choose what follows: the
        // payment-return and purchase states close every activity in the task, and after a
        // successful add Home opens in a fresh task. Any other paystatus just finishes this
        // screen.
        super.onBackPressed();
        if (!paystatus.isEmpty() && (paystatus.equals("failure") || paystatus.equals("success"))) {
            finishAffinity();
        } else if (!paystatus.isEmpty() && paystatus.equals("homeresume")) {
            finishAffinity();
        } else if (!paystatus.isEmpty() && paystatus.equals("vehicleAdded")) {
            Intent intent = new Intent(activity, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void backButton() {

            // Starts Home with a cleared task, whatever step the flow is on.
            Intent intent = new Intent(activity, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
    }

    /**
     * Scan step: resets progress to 0 and shows only step1. Without camera permission it requests
     * it with code 1 and stops; onRequestPermissionsResult calls this method again once permission
     * is granted. With permission it binds a preview and QR analysis to the back camera after the
     * provider future completes.
     */
    private void stateZero() {

        progressBar.setProgress(0);
        topbartext.setText(getString(R.string.qradd_vehi_snqr));
        closebtn.setVisibility(View.VISIBLE);


        ImageView sign=findViewById(R.id.infosign);
        // The info icon shows the QR help layout in a plain dialog.
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.qr_info_layout, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setView(alertLayout);
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

        findViewById(R.id.step1layout).setVisibility(View.VISIBLE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // add scanner view
            final PreviewView previewView = findViewById(R.id.cameraView);
            // The listener is run on the main executor, so binding to the activity's lifecycle
            // happens on the main thread.
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            cameraProviderFuture.addListener(() -> {
                try {
                    final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    // setup barcodeScanner
                    final BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build();

                    // A fresh QR-only scanner replaces any earlier one each time this step is
                    // entered.
                    barcodeScanner = BarcodeScanning.getClient(options);

                    // Create new instance of ImageAnalysis:
                    analysis = new ImageAnalysis.Builder().build();

                    // Then create new instance of your analyzer:
                    analysis.setAnalyzer(executor, imageProxy -> processImageProxy(imageProxy));

                    // setup camera
                    cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);

                    // The sound plays only on the first successful bind, so rescans after an
                    // invalid code stay silent.
                    if(qr_first_load) {
                        qr_first_load = false;
                        mediaPlayer = MediaPlayer.create(this, R.raw.qr_scan);
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    // Any failure in getting the provider or binding is only logged, which leaves
                    // the preview blank.
                    Log.e(TAG, e.getMessage(), e);
                }
            }, ContextCompat.getMainExecutor(this));
        }
    }

    /**
     * Vehicle form step, entered when the server reports the scanned code as available. It shows
     * step3, fills the type spinner and, on submit, checks the number format before calling
     * callAddvehicle with the QR code.
     */
    public void stateOne(String qrCode, int progressVal) { // qr_code is valid

        progressBar.setProgress(progressVal);
        topbartext.setText(getString(R.string.qradd_vehi_addvehicleinfo));
        closebtn.setVisibility(View.VISIBLE);
        // Once the form is shown, resuming the activity must not jump back to scanning.
        isStateZeroResumable = false;

        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.VISIBLE);

        final Spinner vTypeSpinner = findViewById(R.id.vtype_sel);
        EditText vNo= findViewById(R.id.vehno);
        SpannableString spannableString = new SpannableString(getString(R.string.qradd_vehi_entvehinumeg));
        // Shrinks the hint text to 80% of the field's text size across its whole length.
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
        vNo.setHint(new SpannedString(spannableString)); // set Hint to editText

        // Selection changes need no handling, because the submit handler reads the spinner
        // position directly.
        vTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The array index matches the spinner position, so data[position] gives the chosen label.
        // It is sent in upper case, for example "Bike" becomes "BIKE".
        String[] data = {"Car", "Bus", "Truck", "Bike", "Ambulance", "Tractor", "Other"};
        ArrayAdapter adapter = new ArrayAdapter<String>(activity, R.layout.trips_date_spinner, data) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vTypeSpinner.setAdapter(adapter);
        vTypeSpinner.setSelection(0);

        findViewById(R.id.finish).setOnClickListener((v)->{
            EditText tv = findViewById(R.id.vehno);
            // Normalises the input, so "ka 01 ab 1234" becomes "KA01AB1234".
            String avn=tv.getText().toString().toUpperCase().replaceAll("\\s+","");


            int selectedItemPosition = vTypeSpinner.getSelectedItemPosition();
            String selectedVtype = data[selectedItemPosition];


            // Accepts two letters, two digits, one or two letters and four digits (such as
            // "KA01AB1234" or "KA01A1234"), or two letters followed by six digits (such as
            // "KA123456"). Anything else only shows an error on the field, and no request is made.
            if(avn.matches("^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$"))
                callAddvehicle(avn, qrCode, selectedVtype.toUpperCase());
            else
                tv.setError(getString(R.string.qradd_vehi_invalvhnum));

        });

    }

    /**
     * License purchase step. It sets paystatus to "homeresume" so that back closes the app, and
     * starts the vehicle lookup and the coupon fetch as two independent async calls whose
     * responses may arrive in either order. It shows step5 and opens the zero-month notice right
     * away.
     */
    public void stateTwo(String carId, String type, int progressVal) {
        isStateZeroResumable = false;
        progressBar.setProgress(progressVal);
        paystatus="homeresume";
        getVehiclefromcarid(carId,type);
        getallCoupons();
        // Hiding the close button means this page can only be left by back or by paying.
        closebtn.setVisibility(View.GONE);
        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.VISIBLE);
        findViewById(R.id.step4layout).setVisibility(View.GONE);


        ImageView sign2=findViewById(R.id.infosign2);
        showMsgForZeroMonth();
        sign2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.qr_info_layout, null);
                // Reuses the QR help layout but swaps in the subscription info image.
                ImageView img1=alertLayout.findViewById(R.id.img1);
                img1.setImageResource(R.drawable.sub_info);
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setView(alertLayout);
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

    }

    /**
     * Result step. Only msg "success" leads to the success page at the given progress. Any other
     * msg shows error as a failure message, and the progress bar is left as it was.
     */
    public void stateThree(String msg,String error,int progressVal) {
        isStateZeroResumable = false;
        if (msg.equals("success")) {

            progressBar.setProgress(progressVal);
            topbartext.setText(getString(R.string.qradd_vehi_vhadded));
            showSuccess();
        } else {
            showerrorpage(error);
        }
    }

    /**
     * Converts the camera frame, with its rotation, for ML Kit and scans it asynchronously. Only
     * the first barcode found is used, and only when its value type is plain text; URL or other QR
     * content types are ignored. Closing the frame on completion, whether the scan succeeded or
     * failed, lets CameraX deliver the next frame.
     */
    private void processImageProxy(ImageProxy imageProxy) {

        final InputImage inputImage = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
        barcodeScanner.process(inputImage)
            .addOnSuccessListener(barcodes -> {
                Barcode barcode = null;
                if (barcodes.size() > 0) {
                    barcode = barcodes.get(0);
                }

                if (barcode != null && barcode.getValueType() == Barcode.TYPE_TEXT) {

                    // Unbinding the camera and clearing the analyzer stop further frames from
                    // reaching this method once a text QR code is found, before the server is
                    // asked about it.
                    stopCamera();
                    analysis.clearAnalyzer();
                    final String qrCode = barcode.getRawValue();
                    getQrStatus(qrCode);
                }
        })
        .addOnFailureListener(e -> Log.e(TAG, e.getMessage(), e))
        .addOnCompleteListener(task -> imageProxy.close());

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the one stateZero uses. If granted, scanning starts. If denied, a
        // dialog offers this app's settings page, and Cancel only shows a toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission granted, proceed with your logic
                stateZero();
            } else {

                new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.qradd_vehi_camperreq))
                    .setMessage(getString(R.string.qradd_vehi_camperenablereq))
                    .setPositiveButton("OK", (dialog, which) -> {
                        // To open app settings
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the settings intent
                        // open this app's details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> Toast.makeText(activity, getString(R.string.qradd_vehi_entruid), Toast.LENGTH_SHORT).show())
                    .show();
            }
        }
    }

    /**
     * Success page. It shows step4 with the done button and the check mark, refreshes the cached
     * account data through accountSetting, and sets paystatus to "vehicleAdded" so that back goes
     * to Home. A plan dialog appears only for selectedPlan 1, 12 or 36; when started from a
     * payment-success intent selectedPlan is still 0, so no plan dialog appears.
     */
    public void showSuccess() {

        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.VISIBLE);

        ImageView msgimage = findViewById(R.id.msgimage);
        TextView message = findViewById(R.id.message);

        findViewById(R.id.done).setVisibility(View.VISIBLE);
        findViewById(R.id.errortask).setVisibility(View.GONE);

        msgimage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.check_mark));
        message.setText(getString(R.string.qradd_vehi_vhaddedsuccess));
        accountSetting();
        paystatus="vehicleAdded";
        if (selectedPlan == 1) {
            showMsgForOneMonth();
        }
        if (selectedPlan == 12) {
            showMsgForSilverPlan();
        }
        if (selectedPlan == 36) {
            showMsgForGoldPlan();
        }
        findViewById(R.id.done).setOnClickListener(v->{
            Intent intent = new Intent(activity, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

    }

    /**
     * Fetches the account's vehicles and stores a summary in preferences: the vehicle list with
     * derived license and AMC statuses, a comma-joined car id list, and which vehicle, if any, has
     * no license. All timestamps are compared in epoch seconds.
     */
    public void accountSetting() {

        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<vehicledetails_res_model> call = apiInterface.getvehiclesdetails(acckey);
        call.enqueue(new Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(Call<vehicledetails_res_model> call, Response<vehicledetails_res_model> response) {
                // Checks the response status first. Anything other than "success" falls through to
                // the error branch below.
                Log.e("splashaccsett", String.valueOf(response));

                if (response.body() != null && response.body().getStatus().equals("success")) {

                    try {

                        vehicledetails_data_model veh = response.body().getData();

                        SharedPreferences preferens = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferens.edit();


                        ArrayList<vehicledetails_output_model> output = veh.getOutput();
                        StringBuilder orgnize_phones_sb = new StringBuilder();
                        // Dividing by 1000 puts now in seconds, which are the units the licExp and
                        // amc_exp values are compared in.
                        long remaining_seconds = 0, now = System.currentTimeMillis() / 1000;
                        String isLicense = "active"; // Default status
                        String licCarId = "";
                        String licVehNum = "";

                        if (output != null) {
                            for (int i = 0; i < output.size(); i++) {

                                // A null sub_status is stored as "inactive" so that readers of the
                                // cached list never get null.
                                if (output.get(i).getSub_status() == null) {
                                    output.get(i).setSub_status("inactive");
                                }

                                // check license expire status
                                if (output.get(i).getLicExp() != null) {

                                    // A non-numeric value throws here. The catch below then logs
                                    // it, and the preferences are left unchanged.
                                    long exptimestamp = Long.parseLong(output.get(i).getLicExp());

                                    if (now < exptimestamp) {

                                        remaining_seconds = exptimestamp - now;

                                        // 1296000 is 15 × 86400. A license ending 10 days from now
                                        // gets "warning", one ending 20 days out gets "active",
                                        // and one already past gets "suspended". Only unexpired
                                        // licenses add their car id to the list.
                                        if (remaining_seconds < 1296000) // 15 Days Warning
                                            output.get(i).setStatus("warning");
                                        else
                                            output.get(i).setStatus("active");

                                        orgnize_phones_sb.append(output.get(i).getCarId()).append(",");
                                    } else
                                        output.get(i).setStatus("suspended");

                                    // check amc Expire status
                                    if (output.get(i).getAmc_exp() != null && !output.get(i).getStatus().equals("suspended")) {

                                        // AMC is evaluated only for licenses that are not
                                        // suspended. At 3 days left the status is "warning"; a
                                        // past date first hits the warning test and is then
                                        // overwritten with "expired"; 10 days left gives "active".
                                        long amctimestamp = Long.parseLong(output.get(i).getAmc_exp());

                                        remaining_seconds = amctimestamp - now;
                                        if (remaining_seconds < (7 * 24 * 60 * 60)) // 7 days warning
                                            output.get(i).setAmc_status("warning");
                                        if (now > amctimestamp) // expire
                                        {
                                            output.get(i).setAmc_status("expired");
                                        } else if (remaining_seconds >= (7 * 24 * 60 * 60))
                                            output.get(i).setAmc_status("active");
                                    } else
                                        output.get(i).setAmc_status("active");

                                } else {
                                    // A vehicle with no license expiry becomes the license target.
                                    // If several vehicles lack one, the last in list order is
                                    // stored, and the account is flagged "inactive".
                                    licCarId = String.valueOf(output.get(i).getCarId());
                                    licVehNum = output.get(i).getVehicle();
                                    output.get(i).setStatus("na");
                                    output.get(i).setAmc_status("active");
                                    orgnize_phones_sb.append(output.get(i).getCarId()).append(",");
                                    isLicense = "inactive"; // If any vehicle is inactive
                                }
                            }

                            // The TypeToken keeps the generic list type, so the stored JSON reads
                            // back as ArrayList<vehicledetails_output_model>.
                            String myVehiclesJson =  new Gson().toJson(output, new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
                            String orgnizePhones = orgnize_phones_sb.toString();

                            editor.putString("myvehicles", myVehiclesJson);
                            editor.putString("orgphones", orgnizePhones);
                            editor.putString("accountType", "GPS");
                            editor.putString("isLicense", isLicense);
                            editor.putString("licCarId", licCarId);
                            editor.putString("licVehNum", licVehNum);

                            // apply writes asynchronously, so a reader right after this may still
                            // see the old values.
                            editor.apply();
                        }

                    } catch (Exception e) {
                        Log.e("@#Exceptionspla", " " + e);
                    }

                } else if (response.body() == null || !"Unauthorized token".equals(response.body().getMessage())) {
                    WentWrong d = new WentWrong(activity, "Message", activity.getString(R.string.went_wrong));
                    d.setCancelable(false);
                    d.show();
                }
            }

            @Override
            public void onFailure(Call<vehicledetails_res_model> call, Throwable t) {
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());

                try {
                    // A network failure is reported with the user's email and the error text
                    // through the server-issue dialog.
                    ferror_model fe = new ferror_model();
                    fe.setEmail(email);
                    fe.setError(t.toString());
                    ServerIssueDialog cdd = new ServerIssueDialog(activity, fe);
                    cdd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Asks the server about a scanned code while a wait dialog blocks the screen. A null body
     * shows a retry toast and leaves the camera unbound. "success" with data status "available"
     * opens the vehicle form, and "done" is judged from the remark text. "UID Not Available"
     * restarts scanning, and any other status only dismisses the dialog.
     */
    public void getQrStatus(String qrcode) {
        final View customLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(customLayout);
        AlertDialog Dialogbox = alert.create();
        Dialogbox.setMessage(getString(R.string.qradd_vehi_plswait));
        Dialogbox.show();

        APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
        Call<getqrstatus_response_model> call = apiInterface.getQrcodeState(qrcode);

        call.enqueue(new Callback<getqrstatus_response_model>() {
            @Override
            public void onResponse(Call<getqrstatus_response_model> call, Response<getqrstatus_response_model> response) {
                if (Dialogbox.isShowing())
                    Dialogbox.dismiss();

                getqrstatus_response_model rspn = response.body();
                if (rspn == null) {
                    Toast.makeText(activity, getString(R.string.qradd_vehi_plstryagn), Toast.LENGTH_SHORT).show();
                } else if (rspn.getStatus().equals("success")) {
                    try {
                        if (rspn.getData().getStatus() != null && rspn.getData().getStatus().equals("done")) {
                            // The remark is read as space-separated key and value pairs, so
                            // "licence yes sim yes" gives {licence=yes, sim=yes}. A repeated key
                            // keeps its last value.
                            String jsonInput = rspn.getData().getRemark();
                            String[] keysValuesArray = jsonInput.split(" ");
                            Map<String, String> keyValueMap = new HashMap<>();
                            for (int i = 0; i < keysValuesArray.length; i += 2) {
                                String key = keysValuesArray[i];
                                // With an odd number of tokens this read goes past the end and
                                // throws. The catch below then shows the add-failed page.
                                String value = keysValuesArray[i + 1];
                                keyValueMap.put(key, value);
                                Log.e("TAG", "onResponse: " + key + " " + value);
                            }

                            // check license and sim
                            if (keyValueMap.get("licence") == null) {
                                if(rspn.getData().getPlan() == 0) {
                                    isStateZeroResumable = false;
                                    stateTwo(rspn.getData().getCarID(), rspn.getData().getAcctype(),75);
                                }
                                else{
                                    isStateZeroResumable = false;
                                    showerrorpage(getString(R.string.qradd_vehi_unabladdlic));
                                }
                            } else if (keyValueMap.get("sim") == null) {
                                isStateZeroResumable = false;
                                showerrorpage(getString(R.string.qradd_vehi_simactpending));
                            } else {
                                isStateZeroResumable = false;
                                showerrorpage(getString(R.string.qradd_vehi_deviceadded));
                            }
                        } else if (rspn.getData().getStatus() != null && rspn.getData().getStatus().equals("available")) {
                            isStateZeroResumable = false;
                            stateOne(qrcode,25);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("@#Exception", " " + e);
                        showerrorpage(getString(R.string.qradd_vehi_vhaddfail));
                    }
                } else if (rspn.getStatus().equals("UID Not Available") ) {
                    // An unknown code sends the user back to scanning, which rebinds the camera
                    // stopped in processImageProxy.
                    Toast.makeText(activity, getString(R.string.qradd_vehi_uidinval), Toast.LENGTH_SHORT).show();
                    isStateZeroResumable = true;
                    stateZero();
                }
            }

            @Override
            public void onFailure(Call<getqrstatus_response_model> call, Throwable t) {
                t.printStackTrace();
                Log.e("@@failureUID@@", t.toString());
                if (Dialogbox.isShowing())
                    Dialogbox.dismiss();

                ferror_model fe = new ferror_model();
                fe.setEmail(email);
                fe.setError(t.toString());
                ServerIssueDialog cdd = new ServerIssueDialog(activity, fe);
                cdd.show();

            }
        });
    }

    /**
     * Registers the vehicle number and type against the scanned code. On success, a plan above 0
     * records selectedPlan (only for 1, 12 or 36) and shows the success page. Plan 0 refreshes the
     * cached account data and opens the purchase page for the returned car id. A non-success
     * status shows the server's message as a failure.
     */
    @SuppressLint("SetTextI18n")
    public void callAddvehicle(String avn, String qrCode, String vType) {

        SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String acc = pref.getString("acckey", "");
        // This local email shadows the field, and it is what the error dialogs below report.
        String email = pref.getString("UserEmail", "");
        final View customLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(customLayout);
        AlertDialog Dialogbox = alert.create();
        Dialogbox.setMessage(getString(R.string.qradd_vehi_plswaitvhadding));
        Dialogbox.show();

        APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
        Call<addVehicleResponseModel> call = apiInterface.addvehicleWithCode(acc, avn, vType, qrCode);

        call.enqueue(new Callback<addVehicleResponseModel>() {
            @Override
            public void onResponse(Call<addVehicleResponseModel> call, Response<addVehicleResponseModel> response) {
                if (Dialogbox.isShowing())
                    Dialogbox.dismiss();

                addVehicleResponseModel rspn = response.body();
                // An empty body is reported through the timeout dialog with a fixed message, not
                // the server-issue dialog.
                if (rspn == null) {
                    ferror_model fe = new ferror_model();
                    fe.setEmail(email);
                    fe.setError(getString(R.string.qradd_vehi_barcodnull));
                    ServerTimeoutDialog cdd = new ServerTimeoutDialog(activity, fe);
                    cdd.show();
                } else if (rspn.getStatus().equals("success") ) {
                    try {
                        state = 1;
                        Log.e("LOG_TAG", "successResponse: " + new Gson().toJson(response.body()));
                        Log.e("LOG_TAG", "successResponse: " + rspn.getData().getPlan() + "    " + rspn.getData().getAccountType());
                        // A negative plan matches neither branch, so only the wait dialog is
                        // dismissed and the form stays on screen.
                        if (rspn.getData().getPlan() > 0) {
                            if (rspn.getData().getPlan() == 1){
                                selectedPlan = 1;
                            } else if (rspn.getData().getPlan() == 12){
                                selectedPlan = 12;
                            } else if (rspn.getData().getPlan() == 36){
                                selectedPlan = 36;
                            }
                            // selectedPlan must be set before this call, because showSuccess reads
                            // it to pick the plan dialog.
                            stateThree(rspn.getStatus(),"",100);
                        }
                        if (rspn.getData().getPlan() == 0) {
                            accountSetting();
                            stateTwo(rspn.getData().getCarID(), rspn.getData().getAccountType(),75);
                        }
                    } catch (Exception e) {
                        Log.e("@#Exception", " " + e);
                        showerrorpage(getString(R.string.qradd_vehi_vhaddfail));
                    }
                } else {
                    // Any status other than "success" shows the message the server sent after the
                    // "Failure : " prefix.
                    showerrorpage(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<addVehicleResponseModel> call, Throwable t) {
                Log.e("@@REsponse@@", t.toString());
                if (Dialogbox.isShowing())
                    Dialogbox.dismiss();

                ferror_model fe = new ferror_model();
                fe.setEmail(email);
                fe.setError(t.toString());
                ServerIssueDialog cdd = new ServerIssueDialog(activity, fe);
                cdd.show();

            }
        });

    }

    /**
     * Error page. It reuses step4, but with the cancel icon, the support actions in place of done,
     * and the message prefixed with "Failure : ". The call button opens the dialer with a
     * prefilled number. The chat button opens a link whose text is URL-encoded as UTF-8, a charset
     * every Java platform supports.
     */
    public void showerrorpage(String message) {

        findViewById(R.id.step1layout).setVisibility(View.GONE);
        findViewById(R.id.step3layout).setVisibility(View.GONE);
        findViewById(R.id.step5layout).setVisibility(View.GONE);
        findViewById(R.id.step4layout).setVisibility(View.VISIBLE);

        ImageView msgimage = findViewById(R.id.msgimage);
        TextView message_ = findViewById(R.id.message);

        findViewById(R.id.done).setVisibility(View.GONE);
        findViewById(R.id.errortask).setVisibility(View.VISIBLE);

        msgimage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.cancel));
        message_.setText("Failure : " + message);
        findViewById(R.id.callsupport).setOnClickListener(v->{
            Intent intent2 = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            intent2.setData(Uri.parse("tel:5550100200"));
            startActivity(intent2);
        });

        findViewById(R.id.chatsupport).setOnClickListener(v->{
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://api.whatsapp.com/send?" + "phone=" + "5550100200" + "&text=" + URLEncoder.encode("Hi, i am having trouble with Vantrack gps device installation.", "UTF-8")));
                startActivity(intent);

            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

        });
    }
    /**
     * Loads coupons for the account with an OkHttp form POST carrying acckey and the authorization
     * header, using 30-second timeouts. Parsing happens on OkHttp's background thread. Only the
     * counting of visible coupons and the hint update run on the UI thread.
     */
    private  void getallCoupons(){
        // Resetting before the request means the coupon dialog and checkpromo see an empty list
        // until the response arrives.
        couponslist= new ArrayList<>();
        // Create an OkHttpClient instance
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

        // Create a RequestBody with the acckey as form data
        RequestBody formBody = new FormBody.Builder()
            .add("acckey", acckey)
            .build();

        // Create a Request using the correct URL and add the authorization token as a header
        Request request = new Request.Builder()
            .url(getString(R.string.ip) + "getcoupons2")
            .post(formBody)
            .addHeader("authorization", token)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .build();

                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body in one go, and a response body can
                            // only be consumed once.
                            String responseBody = response.body().string();
                            // Handle the response data here
                            Log.e("OkHttp", "successful response Splash: " + responseBody);
                            try {
                                JSONObject rootObj = new JSONObject(responseBody);

                                // opt returns the raw value, so the status must be exactly the
                                // string "success". A missing key gives null and counts as
                                // failure.
                                boolean isSuccess = Objects.equals(rootObj.opt("status"), "success");
                                if (isSuccess) {
                                    JSONObject outputObj = rootObj.optJSONObject("data");
                                    // A missing "data" object makes the next call throw. The catch
                                    // below logs it, and the list stays empty.
                                    JSONArray outputArray = outputObj.optJSONArray("output");
                                    if (outputArray != null) {
                                        couponslist = new ArrayList<>();
                                     for(int i=0; i <outputArray.length();i++)
                                     {
                                         coupons_model cm= new coupons_model();
                                         JSONObject output = outputArray.optJSONObject(i);
                                         cm.setId(output.optString("_id"));
                                         cm.setTitle(output.optString("title"));
                                         cm.setDescription(output.optString("description"));
                                         cm.setTerms(output.optString("terms"));
                                         cm.setType(output.optString("type"));
                                         cm.setCode(output.optString("code"));
                                         cm.setDiscount(output.optInt("discount"));
                                         cm.setDiscountType(output.optString("discount_type"));
                                         cm.setIsHidden(output.optInt("ishidden"));
                                         couponslist.add(cm);
                                         // An ishidden value of 0 marks a coupon shown to the
                                         // user, and only those count toward the hint.
                                         if (output.optInt("ishidden") == 0) { // visible coupon
                                             offCode = output.optString("code");
                                         }

                                     }


                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The visible coupons are added to noOfCouponsToShow,
                                            // which starts at 0 and is not reset here.
                                            if(!couponslist.isEmpty()) {
                                                for (coupons_model itmh : couponslist) {
                                                    if (itmh.getIsHidden() == 0)
                                                        noOfCouponsToShow++;
                                                }
                                            }
                                            // The label reads, for example, "2 Coupon available"
                                            // when two visible coupons exist.
                                            if(noOfCouponsToShow>0) {
                                                no_of_coupon.setVisibility(View.VISIBLE);
                                                String noofcoupon= String.valueOf(noOfCouponsToShow);
                                                no_of_coupon.setText(noofcoupon +" Coupon available");
                                            }
                                            else
                                                no_of_coupon.setVisibility(View.GONE);

                                        }
                                    });


                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A non-success status only shows a toast, and the
                                            // coupon list stays empty.
                                            Toast.makeText(activity, "failure request", Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Handle unsuccessful response
                            Log.e("OkHttp", "Unsuccessful response Splash: " + response);
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Handle failure here
                        Log.e("OkHttp", "onFailure: " + e.getMessage());
                    }
                });

    }
    /**
     * Finds the vehicle for carId in the account's vehicle list and titles the page with its
     * number, then asks fetchTrackxPrice which pay mode applies. If isTrackx is "yes", the
     * returned plans are listed in trackxpay. Any other value shows normalPay and loads store
     * products through fetchProducts. A missing key, a JSON error or a network failure only
     * dismisses the loading dialog.
     */
    public void getVehiclefromcarid(String carId,String acctype) {
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String email = pref.getString("UserEmail", "");
        String acc = pref.getString("acckey", "");
        // The auth token falls back to "veh" when none is stored.
        String at = pref.getString("AuthToken", "veh");

        APIInterface apiInterface = Retro.getLocalClient(at).create(APIInterface.class);
        Call<vehicledetails_res_model> call = apiInterface.getvehiclesdetails(acc);
        call.enqueue(new Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(Call<vehicledetails_res_model> call, Response<vehicledetails_res_model> response) {
                Log.e("splashaccsett", String.valueOf(response));

                if (response.body() != null && response.body().getStatus().equals("success")) {

                    try {
                        ArrayList<vehicledetails_output_model> output = response.body().getData().getOutput();
                        if (output != null) {
                            new Gson().toJson(output);


                            for (int i = 0; i < output.size(); i++) {
                                // A null carId matches nothing. A non-numeric one throws in
                                // parseInt, so the outer catch logs it and the price request is
                                // never sent.
                                if (carId != null) {
                                    if (output.get(i).getCarId() == Integer.parseInt(carId)) {

                                        // If several vehicles share the id, the last one wins,
                                        // both for veh and for the title.
                                        veh = output.get(i);
                                        topbartext.setText("    Purchase License For "+output.get(i).getVehicle());

                                    }

                                }

                            }
                            final View customLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
                            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
                            alert.setView(customLayout);
                            android.app.AlertDialog Dialogbox = alert.create();
                            // The dialog is not cancelable, so it stays until one of the response
                            // branches below dismisses it.
                            Dialogbox.setCancelable(false);
                            String msg="Loading payment, Please wait";
                            Dialogbox.setMessage(msg);
                            Dialogbox.show();

                            final ScrollView trackxpay = findViewById(R.id.trackxpay);
                            final LinearLayout normalPay = findViewById(R.id.normalPay);



                            // Create an OkHttpClient instance
                            OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();

                            // Create an empty form body
                            RequestBody formBody = new FormBody.Builder()
                                .build();

                            // An empty form body is sent, so the reply does not depend on the
                            // account.
                            Request request = new Request.Builder()
                                .url(getString(R.string.web_ip) + "api/fetchTrackxPrice")
                                .post(formBody)
                                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                                .build();

                            client.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                    // This runs on an OkHttp thread. Every view change below goes
                                    // through runOnUiThread or dismissOnUi.
                                    final String myResponse = response.body().string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(myResponse);

                                        if (jsonObject.has("isTrackx")) { // Check if the key "isTrackx" exists
                                            String isTrackxValue = jsonObject.getString("isTrackx");
                                            if (isTrackxValue.equals("yes")) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                license_array= new ArrayList<>();
                                                int i;
                                                for ( i=0;i<jsonArray.length();i++)
                                                {
                                                    JSONObject tops = jsonArray.optJSONObject(i);
                                                    storepage_output_model sm= new storepage_output_model();
                                                    // Every plan gets the same id, type "renewals" and
                                                    // offer 1. Because offer is 1, onItemClick charges
                                                    // offPrice, which here holds priceBefore, so a
                                                    // priceBefore of "999" charges 999.
                                                    String ending = "trackxorder";

                                                    sm.setId(ending);
                                                    // getString throws JSONException for a missing key.
                                                    // The catch below handles that by dismissing the
                                                    // dialog.
                                                    sm.setName( tops.getString("desc"));
                                                    sm.setDesc(tops.getString("desc"));
                                                    sm.setPrice(Integer.parseInt(tops.getString("priceBefore")));
                                                    sm.setType("renewals");
                                                    sm.setOffPrice(Integer.parseInt(tops.getString("priceBefore")));
                                                    sm.setValidity(Integer.parseInt(tops.getString("startsAfter")));
                                                    sm.setStartTime(Double.parseDouble(String.valueOf(1683916200)));
                                                    sm.setEndTime(Double.parseDouble("2538177221"));
                                                    sm.setOffer(1);
                                                    sm.setIstrackx("yes");
                                                    sm.setPriceAfter(Integer.parseInt(tops.getString("priceAfter")));
                                                    sm.setImagesrc(tops.getString("imgscr"));
                                                    sm.setPaymentType(tops.getString("paymentType"));

                                                    license_array.add(sm);

                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        trackxpay.setVisibility(View.VISIBLE);
                                                        normalPay.setVisibility(View.GONE);

                                                        RecyclerView rv= findViewById(R.id.license_recycle2);
                                                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                                                        rv.setLayoutManager(layoutManager);
                                                        // Passing this activity as the listener routes row
                                                        // clicks to onItemClick, which sets the price and
                                                        // builds the cart.
                                                        LicBlockAdapter adapter = new LicBlockAdapter(activity.getApplicationContext(), license_array, activity, "singlelicense",(LicBlockAdapter.OnItemClickListener)activity);
                                                        rv.setAdapter(adapter);

                                                        if (Dialogbox.isShowing())
                                                            Dialogbox.dismiss();

                                                    }
                                                });


                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        trackxpay.setVisibility(View.GONE);
                                                        normalPay.setVisibility(View.VISIBLE);
                                                        if (Dialogbox.isShowing())
                                                            Dialogbox.dismiss();
                                                        // The store product list is only requested once the
                                                        // plain payment panel is visible.
                                                        fetchProducts(acctype);
                                                    }
                                                });

                                            }
                                        } else {
                                            // With no isTrackx key neither pay panel changes, so
                                            // the page shows whichever panel the layout starts
                                            // with.
                                            dismissOnUi(Dialogbox);
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        dismissOnUi(Dialogbox);
                                    }

                                }
                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {
                                    // On failure the call is cancelled and the dialog is closed,
                                    // and no panel is shown.
                                    call.cancel();
                                    dismissOnUi(Dialogbox);
                                }
                            });

                        }

                    } catch (Exception e) {
                        Log.e("@#Exceptionspla", " " + e);
                    }
                } else if (response.body() == null || !"Unauthorized token".equals(response.body().getMessage())) {
                    WentWrong d = new WentWrong(activity, "Message", activity.getString(R.string.went_wrong));
                    d.setCancelable(false);
                    d.show();
                }
            }

            @Override
            public void onFailure(Call<vehicledetails_res_model> call, Throwable t) {
                Log.e("@@REsponse@@", "callupdate " + t.getMessage());

                try {
                    ferror_model fe = new ferror_model();
                    fe.setEmail(email);
                    fe.setError(t.toString());
                    ServerIssueDialog cdd = new ServerIssueDialog(activity, fe);
                    cdd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * OkHttp callbacks run off the main thread, so the dismissal is posted to the UI thread. It
     * checks isShowing first in case the dialog is already closed.
     */
    private void dismissOnUi(android.app.AlertDialog d) {
        activity.runOnUiThread(() -> {
            if (d.isShowing())
                d.dismiss();
        });
    }

    /**
     * Requests the store list by sending the current epoch-second time and acckey as JSON through
     * FetchTask. Each call creates a new single-thread executor for that one task.
     */
    public void fetchProducts(String acctype) {

        String url = getString(R.string.ip) + "newstorelist2";
        Map<String, String> postData = new HashMap<>();
        postData.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        postData.put("acckey", acckey);

        Executors.newSingleThreadExecutor().execute(new FetchTask(url, postData,token,acctype));
    }

    /**
     * Called when a plan row is tapped. It charges offPrice when offer is 1 and price otherwise,
     * and keeps that value in default_price so checkpromo can restore it. A flat coupon's discount
     * is dropped. A nonzero percent discount is recomputed: 10% on 1999 gives 199, so 1800 is
     * charged. The cart is rebuilt with the result.
     */
    @Override
    public void onItemClick(storepage_output_model pos)
    {
        this.pos=pos;
        if (pos.getOffer() == 1) {
            price = pos.getOffPrice();
            default_price = pos.getOffPrice();
        } else {
            price = pos.getPrice();
            default_price = pos.getPrice();
        }
        original_price.setText(String.valueOf(price));

        if(copontype.equals("flat"))
            coupon_discount = 0;
        else {
            // A coupon_discount of 0 means no percent coupon is in effect, because checkpromo
            // zeroes it on a non-match. Only a nonzero discount is rescaled to the new price.
            if (coupon_discount != 0) {
                coupon_discount = (price * percent_discount) / 100;
                original_price.setText(String.valueOf(price));
            }
            else
                original_price.setText(String.valueOf(price));

        }
        price= price- coupon_discount;
        payable_amount.setText(String.valueOf(price));
        promodiscount.setText(String.valueOf(coupon_discount));
        buybtn.setText("PAY " + rs+(price));
        modelCart = new model_cart();
        modelCart.setProduct(pos);
        modelCart.setAmount(price);
        modelCart.setRemaining_balance("0");
        modelCart.setVehicle(veh);
    }

    /**
     * Background POST to the store list endpoint using HttpURLConnection. The body is only read on
     * HTTP 200. handleResult parses that body and posts the list of renewal items to the main
     * thread, and no reply or an empty reply changes nothing.
     */
    private class FetchTask implements Runnable {
        private final String url;
        private final Map<String, String> postData;
        private final String authorizationToken;
        private final String acctype;

        public FetchTask(String url, Map<String, String> postData, String authorizationToken,String acctype) {
            this.url = url;
            this.postData = postData;
            this.authorizationToken = authorizationToken;
            this.acctype = acctype;
        }

        @Override
        public void run() {
            HttpURLConnection c = null;
            String response = null;
            try {
                final URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("POST");
                c.setDoInput(true);
                c.setDoOutput(true);

                // Set the Authorization header
                c.setRequestProperty("authorization", authorizationToken);
                // The map becomes a JSON object with string values, such as
                // {"time":"...","acckey":"..."}.
                c.setRequestProperty("Content-Type", "application/json");

                // Write the post data to the request body
                if (postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(c.getOutputStream());
                    JSONObject jsonData = new JSONObject(postData);
                    wr.write(jsonData.toString());
                    wr.flush();
                }

                // getOutputStream has already opened the connection, so this call has no further
                // effect when there is post data.
                c.connect();

                final int responseCode = c.getResponseCode();

                // For any other status code response stays null, and the run ends without touching
                // the UI.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = null;
                    br = new BufferedReader(new InputStreamReader(c.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;

                    // readLine drops the line breaks, which JSON parsing does not need.
                    while ((line = br.readLine()) != null) {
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

        private void handleResult(String result) {
            Log.e("Logger", " " + result);
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject rootObj = new JSONObject(result);

                    // optString returns "" for a missing status, which counts as failure.
                    boolean isSuccess = Objects.equals(rootObj.optString("status"), "success");
                    if (isSuccess) {
                        JSONObject outputObj = rootObj.optJSONObject("data");
                        // A missing "data" object throws on this line, and the catch at the end
                        // only logs it.
                        JSONArray outputArray = outputObj.optJSONArray("output");
                        // An empty output array sets no adapter, so the license list keeps
                        // whatever it showed before.
                        if (outputArray != null && outputArray.length() > 0) {
                            ArrayList<storepage_output_model> acces_Inst_arr = new ArrayList<>();
                            for (int i = 0; i < outputArray.length(); i++) {
                                JSONObject json = outputArray.optJSONObject(i);
                                storepage_output_model sm = new storepage_output_model();
                                sm.setId(json.optString("_id"));
                                sm.setName(json.optString("item_title"));
                                sm.setDesc(json.optString("item_description"));
                                sm.setPrice(json.optInt("price"));
                                sm.setType(json.optString("type"));
                                sm.setOffPrice(json.optInt("off_price"));
                                sm.setValidity(json.optInt("validity"));
                                sm.setStartTime(json.optDouble("start_time"));
                                sm.setEndTime(json.optDouble("end_time"));
                                sm.setOffer(json.optInt("offer"));
                                sm.setPaymentType(json.optString("paymentType"));

                                JSONArray imageStringsArray = json.optJSONArray("images");
                                ArrayList<String> imageStrings = new ArrayList<>();
                                // The image list is only set when the array has entries, so a
                                // missing or empty "images" leaves the model's default.
                                if (imageStringsArray != null && imageStringsArray.length() > 0) {
                                    for (int j = 0; j < imageStringsArray.length(); j++) {
                                        imageStrings.add(imageStringsArray.getString(j));
                                    }
                                }
                                if (imageStrings.size() > 0) {
                                sm.setImages(imageStrings);
                                }
                                sm.setImagesrc(json.optString("imagesrc"));
                                // Only items of type "renewals" reach the list, and every other
                                // type is dropped.
                                if(Objects.equals(sm.getType(), "renewals")){
                                    acces_Inst_arr.add(sm);
                                        }

                            }

                            // The list is built on the main looper because FetchTask runs on a
                            // background thread. LicenseAdapter also receives veh and acctype.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    RecyclerView rv= findViewById(R.id.license_recycle);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                                    rv.setLayoutManager(layoutManager);
                                    LicenseAdapter adapter = new LicenseAdapter(activity.getApplicationContext() , acces_Inst_arr, activity,veh,acctype);
                                    rv.setAdapter(adapter);

                                }
                            });
                        }
                    }
                } catch (Exception w) {
                    Log.e("TAG", "handleResult: " + w);
                }
            }
        }
    }
    /**
     * Unbinds every use case from this activity once the provider is ready, which stops both the
     * preview and the analysis. It runs on the main executor like the bind in stateZero.
     */
    private void stopCamera() {

        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            final ProcessCameraProvider cameraProvider;
            try {
                cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();
            } catch (Exception e) {
                Log.e(TAG, "Unable to unbind camera", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Generic notice dialog. The read checkbox is always hidden, and a green heading is shown only
     * when vis is true. The dialog is not cancelable, so only the button closes it.
     */
    public void showLicDialog(String note1, String note2, String button, boolean vis, String head) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View subView = inflater.inflate(R.layout.show_subscription_active_msg, null);
        TextView heading = subView.findViewById(R.id.heading1);
        TextView notetext1 = subView.findViewById(R.id.note1);
        TextView notetext2 = subView.findViewById(R.id.note2);
        Button understand = subView.findViewById(R.id.understand);
        CheckBox ihave_read = subView.findViewById(R.id.ihave_read);
        ihave_read.setVisibility(View.GONE);
        if (vis) {
            heading.setText(head);
            heading.setTextColor(getResources().getColor(R.color.btn_green));
            heading.setVisibility(View.VISIBLE);
        } else {
            heading.setVisibility(View.GONE);
        }

        notetext1.setText(note1);
        notetext2.setText(note2);
        understand.setText(button);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(subView);
        android.app.AlertDialog dialogs = builder.create();
        dialogs.setCancelable(false);
        dialogs.show();
        understand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
    }

    /**
     * Shown on entering the purchase page, telling the user a subscription is needed. It has no
     * heading.
     */
    public void showMsgForZeroMonth() {

        String note1 = "You are ready to start the services. Please note your device needs a valid subscription to start the services.";
        String note2 = "You can choose the desired plan to setup your GPS device.";
        String button = "OKAY";

        showLicDialog(note1, note2, button, false, "");

    }

    /**
     * Shown by showSuccess when the add response reported plan 1.
     */
    public void showMsgForOneMonth() {

        String text = "You can choose the desired plan once the FREE 1 Month subscription is expired.";
        String text2 = "";
        String button = "OKAY";

        showLicDialog(text, text2, button, true, "You now received FREE 1 Month subscription.");
    }

    /**
     * Shown by showSuccess when the add response reported plan 12.
     */
    public void showMsgForSilverPlan() {

        String text = "You can choose the desired plan once the 1 Year License is expired.";
        String text2 = "";
        String button = "OKAY";

        showLicDialog(text, text2, button, true, "You now received 1 Year (SILVER) License.");
    }

    /**
     * Shown by showSuccess when the add response reported plan 36.
     */
    public void showMsgForGoldPlan() {

        String text = "Please note Annual Maintenance Charge (AMC) is applicable for multi-year license on an annual basis.";
        String text2 = "";
        String button = "OKAY";

        showLicDialog(text, text2, button, true, "You now received 2+1 Year (GOLD) License.");
    }
}
