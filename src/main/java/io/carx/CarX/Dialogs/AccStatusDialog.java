/*
 * Shows an "Alert" dialog with a description from the caller and two buttons: cancel closes it,
 * and buy opens NewStorepage and then closes it. The title argument is never displayed; it only
 * decides whether the cancel button is shown.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;

public class AccStatusDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public MaterialButton applybtn,cancelbtn;
    public String title,desc;

    public AccStatusDialog(Activity c, String title, String desc) {
        super(c);
        this.c = c;
        this.title= title;
        this.desc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_accstatus);

        TextView dialog_title = (TextView)findViewById(R.id.card_title);
        dialog_title.setText("Alert");

        TextView dialog_desc = (TextView)findViewById(R.id.card_desc);
        dialog_desc.setText(desc);

        cancelbtn = (MaterialButton)findViewById(R.id.cards_cancelbtn);
        // title must not be null because equals is called on it; with "suspend" the cancel button
        // is removed from the layout, leaving buy as the only button.
        if(title.equals("suspend"))
        {
            cancelbtn.setVisibility(View.GONE);
        }
        cancelbtn.setOnClickListener(v -> {
            dismiss();
        });
        applybtn = (MaterialButton)findViewById(R.id.cards_buybtn);
        applybtn.setOnClickListener(v -> {
            Intent load = new Intent(c, NewStorepage.class);
            c.startActivity(load);
            dismiss();
        });
    }

    public void setOnDismissListener() {
    }
}
