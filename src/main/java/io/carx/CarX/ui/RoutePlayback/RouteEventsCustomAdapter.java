/*
 * Lists route events in a RecyclerView, with one row per route_events item showing its time,
 * message and a street address. Addresses are resolved with the platform Geocoder during each
 * bind, using the activity reference that the constructor keeps.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteEventsCustomAdapter extends RecyclerView.Adapter<RouteEventsCustomAdapter.MyViewHolder> {
    Context context;
    ArrayList<route_events> arrayList;
    private Activity activity;

    /**
     * The application context is used for inflation, while the activity itself is kept for the
     * Geocoder. The list is held by reference, so changes to it appear only after a notify call.
     */
    public RouteEventsCustomAdapter(Activity ctx, ArrayList<route_events> arrayList) {
        context = ctx.getApplicationContext();
        this.activity=ctx;
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout's own params are dropped. The
        // explicit params give each row full width and wrapped height.
        View view = LayoutInflater.from(context).inflate(R.layout.routeplay_events_listitem, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A new formatter is made for each bind. Its pattern puts the date on one line and the
        // hour and minute with AM/PM on the next.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy\n h:mm a");

     // getTime is treated as seconds, and 1000L turns it into milliseconds for the formatter.
     String date = sdf.format((arrayList.get(position).getTime())*1000L);

        holder.time.setText(String.format("%s", date));
        holder.event_name.setText(String.format("%s", arrayList.get(position).getMessage()));
       // Geocoder.getFromLocation blocks, and it runs once for every bind, on the thread where
       // RecyclerView binds.
       String addree_fun =   getCompleteAddressString(arrayList.get(position).getLatLng().latitude, arrayList.get(position).getLatLng().longitude);
        holder.location.setText(String.format("%s", addree_fun));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView event_name;
        TextView location;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.time);
            event_name = itemView.findViewById(R.id.event_name);
            location=itemView.findViewById(R.id.location);
        }
    }
    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            // At most one result is requested. A null list gives "No Address Available". An empty
            // list makes get(0) throw, and the catch turns that into an empty string, as it does
            // for any other lookup error.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE,1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // Each address line, from index 0 through getMaxAddressLineIndex, is followed by a
                // newline, so the result always ends with one.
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
