/*
 * A confirmation dialog with no title bar. It writes the vehicle's getName and getVehicle values
 * into its description and exposes the confirm button as a public field, leaving its action to the
 * caller.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.carx.CarX.ui.immobilizer.ImmOutputModel;

/**
 * Asks the user to confirm turning a vehicle's engine off with the immobiliser. The caller wires
 * activebtn (available once the dialog is shown) to send the command; Cancel dismisses.
 */
public class immobilizerDialog extends Dialog {
    public Activity c;
    public Button activebtn;
    /**
     * Read in onCreate, so it must be non-null by the time the dialog is shown.
     */
    private final ImmOutputModel vehicle;

    public immobilizerDialog(Activity activity, ImmOutputModel vehicle) {
        super(activity);
        this.c = activity;
        this.vehicle = vehicle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_immobilizer);

        TextView desc = findViewById(R.id.immobilizer_desc);
        desc.setText(String.format("The engine of %s (%s) will be cut off and it cannot be started until you turn the immobiliser off again. Turn it off only while the vehicle is parked.",
                vehicle.getName(), vehicle.getVehicle()));

        // Assigned only in onCreate, which runs on the first show(). Until then activebtn is null,
        // so set its listener after showing.
        activebtn = findViewById(R.id.immobilizer_confirm);
        Button cancel = findViewById(R.id.immobilizer_cancel);
        cancel.setOnClickListener(view -> dismiss());
    }
}
