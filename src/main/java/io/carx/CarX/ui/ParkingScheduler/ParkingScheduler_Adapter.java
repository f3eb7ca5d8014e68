/*
 * Binds a list of parking schedules to RecyclerView rows and lets the user pause, resume or delete
 * each one. onBindViewHolder fills a row from a Parkings_model. It turns the schedule's vehicle
 * ids into chips by matching them against the vehicle_model list, and it formats the schedule's
 * times through formatdate. The row buttons change the shared list at once and call actionBtn.
 * actionBtn reads the stored auth token and key, builds the request and hands it to an ActionTask
 * on a background thread. ActionTask posts JSON to the server, then returns to the UI thread to
 * show a toast for the outcome.
 */
package io.carx.CarX.ui.ParkingScheduler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.carx.CarX.R;
import io.carx.CarX.Signin.Signin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingScheduler_Adapter extends RecyclerView.Adapter<ParkingScheduler_Adapter.MyViewHolder> {

    /**
     * Supplies inflation, shared preferences, string resources, toasts and the UI thread for
     * request results.
     */
    Activity activity;
    ArrayList<Parkings_model> arrayList;
    /**
     * Lookup list used only to turn vehicle ids into chip labels; ids with no match here get no
     * chip.
     */
    ArrayList<vehicle_model> vehicle_models;
    /**
     * Set by actionBtn just before it starts an ActionTask, which reads it as the authorization
     * header when the task runs.
     */
    public String token;

    public ParkingScheduler_Adapter(Activity activity, ArrayList<Parkings_model> arrayList, ArrayList<vehicle_model> vehicle_models) {
        this.activity = activity;
        this.arrayList = arrayList;
        this.vehicle_models = vehicle_models;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root's layout params, so explicit params are set to
        // make the row fill the width and wrap its height.
        View view = LayoutInflater.from(activity).inflate(R.layout.parking_scheduler_listview, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Parkings_model model = arrayList.get(position);

        // Loop 0 is a one-off schedule and 1 repeats daily; any other value is treated as weekly,
        // the only case that shows the day row.
        int loop = arrayList.get(position).getLoop();
        holder.parkingid.setText(String.format("%s", arrayList.get(position).getName()));
        if (loop == 0) {
            holder.type_text.setText("NORMAL");
            holder.dayschips.setVisibility(View.GONE);

        } else if (loop == 1) {
            holder.type_text.setText("DAILY");
            holder.dayschips.setVisibility(View.GONE);

        } else {
            holder.type_text.setText("WEEKLY");
            holder.dayschips.setVisibility(View.VISIBLE);

        }
        JSONArray days = arrayList.get(position).getDays();
        // Recycled holders keep colors from earlier rows, so every day label is reset to the
        // layout's original color before this schedule's days are marked black.
        for (TextView d : new TextView[]{holder.d_sun, holder.d_mon, holder.d_tue, holder.d_wed, holder.d_thu, holder.d_fri, holder.d_sat}) d.setTextColor(holder.dayDefault);
        if (days != null) {
            try {
                for (int i = 0; i < days.length(); i++) {
                    // Only exact upper-case three-letter codes match; any other entry marks no
                    // day.
                    if (days.get(i).equals("SUN")) holder.d_sun.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("MON")) holder.d_mon.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("TUE")) holder.d_tue.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("WED")) holder.d_wed.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("THU")) holder.d_thu.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("FRI")) holder.d_fri.setTextColor(Color.BLACK);
                    else if (days.get(i).equals("SAT")) holder.d_sat.setTextColor(Color.BLACK);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        // The same loop value decides whether the times are read as absolute timestamps or as
        // seconds into the day.
        String start = formatdate(arrayList.get(position).getStarttime(), loop);
        String end=formatdate(arrayList.get(position).getEndtime(),loop);
        holder.time.setText(start + "  to  " + end);

        // Active 0 means paused, so the row is tinted orange and offers resume; any other value
        // tints it green and offers pause.
        if (model.getActive() == 0) {
            holder.label.setBackgroundColor(Color.parseColor("#FFCC80"));
            holder.btnpause.setVisibility(View.GONE);
            holder.btnunpause.setVisibility(View.VISIBLE);
        } else {
            holder.label.setBackgroundColor(Color.parseColor("#A5D6A7"));
            holder.btnpause.setVisibility(View.VISIBLE);
            holder.btnunpause.setVisibility(View.GONE);
        }
        //chips for the vehicles of this schedule
        final JSONArray array = arrayList.get(position).getVehicles();
        // Clears chips left by a previous binding of this recycled holder.
        holder.vehicle_chip.removeAllViews();
        if (array != null) {
            try {
                // Each id is compared with every known vehicle, so an id listed twice yields two
                // chips and an unknown id yields none.
                for (int i = 0; i < array.length(); i++) {
                    for (vehicle_model model12 : vehicle_models) {
                        if (model12.getCarId().equals(array.get(i).toString())) {
                            Chip chip = new Chip(activity);
                            chip.setText(model12.getName() + "(" + model12.getVehicle() + ")");
                            holder.vehicle_chip.addView(chip);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        holder.expandvehicles.setOnClickListener(view -> {
            try {
                // The chip group's visibility is the toggle state; the arrow turns to 180 degrees
                // when opening and back to 360 when closing.
                if (holder.vehicle_chip.getVisibility() == View.GONE) {
                    holder.expand_arrow.animate().rotation(180f).setDuration(50);
                    holder.vehicle_chip.setVisibility(View.VISIBLE);
                } else {
                    holder.expand_arrow.animate().rotation(360f).setDuration(50);
                    holder.vehicle_chip.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.d("mmmnjjm", "" + e);
            }
        });


        final String id = model.getId();
        // Pause sends action 1, then marks the row inactive locally at once, without waiting for
        // the server reply.
        holder.btnpause.setOnClickListener(view -> {
            actionBtn(1, id);
            // The row is looked up again by object because earlier deletions may have shifted
            // positions since this one was bound; Parkings_model has no equals override, so
            // indexOf finds this exact object.
            int pos=arrayList.indexOf(model);
            arrayList.get(pos).setActive(0);
            notifyItemChanged(pos);
        });

        holder.btnunpause.setOnClickListener(view -> {
            actionBtn(2, id);
            int pos=arrayList.indexOf(model);
            arrayList.get(pos).setActive(1);
            notifyItemChanged(pos);
        });

        // Sends action 3 and removes the row from the list immediately, animating its removal at
        // the row's current index.
        holder.btndelete.setOnClickListener(view -> {
            Log.e("position",position+" "+ model.getName());
            actionBtn(3, id);
            int pos=arrayList.indexOf(model);
            arrayList.remove(model);
            notifyItemRemoved(pos);
        });

    }

    //format date
    public String formatdate(long rdate, int loop) {
        String is;
        // Day, short month and 12-hour time with AM/PM, using English month and marker text in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM hh:mma", Locale.ENGLISH);

        if (loop == 0) {

            // One-off schedules store seconds since the epoch, while the formatter needs
            // milliseconds.
            long date = rdate * 1000L;
            is=format.format(date);

        } else {
            // Repeating schedules store seconds since midnight. For example, 52200 gives 14 h and
            // 30 min, shown as "2:30PM", 30600 gives "8:30AM" and 43200 "12:00PM".
            int start_hour = (int) (rdate / 3600);
            int start_min = (int) (rdate % 3600 / 60);

            // Hours 0 and 12 both show as 12, so 0 seconds prints "12:00AM" and 3599 prints
            // "12:59AM".
            if (start_hour >= 12) is = String.format(Locale.ENGLISH, "%d:%02dPM", start_hour % 12 == 0 ? 12 : start_hour % 12, start_min);
            else is = String.format(Locale.ENGLISH, "%d:%02dAM", start_hour == 0 ? 12 : start_hour, start_min);
        }
        return is;
    }

    //posting data in the background for action
    public void actionBtn(int i, String id) {

        // Action codes: 1 pauses (active 0), 2 resumes (active 1) and 3 deletes. Delete goes to a
        // different endpoint but still sends active "0".
        int active = 0;
        // Missing preferences fall back to empty strings, which are sent as they are.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("AuthToken", "");
        String key = sharedPreferences.getString("acckey", "");
        String url;
        if (i == 3) {
            url = activity.getString(R.string.ip) + "deleteparkscheduler";
        } else {
            active = i == 2 ? 1 : 0;
            url = activity.getString(R.string.ip) + "editparkscheduler";
        }
        Map<String, String> value = new HashMap<>();
        value.put("acckey", key);
        value.put("id", id);
        value.put("active", String.valueOf(active));
        Runnable task = new ActionTask(value, url);
        // Each call makes its own single-thread executor to run the one request off the UI thread.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(task);

    }

    // opening sign-in page
    public void openSignin() {
        // Starts the sign-in screen on top of the adapter's activity.
        Intent intent = new Intent(activity, Signin.class);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches a row's views once per inflated row, so binding only updates content and listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView parkingid, type_text, d_mon, d_tue, d_wed, d_thu, d_fri, d_sat, d_sun;
        TextView time;
        LinearLayout expandvehicles,dayschips;
        ImageView expand_arrow;
        Context context;
        ChipGroup vehicle_chip;
        Button btnpause, btnunpause, btndelete;
        LinearLayout label;
        ColorStateList dayDefault;

        public MyViewHolder(View view) {
            super(view);
            parkingid = view.findViewById(R.id.parkingid);
            type_text = view.findViewById(R.id.type_text);
            d_sun = view.findViewById(R.id.day_Sun);
            d_mon = view.findViewById(R.id.day_Mon);
            d_tue = view.findViewById(R.id.day_Tue);
            d_wed = view.findViewById(R.id.day_Wed);
            d_thu = view.findViewById(R.id.day_Thu);
            d_fri = view.findViewById(R.id.day_Fri);
            d_sat = view.findViewById(R.id.day_Sat);
            // Captured from the Sunday label before any binding changes it; all seven day labels
            // are reset to this.
            dayDefault = d_sun.getTextColors();
            time = view.findViewById(R.id.time);
            expandvehicles = view.findViewById(R.id.vehiclelistexpand);
            dayschips = view.findViewById(R.id.dayschips);
            btnpause = view.findViewById(R.id.btnpause);
            label = view.findViewById(R.id.label);
            btnunpause = view.findViewById(R.id.btnunpause);
            btndelete = view.findViewById(R.id.btndelete);
            context = view.getContext();
            expand_arrow = view.findViewById(R.id.vechiclelist_arrow);
            vehicle_chip = view.findViewById(R.id.vehiclechips);
        }

    }

    /**
     * Sends one POST with a JSON body and reports the answer as a toast. As an inner class, it
     * reads the adapter's token and activity.
     */
    public class ActionTask implements Runnable {
        JSONObject postData;
        String url;

        /**
         * The map becomes the JSON body; the URL is stored only when a map is given.
         */
        public ActionTask(Map<String, String> postData, String url) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
                this.url=url;
            }
        }

        @Override
        public void run() {
            doInBackground(url);
        }

        private void doInBackground(String urlString) {
            String result = null;
            HttpURLConnection connection;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The stored auth token is sent unchanged as the authorization header.
                connection.setRequestProperty("authorization", token);
                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                connection.connect();
                int httpCode = connection.getResponseCode();

                Log.e("data34", "result: " + httpCode + connection.getResponseMessage());
                // Only a 200 response body is read; any other status or an I/O failure leaves
                // result null.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    result = stringBuffer.toString();
                    Log.e("data34", "result: " + result);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            final String finalResult = result;
            // Toasts must be shown on the UI thread, so the result is handed back there.
            activity.runOnUiThread(() -> onPostExecute(finalResult));
        }

        private void onPostExecute(String result) {
            try {
                Log.e("RESULT", result);
                JSONObject json = new JSONObject(result);

                // Success needs data.output.ok equal to 1. A missing data or output object raises
                // an exception, which is handled below as a failure.
                int is = Objects.requireNonNull(json.optJSONObject("data")).optJSONObject("output").optInt("ok");
                if (is == 1) {
                    Toast.makeText(activity, "Request success !", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Request failed !", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Also reached when result is null, because parsing it fails, so a non-200 reply
                // or a network error shows this toast.
                Toast.makeText(activity, "Request failed", Toast.LENGTH_SHORT).show();
                Log.e("EXCEPTION", " " + e.getMessage());
            }
        }

    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Replacing the activity changes the context used for later inflation, preference reads,
     * toasts and UI-thread callbacks.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
