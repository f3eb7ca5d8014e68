/*
 * Shows a fixed request-timeout notice in the same layout as ServerIssueDialog, without checking
 * what kind of error occurred. onCreate logs the error text, loads the timeout animation, sets the
 * message from a string resource and wires all three buttons. Wait and retry just dismiss, and
 * exit finishes the task and ends the process. The error model must be non-null when the dialog is
 * created, because getError() is called on it unconditionally.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.firebase.ferror_model;

import java.util.Objects;

public class ServerTimeoutDialog extends Dialog {
    public ferror_model error;
    public Activity c;
    public Dialog d;
    public MaterialButton exitbtn, waitbtn;
    public ServerTimeoutDialog(Activity activity, ferror_model err) {
        super(activity);
        c = activity;
        this.error=err;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because server_issue_dialog is reused, the buttons' visibility and the wait button's
        // enabled state come only from the layout; nothing here changes them.
        setContentView(R.layout.server_issue_dialog);
        waitbtn = (MaterialButton) findViewById(R.id.waitbtn);
        exitbtn = (MaterialButton) findViewById(R.id.exitbtn);
        ImageView imageView=(ImageView)findViewById(R.id.messageicon);

        Log.e("serverissuedilkogERROR", error.getError());
        try {
            Glide.with(c).load(R.drawable.timeout_anim).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView messagetext=(TextView)findViewById(R.id.messagetext);
        messagetext.setText(c.getString(R.string.sertimdialo_reqtimout));
        waitbtn.setOnClickListener(view -> {
            try {
                dismiss();
            } catch (Exception e) {
                Log.e("exception", Objects.requireNonNull(e.getMessage()));
            }
        });
        // The retry button is looked up inline rather than kept in a field, and its click only
        // dismisses.
        findViewById(R.id.retrybtn).setOnClickListener(view -> dismiss());
        exitbtn.setOnClickListener(view -> {
            try {
                c.finish();
                c.finishAffinity();
                System.exit(0);
            } catch (Exception e) {
                Log.e("exception", Objects.requireNonNull(e.getMessage()));
            }
        });

    }


    /**
     * This empty overload registers nothing, unlike Dialog.setOnDismissListener(listener).
     */
    public void setOnDismissListener() {
    }
}
