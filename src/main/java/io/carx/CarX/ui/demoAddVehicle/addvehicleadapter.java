/*
 * Binds the user's added vehicles, one show item per row, to rows that either display RC details
 * or just the vehicle number. The choice depends only on whether the item's rcData is null.
 * Tapping a row's button notifies the caller through OnItemClickListener. It then starts
 * detailsofrcandfastag with the RC record, the FASTag record and the vehicle number as extras.
 * That activity reads the extras back by the same keys.
 */
package io.carx.CarX.ui.demoAddVehicle;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_output;
import io.carx.CarX.ui.dashboard.show;
import io.carx.CarX.ui.fasttagApi.success_data;

import java.io.Serializable;
import java.util.ArrayList;

public class addvehicleadapter extends RecyclerView.Adapter<addvehicleadapter.ViewHolder>  {
    private final ArrayList<show> responseDataList;
    private final Activity activity;

    private final OnItemClickListener listener;

    /**
     * The listener is invoked with no arguments on each button tap, so the caller learns that a
     * tap happened but not which row.
     */
    public addvehicleadapter(ArrayList<show> responseDataList, Activity activity , OnItemClickListener listener) {
        this.responseDataList = responseDataList;
        this.activity = activity;
        this.listener = listener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for individual list items
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.showvehicle, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Bind data to the views
        String vehicleNumber1 = responseDataList.get(position).getVehicleno();

        Rc_veh_output rcData = responseDataList.get(position).getRcData();
        success_data fastagData =responseDataList.get(position).getFastagData();

        // The RC layout shows owner and model. The vehicle number text is set twice, and the later
        // call wins, so the row shows the item's vehNo value rather than the RC licence plate.
        if (rcData != null) {
            holder.rclayout.setVisibility(View.VISIBLE);
            holder.nonrclayout.setVisibility(View.GONE);

            holder.vehicle_number.setText(rcData.getLicense_plate());
            holder.ownername.setText(rcData.getOwner_name());
            holder.model.setText(rcData.getModel());
            holder.vehicle_number.setText(vehicleNumber1);
        }
        else  {
            holder.rclayout.setVisibility(View.GONE);
            holder.nonrclayout.setVisibility(View.VISIBLE);
            holder.vehicle_number1.setText(vehicleNumber1);
        }

        // The extras hold this row's records at bind time. A null rcData or fastagData is still
        // put and reads back as null, which the details screen handles by hiding that section.
        holder.button.setOnClickListener(v -> {

            Intent it=new Intent(activity,detailsofrcandfastag.class);
            it.putExtra("rcData",  rcData);
            it.putExtra("fastagData",fastagData);
            // Stored through the Serializable overload; detailsofrcandfastag reads it with
            // getSerializableExtra and casts it back to String.
            it.putExtra("alldata",  (Serializable)  vehicleNumber1);
            // Runs before startActivity, so the caller reacts to the tap before the details screen
            // is launched.
            listener.onItemClick();
            activity.startActivity(it);


        });
    }

    @Override
    public int getItemCount() {
        return responseDataList.size();
    }

    /**
     * Holds both row variants; onBindViewHolder toggles rclayout and nonrclayout so a recycled row
     * never shows both.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView vehicle_number;

        TextView vehicle_number1;

        TextView ownername;

        TextView model;

        TextView button;

        TextView owner_name;

        LinearLayout nonrclayout;

        LinearLayout rclayout;
        // Define views in your layout
        public ViewHolder(View itemView) {
            super(itemView);
            vehicle_number = itemView.findViewById(R.id.vehicle_number);
            vehicle_number1 = itemView.findViewById(R.id.nonRcVehicles_vehiclenumber);
            ownername = itemView.findViewById(R.id.ownername);
            model = itemView.findViewById(R.id.model);
            button = itemView.findViewById(R.id.button);
            owner_name = itemView.findViewById(R.id.owner_name);
            nonrclayout = itemView.findViewById(R.id.nonRcVehicles);
            rclayout = itemView.findViewById(R.id.rcdatavehicles);
        }
    }

    public static interface vehicle {
    }
    /**
     * Implemented by the screen that creates this adapter.
     */
    public interface  OnItemClickListener{
        void onItemClick();
    }

}
