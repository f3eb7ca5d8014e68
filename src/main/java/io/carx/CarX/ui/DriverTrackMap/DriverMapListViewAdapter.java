/*
 * Binds a list of stops to rows that show the start and end time as a 12-hour clock value and an
 * address looked up from the stop's coordinates. Address lookup is delegated to
 * Tools.newGetCompleteAddressString, which is given the activity, the coordinates and the row's
 * address view.
 */
package io.carx.CarX.ui.DriverTrackMap;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.text.SimpleDateFormat;
import java.util.List;

public class DriverMapListViewAdapter extends RecyclerView.Adapter<DriverMapListViewAdapter.ViewHolder> {
    /**
     * Held by reference, so changes to the caller's list show up only after the adapter is
     * notified.
     */
    private final List<driver_map_model> StopsList;
    Activity activity;

    public DriverMapListViewAdapter(Activity activity,List<driver_map_model> transModelList) {
        this.StopsList=transModelList;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_map_item,parent,false);
        return  new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Times are stored in seconds and multiplied by 1000 for SimpleDateFormat. For example,
        // 45900 becomes 45,900,000 ms, shown as "12:45 PM" in UTC and in the device's default time
        // zone on the phone. The long arithmetic does not overflow for ordinary timestamps.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        String stime = sdf.format(StopsList.get(position).getSTime()*1000);
        String etime = sdf.format(StopsList.get(position).getETime()*1000);

        // The address view is passed to the helper and is also set through setData with the
        // returned string.
        holder.setData(stime,etime, Tools.newGetCompleteAddressString(activity,
                StopsList.get(position).getLatLng().latitude,StopsList.get(position).getLatLng().longitude, holder.Address));
    }


    @Override
    public int getItemCount() {
        return StopsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        private final TextView startTime;
        private final TextView stopTime;
        private final TextView Address;

        /**
         * Child views are looked up once per holder and reused for every row it binds.
         */
        public ViewHolder (View itemView){
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.stopTime1);
            stopTime = (TextView) itemView.findViewById(R.id.stopTime2);
            Address = (TextView) itemView.findViewById(R.id.address);

        }
        public void setData(String start,String end,String address){
            this.startTime.setText(start);
            this.stopTime.setText(end);
            this.Address.setText(address);
        }

    }
}
