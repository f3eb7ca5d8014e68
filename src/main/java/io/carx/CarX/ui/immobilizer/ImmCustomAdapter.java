/*
 * Shows one row per vehicle with its engine-lock (relay) state and handles the three row actions:
 * switching the lock on, switching it off after a confirmation dialog, and buying the relay
 * through the payment screen. A switch runs in a fixed order. showDialog opens a blocking progress
 * dialog, and the row's model is updated at once. setStatus posts the request to the server, and
 * on a "success" reply it schedules checkImmobiStatus 8 seconds later. That check dismisses the
 * dialog and, if the device did not confirm, puts the row's old status back. The fields dialog,
 * clickedPosition and client are shared by these steps, and each new switch overwrites them.
 */
package io.carx.CarX.ui.immobilizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.immobilizerDialog;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from arrayList. The allvehicles list decides whether a row's vehicle is suspended,
 * which greys the row out and turns off its actions.
 */
public class ImmCustomAdapter extends RecyclerView.Adapter<ImmCustomAdapter.MyViewHolder> {


    Context context;
    ArrayList<ImmOutputModel> arrayList;
    /**
     * Row index of the most recent switch. checkImmobiStatus reads it when it has to put a status
     * back, since that callback is not given a position.
     */
    int clickedPosition;

    ProgressBar progressBar;
    /**
     * Progress dialog built by showDialog. It stays open across both network calls and is
     * dismissed by whichever callback ends the flow.
     */
    AlertDialog dialog;
    private Activity activity;
    ArrayList<vehicledetails_output_model> allvehicles;
    private storepage_output_model pos;
    /**
     * Recomputed for every row in onBindViewHolder, so it only holds the value for the row bound
     * most recently.
     */
    private boolean isactive;
    /**
     * Relay price, shown in the buy button text and used as the cart amount.
     */
    private int price;

    public ImmCustomAdapter(Context context, ArrayList<ImmOutputModel> arrayList, Activity activity, ArrayList<vehicledetails_output_model> allvehicles, int price) {
        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
        this.allvehicles = allvehicles;
        this.price = price;

    }

