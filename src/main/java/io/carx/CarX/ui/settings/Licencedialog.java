/*
 * Shows a dialog without a title bar that lists licenses in a horizontal RecyclerView, backed by
 * AdapterSnapGeneric with the item_license_cards layout. The optional vehicle list is passed
 * straight to the adapter. The close image is the only view registered for clicks, and a click
 * dismisses the dialog. Both lists must be given at construction because onCreate builds the
 * adapter from them.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;

public class Licencedialog extends Dialog implements View.OnClickListener {
    public Activity c;
    public Dialog d;
    public LinearLayout okaybtn;
    private final ArrayList<LicenseModel> licencearray;
    ArrayList<vehicledetails_output_model> allvehicles;


    public Licencedialog(Activity a, ArrayList<LicenseModel> licencearray) {
        // Passes no vehicle list, so the adapter's getvehdetails returns empty strings.
        this(a, licencearray, null);
    }

    public Licencedialog(Activity a, ArrayList<LicenseModel> licencearray, ArrayList<vehicledetails_output_model> allveh) {
        super(a);
        this.c = a;
        this.licencearray = licencearray;
        this.allvehicles = allveh;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_license_dialog);

        RecyclerView recyclerView =   findViewById(R.id.licenserecyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(c,LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        AdapterSnapGeneric adapter = new AdapterSnapGeneric(getContext(), licencearray,R.layout.item_license_cards,allvehicles);
        recyclerView.setAdapter(adapter);
        // Removes any fling listener, leaving RecyclerView's default fling for the horizontal
        // list.
        recyclerView.setOnFlingListener(null);
        ImageView close = findViewById(R.id.license_closebtn);
        close.setOnClickListener(this);
    }

    public void setOnDismissListener() {

    }

    /**
     * Only the close image registers this listener, so any click that arrives here dismisses the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }


}
