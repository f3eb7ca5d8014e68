/*
 * Runs a screen for buying a GPS plan. The user picks a plan from a grid loaded from the server,
 * sets a quantity, can apply a coupon, and chooses between paying a booking deposit or the full
 * price; the choice is then serialized into a cart and handed to the payment screen. onCreate
 * calls initComponent, which reads stored credentials, wires every listener, starts the coupon
 * request and the plan request, and builds two image carousels. Plan clicks come back through
 * onItemClick, and typed promo codes go through checkpromo. Both of these, like the quantity
 * buttons, rewrite the shared price fields using total_amt = (offer_price - coupon_offer) *
 * quantity and total_bookingamt = booking_amt * quantity. A Timer auto-advances the testimonial
 * carousel until onDestroy cancels it.
 */
package io.carx.CarX.ui.bookGps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beloo.widget.chipslayoutmanager.util.log.Log;
import com.bumptech.glide.Glide;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.CouponsDialog;
import io.carx.CarX.ui.Store.newStore.coupons_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BokGps2Activity extends AppCompatActivity implements planadapter2.OnItemClickListener{

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, Toasts and the plan
     * adapter, which also receives it as its click listener.
     */
    Activity activity;
    /**
     * Read from the "IDvalue" preferences in initComponent, with "" when a key is absent. token
     * becomes the coupon request's authorization header, acckey goes in its body, and email is
     * attached to error reports.
     */
    String acckey,token,email;

    RecyclerView recyclerView;
    planadapter2 planAdapter;
    ImageView plusButton,minusButton;
    TextView quantityText,planeText,offerText,shippingText,silver_tv,gold_tv,platinum_tv;
    CheckBox techninician;
    LinearLayout silver_card,gold_card,platinum_card,price_layout;
    CheckBox booking_check,fullamt_check,monthly_price,daily_price;
    Button payButton,bookBtn;

    ImageButton bt_toggle_text,bt_toggle_text0,bt_toggle_text3,bt_toggle_text4,bt_toggle_text5,bt_toggle_text6;
    View lyt_expand_text,lyt_expand_text0,lyt_expand_text3,lyt_expand_text4,lyt_expand_text5,lyt_expand_text6;
    View parent_view;

    /**
     * Mirrors the technician checkbox; only that checkbox's listener writes it.
     */
    boolean tech = false;
    /**
     * quantity starts at 1 and the minus button keeps it at 1 or above. The prices come from the
     * selected plan and the totals are derived from them. Example: offer_price 3000, coupon_offer
     * 500, booking_amt 500 and quantity 2 give total_amt 5000 and total_bookingamt 1000.
     */
    int quantity=1,total_amt,total_bookingamt,mrp_price,offer_price,booking_amt,techninicianPrice,shipping;

    /**
     * Copied from the last plan passed to onItemClick; these stay null until a plan is clicked.
     */
    String plan_name,silver_monthly,silver_daily,gold_monthly,gold_daily,platinum_monthly,
            platinum_daily,validity;

    // my var
    Button promosearch;
    /**
     * Filled by getCoupons and searched by checkpromo. getallCoupons first replaces it with an
     * empty list, so a search made before the response arrives finds nothing.
     */
    ArrayList<coupons_model> couponslist;
    /**
     * Stays "basic" unless a returned coupon has is_default "yes". In that case it holds that
     * coupon's code, which is then typed into the promo field.
     */
    String offCode="basic";
    /**
     * Celebration dialog shown by checkpromo; a new one is built each time a code matches.
     */
    Dialog dialog;
    /**
     * Per-unit discount of the matched coupon; it is subtracted from offer_price before
     * multiplying by quantity. It is 0 when no code matches.
     */
    int coupon_offer = 0;
    /**
     * couponType takes the values "Not selected coupon", "digital" or "cashback", and the pay
     * button compares it with the first literal. coupon_reward holds the digital value or the
     * cashback total. rs is the currency symbol placed before every amount.
     */
    String couponType,coupon_reward,rs;
    /**
     * Suppresses the celebration dialog for the first code that matches, which is usually the
     * default coupon filled in automatically. checkpromo clears it after that first match.
     */
    boolean first_load = true;
    /**
     * Set to "yes" by checkpromo when the matched coupon requires full payment, and to "no"
     * otherwise.
     */
    String isPrepaid="no";
    /**
     * Remembers which payment option the user chose, "booking" or "full", so that checkpromo can
     * re-check it after re-enabling the booking box. Unchecking either box while the other is also
     * unchecked resets it to "booking".
     */
    String lastchecked="";

    // view pager
    private ViewPager2 viewPagers;
    /**
     * Adapter for the testimonial carousel; the auto-slide runnable reads its item count to know
     * when to wrap.
     */
    private myFragmentStateAdapter pagerAdapter;

    /**
     * Drives the testimonial auto-slide from a background thread.
     */
    private Timer timer;

    /**
     * Cancelling the timer stops it from posting page changes to the handler after the activity is
     * destroyed. The null check is there because the timer is only created inside initComponent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coupon state is set before initComponent attaches the promo watcher. "Not selected
        // coupon" is the value the pay button checks to decide whether to add CouponReward to the
        // product name.
        setContentView(R.layout.activity_bok_gps2);

        // initialising the variable of the class
        couponType = "Not selected coupon";
        coupon_reward = "not applicable";



        activity = this;

        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        ImageView back=findViewById(R.id.backbutton);
        back.setOnClickListener(y->{
            onBackPressed();
        });


        // Glide plays the drawable as an animated GIF.
        ImageView imgve = (ImageView) findViewById(R.id.vid);
        Glide.with(this)
                .asGif()
                .load(R.drawable.car_x)
                .into(imgve);


        // Must run after setContentView, because every view lookup inside it depends on the
        // inflated layout.
        initComponent();
    }


    private void initComponent() {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        token = sharedPreferences.getString("AuthToken","");
        acckey = sharedPreferences.getString("acckey","");
        email = sharedPreferences.getString("UserEmail","");

        rs = activity.getResources().getString(R.string.Rs);

        // initialise the components
        recyclerView = findViewById(R.id.recycler_view);
        minusButton = findViewById(R.id.minus_button);
        plusButton = findViewById(R.id.plus_button);
        quantityText = findViewById(R.id.quantity_text);

        techninician = findViewById(R.id.free_relay_checkbox);


        planeText = findViewById(R.id.plan_name);

        offerText = findViewById(R.id.offer);
        shippingText = findViewById(R.id.shipping);

        silver_tv = findViewById(R.id.silver_tv);
        gold_tv = findViewById(R.id.gold_tv);
        platinum_tv = findViewById(R.id.platinum_tv);
        silver_card = findViewById(R.id.silver_card);
        gold_card = findViewById(R.id.gold_card);
        platinum_card = findViewById(R.id.platinum_card);

        booking_check = findViewById(R.id.checkBox1);
        fullamt_check = findViewById(R.id.checkBox2);

        payButton = findViewById(R.id.payButton);
        bookBtn = findViewById(R.id.bookBtn);

        monthly_price = findViewById(R.id.monthly_price);
        daily_price = findViewById(R.id.daily_price);

        // find id for coupens code
        promosearch = findViewById(R.id.searchpromo);

        viewPagers= findViewById(R.id.view_pager);

        price_layout = findViewById(R.id.price_layout);


        bt_toggle_text = findViewById(R.id.bt_toggle_text);
        bt_toggle_text0 = findViewById(R.id.bt_toggle_text0);
        bt_toggle_text3 = findViewById(R.id.bt_toggle_text3);
        bt_toggle_text4 = findViewById(R.id.bt_toggle_text4);
        bt_toggle_text5 = findViewById(R.id.bt_toggle_text5);
        bt_toggle_text6 = findViewById(R.id.bt_toggle_text6);

        lyt_expand_text = findViewById(R.id.lyt_expand_text);
        lyt_expand_text0 = findViewById(R.id.lyt_expand_text0);
        lyt_expand_text3 = findViewById(R.id.lyt_expand_text3);
        lyt_expand_text4 = findViewById(R.id.lyt_expand_text4);
        lyt_expand_text5 = findViewById(R.id.lyt_expand_text5);
        lyt_expand_text6 = findViewById(R.id.lyt_expand_text6);

        // Has no effect at quantity 1. Otherwise it lowers quantity and recomputes both totals and
        // their labels from the current coupon_offer.
        minusButton.setOnClickListener(view -> {
            if (quantity > 1) {
                quantity--;
                quantityText.setText(String.valueOf(quantity));
                total_amt = (offer_price-coupon_offer) * quantity;
                total_bookingamt = booking_amt * quantity;
                offerText.setText( rs+total_amt);
                booking_check.setText("Book for only "+rs+total_bookingamt);

                TextView couponmessage = findViewById(R.id.couponmessage);
                // The discount message and the cashback reward sent with the booking are for the
                // whole quantity, coupon_offer * quantity.
                if (coupon_offer != 0) {
                    couponmessage.setText("You have received FLAT " + rs + coupon_offer * quantity + " DISCOUNT");
                    if (Objects.equals(couponType, "cashback")) {
                        coupon_reward = String.valueOf(coupon_offer * quantity);
                    }
                }
                // The pay label is only rewritten when an option is checked, so the "Please select
                // an option" prompt stays in place otherwise.
                if(booking_check.isChecked()){
                    payButton.setText("BOOK FOR "+rs+total_bookingamt);
                }else if(fullamt_check.isChecked()){
                    payButton.setText("PAY "+rs+total_amt);
                }


            }
        });

        // No upper bound on quantity; the totals and the discount text are recomputed in the same
        // way as for the minus button.
        plusButton.setOnClickListener(view -> {
            quantity++;
            quantityText.setText(String.valueOf(quantity));
            total_amt = (offer_price-coupon_offer) * quantity;
            total_bookingamt = booking_amt * quantity;
            offerText.setText(rs+total_amt);
            booking_check.setText("Book for only "+rs+total_bookingamt);

            TextView couponmessage = findViewById(R.id.couponmessage);

            if (coupon_offer != 0) {
                couponmessage.setText("You have received FLAT " + rs + coupon_offer * quantity + " DISCOUNT");
                if (Objects.equals(couponType, "cashback")) {
                    coupon_reward = String.valueOf(coupon_offer * quantity);
                }
            }

            if(booking_check.isChecked()){
                payButton.setText("BOOK FOR "+rs+total_bookingamt);
            }else if(fullamt_check.isChecked()){
                payButton.setText("PAY "+rs+total_amt);
            }
        });

        techninician.setOnCheckedChangeListener((compoundButton, b) -> {
            tech = b;
        });




        // Selection is delegated to the adapter. planAdapter stays null until the plan response
        // arrives, so taps on the tier cards before then are ignored.
        gold_card.setOnClickListener(view->{
            if (planAdapter != null) {
                planAdapter.selectCardBasedOnPrice("GOLD");
            }
        });

        silver_card.setOnClickListener(view->{
            if (planAdapter != null) {
                planAdapter.selectCardBasedOnPrice("SILVER");
            }
        });
        platinum_card.setOnClickListener(view->{
            if (planAdapter != null) {
                planAdapter.selectCardBasedOnPrice("PLATINUM");
            }
        });

        // The two payment checkboxes behave as a radio pair. Checking this one unchecks the other,
        // which fires the other's listener with false; because this box is already checked by
        // then, that listener's else-if branch is skipped and the pay label set here stays.
        booking_check.setOnCheckedChangeListener((compoundButton, b) -> {

            if(b){
                lastchecked = "booking";
                fullamt_check.setChecked(false);
                payButton.setText("BOOK FOR "+rs+total_bookingamt);

            }else if(!fullamt_check.isChecked()){
                lastchecked="booking";
                payButton.setText("Please select an option");
            }
        });


        // Opens the coupon list full screen over a transparent background. The dialog receives the
        // same list object that getCoupons fills.
        promosearch.setOnClickListener(view->{
            CouponsDialog couponsDialog = new CouponsDialog(activity,couponslist);
            couponsDialog.show();
            Window window = couponsDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.mytransparent);

            couponsDialog.setOnDismissListener(dialogInterface->{
                dialogInterface.dismiss();
            });

        });

        // Mirror of the booking listener: checking full payment unchecks booking and shows the
        // full total on the button.
        fullamt_check.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                lastchecked = "full";
                booking_check.setChecked(false);
                payButton.setText("PAY "+rs+total_amt);
            }else if(!booking_check.isChecked()){
                lastchecked="booking";
                payButton.setText("Please select an option");
            }
        });

        // Monthly and daily form another exclusive pair. Unchecking the daily box fires its
        // listener, which hides price_layout, so VISIBLE must be set after that call to leave the
        // layout shown.
        monthly_price.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                daily_price.setChecked(false);
                price_layout.setVisibility(View.VISIBLE);
                silver_tv.setText(rs+silver_monthly+"/Month");
                gold_tv.setText(rs+gold_monthly+"/Month");
                platinum_tv.setText(rs+platinum_monthly+"/Month");
            }else{
                price_layout.setVisibility(View.GONE);
            }
        });

        // Same handling as the monthly box, but showing the per-day tier prices.
        daily_price.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                monthly_price.setChecked(false);
                price_layout.setVisibility(View.VISIBLE);
                silver_tv.setText(rs+silver_daily+"/Day");
                gold_tv.setText(rs+gold_daily+"/Day");
                platinum_tv.setText(rs+platinum_daily+"/Day");
            }else{
                price_layout.setVisibility(View.GONE);
            }
        });

        // Builds the cart only when an option is checked. With booking, the amount charged is
        // total_bookingamt and the remainder is recorded. For example, a total of 5000 with a
        // booking total of 1000 charges 1000 and records remaining "4000". With full payment the
        // whole total_amt is charged and the remainder is "0".
        payButton.setOnClickListener(view->{

            if(!booking_check.isChecked() && !fullamt_check.isChecked()){
                Toast.makeText(activity, "Please select an option", Toast.LENGTH_SHORT).show();
            }else{
                model_cart modelCart = new model_cart();

                storepage_output_model product = new storepage_output_model();

                if(booking_check.isChecked()){
                    // CouponReward is added to the descriptive product name only after a code has
                    // matched, which is when couponType leaves its initial literal.
                    if(Objects.equals(couponType, "Not selected coupon")){
                        product.setName("Plan: "+plan_name+", Quantity: "+quantity+
                                ", Validity: "+validity+", Remaining Amount: "+(total_amt-total_bookingamt)+", Type: postpaid" );
                    }else{
                        product.setName("Plan: "+plan_name+", Quantity: "+quantity+
                                ", Validity: "+validity+", Remaining Amount: "+(total_amt-total_bookingamt)+", CouponReward: "+ coupon_reward +", Type: postpaid" );
                    }
                    modelCart.setAmount(total_bookingamt);
                    modelCart.setRemaining_balance(String.valueOf(total_amt-total_bookingamt));

                }else if(fullamt_check.isChecked()){
                    if(Objects.equals(couponType, "Not selected coupon")){
                        product.setName("Plan: "+plan_name+", Quantity: "+quantity+
                                ", Validity: "+validity+", Remaining Amount: 0, Type: prepaid" );
                    }else{
                        product.setName("Plan: "+plan_name+", Quantity: "+quantity+
                                ", Validity: "+validity+", Remaining Amount: 0, CouponReward: "+coupon_reward+", Type: prepaid" );
                    }

                    modelCart.setAmount(total_amt);
                    modelCart.setRemaining_balance("0");

                }

                product.setType("booking");
                product.setImagesrc("https://media-bucket.example/uploads/index.jpeg");

                modelCart.setProduct(product);


                // Coupon type and reward travel in the cart whichever option is chosen.
                modelCart.setCoupon_reward(coupon_reward);
                modelCart.setCoupon_type(couponType);

                // The cart is passed to Payment_gateway as a Gson JSON string in the "data" extra.
                Intent myintent = new Intent(activity, Payment_gateway.class);
                String str_data = new Gson().toJson(modelCart);
                myintent.putExtra("data",str_data);
                activity.startActivity(myintent);
            }
        });


        // All expandable sections start collapsed to match the arrows' initial rotation of 0, so
        // toggleArrow's first tap expands them.
        lyt_expand_text.setVisibility(View.GONE);
        lyt_expand_text0.setVisibility(View.GONE);
        lyt_expand_text3.setVisibility(View.GONE);
        lyt_expand_text4.setVisibility(View.GONE);
        lyt_expand_text5.setVisibility(View.GONE);
        lyt_expand_text6.setVisibility(View.GONE);
        parent_view = findViewById(R.id.parent);



        bt_toggle_text.setOnClickListener(v -> toggleSectionText(bt_toggle_text, lyt_expand_text));
        bt_toggle_text0.setOnClickListener(v -> toggleSectionText(bt_toggle_text0, lyt_expand_text0));
        bt_toggle_text3.setOnClickListener(v -> toggleSectionText(bt_toggle_text3, lyt_expand_text3));
        bt_toggle_text4.setOnClickListener(v -> toggleSectionText(bt_toggle_text4, lyt_expand_text4));
        bt_toggle_text5.setOnClickListener(v -> toggleSectionText(bt_toggle_text5, lyt_expand_text5));
        bt_toggle_text6.setOnClickListener(v -> toggleSectionText(bt_toggle_text6, lyt_expand_text6));
        // --------- dialing
        TextView calltv = findViewById(R.id.callnow);
        TextView call2tv = findViewById(R.id.emailnow);
        ImageView callnowimage = findViewById(R.id.help);
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        calltv.setOnClickListener(view -> {
            String number = getString(R.string.sales_number);
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + number));
            startActivity(call);
        });

        call2tv.setOnClickListener(view -> {
            String email = getString(R.string.support_email);
            // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            startActivity(Intent.createChooser(intent, "Send email"));

        });

        callnowimage.setOnClickListener(view -> {
            String number = getString(R.string.sales_number);
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + number));
            startActivity(call);
        });


        // The coupon request finishes asynchronously on the main thread after this method returns,
        // so the promo watcher below is already attached when a default code gets typed in.
        getallCoupons(); // get all coupons of the apis and adding to the list of objects

        EditText promotext = findViewById(R.id.promotext);
        promotext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace is stripped as the user types. Calling setText re-fires this watcher
                // with the cleaned text, and setSelection keeps the cursor at the end.
                String curstr = removeSpaces(charSequence.toString());
                if (!curstr.equals(charSequence.toString())) {
                    promotext.setText(curstr);
                    promotext.setSelection(curstr.length());

                }
                checkpromo(curstr);

                // Runs after checkpromo, which always sets the label to "Change Coupon", so for an
                // empty field this reset is the one that stays.
                if (charSequence.toString().isEmpty()) {

                    promosearch.setText("Select Coupon");


                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // plans api calling
        View progress=getLayoutInflater().inflate(R.layout.new_progressbar,null);
        AlertDialog.Builder ab=new AlertDialog.Builder(BokGps2Activity.this);
        ab.setView(progress);
        AlertDialog dialog=ab.create();
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();


        // Retrofit delivers these callbacks on the Android main thread, so they can update views
        // directly.
        APIInterface api = Retro.getwebClient().create(APIInterface.class);
        Call<GPSplansModel> callGPSplan = api.gpsPlans();
        callGPSplan.enqueue(new Callback<GPSplansModel>() {
            @Override
            public void onResponse(Call<GPSplansModel> call, Response<GPSplansModel> response) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }

                // A null body, as on a non-success HTTP code, or a status other than "success",
                // only dismisses the progress dialog and leaves the grid empty.
                if(response.body() != null){
                    GPSplansModel gpSplansModel = response.body();

                    if(gpSplansModel.getStatus().equals("success")){
                        ArrayList<gpsModel> gpsModels = gpSplansModel.getOutput();

                        // Three-column grid with nested scrolling turned off, so it scrolls
                        // together with the surrounding page.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                                BokGps2Activity.this.activity,3
                        );

                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setNestedScrollingEnabled(false);
                        // The activity is passed as the click listener, so each plan click arrives
                        // at onItemClick.
                        planAdapter = new planadapter2(activity,
                                gpsModels, (planadapter2.OnItemClickListener) activity
                                );
                        recyclerView.setAdapter(planAdapter);
                    }
                }
            }
            @Override
            public void onFailure(Call<GPSplansModel> call, Throwable t) {
                // Network or parse failures are logged, and the error text is shown in a
                // ServerIssueDialog.
                Log.e("fail",String.valueOf(t.getMessage()));
                if (dialog.isShowing()){
                    dialog.dismiss();
                }


                ferror_model ferror_model = new ferror_model();
                ferror_model.setError(t.toString());
                ServerIssueDialog serverIssueDialog_1 = new ServerIssueDialog(activity,ferror_model);
                serverIssueDialog_1.show();

            }
        });



        // The installation carousel holds two fixed images with a dots indicator; it does not
        // auto-slide.
        myFragmentStateAdapter installationAdapter = new myFragmentStateAdapter((FragmentActivity) activity);
        ViewPager2 installation_viewpager = findViewById(R.id.installtion_viewpager);


        // Fragment 1
        installationAdapter.addFragment(PromotionFragment.newInstance(R.drawable.gps_instalation2));
        installationAdapter.addFragment(PromotionFragment.newInstance(R.drawable.gps_wire));
        installation_viewpager.setAdapter(installationAdapter);
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator_installation);
        dotsIndicator.attachTo(installation_viewpager);


        // The testimonial carousel holds three images and is the one advanced by the timer below.
        pagerAdapter = new myFragmentStateAdapter((FragmentActivity) activity);
        // Add fragments to the adapter
        pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.testimonal_one));
        pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.testimonal_two));
        pagerAdapter.addFragment(PromotionFragment.newInstance(R.drawable.testimonal_three));
        viewPagers.setAdapter(pagerAdapter);
        DotsIndicator dotsIndicatorworm =  findViewById(R.id.dots_indicator);
        dotsIndicatorworm.attachTo(viewPagers);


        // Auto-slide configuration
        final Handler handler = new Handler();
        // currentPage wraps when it reaches the page count. With 3 pages it shows 0, 1 and 2, then
        // finds 3, resets to 0, shows page 0 and moves on to 1.
        final Runnable update = () -> {
            if (currentPage == pagerAdapter.getItemCount()) {
                currentPage = 0;
            }
            viewPagers.setCurrentItem(currentPage++, true);
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 1000, 3000); // Change image every 3 seconds

    }
    /**
     * \\s matches any whitespace, including tabs and newlines, so "AB C\n" becomes "ABC".
     */
    private String removeSpaces(String str) {
        // Remove spaces using regex
        return str.replaceAll("\\s", "");
    }

    /**
     * Copies the clicked plan into the price fields and recomputes the totals with the current
     * quantity and coupon_offer, so a coupon already applied also discounts the new plan. Example:
     * offer 4000, discount 500 and quantity 1 give 3500.
     */
    @Override
    public void onItemClick(gpsModel gpsModel) {

        mrp_price = gpsModel.getMRP();
        offer_price = gpsModel.getOffer();
        booking_amt = gpsModel.getBooking();
        shipping = gpsModel.getShipping();
        plan_name = gpsModel.getName();
        validity = gpsModel.getValidity();
        techninicianPrice = gpsModel.getTechnician();

        planeText.setText(plan_name);

        silver_daily = gpsModel.getSilver_daily();
        gold_daily = gpsModel.getGold_daily();
        platinum_daily = gpsModel.getPlatinum_daily();

        silver_monthly = gpsModel.getSilver_monthly();
        gold_monthly = gpsModel.getGold_monthly();
        platinum_monthly = gpsModel.getPlatinum_monthly();

        total_bookingamt = booking_amt*quantity;
        booking_check.setText("Book for only "+rs+total_bookingamt);


        techninician.setText("I want company technician ("+rs+techninicianPrice+" + travelling)");

        total_amt = (offer_price-coupon_offer)*quantity;
        offerText.setText(rs+total_amt);
        // Shipping is shown on its own, as FREE when it is 0; it is not part of total_amt.
        if(shipping == 0){
            shippingText.setText("FREE");
        }else{shippingText.setText(rs+shipping);}


        if(booking_check.isChecked()){
            payButton.setText("BOOK FOR "+rs+total_bookingamt);
        }else if(fullamt_check.isChecked()){
            payButton.setText("PAY "+rs+total_amt);
        }

        // The tier price labels are refreshed from the new plan for whichever of monthly or daily
        // is checked; with neither checked the layout stays hidden.
        if(monthly_price.isChecked()){

            price_layout.setVisibility(View.VISIBLE);
            silver_tv.setText(rs+silver_monthly+"/Month");
            gold_tv.setText(rs+gold_monthly+"/Month");
            platinum_tv.setText(rs+platinum_monthly+"/Month");
        }else if(daily_price.isChecked()){

            price_layout.setVisibility(View.VISIBLE);
            silver_tv.setText(rs+silver_daily+"/Day");
            gold_tv.setText(rs+gold_daily+"/Day");
            platinum_tv.setText(rs+platinum_daily+"/Day");
        }else if(!monthly_price.isChecked() && !daily_price.isChecked()){
            price_layout.setVisibility(View.GONE);
        }

        // Highlights the card whose label equals the plan name. A name other than the three listed
        // leaves all backgrounds unchanged.
        switch(plan_name){
            case "SILVER" :
                silver_card.setBackgroundResource(R.drawable.selected_gps);
                gold_card.setBackgroundResource(R.drawable.normal_gps);
                platinum_card.setBackgroundResource(R.drawable.normal_gps);
                break;

            case "GOLD" :
                silver_card.setBackgroundResource(R.drawable.normal_gps);
                gold_card.setBackgroundResource(R.drawable.selected_gps);
                platinum_card.setBackgroundResource(R.drawable.normal_gps);
                break;

            case "PLATINUM" :
                silver_card.setBackgroundResource(R.drawable.normal_gps);
                gold_card.setBackgroundResource(R.drawable.normal_gps);
                platinum_card.setBackgroundResource(R.drawable.selected_gps);
                break;
        }
    }

    /**
     * Expands or collapses a section according to the direction toggleArrow reports.
     */
    private void toggleSectionText(View bt_toggle, View lyt_expand) {
        boolean show = toggleArrow(bt_toggle);
        if (show) {
            lyt_expand.setVisibility(View.VISIBLE);
        } else {
            lyt_expand.setVisibility(View.GONE);
        }
    }

    /**
     * Decides from the current rotation. Any non-zero value, including one in the middle of the
     * 200 ms animation, counts as expanded, so the tap rotates back to 0 and reports collapse.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }


    // get all coupons of the apis
    private void getallCoupons(){
        couponslist = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        String[] url = {getString(R.string.ip) + "getBookingCoupons"};
        map.put("acckey", acckey);
        getCoupons gs = new getCoupons(map);
        gs.execute(url);
    }


    // asyncTasks of the methods
    public class getCoupons extends AsyncTask<String, String, String> {
        JSONObject postData;

        /**
         * A null map leaves postData null, and the request is then sent without a body.
         */
        public getCoupons(Map<String, String> searchterm) {
            if (searchterm != null) {
                postData = new JSONObject(searchterm);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the response body only for HTTP 200. Any other code, or any exception thrown
         * while connecting or reading, returns null.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String result = null;

            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The stored token is sent as the authorization header value exactly as stored.
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                // getOutputStream has already opened the connection when a body was written, and
                // connect() does nothing on a connection that is already open.
                conn.connect();

                // getting results
                int response_code = conn.getResponseCode();
                //response_code 200 means ok
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result1 = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result1.append(line);
                    }
                    result = result1.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.d("LOggerhbah", String.valueOf(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            android.util.Log.e("LOggerhbah", " " + result);
            if (result == null || result.isEmpty()) {
                showdialog("getcoupons responds null");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    //runs only if status is success
                    if (Objects.equals(obj.opt("status"), "success")) {

                        //data is JsonObject
                        final JSONArray posArray = obj.optJSONObject("data").optJSONArray("output");

                        if (posArray != null) {
                            couponslist = new ArrayList<>();
                            // Missing keys yield "" or 0 through the opt* getters. If several
                            // coupons are marked is_default "yes", the last one in the array sets
                            // offCode and coupon_offer.
                            for (int i = 0; i < posArray.length(); i++) {

                                coupons_model ord = new coupons_model();

                                JSONObject child2 = posArray.optJSONObject(i);

                                ord.setTitle(child2.optString("title"));
                                ord.setDescription(child2.optString("description"));
                                ord.setType(child2.optString("type"));
                                ord.setCode(child2.optString("code"));
                                ord.setDiscount(child2.optInt("discount"));
                                ord.setIsHidden(child2.optInt("ishidden"));
                                ord.setDigital_val(child2.optString("digital_val"));
                                ord.setIs_default(child2.optString("is_default"));
                                ord.setIdentifier(child2.optString("identifier"));
                                ord.setDescription_show(child2.optString("description_show"));
                                ord.setMessage(child2.optString("message"));
                                ord.setIsPrepaid(child2.optString("isPrepaid"));

                                couponslist.add(ord);
                                if (child2.optString("is_default").equals("yes")) {
                                    offCode = child2.optString("code");
                                    coupon_offer = child2.optInt("discount");
                                }

                            }
                        }
                        // Typing the default code into the promo field fires the watcher, which
                        // runs checkpromo and applies that coupon to the totals.
                        if (!Objects.equals(offCode, "basic")) {
                            EditText autoselect = findViewById(R.id.promotext);

                            autoselect.setText(offCode);

                        }

                    } else {
                        Toast.makeText(activity, "failure request",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Reports an error through ServerTimeoutDialog together with the stored user email.
     */
    public void showdialog(String data) {

        ferror_model ferror_model = new ferror_model();
        ferror_model.setEmail(email);
        ferror_model.setError(data);

        ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(activity,ferror_model);
        serverTimeoutDialog.show();
    }

    /**
     * Looks for an exact, case-sensitive code match in couponslist. On a match it applies the
     * discount, the prepaid rule, the messages and the reward; otherwise it clears every coupon
     * effect.
     */
    public void checkpromo(String curstr) {
        boolean isexist = false;
        coupons_model coupons_model1 = new coupons_model();
        EditText pr = findViewById(R.id.promotext);


        for (coupons_model ord : couponslist) {

            if (ord.getCode().equals(curstr)) {
                coupons_model1 = ord;
                isexist = true;
                break;
            }
        }
        promosearch.setText("Change Coupon");

        if (isexist == true) {
            coupon_offer = coupons_model1.getDiscount();
            total_amt = (offer_price - coupon_offer) * quantity;
            total_bookingamt = booking_amt * quantity;
            offerText.setText(rs + total_amt);

            // A prepaid coupon disables booking and checks full payment, whose listener then
            // unchecks booking and sets the pay label.
            if(coupons_model1.getIsPrepaid().equals("yes")){
                isPrepaid = "yes";
                booking_check.setEnabled(false);
                fullamt_check.setChecked(true);
            }else{
                isPrepaid= "no";
                booking_check.setEnabled(true);
                // A coupon that allows booking restores whichever option the user last picked.
                if(Objects.equals(lastchecked, "booking")) {
                    booking_check.setChecked(true);
                }else if(Objects.equals(lastchecked, "full")){
                    fullamt_check.setChecked(true);
                }
            }


            if(booking_check.isChecked()){
                payButton.setText("BOOK FOR "+rs+total_bookingamt);
            }else if(fullamt_check.isChecked()){
                payButton.setText("PAY "+rs+total_amt);
            }

            // Skipped for the first match after load, so an auto-applied default coupon shows no
            // celebration.
            if (!first_load) {
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_achievement_congrat);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                TextView achievement_message = dialog.findViewById(R.id.reward_message);
                TextView achievement_message2 = dialog.findViewById(R.id.reward_message2);
                TextView code = dialog.findViewById(R.id.reward_code);

                // A zero-discount coupon shows its own message instead of an amount saved.
                if (coupons_model1.getDiscount() == 0) {
                    achievement_message.setText(coupons_model1.getMessage());
                    code.setText(coupons_model1.getCode() + " applied");
                    achievement_message2.setVisibility(View.GONE);
                } else {
                    code.setText(coupons_model1.getCode() + " applied");
                    achievement_message.setText("You saved " + rs + coupons_model1.getDiscount() * quantity);
                    achievement_message2.setVisibility(View.VISIBLE);
                }

                dialog.show();

                // Posted with zero delay so it runs after show() returns; the confetti falls from
                // the top edge across the dialog's decor view width.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup container = (ViewGroup) dialog.getWindow().getDecorView();

                        int colors[] = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW };

                        final ConfettiManager manager = CommonConfetti.rainingConfetti(container,
                                        new ConfettiSource(0, 0, container.getWidth(), 0),
                                        colors)
                                .infinite();

                        // The infinite confetti is stopped, and the dialog closed if still
                        // showing, 2500 ms after it starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {

                                    dialog.dismiss();
                                }
                                manager.terminate();
                            }
                        }, 2500);
                    }
                }, 0);
            }
            TextView couponmessage = findViewById(R.id.couponmessage);
            couponmessage.setVisibility(View.VISIBLE);

            if (coupons_model1.getDiscount() == 0) {
                couponmessage.setText(coupons_model1.getMessage());
            } else {
                couponmessage.setText("You have received FLAT " + rs + coupons_model1.getDiscount() * quantity + " DISCOUNT");
            }
            first_load = false;

            // Only "digital" keeps digital_val as the reward. Any other type is treated as
            // cashback worth discount times quantity; for example, 200 with quantity 3 gives
            // "600".
            if(coupons_model1.getType().equals("digital")){
                couponType = "digital";
                coupon_reward = coupons_model1.getDigital_val();
            }else{

                couponType = "cashback";
                coupon_reward = String.valueOf(coupons_model1.getDiscount()*quantity);
            }

            pr.setTextColor(ContextCompat.getColor(activity, R.color.green_500));

        } else {

            // With no matching code the discount drops to 0, the message is hidden, booking is
            // re-enabled and the coupon fields return to their unselected values.
            coupon_offer = 0;
            total_amt = (offer_price - coupon_offer) * quantity;
            total_bookingamt = booking_amt * quantity;
            offerText.setText(rs + total_amt);

            TextView couponmessage = findViewById(R.id.couponmessage);
            couponmessage.setVisibility(View.GONE);

            isPrepaid= "no";
            booking_check.setEnabled(true);
            if(Objects.equals(lastchecked, "booking")) {
                booking_check.setChecked(true);
            }else if(Objects.equals(lastchecked, "full")){
                fullamt_check.setChecked(true);
            }


            if(booking_check.isChecked()){
                payButton.setText("BOOK FOR "+rs+total_bookingamt);
            }else if(fullamt_check.isChecked()){
                payButton.setText("PAY "+rs+total_amt);
            }
            couponType = "Not selected coupon";
            coupon_reward = "Not applicable";

            pr.setTextColor(ContextCompat.getColor(activity, R.color.red_500));
        }


    }

    /**
     * Pager adapter over fragments added in advance. createFragment returns the stored instance
     * for each position, and the page count is the number added.
     */
    public static class myFragmentStateAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public myFragmentStateAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @NonNull
        @Override

        public Fragment createFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }

    }

    /**
     * Index of the next testimonial page for the auto-slide runnable; it starts at 0 and is
     * wrapped inside that runnable.
     */
    private int currentPage = 0;
}
