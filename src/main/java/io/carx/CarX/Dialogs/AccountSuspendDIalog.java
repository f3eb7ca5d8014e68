/*
 * Shows a fixed "Account Suspended" message with an image loaded by Glide and a "Contact us"
 * button that starts an intent for ContactsFragment. The title, message and button texts are
 * hard-coded English rather than string resources.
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
import io.carx.CarX.ui.contacts.ContactsFragment;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;

public class AccountSuspendDIalog extends Dialog {
    public Context c;
    public Dialog d;
    public Button applybtn,cancelbtn;
    public ArrayList<vehicledetails_output_model> vehicle;

    public AccountSuspendDIalog(Context c) {
        super(c);
        this.c = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suspendedvehicledialog);

        final TextView dialog_title = (TextView)findViewById(R.id.card_title);
        dialog_title.setText("Account Suspended");

        TextView dialog_desc = (TextView)findViewById(R.id.card_desc);

        dialog_desc.setText("Your account has been suspended. Please reach out to our Support Team for help.");
        ImageView product_image = (ImageView)findViewById(R.id.product_image);
        Glide.with(c).load(R.drawable.carcardanim).into(product_image);

        applybtn = (Button)findViewById(R.id.cards_savebtn);
        applybtn.setText("Contact us");
        // The click does not call dismiss, so the dialog stays open underneath whatever the intent
        // starts.
        applybtn.setOnClickListener(v -> {
            Intent load = new Intent(c, ContactsFragment.class);
            c.startActivity(load);

        });

    }

    public void setOnDismissListener() {
    }

}
