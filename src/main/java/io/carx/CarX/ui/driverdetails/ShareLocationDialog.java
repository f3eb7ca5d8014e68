/*
 * Dialog built from an activity and a link string: onCreate drops the title bar, sets the layout
 * and fills its text view, then attaches one click handler to each of three buttons. The stored
 * activity supplies the clipboard service, the toast context and startActivity, so every action
 * depends on it staying alive while the dialog is shown.
 */
package io.carx.CarX.ui.driverdetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.CarX.R;

/**
 * Shows a shared link (a live location, or a trip). Copy puts it on the clipboard, Share hands it to another app, Close
 * dismisses the dialog.
 */
public class ShareLocationDialog extends Dialog {
    /**
     * Public and reassignable; the handlers read it at click time, so the activity in this field
     * when a button is tapped is the one used.
     */
    public Activity c;
    private final String link;

    public ShareLocationDialog(Activity activity, String link) {
        super(activity);
        this.c = activity;
        this.link = link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_location);

        TextView linkText = findViewById(R.id.shareloc_link);
        linkText.setText(link);

        Button copy = findViewById(R.id.shareloc_copy);
        copy.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label "link" only describes the clip to the system; the pasted content is the
            // plain link text.
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            Toast.makeText(c, "Link copied", Toast.LENGTH_SHORT).show();
        });

        Button share = findViewById(R.id.shareloc_share);
        share.setOnClickListener(view -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, "My vehicle");
            send.putExtra(Intent.EXTRA_TEXT, link);
            // Wrapping the intent in a chooser makes the system show its picker every time, even
            // when a default app is set.
            c.startActivity(Intent.createChooser(send, "Share via"));
        });

        Button close = findViewById(R.id.shareloc_close);
        close.setOnClickListener(view -> dismiss());
    }
}
