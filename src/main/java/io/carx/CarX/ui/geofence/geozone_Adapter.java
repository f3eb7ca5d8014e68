/*
 * Turns each zone_model into a card showing its active days, address, pause state and assigned
 * vehicles, and sends pause, unpause and delete requests for it. onBindViewHolder fills a recycled
 * row and attaches click listeners. Each action button calls actionBtn, which reads the auth token
 * and passes it to ActionTask for the server call. The button handlers change the shared list at
 * once and refresh the row, while ActionTask only reports the outcome and rebinds every row on
 * success. The list is shared with GeofenceZoneList, and the adapter reaches that fragment's root
 * view to show the empty-list card.
 */
package io.carx.CarX.ui.geofence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class geozone_Adapter  extends RecyclerView.Adapter<geozone_Adapter.MyViewHolder>  {

    Context context;

    ArrayList<zone_model>arrayList;
    /**
     * ActionTask and openSignin need this for dialogs and for starting activities. The constructor
     * sets it only when the context is an Activity; otherwise it stays null until setActivity is
     * called.
     */
    private Activity activity;
    private final String email,acckey;
    private final View root;
    HashMap<String,String>vehicle_details;

    public geozone_Adapter(Context context, ArrayList<zone_model> userModelArrayList,String email,String acck,View root,HashMap<String,String>vehicle_det) {
        this.context = context;
        arrayList = userModelArrayList;
        this.root=root;
        this.email=email;
        acckey=acck;
        vehicle_details=vehicle_det;
        // the loader and error dialogs need an activity
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @NonNull
    @Override
    public geozone_Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the next line sets its layout params by hand:
        // full width, with height taken from the content.
        final View view = LayoutInflater.from(context).inflate(R.layout.zonlist_item, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);

    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        String status = arrayList.get(position).getStatus();
        List<String> day = arrayList.get(position).getDays();
        // Every day label is reset to its default colour first, because rows are recycled and
        // would otherwise keep the black days of the zone shown before.
        holder.d_sun.setTextColor(holder.day_default);
        holder.d_mon.setTextColor(holder.day_default);
        holder.d_tue.setTextColor(holder.day_default);
        holder.d_wed.setTextColor(holder.day_default);
        holder.d_thu.setTextColor(holder.day_default);
        holder.d_fri.setTextColor(holder.day_default);
        holder.d_sat.setTextColor(holder.day_default);
        if (day != null) {
            for (int i = 0; i < day.size(); i++) {
                String D = day.get(i);
                // Codes match case-sensitively. For example, days ["MON","FRI"] turn only Mon and
                // Fri black, and any code outside the seven listed changes nothing.
                switch (D) {
                    case "MON":
                        holder.d_mon.setTextColor(Color.BLACK);
                        break;
                    case "TUE":
                        holder.d_tue.setTextColor(Color.BLACK);
                        break;
                    case "WED":
                        holder.d_wed.setTextColor(Color.BLACK);
                        break;
                    case "THU":
                        holder.d_thu.setTextColor(Color.BLACK);
                        break;
                    case "FRI":
                        holder.d_fri.setTextColor(Color.BLACK);
                        break;
                    case "SAT":
                        holder.d_sat.setTextColor(Color.BLACK);
                        break;
                    case "SUN":
                        holder.d_sun.setTextColor(Color.BLACK);
                        break;
                }
            }
        }
        location_array loc_array = arrayList.get(position).getLocation();
        // Formatting with %s turns a null address into the text "null" rather than failing.
        holder.location.setText(String.format("%s", loc_array.getAddress()));
        // Only a status equal to "inactive", in any case, counts as paused and shows the orange
        // label with the unpause button; anything else, null included, shows green with the pause
        // button.
        if(status!=null && status.equalsIgnoreCase("inactive")){
            holder.label.setBackgroundColor(Color.parseColor("#FFCC80"));
            holder.btnpause.setVisibility(View.GONE);
            holder.btnunpause.setVisibility(View.VISIBLE);

        }else{
            holder.label.setBackgroundColor(Color.parseColor("#A5D6A7"));
            holder.btnpause.setVisibility(View.VISIBLE);
            holder.btnunpause.setVisibility(View.GONE);

        }
        //----------expand---vehicle list---------------
        List<String>veh_name = arrayList.get(position).getVehicles();
        // Old chips are cleared first because the ChipGroup may come from a recycled row; each
        // vehicle id then gets one chip labelled from vehicle_details.
        holder.vehicle_chip.removeAllViews();
        for (String vname : veh_name){
            Chip chip = new Chip(context);
            chip.setText(vehicle_details.get(vname));
            holder.vehicle_chip.addView(chip);
        }

        // Toggles the vehicle chips and stores the state in the model's isExpanded; the arrow
        // turns to 180 degrees when opening and to 360 degrees when closing.
        holder.expandvehicles.setOnClickListener(v -> {
            // The position is read at click time rather than at bind time, because removals shift
            // rows; NO_POSITION means the row is no longer in the data.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            try{
             boolean is_expand=arrayList.get(pos).getisExpanded();
             if(!is_expand){
                 holder.expand_arrow.animate().rotation(180F).setDuration(50);
                 arrayList.get(pos).setisExpanded(true);
                 holder.vehicle_chip.setVisibility(View.VISIBLE);
                }else {
                    holder.expand_arrow.animate().rotation(360F).setDuration(50);
                    arrayList.get(pos).setisExpanded(false);
                    holder.vehicle_chip.setVisibility(View.GONE);
            }
            }catch (Exception e){
                Log.d("mmmnjjm", String.valueOf(e));

            }

        });

        //----------------pause....................
        String geo_id= arrayList.get(position).getID();

        // geo_id is fixed when the row is bound. Pause sends action 1, then marks the zone
        // "Inactive" locally and rebinds the row so the unpause button appears, without waiting
        // for the server.
        holder.btnpause.setOnClickListener(v->{
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            actionBtn(1,geo_id);
            arrayList.get(pos).setStatus("Inactive");
            notifyItemChanged(pos);
        });

        //==================un-pause========================
        holder.btnunpause.setOnClickListener(v->{
            // Unpause sends action 2 and sets "Active", which rebinds the row in the green,
            // pausable state.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            actionBtn(2,geo_id);
            arrayList.get(pos).setStatus("Active");
            notifyItemChanged(pos);
        });

        //====================Delete=====================
        holder.btndelete.setOnClickListener(v->{
            // Delete sends action 3 and removes the row from the shared list right away; if that
            // empties the list, the fragment's zonemessage card is shown through root.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            actionBtn(3,geo_id);
            arrayList.remove(pos);
            notifyItemRemoved(pos);
            if(arrayList.size()==0){
                CardView maintenancemsg = root.findViewById(R.id.zonemessage);
                maintenancemsg.setVisibility(View.VISIBLE);
            }
        });
    }
    // action 1: pause, 2: unpause, 3: delete zone
    public void actionBtn(int action,String geo_id){
        // The token is re-read from the "IDvalue" preferences on every action and defaults to an
        // empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("AuthToken", "");
        ActionTask(token,geo_id,action);

    }


    /**
     * Requires activity to be set, since the loader and both error dialogs are built from it. The
     * request carries the account key, the zone id and the action code.
     */
    public void ActionTask(String token,String geo_id,int action) {
        View apploader = activity.getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder creatorz = new AlertDialog.Builder(activity);
        creatorz.setView(apploader);
        final AlertDialog loader = creatorz.create();
        loader.setMessage("Processing...");
        loader.show();
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<zoneaction_response_model> call = apiInterface.getZoneAction(acckey, geo_id, action);
        call.enqueue(new Callback<zoneaction_response_model>() {
            @Override
            public void onResponse(Call<zoneaction_response_model> call, Response<zoneaction_response_model> response) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                // A null body, which also covers any non-2xx status, is reported through
                // ServerTimeoutDialog.
                if (response.body() == null) {
                    ferror_model logerror = new ferror_model();
                    logerror.setEmail(email);
                    logerror.setError("getZoneaction responds null");
                    Dialog dialog = new ServerTimeoutDialog(activity, logerror);
                    dialog.show();
                }else {if (response.body().getStatus().equals("success")) {
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {Log.e("@#Exception", " " + e);}
                } else {
                    Toast.makeText(context,"Request Unsucessfull ",Toast.LENGTH_LONG).show();
                }

                }
            }

            // Network errors and replies that could not be converted are reported through
            // ServerIssueDialog with the throwable text.
            @Override
            public void onFailure(Call<zoneaction_response_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                ferror_model logerror = new ferror_model();
                logerror.setEmail(email);
                logerror.setError(t.toString());
                Dialog dialog = new ServerIssueDialog(activity, logerror);
                dialog.show();

            }
        });
    }

    /**
     * Opens the Signin screen through the stored activity, so activity must be set first.
     */
    public void openSignin() {
        Intent opensingin = new Intent(activity, Signin.class);
        activity.startActivity(opensingin);
    }





    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView d_sun,d_mon,d_tue,d_wed,d_thu,d_fri,d_sat;
        ColorStateList day_default;
        public TextView location;
        public LinearLayout expandvehicles,label;
        public Button btnpause,btnunpause,btndelete;
        Context context;
        public ImageView expand_arrow;
        public ChipGroup vehicle_chip;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            d_sun = itemView.findViewById(R.id.day_Sun);
            d_mon=itemView.findViewById(R.id.day_Mon);
            d_tue = itemView.findViewById(R.id.day_Tue);
            d_wed = itemView.findViewById(R.id.day_Wed);
            d_thu = itemView.findViewById(R.id.day_Thu);
            d_fri=itemView.findViewById(R.id.day_Fri);
            d_sat=itemView.findViewById(R.id.day_Sat);
            // Sunday's original text colours become the default for all seven day labels whenever
            // the row is rebound.
            day_default = d_sun.getTextColors();
            location=itemView.findViewById(R.id.Location);
            expandvehicles = itemView.findViewById(R.id.vehiclelistexpand);
            btnpause=itemView.findViewById(R.id.btnpause);
            label=itemView.findViewById(R.id.label);
            btnunpause=itemView.findViewById(R.id.btnunpause);
            btndelete=itemView.findViewById(R.id.btndelete);
            context=itemView.getContext();
            expand_arrow = itemView.findViewById(R.id.vechiclelist_arrow);
            vehicle_chip = itemView.findViewById(R.id.vehiclechips);




        }
    }
    public Activity getActivity(){
        return activity;
    }
    /**
     * Lets a caller supply the activity when the constructor's context was not an Activity.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

}
