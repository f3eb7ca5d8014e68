/*
 * Shows a blocking purchase screen for buying or renewing a vehicle's license, AMC or
 * subscription. The mode comes from red_status, taken from the second segment of a two-segment
 * deep link or from an intent extra. initComponent reads the saved vehicles and credentials from
 * the "IDvalue" preferences and picks the vehicle or vehicles that qualify. It then starts a
 * background POST whose results fill a RecyclerView through LicBlockAdapter. A tapped plan
 * (onItemClick) and a typed coupon code (checkpromo) both rewrite the shared price,
 * coupon_discount, percent_discount and copontype fields, so the amount shown depends on the order
 * of those actions. The buy button packs plan, amount, vehicle and matching coupon into a
 * model_cart and hands it to Payment_gateway as JSON.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.juspay.hyperinteg.HyperServiceHolder;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.CouponsDialog;
import io.carx.CarX.ui.Store.newStore.coupons_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.ui.settings.SupportActivity;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click listener so that plan taps in the list reach onItemClick; the
 * fetch tasks pass this activity, cast to that interface, into each new LicBlockAdapter.
 */
public class LicBlockActivity extends AppCompatActivity implements LicBlockAdapter.OnItemClickListener {
    private LicBlockAdapter licBlockAdapter;
    private ArrayList<storepage_output_model> license_array;
    private Activity activity;
    /**
     * Vehicle the purchase is for. The initComponent loops set it to the last matching vehicle,
     * and the spinner replaces it with the chosen one. It stays null when no vehicle is present.
     */
    vehicledetails_output_model veh;
    /**
     * Plan last tapped in the list; null until onItemClick runs, and the buy button copies it into
     * the cart whatever its state.
     */
    storepage_output_model pos;
    Button buybtn;
    /**
     * Both values come from preferences in initComponent. The token is sent as the "authorization"
     * header on each POST here, and the account key goes in each request body.
     */
    private String acckey;
    private String token;
    /**
     * Currency prefix from R.string.Rs, placed before the amount in every "PAY" button label.
     */
    private String rs;
    private LinearLayout multi_veh_selector;
    private TextView original_price;
    private TextView promodiscount;
    /**
     * Holds "singlelicense" or "multilicense" and is handed to each new LicBlockAdapter; stays ""
     * when red_status matches no branch.
     */
    private String status = "";
    private LinearLayout subscription_detail;
    private ImageView close_activity;
    /**
     * One of "lic", "licAdv", "amc" or "amcAdv" after the initComponent scan, or "" if no vehicle
     * matched; it picks the attention dialog and the spinner's headline wording.
     */
    private String renewalType = "";
    AlertDialog progressDialog;
    /**
     * Discount type of the last coupon applied; starts as "flat", so a plan tapped before any
     * coupon keeps coupon_discount as it is.
     */
    private String copontype = "flat";
    /**
     * Filled by getCoupons; checkpromo, the coupon dialog and the buy button all scan it by code.
     */
    ArrayList<coupons_model> couponslist;
    Button promosearch;
    /**
     * Starts as "abc". setDrivers sets it to "amc" or "lic" when any listed vehicle is in its
     * advance-renewal window, and it then stays set for every later spinner selection.
     */
    private String topTitel = "abc";
    /**
     * "yes" until the attention dialog's button stores "no", after which the expiry dialog is not
     * shown again.
     */
    private String attention = "";
    private boolean isFirst = true;
    /**
     * Payable amount in whole currency units, after any coupon discount; int arithmetic
     * throughout, so percent discounts truncate.
     */
    private int price = 0;
    /**
     * Plan price before any coupon, set by onItemClick; 0 means no plan has been chosen yet, which
     * checkpromo uses to decide how to undo a discount.
     */
    private int default_price = 0;
    private int coupon_discount = 0;
    private int temp_coupon_discount = 0;
    /**
     * Percent of the last percent-type coupon, kept so onItemClick can recompute the discount on a
     * newly tapped plan; cleared when the typed code stops matching.
     */
    private int percent_discount = 0;
    /**
     * Count of coupons with ishidden equal to 0, summed in getCoupons.onPostExecute and used to
     * show or hide the "Coupon available" label.
     */
    private int noOfCouponsToShow = 0;
    String offCode = "basic";
    private TextView no_of_coupon;
    private model_cart modelCart;
    private Spinner spin;
    /**
     * Maps carId (as a string) to the vehicle name shown in the spinner; setSpinner searches it by
     * value to turn a chosen name back into an id.
     */
    private HashMap<String, String> drivers;
    /**
     * Spinner entries in the order setDrivers adds them, so a spinner position indexes straight
     * into this list.
     */
    private ArrayList<String> namelist;
    /**
     * Parsed from the "myvehicles" preference. initComponent calls size() on it, so that
     * preference must hold a JSON array before this screen opens.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    private LinearLayout license_plan;
    private TextView payable_amount;
    private LinearLayout single_lic;
    private LinearLayout timer_layout;
    private TextView skip_time_text;
    private ImageView help;
    private TextView toolbartext;
    String red_status = "";
    /**
     * True unless a deep link with exactly two path segments started the activity. When true,
     * red_status is read from the intent extra instead.
     */
    boolean red_check = true;
    private JSONObject initiatePayload;
    private TextView topbartext;
    private HyperServiceHolder hyperServicesHolder;


