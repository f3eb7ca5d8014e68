/*
 * Binds a list of vehicle position entries to cards in a RecyclerView, checking each entry's carId
 * against the account's vehicle records in allvehicles. A card is dimmed and opens a suspended or
 * AMC-expired dialog unless some matching record is sub-status active or neither suspended nor
 * expired. Other cards show ignition state and last-seen time, plus buttons that start the
 * tracking or details screen with the carId. setAdapterList swaps in a new list and, for the
 * Active or Inactive filter, removes entries in place by ignition, then asks the owning fragment
 * for its empty state when nothing qualified. Binding reads the list by position, so list edits
 * must be followed by a notify call, which setAdapterList and clearData make.
 */
package io.carx.CarX.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.R;
import io.carx.CarX.ui.DriverTrackMap.newTrackNow;
import io.carx.CarX.ui.driverdetails.vehicle_details;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

public class VehNewCusAdap extends RecyclerView.Adapter<VehNewCusAdap.MyViewHolder> {
    // making a class for Myviewholder
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView mobile;
        TextView vehicle;
        TextView lastknowndate;
        TextView status;
        LinearLayout statuscolor;
        LinearLayout mobilerow;
        TextView statuslabel;
        TextView  fuelToday;
        LinearLayout parent_container;
        CircularImageView vtypeText;
        CardView folding_cell;
        TextView trackmebtn, moredetailsbtn;
        TextView durToday, tripToday, disToday, addresss_for_card, moredetailstext;
        LinearLayout detailslay;

