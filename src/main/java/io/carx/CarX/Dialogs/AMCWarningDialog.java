/*
 * Shows a dialog without a title warning that the listed vehicles' AMC will expire, phrased as
 * today, tomorrow or in N days, with a button that opens NewStorepage to renew. For each vehicle,
 * onCreate turns the expiry seconds into a whole-day count measured from now and adds one line.
 * The shared closing text follows the last line.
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

public class AMCWarningDialog extends Dialog {
    public Context c;
    public Dialog d;
    public Button applybtn,cancelbtn;
    public ArrayList<vehicledetails_output_model> vehicle;
    public AMCWarningDialog(Context c, ArrayList<vehicledetails_output_model> vehicle) {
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
        dialog_title.setText(c.getString(R.string.amcwr_dialog_amcnotice));

        TextView dialog_desc = (TextView)findViewById(R.id.card_desc);
        StringBuilder message = new StringBuilder();
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        format1.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        for(vehicledetails_output_model vehiLoop : vehicle)
        {
            long currentTime = System.currentTimeMillis();
            // Every vehicle passed in must carry a numeric expiry in seconds; a null or
            // non-numeric value makes parseLong throw and onCreate fail.
            long timeleft= Long.parseLong(vehiLoop.getAmc_exp())*1000L;
            long diff = timeleft - currentTime;

            // whole days until expiry
            long dif = diff / (1000*60*60*24);
            String subsexpdate ;
            // The divisor 1000*60*60*24 is 86,400,000 ms, which fits in an int, and the division
            // truncates toward zero: 36 hours left gives 1 ("tomorrow"), and 23 hours left gives 0
            // ("today").
            if (dif == 0){
                subsexpdate = c.getString(R.string.warning_suspend_today);
            }else if(dif == 1){
                subsexpdate = c.getString(R.string.warning_suspend_tomorrow);
            }
            else {
                // The day count is placed between the two resource strings, for example 5 days
                // gives the "in" text, then "5", then the days text.
                subsexpdate = c.getString(R.string.warning_suspend_in) +dif+c.getString(R.string.warning_suspend_days);
            }

            message.append(vehiLoop.getVehicle());
            message.append(c.getString(R.string.amcwr_dialog_amcwillexp));
            message.append(subsexpdate)
                    .append("\n");
        }
        dialog_desc.setText(message + c.getString(R.string.amcwr_dialog_licvalamcexp));
        ImageView product_image = (ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.warning1).into(product_image);
        applybtn = (Button)findViewById(R.id.cards_savebtn);
        applybtn.setText(c.getString(R.string.amcwr_dialog_rennow));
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
