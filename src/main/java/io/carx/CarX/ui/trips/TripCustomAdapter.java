/*
 * Fills trips_listitem cards from TripModel entries, and colours and labels each card by whether
 * its status is "Live". A live trip shows "Updating" as its distance and a Track button that opens
 * newDriverMap for its car. Any other trip shows its distance in km, gets back the button's layout
 * text and shows a share icon. On such a trip the button sends the trip's fields to TripDetails as
 * extras. The share icon checks a premium flag in the "IDvalue" preferences; non-premium users go
 * to PremiumFeatures, and premium users request a share link from the web API, which opens in
 * ShareTripDialog when a body comes back.
 */
package io.carx.CarX.ui.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.DriverTrackMap.newDriverMap;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;
import io.carx.CarX.ui.shareTrips.recordedTrips.ShareTripDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripCustomAdapter extends RecyclerView.Adapter<TripCustomAdapter.MyViewHolder>
{
    Context context;
    ArrayList<TripModel> arrayList;
    private long timenow;
    private Activity activity;
    /**
     * The activity field is not set here; the share-failure toast uses it, so setActivity has to
     * be called before a share request can fail.
     */
    public TripCustomAdapter(Context context, ArrayList<TripModel> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;

        timenow = System.currentTimeMillis() / 1000;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The null parent discards the root's XML layout params, so the next line sets full width
        // and content height.
        View view = LayoutInflater.from(context).inflate(R.layout.trips_listitem,null,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        TripModel ongoingTrips = arrayList.get(position);
        // The status must be non-null and is compared case-sensitively with "Live"; every other
        // value takes the finished-trip path.
        final String Status = arrayList.get(position).getStatus();
        holder.status.setText(Status);

        // Both branches set the same four views because holders are recycled, so a row reused from
        // a live trip would otherwise keep "Track" and a hidden share icon.
        if(Status.equals("Live")){
            holder.statuslay.setCardBackgroundColor(ContextCompat.getColor(context,R.color.green_600));
            holder.distance.setText("Updating");
            holder.tripbox.setText("Track");
            holder.sharetrips.setVisibility(View.GONE);
        }else {
            // A distance of "12.5" is shown as "12.5km".
            holder.distance.setText(String.format("%skm", arrayList.get(position).getDistance()));
            holder.statuslay.setCardBackgroundColor(ContextCompat.getColor(context,R.color.red_600));
            // This restores the label captured from the layout when the holder was created,
            // undoing a "Track" left by an earlier bind.
            holder.tripbox.setText(holder.tripboxText);
            holder.sharetrips.setVisibility(View.VISIBLE);
        }
        holder.name.setText(String.format("%s", arrayList.get(position).getName()));
        final String carid = arrayList.get(position).getCarId();
        final String time = arrayList.get(position).getTime();
        String[] splited = time.split("\\s+");


        holder.starttime.setText(time);
        holder.mobiletext.setText("Vehicle no: ");

        holder.mobile.setText(String.format("%s", arrayList.get(position).getVehicle()));

        // Status and carid are captured at bind time, so a click acts on the values the row showed
        // when it was bound.
        holder.tripbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Status.equals("Live")){
                    Intent intent = new Intent(view.getContext(),newDriverMap.class);
                    intent.putExtra("carId",arrayList.get(position).getCarId());
                    context.startActivity(intent);
                }else {
                    // Any exception while building or starting the details intent is only logged,
                    // and the list stays as it was.
                    try {
                        Intent intent = new Intent(view.getContext(),TripDetails.class);
                        intent.putExtra("drivername",arrayList.get(position).getName());
                        intent.putExtra("id",arrayList.get(position).getID());
                        intent.putExtra("carId",carid);
                        intent.putExtra("vehicleno",arrayList.get(position).getVehicle());
                        intent.putExtra("starttime",arrayList.get(position).getStartTime());
                        intent.putExtra("endtime",arrayList.get(position).getEndTime());
                        intent.putExtra("distance",arrayList.get(position).getDistance());
                        intent.putExtra("startloc",arrayList.get(position).getStartLoc());
                        intent.putExtra("endloc",arrayList.get(position).getStopLoc());
                        intent.putExtra("startlat",arrayList.get(position).getStartLat());
                        intent.putExtra("startlon",arrayList.get(position).getStartLon());
                        intent.putExtra("endlat",arrayList.get(position).getStopLat());
                        intent.putExtra("endlon",arrayList.get(position).getStopLon());
                        intent.putExtra("fuel",arrayList.get(position).getFuelUsed());
                        intent.putExtra("triptype",arrayList.get(position).getTripType());
                        context.startActivity(intent);

                    }catch (Exception e) {
                        Log.d("mmmnjjm",String.valueOf(e));
                    }
                }
            }
        });


        holder.sharetrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = arrayList.get(position).getID();
                // A missing premium flag defaults to 0 and so counts as non-premium.
                SharedPreferences sharedpref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                int isPremium = sharedpref.getInt("isPremium", 0);
                String email = sharedpref.getString("UserEmail", "");
                String acckey = sharedpref.getString("acckey", "");

                if (isPremium == 0) {
                    Intent intent = new Intent(context, PremiumFeatures.class);
                    context.startActivity(intent);
                } else {
                    // The dialog cannot be cancelled, so it blocks the screen until one of the two
                    // callbacks dismisses it.
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("pease wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    APIInterface apiInterface = Retro.getwebClient().create(APIInterface.class);
                    Call<ShareLoc_model> call = apiInterface.shareOldTrip(id, carid,acckey);
                    // The request runs asynchronously, and Retrofit on Android delivers these
                    // callbacks on the main thread, so they can touch dialogs directly.
                    call.enqueue(new Callback<ShareLoc_model>() {
                        @Override
                        public void onResponse(Call<ShareLoc_model> call, Response<ShareLoc_model> response) {
                            // The isShowing check keeps dismiss from running on a dialog that is
                            // already closed.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // When the body is null, as with an error status, the progress dialog
                            // closes and nothing else is shown.
                            if (response.body() != null) {
                                String link = response.body().getLink();
                                // The cast needs the adapter's context to be an Activity; an
                                // application context would throw ClassCastException here.
                                ShareTripDialog dialog = new ShareTripDialog((Activity) context,link);
                                dialog.show();

                            }
                        }

                        @Override
                        public void onFailure(Call<ShareLoc_model> call, Throwable t) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Log.e("err", String.valueOf(t.getMessage()));
                            // The toast uses the activity field, not the adapter's context.
                            Toast.makeText(activity, "Something went wrong please try again", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // The count always matches the shared list, so changes to that list must be followed by an
        // adapter notification.
        return arrayList.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView name,mobile,status,starttime,endtime,distance,mobiletext;
        CardView statuslay;
        Context context;
        ImageView statuslive,statuscomplete,sharetrips;

        Button tripbox;
        CharSequence tripboxText;
        public MyViewHolder(@NonNull View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.tripdrivername);
            mobile = itemView.findViewById(R.id.tripmobile);
            starttime = itemView.findViewById(R.id.tripstarttime);
            status = itemView.findViewById(R.id.statustxt);
            statuslay = itemView.findViewById(R.id.statuslay);
            distance = itemView.findViewById(R.id.tripdistance);
            tripbox = itemView.findViewById(R.id.tripbox);
            // The text is read before any bind changes it, so it keeps the layout's default label
            // for later restores.
            tripboxText = tripbox.getText();
            context = itemView.getContext();
            mobiletext = itemView.findViewById(R.id.mobiletext);
            // The share icon is hidden or shown on each bind according to the trip's status.
            sharetrips = itemView.findViewById(R.id.sharetrips);

        }
    }
}
