/*
 * Shows a dialog without a title that lists vehicles whose AMC has expired, each with its expiry
 * date, and a button that opens NewStorepage to renew. The constructor takes the vehicle list, and
 * onCreate alone reads it to build the message text, one line per vehicle followed by a shared
 * closing text.
 */
package io.carx.CarX.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class AMCExpiredDialog extends Dialog {
    public Context c;
    public Dialog d;
    public Button applybtn,cancelbtn;
   public ArrayList<vehicledetails_output_model> vehicle;

    public AMCExpiredDialog(Context c, ArrayList<vehicledetails_output_model> vehicle) {
        super(c);
        this.c = c;
        this.vehicle = vehicle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suspendedvehicledialog);

        final TextView dialog_title = (TextView)findViewById(R.id.card_title);
        dialog_title.setText(c.getString(R.string.amcexp_dialog_amcexp));

        TextView dialog_desc = (TextView)findViewById(R.id.card_desc);
        StringBuilder message = new StringBuilder();
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        // Dates are always shown as dd/MM/yyyy in the Asia/Kolkata zone, so the displayed day does
        // not depend on the phone's zone setting.
        format1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        for(vehicledetails_output_model vehiLoop : vehicle)
        {
            // Vehicles without an AMC expiry value are left out of the message.
            if(vehiLoop.getAmc_exp() != null)
            {
                message.append(vehiLoop.getVehicle());
                message.append(c.getString(R.string.amcexp_dialog_amchasexp));
                // getAmc_exp holds whole seconds as a decimal string; multiplying by 1000 gives
                // the milliseconds that SimpleDateFormat expects, and a non-numeric value makes
                // parseLong throw NumberFormatException.
                message.append(format1.format(Long.parseLong(vehiLoop.getAmc_exp()) * 1000L))
                        .append("\n");
            }
        }

        // The closing text about license validity is added after all vehicle lines.
        dialog_desc.setText(message + c.getString(R.string.amcwr_dialog_licvalamcexp));
        ImageView product_image = (ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.expired1).into(product_image);

        applybtn = (Button)findViewById(R.id.cards_savebtn);
        applybtn.setText(c.getString(R.string.amcexp_dialog_renamc));
        applybtn.setOnClickListener(v -> {
            Intent load = new Intent(c, NewStorepage.class);
            load.putExtra("isautoclick","amc");
            c.startActivity(load);
            dismiss();
        });
    }

    public void setOnDismissListener() {
    }
}
