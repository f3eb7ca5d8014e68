/*
 * Lists geofence zones in a RecyclerView for Zonelist. Each row shows the zone address, a status
 * colour, a pause or unpause button, and a chip for every vehicle ID, labelled through
 * vehicle_details. Pause, unpause and delete each change the local list at once. They then send
 * action codes 1, 2 and 3 for that zone through actionBtn and ActionTask. ActionTask shows a
 * progress dialog, calls getZoneAction and, on reply, dismisses both that dialog and the one
 * handed in. The constructor casts context to Activity, so the caller must pass an Activity.
 */
package io.carx.CarX.ui.GeofenceNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.geofence.geozone_Adapter;
import io.carx.CarX.ui.geofence.location_array;
import io.carx.CarX.ui.geofence.zone_model;
import io.carx.CarX.ui.geofence.zoneaction_response_model;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows use geozone_Adapter.MyViewHolder, so the views bound here are that holder's fields.
 */
public class ZoneAdapter extends RecyclerView.Adapter<geozone_Adapter.MyViewHolder> {
    Context context;
    ArrayList<zone_model> arrayList;
    private Activity activity;
    /**
     * Maps a car ID string to the label shown on its chip. Zonelist builds this map from the
     * stored vehicles.
     */
    HashMap<String,String> vehicle_details;
    private final String email, acckey;
    /**
     * Zonelist passes its list-loading progress dialog here. Both callbacks dismiss it only while
     * it is still showing.
     */
    private final Dialog dialog;
    public ZoneAdapter(Context context,ArrayList<zone_model> arrayList,String email,String acckey,Dialog dialog, HashMap<String,String> vehicle_details) {
        this.context=context;
        this.arrayList=arrayList;
        // The caller (Zonelist) hands its Activity in as the context.
        setActivity((Activity) context);
        this.email=email;
        this.acckey=acckey;
        this.dialog=dialog;
        this.vehicle_details=vehicle_details;
    }

    @NonNull
    @Override
    public geozone_Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so it gets no layout params. The next line gives it
        // full width and wrapped height.
        View v=LayoutInflater.from(context).inflate(R.layout.zonlist_item,null,false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new geozone_Adapter.MyViewHolder((v));
    }

