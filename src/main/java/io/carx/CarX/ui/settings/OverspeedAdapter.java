/*
 * Shows one row per vehicle with its name, number, speed limit, overspeed alert switch and a
 * picture chosen from its type, and sends the user's changes to a server. The constructor reads
 * the credentials and the cached vehicle list from shared preferences. Binding uses that list to
 * grey out and disable rows whose vehicle is suspended or whose amc status is expired. Pressing
 * the set button or the switch builds a map and hands a SetSpeed or SetNotifiactionState runnable
 * to a new single-thread executor. Each runnable posts JSON with the auth token, then reports the
 * outcome on the UI thread with a toast and makes its control clickable again.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class OverspeedAdapter extends RecyclerView.Adapter<OverspeedAdapter.MyViewHolder> {
    Context context;
    ArrayList<overspeed_model> arrayList;
    /**
     * Vehicles parsed from the "myvehicles" preference; null when that preference is missing,
     * which skips the disable pass in binding.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * Used to read preferences, resolve the server base URL string and post results back with
     * runOnUiThread.
     */
    private Activity activity;
    String email;
    /**
     * Sent as the authorization header by both request runnables; empty when no token is stored.
     */
    String token;
    /**
     * Sent in every request body under the "acckey" key.
     */
    String acckey;



    /**
     * The activity must be non-null because preferences are read from it straight away; the row
     * list is kept as given, not copied.
     */
    public OverspeedAdapter(Context context, ArrayList<overspeed_model> arrayList, Activity activity) {

        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
        Type type;

        //SharedPref...
        SharedPreferences sp = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // With the empty default, Gson returns null instead of throwing, so allvehicles ends up
        // null.
        String jsonString = sp.getString("myvehicles", "");
        email =  sp.getString("UserEmail","null");
        token =  sp.getString("AuthToken","");
        acckey =  sp.getString("acckey","");
        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // vehicledetails_output_model objects instead of maps.
        type = new TypeToken<ArrayList<vehicledetails_output_model>>() {
        }.getType();
        allvehicles = gson.fromJson(jsonString, type);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root layout params are dropped; the next line sets
        // full width and wrapped height.
        View v = LayoutInflater.from(context).inflate(R.layout.overspeed_list_item, null,false);
        v.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        overspeed_model mylist = arrayList.get(position);

        // A null entry leaves whatever a recycled row showed before in place.
        if(mylist!=null) {
            holder.vname.setText(String.format("%s", mylist.getName()));
            holder.vnumber.setText(String.format("%s", mylist.getVehicle()));

            // A null limit clears the field so a recycled row doesn't keep another vehicle's
            // value.
            if(mylist.getSpeedLimit()!=null){
                holder.speedlimit.setText(String.format("%s", mylist.getSpeedLimit()));
            }
            else{
                holder.speedlimit.setText("");
            }

            // Only the exact string "1" turns the switch on; null, "0" or anything else turns it
            // off.
            if((mylist.getSpeedNotif()!=null) && (mylist.getSpeedNotif().equals("1")))
            {
                holder.notificationswitch.setChecked(true);
            }
            else{
                holder.notificationswitch.setChecked(false);
            }

            //List Image
            String type;

            // Lower-casing with Locale.ROOT lets "Truck" and "TRUCK" both match the cases below; a
            // null type falls back to the car picture.
            if (mylist.getVtype() != null) {
                type = mylist.getVtype().toLowerCase(Locale.ROOT);
            } else {
                type ="car";
            }

            switch (type)
            {
                case "car":
                    holder.vtype.setImageResource(R.mipmap.carimg);
                    break;
                case "tractor":
                    holder.vtype.setImageResource(R.mipmap.ic_tractor);
                    break;
                case "bus":
                    holder.vtype.setImageResource(R.mipmap.busimg);
                    break;
                case "bike":
                    holder.vtype.setImageResource(R.mipmap.bikeimg);
                    break;
                case "truck":
                    holder.vtype.setImageResource(R.mipmap.truckimg);
                    break;
                case "ambulance":
                    holder.vtype.setImageResource(R.mipmap.ambulanceimg);
                    break;
                // Unknown types, such as "van", also show the car picture.
                default:
                    holder.vtype.setImageResource(R.mipmap.carimg);
            }
        }

        // Every row is reset to enabled and opaque first, because a recycled row may have been
        // disabled for a different vehicle.
        holder.item_box.setEnabled(true);
        holder.notificationswitch.setEnabled(true);
        holder.speedlimit.setEnabled(true);
        holder.speedsetbtn.setEnabled(true);
        holder.item_box.setAlpha(1f);
        // Car ids are compared as text: the cached id goes through String.valueOf and is matched
        // against the row's id, so 42 matches "42". A match with status "suspended" or amc status
        // "expired" disables the row and fades it to half opacity.
        if(allvehicles!=null) {
            //Loop Updated list
            for (vehicledetails_output_model value : allvehicles) {
                //Set disabled of amc expired and Suspended
                if((String.valueOf(value.getCarId()).equals(mylist.getCarId()))
                        && ((value.getStatus().equals("suspended") || (value.getAmc_status().equals("expired")))))
                {
                    holder.item_box.setEnabled(false);
                    holder.item_box.setClickable(false);
                    holder.notificationswitch.setEnabled(false);
                    holder.speedlimit.setEnabled(false);
                    holder.speedsetbtn.setEnabled(false);
                    holder.item_box.setAlpha(0.5f);
                }
            }
        }



        // Send the speed limit if it is at least 20
        holder.speedsetbtn.setOnClickListener(view -> {
            // Turning off clickability and halving alpha act as a busy state until handleResult
            // restores them.
            holder.speedsetbtn.setClickable(false);
            holder.speedsetbtn.setAlpha(0.5f);
            // parseSpeed gives -1 for non-numbers, so "abc" and "15" both fail the check while
            // "20" and "120" pass; the trimmed text, not the parsed int, is what gets sent.
            String speed = holder.speedlimit.getText().toString().trim();
            if(!(speed.equals(""))&&(parseSpeed(speed)>=20)) {
                // The endpoint is the base from the ip string resource followed by
                // "setspeedlimit2".
                final String url = activity.getString(R.string.ip)+"setspeedlimit2";
                Map<String, String> postData = new HashMap<>();
                postData.put ("acckey", acckey);
                postData.put("carId", mylist.getCarId());
                postData.put("limit", speed);
                // Each press creates a fresh single-thread executor that runs just this one
                // request.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.execute(new SetSpeed(postData,holder.speedsetbtn,url));
            }
            else
            {
                // Rejected input puts an error on the field and returns the button to its idle
                // look straight away, since no request will do it.
                holder.speedlimit.setError(context.getString(R.string.overspeedadp_below20));
                holder.speedsetbtn.setClickable(true);
                holder.speedsetbtn.setAlpha(1f);
            }
        });

        // Send the overspeed notification state
        holder.notificationswitch.setOnClickListener(v -> {
              holder.notificationswitch.setClickable(false);
            holder.notificationswitch.setAlpha(0.5f);
            // By the time the click listener runs, the switch has already toggled, so isChecked
            // gives the new state to send.
            final String state = holder.notificationswitch.isChecked()?"1":"0";
            final String url = activity.getString(R.string.ip)+"setspeedalert2";
            Map<String, String> postData = new HashMap<>();
            postData.put ("acckey", acckey);
            postData.put("carId", mylist.getCarId());
            postData.put("state", state);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new SetNotifiactionState(postData,token,context,holder.notificationswitch,url));
        });

    }

    /**
     * Posts the alert state on a worker thread and shows the outcome on the UI thread through the
     * adapter's activity.
     */
    public class SetNotifiactionState implements Runnable {

        private final Context context;
        private final Map<String, String> postData;
        private final String token;
        private final String baseurl;
        private final SwitchCompat notifictionswitch;


        public SetNotifiactionState(Map<String, String> postData, String token,
                                    Context context, SwitchCompat notification_switch, String baseurl)
        {
            this.context = context;
            // The map is copied, so later changes by the caller don't alter the body that is sent.
            this.postData = new HashMap<>(postData);
            this.notifictionswitch =notification_switch;
            this.token = token;
            this.baseurl = baseurl;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(baseurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                // The body is written and flushed before the response is read; getInputStream
                // throws IOException for HTTP error codes such as 500, which takes the catch path.
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(new JSONObject(postData).toString());
                writer.flush();
                conn.connect();
                InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                BufferedReader bufferReader = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which is enough for a single JSON object.
                while ((line = bufferReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                activity.runOnUiThread(() -> {
                    handleResult(result);
                });
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    // On failure the switch is put back: if "1" was sent it unchecks, otherwise it
                    // checks, undoing the user's toggle.
                    notifictionswitch.setChecked(!"1".equals(postData.get("state")));
                    handleResult(null);
                });
            }

        }

        /**
         * Only a JSON object whose "status" equals the string "success" counts as success; a
         * non-JSON body, a missing status or an empty reply all show the failure toast.
         */
        private void handleResult(String result) {

            if(result!=null&&!result.equals(""))
            {
                try {
                    Log.e("lololo",result);
                    JSONObject obj = new JSONObject(result);
                    if (Objects.equals(obj.opt("status"), "success")) {
                        Log.e("nKKKKna","success");
                        Toast.makeText(context,context.getString(R.string.overspeedadp_reqsuccess), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Log.e("nKKKKna","failure");
                        Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("nKKKKna","exception");
                    Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Log.e("nKKKKna","empty result");
                Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
            }
            // Reached on every path, so the switch always becomes clickable and opaque again.
            notifictionswitch.setClickable(true);
            notifictionswitch.setAlpha(1f);

        }
    }
    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, null entries included.
        return arrayList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding doesn't search the
     * layout each time.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_box;
        CircularImageView vtype;
        TextView vname;
        TextView vnumber;
        EditText speedlimit;
        Button speedsetbtn;
        SwitchCompat notificationswitch;


        public MyViewHolder(View itemView) {
            super(itemView);
            item_box = itemView.findViewById(R.id.overspeed_box);
            vtype = itemView.findViewById(R.id.vtype);
            vname = itemView.findViewById(R.id.vehicle_name);
            vnumber = itemView.findViewById(R.id.vehicle_number);
            speedlimit =itemView.findViewById(R.id.speedlimit);
            speedsetbtn = itemView.findViewById(R.id.speedlimitsetbtn);
            notificationswitch = itemView.findViewById(R.id.notification_switch);
        }
    }
    /**
     * Reads token, context and activity from the enclosing adapter when it runs, not when it is
     * built.
     */
    public class SetSpeed implements Runnable {
        private final String baseurl;
        JSONObject postData;
        Button speedsetbtn;

        public SetSpeed(Map<String, String> postData,Button speedsetbtn,
                        String baseurl) {
            this.baseurl = baseurl;
            this.speedsetbtn = speedsetbtn;
            // A null map leaves postData null, and run then sends the POST with no body.
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        public void run() {
            try {
                URL url = new URL(baseurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                conn.connect();
                InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                BufferedReader bufferReader = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                activity.runOnUiThread(() -> {
                    handleResult(result);
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Network failures go through the same handler with null, so the failure toast
                // shows and the button is released.
                activity.runOnUiThread(() -> handleResult(null));
            }

        }

        /**
         * Runs on the UI thread and decides success the same way as the alert handler: "status"
         * must equal "success".
         */
        private void handleResult(String result) {

            if(result!=null&&!result.equals(""))
            {
                Log.e("nKKKKna",result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (Objects.equals(obj.opt("status"), "success")) {
                        Toast.makeText(context,context.getString(R.string.overspeedadp_reqsuccess), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(context,context.getString(R.string.immob_reqfail), Toast.LENGTH_SHORT).show();
            }
            // The null check lets a SetSpeed built without a button still finish without throwing.
            if(speedsetbtn!=null) {
                speedsetbtn.setClickable(true);
                speedsetbtn.setAlpha(1f);
            }

        }
    }

    /**
     * Returns -1 for anything Integer.parseInt rejects, such as "20.5" or values beyond int range,
     * which the caller's check for at least 20 then refuses.
     */
    private static int parseSpeed(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Later requests read the URL resource and post results through the new activity, including
     * runnables still running when it is replaced.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
