/*
 * Binds a list of ModelPeople to rows inflated from item_vehiclelist, showing each entry's name
 * and vehicle number, and passes row taps to one optional listener. The adapter keeps the caller's
 * list rather than copying it, so getItemCount and onBindViewHolder read whatever that list holds
 * at the moment they run.
 */
package io.carx.CarX.ui.geofence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.List;

class Adapter_Vehiclelist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ModelPeople> items;
    /**
     * Optional; when it is null, row taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ModelPeople obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The context argument is not stored; rows are inflated with the parent's context in
     * onCreateViewHolder.
     */
    public Adapter_Vehiclelist(Context context, List<ModelPeople> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehiclelist, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof OriginalViewHolder)) return;
        OriginalViewHolder view = (OriginalViewHolder) holder;

        // A null list, an out-of-range position or a null entry returns early, so a recycled row
        // keeps the text it showed last.
        if (items == null || position < 0 || position >= items.size()) return;
        ModelPeople renameApp = items.get(position);
        if (renameApp == null) return;

        // here set a data to view elements
        view.name.setText(renameApp.name);
        view.vehicleno.setText(renameApp.vehicleno);

        // The listener is read when the tap happens, so one set after binding still gets the
        // click; the position passed is the one captured at bind time.
        view.lyt_parent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, renameApp, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView vehicleno;
        public TextView name;


        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            vehicleno = v.findViewById(R.id.vechileNo);
            lyt_parent = v.findViewById(R.id.lyt_parent);

        }
    }

}