    /**
     * Reads an optional deep link before building the screen; a link with two path segments may
     * first send the user to the store listing when the app is below the stored minimum version.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lic_block);
        Objects.requireNonNull(getSupportActionBar()).hide();
        activity = this;
        Uri data = getIntent().getData();
        if (data != null) {
            List<String> pathS = data.getPathSegments();
            // Only links with exactly two path segments are handled here; for any other link
            // red_check stays true and the mode comes from the intent extra.
            if (pathS.size() == 2) {
                red_check = false;
                // The check is asynchronous, so the comparison below reads the minUpVersion
                // already saved by an earlier run; the fresh value is stored only when the call
                // returns.
                isDbConnected();
                // R.string.current_version must hold a plain integer, or valueOf throws
                // NumberFormatException here.
                Integer versionName = Integer.valueOf(getString(R.string.current_version));
                // The default is the app's own version, so with nothing stored the test below is
                // false and no update is forced.
                int minupversion = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));
                // Example: current version 40 and stored minimum 42 opens the store page, and
                // red_status stays "", so initComponent matches no mode and starts no plan fetch.
                if (versionName < minupversion) {
                    final String appPackageName = activity.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    // Pins the intent to the Play Store app; Android throws
                    // ActivityNotFoundException from startActivity if no activity can take it.
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } else {
                    // The second path segment becomes the mode, for example "renewals", "amc" or
                    // "subscription".
                    red_status = pathS.get(1);
                    red_check = false;
                }
            }
        }
        // Runs on both deep-link outcomes and for normal launches; the fields set above decide
        // what it shows.
        initComponent();
    }

    /**
     * Wires the views, chooses the vehicle and the mode, starts the plan and coupon requests, and
     * sets the listeners. It must run after red_check and red_status are settled in onCreate.
     */
    private void initComponent() {

        //init sharedPref
        SharedPreferences getSPsettings = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        Gson gson = new Gson();

        String vehicles = getSPsettings.getString("myvehicles", "");
        token = getSPsettings.getString("AuthToken", "");
        acckey = getSPsettings.getString("acckey", "");
        attention = getSPsettings.getString("attention", "yes");

        // TypeToken keeps the generic list type, so Gson builds vehicledetails_output_model items
        // rather than plain maps.
        allvehicles = gson.fromJson(vehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType());
        topbartext = findViewById(R.id.topbartext);
        toolbartext = findViewById(R.id.toolbartext);
        single_lic = findViewById(R.id.single_lic);
        multi_veh_selector = findViewById(R.id.multi_veh_selector);
        original_price = findViewById(R.id.original_price);
        buybtn = findViewById(R.id.buybtn);
        promodiscount = findViewById(R.id.discount);
        close_activity = findViewById(R.id.close_activity);
        help = findViewById(R.id.help);
        timer_layout = findViewById(R.id.timer_layout);
        skip_time_text = findViewById(R.id.skip_time_text);
        rs = activity.getResources().getString(R.string.Rs);

        spin = findViewById(R.id.spin);
        license_plan = findViewById(R.id.license_plan);
        subscription_detail = findViewById(R.id.subscription_detail);
        payable_amount = findViewById(R.id.payable_amount);
        no_of_coupon = findViewById(R.id.no_of_coupon);
        drivers = new HashMap<>();
        Intent intent = getIntent();
        // For normal launches the intent must carry extras with a "red_status" string; missing
        // extras throw here, and a missing key leaves red_status null for the equals calls below.
        if (red_check)
            red_status = Objects.requireNonNull(intent.getExtras()).getString("red_status");


        // The dialog shows the new_progressbar layout and cannot be cancelled, so the user waits
        // until a fetch dismisses it.
        View view = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait..");

        // Renewals mode: counts vehicles that need a license purchase or an early renewal, then
        // shows either one plan list or a vehicle spinner.
        if (red_status.equals("renewals")) {
            toolbartext.setText("LICENSE");
            int a = 0;
            if (allvehicles.size() > 1) {
                for (vehicledetails_output_model a_temp : allvehicles) {
                    // License expiry is a numeric string in epoch seconds, compared with the
                    // current time in seconds; a non-numeric value throws NumberFormatException
                    // and stops initComponent.
                    long ExpiryDate = Long.parseLong(a_temp.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    long difference = ExpiryDate - currentTime;

                    // A suspended vehicle without an active subscription needs a fresh purchase
                    // ("lic"). Each match raises the count, and veh and the headline keep the last
                    // match.
                    if (!a_temp.getSub_status().equals("active") && a_temp.getStatus().equals("suspended") && !a_temp.getStatus().equals("warning")) {
                        a = a + 1;
                        renewalType = "lic";
                        veh = a_temp;
                        topbartext.setText("Purchase License For " + a_temp.getVehicle());
                    } else if (!a_temp.getSub_status().equals("active") && a_temp.getStatus().equals("warning") && currentTime < ExpiryDate && difference < 2592000) {
                        a = a + 1;
                        renewalType = "licAdv";
                        veh = a_temp;
                        topbartext.setText("Renewal License For " + a_temp.getVehicle());
                    }
                }
                // The progress dialog is shown only here and on the multi-vehicle subscription
                // path. FetchTask dismisses it when its request ends.
                progressDialog.show();
                // Exactly one match shows that vehicle directly. Zero or several matches take the
                // spinner path, which lists candidates through setDrivers.
                if (a == 1) {
                    single_lic.setVisibility(View.VISIBLE);
                    multi_veh_selector.setVisibility(View.GONE);
                    status = "singlelicense";
                    fetchProducts("GPS");
                } else {
                    status = "multilicense";
                    multi_veh_selector.setVisibility(View.VISIBLE);
                    fetchProducts("GPS");
                    // The listener reads namelist and drivers, which setDrivers builds next; any
                    // later selection replaces veh and the headline.
                    setSpinner();
                    setDrivers(allvehicles);
                }
            } else {
                // One vehicle or none: the same two tests run, and with an empty list veh stays
                // null and the headline keeps its layout text.
                for (vehicledetails_output_model a_temp : allvehicles) {
                    long ExpiryDate = Long.parseLong(a_temp.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    long difference = ExpiryDate - currentTime;
                    if (!a_temp.getSub_status().equals("active") && a_temp.getStatus().equals("suspended") && !a_temp.getStatus().equals("warning")) {
                        veh = a_temp;
                        renewalType = "lic";
                        topbartext.setText("Purchase License For " + a_temp.getVehicle());
                    } else if (!a_temp.getSub_status().equals("active") && a_temp.getStatus().equals("warning") && currentTime < ExpiryDate && difference < 2592000) {
                        veh = a_temp;
                        renewalType = "licAdv";
                        topbartext.setText("Renewal License For " + a_temp.getVehicle());
                    }
                }
                single_lic.setVisibility(View.VISIBLE);
                multi_veh_selector.setVisibility(View.GONE);

                status = "singlelicense";
                fetchProducts("GPS");
            }
        } else if (red_status.equals("amc")) {
            toolbartext.setText("AMC");
            license_plan.setVisibility(View.VISIBLE);
            subscription_detail.setVisibility(View.GONE);
            TextView amc_info = findViewById(R.id.amc_info);
            amc_info.setVisibility(View.VISIBLE);
            int a = 0;
            if (allvehicles.size() > 1) {
                for (vehicledetails_output_model a_temp : allvehicles) {
                    long licExpDate = Long.parseLong(a_temp.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    // AMC expiry is parsed as epoch seconds as well; a non-numeric value throws
                    // here.
                    long amcExpDate = Long.parseLong(a_temp.getAmc_exp());

                    if (a_temp.getAmc_status().equals("expired")) {
                        a = a + 1;
                        renewalType = "amc";
                        veh = a_temp;
                        topbartext.setText("Purchase AMC For " + a_temp.getVehicle());
                    } else if (((amcExpDate - currentTime) < 2592000) && licExpDate > currentTime) {
                        a = a + 1;
                        renewalType = "amcAdv";
                        veh = a_temp;
                        topbartext.setText("Renewal AMC For " + a_temp.getVehicle());
                    }
                }
                if (a == 1) {
                    single_lic.setVisibility(View.VISIBLE);
                    multi_veh_selector.setVisibility(View.GONE);

                    status = "singlelicense";
                    fetchAmc("GPS");
                } else {
                    status = "multilicense";
                    multi_veh_selector.setVisibility(View.VISIBLE);
                    fetchAmc("GPS");
                    setSpinner();
                    setDrivers(allvehicles);
                }
            } else {
                for (vehicledetails_output_model a_temp : allvehicles) {
                    long licExpDate = Long.parseLong(a_temp.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    long amcExpDate = Long.parseLong(a_temp.getAmc_exp());
                    if (a_temp.getAmc_status().equals("expired")) {
                        veh = a_temp;
                        renewalType = "amc";
                        topbartext.setText("Purchase AMC For " + a_temp.getVehicle());
                    } else if (((amcExpDate - currentTime) < 2592000) && licExpDate > currentTime) {
                        veh = a_temp;
                        renewalType = "amcAdv";
                        topbartext.setText("Purchase AMC For " + a_temp.getVehicle());
                    }
                }
                single_lic.setVisibility(View.VISIBLE);
                multi_veh_selector.setVisibility(View.GONE);

                status = "singlelicense";
                fetchAmc("GPS");
            }

        } else if (red_status.equals("subscription")) {
            toolbartext.setText("LICENSE");
            int a = 0;

            if (allvehicles.size() > 1) {
                for (vehicledetails_output_model a_temp : allvehicles) {
                    if (a_temp.getSub_status().equals("cancelled")) {
                        a = a + 1;
                        veh = a_temp;
                        topbartext.setText("Purchase License For " + a_temp.getVehicle());
                    }
                }
                progressDialog.show();
                if (a == 1) {
                    single_lic.setVisibility(View.VISIBLE);
                    multi_veh_selector.setVisibility(View.GONE);

                    status = "singlelicense";
                    fetchProducts("GPS");
                } else {
                    status = "multilicense";
                    multi_veh_selector.setVisibility(View.VISIBLE);
                    fetchProducts("GPS");
                    setSpinner();
                    setDrivers(allvehicles);
                }
            } else {
                // With one vehicle or none, that vehicle is taken without checking its
                // subscription status.
                for (vehicledetails_output_model a_temp : allvehicles) {
                    veh = a_temp;
                    topbartext.setText("Purchase License For " + a_temp.getVehicle());
                }
                single_lic.setVisibility(View.VISIBLE);
                multi_veh_selector.setVisibility(View.GONE);
                status = "singlelicense";
                fetchProducts("GPS");
            }
        }
        // The warning appears only for an outright expiry ("lic" or "amc"), not for early
        // renewals, and only while the stored attention flag is "yes".
        if (renewalType.equals("lic") && attention.equals("yes")) {
            showLicDialog("Your SIM card will be deactivated automatically 5 days after your license expires. Please renew your license to continue using our services.", "", "OKAY", true, "Your license has expired.");
        } else if (renewalType.equals("amc") && attention.equals("yes")) {
            showLicDialog("Your SIM card will be deactivated automatically 5 days after your AMC expires. Please renew your AMC to continue using our services.", "", "OKAY", true, "Your AMC has expired.");
        }
        // The coupon request is asynchronous; until it returns, couponslist is empty and a typed
        // code matches nothing.
        getallCoupons();
        EditText promotext = findViewById(R.id.promotext);
        promosearch = findViewById(R.id.searchpromo);
        // Opens the coupon list full screen on a transparent background, using the couponslist
        // held at the moment of the click.
        promosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponsDialog dialog = new CouponsDialog(activity, couponslist);
                dialog.show();
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.mytransparent);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog1) {
                        dialog1.dismiss();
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
                // \s removes every whitespace character, so "SAVE 10" becomes "SAVE10".
                String without_space_str = removeSpaces(s.toString());
                if (!without_space_str.equals(s.toString())) {
                    // setText fires this watcher again with the stripped text; that nested call
                    // and the rest of this call both pass the stripped code to checkpromo.
                    promotext.setText(without_space_str);
                    // Moves the cursor to the end, since setText would otherwise place it at the
                    // start.
                    promotext.setSelection(without_space_str.length());
                }
                checkpromo(without_space_str);
                // checkpromo always sets "Change Coupon", so the label is put back here once the
                // field is cleared.
                if (s.toString().isEmpty()) {
                    promosearch.setText("Select Coupon");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        close_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the exit so onBackPressed takes the finishActivity path rather than
                // finishAffinity.
                red_status = "close";
                onBackPressed();

            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SupportActivity.class);
                activity.startActivity(intent);
            }
        });

        buybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the cart at tap time from the current plan, the discounted price and
                // the vehicle, so it reflects the latest plan, coupon and spinner choice.
                modelCart = new model_cart();
                modelCart.setProduct(pos);
                modelCart.setAmount(price);
                modelCart.setRemaining_balance("0");
                modelCart.setVehicle(veh);
                String text2 = String.valueOf(promotext.getText());
                // A coupon is attached only when the typed text equals a code exactly; if several
                // coupons share the code, the last one in the list wins.
                if (!text2.isEmpty()) {
                    for (coupons_model a : couponslist) {
                        if (a.getCode().equals(text2)) {
                            modelCart.setCoupon(a);
                        }
                    }
                }
                Intent intent = new Intent(activity, Payment_gateway.class);
                // Gson serializes the cart into the "data" extra; "lic_block" = "yes" is sent
                // alongside it to Payment_gateway.
                String payload = new Gson().toJson(modelCart);

                intent.putExtra("data", payload);
                intent.putExtra("lic_block", "yes");
                activity.startActivity(intent);
            }

        });
        // The info icon opens a plain dialog showing the sub_info image inside qr_info_layout.
        ImageView infosign = findViewById(R.id.infosign);
        infosign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View rowView2 = getLayoutInflater().inflate(R.layout.qr_info_layout, null);
                ImageView imageView = rowView2.findViewById(R.id.img1);
                imageView.setImageResource(R.drawable.sub_info);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(rowView2);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Asks the server for update info through Retrofit and stores the minimum version, description
     * and skippable flag in "IDvalue". A null body, a non-"success" status or a failed call leaves
     * the stored values as they were.
     */
    public void isDbConnected() {
        Call<NewUpdate> call = Retro.getwebClient().create(APIInterface.class).checkforupdate();

        call.enqueue(new Callback<NewUpdate>() {
            @Override
            public void onResponse(Call<NewUpdate> call, Response<NewUpdate> response) {
                if (response.body() != null) {
                    NewUpdate resd = response.body();
                    if (resd.getStatus().equals("success")) {
                        try {
                            SharedPreferences.Editor editor = getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                            editor.putInt("minUpVersion", resd.getVersion());
                            editor.putString("updateDesc", resd.getDesc());
                            editor.putString("isUpSkippable", resd.getIs_skipable());
                            // commit writes synchronously, so a later preference read sees the new
                            // minimum version.
                            editor.commit();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<NewUpdate> call, Throwable t) {
            }
        });
    }

    private void sendPostRequest(String orderId) {
        OkHttpClient client = new OkHttpClient();
        String apiKey = "YOUR_JUSPAY_API_KEY:";
        String auth = "Basic " + Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP);
        RequestBody requestBody = new FormBody.Builder()
                .add("order_id",orderId)
                .add("merchant_id","YOUR_MERCHANT_ID")
                .add("payment_method_type","UPI")
                .add("payment_method","UPI")
                .add("txn_type","UPI_COLLECT")
                .add("upi_vpa","customer@ybl")
                .add("format","json")
                .add("redirect_after_payment","true")
                .build();
        Request request = new Request.Builder()
                .url("https://api.juspay.in/txns")
                .header("Authorization",auth)
                .header("Content-Type","application/x-www-form-urlencoded")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.body().string();
                }
            }
        });


    }

    private void startPayments(JSONObject payload) {
        hyperServicesHolder.process(payload);
    }

    private void initiatePaymentsSDK() {
        if (!hyperServicesHolder.isInitialised()) {
            initiatePayload = createInitiatePayload();
            hyperServicesHolder.initiate(initiatePayload);
        }
    }

    private JSONObject createInitiatePayload() {
        JSONObject initiatePayload = new JSONObject();
        JSONObject innerPayload = new JSONObject();

        try {
            innerPayload.put("action", "initiate");
            innerPayload.put("merchantId", "YOUR_MERCHANT_ID");
            innerPayload.put("clientId","YOUR_CLIENT_ID");
            innerPayload.put("environment","production");
            initiatePayload.put("requestId",""+ UUID.randomUUID());
            initiatePayload.put("service","in.juspay.hyperpay");
            initiatePayload.put("payload", innerPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return initiatePayload;
    }

    private HyperPaymentsCallbackAdapter createHyperPaymentsCallbackAdapter() {
        return new HyperPaymentsCallbackAdapter() {

            @Override
            public void onEvent(JSONObject jsonObject, JuspayResponseHandler juspayResponseHandler) {
                System.out.println("jsonObject>>> " + jsonObject);
                try {
                    String event = jsonObject.getString("event");
                    if (event.equals("hide_loader")) {
                        progressDialog.dismiss();
                    } else if (event.equals("process_result")) {
                        boolean error = jsonObject.optBoolean("error");
                        JSONObject payload = jsonObject.optJSONObject("payload");
                        String status = payload.optString("status");
                        if (!error) {
                            switch (status) {
                                case "charged":
                                    break;
                                case "cod_initiated":
                                    break;
                            }
                        } else {
                            switch (status) {
                                case "authorizing":
                                    break;
                                case "backpressed":
                                    break;
                                case "pending_vbv":
                                    break;
                                case "authorization_failed":
                                    break;
                                case "authentication_failed":
                                    break;
                                case "api_failure":
                                    break;
                                case "user_aborted":
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }


    /**
     * Used by the coupon field watcher; example: "AB 12\t" becomes "AB12".
     */
    private String removeSpaces(String input) {
        // Use regular expression to remove whitespace
        return input.replaceAll("\\s", "");
    }

    /**
     * Counts down 30000 ms in 1000 ms ticks and shows the whole seconds left as "Skip in: N s".
     * When the count ends it hides the text and shows the given image.
     */
    public void Timer(TextView text, ImageView imageView) {
        CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                long timerTick = millisUntilFinished / 1000;
                text.setText("Skip in: " + timerTick + " s");
            }

            public void onFinish() {
                text.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Registers the spinner listener. On each selection it maps the chosen name back to a vehicle,
     * sets veh and rewrites the headline for the current mode.
     */
    private void setSpinner() {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes namelist, which is the same list the adapter in setDrivers
                // displays.
                String selected = (String) namelist.get(position);
                String carId = null;
                // Reverse lookup by name; if two vehicles share a name, the first entry in HashMap
                // iteration order is taken.
                for (Map.Entry<String, String> entry : drivers.entrySet()) {
                    if (entry.getValue().equals(selected)) {
                        carId = entry.getKey();

                        break;
                    }
                }
                if (carId != null) {
                    try {
                        for (vehicledetails_output_model a_temp : allvehicles) {
                            // carId keys were stored as strings, so the vehicle's id is converted
                            // the same way before comparing.
                            if (String.valueOf(a_temp.getCarId()).equals(carId)) {
                                veh = a_temp;
                                break;
                            }
                        }
                        if (red_status.equals("renewals") || red_status.equals("subscription")) {
                            // The renewal wording applies when the scan found an early renewal
                            // (renewalType) or setDrivers flagged one (topTitel). Example:
                            // topTitel "lic" gives "Renewal License For <name>".
                            if (renewalType.equals("licAdv") || topTitel.equals("lic")) {
                                topbartext.setText("Renewal License For " + selected);
                            } else {
                                topbartext.setText("Purchase License For " + selected);
                            }
                        } else if (red_status.equals("amc")) {
                            if (renewalType.equals("amcAdv") || topTitel.equals("amc")) {
                                topbartext.setText("Renewal AMC For " + selected);
                            } else {
                                topbartext.setText("Purchase AMC For " + selected);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Rebuilds the spinner candidates from the vehicle list. Suspended vehicles without an active
     * subscription are listed in every mode; other vehicles are listed by mode-specific rules.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> allvehicles) {
        namelist = new ArrayList<>();
        // Fresh collections, so ids and names from an earlier call do not linger.
        drivers = new HashMap<>();
        for (vehicledetails_output_model a : allvehicles) {
            if (a.getStatus().equals("suspended")) {
                if (!a.getSub_status().equals("active")) {
                    drivers.put(String.valueOf(a.getCarId()), a.getVehicle());
                    namelist.add(a.getVehicle());
                }
            } else {
                if (red_status.equals("amc")) {
                    long licExpDate = Long.parseLong(a.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    long amcExpDate = Long.parseLong(a.getAmc_exp());

                    if (a.getAmc_status().equals("expired")) {
                        drivers.put(String.valueOf(a.getCarId()), a.getVehicle());
                        namelist.add(a.getVehicle());
                    } else if (((amcExpDate - currentTime) < 2592000) && licExpDate > currentTime) {
                        topTitel = "amc";
                        drivers.put(String.valueOf(a.getCarId()), a.getVehicle());
                        namelist.add(a.getVehicle());
                    }

                } else if (red_status.equals("subscription")) {
                    if (a.getSub_status().equals("cancelled")) {
                        drivers.put(String.valueOf(a.getCarId()), a.getVehicle());
                        namelist.add(a.getVehicle());
                    }
                } else {
                    long ExpiryDate = Long.parseLong(a.getLicExp());
                    long currentTime = System.currentTimeMillis() / 1000;
                    long difference = ExpiryDate - currentTime;
                    // Renewals mode lists unexpired vehicles without an active subscription whose
                    // expiry is less than 2592000 seconds away, and marks topTitel as "lic".
                    if (!a.getSub_status().equals("active") && currentTime < ExpiryDate && difference < 2592000) {
                        topTitel = "lic";
                        drivers.put(String.valueOf(a.getCarId()), a.getVehicle());
                        namelist.add(a.getVehicle());
                    }
                }
            }

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.trip_dropdown, namelist) {
            // The result comes from scanning allvehicles, not from the position: the first vehicle
            // that meets the test returns true, so every row shares one enabled state. In
            // subscription mode the first non-suspended vehicle decides outright.
            @Override
            public boolean isEnabled(int position) {
                for (vehicledetails_output_model a : allvehicles) {
                    if (a.getStatus().equals("suspended")) {
                        if (!a.getSub_status().equals("active")) {
                            return true;
                        }
                    } else {
                        if (red_status.equals("amc")) {
                            long licExpDate = Long.parseLong(a.getLicExp());
                            long currentTime = System.currentTimeMillis() / 1000;
                            long diff = 0, amcExpDate = Long.parseLong(a.getAmc_exp());
                            diff = (amcExpDate - currentTime);
                            if (a.getAmc_status().equals("expired")) {
                                return true;
                            } else if ((diff < 2505600) && (licExpDate > currentTime)) {
                                return true;
                            }


                        } else if (red_status.equals("subscription")) {
                            return a.getSub_status().equals("cancelled");
                        } else {
                            long ExpiryDate = Long.parseLong(a.getLicExp());
                            long currentTime = System.currentTimeMillis() / 1000;
                            long difference = ExpiryDate - currentTime;
                            if (!a.getSub_status().equals("active") && currentTime < ExpiryDate && difference < 2505600) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows get a white background; the closed spinner keeps the trip_dropdown
                // layout.
                View mView = super.getDropDownView(position, convertView, parent);
                mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                return mView;
            }

        };
        // Sets the layout used for open dropdown rows, separate from the trip_dropdown layout for
        // the selected item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        if (red_status.equals("close")) {
            finishActivity(111);
        } else {
            finishAffinity();
        }

        // Runs after either branch and finishes this activity through the default back handling.
        super.onBackPressed();
    }

    /**
     * Applies or clears a coupon for the current plan. A code matching couponslist sets a flat or
     * percent discount and turns the field green; any other code removes the discount and turns it
     * red.
     */
    public void checkpromo(String promoo) {
        // An empty model stands in when nothing matches; it is read only when check is true.
        coupons_model cc = new coupons_model();
        EditText promotext = (EditText) findViewById(R.id.promotext);
        TextView couponmessage = (TextView) findViewById(R.id.couponmessage);
        TextView promo_inf = (TextView) findViewById(R.id.promo_inf);
        LinearLayout promo_inf_lay = (LinearLayout) findViewById(R.id.promo_inf_lay);
        LinearLayout after_discount = findViewById(R.id.after_discount);
        boolean check = false;
        // The scan does not stop early, so the last coupon with a matching code is used.
        for (coupons_model a : couponslist) {
            if (a.getCode().equals(promoo)) {
                check = true;
                cc = a;

            }
        }

        promosearch.setText("Change Coupon");

        // Once a plan is chosen, each call starts again from the plan price, so repeated calls do
        // not stack discounts.
        if (default_price > 0)
            price = default_price;

        if (check == true) {

            if (cc.getDiscountType().equals("flat")) {
                coupon_discount = cc.getDiscount();
            } else {
                percent_discount = cc.getDiscount();
                // Integer math truncates. Example: price 999 at 10% gives 999 * 10 / 100 = 99, so
                // the button shows PAY 900.
                coupon_discount = price * percent_discount / 100;
            }

            copontype = cc.getDiscountType();

            // The label shows the price before the discount, because the subtraction comes on the
            // next line.
            original_price.setText(String.valueOf(price));
            price -= coupon_discount;
            temp_coupon_discount = coupon_discount;
            buybtn.setText("PAY " + rs + price);
            promo_inf_lay.setVisibility(View.VISIBLE);
            after_discount.setVisibility(View.VISIBLE);
            promo_inf.setText(String.format(" %s ", cc.getCode()));
            promodiscount.setText(String.valueOf(coupon_discount));
            couponmessage.setVisibility(View.VISIBLE);
            no_of_coupon.setVisibility(View.GONE);
            couponmessage.setText("Coupon Applied Successfully");
            promotext.setTextColor(ContextCompat.getColor(activity, R.color.green_500));
            payable_amount.setText(String.valueOf(price));
        } else {

            // With no plan chosen, price was reduced directly, so the previous discount is added
            // back. With a plan chosen, price already equals default_price from above. This has to
            // run before coupon_discount is cleared below.
            if (default_price == 0) price += coupon_discount;
            percent_discount = 0;
            buybtn.setText("PAY " + rs + price);
            original_price.setText(String.valueOf(price));
            coupon_discount = 0;
            promo_inf_lay.setVisibility(View.GONE);
            after_discount.setVisibility(View.GONE);


            promodiscount.setText(String.valueOf(0));
            couponmessage.setVisibility(View.GONE);
            promotext.setTextColor(ContextCompat.getColor(activity, R.color.red_500));
            // The "Coupon available" hint returns only when getCoupons counted at least one
            // visible coupon.
            if (noOfCouponsToShow > 0) {
                no_of_coupon.setVisibility(View.VISIBLE);
            } else {
                no_of_coupon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Background job for license plans. It POSTs postData as JSON with the token header, reads the
     * body only on HTTP 200 and keeps items of type "renewals". The list is posted to the main
     * thread, and progressDialog is dismissed when no body arrives.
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
            HttpURLConnection urlConnection = null;
            String result = null;
            try {
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // The token field holds the same token passed in by fetchProducts; the server
                // receives it as the "authorization" header.
                urlConnection.setRequestProperty("authorization", token);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (this.postData != null) {
                    // Writing the body opens the connection, so the explicit connect() below has
                    // no further effect.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(new JSONObject(postData).toString());
                    wr.flush();
                }

                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which is enough for parsing a JSON
                    // body.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request, a non-200 code or an empty body leaves result null or empty, and
            // then only the dialog is dismissed.
            if (result != null && !result.isEmpty()) {

                handleResult(result);

            } else {
                progressDialog.dismiss();
            }
        }

        /**
         * Expects {"status":"success","data":{"output":[...]}}. Any other status, or a missing or
         * empty output array, leaves the plan list as it was.
         */
        private void handleResult(String result) {
            if (result != null && !result.isEmpty()) {
                try {

                    // Dismissed before parsing so the dialog closes even if the JSON is malformed;
                    // the catch below dismisses it again.
                    progressDialog.dismiss();
                    JSONObject root = new JSONObject(result);
                    String status = root.optString("status");
                    if (Objects.equals(status, "success")) {
                        JSONObject data = root.optJSONObject("data");
                        // A missing "data" object makes this a null dereference, which the catch
                        // below handles.
                        JSONArray outputs = data.optJSONArray("output");
                        if (outputs != null && outputs.length() > 0) {
                            license_array = new ArrayList<>();
                            for (int i = 0; i < outputs.length(); i++) {
                                JSONObject record = outputs.optJSONObject(i);
                                storepage_output_model object = new storepage_output_model();

                                object.setId(record.optString("_id"));
                                object.setName(record.optString("item_title"));
                                object.setDesc(record.optString("item_description"));
                                // optInt returns 0 for a missing or non-numeric price, so such a
                                // plan shows 0.
                                object.setPrice(record.optInt("price"));
                                object.setType(record.optString("type"));
                                object.setOffPrice(record.optInt("off_price"));
                                object.setValidity(record.optInt("validity"));
                                object.setStartTime(record.optDouble("start_time"));
                                object.setEndTime(record.optDouble("end_time"));
                                object.setOffer(record.optInt("offer"));
                                object.setPaymentType(record.optString("paymentType"));
                                JSONArray images = record.optJSONArray("images");

                                ArrayList<String> imagesArray = new ArrayList<>();
                                if (images != null) {
                                    if (images.length() > 0) {
                                        for (int k = 0; k < images.length(); k++) {
                                            imagesArray.add(images.getString(k));
                                        }
                                    }

                                }
                                // Images are set only when the array has entries, so the model
                                // keeps its own default otherwise.
                                if (imagesArray.size() > 0) {
                                    object.setImages(imagesArray);
                                }
                                object.setImagesrc(record.optString("imagesrc"));
                                // Only license plans ("renewals") are kept from the shared store
                                // list.
                                if (Objects.equals(object.getType(), "renewals")) {
                                    license_array.add(object);
                                }
                            }

                            // RecyclerView must be changed on the main thread, so the adapter is
                            // built in a task posted to the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecyclerView licRecyclerView = findViewById(R.id.license_recycle);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                                    licRecyclerView.setLayoutManager(linearLayoutManager);
                                    // Uses LicBlockActivity.this.status because the local status
                                    // variable in handleResult holds the server's status text.
                                    licBlockAdapter = new LicBlockAdapter(activity.getApplicationContext(), license_array, activity, LicBlockActivity.this.status, (LicBlockAdapter.OnItemClickListener) activity);
                                    licRecyclerView.setAdapter(licBlockAdapter);
                                }
                            });

                        }
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts one FetchTask on a new single-thread executor. The body carries the current epoch
     * seconds and the account key, sent to R.string.ip plus "newstorelist2".
     */
    public void fetchProducts(String acctype) {

        String url = getString(R.string.ip) + "newstorelist2";
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        parm.put("acckey", acckey);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new FetchTask(url, parm, token, acctype));
    }

    /**
     * Same request and parsing as FetchTask, but it keeps only "amc" items and never touches
     * progressDialog, which the AMC path does not show.
     */
    private class FetchTask2 implements Runnable {
        private final String url;
        private final Map<String, String> postData;
        private final String token;
        private final String acctype;

        public FetchTask2(String url, Map<String, String> postData, String token, String acctype) {
            this.url = url;
            this.postData = postData;
            this.token = token;
            this.acctype = acctype;
        }

        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            String result = null;
            try {
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", this.token);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (this.postData != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(new JSONObject(this.postData).toString());
                    wr.flush();
                }

                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null && !result.isEmpty()) {
                handleResult(result);
            }
        }

        private void handleResult(String result) {
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(result);
                    String status = root.optString("status");
                    if (Objects.equals(status, "success")) {
                        JSONObject data = root.optJSONObject("data");
                        Log.e("ssssss", "handleResult: " + data);
                        JSONArray outputs = data.optJSONArray("output");
                        if (outputs != null && outputs.length() > 0) {
                            license_array = new ArrayList<>();
                            for (int i = 0; i < outputs.length(); i++) {
                                JSONObject record = outputs.optJSONObject(i);
                                storepage_output_model object = new storepage_output_model();

                                object.setId(record.optString("_id"));
                                object.setName(record.optString("item_title"));
                                object.setDesc(record.optString("item_description"));
                                object.setPrice(record.optInt("price"));
                                object.setType(record.optString("type"));
                                object.setOffPrice(record.optInt("off_price"));
                                object.setValidity(record.optInt("validity"));
                                object.setStartTime(record.optDouble("start_time"));
                                object.setEndTime(record.optDouble("end_time"));
                                object.setOffer(record.optInt("offer"));
                                object.setPaymentType(record.optString("paymentType"));
                                JSONArray images = record.optJSONArray("images");

                                ArrayList<String> imagesArray = new ArrayList<>();
                                if (images != null) {
                                    if (images.length() > 0) {
                                        for (int k = 0; k < images.length(); k++) {
                                            imagesArray.add(images.getString(k));
                                        }
                                    }

                                }
                                if (imagesArray.size() > 0) {
                                    object.setImages(imagesArray);
                                }
                                object.setImagesrc(record.optString("imagesrc"));
                                // Only AMC plans are kept, even though the endpoint returns the
                                // full store list.
                                if (Objects.equals(object.getType(), "amc")) {
                                    license_array.add(object);
                                }
                            }
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecyclerView licRecyclerView = findViewById(R.id.license_recycle);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                                    licRecyclerView.setLayoutManager(linearLayoutManager);
                                    licBlockAdapter = new LicBlockAdapter(activity.getApplicationContext(), license_array, activity, LicBlockActivity.this.status, (LicBlockAdapter.OnItemClickListener) activity);
                                    licRecyclerView.setAdapter(licBlockAdapter);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same endpoint and body as fetchProducts; only the item type kept by FetchTask2 differs.
     */
    public void fetchAmc(String acctype) {
        String url = getString(R.string.ip) + "newstorelist2";
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        parm.put("acckey", acckey);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new FetchTask2(url, parm, token, acctype));
    }

    /**
     * Called by the adapter when a plan is tapped. It takes the offer price when offer is 1,
     * otherwise the list price, stores it as default_price and re-applies the current coupon.
     */
    @Override
    public void onItemClick(storepage_output_model pos) {
        this.pos = pos;
        if (pos.getOffer() == 1) {
            price = pos.getOffPrice();
            default_price = pos.getOffPrice();
        } else {
            price = pos.getPrice();
            default_price = pos.getPrice();
        }
        original_price.setText(String.valueOf(price));
        if (copontype.equals("flat")) {
            coupon_discount = coupon_discount;

        } else {
            // A percent coupon is recomputed on the new price. Example: 10% on a 1500 plan gives
            // 150 off and PAY 1350. A flat coupon keeps its amount.
            if (percent_discount != 0) {
                coupon_discount = percent_discount * price / 100;
                original_price.setText(String.valueOf(price));
            } else {
                coupon_discount = 0;
                original_price.setText(String.valueOf(price));
            }

        }
        price = price - coupon_discount;
        payable_amount.setText(String.valueOf(price));
        promodiscount.setText(String.valueOf(coupon_discount));
        buybtn.setText("PAY " + rs + price);

        // The cart built here is replaced when the buy button is tapped, which rebuilds it from
        // the same fields.
        modelCart = new model_cart();
        modelCart.setProduct(pos);
        modelCart.setAmount(price);
        modelCart.setRemaining_balance("0");
        modelCart.setVehicle(veh);
    }

    /**
     * Clears couponslist before the request, so codes typed before the response arrives match
     * nothing.
     */
    private void getallCoupons() {
        couponslist = new ArrayList<>();
        Map<String, String> postBody = new HashMap<>();
        // AsyncTask.execute takes varargs, so the URL is passed as a one-element array read as
        // urls[0].
        String[] url = new String[1];
        url[0] = getString(R.string.ip) + "getcoupons2";
        postBody.put("acckey", acckey);
        new getCoupons(postBody).execute(url);
    }

    /**
     * Shows a non-cancellable notice with an optional red heading. Its button stores attention
     * "no" and closes the dialog, so an expiry warning is shown once.
     */
    public void showLicDialog(String text, String text2, String btninfo, boolean showTitel, String titel) {
        View rowView2 = LayoutInflater.from(activity).inflate(R.layout.show_subscription_active_msg, null);
        TextView greeting = rowView2.findViewById(R.id.greeting);
        TextView heading = rowView2.findViewById(R.id.heading1);
        TextView note1 = rowView2.findViewById(R.id.note1);
        TextView note2 = rowView2.findViewById(R.id.note2);
        greeting.setText("Attention..!");
        Button understand = rowView2.findViewById(R.id.understand);
        CheckBox read_chk = rowView2.findViewById(R.id.ihave_read);
        read_chk.setVisibility(View.GONE);
        if (showTitel) {
            heading.setText(titel);
            heading.setTextColor(getResources().getColor(R.color.red_500));
            heading.setVisibility(View.VISIBLE);
        } else {
            heading.setVisibility(View.GONE);
        }
        note1.setText(text);
        note2.setText(text2);
        understand.setText(btninfo);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(rowView2);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        understand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                edit.putString("attention", "no");
                edit.apply();
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads coupons. doInBackground POSTs the account key as JSON on a worker thread, and
     * onPostExecute parses the reply on the main thread and updates couponslist and the
     * available-coupon label.
     */
    public class getCoupons extends AsyncTask<String, String, String> {

        JSONObject postDataParams;

        public getCoupons(Map<String, String> postBody) {

            // With a null body no request body is written.
            if (postBody != null) {

                this.postDataParams = new JSONObject(postBody);

            }

        }

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override

        protected String doInBackground(String... urls) {
            String result = null;

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection)

                        url.openConnection();
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (this.postDataParams != null) {

                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(this.postDataParams.toString());
                    wr.flush();

                }
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                }
                // A non-200 response returns null, which onPostExecute treats as nothing to show.
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override

        protected void onPostExecute(String result) {
            try {
                // Network failures end silently here; only a reply whose status is not "success"
                // produces the toast.
                if (result == null || result.isEmpty()) {
                    return;
                }
                JSONObject jj = new JSONObject(result);
                Object status = jj.opt("status");
                if (Objects.equals(status, "success")) {

                    // A missing "data" object throws here and is caught below, leaving couponslist
                    // unchanged.
                    JSONArray output = jj.optJSONObject("data").optJSONArray("output");

                    if (output != null) {
                        // Replaced only when an output array is present, so a success reply
                        // without one keeps the earlier list.
                        couponslist = new ArrayList<>();
                        for (int j = 0; j < output.length(); j++) {
                            coupons_model coupon = new coupons_model();
                            JSONObject displayData = output.optJSONObject(j);
                            coupon.setId(displayData.optString("_id"));
                            coupon.setTitle(displayData.optString("title"));
                            coupon.setDescription(displayData.optString("description"));
                            coupon.setTerms(displayData.optString("terms"));
                            coupon.setType(displayData.optString("type"));
                            coupon.setCode(displayData.optString("code"));
                            coupon.setDiscount(displayData.optInt("discount"));
                            coupon.setDiscountType(displayData.optString("discount_type"));
                            coupon.setIsHidden(displayData.optInt("ishidden"));
                            couponslist.add(coupon);
                            // offCode ends up as the code of the last visible coupon in the
                            // response.
                            if (displayData.optInt("ishidden") == 0) {
                                offCode = displayData.optString("code");
                            }
                        }

                    }
                    // The counter starts at 0 and is only added to. Example: coupons with ishidden
                    // 0, 1 and 0 give 2, shown as "2 Coupon available".
                    if (!couponslist.isEmpty()) {
                        for (coupons_model coupon : couponslist) {
                            if (coupon.getIsHidden() == 0)
                                noOfCouponsToShow++;
                        }
                    }

                    if (noOfCouponsToShow > 0) {
                        no_of_coupon.setVisibility(View.VISIBLE);
                        String temp = String.valueOf(noOfCouponsToShow);
                        no_of_coupon.setText(temp + " Coupon available");
                    } else {
                        no_of_coupon.setVisibility(View.GONE);

                    }
                } else {
                    Toast.makeText(activity, "failure request", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
