/*
 * Binds purchase history records to RecyclerView rows, showing item, status, price, pay id, a
 * relative time and, by product type, either the linked vehicles or a delivery address. Vehicle
 * names come from a JSON list saved in the "IDvalue" preferences, decoded once in the constructor.
 * For a booking with no address, an add button fetches the user's saved addresses on a worker
 * thread and opens an AddressDialog on the UI thread. A save button posts the typed address with
 * the row's pay id through Retrofit and calls the AdapterListener on success. The auth token is
 * copied into a field on the click so the worker can read it.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;
import io.carx.CarX.ui.Addresses.address_model;
import io.carx.CarX.ui.Store.newStore.AddressDialog;
import io.carx.CarX.ui.shareTrips.TripStatusModel;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import retrofit2.Retrofit;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
    /**
     * Used for inflation, colors and strings; the Activity field serves Glide, dialogs,
     * preferences and runOnUiThread.
     */
    Context context;
    private Activity activity;
    /**
     * Rows in display order; getItemCount returns its size, and each row's getTime must hold
     * integer seconds since the epoch.
     */
    ArrayList<model_history> arrayList;
    /**
     * Saved vehicles, searched linearly to turn a renewal's car ids into names; never null after
     * the constructor.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Filled from preferences on each add-address click; token is read later by getAddresses.run
     * on the worker thread as the authorization header.
     */
    String email,token,acckey;
    /**
     * Reset to an empty list on each add-address click and replaced by handleResult only when the
     * server returns at least one address, then handed to AddressDialog.
     */
    ArrayList<address_model> addresslist;
    /**
     * onResponse calls this directly after the server accepts a saved address, so setListener must
     * be called before any save completes.
     */
    private AdapterListener mListener;
    public void setListener(AdapterListener listener){
        this.mListener = listener;
    }
    public interface AdapterListener {
        void onButtonClick();
    }


    public HistoryAdapter(Context context, ArrayList<model_history> arrayList,Activity activity) {
        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
        Tools.getInternetState(activity);
        // The same preferences file is read again on each add-address click for the email, token
        // and access key.
        SharedPreferences preferences1 = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        String savedvehicles = preferences1.getString("myvehicles","");

        Gson gson = new Gson();
        // Gson returns null for an empty string, so a missing "myvehicles" entry is replaced
        // with an empty list.
        allvehicles = gson.fromJson(savedvehicles,new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());
        if(allvehicles==null){
            allvehicles = new ArrayList<>();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so the next line sets
        // full width and content height explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.history_item_view, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        model_history model = arrayList.get(position);
        holder.title.setText(String.format("%s", arrayList.get(position).getItem()));
        holder.status.setText(String.format("%s", arrayList.get(position).getStatus()));
        Glide.with(activity).load(arrayList.get(position).getImageid()).into(holder.order_img);
        // Only the exact string "Purchased" gets the green background and text. Any other status
        // gets red.
        if(arrayList.get(position).getStatus().equals("Purchased")){
            holder.item_box.setBackgroundColor(ContextCompat.getColor(context,R.color.green_50));
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.green_500));
        }else {
            holder.item_box.setBackgroundColor(ContextCompat.getColor(context,R.color.red_50));
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.red_500));

        }
        holder.price.setText(String.format("%s", arrayList.get(position).getPrice()));
        holder.payid.setText(String.format("pay id: %s", arrayList.get(position).getPayid()));
        // The time string must parse as an int of Unix seconds; a non-numeric value throws
        // NumberFormatException here.
        int timestamp = Integer.parseInt(arrayList.get(position).getTime());
        holder.time.setText(String.format("%s",getLastseen(timestamp)));
        // Rows are recycled, so the add button is hidden on every bind and shown again only for a
        // booking without an address.
        holder.add_address.setVisibility(View.GONE);
        if(model.getProduct_type()==null || model.getProduct_type().equals("")) {

            holder.vehicle_lay.setVisibility(View.GONE);
            holder.address_lay.setVisibility(View.GONE);
        }else{
            switch (model.getProduct_type()){
                case "renewals":
                    holder.vehicle_lay.setVisibility(View.VISIBLE);
                    holder.address_lay.setVisibility(View.GONE);
                    StringBuilder vehnamebuilder = new StringBuilder();
                    if(model.getCarId()!=null){
                        // For each car id, every saved vehicle is scanned and each match appends
                        // "name (vehicle)", with ", " after every id but the last; ids 5 and 9
                        // matching vehicles A/X and B/Y give "A (X), B (Y)". Ids are compared as
                        // strings, so a numeric 5 matches "5".
                        for(int i=0;i<model.getCarId().length();i++){
                            for(vehicledetails_output_model o: allvehicles){
                                if(String.valueOf(o.getCarId()).equals(model.getCarId().optString(i))){
                                    vehnamebuilder.append(o.getName()).append(" (").append(o.getVehicle()).append(")");
                                    if(i != (model.getCarId().length()-1)){
                                        vehnamebuilder.append(", ");
                                    }
                                }
                            }

                        }
                        holder.vehiclename.setText(vehnamebuilder.toString());
                    }

                    break;
                // These three types share one address line in the form "name, address, Phone:
                // phone".
                case "combos":
                case "accessories":
                case "devices":
                    holder.vehicle_lay.setVisibility(View.GONE);
                    holder.address_lay.setVisibility(View.VISIBLE);
                    StringBuilder addressname = new StringBuilder();
                    addressname.append(model.getAddress_name()).append(", ").append(model.getAddress()).append(", Phone: ").append(model.getAddress_phone());
                    holder.addresss.setText(addressname.toString());
                    break;
                case "booking":
                    holder.vehicle_lay.setVisibility(View.GONE);
                    holder.address_lay.setVisibility(View.VISIBLE);
                    // A null or empty address shows the not-available text and reveals the add
                    // button.
                    if(model.getAddress()==null || Objects.equals(model.getAddress(), "")){
                        holder.addresss.setText(context.getString(R.string.veh_cusadp_notav));
                        holder.add_address.setVisibility(View.VISIBLE);
                    }else{
                        StringBuilder addressname1 = new StringBuilder();
                        addressname1.append(model.getAddress_name()).append(", ").append(model.getAddress()).append(", Phone: ").append(model.getAddress_phone());
                        holder.addresss.setText(addressname1.toString());
                    }
                    break;
                // Unknown product types hide both the vehicle and address sections.
                default:
                    holder.vehicle_lay.setVisibility(View.GONE);
                    holder.address_lay.setVisibility(View.GONE);
                    break;
            }
        }


        // Posts only the access key to the "getaddresses2" path under the R.string.ip base. The
        // getAddresses constructor runs here on the UI thread and shows its progress dialog before
        // the worker starts; a new single-thread executor is made per click.
        holder.add_address.setOnClickListener(v -> {
            SharedPreferences preferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            email = preferences.getString("UserEmail", "");
            token = preferences.getString("AuthToken", "");
            acckey = preferences.getString("acckey", "");
            addresslist = new ArrayList<>();
            Map<String, String> postData = new HashMap<>();
            String url = activity.getString(R.string.ip) + "getaddresses2";
            postData.put("acckey", acckey);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new getAddresses(postData, activity, context, url));
        });
        // Reads the four typed fields from this row and sends them with the row's pay id, so each
        // row saves against its own purchase.
        holder.save_address.setOnClickListener(v -> {
            String addressname2 = holder.address_name.getText().toString();
            String addressph = holder.address_phone.getText().toString();
            String pincode = holder.pintext.getText().toString();
            String adp = holder.address.getText().toString();
            String payid = model.getPayid();
            Log.e("test", addressname2+" "+addressph+" "+pincode+" "+adp+" "+payid);

            View progressdialogue = activity.getLayoutInflater().inflate(R.layout.new_progressbar,null);
            AlertDialog.Builder alertProgress = new AlertDialog.Builder(activity);
            alertProgress.setView(progressdialogue);
            final AlertDialog progress = alertProgress.create();
            progress.setMessage(context.getString(R.string.newvehfrg_loading));
            // Not cancelable, so the user waits until onResponse or onFailure dismisses it.
            progress.setCancelable(false);
            progress.show();

            Retrofit retrofit = Retro.getwebClient();
            APIInterface apiInterface = retrofit.create(APIInterface.class);
            Call<TripStatusModel> call = apiInterface.addAddressToPurchase(payid,addressname2,addressph,pincode,adp);
            call.enqueue(new Callback<TripStatusModel>() {
                @Override
                public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                    if(progress.isShowing()){
                        progress.dismiss();
                    }
                    // A null body, as Retrofit gives for a non-2xx reply, only dismisses the
                    // progress dialog with no message.
                    if(response.body()!=null){
                        // Only a status of exactly "success" notifies the listener; any other
                        // status shows the error toast.
                        if(response.body().getStatus().equals("success")){
                            mListener.onButtonClick();
                        }else{
                            Toast.makeText(activity,context.getString(R.string.sertimdialo_wentwrong),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripStatusModel> call, Throwable t) {
                    if(progress.isShowing()){
                        progress.dismiss();
                    }
                    Toast.makeText(activity,context.getString(R.string.sertimdialo_wentwrong),Toast.LENGTH_SHORT).show();

                }
            });

        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Later binds and clicks read this field, so a new activity takes effect for Glide, dialogs
     * and preferences from then on.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Caches the row's views by id once per inflated view; address_name, address_phone, pintext
     * and address are the inputs read by the save listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView price;
        TextView time;
        TextView status;
        TextView payid;
        ImageView order_img;
        LinearLayout item_box,address_lay,vehicle_lay;
        TextView vehiclename,addresss;
        Button add_address,save_address;
        TextView address_name,address_phone,pintext,address;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.itemtitle);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);
            item_box = itemView.findViewById(R.id.history_box);
            time = itemView.findViewById(R.id.time);
            payid = itemView.findViewById(R.id.payid);
            order_img = itemView.findViewById(R.id.order_img);
            address_lay = itemView.findViewById(R.id.address_lay);
            vehicle_lay = itemView.findViewById(R.id.vehicle_lay);
            addresss = itemView.findViewById(R.id.addresss);
            vehiclename = itemView.findViewById(R.id.vehiclename);
            add_address = itemView.findViewById(R.id.add_address);
            save_address = itemView.findViewById(R.id.save_address);
            address_name = itemView.findViewById(R.id.address_name);
            address_phone = itemView.findViewById(R.id.address_phone);
            pintext = itemView.findViewById(R.id.pintext);
            address = itemView.findViewById(R.id.address);
        }
    }
    /**
     * Turns Unix seconds into text: a difference under 604800 s gives days, hours, minutes or
     * seconds "ago", up to 2629743 s gives whole weeks, and anything older a "dd MMM yyyy " date.
     * A time in the future gives a negative difference, which passes every unit check and ends as
     * "Just now".
     */
    private String getLastseen(int time){
        String lastSeendate;
        long currentTime = System.currentTimeMillis()/1000;
        long lastSeen = (currentTime - time);
        if(lastSeen<2629743){
            boolean justNow = false;
            StringBuilder timeAgo = new StringBuilder();
            if(lastSeen<604800){
                int days = 0;
                int hrs = 0;
                int mins = 0;
                // Hours appear only under two days, minutes only with no days and under 7 hours,
                // seconds only with no days or hours and under 7 minutes. Example: 90061 s gives
                // "1 day ", the remainder 3661 gives "1 hr ", minutes and seconds are skipped, so
                // "1 day 1 hr ago".
                if(lastSeen>=86400){
                    days = (int)(lastSeen/86400);
                    if(days>1) {
                        timeAgo.append(days).append(" days ");
                    }
                    else{
                        timeAgo.append(days).append(" day ");
                    }
                    lastSeen = lastSeen%86400;
                }

                if((lastSeen>=3600)&&days<2){
                    hrs = (int) (lastSeen/3600);
                    timeAgo.append(hrs).append(" hr ");
                    lastSeen = lastSeen%3600;
                }
                if(lastSeen>=60&&hrs<7&&days==0){
                    mins = (int) (lastSeen/60);
                    timeAgo.append(mins).append(" min ");
                    lastSeen = lastSeen%60;
                }
                // Example: 125 s gives "2 min 5 sec ago"; 120 s gives "2 min 0 sec ago" because
                // mins is nonzero; 0 s gives "Just now".
                if(lastSeen<=59&&mins<7&&hrs==0&&days==0){
                    if(lastSeen>0||mins!=0) {
                        timeAgo.append(lastSeen).append(" sec ");
                    }else{
                        // no time has passed at all
                        justNow = true;
                    }
                }
                timeAgo.append("ago");
                if(!justNow){
                    lastSeendate = timeAgo.toString();
                }else {
                    lastSeendate = "Just now";
                }
            }

            else{
                // Here lastSeen is 604800 to 2629742, so weeks is 1 to 4; 1300000 s gives 2 and "2
                // weeks ago".
                int weeks = (int) (lastSeen/604800);
                if(weeks>1) {
                    timeAgo.append(weeks).append(" weeks ago");
                }
                else{
                    timeAgo.append(weeks).append(" week ago");
                }
                lastSeendate = timeAgo.toString();
            }
        }
        else {
            // Multiplying by 1000L widens to long, since int seconds times 1000 would overflow.
            // The date uses the default locale and time zone and keeps the trailing space.
            Date date = new Date(time*1000L);
            SimpleDateFormat jdf = new SimpleDateFormat("dd MMM yyyy ");
            String java_date = jdf.format(date);
            lastSeendate = java_date;
        }

        return lastSeendate;
    }
    /**
     * Worker task that POSTs the JSON body and, on HTTP 200, hands the response text to
     * handleResult on the UI thread. It must be constructed on the UI thread because the
     * constructor builds and shows a progress dialog.
     */
    public class getAddresses implements Runnable {
        private final Activity activity;
        private final Context context;
        private final String murl;
        private final AlertDialog dialog;
        private JSONObject postData;
        public getAddresses(Map<String, String> postData, Activity activity, Context context, String murl) {
            // A null map leaves postData null, and run then sends no body.
            if (postData != null)
                this.postData = new JSONObject(postData);
            this.activity = activity;
            this.context = context;
            this.murl = murl;
            View v = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder alertProgress = new AlertDialog.Builder(activity);
            alertProgress.setView(v);
            dialog = alertProgress.create();
            String message = context.getString(R.string.newvehfrg_loading);
            dialog.setMessage(message);
            dialog.show();
        }

        @Override
        public void run() {
            try {
                URL url = new URL(murl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // token is the outer adapter field, set by the click handler before this task was
                // created.
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                conn.connect();
                int HttpResult = conn.getResponseCode();

                // Any other status code is dropped: the dialog is dismissed in finally and no
                // address dialog opens.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String result = sb.toString();
                    // Toasts and dialogs in handleResult need the UI thread.
                    activity.runOnUiThread(() -> handleResult(result));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("LOggerhbah", String.valueOf(e));
            } finally {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Parses the address list and ends by opening a full-screen AddressDialog in every case,
         * including after the error toast, showing whatever addresslist holds then.
         */
        private void handleResult(String result) {

            Log.e("LOggerhbah", " " + result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result == null)
                Toast.makeText(context,context.getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_SHORT).show();
            else if (result.isEmpty())
                Toast.makeText(context,context.getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_SHORT).show();

            else {
                try {
                    JSONObject jsondata2 = new JSONObject(result);
                    // Requires status equal to the string "success"; entries of data.output become
                    // address_model objects, with absent keys read as empty strings and isdefault
                    // as 0. A missing data object throws inside the try and the list stays as it
                    // was.
                    if (Objects.equals(jsondata2.opt("status"), "success")) {
                        JSONArray jsondata =jsondata2.optJSONObject("data").optJSONArray("output");
                        if (jsondata != null && jsondata.length() > 0) {

                            // Replaced only when the array is non-empty; otherwise the empty list
                            // set on click is shown.
                            addresslist = new ArrayList<>();

                            for (int i = 0; i < jsondata.length(); i++) {
                                address_model ml = new address_model();

                                JSONObject jsonObject = jsondata.optJSONObject(i);

                                String idd = jsonObject.optString("_id");
                                ml.setId(idd);
                                String name = jsonObject.optString("name");
                                ml.setName(name);
                                String phone = jsonObject.optString("phone");
                                ml.setPhone(phone);
                                String email = jsonObject.optString("email");

                                ml.setEmail(email);
                                String house = jsonObject.optString("house");
                                ml.setHouse(house);
                                String area = jsonObject.optString("area");
                                ml.setArea(area);
                                String city = jsonObject.optString("city");
                                ml.setCity(city);
                                String state = jsonObject.optString("state");
                                ml.setState(state);
                                String pin = jsonObject.optString("pin");
                                ml.setPin(pin);
                                String country = jsonObject.optString("country");
                                ml.setCountry(country);
                                String landmark = jsonObject.optString("landmark");
                                ml.setLandmark(landmark);
                                int isdef = jsonObject.optInt("isdefault");
                                ml.setIsdefault(isdef);

                                addresslist.add(ml);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Opened with the tag "main"; after show its window is widened to full screen with a
            // transparent background.
            AddressDialog dialog = new AddressDialog(activity,addresslist,"main");
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawableResource(R.color.mytransparent);
            dialog.setOnDismissListener((DialogInterface::dismiss));

        }
    }

}
