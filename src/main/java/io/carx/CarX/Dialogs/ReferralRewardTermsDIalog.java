/*
 * A plain dialog with no title bar whose content comes from a layout and whose only control closes
 * it. It keeps the activity that opened it in a public field.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import io.carx.CarX.R;

/**
 * Shows the terms of the referral rewards. The Close button dismisses it.
 */
public class ReferralRewardTermsDIalog extends Dialog {
    public Activity c;

    public ReferralRewardTermsDIalog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_referral_reward_terms);
        Button close = findViewById(R.id.referral_terms_close);
        close.setOnClickListener(view -> dismiss());
    }
}
