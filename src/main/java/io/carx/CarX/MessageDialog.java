/*
 * Shows a plain message dialog whose okay button dismisses it by default. Callers must call show()
 * before looking up views, because the layout is set only in onCreate. After that they may replace
 * the button's listener.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class MessageDialog extends Dialog implements View.OnClickListener
{
    public Activity c;
    public Dialog d;
    public LinearLayout okaybtn;

    public MessageDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messagedialog);
        okaybtn= (LinearLayout) findViewById(R.id.okaybtn);
        okaybtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setOnDismissListener() {
    }
}