        /**
         * Looks up each child view once when the row is inflated, so later binds reuse these
         * references instead of searching the view tree again.
         */
        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.drivername);
            mobile = view.findViewById(R.id.mobile);
            vehicle = view.findViewById(R.id.vehicle);
            lastknowndate = view.findViewById(R.id.lastknowndate);
            status = view.findViewById(R.id.status);
            statuscolor = view.findViewById(R.id.statuscolor);
            statuslabel = view.findViewById(R.id.statuslabel);
            mobilerow = view.findViewById(R.id.mobilerow);
            fuelToday = view.findViewById(R.id.fueltoday);
            parent_container = view.findViewById(R.id.parent_container);
            folding_cell = view.findViewById(R.id.folding_cell);
            vtypeText = view.findViewById(R.id.vtypeText);

            addresss_for_card = view.findViewById(R.id.addresss_for_card);
            disToday = view.findViewById(R.id.disToday);
            durToday = view.findViewById(R.id.durToday);
            tripToday = view.findViewById(R.id.tripToday);
            moredetailsbtn = view.findViewById(R.id.moredetailsbtn);
            trackmebtn = view.findViewById(R.id.trackmebtn);
            moredetailstext = view.findViewById(R.id.moredetailstext);
            detailslay = view.findViewById(R.id.detailslay);
        }
    }

    Context context;
    /**
     * Rows shown, by position; setAdapterList and clearData change this same list object in place,
     * so the caller's list changes too.
     */
    ArrayList<VehicleModel> arrayList;
    /**
     * Records matched to rows by comparing String.valueOf(getCarId()) with the row's string carId;
     * when this is null no row matches, and every card renders as suspended.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    String email,auth,acckey;
    /**
     * Compared exactly with "Active" and "Inactive"; any other value, null included, leaves the
     * list unfiltered.
     */
    private String currentFilterStatus;
    /**
     * Overwritten on every bind, so they only ever hold the values of the most recently bound row.
     */
    Double Lon = 0.0, Lat = 0.0;
    /**
     * Cast to NewVehcilesFrag when an Active or Inactive filter leaves nothing counted, so it must
     * be that type whenever those filters are used.
     */
    Fragment fragment;

    // make a constructor
    public VehNewCusAdap(Context context, ArrayList<VehicleModel> arrayList, ArrayList<vehicledetails_output_model> allvehicles, String acckey,String email,String auth, Fragment fragment,String filterStatus) {
        // Stores references only; no filtering happens here, even for an Active or Inactive
        // filterStatus, until setAdapterList runs.
        this.context = context;
        this.arrayList = arrayList;
        this.allvehicles=allvehicles;
        this.email=email;
        this.auth=auth;
        this.acckey=acckey;
        this.currentFilterStatus=filterStatus;
        this.fragment=fragment;

    }

    /**
     * Under Active an entry is kept if its ignition is 1 or its matching record is suspended or
     * expired; under Inactive the ignition must be 0 instead. Example: an entry with ignition 0
     * matched by a sub-status active record is removed under Active, but kept under Inactive with
     * cntActive set to 1.
     */
    public void setAdapterList(ArrayList<VehicleModel> list,String filterStatus) {
        this.currentFilterStatus=filterStatus;
        this.arrayList = list;
        // Becomes 1 once any entry passes the ignition check against a usable record; entries kept
        // only for being suspended or expired, or matching no record, leave it 0.
        int cntActive=0;
        if (Objects.equals(currentFilterStatus, "Active")) {
            // Removal goes through the iterator because removing from arrayList directly while
            // iterating would throw ConcurrentModificationException.
            for (Iterator<VehicleModel> it = arrayList.iterator(); it.hasNext(); ) {
                VehicleModel temp = it.next();
                if(allvehicles!=null) {
                    for (vehicledetails_output_model vehicl : allvehicles) {
                        if (String.valueOf(vehicl.getCarId()).equals(temp.getCarId())) {
                            // sub_status active is tested first, so it wins over a suspended
                            // status or an expired AMC on the same record.
                            if (vehicl.getSub_status().equals("active")) {
                                if (temp.getIgnition() != 1) {
                                    // break leaves the records loop at once: a second record with
                                    // the same carId would call it.remove() again for the same
                                    // entry, which throws IllegalStateException.
                                    it.remove();
                                    break;
                                }
                                cntActive=1;
                            } else if (vehicl.getStatus().equals("suspended") || vehicl.getAmc_status().equals("expired")) {
                            } else {
                                if (temp.getIgnition() != 1) {
                                    it.remove();
                                    break;
                                }
                                cntActive=1;
                            }
                        }
                    }
                }
            }
        } else if (Objects.equals(currentFilterStatus, "Inactive")) {
            for (Iterator<VehicleModel> it = arrayList.iterator(); it.hasNext(); ) {
                VehicleModel temp = it.next();
                if(allvehicles!=null) {
                    for (vehicledetails_output_model vehicl : allvehicles) {
                        if (String.valueOf(vehicl.getCarId()).equals(temp.getCarId())) {
                            if (vehicl.getSub_status().equals("active")) {
                                if (temp.getIgnition() != 0) {
                                    it.remove();
                                    break;
                                }
                                cntActive=1;
                            } else if (vehicl.getStatus().equals("suspended") || vehicl.getAmc_status().equals("expired")) {
                            }  else {
                                if (temp.getIgnition() != 0) {
                                    it.remove();
                                    break;
                                }
                                cntActive=1;
                            }
                        }
                    }
                }
            }
        }
        // Runs for every filter value, so a list swap with no filter also redraws every row.
        notifyDataSetChanged();

        // no vehicle left for the Active/Inactive filter
        if((Objects.equals(currentFilterStatus, "Inactive") || Objects.equals(currentFilterStatus, "Active")) && cntActive==0) {
            ((NewVehcilesFrag) fragment).nocar();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the XML root's layout params; the next line sets
        // full-width, wrap-height params in their place.
        View view= LayoutInflater.from(context).inflate(R.layout.list_item_driver,null,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VehNewCusAdap.MyViewHolder(view);
    }

    private boolean ignitionstatus;
    @Override
    public void onBindViewHolder(VehNewCusAdap.MyViewHolder holder, @SuppressLint("RecyclerView") int adapterPosition) {
        ignitionstatus=false;
        int avail=0;//0- if no active vehicle matches 1- if it can be shown
        int expiredornot=1;//1- for suspended and 0- for amc expired
        // New lists on each bind, captured by the click lambda below, carry the matching records
        // into the suspended or AMC dialog.
        ArrayList<vehicledetails_output_model> suspend=new ArrayList<vehicledetails_output_model>();
        ArrayList<vehicledetails_output_model> amc_expired=new ArrayList<vehicledetails_output_model>();

        holder.name.setText(String.format("%s", arrayList.get(adapterPosition).getVehicle().replace("\n", " ")));
        String carIdd=arrayList.get(adapterPosition).getCarId();
        holder.mobile.setText(String.format("%s", carIdd));

        if(allvehicles!=null) {
            // Every record with this carId is checked without break, so avail becomes 1 if any of
            // them is usable, and expiredornot keeps the last suspended or expired flag seen.
            for (vehicledetails_output_model vehicl : allvehicles) {
                if (String.valueOf(vehicl.getCarId()).equals(carIdd)) {
                    if (vehicl.getSub_status().equals("active")) {//active
                        avail=1;
                    } else if (vehicl.getStatus().equals("suspended") || vehicl.getAmc_status().equals("expired")) {
                        //suspended
                        if(vehicl.getStatus().equals("suspended")){
                            suspend.add(vehicl);
                            expiredornot=1;
                        }
                        // Checked after suspension, so a record that is both suspended and
                        // AMC-expired ends with expiredornot 0, sits in both lists and opens the
                        // AMC dialog.
                        if(vehicl.getAmc_status().equals("expired")){
                            amc_expired.add(vehicl);
                            expiredornot=0;
                        }
                    }  else {
                        //then active
                        avail=1;
                    }
                }
            }
        }
        //vtype
        if(arrayList.get(adapterPosition).getVtype()!=null){
            // Matching is case-insensitive, and any type not listed gets the car image.
            switch (arrayList.get(adapterPosition).getVtype().toLowerCase()) {
                case "bike":
                    holder.vtypeText.setImageResource(R.mipmap.bikeimg);
                    break;
                case "truck":
                    holder.vtypeText.setImageResource(R.mipmap.truckimg);
                    break;
                case "tractor":
                    holder.vtypeText.setImageResource(R.mipmap.ic_tractor);
                    break;
                case "bus":
                    holder.vtypeText.setImageResource(R.mipmap.busimg);
                    break;
                case "ambulance":
                    holder.vtypeText.setImageResource(R.mipmap.ambulanceimg);
                    break;
                default:
                    holder.vtypeText.setImageResource(R.mipmap.carimg);
                    break;
            }
        }

        // avail 0 covers suspended or AMC-expired matches and also rows with no matching record at
        // all; the latter open SuspendedVehicleDialog with an empty list, since expiredornot stays
        // 1.
        if(avail==0){
    holder.parent_container.setAlpha(0.5f);
    holder.statuscolor.setBackground(ContextCompat.getDrawable(context, R.drawable.suspend_vehicle_gradient));
    holder.status.setTextColor(Color.GRAY);
    holder.status.setText("SUSPENDED");
    holder.trackmebtn.setBackgroundColor(Color.parseColor("#b5b4b3"));
    holder.folding_cell.setClickable(false);
    holder.trackmebtn.setOnClickListener(null);
    holder.moredetailsbtn.setOnClickListener(null);

    // Copied into an effectively final local because the lambda cannot capture expiredornot, which
    // is reassigned above.
    int finalExpiredornot = expiredornot;
    holder.parent_container.setOnClickListener(view -> {
        if(finalExpiredornot ==1){//for suspended
            SuspendedVehicleDialog dialog = new SuspendedVehicleDialog(context,suspend);
            // Clears the default window background behind the dialog's layout; requireNonNull
            // throws at once if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
        }else{
            AMCExpiredDialog dialog = new AMCExpiredDialog(context,amc_expired);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
        }
    });

        } else {
            // Resets alpha, clickability and the container listener, because a recycled holder may
            // still carry the dimmed state and dialog listener of an earlier suspended row.
            holder.parent_container.setAlpha(1.0F);
            holder.folding_cell.setClickable(true);
            holder.parent_container.setOnClickListener(null);
            //last_known_time
            try {
                // last_known_time is a Unix time in seconds held as a string; a null or
                // non-numeric value throws, and the catch shows the not-available text instead.
                int lastknowntime = Integer.parseInt(arrayList.get(adapterPosition).date());
                String Date = getLastseen(lastknowntime);
                holder.vehicle.setText(Date);
            } catch (Exception e) {
                holder.vehicle.setText(context.getString(R.string.veh_cusadp_notav));
            }

            holder.statuslabel.setText(context.getString(R.string.veh_cusadp_ign));
            if (arrayList.get(adapterPosition).getIgnition() == 1) {
                holder.status.setText("ON");
                holder.statuscolor.setBackground(ContextCompat.getDrawable(context, R.drawable.active_vehicle_gradient));
                holder.status.setTextColor(Color.GREEN);
                holder.trackmebtn.setBackgroundColor(Color.parseColor("#C8E6C9"));
            } else if (arrayList.get(adapterPosition).getIgnition() == 0) {
                holder.status.setText("OFF");
                holder.statuscolor.setBackground(ContextCompat.getDrawable(context, R.drawable.inactive_vehicle_gradiant));
                holder.status.setTextColor(Color.RED);
                holder.trackmebtn.setBackgroundColor(Color.parseColor("#FFCDD2"));
            } else {
                holder.status.setText("OFF");
                holder.statuscolor.setBackground(ContextCompat.getDrawable(context, R.drawable.inactive_vehicle_gradiant));
                holder.status.setTextColor(Color.RED);
                // Ignition values other than 0 or 1 are shown as OFF and written back as 0, so
                // later setAdapterList filtering treats the vehicle as off.
                arrayList.get(adapterPosition).setIgnition(0);
            }

            ignitionstatus = true;

            // getLat and getLon read indexes 0 and 1 of last_location, so a non-null list needs at
            // least two entries here.
            if (arrayList.get(adapterPosition).getLastlocation() != null) {
                Lon = arrayList.get(adapterPosition).getLon();
                Lat = arrayList.get(adapterPosition).getLat();
            } else {
                Lat = 0.0;
                Lon = 0.0;
            }

            // A longitude of exactly 0.0, which includes the no-location case, replaces the
            // ignition gradient with a grey background.
            if(Lon==0.0){
                holder.statuscolor.setBackgroundColor(Color.parseColor("#BDBDBD"));
            }
            holder.parent_container.setVisibility(View.VISIBLE);

            //for track now btn
            holder.trackmebtn.setOnClickListener(v -> {
                // The captured position is checked again at click time because the list may have
                // been filtered or cleared since this bind.
                if (arrayList != null && adapterPosition >= 0 && adapterPosition < arrayList.size()) {
                    Intent intent = new Intent(v.getContext(), newTrackNow.class);
                    intent.putExtra("carId", arrayList.get(adapterPosition).getCarId());
                    context.startActivity(intent);
                }
            });
            // Details need a location and a numeric carId: with no location a toast is shown,
            // while a non-numeric carId makes parseInt throw and the click does nothing.
            holder.moredetailsbtn.setOnClickListener(v -> {
                try {
                    if (arrayList.get(adapterPosition).getLastlocation() != null) {
                        Intent intent = new Intent(v.getContext(), vehicle_details.class);
                        intent.putExtra("carId", Integer.parseInt(arrayList.get(adapterPosition).getCarId()));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.veh_cusadp_nodata), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads arrayList directly, so the list must be non-null whenever the RecyclerView asks
        // for the count.
        return arrayList.size();
    }

    /**
     * Empties the list object the caller passed in, not a copy, and skips the refresh when the
     * list is null.
     */
    public void clearData() {
        if (arrayList != null) {
            arrayList.clear(); // clear list
            notifyDataSetChanged(); // let your adapter know about the changes and reload view.
        }
    }
    /**
     * Turns a Unix time in seconds into a label: under a week it is relative, with coarse units
     * hiding finer ones; from a week up to 2629743 seconds (about 30.4 days) it gives whole weeks;
     * older times show as dd MMM yyyy in the device's default time zone and locale.
     */
    private String getLastseen(int lastknowntime) {
        int wees = 0;
        Date date;
        String finaltime;
        boolean allzeroes = false;
        // Seconds, to match the timestamp; a future timestamp gives a negative diff, which passes
        // every sub-week check, adds nothing and ends as Just now.
        long cu = (System.currentTimeMillis() / 1000);
        long diff = cu - lastknowntime;
        if (diff < 2629743) {
            StringBuilder time = new StringBuilder();
            if (diff < 604800) {
                int days = 0;
                if (diff >= 86400) {
                    //days
                    days = (int) (diff / 86400);
                    // Example: diff 90061 gives 1 day, leaving 3661; hours are added because days
                    // is below 2, giving 1 hr, but minutes and seconds need days 0, so the label
                    // is 1 day 1 hr ago.
                    if (days > 1) {
                        time.append(days).append(" days ");
                    } else {
                        time.append(days).append(" day ");
                    }
                    diff = diff % 86400;
                }
                int hours = 0;
                if (diff >= 3600 && days < 2) {
                    // hours
                    hours = (int) (diff / 3600);
                    time.append(hours).append(" hr ");
                    diff = diff % 3600;
                }
                int minutes = 0;
                // Minutes show only under a day and below 7 hours, and seconds only under an hour
                // and below 7 minutes. Example: diff 125 gives 2 min, leaving 5, then 5 sec, so 2
                // min 5 sec ago.
                if (diff >= 60 && hours < 7 && days == 0) {
                    // minutes
                    minutes = (int) (diff / 60);
                    time.append(minutes).append(" min ");
                    diff = diff % 60;
                }
                if (diff <= 59 && minutes < 7 && hours == 0 && days == 0) {
                    //sec
                    if (diff > 0 || minutes != 0) {
                        time.append(diff).append(" sec ");
                    } else {
                        allzeroes = true;
                    }
                }
                time.append("ago");
            } else {
                wees = 1;
                // Integer division, so 13 days (1123200 seconds) reads as 1 week ago.
                int weeks = (int) (diff / 604800);
                if (weeks > 1) {
                    time.append(weeks).append(" weeks ago");
                } else {
                    time.append(weeks).append(" week ago");
                }
            }
            if (wees == 0) {
                if (allzeroes) {
                    finaltime = "Just now";
                } else {
                    finaltime = time.toString();
                }
            } else {
                finaltime = time.toString();
            }
        } else {
            // Widened to long before multiplying by 1000, since the int product would overflow for
            // current timestamps.
            long timestamp = (long) lastknowntime * 1000;
            date = new Date(timestamp);
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy ");
            finaltime = format.format(date);
        }
        return finaltime;
    }
}
