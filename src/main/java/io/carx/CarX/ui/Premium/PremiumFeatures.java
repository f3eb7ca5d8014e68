/*
 * Shows the user's premium status and the two subscription plans they can buy, and gates a set of
 * feature cards on that status. Each time the screen starts, it reads the stored email and auth
 * token and sends two background POST requests, one for the plan prices and one for premium
 * status, each on its own single-thread executor. Both replies are posted back to the UI thread.
 * There they fill the shared plan fields and `isPremium`, which the card and buy-button listeners
 * read when clicked. The buy buttons pass the loaded plan as JSON to the cart screen, and a small
 * counter in shared preferences records how often non-premium users reach this screen.
 */
package io.carx.CarX.ui.Premium;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.ExpenseManager.ExpenseActivity;
import io.carx.CarX.ui.FuelPricing.fuelPriceActivityfile;
import io.carx.CarX.ui.ParkingScheduler.ParkingSchedulerActivity;
import io.carx.CarX.ui.RcApi.RcdeailsActivity;
import io.carx.CarX.ui.RcVehicleInfoMin.VehicleRcInfoActivity;
import io.carx.CarX.ui.RoutePlayback.RoutePlayMainActivity;
import io.carx.CarX.ui.Store.newStore.StoreCart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.ui.fasttagApi.FasttagApiActivity;
import io.carx.CarX.ui.reports.DownloadReportsActivity;
import io.carx.CarX.ui.shareTrips.ShareTripsActivity;
import io.carx.CarX.ui.tollCostApi.TollCostApiActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumFeatures extends AppCompatActivity {
    /**
     * Set to this activity in onCreate. It is used as the context for intents and toasts, and the
     * worker threads use it to reach runOnUiThread.
     */
    Activity activity;
    String email;
    String token;
    /**
     * Premium flag: 0 means not premium. It is only changed by GetPremium's reply handler, so
     * cards tapped before that reply arrives treat the user as not premium.
     */
    int isPremium=0;
    /**
     * Image source taken from the first plan in the price reply and attached to both plans' cart
     * data.
     */
    public String img;

    /**
     * Plan values filled by GetPremiumPrice's reply. Zero in both price and off-price is what the
     * buy methods read as "prices not loaded yet".
     */
    int price=0,offprice=0;
    int price2=0,offprice2=0;
    int valid=0,valid2=0;
    /**
     * Server ids of the two plans, read with getString, so a reply missing "_id" throws instead of
     * leaving them empty.
     */
    String id="",id2="";

    /**
     * Registers the close button only once. All network-driven setup happens in onStart so it
     * repeats whenever the screen becomes visible again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_features);
        getSupportActionBar().hide();
        activity=this;
        Tools.getInternetState(this);

        ImageButton b=findViewById(R.id.closebtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Runs on every start, so both requests fire again and every click listener is replaced, since
     * setOnClickListener keeps only the latest listener. The reply handlers are queued to the UI
     * thread and cannot run before this method returns, so on a first start setupPremiumPromo
     * still sees isPremium as 0.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initComponent();
        setupPremiumPromo();
    }

    /**
     * Counts visits by non-premium users in the "premiumclick" key of the "IDvalue" preferences,
     * stopping at 2. For example, with no key it writes 1, on the next call it writes 2, and after
     * that it writes nothing more.
     */
    public void setupPremiumPromo(){
        if(isPremium==0)
        {
            final SharedPreferences sp=getSharedPreferences("IDvalue",0);
            int click=0;
            final SharedPreferences.Editor sp_editor=sp.edit();
            if(sp.contains("premiumclick"))
                click=sp.getInt("premiumclick",0);
            // The counter only grows while it is below 2, so once it reaches 2 the stored value
            // stays there.
            if(click!=2)
            {
                click++;
                sp_editor.putInt("premiumclick",click);
                sp_editor.apply();
            }

        }
    }

    /**
     * Loads the credentials used by the request threads, starts the price and status requests, and
     * wires the buy buttons and feature cards. The requests finish later, so the listeners must
     * read the fields at click time rather than when they are attached.
     */
    public void initComponent(){
        SharedPreferences sp= activity.getSharedPreferences("IDvalue",0);
        email=sp.getString("UserEmail","");
        // The token becomes the authorization header for both requests. If it is missing, an empty
        // string is sent.
        token=sp.getString("AuthToken","");
        LinearLayout button =findViewById(R.id.buybtn);
        LinearLayout button2=findViewById(R.id.buybtn2);
        // Both requests start before the views are wired. Their results only touch views after
        // this method and onStart have returned.
        getPremiumprice();
        getPremium();

        // The first buy button goes with plan 1 (the id, price, offprice and valid fields) and the
        // second with plan 2.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPayment();

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPayment2();
            }
        });

        LinearLayout routeplay=findViewById(R.id.routeplaycard);
        LinearLayout parking=findViewById(R.id.parkingcard);
        LinearLayout reports=findViewById(R.id.reportscard);
        LinearLayout sharelocation=findViewById(R.id.sharelocationcard);
        LinearLayout fuel=findViewById(R.id.fuelcard);
        LinearLayout expManager=findViewById(R.id.expensemanagercard);
        LinearLayout challan=findViewById(R.id.challancard);
        LinearLayout rcapi=findViewById(R.id.rcvehcard);
        LinearLayout fastag=findViewById(R.id.fastagcard);
        LinearLayout tollcost=findViewById(R.id.tollcostcard);
        LinearLayout sharetrip=findViewById(R.id.sharetrip);

        // Each gated card follows the same rule: while isPremium is 0 the tap opens another copy
        // of this premium screen, otherwise it opens the feature's own activity. The flag is read
        // at tap time, so the same card can lead to different places before and after the status
        // reply.
        routeplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, RoutePlayMainActivity.class);
                startActivity(intent);
            }
        });
        parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, ParkingSchedulerActivity.class);
                startActivity(intent);
            }
        });
        reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, DownloadReportsActivity.class);
                startActivity(intent);
            }
        });
        sharelocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        fuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, fuelPriceActivityfile.class);
                startActivity(intent);
            }
        });

        expManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, ExpenseActivity.class);
                startActivity(intent);
            }
        });
        // The challan card opens RcdeailsActivity once the user is premium.
        challan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, RcdeailsActivity.class);
                activity.startActivity(intent);
            }
        });
        rcapi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, VehicleRcInfoActivity.class);
                activity.startActivity(intent);
            }
        });
        fastag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, FasttagApiActivity.class);
                activity.startActivity(intent);
            }
        });
        tollcost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, TollCostApiActivity.class);
                activity.startActivity(intent);
            }
        });
        sharetrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(isPremium==0)
                    intent=new Intent(activity, PremiumFeatures.class);
                else
                    intent=new Intent(activity, ShareTripsActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Hands plan 1 to the cart. If both price and off-price are still 0, the price reply has not
     * been parsed, so it shows a toast instead. Otherwise it fills a store model with type
     * "premium", offer 1 and the plan's id, prices, validity and image, and passes it to StoreCart
     * as a Gson JSON string under the "data" extra. For example, valid = 6 gives the name "CarX
     * Premium Subscription for 6 month.".
     */
    public void callPayment(){
        if(price==0 && offprice==0){
            Toast.makeText(activity,"Check internet connection",Toast.LENGTH_SHORT).show();
        }else{
            storepage_output_model data=new storepage_output_model();

            data.setName("CarX Premium Subscription for "+valid+" month.");
            data.setDesc("CarX permium services subscription for "+valid+" month");
            data.setPrice(price);
            data.setType("premium");
            data.setOffPrice(offprice);
            data.setValidity(valid);
            data.setOffer(1);
            data.setId(id);
            data.setImagesrc(img);

            Intent intent=new Intent(activity, StoreCart.class);
            intent.putExtra("data",new Gson().toJson(data));
            activity.startActivity(intent);
        }
    }

    /**
     * Does the same as callPayment for plan 2, using the second plan's fields and the shared image
     * taken from plan 1.
     */
    public void callPayment2(){
        if(price2==0 && offprice2==0){
            Toast.makeText(activity,"Check internet connection",Toast.LENGTH_SHORT).show();
        }else{
            storepage_output_model data=new storepage_output_model();
            data.setName("CarX Premium Subscription for "+valid2+" month.");
            data.setDesc("CarX permium services subscription for "+valid2+" month");
            data.setPrice(price2);
            data.setType("premium");
            data.setOffPrice(offprice2);
            data.setValidity(valid2);
            data.setOffer(1);
            data.setId(id2);
            data.setImagesrc(img);
            Intent intent=new Intent(activity, StoreCart.class);
            intent.putExtra("data",new Gson().toJson(data));
            activity.startActivity(intent);
        }
    }


    /**
     * Fetches the user's premium status on a worker thread and applies it to the views and
     * isPremium on the UI thread.
     */
    public class GetPremium implements Runnable{
        JSONObject postData;
        String url;

        /**
         * Turns the parameter map into the JSON request body. The URL is only stored when the map
         * is non-null, so a null map leaves url null. URL creation then throws, the catch logs it,
         * and the reply handler gets null and shows the error dialog.
         */
        public GetPremium(Map<String,String> param,String ip){
            if(param!=null){
                postData=new JSONObject(param);
                url=ip;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        /**
         * Sends a POST with the stored token as the authorization header and a JSON body. Only a
         * 200 response is read, with its lines joined without separators. Any other status code or
         * any exception leaves the result null.
         */
        private void doInBackground(String url_s){
            StringBuilder result = null;
            HttpURLConnection urlConnection=null;
            try {
                URL url=new URL(url_s);
                urlConnection=(HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization",token);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if(postData!=null){
                    OutputStreamWriter outputStreamWriter=new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }
                // getOutputStream has already opened the connection when a body is written, so
                // this call only matters when there is no body.
                urlConnection.connect();
                if(urlConnection.getResponseCode()==200){
                    BufferedReader reader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    result =new StringBuilder();
                    String line;
                    while((line=reader.readLine())!=null)
                        result.append(line);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(exception));
            }
            String res;
            // The result is copied into a new variable because the lambda below can only capture a
            // variable that is never reassigned. The views may only be touched on the UI thread,
            // which is why the handler is posted there.
            res=result!=null ? result.toString():null;
            activity.runOnUiThread(() -> onPostExecute(res));
        }

        /**
         * Parses the status reply and switches the screen between the "get premium" and "premium
         * valid" layouts, with a tick or cross icon for each feature. A null or empty reply shows
         * the error dialog. A reply that fails to parse is only logged, which leaves isPremium
         * unchanged.
         */
        private void onPostExecute(String result) {
            LinearLayout getpremium=findViewById(R.id.getpremium);
            LinearLayout premiumvalid=findViewById(R.id.premiumvalid);
            TextView valid=findViewById(R.id.validity);

            if(result!=null && !result.isEmpty()){
                Log.e("resssssss",result);
                try {
                    JSONObject reply = new JSONObject(result);
                    Log.e("resssssss",""+reply);
                    // Objects.equals also handles a reply with no "status" key, because opt
                    // returns null then and the branch shows "Request failed".
                    if (Objects.equals(reply.opt("status"), "success")) {
                        // If "data" or "output" is missing, optJSONObject returns null, and the
                        // next call throws into the outer catch, where it is logged.
                        JSONObject output = reply.optJSONObject("data").optJSONObject("output");
                        int isPremiums= output.optInt("isPremium");
                        // optString returns an empty string when the key is absent, which skips
                        // the expiry check below.
                        String premiumvalidity=output.optString("premiumValidity");

                        // An expired validity timestamp overrides the premium flag
                        if(!(premiumvalidity.equals(""))){
                            // The validity value is compared with the current time in epoch
                            // seconds. A non-numeric value throws here, and the outer catch logs
                            // it before any view or flag is changed.
                            int premiumValidTime=Integer.parseInt(premiumvalidity);
                            long curtimeinseconds= System.currentTimeMillis()/1000;

                            // An expired timestamp forces the user to non-premium. For example, a
                            // validity 1000 seconds in the past makes isPremiums 0 even if the
                            // server sent 1.
                            if(premiumValidTime<curtimeinseconds){
                                isPremiums=0;
                            }
                        }
                        // The flag is stored before the views are updated, so card taps from now
                        // on follow this reply.
                        isPremium=isPremiums;
                        ImageView routeplaystatus=findViewById(R.id.routeplaystatus);
                        ImageView parkingstatus=findViewById(R.id.parkingstatus);
                        ImageView reportdownloadstatus=findViewById(R.id.reportdownloadstatus);
                        ImageView sharelocstatus=findViewById(R.id.sharelocstatus);
                        ImageView fuelstatus=findViewById(R.id.fuelstatus);
                        ImageView expenditure=findViewById(R.id.expenditure);
                        ImageView fastagstatus=findViewById(R.id.fastagstatus);
                        ImageView challanstatus=findViewById(R.id.challanstatus);
                        ImageView rcvehstatus=findViewById(R.id.rcvehstatus);
                        ImageView sharetrip=findViewById(R.id.sharetripstatus);
                        ImageView tollcost=findViewById(R.id.tollcoststatus);

                        if(isPremiums==1){

                            try {
                                getpremium.setVisibility(View.GONE);
                                premiumvalid.setVisibility(View.VISIBLE);

                                routeplaystatus.setImageResource(R.drawable.check_mark);
                                parkingstatus.setImageResource(R.drawable.check_mark);
                                reportdownloadstatus.setImageResource(R.drawable.check_mark);
                                sharelocstatus.setImageResource(R.drawable.check_mark);
                                fuelstatus.setImageResource(R.drawable.check_mark);
                                expenditure.setImageResource(R.drawable.check_mark);
                                fastagstatus.setImageResource(R.drawable.check_mark);
                                challanstatus.setImageResource(R.drawable.check_mark);
                                rcvehstatus.setImageResource(R.drawable.check_mark);
                                tollcost.setImageResource(R.drawable.check_mark);
                                sharetrip.setImageResource(R.drawable.check_mark);
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("errrrrrrrrrrr",e+" ");
                                return;
                            }
                            // Shows the time remaining until expiry. If premiumValidity was empty
                            // while isPremium was 1, this parse throws and the outer catch logs
                            // it, leaving the text as it was.
                            valid.setText(getLastseen(Integer.parseInt(premiumvalidity)));

                        }else{
                            getpremium.setVisibility(View.VISIBLE);
                            premiumvalid.setVisibility(View.GONE);

                            routeplaystatus.setImageResource(R.drawable.cancel);
                            parkingstatus.setImageResource(R.drawable.cancel);
                            reportdownloadstatus.setImageResource(R.drawable.cancel);
                            sharelocstatus.setImageResource(R.drawable.cancel);
                            fuelstatus.setImageResource(R.drawable.cancel);
                            expenditure.setImageResource(R.drawable.cancel);
                            fastagstatus.setImageResource(R.drawable.cancel);
                            challanstatus.setImageResource(R.drawable.cancel);
                            rcvehstatus.setImageResource(R.drawable.cancel);
                            tollcost.setImageResource(R.drawable.cancel);
                            sharetrip.setImageResource(R.drawable.cancel);
                        }
                    }else{
                        Toast.makeText(activity,"Request failed",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("errrrrrrrrrrr",e+" ");
                }

            }else{
                // Reached for a non-200 status code or a failed connection, since both give a null
                // result.
                showdialog("getpremium responds null");
            }
        }
    }


    /**
     * Fetches the two premium plans on a worker thread and fills the plan fields and price labels
     * on the UI thread. It uses the same request and threading steps as GetPremium.
     */
    public class GetPremiumPrice implements Runnable{
        JSONObject postData;
        String url;

        public GetPremiumPrice(Map<String,String> param,String ip){
            if(param!=null){
                postData=new JSONObject(param);
                url=ip;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String url_s){
            StringBuilder result = null;
            HttpURLConnection urlConnection=null;
            try {
                URL url=new URL(url_s);
                urlConnection=(HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("authorization",token);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if(postData!=null){
                    OutputStreamWriter outputStreamWriter=new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStreamWriter.write(postData.toString());
                    outputStreamWriter.flush();
                }
                urlConnection.connect();
                if(urlConnection.getResponseCode()==200){
                    BufferedReader reader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    result =new StringBuilder();
                    String line;
                    while((line=reader.readLine())!=null)
                        result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", " " + e);
            }
            String res;
            res=result!=null ? result.toString():null;
            activity.runOnUiThread(() -> onPostExecute(res));
        }

        /**
         * Expects a "success" reply whose "output" array holds at least two plan objects, read by
         * position as plan 1 and plan 2. Parse errors open the error dialog with the exception
         * message.
         */
        private void onPostExecute(String result) {
            Log.d("LOggerhbah", " "+result);
            if(result!=null && !result.isEmpty()){
                Log.d("LOggerhbah", " "+result);
                try {
                    JSONObject reply=new JSONObject(result);
                    if (Objects.equals(reply.opt("status"), "success")) {
                        JSONObject data = reply.optJSONObject("data");
                        JSONArray output = data.optJSONArray("output");
                        JSONObject plan1 = output.optJSONObject(0);
                        // If the array has only one entry, this is null, and reading its id below
                        // throws into the catch. Plan 1's fields are already set by then, so its
                        // buy button works even though no price labels were filled.
                        JSONObject plan2 = output.optJSONObject(1);

                        id=plan1.getString("_id");
                        price=plan1.optInt("price");
                        offprice=plan1.optInt("off_price");
                        valid=plan1.optInt("validity");

                        id2=plan2.getString("_id");
                        price2=plan2.optInt("price");
                        offprice2=plan2.optInt("off_price");
                        valid2=plan2.optInt("validity");

                        // The image source is taken from plan 1 and used for both plans.
                        img=plan1.optString("imagesrc");
                        Log.e("imaaaaage",""+plan2);

                        TextView price_t=findViewById(R.id.price);
                        TextView price2_t=findViewById(R.id.price2);
                        TextView valid_t=findViewById(R.id.valid);
                        TextView offprice2_t=findViewById(R.id.offprice2);
                        TextView offprice_t=findViewById(R.id.offprice);
                        TextView valid2_t=findViewById(R.id.valid2);

                        // A discount shows the list price struck through next to the off-price.
                        // For example, price 999 and offprice 799 give "₹999" struck through, then
                        // " ₹799" and "/6 MONTHS" for valid 6. Equal prices show only the
                        // off-price and hide the list-price label.
                        if(price!=offprice)
                        {
                            price_t.setText("₹"+price);
                            offprice_t.setText(" ₹"+offprice);
                            valid_t.setText("/"+valid+" MONTHS");
                            price_t.setPaintFlags(price_t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }else
                        {
                            offprice_t.setText("₹"+offprice);
                            valid_t.setText("/"+valid+" MONTHS");
                            price_t.setVisibility(View.GONE);
                        }
                        if(price2!=offprice2)
                        {
                            price2_t.setText("₹"+price2);
                            offprice2_t.setText(" ₹"+offprice2);
                            valid2_t.setText("/"+valid2+" MONTHS");
                            price2_t.setPaintFlags(price2_t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }else
                        {
                            offprice2_t.setText("₹"+offprice2);
                            price2_t.setVisibility(View.GONE);
                            valid2_t.setText("/"+valid2+" MONTHS");
                        }
                    }else{
                        Toast.makeText(activity,"Request failed",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showdialog(e.getMessage());
                }
            }else{
                showdialog("getpremiumprice responds null");
            }
        }
    }


    /**
     * Requests the plan list from the api_ip base plus "getpremiumpricenew2", posting the stored
     * acckey and type "premium". Each call creates a new single-thread executor to run the
     * request.
     */
    public void getPremiumprice() {
        SharedPreferences s = getApplicationContext().getSharedPreferences("IDvalue", 0);
        String user_email=s.getString("UserEmail","");
        String acckey=s.getString("acckey","");

        Map<String, String> data = new HashMap<>();
        String ip=activity.getString(R.string.api_ip)+"getpremiumpricenew2";
        data.put("acckey", acckey);
        data.put("type","premium");

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new GetPremiumPrice(data,ip));
    }

    /**
     * Requests the premium status from the ip base plus "getpremium2", a different base string
     * from the price endpoint, posting only the stored acckey.
     */
    public void getPremium() {
        SharedPreferences s = getApplicationContext().getSharedPreferences("IDvalue", 0);
        String user_email=s.getString("UserEmail","");
        String acckey=s.getString("acckey","");

        long timeinseconds = System.currentTimeMillis()/1000;

        Map<String, String> data = new HashMap<>();
        String ip=activity.getString(R.string.ip)+"getpremium2";
        data.put("acckey", acckey);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new GetPremium(data,ip));

    }

    /**
     * Reports an error through ServerTimeoutDialog, along with the user's email. The dialog is not
     * shown once the activity is finishing, so a late reply does not try to open a dialog over a
     * screen that is closing.
     */
    public void showdialog(String error){
        ferror_model f=new ferror_model();
        f.setEmail(email);
        f.setError(error);
        ServerTimeoutDialog serverTimeoutDialog=new ServerTimeoutDialog(activity,f);
        if(!activity.isFinishing())
        {
            serverTimeoutDialog.show();
        }
    }

    // Formats the time left until the given epoch second as days, hours and minutes
    private String getLastseen(int exptime){

        long currtime= System.currentTimeMillis()/1000;
        // A negative or zero difference means the date has already passed. That, and anything up
        // to 60 seconds, returns an empty string.
        long diff=exptime-currtime;

        String textview="";
        if(diff>60){
            long days = 0;
            long hours = 0;
            long min = 0;

            StringBuilder a = new StringBuilder();
            // Hours and minutes are only added inside the day branch, so less than a day left also
            // gives an empty string. For example, 90061 seconds is 1 day with 3661 left, which is
            // 1 hr with 61 left, which is 1 min, giving "1 day : 1 hr : 1 min ".
            if (diff >= 86400) {
                days = diff / 86400;
                if(days>1)
                    a.append(days).append(" days ");
                else
                    a.append(days).append(" day ");
                diff=diff%86400;
                // Minutes are only shown when a whole hour remains after the days. For example,
                // 86400 + 120 seconds gives just "1 day ".
                if (diff >= 3600) {
                    hours = diff / 3600;
                    a.append(": ").append(hours).append(" hr ");
                    diff=diff%3600;
                    if (diff >= 60) {
                        min = diff / 60;
                        a.append(": ").append(min).append(" min ");
                        diff=diff%60;
                    }
                }
            }

            textview=a.toString();
        }
        return textview;
    }
}