    /**
     * Highest position animated so far. It starts at -1 so that position 0 also slides in.
     */
    private int lastPosition = -1;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the layout root's params, so full-width/wrap-content
        // params are set explicitly on the next lines.
        View view = LayoutInflater.from(context).inflate(R.layout.immobilizer_list_view, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        setAnimation(holder.itemView, position);

        holder.mobile.setText(String.format("%s", arrayList.get(position).getCarId()));
        holder.vehicle.setText(String.format("%s", arrayList.get(position).getVehicle()));
        // Looks up this row's car in allvehicles; a suspended or unmatched car makes the row
        // inactive below.
        isactive=isVehicleActive(String.valueOf(arrayList.get(position).getCarId()));
        // A row with a relay shows the ON/OFF toggle; a row without one shows the purchase button
        // and a fixed "ON" label instead.
        if(arrayList.get(position).getRelayStatus()){
            holder.status.setText(String.format("%s", arrayList.get(position).getStatus()));
            holder.buy.setVisibility(View.GONE);
            // Only the exact status "Inactive" shows OFF; any other value, including null, falls
            // through to the ON branch.
            if (arrayList.get(position).getStatus() != null && arrayList.get(position).getStatus().equals("Inactive")) {
                holder.status.setText("OFF");
                holder.statusonicon.setVisibility(View.GONE);
                holder.statusofficon.setVisibility(View.VISIBLE);
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.red_300));
                holder.deactivate.setVisibility(View.GONE);
                holder.activate.setVisibility(View.VISIBLE);
            } else {
                holder.status.setText("ON");
                holder.statusonicon.setVisibility(View.VISIBLE);
                holder.statusofficon.setVisibility(View.GONE);
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.green_100));

                holder.deactivate.setVisibility(View.VISIBLE);
                holder.activate.setVisibility(View.GONE);
            }
        }else {
            // With price 499 the button reads "Activate Engine Lock ", then the R.string.Rs text,
            // then "499".
            holder.buy.setText("Activate Engine Lock "+activity.getString(R.string.Rs)+price);
            holder.status.setText(String.format("%s","ON"));
            holder.statusonicon.setVisibility(View.VISIBLE);
            holder.statusofficon.setVisibility(View.GONE);
            holder.deactivate.setVisibility(View.GONE);
            holder.activate.setVisibility(View.GONE);
            holder.buy.setVisibility(View.VISIBLE);
            holder.buyRelay.setVisibility(View.GONE);
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.orange_100));
        }
        // Listeners are set again on every bind because holders are recycled. The inactive branch
        // clears them so a reused holder keeps no actions from an earlier row.
        if(isactive) {
            holder.contentlay.setAlpha(1);
            // Removes the suspended-vehicle toast that a recycled holder may still carry on its
            // content area.
            holder.contentlay.setOnClickListener(null);
            holder.activate.setOnClickListener(view -> {
                // The model is set to "Active" before the server answers. checkImmobiStatus sets
                // it back through clickedPosition if the device does not confirm.
                clickedPosition = position;
                showDialog(true);
                arrayList.get(position).setStatus("Active");
                setStatus(true, arrayList.get(position).getCarId(), arrayList.get(position).getVehicle());
                notifyItemChanged(position);
            });

            holder.buy.setOnClickListener(view -> {

                // The saved vehicle list is read from preferences as a JSON array. It is searched
                // by carId so the cart carries the full vehicle object.
                SharedPreferences pref = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                String vehicleselected = pref.getString("myvehicles", "");

                int carid=arrayList.get(position).getCarId();
                Gson gson = new Gson();
                ArrayList<vehicledetails_output_model> vehiclelist = gson.fromJson(vehicleselected, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                }.getType());

                // Builds a one-time "relay" product whose amount is the adapter's price. The
                // payment screen receives it.
                model_cart obj = new model_cart();
                storepage_output_model pro = new storepage_output_model();

                    pro.setName("Relay Activation");
                    pro.setPaymentType("onetime");
                    obj.setAmount(price);
                    pro.setType("relay");
                    pro.setImagesrc("https://media.example/uploads/index.jpeg");
                    obj.setProduct(pro);

                // Stops at the first vehicle with the same carId. If none matches, the cart is
                // sent without a vehicle.
                for (vehicledetails_output_model veh : vehiclelist)
                {
                    if (veh.getCarId() == carid) {
                        obj.setVehicle(veh);
                        break;
                    }
                }

                // The cart travels as JSON in the "data" extra of the payment activity's intent.
                Intent i = new Intent(activity, Payment_gateway.class);
                String jsonStr = gson.toJson(obj);
                Log.e("sssss", "onClick: "+jsonStr );
                i.putExtra("data", jsonStr);
                activity.startActivity(i);

            });

            holder.deactivate.setOnClickListener(view -> {
                // Only the dialog's activebtn starts the switch-off. Closing the dialog any other
                // way leaves the lock unchanged.
                immobilizerDialog mCDD = new immobilizerDialog(activity, arrayList.get(position));

                mCDD.show();


                mCDD.activebtn.setOnClickListener(v1 -> {
                    clickedPosition = position;
                    showDialog(false);
                    // setStatus only enqueues the request, so updating the model to "Inactive"
                    // right after it still runs before any server reply.
                    setStatus(false, arrayList.get(position).getCarId(), arrayList.get(position).getVehicle());
                    arrayList.get(position).setStatus("Inactive");
                    mCDD.dismiss();
                    notifyItemChanged(position);
                });
            });
        }
        else{
            holder.contentlay.setAlpha((float) 0.5);
            holder.activate.setOnClickListener(null);
            holder.deactivate.setOnClickListener(null);
            holder.buy.setOnClickListener(null);
            holder.contentlay.setOnClickListener(view -> {
                Toast.makeText(context, activity.getString(R.string.immob_vehsusptoast), Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Compares car ids as strings. The result is true when a vehicle with that id has a status
     * other than "suspended". With a null list every row is treated as inactive.
     */
    private boolean isVehicleActive(String carid) {
        boolean isActive=false;
        if(allvehicles!=null){
            for(vehicledetails_output_model ll : allvehicles)
                if(String.valueOf(ll.getCarId()).equals(carid)) {
                    // Example: for carId 12, status "active" yields true; status "suspended"
                    // leaves it false. getStatus() must not be null for a matching vehicle.
                    if (!ll.getStatus().equals("suspended")) {
                        isActive=true;
                }
            }
        }
            return isActive;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up all child views once per holder so that binding only sets their values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView vehicle, mobile, timertext, status,buyRelay;
        Button activate, deactivate,buy;
        ImageView statusonicon, statusofficon, iconphone, icongps;
        LinearLayout contentlay,label;

        Context context;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            vehicle = itemView.findViewById(R.id.vehicleno);
            mobile = itemView.findViewById(R.id.phone);
            timertext = itemView.findViewById(R.id.timetext);
            status = itemView.findViewById(R.id.statustext);

            activate = itemView.findViewById(R.id.actvatebtn);
            deactivate = itemView.findViewById(R.id.deactivatebtn);
            statusonicon = itemView.findViewById(R.id.statusonicon);
            statusofficon = itemView.findViewById(R.id.statusofficon);
            iconphone = itemView.findViewById(R.id.iconphone);
            icongps = itemView.findViewById(R.id.icongps);
            label=itemView.findViewById(R.id.label);
            context = itemView.getContext();
            buy = itemView.findViewById(R.id.buybtn);
            buyRelay= itemView.findViewById(R.id.buyRelay);
            contentlay = itemView.findViewById(R.id.content_lay);


        }
    }

    public Activity getActivity() {
        return activity;

    }

    /**
     * Swaps the activity used for string lookups, dialogs, the payment intent and the UI-thread
     * posts from network callbacks.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runnable that POSTs the given map as JSON to url with HttpURLConnection, then hands the
     * reply text to onPostExecute on the activity's UI thread.
     */
    public class SetStatusTask implements Runnable {
        private final String url;
        private final Context context;
        private JSONObject postData;
        private boolean state;

        /**
         * state is stored only when postData is non-null; otherwise it keeps its default of false.
         */
        public SetStatusTask(Map<String, String> postData, String url, boolean state, Context context) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.state = state;
            }


            this.url = url;
            this.context = context;
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String param) {
            String response = null;

            try {
                URL url = new URL(param);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The body is written before connect(). Only an HTTP 200 reply is read, and any
                // other code or exception leaves response null.
                if (postData != null) {
                    OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream());
                    os.write(postData.toString());
                    os.flush();
                }
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String finalResponse = response;
            final boolean finalisact = state;
            // Copies the values into final locals so the lambda can capture them when it switches
            // to the UI thread.
            activity.runOnUiThread(() -> onPostExecute(finalResponse, finalisact));
        }

        private void onPostExecute(String result, boolean isact) {
            // A null or empty reply skips JSON parsing and shows a toast chosen only by isact.
            if (result != null && !result.isEmpty()) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String remark = jsonObject.optString("message");
                    // A non-"success" status, or a missing one, which optString returns as "",
                    // gives the request-failed toast.
                    if (status.equals("success")) {

                        if (isact) {
                            Toast.makeText(context, activity.getString(R.string.immob_trnonfveh), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, activity.getString(R.string.immob_trnoffveh), Toast.LENGTH_LONG).show();
                        }

                    } else {

                        Toast.makeText(context, activity.getString(R.string.immob_reqfail), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (isact)
                    Toast.makeText(context, activity.getString(R.string.immob_deactivated), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, activity.getString(R.string.immob_activated), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * up true asks for "Active", false for "Inactive". The server is sent carId and state as a
     * form body.
     */
    public void setStatus(boolean up, int carid, String vehicle) {
        boolean setstatus = up;

        String state;
        if (setstatus) {
            state = "Active";
        } else {
            state = "Inactive";
        }
        // A new client with 30-second connect, write and read timeouts is built on every call and
        // stored in the shared client field.
        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        RequestBody formBody = new FormBody.Builder().add("carId", String.valueOf(carid)).add("state", state).build();
        // The endpoint is built from the web_ip string resource plus a fixed API path.
        Request request = new Request.Builder().url(activity.getString(R.string.web_ip) +  "api/sendSMStoDeviceForImmobilizerOnOff").post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
        String finalState = state;
        // enqueue runs the callbacks on an OkHttp background thread, so every dialog and toast
        // change is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the background thread before switching threads, because
                    // the response stream must not be read from the UI thread.
                    final String result = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty body ends the flow at once. The dialog is dismissed and a
                            // toast chosen by setstatus is shown, with no follow-up check.
                            if (result.isEmpty()) {
                                dialog.dismiss();
                                if (setstatus) {
                                    Toast.makeText(context, activity.getString(R.string.immob_deactivated), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, activity.getString(R.string.immob_activated), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String status = jsonObject.getString("status");

                                    // On "success" the dialog stays open. checkImmobiStatus, run
                                    // from a new single-thread scheduler, dismisses it later.
                                    if (status.equals("success")) {
                                        // give the device time to answer the SMS before reading its state
                                        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
                                        executor.schedule(new Runnable() {
                                            @Override
                                            public void run() {

                                                checkImmobiStatus(carid, finalState, setstatus);

                                            }
                                        },8, TimeUnit.SECONDS);
                                    } else {
                                        // Any other status ends the flow here without a status
                                        // check. The model keeps the value set when the button was
                                        // tapped.
                                        dialog.dismiss();
                                        Toast.makeText(context, activity.getString(R.string.immob_reqfail), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    });

                } else {
                    // A non-2xx HTTP code ends the flow with a fixed device-off/low-battery
                    // message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(context, "Request unsuccessful due to the device being off or low on battery.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });


    }

    /**
     * Only positions above lastPosition slide in. Example: after rows 0–4 have appeared, scrolling
     * back to row 2 does not animate it again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    private OkHttpClient client;

    /**
     * changeState is the opposite of the requested switch and is used to put the row back when the
     * device does not confirm. Example: switching on sends state "Active", and on failure the row
     * becomes "Inactive".
     */
    public void checkImmobiStatus(int carid, String state, boolean setstatus) {
        String changeState;
        if (setstatus)
            changeState = "Inactive";
        else
            changeState = "Active";

        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        // Sends the requested state, not changeState, so the server checks the device against what
        // was asked.
        RequestBody formBody = new FormBody.Builder().add("carId", String.valueOf(carid)).add("state", state).build();
        Request request = new Request.Builder().url(activity.getString(R.string.web_ip) + "api/readSmsForImmobiOnOffStatus").post(formBody).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
        String finalChangeState = changeState;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    final String result = response.body().string();
                    try {
                        // getString throws if "status" or "remarks" is missing. The catch then
                        // only dismisses the dialog, and the row keeps its updated status.
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String remarks = jsonObject.getString("remarks");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the row keeps the status set when the button was
                                // tapped, and the server's remarks are shown.
                                if (status.equals("success")) {

                                    dialog.dismiss();
                                    Toast.makeText(context, remarks, Toast.LENGTH_SHORT).show();


                                } else {
                                    // clickedPosition points at the last row switched, so the
                                    // reverted row is that one even if another row was bound
                                    // since.
                                    arrayList.get(clickedPosition).setStatus(finalChangeState);
                                    notifyItemChanged(clickedPosition);
                                    dialog.dismiss();
                                    Toast.makeText(context, remarks, Toast.LENGTH_SHORT).show();

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-2xx reply also puts the row back before the device-off message
                            // is shown.
                            arrayList.get(clickedPosition).setStatus(finalChangeState);
                            notifyItemChanged(clickedPosition);
                            dialog.dismiss();
                            Toast.makeText(context, "Request unsuccessful due to the device being off or low on battery.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    //progressbar
    private void showDialog(boolean status) {
        // Each call builds a new non-cancelable dialog and replaces the dialog field, so the user
        // cannot close it while the request and the delayed check run.
        View view = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        progressBar = view.findViewById(R.id.progressBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view).setCancelable(false);
        dialog = builder.create();
        if (status) {

            dialog.setMessage("Please wait turning ON your vehicle");
        }
        else
            dialog.setMessage("Please wait turning OFF your vehicle");

        dialog.show();
    }

}
