/*
 * A dialog with no title bar, built from a layout, whose single button closes it. It keeps the
 * activity that opened it in a public field.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * Shown when the device has no network. Its Retry button dismisses it, so a caller's dismiss
 * listener can try again.
 */
public class NoConnection extends Dialog {
    public Activity c;

    public NoConnection(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android refuses window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_connection);
        Button retry = findViewById(R.id.noconnection_retry);
        retry.setOnClickListener(view -> dismiss());
    }
}
