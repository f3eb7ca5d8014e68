/*
 * Lists vehicles whose licence is suspended or about to expire, with a message and an action
 * button on each row. onBindViewHolder builds the message from the item's status. For "warning" it
 * turns the expiry timestamp into a day count, and the button is tinted yellow. Every row's button
 * opens NewStorepage on its renewals flow for that car id. Statuses other than "suspended" and
 * "warning" keep the text from the inflated layout.
 */
package io.carx.CarX.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;

public class warning_suspend_vehicleadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<vehicledetails_output_model> items;
    private final Activity activity;

    public warning_suspend_vehicleadapter(Activity activity, ArrayList<vehicledetails_output_model> items) {
        this.items = items;
        this.activity = activity;
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        Button btn;

        public OriginalViewHolder(View v) {
            super(v);

            message = v.findViewById(R.id.message);
            btn = v.findViewById(R.id.btn);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.warning_suspend_itemlist, parent, false);
       return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            OriginalViewHolder oholder = (OriginalViewHolder) holder;

            vehicledetails_output_model list = items.get(position);


            // The suspended text is the vehicle name followed directly by the string resource, so
            // any spacing must come from the resource.
            if (list.getStatus().equals("suspended")) {

                    oholder.message.setText(list.getVehicle() +activity.getString(R.string.warning_suspend_licexp));
                    oholder.btn.setText(activity.getString(R.string.warning_suspend_recharge));


            }


        if (list.getStatus().equals("warning")) {
            long currentTimestamp = System.currentTimeMillis();
            // The licence expiry arrives as a string of seconds, so it is scaled to milliseconds
            // to compare with currentTimeMillis; non-numeric text throws NumberFormatException.
            long lic_exp = Long.parseLong(list.getLicExp()) * 1000L;
            long diffInMillis = lic_exp - currentTimestamp;
            // Integer division truncates toward zero. Expiry 36 hours ahead gives 129,600,000 /
            // 86,400,000 = 1, so "tomorrow". Anything under 24 hours ahead, or under 24 hours
            // past, gives 0, so "today". Two full days past gives -2, which falls into the "in N
            // days" branch.
            long daysLeft = diffInMillis / (24 * 60 * 60 * 1000);
            String daysText;

            if (daysLeft == 0) {
                daysText = activity.getString(R.string.warning_suspend_today);
            } else if (daysLeft == 1) {
                daysText = activity.getString(R.string.warning_suspend_tomorrow);
            } else {
                daysText = activity.getString(R.string.warning_suspend_in) + daysLeft + activity.getString(R.string.warning_suspend_days);
            }

            oholder.message.setText(list.getVehicle() +activity.getString( R.string.warning_suspend_licwillexp)+daysText);
            oholder.btn.setText(activity.getString(R.string.warning_suspend_extend));
            // parseColor takes the "#RRGGBB" form; the tint replaces the button's background
            // colour list for this row.
            ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#fed813"));
            oholder.btn.setBackgroundTintList(colorStateList);
            oholder.btn.setTextColor(activity.getResources().getColor(R.color.black));

        }


                // Attached for every row whatever its status; the lambda captures this row's item,
                // so the tap carries that car's id to the store page.
                oholder.btn.setOnClickListener(v -> {

                    Intent it = new Intent(activity, NewStorepage.class);
                    it.putExtra("isautoclick", "renewals");
                    it.putExtra("passedCarId", list.getCarId());
                    activity.startActivity(it);


                });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
