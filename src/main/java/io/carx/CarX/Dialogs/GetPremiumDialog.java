/*
 * Shows a fixed promotional dialog: a set title and description, an animated drawable loaded into
 * the image with Glide, and one button that only closes the dialog.
 */
package io.carx.CarX.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

public class GetPremiumDialog extends Dialog {

    public Button applybtn,cancelbtn;
    public Context c;
    public Dialog d;

    public GetPremiumDialog(Context a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.gettrackerdialog);

        TextView txtTitle = findViewById(R.id.card_title);
        txtTitle.setText("Get CarX Premium");

        TextView txtdesc=findViewById(R.id.card_desc);
        txtdesc.setText("Unlock all the possibility with your vehicle with CarX Premium and many more.");

        ImageView productimg=findViewById(R.id.product_image);
        // Glide loads the drawable resource here, which lets an animated drawable play.
        Glide.with(c)
                .load(R.drawable.premium_anim)
                .into(productimg);
        applybtn=findViewById(R.id.cards_savebtn);
        applybtn.setText(" CLOSE ");
        applybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
