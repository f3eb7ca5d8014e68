/*
 * Binds a caller-supplied list of recorded trip models to RecyclerView rows, one row per list
 * entry. Each bind shows the driver name, time, vehicle number and status text. Trips whose status
 * is "Live" get a green status card and "Updating" as the distance; all other trips get a red card
 * and the distance in km. The row button opens the live map for that car, or else a share screen
 * that receives the trip's recorded fields as intent extras. The adapter keeps a reference to the
 * caller's list rather than a copy, so the row count and each bind read whatever that list holds
 * at the time.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.ui.DriverTrackMap.newDriverMap;

import java.util.ArrayList;

public class RecordedTripAdapter extends RecyclerView.Adapter<RecordedTripAdapter.MyViewHolder> {
    /**
     * The caller's list, read on every bind and count; rows index into it by adapter position.
     */
    ArrayList<RecordedTripModel> arrayList;
    Context context;
    private Activity activity;
    private long timenow;

    public RecordedTripAdapter(Context context, ArrayList<RecordedTripModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;


        // Seconds since the epoch at construction, found by integer division of milliseconds:
        // 1,700,000,000,123 ms gives 1,700,000,000.
        timenow = System.currentTimeMillis() / 1000L;
    }

    @Override
    public RecordedTripAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with no parent means the layout root's own params are dropped, so the next
        // step sets full width and content height; without it the row would not stretch across the
        // list.
        View view = LayoutInflater.from(context).inflate(R.layout.trips_listitem, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecordedTripAdapter.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecordedTripAdapter.MyViewHolder holder, final int position) {


        // Recycled views keep state from earlier binds, so the share icon is hidden again on every
        // bind.
        holder.sharetrips.setVisibility(View.GONE);
        final RecordedTripModel model = arrayList.get(position);
        final String Status = arrayList.get(position).getStatus();
        holder.status.setText(Status);
        // The match is exact and case-sensitive, so any other value, even an empty string, takes
        // the completed branch; a null status throws here.
        if (Status.equals("Live")) {
            holder.statuslay.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_600));
            holder.distance.setText("Updating");
            holder.tripbox.setText("Track");

        } else {
            // The distance goes through %s unchanged, so a value of 12.5 shows as "12.5km".
            holder.distance.setText(String.format("%skm", arrayList.get(position).getDistance()));
            holder.statuslay.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red_600));
            holder.tripbox.setText("SHARE");

        }
        holder.name.setText(String.format("%s", arrayList.get(position).getName()));
        String time = arrayList.get(position).getTime();
        time.split("\\s+");

        holder.starttime.setText(time);
        final String carid = arrayList.get(position).getCarId();
        holder.mobiletext.setText("Vehicle no: ");
        holder.mobile.setText(String.format("%s", arrayList.get(position).getVehicle()));

        // The listener captures this bind's position and status, and reads the list again at that
        // position when clicked.
        holder.tripbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Status.equals("Live")) {

                    // Live trips pass only the car id to the map screen.
                    Intent intent = new Intent(view.getContext(), newDriverMap.class);
                    intent.putExtra("carId", arrayList.get(position).getCarId());
                    context.startActivity(intent);

                } else {
                    // Completed trips send every recorded field to the share screen; if building
                    // or starting the intent throws, the exception is only logged at debug level.
                    try {
                        Intent intent = new Intent(view.getContext(), ShareRecordedTripActivity.class);
                        intent.putExtra("drivername", arrayList.get(position).getName());
                        intent.putExtra("id", arrayList.get(position).getId());
                        intent.putExtra("carId", carid);
                        intent.putExtra("vehicleno", arrayList.get(position).getVehicle());
                        intent.putExtra("distance", arrayList.get(position).getDistance());
                        intent.putExtra("time", arrayList.get(position).getTime());
                        intent.putExtra("starttime", arrayList.get(position).getStarttime());
                        intent.putExtra("endtime", arrayList.get(position).getStopTime());
                        intent.putExtra("fuel", arrayList.get(position).getFuel_used());
                        intent.putExtra("avgspeed", arrayList.get(position).getAvgspeed());
                        intent.putExtra("speedjson", arrayList.get(position).getSpeed_json());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("mmmnjjm", String.valueOf(e));
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so the list must be non-null once the RecyclerView
        // queries it.
        return arrayList.size();
    }

    /**
     * The adapter starts screens through the constructor context, not through this activity, which
     * is only stored and returned.
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, starttime, endtime;
        TextView mobile;
        TextView distance;
        Button tripbox;
        TextView status;
        CardView statuslay;
        Context context;
        TextView mobiletext;
        ImageView statuslive, statuscomplete;
        ImageView sharetrips;


        /**
         * Each view is looked up by id once per holder and reused by later binds; an id absent
         * from the inflated layout yields a null field.
         */
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tripdrivername);
            mobile = (TextView) view.findViewById(R.id.tripmobile);

            starttime = (TextView) view.findViewById(R.id.tripstarttime);
            status = (TextView) view.findViewById(R.id.statustxt);
            statuslay = (CardView) view.findViewById(R.id.statuslay);
            distance = (TextView) view.findViewById(R.id.tripdistance);
            tripbox = (Button) view.findViewById(R.id.tripbox);
            context = view.getContext();
            mobiletext = (TextView) view.findViewById(R.id.mobiletext);
            sharetrips = (ImageView) view.findViewById(R.id.sharetrips);


        }
    }


}
