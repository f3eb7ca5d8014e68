/*
 * Shows a title-less dialog from the server_issue_dialog layout with three buttons: wait and retry
 * both just dismiss it, while exit closes the owning activity and then stops the whole process.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.material.button.MaterialButton;

public class ServerIssueDialog extends Dialog {
    /**
     * The owning activity, kept so the exit button can finish it.
     */
    public Activity c;
    public Dialog d;
    public MaterialButton waitbtn,exitbtn;

    public ServerIssueDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.server_issue_dialog);
        waitbtn=findViewById(R.id.waitbtn);
        exitbtn=findViewById(R.id.exitbtn);
        waitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.retrybtn).setOnClickListener(v -> dismiss());
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.finish();
                // finishAffinity also closes the activities below this one in the same task,
                // before System.exit ends the process.
                c.finishAffinity();
                System.exit(0);
            }
        });
    }

    public void setOnDismissListener() {

    }

}
