/*
 * Tells the user that no license was found for one named vehicle and asks them to contact support,
 * with a single button that only closes the dialog.
 */
package io.carx.CarX.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

public class NoLicenseDialog extends Dialog {
    public Context c;
    public Dialog d;
    public Button applybtn,cancelbtn;
    public String vehicle;
    public NoLicenseDialog(Context c, String vehicle) {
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
        dialog_title.setText("Alert");

        TextView dialog_desc = (TextView)findViewById(R.id.card_desc);
        // The vehicle string is joined in as given, so a null vehicle shows the word "null" in the
        // message.
        dialog_desc.setText("No License found for your vehicle "+vehicle+" please ask our support team to update your license status if already bought our subscription.");
        ImageView product_image = (ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.license_anim).into(product_image);
        applybtn = (Button)findViewById(R.id.cards_savebtn);
        applybtn.setText(" CLOSE ");
        applybtn.setOnClickListener(v -> {
            dismiss();

        });
    }


}
