/*
 * Warns about vehicles whose licence is about to expire, telling for each how many days remain,
 * and offers the same renewal shortcut. It shares the layout, the apply-button flow and the
 * closing notice with SuspendedVehicleDialog. Only the title, the image and the text of each line
 * differ.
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

public class WarningVehicleDialog extends Dialog {
    public ArrayList<vehicledetails_output_model> vehicle;
    public Context c;
    public Dialog d;
    public Button cancelbtn, applybtn;
    public WarningVehicleDialog(Context context, ArrayList<vehicledetails_output_model> vehicle) {
        super(context);
        this.c = context;
        this.vehicle=vehicle;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suspendedvehicledialog);

        TextView title=(TextView)findViewById(R.id.card_title);
        title.setText(c.getString(R.string.warning_vehi_dialog_licnotice));
        TextView desc=(TextView)findViewById(R.id.card_desc);
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat db = new SimpleDateFormat("dd-MM-yyyy");
        db.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        for (vehicledetails_output_model string : vehicle) {
            // The current time is read again for each vehicle, so lines built a few milliseconds
            // apart can differ slightly at a day boundary.
            long currentTime = System.currentTimeMillis();
            // The millisecond gap is divided by 86,400,000 and truncates toward zero. An expiry 36
            // hours ahead gives 1 ("tomorrow"), 20 hours ahead gives 0 ("today"), and one already
            // passed by less than a day also gives 0. Gaps further in the past give negative
            // counts, which fall to the last branch.
            long daysdiff=((Long.parseLong(string.getLicExp())*1000)-currentTime)/(1000*60*60*24);
            String today = "";
            if (daysdiff == 0)
                today = c.getString(R.string.warning_suspend_today);
            else if (daysdiff == 1)
                today = c.getString(R.string.warning_suspend_tomorrow);
            else
                today = c.getString(R.string.warning_suspend_in)+String.valueOf(daysdiff)+c.getString(R.string.warning_suspend_days);
            // Each line reads as the vehicle, then the will-expire phrase, then the day text,
            // ending in a newline so the closing notice sits on its own line.
            builder.append(string.getVehicle()).append(c.getString(R.string.warning_suspend_licwillexp)).append(today).append("\n");
        }
        builder.append(c.getString(R.string.warning_vehi_dialog_plrenlic));
        desc.setText(builder.toString());
        ImageView imageView=(ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.warning1).into(imageView);
        applybtn=(Button)findViewById(R.id.cards_savebtn);
        applybtn.setText(c.getString(R.string.warning_vehi_dialog_renlic));
        // This opens the store with "isautoclick" set to "renewals", the same as the
        // suspended-vehicle dialog, then dismisses.
        applybtn.setOnClickListener(view -> {
            Intent intent = new Intent(c, NewStorepage.class);
            intent.putExtra("isautoclick","renewals");
            c.startActivity(intent);
            dismiss();


        });

    }

    /**
     * This empty overload registers nothing, unlike Dialog.setOnDismissListener(listener).
     */
    public void setOnDismissListener(){

    }
}
