/*
 * Shows license records as cards in a RecyclerView, inflating the caller-supplied layout for every
 * row. Each card shows a LicenseModel's vehicle, start and end dates and period, with second-based
 * dates formatted through dateConverter. Clicks on a card's parent view go to an optional listener
 * along with the tapped item and its position. The vehicle list given at construction is read only
 * by getvehdetails, which maps a car ID to a "name(vehicle)" line.
 */
package io.carx.CarX.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterSnapGeneric extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, which is kept by reference, so the caller's changes
     * show after a notify call.
     */
    private List<LicenseModel> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Layout resource inflated for every row; it must contain the view IDs that OriginalViewHolder
     * looks up.
     */
    private int layout_id;
    ArrayList<vehicledetails_output_model> allvehicles;

    public interface OnItemClickListener {
        void onItemClick(View view, LicenseModel obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    // Converts a timestamp in seconds to a dd/MM/yyyy date string
    public static String dateConverter(int lic_date){
        // Multiplying by 1000L widens to long first, so seconds such as 1700000000 don't overflow
        // int; the date uses the device's default locale and time zone.
        String dateString = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(lic_date*1000L));
        return dateString;
    }


    public AdapterSnapGeneric(Context ctx, List<LicenseModel> items,int layout_id,ArrayList<vehicledetails_output_model> allveh) {
        this.items = items;
        this.ctx = ctx;
        this.layout_id =layout_id;
        this.allvehicles = allveh;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView license_id,from,to,val_period,veh_count,vehicle_details;
        public View lyt_parent;
        public LinearLayout veh_lay;
        /**
         * Looks the row's views up once per inflated layout, so binding only has to set text and
         * the listener.
         */
        public OriginalViewHolder(View v) {
            super(v);
            license_id = v.findViewById(R.id.licensename);
            from = v.findViewById(R.id.license_startdate);
            to = v.findViewById(R.id.license_enddate);
            val_period = v.findViewById(R.id.license_period);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            veh_lay = v.findViewById(R.id.vehicle_lay);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final  LicenseModel p = items.get(position);
        String start_date =dateConverter(p.getLic_start());
        String end_date = dateConverter(p.getLic_exp());
        // Only OriginalViewHolder is ever created, so this check always passes here.
        if(holder instanceof OriginalViewHolder) {
            OriginalViewHolder view= (OriginalViewHolder)holder;
            view.license_id.setText(p.getVehicle());
            view.from.setText(start_date);
            view.to.setText(end_date);
            view.val_period.setText(String.valueOf(p.getLic_period()));
            // Set again on every bind, replacing the holder's previous listener, and reports the
            // item at the position bound here.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }
    /**
     * Returns "name(vehicle)\n" for the last vehicle whose car ID, as a string, equals cell_id, or
     * an empty string when none match or no list was given; cell_id must not be null.
     */
    public String getvehdetails(String cell_id){
        String vehicle_details ="";
        if(allvehicles!=null){
        for(vehicledetails_output_model veh_data:allvehicles){
            if(cell_id.equals(String.valueOf(veh_data.getCarId()))){

                vehicle_details = veh_data.getName()+"("+ veh_data.getVehicle()+")\n";
            }
        }
        }

        return vehicle_details;
    }

    @Override
    public int getItemCount() {
        // Row count follows the license list, so a null list passed to the constructor fails here.
        return items.size();
    }

    public LicenseModel getItem(int position) {
        return items.get(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
