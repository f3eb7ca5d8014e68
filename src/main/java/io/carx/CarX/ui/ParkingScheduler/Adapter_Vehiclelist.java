/*
 * Adapter for the vehicle picker list in the parking scheduler. Each row shows a vehicle's name
 * and number from a list of ModelPeople. A tap on a row calls the click listener that was
 * registered, which receives the row's item and position. The list is used exactly as passed in,
 * and its size is the item count.
 */
package io.carx.CarX.ui.ParkingScheduler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.List;

class Adapter_Vehiclelist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for row taps; it receives the tapped view, the item at that position and the
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ModelPeople obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    private List<ModelPeople> items;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public Adapter_Vehiclelist(Context context, List<ModelPeople> items) {
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        vh = new OriginalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehiclelist, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever creates OriginalViewHolder, so this check always passes
        // here.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder vItem = (OriginalViewHolder) holder;
            ModelPeople p = items.get(position);

            vItem.name.setText(p.name);
            vItem.vehicleno.setText(p.vehicleno);


            // The lambda captures the position from bind time and reads the listener when the tap
            // happens, so a listener set after binding is still used.
            vItem.lyt_parent.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, items.get(position), position);
                }
            });


        }
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the name and number labels and the clickable row root for one item_vehiclelist row.
     */
    public static class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name, vehicleno;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            vehicleno = v.findViewById(R.id.vechileNo);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);

        }
    }


}
