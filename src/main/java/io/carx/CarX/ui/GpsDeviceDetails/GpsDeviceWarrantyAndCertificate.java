/*
 * Shows, for the account's vehicles, either device warranty status or GPS certificate status,
 * chosen by red_status. red_status comes from the second segment of a two-segment deep link, or
 * otherwise from the intent extra. initComponents reads the stored account key and token, shows a
 * blocking loader and starts two background requests, callApi for the vehicle list and
 * featchPrices for the store price. Each posts its UI changes back with runOnUiThread, and either
 * may finish first. The vehicle list fills allvehicles, drivers and the spinner, whose selection
 * sets carid. The buy button hands a JSON cart to Payment_gateway, and the download button renders
 * a PDF certificate.
 */
package io.carx.CarX.ui.GpsDeviceDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.carx.CarX.Dialogs.GetTrackerDialog;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.Gpscertificate.Gpscetmodel;
import io.carx.CarX.ui.Gpscertificate.PDFgenerator1;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.vehicledetails_output_model;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GpsDeviceWarrantyAndCertificate extends AppCompatActivity {

    private Spinner nameSpinner;
    private ArrayList<String> namelist;
    /**
     * carid is set only by the spinner selection handler and is read by both buy handlers and the
     * download handler; red_status equal to "deviceWarranty" picks warranty mode, and any other
     * value picks the certificate layout.
     */
    private String carid, acckey, red_status, token;
    private LinearLayout div_war_exp, div_war_valid, nocar, layout1,btns_lay,gps_note;
    /**
     * Filled by the callApi background callback and stays null until that response parses; spinner
     * positions index into it directly.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    private TextView toolbar_title, validity, expire , buybtntxt;
    private Activity activity;
    /**
     * Maps each car id, as a string, to its vehicle name; built in setDrivers and read on every
     * spinner selection.
     */
    private HashMap<String, String> drivers;
    private CardView download_btn, sample_report,buybtn;
    /**
     * Shared loader: shown in initComponents and by the download button, and dismissed by the
     * featchPrices and downloadGpsCertificate callbacks, never by callApi.
     */
    private AlertDialog progressDialog;
    private storepage_output_model pos;
    /**
     * Offer price of the matched store item; as an int field it stays 0 until featchPrices finds
     * an item of the requested type.
     */
    private int price;
    private String rs;
    private OkHttpClient client;
    /**
     * True means red_status is read from the intent extras; it is cleared when a deep link with
     * exactly two path segments supplies red_status instead.
     */
    boolean red_check = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_device_warranty_and_certificate);
        // requireNonNull throws if the theme gives no support action bar, so this screen depends
        // on one being present.
        Objects.requireNonNull(getSupportActionBar()).hide();

        nameSpinner = findViewById(R.id.namespinner);
        // activity and nameSpinner are set before initComponents because the listeners and network
        // callbacks started there use both.
        activity = this;
        initComponents();
    }

    public void initComponents() {
        // A link such as /a/deviceWarranty has two path segments, so red_status becomes
        // "deviceWarranty"; links with any other segment count fall through to the intent extra.
        Uri link = getIntent().getData();
        if (link != null) {
            List<String> path = link.getPathSegments();
            int path_len = path.size();
            if (path_len == 2) {
                red_check = false;
                // The update check runs asynchronously, so the minUpVersion read just below holds
                // what an earlier run stored, not this request's answer.
                isDbConnected();
                String cversion = this.getString(R.string.current_version);
                SharedPreferences infos = activity.getSharedPreferences("IDvalue", 0);
                // When nothing is stored, the default is the app's own current_version, so the
                // comparison below is false and no redirect happens; e.g. current_version 12
                // against a stored 14 redirects.
                int currrentUpversion = infos.getInt("minUpVersion", Integer.parseInt(this.getString(R.string.current_version)));

                // An installed version older than minUpVersion opens the Play Store listing for
                // this package instead of taking red_status from the link, and closes this screen.
                if (Integer.valueOf(cversion) < currrentUpversion) {
                    String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    // Tries the Play Store app first; if no activity handles that package, the
                    // package restriction is dropped so any handler of the https URL can open it.
                    intent.setPackage("com.android.vending");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent.setPackage(null);
                        startActivity(intent);
                    }
                    finish();
                    return;
                } else {
                    red_status = path.get(1);
                    red_check = false;
                }
            }
        }

        // Both values default to an empty string when absent and are sent as is in the form bodies
        // below.
        SharedPreferences spf = this.getSharedPreferences("IDvalue", 0);
        acckey = spf.getString("acckey", "");
        token = spf.getString("AuthToken", "");
        Intent intent = getIntent();
        if (red_check)
            red_status = Objects.requireNonNull(intent.getExtras()).getString("red_status");

        LayoutInflater inflater = getLayoutInflater();
        ImageView backarow = findViewById(R.id.backbutton);

        backarow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sample_report = findViewById(R.id.sample_report);
        buybtntxt = findViewById(R.id.buybtntxt);


        buybtn = findViewById(R.id.buybtn);
        LinearLayout gps_device_warranty_lay = findViewById(R.id.gps_device_warranty_lay);
        LinearLayout gps_certificate_lay = findViewById(R.id.gps_certificate_lay);
        toolbar_title = findViewById(R.id.toolbar_title);
        validity = findViewById(R.id.validity);
        expire = findViewById(R.id.expire);

        div_war_valid = findViewById(R.id.div_war_valid);
        div_war_exp = findViewById(R.id.div_war_exp);

        download_btn = findViewById(R.id.download_btn);
        layout1 = findViewById(R.id.layout1);
        btns_lay = findViewById(R.id.btns_lay);
        nocar = findViewById(R.id.nocar);
        gps_note = findViewById(R.id.gps_note);

        rs = this.getString(R.string.Rs);
        //loader view
        View progressbar = inflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(progressbar);
        progressDialog = alertDialogBuilder.create();
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please waite...");
        progressDialog.show();

        // Started before the mode branch below sets up the buttons, so the vehicle list and carid
        // can still be unset when the user first sees them.
        callApi();

        // featchPrices receives the store type key that must equal the server item's "type" field:
        // "gps_device_warranty" here, "gpscertificate" in the other branch.
        if (red_status.equals("deviceWarranty")) {
            gps_device_warranty_lay.setVisibility(View.VISIBLE);
            gps_certificate_lay.setVisibility(View.GONE);
            sample_report.setVisibility(View.GONE);
            gps_note.setVisibility(View.GONE);
            toolbar_title.setText("GPS Device Warranty");

            featchPrices("gps_device_warranty");

            buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the cart from a fixed product descriptor and the fetched price; the
                    // vehicle is found by comparing each car id as a string with carid, and stays
                    // unset if none matches.
                    model_cart mymodel = new model_cart();
                    storepage_output_model object2 = new storepage_output_model();

                    object2.setName("device warranty");
                    mymodel.setAmount(price);

                    object2.setType("devwar");
                    object2.setImagesrc("https://cdn.example/uploads/index.jpeg");
                    object2.setPaymentType("onetime");

                    mymodel.setProduct(object2);

                    for (vehicledetails_output_model model:allvehicles) {
                        if(String.valueOf(model.getCarId()).equals(carid)){
                            mymodel.setVehicle(model);
                            break;
                        }
                    }

                    // The whole cart is serialized with Gson and passed to Payment_gateway as the
                    // "data" string extra.
                    Gson gson = new Gson();

                    Intent i = new Intent(activity, Payment_gateway.class);
                    String myjson = gson.toJson(mymodel);
                    i.putExtra("data", myjson);
                    activity.startActivity(i);
                }
            });
        } else {
            gps_device_warranty_lay.setVisibility(View.GONE);
            gps_certificate_lay.setVisibility(View.VISIBLE);
            sample_report.setVisibility(View.VISIBLE);
            gps_note.setVisibility(View.VISIBLE);
            toolbar_title.setText("GPS Certificate");

            featchPrices("gpscertificate");

            buybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same cart flow as the warranty branch, but with product type "gpscert" and
                    // the certificate name.
                    model_cart mymodel = new model_cart();
                    storepage_output_model object2 = new storepage_output_model();

                    object2.setName("GPS certificate");
                    mymodel.setAmount(price);

                    object2.setType("gpscert");
                    object2.setImagesrc("https://cdn.example/uploads/index.jpeg");
                    object2.setPaymentType("onetime");

                    mymodel.setProduct(object2);

                    for (vehicledetails_output_model model:allvehicles) {
                        if(String.valueOf(model.getCarId()).equals(carid)){
                            mymodel.setVehicle(model);
                            break;
                        }
                    }

                    Gson gson = new Gson();

                    Intent i = new Intent(activity, Payment_gateway.class);
                    String myjson = gson.toJson(mymodel);
                    i.putExtra("data", myjson);
                    activity.startActivity(i);
                }
            });


            // Opens a dialog that shows a static sample certificate image; nothing is fetched.
            sample_report.setOnClickListener(v -> {
                View dialog = getLayoutInflater().inflate(R.layout.qr_info_layout, null);
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder1 = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder1.setView(dialog);
                androidx.appcompat.app.AlertDialog alertview = alertDialogBuilder1.create();
                alertview.show();

                ImageView image = dialog.findViewById(R.id.img1);
                image.setImageResource(R.drawable.gps_certificate_pdf);
            });

            // Reuses the shared loader with a new message; downloadGpsCertificate dismisses it on
            // both response and failure.
            download_btn.setOnClickListener(v -> {
                progressDialog.setMessage("Downloading the report...");
                progressDialog.show();

                downloadGpsCertificate(carid);
            });
        }
    }

    /**
     * Fetches update info and stores minUpVersion, updateDesc and isUpSkippable in the same
     * "IDvalue" preferences that initComponents reads; commit writes synchronously, and a failed
     * call is ignored.
     */
    public void isDbConnected() {
        Retro.getwebClient().create(APIInterface.class).checkforupdate().enqueue(new Callback<NewUpdate>() {
            @Override
            public void onResponse(Call<NewUpdate> call, Response<NewUpdate> response) {
                if (response.body() != null) {
                    NewUpdate res = response.body();
                    String status = res.getStatus();
                    if (status.equals("success")) {
                        try {
                            SharedPreferences mySharedPreferences = getSharedPreferences("IDvalue", 0);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();

                            editor.putInt("minUpVersion", res.getVersion());
                            editor.putString("updateDesc", res.getDesc());
                            editor.putString("isUpSkippable", res.getIs_skipable());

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

    /**
     * Posts acckey to the gpscertificateDevice endpoint; a network failure or a non-2xx response
     * leaves the screen unchanged, with neither the content nor the nocar view switched.
     */
    private void callApi() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        FormBody formBody = new FormBody.Builder()
                .add("acckey", acckey)
                .build();
        Request request = new Request.Builder().url(getString(R.string.ip) + "gpscertificateDevice").post(formBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the OkHttp worker thread; all view changes are posted to
                    // the UI thread below.
                    String bodyStr = Objects.requireNonNull(response.body()).string();
                    Gson gson = new Gson();
                    try {
                        JsonElement jsonElement = JsonParser.parseString(bodyStr);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        JsonArray dataArray = jsonObject.getAsJsonArray("data");
                        // The anonymous TypeToken subclass captures the generic
                        // ArrayList<vehicledetails_output_model> type, which Gson needs to build
                        // typed elements from the "data" array.
                        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
                        }.getType();
                        allvehicles = gson.fromJson(dataArray, type);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setDrivers builds drivers before it sets the adapter, and the
                            // spinner's selection callback, which reads drivers, fires only after
                            // that.
                            if (allvehicles != null && !allvehicles.isEmpty()) {
                                layout1.setVisibility(View.VISIBLE);
                                btns_lay.setVisibility(View.VISIBLE);
                                nocar.setVisibility(View.GONE);
                                setSpinner();
                                setDrivers(allvehicles);
                            } else {
                                // With no vehicles, the content and buttons are hidden, nocar is
                                // shown, and a GetTrackerDialog with a transparent window
                                // background is offered.
                                try {
                                    layout1.setVisibility(View.GONE);
                                    btns_lay.setVisibility(View.GONE);
                                    nocar.setVisibility(View.VISIBLE);
                                    GetTrackerDialog dialog = new GetTrackerDialog(activity);
                                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setCancelable(true);
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Position i maps straight to allvehicles because setDrivers builds namelist in the same order
     * from the same list.
     */
    private void setSpinner() {

        nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= 0 && i < allvehicles.size()) {
                    nameSpinner.getSelectedItemPosition();
                    // Finds the text1 view in the spinner's selected row and overwrites it with
                    // the name looked up in drivers for the chosen car id.
                    TextView spinnerdisplay = nameSpinner.findViewById(R.id.text1);
                    carid = String.valueOf(allvehicles.get(i).getCarId());
                    String carName = drivers.get(carid);
                    spinnerdisplay.setText(carName);

                    if(red_status.equals("deviceWarranty")){
                        // device_warranty is compared in epoch seconds; e.g. now 1,000,000 against
                        // warranty 1,172,800 is still valid and shows "2 days " via getLastseen.
                        long curren_time = System.currentTimeMillis() / 1000L;
                        long device_warranty = Long.parseLong(allvehicles.get(i).getDevice_warranty());

                        if (curren_time > device_warranty) {
                            div_war_valid.setVisibility(View.GONE);
                            div_war_exp.setVisibility(View.VISIBLE);

                            expire.setText("Device warranty has expired..!");
                        } else {
                            div_war_valid.setVisibility(View.VISIBLE);
                            div_war_exp.setVisibility(View.GONE);

                            String duration = getLastseen(Integer.parseInt(String.valueOf(device_warranty)));
                            validity.setText(duration);
                        }
                    } else if(red_status.equals("gpsCertificate")){
                        if(allvehicles.get(i).getGps_certificate().equals("Downloaded")){
                            buybtn.setVisibility(View.GONE);
                            download_btn.setVisibility(View.VISIBLE);
                        } else {
                            buybtn.setVisibility(View.VISIBLE);
                            download_btn.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * From callApi this is only called with a non-empty list; duplicate car ids keep the last name
     * in drivers, while namelist keeps one row per vehicle.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model> devices) {
        if (devices != null && !devices.isEmpty()) {
            namelist = new ArrayList<>();
            drivers = new HashMap<>();

            for (int i = 0; i < devices.size(); i++) {
                drivers.put(String.valueOf(devices.get(i).getCarId()), devices.get(i).getVehicle());
                namelist.add(devices.get(i).getVehicle());
            }
            // trip_dropdown renders the closed spinner; getDropDownView forces a white background
            // on each open-list row.
            ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.trip_dropdown, namelist) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    mView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    return mView;
                }

                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };
            // The open list uses the platform's simple dropdown row, and the closed view keeps
            // trip_dropdown.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            nameSpinner.setAdapter(dataAdapter);
        } else {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
        }

    }

    /**
     * Posts time, token and acckey to newstorelist2, then takes the first item in data.output
     * whose type equals item_type; e.g. off_price 499 in certificate mode sets the text "Get GPS
     * Certificate " + rs + "499".
     */
    public void featchPrices(String item_type) {
        // The current time is sent in epoch seconds.
        long curren_time = System.currentTimeMillis() / 1000L;

        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        FormBody formBody = new FormBody.Builder()
                .add("time", String.valueOf(curren_time))
                .add("token", token)
                .add("acckey", acckey)
                .build();
        Request request = new Request.Builder().url(getString(R.string.ip) + "newstorelist2").post(formBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(okhttp3.Call call, IOException e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    String myres = Objects.requireNonNull(response.body()).string();
                    try {
                        // The loader is dismissed before parsing, so any successful HTTP response
                        // ends the wait even if the status is not "success" or no item matches.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JSONObject jsonobj = new JSONObject(myres);
                        String status = jsonobj.getString("status");

                        if (status.equals("success")) {
                            JSONArray jarr = jsonobj.getJSONObject("data").getJSONArray("output");

                            if (jarr.length() > 0) {
                                for (int i = 0; i < jarr.length(); i++) {

                                    JSONObject jsonobject = jarr.getJSONObject(i);

                                    storepage_output_model object = new storepage_output_model();

                                    object.setName(jsonobject.getString("item_title"));
                                    object.setDesc(jsonobject.getString("item_description"));
                                    // Each getInt or getString throws if its field is missing, and
                                    // the catch below then abandons the whole scan, so a malformed
                                    // earlier item prevents a later match.
                                    object.setPrice(jsonobject.getInt("price"));
                                    object.setType(jsonobject.getString("type"));
                                    object.setOffPrice(jsonobject.getInt("off_price"));
                                    object.setOffer(jsonobject.getInt("offer"));
                                    object.setPaymentType(jsonobject.getString("paymentType"));

                                    if (Objects.equals(object.getType(), item_type)) {
                                        pos = object;
                                        // price holds the offer price, not the list price, and is
                                        // what both buy handlers send.
                                        price = pos.getOffPrice();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(item_type.equals("gpscertificate")){
                                                    buybtntxt.setText("Get GPS Certificate "+rs+price);
                                                } else {
                                                    buybtntxt.setText("Extend Device Warranty "+rs+price);
                                                }
                                            }
                                        });

                                        // Stops at the first matching type, so a later item of the
                                        // same type is ignored.
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                } else {
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    response.close();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Returns whole days left until expiry_time in epoch seconds: a difference of 200,000 gives "2
     * days ", 90,000 gives "1 day ", and anything under one day gives an empty string.
     */
    private String getLastseen(int expiry_time) {
        long curren_time = System.currentTimeMillis() / 1000L;
        long diff = expiry_time - curren_time;

        StringBuilder stamp = new StringBuilder();
        long DAY = 86400;
        long MINUTE = 60;

        if (diff > MINUTE) {
            if (diff >= DAY) {
                int countdays = (int) (diff / DAY);
                if (countdays > 1) {
                    stamp.append(countdays).append(" days ");
                } else {
                    stamp.append(countdays).append(" day ");
                }
            }
        }
        return stamp.toString();
    }

    /**
     * Asks the server for certificate data for the car, formats the fitting and expiry timestamps,
     * builds a PDF with PDFgenerator1 and opens it in an external PDF viewer.
     */
    public void downloadGpsCertificate(String car_id)
    {
        Retro.getwebClient().create(APIInterface.class).Generate(car_id).enqueue(new Callback<Gpscetmodel>() {
            @Override
            public void onResponse(Call<Gpscetmodel> call, Response<Gpscetmodel> response) {
                // The loader is dismissed before checking the body, so a null body ends silently
                // with no toast.
                progressDialog.dismiss();
                if (response.body() != null) {
                    Gpscetmodel gpscetmodel = response.body();

                    String vname = gpscetmodel.getVehicle();
                    String imei = gpscetmodel.getImei();
                    String carmodel = gpscetmodel.getVtype().toUpperCase();
                    String expdate = gpscetmodel.getlic_exp();
                    String fitdate = gpscetmodel.getlic_start();
                    if(gpscetmodel.getDevice_model() == null)
                    {
                        // A missing device model is replaced by a fixed default string before the
                        // PDF is built.
                        gpscetmodel.setDevice_model("EV02");
                    }
                    String dmodel = gpscetmodel.getDevice_model();
                    Integer fitt= Integer.parseInt(fitdate);
                    Integer expp =Integer.parseInt(expdate);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // lic_start and lic_exp are epoch seconds; multiplying by 1000L promotes the
                    // product to long milliseconds, e.g. 1,700,000,000 becomes 1,700,000,000,000
                    // without int overflow, and dates are formatted in the device's default time
                    // zone.
                    String Sfit_date = dateFormat.format(new Date(fitt*1000L));
                    String Sexp_date = dateFormat.format(new Date(expp*1000L));
                    PDFgenerator1 pDFgenerator1= new PDFgenerator1(activity , vname);
                    // generategps returns the written file, or null when generation fails, which
                    // produces the failure toast below.
                    File file = pDFgenerator1.generategps(activity ,carmodel ,imei , vname , Sfit_date ,Sexp_date ,dmodel);
                    if(file != null)
                    {
                        // The authority string must match the FileProvider authority the app
                        // declares, or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(
                                activity,
                                "io.carx.CarX.Provider",
                                file);

                        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                        pdfOpenintent.setDataAndType(uri, "application/pdf");
                        // Grants the receiving viewer read access to the content URI; setFlags
                        // replaces any flags already on the intent.
                        pdfOpenintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(pdfOpenintent);

                    } else {
                        Toast.makeText(activity, "Document generating failure", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Gpscetmodel> call, Throwable t) {
                // A network or conversion failure dismisses the loader and asks the user to retry.
                progressDialog.dismiss();
                Toast.makeText(activity, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
