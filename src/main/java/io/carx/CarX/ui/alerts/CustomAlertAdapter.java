/*
 * Binds a list of MainAlertModel alerts to RecyclerView rows, each showing vehicle number, message
 * and time, with the icon and locate button coloured by the alert's status. Tapping the locate
 * button opens a LoctionMapDialog centred on that alert's LatLng. The adapter keeps the list
 * reference it is given, so getItemCount and every bind read the list's current contents. Callers
 * that change the list still need to call the adapter's notify methods for rows to refresh.
 */
package io.carx.CarX.ui.alerts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.Objects;

class CustomAlertAdapter extends RecyclerView.Adapter<CustomAlertAdapter.MyViewHolder> {

    /**
     * Used to inflate rows, to resolve status colours and to create the map dialog.
     */
    Context context;
    /**
     * Backing list indexed directly by adapter position; it must not be null, since getItemCount
     * calls size on it.
     */
    ArrayList<MainAlertModel> arrayList;


    public CustomAlertAdapter(Context context, ArrayList<MainAlertModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;

    }

    @NonNull
    @Override
    public CustomAlertAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent drops the root's layout attributes, so the next two lines set
        // full width and content height explicitly; without them the row would not be stretched to
        // the list's width.
        View view = LayoutInflater.from(context).inflate(R.layout.alerts_list_items, null, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomAlertAdapter.MyViewHolder holder, int position) {
        // Formatting with %s turns a null vehicle number into the text "null" instead of throwing.
        holder.vehicleno.setText(String.format("%s", arrayList.get(position).getVehicleno()));


        holder.message.setText(arrayList.get(position).getMessage());
        holder.time.setText(String.format("%s", arrayList.get(position).getTimeDate()));

        // Location must be non-null for every item, or reading latitude throws. A latitude of
        // exactly 0 is treated as having no position, so the locate button is hidden.
        LatLng latLng = arrayList.get(position).getLocation();
        if (latLng.latitude != 0) {
            holder.locatebtn.setVisibility(View.VISIBLE);
        } else {
            holder.locatebtn.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures this position's latLng, so a
        // recycled row opens the map for its current alert, not an earlier one.
        holder.locatebtn.setOnClickListener(view -> {
            LoctionMapDialog mapDialog = new LoctionMapDialog(context, latLng);
            // The transparent window background leaves the dialog's own layout shape as the only
            // visible frame; requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(mapDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mapDialog.show();
        });


        int status = arrayList.get(position).getStatus();

        // Statuses 1 and 2 hide the locate button even when a latitude is set, overriding the
        // visibility chosen above, so this check must stay after that one.
        if (status == 1 || status == 2) {
            holder.locatebtn.setVisibility(View.GONE);
        }

        // Each listed status sets a MULTIPLY colour filter on the icon and a button tint from the
        // matching 300 and 400 shades; 2 and 6 share red, 4 and 8 share amber. A status not
        // listed, such as 0 or 3, changes neither, so a recycled row keeps the colours of the
        // alert it showed before.
        if (status == 1) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.green_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_400)));

        } else if (status == 2) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.red_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_400)));

        } else if (status == 4) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.amber_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.amber_400)));

        } else if (status == 5) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.orange_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange_400)));

        } else if (status == 6) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.red_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red_400)));

        } else if (status == 7) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.yellow_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.yellow_400)));

        } else if (status == 9) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.teal_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.teal_400)));

        } else if (status == 8) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.amber_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.amber_400)));

        } else if (status == 10) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.indigo_300), PorterDuff.Mode.MULTIPLY);
            holder.locatebtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.indigo_400)));

        }


    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding does not search
     * the view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleno, message, time;
        ImageView icon;
        CardView lay;
        MaterialButton locatebtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            vehicleno = itemView.findViewById(R.id.vehicleno);
            message = itemView.findViewById(R.id.vehiclemessage);
            time = itemView.findViewById(R.id.alerttime);
            locatebtn = itemView.findViewById(R.id.locatebtn);
            lay = itemView.findViewById(R.id.alert_lay);
            icon = itemView.findViewById(R.id.alert_icon);


        }

    }


}
