/*
 * Binds a list of toll entries to rows of the toll_info_list layout, one row per entry. Each row
 * shows the toll's name, its normal charge and its FASTag charge. Tapping a row's viewpoint icon
 * hides the host activity's tollinfos panel, opens the info window of the map marker whose title
 * equals the toll name, and moves the camera to it. The adapter shares the caller's toll list,
 * marker list and map, so the marker titles must match the names returned by getTollName().
 */
package io.carx.CarX.ui.tollCostApi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.Objects;

public class TollCostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position. Its size is the item count.
     */
    ArrayList<Toll_res> datashow;
    /**
     * Searched by title on each tap. A toll whose name matches no marker does nothing when tapped.
     */
    ArrayList<Marker> markers;
    TextView toll_cash;
    TextView toll_fastag;
    /**
     * These fields point at the views of whichever row was created or bound most recently, so they
     * are valid only inside the current bind call.
     */
    TextView toll_final_adapter;
    ImageView viewpoint;
    Activity activity;
    GoogleMap mMap;

    public TollCostAdapter(Activity activity, ArrayList<Toll_res> datashow,
                           ArrayList<Marker> markers, GoogleMap mMap) {
        this.datashow = datashow;
        this.markers = markers;
        this.activity = activity;
        this.mMap = mMap;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toll_info_list,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Overwritten again in onBindViewHolder. Rows created but not yet bound would otherwise
        // leave these pointing at the wrong row.
        toll_final_adapter = view.findViewById(R.id.toll_final_adapter);
        toll_cash = view.findViewById(R.id.toll_cash);
        toll_fastag = view.findViewById(R.id.toll_fastag);
        viewpoint = view.findViewById(R.id.viewpoint);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The row's own views: a recycled row is not the last one created.
        toll_final_adapter = holder.itemView.findViewById(R.id.toll_final_adapter);
        toll_cash = holder.itemView.findViewById(R.id.toll_cash);
        toll_fastag = holder.itemView.findViewById(R.id.toll_fastag);
        viewpoint = holder.itemView.findViewById(R.id.viewpoint);
        toll_final_adapter.setText(datashow.get(i).getTollName());
        toll_cash.setText(datashow.get(i).getNormalToll());
        toll_fastag.setText(datashow.get(i).getFastTagToll());

        // Hide the toll list and focus the map on the marker of this toll
        viewpoint.setOnClickListener(view -> {
            LinearLayout tollinfos = activity.findViewById(R.id.tollinfos);
            // Every matching marker is handled. If two markers share the toll's name, each opens
            // its info window and animates the camera in turn, so the last match decides where the
            // camera ends up.
            for (Marker marker: markers)
            {
                // Objects.equals tolerates null on either side: a null title matches only a null
                // toll name.
                if (Objects.equals(marker.getTitle(), datashow.get(i).getTollName())) {
                    tollinfos.setVisibility(View.GONE);
                    marker.showInfoWindow();
                    // Centres on the marker at zoom level 12.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12);
                    mMap.animateCamera(cameraUpdate);
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return datashow.size();
    }

    /**
     * Holds no view references. Each bind looks its views up again with findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);


        }
    }
}
