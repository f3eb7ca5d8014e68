/*
 * Binds vehicleEvents into trip timeline rows. Each row shows the event name, start time, distance
 * covered, a street address and an icon whose colour depends on the event name. One row can be
 * highlighted through setSelectedPosition. A tap on a row's details area passes its event to the
 * OnItemClickListener given to the constructor. Addresses come from
 * Tools.getCompleteAddressString, which receives the constructor's context cast to Activity.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TripEventsAdapter2 extends RecyclerView.Adapter<TripEventsAdapter2.MyViewHolder> {

    private final OnItemClickListener listener;
    Context context;
    ArrayList<vehicleEvents> arrayList;
    private Activity activity;
    /**
     * NO_POSITION means no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Redraws every row, because both the old and the new selected row must change colour.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * ctx must be an Activity: onBindViewHolder casts it for the address lookup and would throw
     * ClassCastException otherwise.
     */
    public TripEventsAdapter2(Context ctx, ArrayList<vehicleEvents> arrayList, OnItemClickListener clickListener) {
        context = ctx;
        this.activity = getActivity();
        this.arrayList = arrayList;
        this.listener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(vehicleEvents event);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trip_event_listitems, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutParams);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        vehicleEvents event = arrayList.get(position);


        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        holder.evname.setText(event.getEventname());

        // Both branches set a colour because holders are recycled. Without the else branch, a row
        // that was once highlighted would stay grey.
        if (position == selectedPosition) {
            // Highlight the selected item
            holder.details_inside.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.grey_20));
        } else {
            holder.details_inside.setBackgroundColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        }
        // Reset to visible on every bind, for the same recycling reason. Only a Day Start row
        // hides it again.
        holder.distance_covered.setVisibility(View.VISIBLE);
        // Names are matched exactly and case-sensitively. Any other name, including a variant such
        // as "Day Ended", takes the ordinary-event branch.
        if (event.getEventname().equals("Day Start") || event.getEventname().equals("Day End")){
            if(event.getEventname().equals("Day Start")){
                holder.event_image.setBackgroundTintList(context.getResources().getColorStateList(R.color.green_500));
                holder.distance_covered.setVisibility(View.GONE);
            }else{
                holder.evEtime.setVisibility(View.VISIBLE);
                holder.event_image.setBackgroundTintList(context.getResources().getColorStateList(R.color.red_500));
                String distancecovered = "Distance Covered: "+event.getDistanceCovered()+"KM";
                holder.distance_covered.setText(distancecovered);
          }
            holder.event_image.setImageResource(R.drawable.flag);
            // The start time is treated as seconds. Multiplying by 1000.0 gives a Double, which
            // DateFormat.format accepts as milliseconds; for example, 90 becomes 90000.0.
            String stime = sdf.format((event.getStartTime())*1000.0);

            holder.evStime.setText(stime);
            // Day Start and Day End rows show only the start time, with the end-time view and the
            // "to" separator hidden.
            holder.evEtime.setVisibility(View.GONE);
            holder.to.setVisibility(View.GONE);

        }else {
            // Ordinary events get an orange pin and the distance covered. The distance value is
            // joined as it is, followed by "KM".
            holder.event_image.setImageResource(R.drawable.location_pin);
            holder.event_image.setBackgroundTintList(context.getResources().getColorStateList(R.color.orange_500));
            String distancecovered = "Distance Covered: "+event.getDistanceCovered()+"KM";
            holder.distance_covered.setText(distancecovered);

            String stime = sdf.format((event.getStartTime())*1000.0);
            String etime = sdf.format((event.getEndTime())*1000.0);

            holder.evStime.setText(stime);

            // The end time is formatted into evEtime, but the view stays hidden, as does the
            // separator.
            holder.evEtime.setVisibility(View.GONE);
            holder.to.setVisibility(View.GONE);
            holder.evEtime.setText(etime);
        }

        String locationString = Tools.getCompleteAddressString((Activity) context, event.getLat(), event.getLng());
        holder.evlocation.setText(locationString );

        // The lambda captures the event at this position, so rebinding the holder replaces the
        // listener with one for the new event.
        holder.details_lay.setOnClickListener(v -> listener.onItemClick(event));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView evStime, evEtime, evname, evlocation,to,distance_covered;
        Context context;
        ImageView event_image;
        LinearLayout details_lay,details_inside;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            evStime = itemView.findViewById(R.id.evStime);
            evEtime = itemView.findViewById(R.id.evEtime);
            to=itemView.findViewById(R.id.to);
            evname = itemView.findViewById(R.id.evname);
            evlocation = itemView.findViewById(R.id.evlocation);
            context=itemView.getContext();
            event_image=itemView.findViewById(R.id.event_image);
            distance_covered=itemView.findViewById(R.id.distance_covered);
            details_lay=itemView.findViewById(R.id.details_lay);
            details_inside=itemView.findViewById(R.id.details_inside);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
