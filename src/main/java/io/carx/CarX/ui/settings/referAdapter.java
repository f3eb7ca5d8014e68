/*
 * Binds each referred_user_model of the given list to an item_refer_adapter row.
 * onCreateViewHolder inflates the row, MyViewHolder finds its four text views once, and
 * onBindViewHolder fills them for the row's position. The list is held by reference, not copied,
 * so changes to it show once its owner notifies the adapter. getItemCount reads the list's current
 * size each time.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the account's referrals: who was referred, when, at which level and with how many devices.
 */
public class referAdapter extends RecyclerView.Adapter<referAdapter.MyViewHolder> {
    Context context;
    ArrayList<referred_user_model> arrayList;
    private final Activity activity;

    public referAdapter(Context context, ArrayList<referred_user_model> arrayList, Activity activity) {
        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to parent to RecyclerView itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_refer_adapter, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        referred_user_model model = arrayList.get(position);
        // refer_to is shown as given, and null leaves the label empty. The date below has no zone
        // set, so the day shown follows the device's default zone.
        holder.referTo.setText(model.refer_to);
        // The time is in epoch seconds, e.g. 1700000000 shows as "14 Nov 2023".
        holder.time.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(model.time * 1000L)));
        // Locale.ENGLISH keeps the digits Latin on any device language: level 2 gives "Level 2"
        // and device_count 3 gives "3 device(s)", with no separate singular form.
        holder.level.setText(String.format(Locale.ENGLISH, "Level %d", model.level));
        holder.devices.setText(String.format(Locale.ENGLISH, "%d device(s)", model.device_count));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView referTo, time, level, devices;

        /**
         * Looks up the four views once per holder, so rebinding on scroll only sets text.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            referTo = itemView.findViewById(R.id.refer_to);
            time = itemView.findViewById(R.id.refer_time);
            level = itemView.findViewById(R.id.refer_level);
            devices = itemView.findViewById(R.id.refer_devices);
        }
    }
}
