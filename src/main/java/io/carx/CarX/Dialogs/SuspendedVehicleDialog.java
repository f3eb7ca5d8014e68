/*
 * Lists vehicles whose licence has already expired, each with its expiry date, and offers a button
 * that opens the store at renewals. onCreate builds one line per vehicle from getVehicle() and
 * getLicExp(), then appends a closing notice from resources. The apply button starts NewStorepage
 * with the extra "isautoclick" set to "renewals" and then dismisses.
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

public class SuspendedVehicleDialog extends Dialog {
    public ArrayList<vehicledetails_output_model> vehicle;
    public Context c;
    public Dialog d;
    public Button cancelbtn, applybtn;
    public SuspendedVehicleDialog(Context context, ArrayList<vehicledetails_output_model> vehicle) {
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
        title.setText(c.getString(R.string.dash_licexp));
        TextView desc=(TextView)findViewById(R.id.card_desc);

        StringBuilder builder = new StringBuilder();
        // Dates are formatted in India Standard Time whatever the device zone. An expiry just
        // after midnight there shows that day even on a device set to UTC.
        SimpleDateFormat db = new SimpleDateFormat("dd/MM/yyyy");
        db.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // If the list is empty, the description holds only the closing notice.
        for (vehicledetails_output_model string : vehicle) {
            // getLicExp() is read as epoch seconds and multiplied by 1,000 to get milliseconds, so
            // "1700000000" becomes 1,700,000,000,000 ms. A null or non-numeric value makes
            // parseLong throw and aborts onCreate.
            builder.append( string.getVehicle()).append(c.getString(R.string.susp_vehi_dialog_lichasexp)).append(db.format(Long.parseLong(string.getLicExp())*1000)).append("\n");
        }
        builder.append(c.getString(R.string.warning_vehi_dialog_plrenlic));

        desc.setText(builder);
        ImageView imageView=(ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.expired1).into(imageView);
        applybtn=(Button)findViewById(R.id.cards_savebtn);
        applybtn.setText(c.getString(R.string.warning_vehi_dialog_renlic));
        // Tapping opens the renewals view and closes this dialog. There is no other way out of it
        // except back or an outside touch.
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
