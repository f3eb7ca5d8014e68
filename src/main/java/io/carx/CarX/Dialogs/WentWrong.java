/*
 * Shows a caller-supplied title and description in a simple dialog with one cancel button. The
 * constructor stores the two strings, and onCreate copies them into the layout's text views when
 * the dialog is first shown. Changing the fields after that has no effect on what is displayed.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;

public class WentWrong extends Dialog {
    public Activity c;
    public Dialog d;
    public MaterialButton cancelbtn, applybtn;
    public String title;
    public String desc;
    public WentWrong(Activity activity, String title, String desc) {
        super(activity);
        this.c = activity;
        this.title=title;
        this.desc=desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_went_wrong);

        TextView title1=(TextView)findViewById(R.id.card_title);
        title1.setText(title);

        TextView desc1=(TextView)findViewById(R.id.card_desc);
        desc1.setText(desc);

        cancelbtn=(MaterialButton)findViewById(R.id.cards_cancelbtn);
        // Cancel only dismisses, and the dialog keeps no result for the caller to read.
        cancelbtn.setOnClickListener(view -> {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * This empty overload registers nothing, unlike Dialog.setOnDismissListener(listener).
     */
    public void setOnDismissListener(){

    }
}
