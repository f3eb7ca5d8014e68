/*
 * Binds a list of vehicles into RecyclerView rows where a trip can be started or stopped for each
 * car. For each row, onBindViewHolder looks the car id up in the full vehicle list. A suspended
 * car, or one whose AMC has expired, gets a dimmed row that opens an explanatory dialog when
 * tapped. Any other car shows a relative last-seen time and its ignition state, and its trip
 * button either opens StartTripActivity or calls the stop-trip API and then opens
 * RecordedTripsActivity. The button's label, set from the row's share_trip flag during binding,
 * decides which of the two actions a tap runs.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.driverdetails.AutoScore_resp_model;
import io.carx.CarX.ui.home.VehicleModel;
import io.carx.CarX.ui.shareTrips.recordedTrips.RecordedTripsActivity;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class shareTripAdapter extends RecyclerView.Adapter<shareTripAdapter.MyViewHolder> {
    Context context;
    ArrayList<VehicleModel> arrayList;
    String acckey;
    String auth;
    String email;
    ArrayList<vehicledetails_output_model>allvehicles;
    Call<AutoScore_resp_model> getscore;
    /**
     * Reset to false at the start of every bind and set true when the ignition branch runs, so it
     * only reflects the row bound most recently.
     */
    private boolean ignitionstatus;

    /**
     * Keeps the given list by reference and redraws every row; click listeners that were already
     * attached read from whichever list is current when tapped.
     */
    public void setAdapterList(ArrayList<VehicleModel> filterList) {
        arrayList = filterList;
        notifyDataSetChanged();
    }

    public shareTripAdapter(Context context, ArrayList<VehicleModel> arrayList, ArrayList<vehicledetails_output_model>allvehicles, String acckey, String auth) {
        this.context = context;
        this.arrayList = arrayList;
        this.allvehicles = allvehicles;
        this.acckey = acckey;
        this.auth = auth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated without a parent, so the XML root's layout params are dropped; the
        // next line sets full width and wrap-content height explicitly.
        View itemView = LayoutInflater.from(context).inflate(R.layout.share_trip_list, null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }


    /**
     * Holds the views of one inflated row, found once by id so that rebinding a recycled row does
     * not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, mobile, vehicle, lastknowndate, trackmebtn, status, card_driver_name, card_vehicle_number, statuslabel, moredetailstext, moredetailsbtn, enginestatecard, addresss_for_card, tripToday, fuelToday, disToday, durToday;
        CardView folding_cell;
        LinearLayout mobilerow,detailslay;
        LinearLayout parent_container, statuscolor;
        CircularImageView vtypeText;
        ImageView cardimage,onoffswitch;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.drivername);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
            vehicle = (TextView) itemView.findViewById(R.id.vehicle);
            lastknowndate = (TextView) itemView.findViewById(R.id.lastknowndate);
            status = (TextView) itemView.findViewById(R.id.status);
            statuslabel = (TextView) itemView.findViewById(R.id.statuslabel);
            mobilerow = (LinearLayout) itemView.findViewById(R.id.mobilerow);
            parent_container = (LinearLayout) itemView.findViewById(R.id.parent_container);
            folding_cell = (CardView) itemView.findViewById(R.id.folding_cell);
            vtypeText = (CircularImageView) itemView.findViewById(R.id.vtypeText);
            trackmebtn=(TextView) itemView.findViewById(R.id.trackmebtn);
            moredetailstext=(TextView) itemView.findViewById(R.id.moredetailstext);
            detailslay = (LinearLayout) itemView.findViewById(R.id.detailslay);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Binds one row by reading the VehicleModel at position and the matching entry in
        // allvehicles, then sets texts, colours and click listeners. Because rows are recycled,
        // each branch below must set or clear whatever the other branch changes.
        VehicleModel mModel = arrayList.get(position);
        ignitionstatus = false;

        // Fresh per bind, these lists collect the matching suspended or AMC-expired entries, and
        // the dialog listener below captures them.
        ArrayList<vehicledetails_output_model> sveh= new ArrayList();
        ArrayList<vehicledetails_output_model> aveh= new ArrayList();

        String status = arrayList.get(position).getStatus();
        holder.name.setText(arrayList.get(position).getName());
        holder.vehicle.setText(String.format("%s", arrayList.get(position).getVehicle()));

        String carid=arrayList.get(position).getCarId();
        int share_trip=arrayList.get(position).getShare_trip();
        // The label written here is what the click handler later compares against "START TRIP" to
        // choose between starting and stopping a trip.
        if (share_trip==1){
            holder.trackmebtn.setText("STOP TRIP");
            holder.trackmebtn.setBackgroundColor(Color.parseColor("#ff9980"));
        }else{
            holder.trackmebtn.setText("START TRIP");
            holder.trackmebtn.setBackgroundColor(Color.parseColor("#C8E6C9"));
        }
        holder.mobile.setText(share_trip+"");
        holder.mobile.setText(String.format("%s", carid));




        // statusok turns true only when an entry with this car id is neither suspended nor
        // expired. If no entry matches, statusok stays false and stype stays 1, so the row is
        // shown as suspended.
        boolean statusok=false;
        int stype=1;
        for (vehicledetails_output_model aveh1 : allvehicles){
            if (String.valueOf(aveh1.getCarId()).equals(carid)){
                if (!aveh1.getStatus().equals("suspended")&&!aveh1.getAmc_status().equals("expired")){
                    statusok=true;
                }else{
                    if (aveh1.getStatus().equals("suspended")){
                        sveh.add(aveh1);
                        stype=1;
                    }if (aveh1.getAmc_status().equals("expired")){
                        aveh.add(aveh1);
                        stype=2;
                    }
                }
            }
        }
        // Dims the row, labels it SUSPENDED and routes taps on the container to the dialog chosen
        // by stype.
        if (statusok==false){
            holder.parent_container.setAlpha(0.5f);
            holder.status.setTextColor(Color.GRAY);
            holder.status.setText("SUSPENDED");
            holder.trackmebtn.setClickable(false);
            holder.folding_cell.setClickable(false);

            // Copied into an effectively final local so that the anonymous listener can capture
            // it.
            int finalStype = stype;
            holder.parent_container.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(finalStype ==1){
                        SuspendedVehicleDialog cdd=new SuspendedVehicleDialog(context, sveh);
                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        cdd.setCancelable(true);
                        cdd.show();
                    }else{
                        AMCExpiredDialog cdd=new AMCExpiredDialog(context, aveh);
                        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        cdd.setCancelable(true);
                        cdd.show();
                    }


                }
            });

    }
        else{

            // Undoes the dimming, the container listener and the card's unclickable state, all of
            // which a recycled row may still carry from an earlier suspended bind.
            holder.parent_container.setAlpha(1f);
            holder.parent_container.setOnClickListener(null);
            holder.folding_cell.setClickable(true);
            try {
                // date() is parsed as epoch seconds; if it is missing or not numeric, the
                // exception empties the last-seen text.
                String lastseendate = getLastseen(Integer.parseInt(arrayList.get(position).date()));
                holder.lastknowndate.setText(lastseendate);
            } catch (Exception e) {
                holder.lastknowndate.setText("");
            }

            if (Integer.valueOf(arrayList.get(position).getIgnition()) == null) {
                holder.statuslabel.setText("Status: ");
                holder.status.setText(String.format(arrayList.get(position).getStatus()));
                if (status.equals("active")) {
                    holder.status.setTextColor(Color.GREEN);
                } else if (status.equals("inactive")) {
                    holder.status.setTextColor(Color.parseColor("#ff9980"));
                } else {
                    holder.status.setTextColor(Color.RED);
                }
            } else {

                holder.statuslabel.setText("Ignition: ");
                // Ignition 1 shows ON. Any value other than 1 or 0 is shown as OFF and also
                // written back to the model as 0.
                if (arrayList.get(position).getIgnition() == 1) {
                    holder.status.setText("ON");
                    holder.status.setTextColor(Color.GREEN);
                } else if (arrayList.get(position).getIgnition() == 0) {
                    holder.status.setText("OFF");
                    holder.status.setTextColor(Color.RED);
                } else {
                    holder.status.setText("OFF");
                    holder.status.setTextColor(Color.RED);
                    arrayList.get(position).setIgnition(0);
                }
                ignitionstatus = true;
            }


            final double longitude = arrayList.get(position).getLon();
            arrayList.get(position).getLat();

            // The listener captures position and reads the list again at click time, so it acts on
            // whatever item sits at that index when the button is tapped.
            holder.trackmebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.trackmebtn.getText().toString().equals("START TRIP")){

                        String sttype=arrayList.get(position).getSt_type();
                        String carid=arrayList.get(position).getCarId();
                        Intent mIntent = new Intent(v.getContext(), StartTripActivity.class);
                        mIntent.putExtra("carId",arrayList.get(position).getCarId());
                        mIntent.putExtra("sttype",arrayList.get(position).getSt_type());
                        context.startActivity(mIntent);
                    }else{
                        // Stopping a trip puts up a non-cancelable progress dialog. Both the
                        // success and the failure callbacks dismiss it before doing anything else.
                        final ProgressDialog dialog = new ProgressDialog(context);
                        dialog.setMessage("please wait..");
                        dialog.setCancelable(false);
                        dialog.show();
                        // The current time in epoch seconds is sent to stopTripNow as the trip's
                        // end time.
                        int endtime=Integer.valueOf(Long.valueOf(System.currentTimeMillis()/1000).toString());
                        String carid=arrayList.get(position).getCarId();
                        Call<TripStatusModel> getversion = Retro.getwebClient().create(APIInterface.class).stopTripNow(acckey,carid,endtime);
                        getversion.enqueue(new Callback<TripStatusModel>() {
                            @Override
                            public void onResponse(Call<TripStatusModel> call, Response<TripStatusModel> response) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (response.body() != null) {
                                    // RecordedTripsActivity opens only when the body's status is
                                    // "success". Any other reply, or an empty body, just closes
                                    // the progress dialog.
                                    if (response.body().getStatus().equals("success")) {

                                        Intent intent=new Intent(context,RecordedTripsActivity.class);
                                        // NEW_TASK lets the activity be started from the adapter's
                                        // Context even when that context is not an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);

                                    }
                                }
                            }
                            @Override
                            public void onFailure(Call<TripStatusModel> call, Throwable t) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Log.e("#stopetriperror", String.valueOf(t.getMessage()));
                                // Network or conversion failures are logged and shown as a short
                                // generic toast; the button label stays as it was.
                                Toast.makeText(context, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }



                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Turns an epoch-seconds timestamp into a coarse "ago" phrase, shown as a calendar date once
     * the gap reaches a month. Each larger unit shown suppresses the finer ones: 90061 s gives "1
     * day 1 hr ago", 125 s gives "2 min 5 sec ago", and 0 s gives "Just now".
     */
    private String getLastseen(int networkTime) {

        long serverTime = System.currentTimeMillis() / 1000 - networkTime;

        String lastknown = "";
        // For gaps of a week up to a month, only whole weeks are shown: 1300000 s divides to 2 and
        // gives "2 weeks ago".
        if (serverTime < 2629743) { // seconds in a month
            StringBuilder time = new StringBuilder();
            boolean isJustNow = false;
            if (serverTime < 604800) { // seconds in a week
                int days = 0;
                if (serverTime >= 86400) { // seconds in a day
                    days = (int) (serverTime / 86400);
                    if (days > 1) {
                        time.append(days + " days ");
                    } else {
                        time.append(days + " day ");
                    }
                    serverTime = serverTime % 86400;
                }

                int hour = 0;
                // Hours are added only when the gap is under two days; with 2 or more days only
                // the day count appears, as in "3 days ago".
                if (serverTime >= 3600 && days < 2) {
                    hour = (int) (serverTime / 3600);
                    time.append(hour + " hr ");
                    serverTime = serverTime % 3600;
                }

                int min = 0;
                // Minutes appear only with no days and under 7 hours, so 3 hr 20 min prints as "3
                // hr ago".
                if (serverTime >= 60 && hour < 7 && days == 0) {
                    min = (int) (serverTime / 60);
                    time.append(min + " min ");
                    serverTime = serverTime % 60;
                }
                // Seconds are shown only below 7 minutes with no hours or days. A whole-minute gap
                // such as 120 s still prints "2 min 0 sec ago", and only a gap of exactly zero (or
                // a future timestamp) counts as just now.
                if (serverTime <= 59 && min < 7 && hour == 0 && days == 0) {
                    if (serverTime > 0 || min != 0) {
                        time.append(serverTime + " sec ");
                    } else {
                        isJustNow = true;
                    }
                }

                time.append("ago");

            } else {
                int weeks = (int) (serverTime / 604800);
                if (weeks > 1) {
                    time.append(weeks + " weeks ago");
                } else {
                    time.append(weeks + " week ago");
                }

            }

            if (isJustNow) {
                lastknown = "Just now";
            } else {
                lastknown = time.toString();
            }

        } else {

            // Gaps of a month or more show the date itself, formatted in the device's default
            // locale with a trailing space, such as "05 Mar 2021 ".
            Date date = new Date((long) networkTime * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ");
            String timeStamp = sdf.format(date);
            lastknown = timeStamp;

        }
        return lastknown;

    }


    /**
     * Reverse-geocodes one coordinate pair in English, asking for at most one result, and joins
     * its address lines with newlines. An empty result list makes get(0) throw, and the catch then
     * returns the empty string.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            Log.e("jdjdjdj", String.valueOf(addresses.get(0)));
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is an inclusive index, hence the <= bound; each line, the
                // last included, is followed by a newline.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                strAdd = "No Address Available";
                Log.d("MM", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }

}
