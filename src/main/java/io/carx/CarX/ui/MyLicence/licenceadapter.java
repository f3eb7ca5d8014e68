/*
 * Renders a list of vehicle licence and AMC records as cards in a RecyclerView, choosing each
 * card's message, button label and colour from the record's status string. Expiry timestamps
 * arrive in seconds and are turned into dates or day counts during binding. Tapping a card either
 * shows a toast for active records or opens NewStorepage with the car id and a hint of which
 * section to open. The adapter's context is shared by binding, click handling and the inner
 * createOrder task, which posts JSON to a URL behind a blocking progress dialog and logs the
 * reply's status field.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.ui.settings.LicenseModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class licenceadapter extends RecyclerView.Adapter<licenceadapter.MyViewHolder> {

    // Store a member variable for the items
    private final List<LicenseModel> items;
    /**
     * Shared formatter for all expiry dates shown on cards; it prints day/month/year in the India
     * time zone set in the constructor, so the date shown does not follow the device's own zone.
     */
    SimpleDateFormat sdf;
    private final Context context;

    // Pass in the items list into the constructor
    public licenceadapter(Context context, List<LicenseModel> items) {
        // The list is kept by reference, so getItemCount and binding always read its current
        // contents; callers that change it must notify the adapter for rows to refresh.
        this.items = items;
        Log.e("gafgahf##", " " + items.size());
        this.context = context;
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");
        sdf.setTimeZone(tz);
    }

    @NonNull
    @Override
    public licenceadapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with a null root drops the layout parameters from the XML root, so the next
        // line sets them explicitly to fill the width and wrap the height of each card.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.licence_card, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    // Bind the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull licenceadapter.MyViewHolder holder, int position) {
        // Get the data model for this position
        LicenseModel licenseModel = items.get(position);

        // Set item views based on the data model
        String status = licenseModel.getStatus();
        // Each matched case shows card1, hides card2 and fills the vehicle, description and
        // button. The status must be non-null, as switching on a null String throws
        // NullPointerException; an unmatched status changes nothing, so a recycled holder keeps
        // the previous row's content.
        switch (status) {
            case "licenseActive":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);

                holder.veh_number.setText(licenseModel.getVehicle());

                // A sub-status of exactly "active" shows the subscription message with no date;
                // any other value shows the licence expiry date. Both paths give the same green
                // button.
                if (licenseModel.getSub_status().equals("active")) {
                    holder.description.setText(context.getString(R.string.licadp_licsubact));

                    holder.renewButton.setText(context.getString(R.string.licadp_licisact));
                    holder.renewButton.setBackgroundColor(context.getResources().getColor(R.color.green_500));
                } else {
                    // Expiry values are epoch seconds, multiplied by a long literal so the product
                    // is computed in long arithmetic; for example 86400 seconds becomes 86,400,000
                    // ms before sdf formats it.
                    holder.description.setText(context.getString(R.string.licadp_licisacttill) + " "
                            + sdf.format(licenseModel.getLic_exp() * 1000L));
                    holder.renewButton.setText(context.getString(R.string.licadp_licisact));
                    holder.renewButton.setBackgroundColor(context.getResources().getColor(R.color.green_500));
                }
                break;

            case "amcActive":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);

                holder.veh_number.setText(licenseModel.getVehicle());
                holder.description.setText(context.getString(R.string.licadp_amcisacttil) + " "
                        + sdf.format(licenseModel.getAmc_exp() * 1000L));
                holder.renewButton.setText(context.getString(R.string.licadp_amcisact));
                holder.renewButton.setBackgroundColor(context.getResources().getColor(R.color.green_500));
                break;
            case "amcAboutTo":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);

                // The day count uses integer division, which truncates toward zero: an expiry 36
                // hours away gives 129,600,000 / 86,400,000 = 1, shown as tomorrow, and 2.9 days
                // gives 2, shown as in 2 days. An expiry already passed by under a day also yields
                // 0 and reads today.
                long timeDifference = (licenseModel.getAmc_exp() * 1000L) - System.currentTimeMillis();
                long daysRemaining = timeDifference / (1000 * 60 * 60 * 24);
                String dayWord;

                if (daysRemaining == 0) {
                    dayWord = "today";
                } else if (daysRemaining == 1) {
                    dayWord = "tomorrow";
                } else {
                    dayWord = "in " + daysRemaining + " days";
                }

                holder.veh_number.setText(licenseModel.getVehicle());
                holder.description.setText(context.getString(R.string.licadp_amcwilexp) + " " + dayWord);
                holder.renewButton.setText(context.getString(R.string.licadp_extendamc));
                // About-to-expire rows set black text on a fixed background colour; the text
                // colour is set only in this case and the licence one below.
                holder.renewButton.setTextColor(context.getResources().getColor(R.color.black));
                holder.renewButton.setBackgroundColor(Color.parseColor("#fed813"));
                break;

            case "licenseAboutTo":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);

                // Same day count and wording as the AMC case above, computed from the licence
                // expiry instead.
                long timeDifferencetemp = (licenseModel.getLic_exp() * 1000L) - System.currentTimeMillis();
                long daysRemainingtemp = timeDifferencetemp / (1000 * 60 * 60 * 24);
                String dayWordtemp;

                // Check if daysRemaining is 0 or 1 and set the correct word
                if (daysRemainingtemp == 0) {
                    dayWordtemp = "today";
                } else if (daysRemainingtemp == 1) {
                    dayWordtemp = "tomorrow";
                } else {
                    dayWordtemp = "in " + daysRemainingtemp + " days";
                }

                holder.veh_number.setText(licenseModel.getVehicle());
                holder.description.setText(context.getString(R.string.licadp_licwilexp) + " " + dayWordtemp);
                holder.renewButton.setText(context.getString(R.string.licadp_extlic));
                holder.renewButton.setTextColor(context.getResources().getColor(R.color.black));
                holder.renewButton.setBackgroundColor(Color.parseColor("#fed813"));
                break;


            // Expired records show the expiry date itself and a red renew button, unlike the day
            // count used while still about to expire.
            case "licenseExpired":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);


                holder.veh_number.setText(licenseModel.getVehicle());
                holder.description.setText(context.getString(R.string.licadp_licexpon) + " "
                        + sdf.format(licenseModel.getLic_exp() * 1000L));
                holder.renewButton.setText(context.getString(R.string.licadp_renewlic));
                holder.renewButton.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;

            case "amcExpired":
                holder.card2.setVisibility(View.GONE);
                holder.card1.setVisibility(View.VISIBLE);


                holder.veh_number.setText(licenseModel.getVehicle());
                holder.description.setText(context.getString(R.string.licadp_amcexpon) + " "
                        + sdf.format(licenseModel.getAmc_exp() * 1000L));
                holder.renewButton.setText(context.getString(R.string.licadp_renewamc));
                holder.renewButton.setBackgroundColor(context.getResources().getColor(R.color.red_500));
                break;


            default:
                break;
        }


        // The listener reads the status from the model at click time rather than reusing the value
        // bound above, then picks an action; active records only get a toast naming which kind is
        // active.
        holder.card1.setOnClickListener(view -> {
            String Status = licenseModel.getStatus();

            switch (Status) {
                case "amcActive":
                case "licenseActive": {
                    String Text = "";
                    if (Status.equals("amcActive")) {
                        Text = context.getString(R.string.licadp_vehamcact);
                    } else {
                        Text = context.getString(R.string.licadp_vehlicact);
                    }
                    Toast.makeText(this.context, Text, Toast.LENGTH_SHORT).show();
                    break;
                }


                // AMC records nearing or past expiry open NewStorepage with isautoclick set to amc
                // and the record's car id; licence records below pass renewals instead. Any other
                // status does nothing on click.
                case "amcAboutTo":
                case "amcExpired": {
                    Intent i = new Intent(this.context, NewStorepage.class);
                    i.putExtra("isautoclick", "amc");
                    i.putExtra("passedCarId", licenseModel.getCarId());
                    this.context.startActivity(i);
                    break;
                }
                case "licenseAboutTo":
                case "licenseExpired": {
                    Intent i = new Intent(this.context, NewStorepage.class);
                    i.putExtra("isautoclick", "renewals");
                    i.putExtra("passedCarId", licenseModel.getCarId());
                    this.context.startActivity(i);
                    break;
                }


                default: {
                    break;
                }


            }


        });

    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        return items.size();
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView veh_number;
        public TextView description;

        public TextView renewButton;
        public TextView veh_number2;
        public TextView license_startdate;
        public TextView license_enddate;
        public TextView license_period;

        public MaterialCardView card1;
        public MaterialCardView card2;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public MyViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            // Lookups run once per holder, so later binds reuse these references instead of
            // searching the card layout again.
            veh_number = (TextView) itemView.findViewById(R.id.veh_number);
            description = (TextView) itemView.findViewById(R.id.description);
            renewButton = (TextView) itemView.findViewById(R.id.renewButton);
            veh_number2 = (TextView) itemView.findViewById(R.id.veh_number2);
            license_startdate = (TextView) itemView.findViewById(R.id.license_startdate);
            license_enddate = (TextView) itemView.findViewById(R.id.license_enddate);
            license_period = (TextView) itemView.findViewById(R.id.license_period);

            // card1 is the R.id.card view that onBindViewHolder fills and attaches the click
            // listener to; card2 is the one every matched status hides.
            card1 = (MaterialCardView) itemView.findViewById(R.id.card);
            card2 = (MaterialCardView) itemView.findViewById(R.id.card2);

        }
    }


    /**
     * Non-static inner class, so it uses the adapter's context for its progress dialog and failure
     * toast.
     */
    public class createOrder extends AsyncTask<String, String, String> {
        AlertDialog progressDialog;

        JSONObject postData;

        /**
         * Constructing the task already shows a non-cancelable progress dialog, so it must be
         * created on the UI thread, and the dialog stays up until onPostExecute dismisses it. A
         * null map leaves postData null and the request is then sent with no body.
         */
        public createOrder(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
            View dialog = LayoutInflater.from(context).inflate(R.layout.new_progressbar, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialog);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = null;
            try {
                // The first argument passed to execute is the target URL; later arguments are not
                // read.
                String url = strings[0];
                URL obj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", "jhkjhkh");
                conn.setRequestProperty("Content-Type", "application/json");

                // The JSON body is written before connect; getOutputStream already opens the
                // connection, so the connect call that follows has no further effect.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }
                conn.connect();

                // Only a 200 reply is read; lines are joined without separators, which leaves JSON
                // content intact. Any other code, or any exception thrown above, leaves response
                // null.
                if (conn.getResponseCode() == 200) {
                    // Server returned HTTP 200 OK
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    StringBuilder tempResponse = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        tempResponse.append(line);
                    }
                    response = tempResponse.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog is dismissed first so it closes on both success and failure.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Null or empty replies show a generic failure toast. Otherwise the reply is parsed
            // and its status field logged; optString gives an empty string when the field is
            // absent, and invalid JSON only prints a stack trace.
            if (response != null && !response.isEmpty()) {
                try {
                    Log.e("eeeeeeeeeeeeee", response);
                    JSONObject jsonResponse = new JSONObject(response);
                    String order_id = jsonResponse.optString("status");
                    Log.e("eeeeeeeeeeeeee", order_id);

                } catch (JSONException jsonException) {
                    // json parse exception
                    jsonException.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }

    }

}
