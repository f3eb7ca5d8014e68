/*
 * RecyclerView adapter that draws one list_item_driver card for each VehicleModel in arrayList.
 * For every row it looks up the row's car id in allvehicles to decide whether the vehicle can be
 * used. A suspended or AMC-expired vehicle gets a greyed card, and tapping it opens a dialog. Any
 * other vehicle shows its ignition state, a last-seen time, and buttons that open the map screen
 * and the details screen. The ignitionstatus field is shared by all rows: it is reset at the start
 * of each bind and read when the details button is tapped.
 */
package io.carx.CarX.ui.home;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.Dialogs.AMCExpiredDialog;
import io.carx.CarX.Dialogs.SuspendedVehicleDialog;
import io.carx.CarX.R;
import io.carx.CarX.ui.DriverTrackMap.newDriverMap;
import io.carx.CarX.ui.driverdetails.AutoScore_resp_model;
import io.carx.CarX.ui.driverdetails.DriverDetails;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>  {
    ArrayList<VehicleModel> arrayList;
    Context context;
    private boolean ignitionstatus;
    Call<AutoScore_resp_model> getscore;
    /**
     * Detail records that are matched to rows by car id. When this list is null the lookup is
     * skipped, so every row is left inactive and, when tapped, opens the suspension dialog with an
     * empty list.
     */
    ArrayList<vehicledetails_output_model> allvehicles;
    String email,auth,acckey;

    public CustomAdapter(Context context, ArrayList<VehicleModel> arrayList,ArrayList<vehicledetails_output_model> allvehicles,String acckey,String email,String auth) {
        this.context = context;
        this.arrayList = arrayList;
        this.allvehicles = allvehicles;
        this.email = email;
        this.auth = auth;
        this.acckey = acckey;

    }
    /**
     * Keeps the passed list reference instead of copying it. It then calls notifyDataSetChanged,
     * which rebinds every visible row because no change to a single item is reported.
     */
    public void setAdapterList(ArrayList<VehicleModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout params from the XML root are
        // dropped; the next line sets full width and content height explicitly instead.
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.list_item_driver, null, false);
       v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(v);
    }
    @SuppressLint({"UseCompatLoadingForDrawables", "RestrictedApi"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final VehicleModel mylist = arrayList.get(position);
        // Reset on every bind. The ignition branch below sets it to true, and the details click
        // passes it along as an extra.
        ignitionstatus = false;
        // These lists are built per row, so the dialog opened on tap lists only this car's
        // suspended or AMC-expired records.
        ArrayList<vehicledetails_output_model> sveh = new ArrayList<vehicledetails_output_model>();
        ArrayList<vehicledetails_output_model> aveh = new ArrayList<vehicledetails_output_model>();
        String status = arrayList.get(position).getStatus();

        holder.name.setText(arrayList.get(position).getName());
        holder.vehicle.setText(String.format("%s", arrayList.get(position).getVehicle()));
        String carId= arrayList.get(position).getCarId();
        holder.mobile.setText(String.format("%s", carId));

        boolean isActive = false;
        // A value of 1 picks the suspension dialog and 2 picks the AMC-expired dialog. When a
        // record is both suspended and expired, the expiry check runs second, so the value ends up
        // as 2.
        int dialogType=1;


        if(allvehicles!=null) {
            for (vehicledetails_output_model list : allvehicles) {

                // Car ids are compared as strings: the record's id goes through String.valueOf and
                // the row already holds a String.
                if(String.valueOf(list.getCarId()).equals(carId)){
                    // Once any matching record is neither suspended nor expired, isActive becomes
                    // true and is never set back to false. Other records with the same id can
                    // still add to sveh or aveh.
                    if (list.getStatus().equals("suspended") || list.getAmc_status().equals("expired")) {

                        if(list.getStatus().equals("suspended")){
                            sveh.add(list);
                            dialogType = 1;
                        }
                        if(list.getAmc_status().equals("expired")){
                            dialogType = 2;
                            aveh.add(list);
                        }

                    }else{
                        isActive = true;
                    }

                }
            }
        }

        // The type is lowercased, so "Bus" and "BUS" both match. An unknown type falls back to the
        // car image, while a null type leaves whatever image the recycled holder showed before.
        if (arrayList.get(position).getVtype() != null) {
            String type = arrayList.get(position).getVtype().toLowerCase();
            if (type.equals("bus")) {
                holder.vtypeText.setImageResource(R.mipmap.busimg);
            } else if (type.equals("truck")) {
                holder.vtypeText.setImageResource(R.mipmap.truckimg);
            } else if (type.equals("bike")) {
                holder.vtypeText.setImageResource(R.mipmap.bikeimg);
            } else if (type.equals("ambulance")) {
                holder.vtypeText.setImageResource(R.mipmap.ambulanceimg);
            } else if (type.equals("tractor")) {
                holder.vtypeText.setImageResource(R.mipmap.ic_tractor);
            } else {
                holder.vtypeText.setImageResource(R.mipmap.carimg);
            }
        }


        // Holders are recycled across rows, so each setting made here must be undone in the active
        // branch. That branch restores full alpha, makes the card clickable again and clears the
        // container listener.
        if(!isActive){
            holder.parent_container.setAlpha(0.5f);
            holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.suspend_vehicle_gradient));
            holder.status.setTextColor(Color.GRAY);
            // The label reads SUSPENDED for AMC-expired rows as well; only the dialog that opens
            // on tap differs.
            holder.status.setText("SUSPENDED");
            holder.trackmebtn.setBackgroundColor(Color.parseColor("#b5b4b3"));
            holder.folding_cell.setClickable(false);
            // Clearing both button listeners stops a recycled holder from opening the map or
            // details screen for an inactive row.
            holder.trackmebtn.setOnClickListener(null);
            holder.moredetailsbtn.setOnClickListener(null);


            // This copy is needed because the anonymous listener can only capture an effectively
            // final local, and dialogType is reassigned inside the loop.
            final int finalDialogType = dialogType;
            holder.parent_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(finalDialogType==1) {
                        SuspendedVehicleDialog dialog = new SuspendedVehicleDialog(context, sveh);
                        // A transparent window background lets the dialog layout's own shape show
                        // instead of the default window frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(true);
                        dialog.show();
                    }else{
                        AMCExpiredDialog dialog = new AMCExpiredDialog(context, aveh);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(true);
                        dialog.show();
                    }


                }
            });


        }else{




            holder.parent_container.setAlpha(1);
            holder.folding_cell.setClickable(true);
            holder.parent_container.setOnClickListener(null);


            // date() is parsed as unix seconds. A value that is missing or not numeric is caught,
            // and the text is blanked rather than the bind failing.
            try {
                String ls=getLastseen(Integer.parseInt(arrayList.get(position).date()));
                holder.lastknowndate.setText(ls);
            } catch (Exception ignored) {
                holder.lastknowndate.setText("");
            }

            if (Integer.valueOf(arrayList.get(position).getIgnition())==null) {
                holder.statuslabel.setText("Status: ");
                holder.status.setText(String.format(arrayList.get(position).getStatus()));
                if (status.equals("active")) {
                    holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.active_vehicle_gradient));
                    holder.status.setTextColor(Color.GREEN);
                    holder.trackmebtn.setBackgroundColor(Color.parseColor("#C8E6C9"));
                } else if (status.equals("inactive")) {
                    holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.inactive_vehicle_gradiant));
                    holder.status.setTextColor(Color.parseColor("#ff9980"));
                    holder.trackmebtn.setBackgroundColor(Color.parseColor("#ff9980"));
                } else {
                    holder.status.setTextColor(Color.RED);
                }
            } else {
                holder.statuslabel.setText("Ignition: ");

                // A value of 1 shows ON and 0 shows OFF. Any other value also shows OFF and is
                // written back to the model as 0, so later reads of this item return 0.
                if(arrayList.get(position).getIgnition()==1){
                    holder.status.setText("ON");
                    holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.active_vehicle_gradient));
                    holder.status.setTextColor(Color.GREEN);
                    holder.trackmebtn.setBackgroundColor(Color.parseColor("#C8E6C9"));
                }else if(arrayList.get(position).getIgnition()==0){
                    holder.status.setText("OFF");
                    holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.inactive_vehicle_gradiant));
                    holder.status.setTextColor(Color.RED);
                    holder.trackmebtn.setBackgroundColor(Color.parseColor("#FFCDD2"));

                }else{
                    holder.status.setText("OFF");
                    holder.statuscolor.setBackground(ContextCompat.getDrawable(context,R.drawable.inactive_vehicle_gradiant));
                    holder.status.setTextColor(Color.RED);
                    arrayList.get(position).setIgnition(0);

                }
                // Set to true whenever this branch runs, whatever the ignition value is.
                ignitionstatus = true;
            }
            Double lon = arrayList.get(position).getLon();
            Double lat = arrayList.get(position).getLat();
            // A longitude of exactly 0 paints the status strip plain grey, replacing the gradient
            // chosen just above.
            if (lon == 0) {
                holder.statuscolor.setBackgroundColor(Color.parseColor("#BDBDBD"));
            }
            holder.trackmebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), newDriverMap.class);
                    // The map screen receives carId as the model's String, whereas the details
                    // screen below receives it as an int.
                    intent.putExtra("carId",arrayList.get(position).getCarId());
                    context.startActivity(intent);
                }
            });
            holder.moredetailsbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(view.getContext(), DriverDetails.class);
                        // parseInt throws when the id is not numeric. The surrounding catch then
                        // swallows the error, so the tap opens nothing.
                        intent.putExtra("carId", Integer.parseInt(arrayList.get(position).getCarId()));
                        intent.putExtra("drivername", arrayList.get(position).getName());
                        intent.putExtra("drivervehicleno", arrayList.get(position).getVehicle());
                        intent.putExtra("driverorg", arrayList.get(position).getOrg());
                        intent.putExtra("driverstatus", arrayList.get(position).getIgnition());
                        intent.putExtra("driverlat", arrayList.get(position).getLat());
                        intent.putExtra("driverlon", arrayList.get(position).getLon());
                        intent.putExtra("drivertyp", arrayList.get(position).getVtype());
                        intent.putExtra("driverlastknown", arrayList.get(position).date());
                        intent.putExtra("ignitionstatus", ignitionstatus);
                        intent.putExtra("statechange", arrayList.get(position).getStatechange());
                        intent.putExtra("mileage", arrayList.get(position).getMileage());
                        context.startActivity(intent);
                    } catch (Exception ignored) {

                    }
                }
            });
        }


    }

    /**
     * This check is looser than the bind loop: only suspension counts, AMC expiry is ignored, and
     * any matching record that is not suspended returns true.
     */
    private boolean isVehicleActive(String carId){
        boolean flag=false;
        if(allvehicles!=null) {
            for (vehicledetails_output_model list : allvehicles) {
                if(String.valueOf(list.getCarId()).equals(carId)){
                    if(!list.getStatus().equals("suspended")){
                        flag=true;
                    }
                }
                }
        }
        return flag;
    }

    @Override
    public int getItemCount() {
        // Only arrayList decides the row count; the size of allvehicles has no effect.
        return arrayList.size();
    }


    /**
     * Looks up the card's child views once per inflated row, so each bind reuses these references
     * instead of searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, status, mobile, vehicle, statuslabel, lastknowndate,moredetailsbtn,trackmebtn,moredetailstext,addresss_for_card;
        LinearLayout statuscolor, mobilerow, parent_container,detailslay;
        TextView tripToday,disToday,durToday,fuelToday,card_vehicle_number,enginestatecard,card_driver_name;
        ImageView cardimage,onoffswitch;
        CardView folding_cell;
        CircularImageView vtypeText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.drivername);
            mobile = itemView.findViewById(R.id.mobile);
            vehicle = itemView.findViewById(R.id.vehicle);
            lastknowndate = itemView.findViewById(R.id.lastknowndate);
            status = itemView.findViewById(R.id.status);
            statuscolor = itemView.findViewById(R.id.statuscolor);
            statuslabel = itemView.findViewById(R.id.statuslabel);
            mobilerow = itemView.findViewById(R.id.mobilerow);
            fuelToday = itemView.findViewById(R.id.fueltoday);
            parent_container=itemView.findViewById(R.id.parent_container);
            folding_cell=itemView.findViewById(R.id.folding_cell);
            vtypeText=itemView.findViewById(R.id.vtypeText);
            addresss_for_card=itemView.findViewById(R.id.addresss_for_card);
            disToday=itemView.findViewById(R.id.disToday);
            durToday=itemView.findViewById(R.id.durToday);
            tripToday=itemView.findViewById(R.id.tripToday);
            moredetailsbtn=itemView.findViewById(R.id.moredetailsbtn);
            trackmebtn=itemView.findViewById(R.id.trackmebtn);
            moredetailstext=itemView.findViewById(R.id.moredetailstext);
            detailslay=itemView.findViewById(R.id.detailslay);


        }
    }
    // Relative "time ago" text for a unix timestamp; a plain date once it is about a month old.
    private String getLastseen(int ls){
        // ls is in seconds since the epoch, so the current time is divided down from milliseconds
        // to seconds to match.
        long unixTime = (long) ls;
        long now= System.currentTimeMillis()/1000L;
        String th="just now";
        long diffSeconds = now - unixTime;
        if(diffSeconds<2629743){
            StringBuilder sb=new StringBuilder();
            boolean s=false;
            // Below seven days (604800 s) at most two units are shown. For example, 90061 s gives
            // "1 day " with 3661 s left, then "1 hr " because z<2, and minutes are skipped because
            // z is not 0, giving "1 day 1 hr ago".
            if(diffSeconds <604800){
                int z=0;
                if (diffSeconds >= 86400) {
                    z = (int) (diffSeconds / 86400);
                    if(z>1){
                        sb.append(z+" days ");
                    }else{
                        sb.append(z+" day ");
                    }
                    diffSeconds %= 86400;
                }
                int y=0;
                // Hours are shown only when there are fewer than two days. For example, 3725 s
                // gives "1 hr " with 125 s left, and then "2 min " because y<7 and z==0, giving "1
                // hr 2 min ago".
                if (diffSeconds >= 3600 && z<2) {
                    y = (int) (diffSeconds / 3600);
                    sb.append(y+" hr ");
                    diffSeconds %= 3600;
                }
                int x=0;
                if (diffSeconds >= 60 && y<7 && z==0) {
                    x = (int) (diffSeconds / 60);
                    sb.append(x+" min ");
                    diffSeconds %= 60;
                }
                long a=0;
                // Seconds are shown only when there are no days or hours and fewer than seven
                // minutes. For example, 45 s gives "45 sec ago" and 120 s gives "2 min 0 sec ago".
                // A difference of zero or less, such as a timestamp in the future, sets s, so the
                // result becomes "Just now".
                if (diffSeconds <= 59 && x<7 && y==0 && z==0) {
                    if(diffSeconds>0 || x!=0){
                        a = (int) (diffSeconds);
                        sb.append(a+" sec ");
                        s=false;
                    }else{
                        s=true;
                    }
                }else{
                    s=false;
                }
                sb.append("ago");
            }else{
                // From seven days up to the cutoff, whole weeks are counted. For example, 1209600
                // s gives "2 weeks ago", and anything from 7 to 13 days gives "1 week ago".
                int week= (int) (diffSeconds/604800);
                if(week>1){
                    sb.append(week+" weeks ago");
                }else{
                    sb.append(week+" week ago");
                }
                s=false;
            }
            if(s==false){
                th=sb.toString();
            }else{
                th="Just now";
            }
        }else{
            // Multiplying by 1000L widens the value to long first, so the millisecond value cannot
            // overflow an int.
            Date date = new Date(ls*1000L);
            // No Locale is given, so month abbreviations follow the device's default locale; the
            // pattern also ends with a trailing space.
            SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy ");
            th=df2.format(date);
        }
        return th;
    }
    /**
     * Reverse-geocodes at most one address in English and joins its address lines, each followed
     * by a newline. The call blocks until the geocoder answers, and any exception, including
     * reading index 0 of an empty result, is caught and leaves the empty string.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            Log.e("jdjdjdj",String.valueOf(addresses.get(0)));
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // The loop uses <= because getMaxAddressLineIndex is an inclusive index. It
                // returns -1 when the address has no lines, which leaves the text empty.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();

            } else {
                strAdd="No Address Available";

                Log.d("MM", "No Address returned!");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }
}
