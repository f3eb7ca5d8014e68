/*
 * Binds each saved vehicle to a row that shows its number and a type icon. A tap on the row's info
 * text either opens GetCarXVehRcInfo or, when the number is in an unrecognised format, shows an
 * alert that leads to the EditProfile dialog. The adapter keeps the number, id, type, name and
 * mileage in fields shared by all rows. The click listener reloads them from its own row before
 * using them, because binding later rows overwrites them. Mileage comes from the model when
 * present, otherwise from a default chosen by vehicle type.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.R;
import io.carx.CarX.ui.driverdetails.EditProfile;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;
import java.util.Objects;

public class NewRcVehAdapter extends RecyclerView.Adapter<NewRcVehAdapter.VehicleViewHolder> {
    private final ArrayList<vehicledetails_output_model> vehicleList;
    private final Context context;
    /**
     * These are shared scratch fields, overwritten on every bind and every click, so between
     * events they hold whichever row was touched last.
     */
    private int carId;
    private String vehicleNumber;
    private String vehtype;

    private String name;
    /**
     * Holds the mileage of the last bound or clicked row, and it is passed to EditProfile.
     */
    private int mileage;
    public NewRcVehAdapter(Context context, ArrayList<vehicledetails_output_model> vehicleList) {
        this.context = context;
        this.vehicleList = vehicleList;
    }

    public static class VehicleViewHolder extends RecyclerView.ViewHolder {
        private final TextView rc_info;
        private final TextView name;
        private final CircularImageView vtypeText;

        public VehicleViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.rc_owner_name);
            rc_info = (TextView) view.findViewById(R.id.rc_info);
            vtypeText = (CircularImageView) view.findViewById(R.id.vtypeText);
        }
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the explicit
        // layout params make each row span the list width and wrap its content height.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_new_rc_veh_adap, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new VehicleViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull final VehicleViewHolder holder, int position) {

        // Newlines become spaces, so a number stored as "KA01" and "AB1234" on two lines reads
        // "KA01 AB1234" and later fails the format check.
        String loadVehicle = vehicleList.get(position).getVehicle().replace("\n"," "); //load vehicle
        vehicleNumber = loadVehicle; //vehicle no.
        holder.name.setText (String.format("%s",vehicleNumber));
        carId = vehicleList.get(position).getCarId();
        // getVtype must be non-null, and lowercasing it lets "Bus" and "BUS" match the same case.
        String vehTypeLower = vehicleList.get(position).getVtype().toLowerCase();
        vehtype = vehTypeLower;
        String mileage = vehicleList.get(position).getMileage();
        name = vehicleList.get(position).getName();
        // With no stored mileage the type picks a default: bus 3, tractor 4, truck 5, ambulance
        // 10, bike 35, and any other type 16. A stored value must be a whole-number string for
        // parseInt.
        if(mileage == null) {
            switch (vehtype.toLowerCase()) {
                case "bus":
                    this.mileage = 3;
                    break;
                case "tractor":
                    this.mileage = 4;
                    break;
                case "truck":
                    this.mileage = 5;
                    break;
                case "ambulance":
                    this.mileage = 10;
                    break;
                case "bike":
                    this.mileage = 35;
                    break;
                default:
                    this.mileage = 16;
                    break;
            }
        }else{
            this.mileage = Integer.parseInt(mileage);
        }
        // Any type not listed here gets the car image.
        switch (vehtype.toLowerCase()){
            case "bus":
                holder.vtypeText.setImageResource(R.mipmap.busimg);
                break;
            case "bike":
                holder.vtypeText.setImageResource(R.mipmap.bikeimg);
                break;
            case "tractor":
                holder.vtypeText.setImageResource(R.mipmap.ic_tractor);
                break;
            case "truck":
                holder.vtypeText.setImageResource(R.mipmap.truckimg);
                break;
            case "ambulance":
                holder.vtypeText.setImageResource(R.mipmap.ambulanceimg);
                break;
            default:
                holder.vtypeText.setImageResource(R.mipmap.carimg);
        }

        // The value is captured per row because this.mileage will hold a later row's value by the
        // time the user taps.
        final int rowMileage = this.mileage;
        holder.rc_info.setOnClickListener(view -> {
            // Reloading from this row's position puts its values back into the shared fields,
            // which the EDIT handler reads.
            String loadVehicle12 = vehicleList.get(position).getVehicle().replace("\n"," ");//load vehicle
            vehicleNumber = loadVehicle12;  //vehicle no.
            carId = vehicleList.get(position).getCarId();
            String str = vehicleList.get(position).getVtype().toLowerCase();
            vehtype = str;
            name = vehicleList.get(position).getName();
            this.mileage = rowMileage;
            Intent i=new Intent(context,GetCarXVehRcInfo.class);
            i.putExtra("vehicleNumber",vehicleNumber);
            i.putExtra("carId",carId);

            // The pattern accepts two letters, two digits, one or two letters and four digits
            // (KA01AA1234 or KA01A1234), or two letters and six digits (TG375856). Lowercase
            // letters, spaces or any other length fail, so "ka01aa1234" leads to the alert.
            if (vehicleNumber.matches("^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$")) {
                context.startActivity(i);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setTitle(Html.fromHtml("<font color='#FF5722'><b>" + "Invalid vehicle number format" + "</b></font>"));

                alertDialog.setMessage(Html.fromHtml("Please edit your vehicle number in one of the following formats: " +
                        "<font color='#000000'><b>KA01AA1234</b></font> (fuel) or <font color='#000000'><b>TG375856</b></font> (electric)."));

                alertDialog.setPositiveButton("EDIT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The cast requires the adapter's context to be an Activity, and
                                // the dialog receives the clicked row's name, number, type, id and
                                // mileage.
                                EditProfile EditProfileDialog = new EditProfile((Activity) context,name,vehicleNumber,vehtype,carId,NewRcVehAdapter.this.mileage,"newRcDetails");
                                EditProfileDialog.show();
                                // getWindow is read after show(), and its default background is
                                // cleared so only the dialog's own layout is drawn.
                                Objects.requireNonNull(EditProfileDialog.getWindow()).setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
                            }
                        })
                        .create()
                        .show();
            }
        });
    }
    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

}
