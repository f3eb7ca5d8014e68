/*
 * Lists a trip's vehicle events in a RecyclerView. Each row shows the event name, a start time, a
 * distance and an address looked up from the coordinates. "Day Start" and "Day End" rows get a
 * flag icon and distinct colours, and every other event gets an orange pin. setSelectedPosition
 * highlights one row and rebinds the whole list. A tap on a row passes that row's event object to
 * the OnItemClickListener.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TripEventsAdapter extends RecyclerView.Adapter<TripEventsAdapter.MyViewHolder> {
    Context context;
    ArrayList<vehicleEvents> arrayList;
    private Activity activity;
    private final OnItemClickListener listener;
    /**
     * -1 means that no row is highlighted.
     */
    private int selectedPosition = -1;

    public TripEventsAdapter(Context context, ArrayList<vehicleEvents> arrayList, OnItemClickListener listener) {
        this.context = context;
        // getActivity returns the field, which is still null here, so activity stays null until
        // setActivity is called.
        this.activity = getActivity();

        this.arrayList = arrayList;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, which clears the old highlight and paints the new one.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params, so they are set explicitly
        // next.
        View view = LayoutInflater.from(context).inflate(R.layout.trip_event_listitems, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        vehicleEvents data = arrayList.get(position);
        // A new formatter is made for each bind. It uses the default locale and time zone, giving
        // text such as "1:05 PM".
        SimpleDateFormat convertstn = new SimpleDateFormat("h:mm a");
        holder.evname.setText(data.getEventname());
        if(selectedPosition == position){
            holder.details_inside.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.grey_20));
        }else{
            holder.details_inside.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.white));
        }
        // Event names are compared as exact strings. Only these two get the flag icon; every row
        // shows just a start time.
        if (data.getEventname().equals("Day Start") || data.getEventname().equals("Day End")) {
            String sstime;
            // "Day Start" hides the distance line; "Day End" shows the distance covered.
            if (data.getEventname().equals("Day Start")) {
                holder.event_image.setBackgroundTintList(context.getResources().getColorStateList((R.color.green_500)));
                holder.distance_covered.setVisibility(View.GONE);
            } else {
                holder.evEtime.setVisibility(View.VISIBLE);
                holder.event_image.setBackgroundTintList(context.getResources().getColorStateList((R.color.red_500)));
                holder.distance_covered.setVisibility(View.VISIBLE);
                holder.distance_covered.setText("Distance Covered: " + data.getDistanceCovered() + "KM");
            }

            holder.event_image.setImageResource(R.drawable.flag);
            // getStartTime is in seconds and is scaled to milliseconds for the formatter. For
            // example, 90 becomes 90000.0, which is 90 seconds after the epoch.
            sstime = convertstn.format(data.getStartTime() * 1000.0);
            holder.evStime.setText(sstime);
            holder.evEtime.setVisibility(View.GONE);
            holder.to.setVisibility(View.GONE);
        } else {
            holder.event_image.setImageResource(R.drawable.location_pin);
            holder.event_image.setBackgroundTintList(context.getResources().getColorStateList(R.color.orange_500));
            holder.distance_covered.setVisibility(View.VISIBLE);
            holder.distance_covered.setText("Distance Covered: " + data.getDistanceCovered() + "KM");
            String sstime;
            String setime;
            sstime = convertstn.format(data.getStartTime() * 1000.0);
            // The end time is formatted and stored in evEtime, but that view and the "to" label
            // stay hidden, so each row shows only the start time.
            setime = convertstn.format(data.getEndTime() * 1000.0);
            holder.evStime.setText(sstime);
            holder.evEtime.setVisibility(View.GONE);
            holder.to.setVisibility(View.GONE);
            holder.evEtime.setText(setime);
        }
        // Casts context to Activity, so the adapter must be built with an Activity context. The
        // address lookup runs during bind for each row.
        String address = Tools.getCompleteAddressString((Activity) context, data.getLat(), data.getLng());
        holder.evlocation.setText(address);
        // The lambda captures this row's data object, so the listener gets the event that was
        // bound here, not one chosen by position at click time.
        holder.details_lay.setOnClickListener( v -> listener.onItemClick(data));

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once, so each bind can reuse them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView evStime, evEtime, to, evname, evlocation, distance_covered;
        LinearLayout details_lay;
        LinearLayout details_inside;

        ImageView event_image;
        Context context;

        public MyViewHolder(View convertView) {
            super(convertView);
            evStime = (TextView) convertView.findViewById(R.id.evStime);
            evEtime = (TextView) convertView.findViewById(R.id.evEtime);
            to = (TextView) convertView.findViewById(R.id.to);
            evname = (TextView) convertView.findViewById(R.id.evname);
            evlocation = (TextView) convertView.findViewById(R.id.evlocation);
            context = convertView.getContext();
            event_image = (ImageView) convertView.findViewById(R.id.event_image);
            distance_covered = (TextView) convertView.findViewById(R.id.distance_covered);
            details_lay = (LinearLayout) convertView.findViewById(R.id.details_lay);
            details_inside = (LinearLayout) convertView.findViewById(R.id.details_inside);
        }


    }
    public interface OnItemClickListener {
        void onItemClick(vehicleEvents eventData);
    }
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
