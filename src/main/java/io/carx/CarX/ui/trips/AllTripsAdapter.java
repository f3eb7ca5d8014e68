/*
 * Supplies a RecyclerView with one alltrips_listitem row per TripModel2 in the list it is given,
 * each row stretched to full width with content height. The constructor keeps the activity, its
 * application context and the map objects, and records the current time in seconds. Each view
 * holder looks up its row's views once, so later binds reuse them. A private helper turns a
 * latitude/longitude pair into a multi-line postal address through the platform Geocoder.
 */
package io.carx.CarX.ui.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllTripsAdapter extends RecyclerView.Adapter<AllTripsAdapter.MyViewHolder>
{
    Context context;
    ArrayList<TripModel2> arrayList;
    private long timenow;
    private Activity activity;
    ArrayList<Polyline> polylines;
    GoogleMap mMap;
    Marker m1,m2;
    public AllTripsAdapter(Activity activity,ArrayList<TripModel2> arrayList, ArrayList<Polyline> polylines,
                           GoogleMap mMap,Marker m1,Marker m2)
    {
        this.activity = activity;
        // The application context is used for inflating rows, while the activity itself is kept
        // for building the Geocoder.
        this.context = activity.getApplicationContext();
        this.arrayList = arrayList;
        this.polylines = polylines;
        this.mMap = mMap;
        this.m1 = m1;
        this.m2 = m2;

        // Whole seconds since the epoch, taken once at construction: 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        timenow = System.currentTimeMillis() / 1000;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params of the XML root, so the next line
        // sets them explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.alltrips_listitem,null,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position){
        TripModel2 ongoingTrips = arrayList.get(position);
    }


    public int getItemCount()
    {
        // The count follows the shared list directly, so whoever changes that list must notify the
        // adapter.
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
        ImageView statuslive,statuscomplete;

        Button tripbox;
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
            // The holder keeps the row's own context, which comes from the parent it was inflated
            // for.
            context = itemView.getContext();
            mobiletext = itemView.findViewById(R.id.mobiletext);

        }
    }

    /**
     * Builds the address from the first Geocoder match by joining each address line followed by a
     * newline. Gives "No Address Available" when the lookup returns no match, and an empty string
     * when it throws.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            Log.e("##GEOCODE##",LATITUDE +" "+ LONGITUDE);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The bound is inclusive because getMaxAddressLineIndex returns an index rather
                // than a count; it returns -1 when there are no lines, so the loop then appends
                // nothing.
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
