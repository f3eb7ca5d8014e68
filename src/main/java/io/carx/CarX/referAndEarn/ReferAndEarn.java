/*
 * A dialog with no title bar and two buttons. One closes it and starts newReferralActivity from
 * the activity passed in; the other only closes it.
 */
package io.carx.CarX.referAndEarn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import io.carx.CarX.R;
import io.carx.CarX.ui.settings.newReferralActivity;

/**
 * The dashboard's "Refer and earn" invitation: Refer now opens the referral screen, Later closes
 * the dialog.
 */
public class ReferAndEarn extends Dialog {
    public Activity c;

    public ReferAndEarn(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_refer_and_earn);
        Button refer = findViewById(R.id.refer_and_earn_refer);
        refer.setOnClickListener(view -> {
            // The dialog is closed first so it is gone when the user comes back. The stored
            // activity serves as the Intent's context.
            dismiss();
            c.startActivity(new Intent(c, newReferralActivity.class));
        });
        Button later = findViewById(R.id.refer_and_earn_later);
        later.setOnClickListener(view -> dismiss());
    }
}
