/*
 * Prompts the user to activate a GPS tracker by scanning its QR code, showing an image loaded by
 * Glide and a button that opens AddVehicleWithQrStable.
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
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;

public class GetTrackerDialog extends Dialog {
        public Context c;
        public Dialog d;
        public Button applybtn,cancelbtn,addvehicle;

        public GetTrackerDialog(Context c) {
            super(c);
            this.c = c;

        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.gettrackerdialog);

            TextView dialog_title = (TextView)findViewById(R.id.card_title);
            dialog_title.setText("Activate your GPS");

            TextView dialog_desc = (TextView)findViewById(R.id.card_desc);
            dialog_desc.setText("Scan the qr-code on either the device or its box to activate and set up your GPS device successfully");

            ImageView product_image = (ImageView)findViewById(R.id.product_image);
            Glide.with(c).load(R.drawable.tracking_anim).into(product_image);
            applybtn = (Button)findViewById(R.id.cards_savebtn);
            applybtn.setOnClickListener(v -> {
                Intent i = new Intent(c, AddVehicleWithQrStable.class);
                // paystatus and paymsg are always sent as empty strings from here; the dialog is
                // not dismissed, so it is still showing when the user comes back.
                i.putExtra("paystatus","");
                i.putExtra("paymsg","");
                c.startActivity(i);
            });

        }
    }