    @Override
    public void onBindViewHolder(@NonNull  geozone_Adapter.MyViewHolder holder, int position) {
        String zonestatus=arrayList.get(position).getStatus();
        location_array location=arrayList.get(position).getLocation();
        holder.location.setText(String.format("%s",location.getAddress()));
        // The check ignores case and treats null or any other value as active. For example,
        // "INACTIVE" gives the orange label and the unpause button, while "active" or null gives
        // the green label and the pause button.
        if(zonestatus!=null&&zonestatus.equalsIgnoreCase("inactive"))
        {
            holder.label.setBackgroundColor(Color.parseColor("#FFCC80"));
            holder.btnpause.setVisibility(View.GONE);
            holder.btnunpause.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.label.setBackgroundColor(Color.parseColor("#A5D6A7"));
            holder.btnpause.setVisibility(View.VISIBLE);
            holder.btnunpause.setVisibility(View.GONE);
        }
        // Each vehicle ID is looked up in vehicle_details. An ID with no entry gives the chip a
        // null label. A rebound row drops its old chips first.
        holder.vehicle_chip.removeAllViews();
        for (String s:arrayList.get(position).getVehicles()){
            Chip chip=new Chip(context);
            chip.setText(vehicle_details.get(s));
            holder.vehicle_chip.addView(chip);
        }

        // The toggle stores the expanded flag on the model and swaps chip visibility. The arrow
        // turns to 180 when opening and to 360 when closing. A tap while the holder has no adapter
        // position is ignored, and any exception inside is swallowed.
        holder.expandvehicles.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            try {
                if (!arrayList.get(pos).getisExpanded()) {
                    holder.expand_arrow.animate().rotation(180).setDuration(50);
                    arrayList.get(pos).setisExpanded(true);
                    holder.vehicle_chip.setVisibility(View.VISIBLE);
                } else {
                    holder.expand_arrow.animate().rotation(360).setDuration(50);
                    arrayList.get(pos).setisExpanded(false);
                    holder.vehicle_chip.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        });
        // Captured at bind time. The server call uses this ID, while the local list update uses
        // the position read at tap time.
        String ID=arrayList.get(position).getID();
        // Action 1 pauses the zone. The local status changes without waiting for the server, and
        // notifyItemChanged rebinds the row. The buttons swap only if the newvehfrg_inactive
        // string equals "inactive" ignoring case.
        holder.btnpause.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            actionBtn(1,ID);
            arrayList.get(pos).setStatus(activity.getString(R.string.newvehfrg_inactive));
            notifyItemChanged(pos);
        });
        holder.btnunpause.setOnClickListener(v->{
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // Action 2 resumes the zone. The rebind shows the pause button again for any status
            // other than "inactive".
            actionBtn(2,ID);
            arrayList.get(pos).setStatus(activity.getString(R.string.newvehfrg_active));
            notifyItemChanged(pos);

        });
        // The position is read from the holder at tap time and checked against the current size
        // before removing.
        holder.btndelete.setOnClickListener(v->{
            int pos = holder.getAdapterPosition();
            if (pos>=0 && pos<arrayList.size()) {
                // Action 3 deletes the zone on the server, while the row is removed locally at
                // once. notifyItemRemoved shifts the later rows up by one.
                actionBtn(3,ID);
                arrayList.remove(pos);
                notifyItemRemoved(pos);
            } else {
                Log.e("YourActivity", "Invalid position: " + pos);
            }

            if (activity != null) {
                // Once the last zone is removed, this shows the hosting activity's zonemessage
                // card, the same card Zonelist shows when the server returns no zones.
                if (arrayList.size() == 0) {
                    CardView NoZone = activity.findViewById(R.id.zonemessage);
                    if (NoZone != null) {
                        NoZone.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("YourActivity", "NoZone CardView not found");
                    }
                }
            } else {
                Log.e("YourActivity", "Activity is null");
            }

        });

    }
    /**
     * Reads the auth token from the "IDvalue" preferences, or an empty string if none is stored,
     * and passes it on with the zone ID and action code.
     */
    public void actionBtn(int action,String ID)
    {
        SharedPreferences sp = context.getSharedPreferences("IDvalue",
                Context.MODE_PRIVATE);
        String auth_token= sp.getString("AuthToken","");
        ActionTask(auth_token,ID,action);

    }
    /**
     * Runs one zone action asynchronously. Retrofit on Android delivers both callbacks on the main
     * thread, so the dialogs and the adapter can be touched there. The progress dialog is built
     * only when activity is set; otherwise dialog2 stays null and the callbacks skip it.
     */
    public void ActionTask(String auth, String ID, int action)
    {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.new_progressbar, null);
        final AlertDialog dialog2;
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            dialog2 = builder.create();
            dialog2.setMessage(activity.getString(R.string.zonelis_processing));
            dialog2.show();
        } else {
            dialog2 = null;
            Log.e("AlertDialog", "Activity is null");
        }


        APIInterface apiInterface= Retro.getLocalClient(auth).create(APIInterface.class);
        // The account key goes with every action, so the server can tie the zone ID to the
        // account.
        Call<zoneaction_response_model> call=apiInterface.getZoneAction(acckey,ID,action);
        call.enqueue(new Callback<zoneaction_response_model>() {
            @Override
            public void onResponse(@NonNull Call<zoneaction_response_model> call, @NonNull Response<zoneaction_response_model> response) {
                // Dismisses the dialog handed in by the constructor and the progress dialog, only if
                // still showing.
                if(dialog.isShowing())
                    dialog.dismiss();
                if(dialog2!=null&&dialog2.isShowing())
                    dialog2.dismiss();
                // Retrofit leaves the body null on a non-2xx response or an empty reply. That case
                // shows ServerTimeoutDialog with a fixed error text and the user's email.
                if(response.body()==null){
                    ferror_model fError = new ferror_model();
                    fError.setEmail(email);
                    fError.setError("getZoneaction responds null");
                    new ServerTimeoutDialog(activity, fError).show();
                } else if(response.body().getStatus().equals("success")){
                    try{
                        notifyDataSetChanged();

                    }
                    catch (Exception E){
                        Log.e("@#Exception", " "+ E);
                    }
                } else {
                    // Any other status only shows a toast. The local change made at tap time stays
                    // in the list.
                    Toast.makeText(context,"Request Unsucessfull ",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<zoneaction_response_model> call, @NonNull Throwable t) {
                if(dialog.isShowing())
                    dialog.dismiss();
                if(dialog2!=null&&dialog2.isShowing())
                    dialog2.dismiss();
                ferror_model fError = new ferror_model();
                fError.setEmail(email);
                fError.setError(t.toString());
                if (activity != null) {
                    new ServerIssueDialog(activity, fError).show();
                } else {
                    Log.e("YourActivity", "Activity is null");
                }

            }
        });

    }
    public void openSignin(){
        Intent intent=new Intent(activity, Signin.class);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView location;
        public Button btnpause,btndelete,btnunpause;
        LinearLayout label,expandvehicles;
        ImageView  expand_arrow;
        ChipGroup vehicle_chip;
        Context context;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            location=itemView.findViewById(R.id.Location);
            expandvehicles=itemView.findViewById(R.id.vehiclelistexpand);
            btnpause=itemView.findViewById(R.id.btnpause);
            label=itemView.findViewById(R.id.label);
            btnunpause=itemView.findViewById(R.id.btnunpause);
            btndelete=itemView.findViewById(R.id.btndelete);
            context=itemView.getContext();
            expand_arrow=itemView.findViewById(R.id.vechiclelist_arrow);
        }
    }
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
