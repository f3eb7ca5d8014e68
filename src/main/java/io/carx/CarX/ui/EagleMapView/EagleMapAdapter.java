/*
 * Lists tracked vehicles next to a Google Map. Each row shows the registration, a reverse-geocoded
 * address, the speed, an ignition dot and a status text. Tapping a row opens the info window of
 * the marker at the same index in the shared marker array and pans the camera to it, so the array
 * must stay index-aligned with the list. Address lookup runs synchronously inside
 * onBindViewHolder, once per bind.
 */
package io.carx.CarX.ui.EagleMapView;

import android.app.Activity;
import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EagleMapAdapter extends RecyclerView.Adapter<EagleMapAdapter.MyViewHolder> {

    GoogleMap gmap;
    Marker[] mark;
    Context context;
    private Activity activity;
    ArrayList<EagleMap_model> arrayList;

    public EagleMapAdapter(Activity activity, ArrayList<EagleMap_model> arrayList,Marker[] mark, GoogleMap gmap) {
        // The application context is used for inflating rows; the activity is kept for the
        // Geocoder and the Toast.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        // Shared with the caller by reference; an entry may be null for a vehicle that has no
        // marker.
        this.mark=mark;
        this.arrayList = arrayList;
        this.gmap=gmap;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout parameters are set explicitly to make each row
        // span the full width.
        View view = layoutInflater.inflate(R.layout.mapview_list_item, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String vehRegNo = arrayList.get(position).getVehicle();
        // Formatting with "%s" turns a null registration into the text "null" instead of throwing.
        holder.vehicle.setText(String.format("%s", vehRegNo));

        // Geocoding blocks the calling thread, so scrolling triggers one lookup per bound row. The
        // location must be non-null.
        String add = getCompleteAddressString(arrayList.get(position).getLocation().latitude, arrayList.get(position).getLocation().longitude);

        holder.address.setText(String.format("%s",add));

        int speed = arrayList.get(position).getSpeed();

        holder.speed.setText(String.format("%s", speed));

        int ignition = arrayList.get(position).getIgnition();
        int movement = arrayList.get(position).getMovement();

        // Only 0 counts as ignition off; any other value shows the "on" dot.
        if (ignition == 0)
            holder.ignitiondot.setImageResource(R.drawable.statusdotoff);
        else
            holder.ignitiondot.setImageResource(R.drawable.statusdoton);



        // Status text is shown only when ignition and movement are both 1: "Idle" at speed 0,
        // "Moving" otherwise. In every other case it is cleared.
        if (movement==1 && ignition==1) {
            if (speed == 0) {
                holder.movingtxt.setText("Idle");
                holder.movementdot.setImageResource(R.drawable.ic_baseline_pause_circle_filled_24);
            } else {
                holder.movingtxt.setText("Moving");
                holder.movementdot.setImageResource(R.drawable.statusdoton);
            }


        } else {
            holder.movingtxt.setText("");
            holder.movementdot.setImageResource(R.drawable.statusdotoff);
        }

        // The index is captured at bind time and used directly into the marker array, which must
        // be at least as long as the list.
        holder.box.setOnClickListener(view -> {
            if(mark[position]!=null){
                    mark[position].showInfoWindow();
                    gmap.animateCamera(CameraUpdateFactory.newLatLng(mark[position].getPosition()));
                }else {
                    Toast.makeText(activity, "No location available for this vehicle", Toast.LENGTH_SHORT).show();
                }

        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout box;
        TextView vehicle;
        TextView address;
        TextView speed;
        TextView movingtxt;
        ImageView ignitiondot;
        ImageView movementdot;


        public MyViewHolder(View view) {
            super(view);
            box = (LinearLayout) view.findViewById(R.id.infobox);
            vehicle = (TextView) view.findViewById(R.id.driverVehicleNo);
            address = (TextView) view.findViewById(R.id.driveraddress);
            speed = (TextView) view.findViewById(R.id.speed);
            movingtxt = (TextView) view.findViewById(R.id.movingtext);
            ignitiondot = (ImageView) view.findViewById(R.id.ignitiondot) ;
            movementdot = (ImageView) view.findViewById(R.id.movementdot) ;
        }
    }

    /**
     * Returns every line of the first geocoder match, each followed by "\n", for example "Line
     * A\nLine B\n". It returns "No Address Available" when there is no match, and "" when the
     * lookup throws, for example because the geocoding service is unavailable.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // getMaxAddressLineIndex is −1 when the address has no lines, so the loop is
                // skipped and an empty string is returned.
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
