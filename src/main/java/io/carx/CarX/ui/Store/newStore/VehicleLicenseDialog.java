/*
 * A bottom sheet that lists the user's vehicles so one can be chosen for a store item. For each
 * vehicle it works out the old expiry and the projected new expiry of a license renewal or AMC,
 * depending on item.getType(). The constructor stores the activity, vehicle list and item;
 * onCreate sets the layout, and initComponent wires the close icon and builds the inner adapter.
 * Tapping a row writes the chosen vehicle's name, car id and new expiry into views of the host
 * activity, then dismisses the sheet. The host activity must therefore contain those view ids, and
 * for AMC items a btnproceed button.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VehicleLicenseDialog extends BottomSheetDialog {
    public Activity activity;
    public Dialog d;
    public MaterialButton cancelbtn, savebtn;
    ArrayList<vehicledetails_output_model> vehicle_array;
    storepage_output_model item;
    int mode = 0;
    /**
     * validity is never assigned here, so it stays 0; the adapter takes the month count from item
     * instead.
     */
    int validity;

    public VehicleLicenseDialog(Activity a, ArrayList<vehicledetails_output_model> vehicle_arr, storepage_output_model storeItem){
        super(a);
        this.activity = a;
        this.vehicle_array = vehicle_arr;
        this.item = storeItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_license_dialog);

        initComponent();

        // d is set only after initComponent, so the row click handlers read this field when tapped
        // rather than at construction, and by then it holds this dialog.
        d  = this;
    }

    private void initComponent() {

        ImageView closebtn = (ImageView) findViewById(R.id.closebtn);

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RecyclerView vehicle_recycle = findViewById(R.id.vehicle_recycle);
        LinearLayoutManager llm = new LinearLayoutManager(this.activity);
        vehicle_recycle.setLayoutManager(llm);
        // Each row gets the item's validity and the signed-in user's preferences through this
        // adapter.
        vehicleAdapter adapter = new vehicleAdapter(activity.getBaseContext(), vehicle_array, activity, d, validity);
        vehicle_recycle.setAdapter(adapter);

    }

    /**
     * An inner class, so it can read the dialog's item and d fields directly.
     */
    public class vehicleAdapter extends RecyclerView.Adapter<vehicleAdapter.MyViewHolder> {
        ArrayList<vehicledetails_output_model> vehicles;
        Context context;
        private Activity activity;
        int validity;
        String email, authtoken;




        public vehicleAdapter(Context baseContext, ArrayList<vehicledetails_output_model> vehicles, Activity activity, Dialog dialog, int validity) {
            context = baseContext;
            this.vehicles = vehicles;
            this.activity = activity;
            // The validity argument is not read; the month count always comes from the store item.
            this.validity = item.getValidity();
            SharedPreferences mPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            this.email = mPreferences.getString("UserEmail", "");
            this.authtoken = mPreferences.getString("AuthToken", "");
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row gets no params from the RecyclerView; the next
            // line sets full width and wrap-content height explicitly.
            View view = LayoutInflater.from(this.context).inflate(R.layout.vehicle_license_items,null, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            vehicledetails_output_model vehicle = vehicles.get(position);
            // Formats in the device's default locale and time zone; callers multiply epoch seconds
            // by 1000 because format expects milliseconds.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy ");

            final long ONE_MONTH = 2629743;
            // ONE_MONTH is a long, so the product is computed in long arithmetic. For example,
            // validity 12 gives 12 × 2629743 = 31556916 seconds.
            long duration = validity * ONE_MONTH;
            // Current time in epoch seconds, the same unit as the stored expiry strings.
            long exp_time = System.currentTimeMillis()/1000;
            // Stays 0 when no branch below runs, for example an AMC vehicle with no expiry or an
            // item type that is neither "renewals" nor "amc"; the click handler still writes that
            // 0.
            long newExpiry = 0;
            holder.vehicle.setText(String.format(vehicle.getVehicle()));
            Log.e("veh lic dialog", item.getType());

            if (item.getType().equals("renewals")) {


                // A null, empty or "0" expiry counts as no previous license, so the new term
                // starts from now.
                if (vehicle.getLicExp() != null && !vehicle.getLicExp().equals("") && !vehicle.getLicExp().equals("0")) {
                    long initialTime = Long.parseLong(vehicle.getLicExp());
                    String oldTime = formatter.format(initialTime * 1000);
                    holder.old_license.setText("Old License valid upto: " + oldTime);
                    // A license that lapsed more than one day (86400 s) ago restarts from now; one
                    // that is still valid, or lapsed within a day, is extended from its old
                    // expiry. For example, an expiry ten days past gives now plus duration, and
                    // one a week ahead gives that date plus duration.
                    if (exp_time - initialTime > 60*60*24) {
                        long newTime = exp_time + duration;
                        newExpiry = newTime;
                        String newLicence = formatter.format(newTime * 1000);
                        holder.new_license.setText("New license valid upto: " + newLicence);
                    } else {
                        long newTime = initialTime + duration;
                        newExpiry = newTime;
                        String newLicence = formatter.format(newTime * 1000);
                        holder.new_license.setText("New license valid upto: " + newLicence);
                    }
                } else {
                    holder.old_license.setText("Old licence Not available");
                    long newTime = exp_time + duration;
                    newExpiry = newTime;
                    String newLicence = formatter.format(newTime * 1000);
                    holder.new_license.setText("New license valid upto: " + newLicence);

                }
            }


            else if (item.getType().equals("amc")){
                // Only a non-empty expiry is parsed; a value that is not a number makes
                // Long.parseLong throw.
                if (vehicle.getAmc_exp() != null && !vehicle.getAmc_exp().equals("") ) {
                    long initialTime = Long.parseLong(vehicle.getAmc_exp());
                    // btnproceed is looked up in the host activity, not in the sheet, and all
                    // three status branches enable it along with the row.
                    Button btnproceed = activity.findViewById(R.id.btnproceed);
                    // The "active" and "warning" statuses extend from the old AMC expiry; any
                    // other status starts the new term from now.
                    if (vehicle.getAmc_status().equals("active")) {
                        holder.applybtn.setClickable(true);
                        holder.applybtn.setEnabled(true);
                        holder.applybtn.setAlpha(1f);
                        btnproceed.setClickable(true);
                        btnproceed.setEnabled(true);
                        btnproceed.setAlpha(1f);
                        long newTime = initialTime + duration;
                        newExpiry = newTime;
                        String oldTime = formatter.format(initialTime * 1000);
                        holder.old_license.setText("Old AMC valid upto: " + oldTime);

                        String newLicence = formatter.format(newTime * 1000);
                        holder.new_license.setText("New AMC valid upto: " + newLicence);
                    } else if (vehicle.getAmc_status().equals("warning")) {
                        holder.applybtn.setClickable(true);
                        holder.applybtn.setEnabled(true);
                        holder.applybtn.setAlpha(1f);
                        btnproceed.setClickable(true);
                        btnproceed.setEnabled(true);
                        btnproceed.setAlpha(1f);
                        long newTime = initialTime + duration;
                        newExpiry = newTime;
                        String oldTime = formatter.format(initialTime * 1000);
                        holder.old_license.setText("Old AMC valid upto: " + oldTime);

                        String newLicence = formatter.format(newTime * 1000);
                        holder.new_license.setText("New AMC valid upto: " + newLicence);
                    } else {
                        holder.applybtn.setClickable(true);
                        holder.applybtn.setEnabled(true);
                        holder.applybtn.setAlpha(1f);
                        btnproceed.setClickable(true);
                        btnproceed.setEnabled(true);
                        btnproceed.setAlpha(1f);
                        String oldTime = formatter.format(initialTime * 1000);
                        holder.old_license.setText("Old AMC valid upto: " + oldTime);
                        long newTime = exp_time + duration;
                        newExpiry =  newTime;
                        String newLicence = formatter.format(newTime * 1000);
                        holder.new_license.setText("New AMC valid upto: " + newLicence);

                    }
                }
            }

            // The anonymous listener needs an effectively final copy, because newExpiry is
            // reassigned above.
            final long finalNewtime = newExpiry;
            holder.applybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These views belong to the host activity's layout; the sheet only fills them
                    // in.
                    TextView vehicle_name = activity.findViewById(R.id.vehicle_name);
                    TextView vehicle_expire = activity.findViewById(R.id.license_details);
                    TextView vehicle_mobile = activity.findViewById(R.id.vehicle_mobile);
                    TextView vehicle_newexpire = activity.findViewById(R.id.vehicle_newexpire);
                    if (item.getType().equals("renewals"))
                        vehicle_expire.setText(String.format("New License: Valid upto %s", formatter.format(finalNewtime*1000)));

                    else if (item.getType().equals("amc"))
                        vehicle_expire.setText(String.format("New AMC: Valid upto %s", formatter.format(finalNewtime*1000)));

                    vehicle_name.setText(String.format(vehicle.getVehicle()));
                    // The car id goes into the view named vehicle_mobile.
                    vehicle_mobile.setText(String.valueOf(vehicle.getCarId()));
                    // Stores the raw epoch-seconds value, unformatted, so other code can read the
                    // exact expiry back from this view.
                    vehicle_newexpire.setText(String.valueOf(finalNewtime));

                    d.dismiss();

                }
            });

        }

        @Override
        public int getItemCount() {
            // One row per vehicle in the list passed to the constructor.
            return vehicles.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder{
            LinearLayout applybtn;
            TextView vehicle,old_license,new_license;
            LinearLayout content;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                applybtn = itemView.findViewById(R.id.applybtn);
                vehicle = itemView.findViewById(R.id.vehicle);
                old_license = itemView.findViewById(R.id.old_license);
                new_license = itemView.findViewById(R.id.new_license);
                content = itemView.findViewById(R.id.listcontent);
            }

        }
    }

}
