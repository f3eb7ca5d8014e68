/*
 * Shows a checkout screen for one store product, which arrives as JSON in the launching intent,
 * and builds a cart that it hands to Payment_gateway. initComponent reads the session and the
 * saved vehicles from the IDvalue preferences and fills the product, vehicle and licence or AMC
 * panels. It also starts two background POSTs: getCoupons always, and getAddresses only for
 * physical product types. The fields amount, offerprice, shipping and promo_dis are shared price
 * state. createPriceBreakup turns them into the displayed total, and checkpromo resets promo_dis
 * on every edit of the promo field. The proceed button reads back the text that these steps wrote
 * into views (address id, car id, promo code, total), checks it against the loaded lists, and only
 * then starts payment.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Addresses.address_model;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in this activity and its views. The nested AsyncTasks write into those views and
 * replace couponslist and addresslist when their responses arrive, so both lists can still be
 * empty while the user is already working on the screen.
 */
public class StoreCart extends AppCompatActivity {

    /**
     * The product being bought, parsed from the "data" extra. initComponent, createPriceBreakup
     * and the proceed handler all branch on its type string.
     */
    storepage_output_model item;
    /**
     * Whole-rupee ints. shipping_price is charged only for devices, accessories and combos. amount
     * is the list price, offerprice the sale price, promo_dis the current coupon discount, and
     * total the last value createPriceBreakup computed. saved is set once in initComponent, but
     * the saving shown on screen is recomputed locally in createPriceBreakup.
     */
    int shipping_price = 50, amount = 0, promo_dis = 0, shipping = 0, saved = 0, total = 0, offerprice = 0;
    /**
     * Stays "basic" until a coupon response contains a coupon with ishidden 0. It then holds that
     * coupon's code, which is auto-filled into the promo field.
     */
    String offCode = "basic";
    /**
     * Read from preferences in initComponent. token is sent as the authorization header of both
     * POSTs, acckey goes in their JSON body, and email is used only in error reports.
     */
    String token, acckey, email;
    Activity activity;
    /**
     * Filled by getAddresses. It is never assigned for product types without shipping, because
     * getallAddresses does not run for them.
     */
    ArrayList<address_model> addresslist;
    ArrayList<coupons_model> couponslist;
    /**
     * Parsed from the "myvehicles" preference. Both the licence/AMC panels and the vehicle check
     * in the proceed handler search this list by car id.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * passedCarId 0 means the caller chose no vehicle, so a default vehicle is picked instead.
     * ispremium 1 hides the buy-premium card.
     */
    int passedCarId, ispremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_cart);
        activity = this;
        Tools.getInternetState(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.hide();
        String value = getIntent().getStringExtra("data");
        // A missing extra yields 0, which the renewal and AMC branches treat as "no vehicle
        // passed".
        passedCarId = getIntent().getIntExtra("passedCarId", 0);
        Gson gson = new Gson();
        activity = this;
        // Parsed before initComponent because every panel and price field in it reads item. The
        // extra must hold the product as JSON.
        item = gson.fromJson(value, new TypeToken<storepage_output_model>(){}.getType());
        initComponent();
        ImageView back = (ImageView) findViewById(R.id.backbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Must run once, after setContentView, because it looks up views from the inflated layout. It
     * fills every panel, sets the price fields before the first createPriceBreakup, starts the
     * network loads, and wires all the buttons.
     */
    private void initComponent() {
        SharedPreferences pref = activity.getSharedPreferences("IDvalue", 0); // 0 - for private mode
        email = pref.getString("UserEmail", "");
        token = pref.getString("AuthToken", "");
        ispremium = pref.getInt("isPremium", 0);
        token = pref.getString("AuthToken", "");
        acckey = pref.getString("acckey", "");
        String v = pref.getString("myvehicles", "");
        // The vehicle list is stored as a JSON array string and rebuilt here into model objects.
        // Every later car-id lookup uses this list.
        allvehicles = new Gson().fromJson(v, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());


        ImageView product_image = (ImageView) findViewById(R.id.product_image);
        TextView product_name = (TextView) findViewById(R.id.product_name);
        LinearLayout pricing = (LinearLayout) findViewById(R.id.pricing);
        TextView product_price = (TextView) findViewById(R.id.product_price);
        TextView product_offprice = (TextView) findViewById(R.id.product_offprice);
        LinearLayout offer_price_box = (LinearLayout) pricing.findViewById(R.id.offer_price_box);

        CardView premium = (CardView) findViewById(R.id.buypremium);
        CardView address_lay = (CardView) findViewById(R.id.address_lay);
        CardView license_lay = (CardView) findViewById(R.id.license_lay);

        TextView vehicle_name = (TextView) findViewById(R.id.vehicle_name);
        TextView license_details = (TextView) findViewById(R.id.license_details);
        Button change_vehicle = (Button) findViewById(R.id.change_vehicle);
        TextView vehicle_mobile = (TextView) activity.findViewById(R.id.vehicle_mobile);
        TextView vehicle_newexpire = (TextView) activity.findViewById(R.id.vehicle_newexpire);

        // The first gallery image is used only when the list has more than one entry. A list with
        // a single entry falls back to imagesrc just as a null list does.
        if(item.getImages() != null && item.getImages().size() > 1){
            Glide.with(activity).load(item.getImages().get(0)).into(product_image);
        }
        else{
            Glide.with(activity).load(item.getImagesrc()).into(product_image);
        }
        product_name.setText(item.getName());
        product_offprice.setText(String.valueOf(item.getOffPrice()));
        product_price.setText(String.valueOf(item.getPrice()));
        // Offer flag 1 shows the sale-price box and strikes through the list price. Any other
        // value hides the sale box but still shows the list price unstruck.
        if(item.getOffer() == 1){
            offer_price_box.setVisibility(View.VISIBLE);
            product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else{
            offer_price_box.setVisibility(View.GONE);
        }

        // Premium users (flag 1 in preferences) do not see the upsell card.
        if(ispremium == 1){
            premium.setVisibility(View.GONE);
        }
        else{
            premium.setVisibility(View.VISIBLE);
        }

        // For renewals the panel computes a new licence expiry for one vehicle. Any exception,
        // such as an empty vehicle list or an unparsable stored expiry, is caught at the end and
        // leaves the panel partly filled.
        if(item.getType().equals("renewals")){
            try {
                license_lay.setVisibility(View.VISIBLE);
                DateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
                // validity is scaled by 2629743 to seconds, the same unit as current. For example,
                // a validity of 12 gives 31556916 seconds.
                long validity = ((item.getValidity()) * 2629743L);
                // Stored expiries are epoch seconds, so the current time is reduced from
                // milliseconds to match them.
                long current = System.currentTimeMillis() / 1000;

                String text = "New License: Valid upto %s";

                // The loop variable item here is a vehicle and shadows the product field. If no
                // vehicle has the passed car id, nothing in the panel is filled.
                if(passedCarId != 0) {
                    for (vehicledetails_output_model item : allvehicles) {
                        if (item.getCarId() == passedCarId) {
                            vehicle_name.setText(String.format(item.getVehicle()));
                            // vehicle_mobile receives the car id, not a phone number. The proceed
                            // handler later matches this text against allvehicles to pick the
                            // vehicle.
                            vehicle_mobile.setText(String.valueOf(item.getCarId()));
                            // A null, empty or "0" stored expiry counts as no previous licence and
                            // falls to the start-from-now case.
                            if(item.getLicExp() != null && !item.getLicExp().equals("") && !item.getLicExp().equals("0")){
                                long vexpiry = Long.parseLong(item.getLicExp());
                                // Example with current 1,000,000. An expiry of 900,000 is 100,000
                                // seconds past, more than 86,400, so the renewal starts from now.
                                // An expiry of 950,000 is only 50,000 seconds past, so the renewal
                                // extends from the old expiry even though it has lapsed.
                                if((current - vexpiry) > 86400){ // expired more than 1 day
                                    vexpiry = current + validity; // current + valid - > CASE 1 + grace period
                                }
                                else{
                                    vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                                }
                                // Seconds are multiplied back to milliseconds for Date. The
                                // pattern prints, for example, "05 Mar 2025 " with a trailing
                                // space.
                                license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                                vehicle_newexpire.setText(String.valueOf(vexpiry));
                            }
                            else{
                                long vexpiry = current + validity; // current + valid - > CASE 3
                                license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                                vehicle_newexpire.setText(String.valueOf(vexpiry)); // no previous expiry
                            }
                            break;
                        }
                    }
                }
                else {
                    // With no car passed, the first saved vehicle is used. An empty list makes
                    // get(0) throw, and the catch below leaves the panel blank.
                    vehicle_name.setText(String.format(allvehicles.get(0).getVehicle()));
                    vehicle_mobile.setText(String.valueOf(allvehicles.get(0).getCarId()));
                    if(allvehicles.get(0).getLicExp() != null && !allvehicles.get(0).getLicExp().equals("") && !allvehicles.get(0).getLicExp().equals("0")){
                        long vexpiry = Long.parseLong(allvehicles.get(0).getLicExp());
                        if((current - vexpiry) > 86400){ // expired more than 1 day
                            vexpiry = current + validity; // current + valid - > CASE 1 + grace period
                        }
                        else{
                            vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                        }
                        license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                        vehicle_newexpire.setText(String.valueOf(vexpiry));
                    }
                    else{
                        long vexpiry = current + validity; // current + valid - > CASE 3
                        license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                        vehicle_newexpire.setText(String.valueOf(vexpiry)); // no previous expiry
                    }

                }

            } catch (Exception w) {
                w.printStackTrace();
            }
        }
        else if(item.getType().equals("amc")){
            try {
                license_lay.setVisibility(View.VISIBLE);
                DateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
                long validity = ((item.getValidity()) * 2629743L);
                long current = System.currentTimeMillis() / 1000;

                // in all vehicles, find the first vehicle that is expired or in warning to show case AMC
                Iterator<vehicledetails_output_model> iter = allvehicles.iterator();
                // idx ends at the first vehicle whose AMC status is expired or warning. For
                // statuses [active, warning, expired] it stops at 1.
                int idx = 0;
                boolean stateFound = false;
                while (iter.hasNext()) {
                    vehicledetails_output_model item = iter.next();
                    String amc_status = item.getAmc_status();
                    if(amc_status.equals("expired")  || item.getAmc_status().equals("warning")){
                        stateFound = true;
                        break;
                    }
                    idx++;
                }
                // When no vehicle matched, the scan has run idx up to the list size, so it is
                // reset to point at the first vehicle.
                if(!stateFound) {
                    idx = 0;
                }

                // The scanned idx is used only when the caller passed no car. A passed car is
                // looked up by id below instead.
                if(passedCarId == 0) {
                    vehicle_name.setText(String.format(allvehicles.get(idx).getVehicle()));
                    vehicle_mobile.setText(String.valueOf(allvehicles.get(idx).getCarId()));
                    // An empty or null AMC expiry still shows the vehicle name and id, but no new
                    // expiry date is computed.
                    if(allvehicles.get(idx).getAmc_exp() != null && !allvehicles.get(idx).getAmc_exp().equals("")){
                        String text = "New AMC: Valid upto %s";
                        long vexpiry = 0;
                        Button btnproceed = (Button) findViewById(R.id.btnproceed);
                        // Active and warning contracts extend from the stored expiry. Every other
                        // status starts from now. Example: an expiry of 2,000,000 with validity
                        // 31556916 gives 33,556,916.
                        if(allvehicles.get(idx).getAmc_status().equals("active") ){ // ACTIVE
                            vexpiry = Long.parseLong(allvehicles.get(idx).getAmc_exp());
                            vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                            license_details.setText(String.format(text, sdf.format(new Date(vexpiry * 1000))));
                            vehicle_newexpire.setText(String.valueOf(vexpiry));
                        }
                        else if(allvehicles.get(idx).getAmc_status().equals("warning")){ // WARNING
                            vexpiry = Long.parseLong(allvehicles.get(idx).getAmc_exp());
                            vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                            license_details.setText(String.format(text, sdf.format(new Date(vexpiry * 1000))));
                            vehicle_newexpire.setText(String.valueOf(vexpiry));
                        }
                        else{ // EXPIRED
                            vexpiry = current + validity; // current + valid - > CASE 3
                            license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                            vehicle_newexpire.setText(String.valueOf(vexpiry));
                        }
                    }
                }
                else {
                    // Same computation for the caller's car. As in the renewal branch, the loop
                    // variable shadows the product field and a missing id leaves the panel empty.
                    for (vehicledetails_output_model item : allvehicles) {
                        if (item.getCarId() == passedCarId) {
                            vehicle_name.setText(String.format(item.getVehicle()));
                            vehicle_mobile.setText(String.valueOf(item.getCarId()));
                            if(item.getAmc_exp() != null &&!item.getAmc_exp().equals("")){
                                String text = "New AMC: Valid upto %s";
                                long vexpiry = 0;
                                Button btnproceed = (Button) findViewById(R.id.btnproceed);
                                if(item.getAmc_status().equals("active") ){ // ACTIVE
                                    vexpiry = Long.parseLong(item.getAmc_exp());
                                    vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                                    license_details.setText(String.format(text, sdf.format(new Date(vexpiry * 1000))));
                                    vehicle_newexpire.setText(String.valueOf(vexpiry));
                                }
                                else if(item.getAmc_status().equals("warning")){ // WARNING
                                    vexpiry = Long.parseLong(item.getAmc_exp());
                                    vexpiry = vexpiry + validity; // expiry date + valid - > CASE 2
                                    license_details.setText(String.format(text, sdf.format(new Date(vexpiry * 1000))));
                                    vehicle_newexpire.setText(String.valueOf(vexpiry));
                                }
                                else{ // EXPIRED
                                    vexpiry = current + validity; // current + valid - > CASE 3
                                    license_details.setText(String.format(text, sdf.format(new Date(vexpiry*1000))));
                                    vehicle_newexpire.setText(String.valueOf(vexpiry));
                                }
                            }
                            break;
                        }
                    }
                }

            } catch (Exception w) {
                w.printStackTrace();
            }
        }
        else{
            // Product types other than renewals and AMC need no vehicle, so the licence panel is
            // hidden.
            license_lay.setVisibility(View.GONE);
        }

        // Physical goods add the 50 shipping fee and load delivery addresses. All other types ship
        // for 0.
        if(item.getType().equals("devices") || item.getType().equals("accessories") || item.getType().equals("combos")){
            address_lay.setVisibility(View.VISIBLE);
            shipping = shipping_price;
            getallAddresses();
        }
        else{
            shipping = 0;
            address_lay.setVisibility(View.GONE);
        }

        // These must be set before the first createPriceBreakup, which reads them. promo_dis is
        // still 0 at that point.
        amount = item.getPrice();
        saved = item.getPrice() - item.getOffPrice();
        offerprice = item.getOffPrice();

        createPriceBreakup();
        // couponslist is reset to empty before the request, so any code typed before the response
        // arrives is rejected by checkpromo.
        getallCoupons(); // this will create the coupons list for later purpose on selection

        change_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on a copy so that allvehicles, which the proceed handler searches, keeps
                // every vehicle. Vehicles whose sub_status is "active" are dropped from the
                // choices.
                ArrayList<vehicledetails_output_model> newlist = new ArrayList<vehicledetails_output_model>(allvehicles);
                Iterator<vehicledetails_output_model> iter = newlist.iterator();
                while (iter.hasNext()) {
                    vehicledetails_output_model item = iter.next();
                    if(item.getSub_status().equals("active")){
                        iter.remove();
                    }
                }

                // item here is the product field again, because the iterator's vehicle variable
                // went out of scope with the while loop.
                VehicleLicenseDialog cdd = new VehicleLicenseDialog(activity, newlist, item);
                cdd.show();
                Window window = cdd.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.mytransparent);
                cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        Button change_address = (Button) findViewById(R.id.change_address);
        change_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For physical types this is the list getAddresses fills. Before its response
                // arrives, it is the empty list created in getallAddresses.
                AddressDialog cdd = new AddressDialog(activity, addresslist, "sub");
                cdd.show();
                Window window = cdd.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.mytransparent);
                cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        EditText promotext = (EditText) findViewById(R.id.promotext);
        Button searchpromo = (Button) findViewById(R.id.searchpromo);
        searchpromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog receives the current couponslist, which is empty until getCoupons has
                // finished.
                CouponsDialog cdd = new CouponsDialog(activity, couponslist);
                cdd.show();
                Window window = cdd.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(R.color.mytransparent);
                cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // on search promo, check for discount and accordingly modify the ui
        promotext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke with the whole field text. A partly typed code fails to
                // match and resets the discount to 0 until the full code is present.
                String promocode = charSequence.toString();
                checkpromo(promocode);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Button btnproceed = (Button) findViewById(R.id.btnproceed);
        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check only clears this flag and shows its own toast, so every failed check
                // reports before the generic message at the end.
                boolean canproceed = true;
                TextView address_id = (TextView) findViewById(R.id.address_id);
                TextView vehicle_mobile = (TextView) findViewById(R.id.vehicle_mobile);
                TextView promo_inf = (TextView) findViewById(R.id.promo_inf);
                TextView totalamount = (TextView) findViewById(R.id.totalamount);

                String addressid = address_id.getText().toString().trim();
                String mobile = vehicle_mobile.getText().toString().trim();
                String promos = promo_inf.getText().toString().trim();
                // totalamount always holds String.valueOf(total) written by createPriceBreakup, so
                // this parse gets an integer and not a formatted price.
                int total = Integer.parseInt(totalamount.getText().toString().trim());

                // With no product or no product id, the button does nothing at all.
                if(item != null && item.getId() != null) {
                    model_cart cartItem = new model_cart();

                    cartItem.setProduct(item);
                    Log.e("eeeeeeeeeeeeeeeee", ""+item);

                    // check for address
                    if (item.getType().equals("devices") || item.getType().equals("accessories") || item.getType().equals("combos")) {
                        // addressid stays empty when the server returned no default address and
                        // none has been chosen since.
                        if (addressid.equals("")) {
                            Toast.makeText(activity, "Please select an address", Toast.LENGTH_LONG).show();
                            canproceed = false;
                        } else {
                            boolean addressfound = false;
                            // The loop variable is an address and shadows the product. If several
                            // addresses share the id, the last match is the one kept.
                            for (address_model item: addresslist) {
                                if(item.getID().equals(addressid)){
                                    cartItem.setAddress(item);
                                    addressfound = true;
                                }
                            }
                            if(addressfound == false){
                                Toast.makeText(activity, "Invalid address selected", Toast.LENGTH_LONG).show();
                                canproceed = false;
                            }
                        }
                    }
                    // check for vehicle
                    if (item.getType().equals("renewals") || item.getType().equals("amc")) {
                        if (mobile.equals("")) {
                            Toast.makeText(activity, "Please select a vehicle", Toast.LENGTH_LONG).show();
                            canproceed = false;
                        }
                        else{
                            boolean vehicleFound = false;
                            for (vehicledetails_output_model item: allvehicles) {
                                if(String.valueOf(item.getCarId()).equals(mobile)){
                                    cartItem.setVehicle(item);
                                    vehicleFound = true;
                                }
                            }
                            if(vehicleFound == false){
                                Toast.makeText(activity, "Invalid vehicle selected", Toast.LENGTH_LONG).show();
                                canproceed = false;
                            }
                        }
                    }
                    // check for coupon
                    if (!promos.equals("")) {
                        for (coupons_model item: couponslist) {
                            if(item.getCode().equals(promos)) {
                                cartItem.setCoupon(item);
                            }
                        }
                    }
                    // A flat coupon larger than the price can drive the total to 0 or below. For
                    // example, flat 1000 on offerprice 900 with shipping 0 gives -100, which is
                    // rejected here.
                    if(total > 0){
                        cartItem.setAmount(total);
                    }
                    else{
                        Toast.makeText(activity, "Invalid total amount", Toast.LENGTH_LONG).show();
                        canproceed = false;
                    }

                    if(canproceed){
                        Intent intent = new Intent(activity, Payment_gateway.class);
                        // The whole cart (product, address or vehicle, coupon, amount) is passed
                        // to the payment screen as a JSON string under "data".
                        intent.putExtra("data",  new Gson().toJson(cartItem));
                        activity.startActivity(intent);
                    }
                    else{
                        // Shown after whichever specific toasts were raised above.
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    /**
     * Recomputes the displayed breakdown from the price fields. It is called once from
     * initComponent and again by checkpromo after every change to promo_dis.
     */
    public void createPriceBreakup(){
        // Local saving, which includes the coupon. With amount 1000, offerprice 900 and promo_dis
        // 95, it is 1000 - (900 - 95) = 195. It shadows the saved field, which is not read here.
        int saved = this.amount - (this.offerprice - this.promo_dis);
        // With offerprice 900, shipping 50 and promo_dis 95, total = 900 + 50 - 95 = 855.
        total = this.offerprice + this.shipping - this.promo_dis;
        String rs = activity.getResources().getString(R.string.Rs);

        TextView original_price = (TextView) findViewById(R.id.original_price);
        TextView amount = (TextView) findViewById(R.id.amount);
        TextView promo_discount = (TextView) findViewById(R.id.promodiscount);
        TextView shipping_fees = (TextView) findViewById(R.id.shipping);
        TextView Saved = (TextView) findViewById(R.id.discount);
        TextView Total = (TextView) findViewById(R.id.totalamount);
        Button proceedbtn = (Button) findViewById(R.id.btnproceed);

        original_price.setText(String.valueOf(this.amount));
        amount.setText(String.valueOf(this.offerprice));
        promo_discount.setText(String.format("-%s", String.valueOf(this.promo_dis)));
        shipping_fees.setText(String.valueOf(this.shipping));
        Saved.setText(String.valueOf(saved));
        Total.setText(String.valueOf(total));

        // The shipping row is hidden whenever shipping is 0. Nothing here makes it visible again.
        if(this.shipping == 0){
            LinearLayout shipping_lay = (LinearLayout) findViewById(R.id.shipping_lay);
            shipping_lay.setVisibility(View.GONE);
        }

        TextView subscription_detail = (TextView) findViewById(R.id.subscription_detail);
        // Both branches set the same button text, for example "PAY 855" followed by the Rs string.
        // Only the subscription detail's visibility differs, and it shows for renewals and premium
        // products.
        if(item.getType().equals("renewals") ||  item.getType().equals("premium")){
            subscription_detail.setVisibility(View.VISIBLE);
            proceedbtn.setText("PAY "+total+rs);
        }
        else{
            proceedbtn.setText("PAY "+total+rs);
            subscription_detail.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the typed code in couponslist, sets promo_dis from it or back to 0, redraws the
     * breakdown, and switches the success and error views and the text colour.
     */
    public void checkpromo(String promocode){
        boolean isValid = false;
        coupons_model validcoup = new coupons_model();

        EditText promotext = (EditText) findViewById(R.id.promotext);
        TextView couponmessage = (TextView) findViewById(R.id.couponmessage);
        TextView promo_inf = (TextView) findViewById(R.id.promo_inf);
        LinearLayout promo_inf_lay = (LinearLayout) findViewById(R.id.promo_inf_lay);
        TextView promodiscount = (TextView) findViewById(R.id.promodiscount);
        TextView couponsuccess = (TextView) findViewById(R.id.coupon_success);

        // Matching is exact and case-sensitive. If two coupons share a code, the last one wins. An
        // empty list always leads to the invalid branch.
        for (coupons_model item: couponslist) {
            if(item.getCode().equals(promocode)) {
                isValid = true;
                validcoup = item;
            }
        }
        if(isValid == true){
            // Only "flat" is an absolute discount. Any other discount type is treated as a
            // percentage.
            if(validcoup.getDiscountType().equals("flat")){
                promo_dis = validcoup.getDiscount();
            }
            else{
                // Percentage coupons are taken from the offer price plus shipping, not from the
                // total held, which may already carry an earlier promo. Integer math truncates,
                // e.g. 855 at 10 gives 85.
                promo_dis = (offerprice + shipping) * validcoup.getDiscount()/100;
            }
            // Redrawn after setting promo_dis so that the total and the PAY button reflect the
            // coupon.
            createPriceBreakup();
            promo_inf_lay.setVisibility(View.VISIBLE);
            // The code written here is what the proceed handler reads to attach the coupon to the
            // cart.
            promo_inf.setText(String.format(" %s ", validcoup.getCode()));
            couponmessage.setVisibility(View.GONE);
            couponsuccess.setVisibility(View.VISIBLE);
            promotext.setTextColor(ContextCompat.getColor(activity, R.color.green_500));
        }
        else{
            promo_dis = 0;
            createPriceBreakup();
            promo_inf_lay.setVisibility(View.GONE);
            promo_inf.setText("");
            // Overwrites the "-0" that createPriceBreakup just wrote, so an invalid code shows a
            // plain 0.
            promodiscount.setText(String.valueOf( 0));
            couponsuccess.setVisibility(View.GONE);
            couponmessage.setVisibility(View.VISIBLE);
            promotext.setTextColor(ContextCompat.getColor(activity, R.color.red_500));
        }
    }

    /**
     * Posts the account key to the getcoupons2 endpoint. The response replaces couponslist and may
     * auto-fill a visible coupon code.
     */
    private void getallCoupons(){

        couponslist = new ArrayList<coupons_model>();
        Map<String, String> datapost = new HashMap<String, String>();
        String[] url = new String[1];
        String endpoint = "getcoupons2";
        // The server base address comes from a string resource, with the endpoint name appended.
        url[0] = getString(R.string.ip)+endpoint;
        datapost.put("acckey", acckey);
        new getCoupons(datapost).execute(url);
    }
    /**
     * Fetches coupons off the UI thread. doInBackground returns the raw body, and onPostExecute
     * parses it on the UI thread, where it may touch views.
     */
    public class getCoupons extends AsyncTask<String, String , String> {
        JSONObject postobject;
        public getCoupons(Map<String, String> postdata) {
            // A null map sends no request body.
            if(postdata != null) {
                postobject = new JSONObject(postdata);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Stays null unless the server answers 200 and the body is read without an exception.
            String response = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if(postobject != null) {
                    // Opening the output stream already connects, so the later connect() call has
                    // no further effect.
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(postobject.toString());
                    wr.flush();
                }

                urlConnection.connect();

                int status = urlConnection.getResponseCode();
                if(status == 200){ // read only when the server returns a valid response
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String responseString = null;
                    // readLine drops line breaks, so the joined body loses them. That does not
                    // affect JSON parsing.
                    while ((responseString = br.readLine()) != null) {
                        sb.append(responseString);
                    }
                    response = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or IO error is only logged, and the task returns null.
                Log.d("LOggerhbah", String.valueOf(e));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            // An empty body opens the server-timeout dialog instead of being parsed.
            if(result != null && result.isEmpty()){
                showdialog("getcoupons responds null");
            }
            else {
                JSONObject json1 = null;
                try {
                    json1 = new JSONObject(result);
                    // The body must have status equal to the string "success". Any other status
                    // only shows a short failure toast.
                    if (Objects.equals(json1.opt("status"), "success")) {
                        // Coupons are expected under data.output. A missing output array leaves
                        // the list unchanged.
                        JSONArray json_array =  json1.optJSONObject("data").optJSONArray("output");
                        if(json_array != null) {
                            couponslist = new ArrayList<coupons_model>();
                            for (int i = 0; i < json_array.length(); i++) {
                                coupons_model item = new coupons_model();
                                JSONObject jsonObject = json_array.optJSONObject(i);
                                item.setId(jsonObject.optString("_id"));
                                item.setTitle(jsonObject.optString("title"));
                                item.setDescription(jsonObject.optString("description"));
                                item.setTerms(jsonObject.optString("terms"));
                                item.setType(jsonObject.optString("type"));
                                item.setCode(jsonObject.optString("code"));
                                item.setDiscount(jsonObject.optInt("discount"));
                                item.setDiscountType(jsonObject.optString("discount_type"));
                                item.setIsHidden(jsonObject.optInt("ishidden"));
                                couponslist.add(item);

                                // Every coupon with ishidden 0 overwrites offCode, so the last
                                // visible coupon in the array is the one auto-filled.
                                if(jsonObject.optInt("ishidden") == 0){
                                    offCode =  jsonObject.optString("code");
                                }
                            }

                        }
                        // setText fires the promo TextWatcher, so checkpromo runs with the code
                        // and applies its discount right away.
                        if(offCode != "basic") {
                            EditText promotext = (EditText) findViewById(R.id.promotext);
                            promotext.setText(offCode);
                            TextView couponsuccess = (TextView) findViewById(R.id.coupon_success);
                            couponsuccess.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(activity, "failure request", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception w) {
                    w.printStackTrace();
                    // Parse errors, including a missing data object, are reported through the
                    // server-timeout dialog with the exception message.
                    showdialog(w.getMessage());
                }
            }
        }
    }

    /**
     * Posts the account key to the getaddresses2 endpoint. The response fills addresslist and
     * shows the default address.
     */
    private void getallAddresses(){

        addresslist = new ArrayList<address_model>();
        Map<String, String> datapost = new HashMap<String, String>();
        String[] url = new String[1];
        String endpoint = "getaddresses2";
        url[0] = getString(R.string.ip)+endpoint;
        datapost.put("acckey", acckey);
        new getAddresses(datapost).execute(url);
    }
    public class getAddresses extends AsyncTask<String, String , String> {
        JSONObject postobject;
        ProgressDialog progressDialog;
        /**
         * The progress dialog is shown in the constructor, on the thread creating the task, which
         * is the UI thread here. It is dismissed first thing in onPostExecute.
         */
        public getAddresses(Map<String, String> postdata) {
            if(postdata != null) {
                postobject = new JSONObject(postdata);
            }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization", token);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if(postobject != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(postobject.toString());
                    wr.flush();
                }

                urlConnection.connect();

                int status = urlConnection.getResponseCode();
                if(status == 200){ // read only when the server returns a valid response
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String responseString = null;
                    while ((responseString = br.readLine()) != null) {
                        sb.append(responseString);
                    }
                    response = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            TextView address_id = (TextView) activity.findViewById(R.id.address_id);
            TextView address_name = (TextView) activity.findViewById(R.id.address_name);
            TextView address_phone = (TextView) activity.findViewById(R.id.address_phone);
            TextView address_view = (TextView) activity.findViewById(R.id.address);

            // Dismissed before any branch, so the dialog closes whether the load succeeded or
            // failed.
            if (progressDialog.isShowing()){ progressDialog.dismiss(); }

            // Null means a non-200 response or an exception. Like an empty body or any parse
            // failure, it shows "No Addresses available." and leaves address_id empty.
            if(result == null){
                address_name.setVisibility(View.GONE);
                address_phone.setVisibility(View.GONE);
                address_view.setText("No Addresses available.");
            }
            else if(result.isEmpty()){
                address_name.setVisibility(View.GONE);
                address_phone.setVisibility(View.GONE);
                address_view.setText("No Addresses available.");
            }
            else {
                JSONObject json1 = null;
                try {
                    json1 = new JSONObject(result);
                    if (Objects.equals(json1.opt("status"), "success")) {
                        JSONArray json_array =  json1.optJSONObject("data").optJSONArray("output");

                        // An empty output array is treated the same as no addresses.
                        if(json_array != null && json_array.length() > 0) {
                            address_name.setVisibility(View.VISIBLE);
                            address_phone.setVisibility(View.VISIBLE);
                            address_view.setText("");

                            boolean defaultSet = false;
                            addresslist = new ArrayList<address_model>();
                            for (int i = 0; i < json_array.length(); i++) {
                                address_model item = new address_model();
                                JSONObject jsonObject = json_array.optJSONObject(i);
                                item.setId(jsonObject.optString("_id"));
                                item.setName(jsonObject.optString("name"));
                                item.setPhone(jsonObject.optString("phone"));
                                item.setEmail(jsonObject.optString("email"));
                                item.setHouse(jsonObject.optString("house"));
                                item.setArea(jsonObject.optString("area"));
                                item.setCity(jsonObject.optString("city"));
                                item.setState(jsonObject.optString("state"));
                                item.setPin(jsonObject.optString("pin"));
                                item.setCountry(jsonObject.optString("country"));
                                item.setLandmark(jsonObject.optString("landmark"));
                                item.setIsdefault(jsonObject.optInt("isdefault"));

                                // address_id receives the default address's id, which the proceed
                                // handler reads. If several addresses are marked default, the last
                                // one fills the views.
                                if(item.isdefault == 1){
                                    address_id.setText(String.format("%s", item.getID()));
                                    address_name.setText(String.format("%s", item.getName()));
                                    address_phone.setText(String.format("Phone: %s", item.getPhone()));
                                    String address = item.getHouse()+", "+item.getArea()+", "+item.getCity()+", "+item.getState()+" - "+item.getPin();
                                    address_view.setText(String.format("%s", address));
                                    defaultSet = true;
                                }

                                addresslist.add(item);
                            }
                            // Without a default, address_id stays empty, so proceeding is blocked
                            // with "Please select an address" until one is chosen.
                            if (defaultSet == false) {
                                address_name.setVisibility(View.GONE);
                                address_phone.setVisibility(View.GONE);
                                address_view.setText("No default address available. Kindly select one.");
                            }
                        }
                        else{
                            address_name.setVisibility(View.GONE);
                            address_phone.setVisibility(View.GONE);
                            address_view.setText("No Addresses available.");
                        }
                    } else {
                        address_name.setVisibility(View.GONE);
                        address_phone.setVisibility(View.GONE);
                        address_view.setText("No Addresses available.");
                    }
                } catch (Exception w) {
                    w.printStackTrace();
                    address_name.setVisibility(View.GONE);
                    address_phone.setVisibility(View.GONE);
                    address_view.setText("No Addresses available.");
                }
            }
        }
    }

    /**
     * Wraps the error text with the user's email in a ferror_model and shows it in a
     * ServerTimeoutDialog. getCoupons uses it for empty or unparsable responses.
     */
    public void showdialog(String error){
        ferror_model newerror = new  ferror_model();
        newerror.setEmail(email);
        newerror.setError(error);
        Dialog dialog = new ServerTimeoutDialog(activity, newerror);
        dialog.show();
    }

}
