/*
 * Takes a registered email and asks the server, through APIInterface.resetpass, to send a password
 * reset mail. The send button checks that the field is not blank; resetpass then shows a progress
 * AlertDialog and queues the call. The callback closes the progress dialog and either writes a
 * green or red result line into this dialog or opens a WentWrong dialog. The cancel button only
 * dismisses.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassDialog extends Dialog {
    public Activity c;
    public Dialog d;
    public MaterialButton cancelbtn, sendbtn;
    public String title, desc, reg_email;

    public ForgotPassDialog(Activity c) {
        super(c);
        this.c = c;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.dialog_forgot_pass);

        EditText emailid = (EditText) findViewById(R.id.reg_email);

        TextView dialog_desc = (TextView) findViewById(R.id.card_desc);
        dialog_desc.setText(c.getString(R.string.forgotpassdialog_contactsup));

        cancelbtn = (MaterialButton) findViewById(R.id.cards_cancelbtn);
        cancelbtn.setOnClickListener(v -> {
            dismiss();
        });
        sendbtn = (MaterialButton) findViewById(R.id.cards_sendbtn);
        sendbtn.setOnClickListener(view -> {
            // The input is trimmed first, so an entry of only spaces counts as empty and shows the
            // field error instead of calling the server.
            reg_email = emailid.getText().toString().trim();

            if (TextUtils.isEmpty(reg_email)) {
                emailid.setError(c.getString(R.string.forgotpassdialog_regmailntempty));
            } else {
                resetpass(reg_email);
            }
        });

    }

    public void resetpass(String email) {
        APIInterface api_interface = Retro.getwebClient().create(APIInterface.class);

        View myLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);

        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(c);
        mBuilder.setView(myLayout);
        // Both callback methods use this progress dialog; each dismiss is guarded by isShowing
        // because the dialog may already be gone.
        AlertDialog dialog = mBuilder.create();
        dialog.setMessage(c.getString(R.string.forgotpassdialog_sending));
        dialog.show();

        // enqueue sends the request off the main thread; on Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so they can update views directly.
        api_interface.resetpass(email).enqueue(new Callback<resetpass_response>() {
            @Override
            public void onResponse(Call<resetpass_response> call, Response<resetpass_response> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null body covers non-2xx replies and empty bodies, and both lead to the
                // generic WentWrong dialog.
                if (response.body() != null) {
                    resetpass_response resetpass = response.body();

                    // Any status other than "success" shows the red not-found message, and the
                    // server's own message goes only to the error log.
                    if (resetpass.getStatus().equals("success")) {
                        TextView dialog_mess = (TextView) findViewById(R.id.dialog_mess);

                        dialog_mess.setText(c.getString(R.string.forgotpassdialog_mailsent));
                        dialog_mess.setTextColor(ContextCompat.getColor(c, R.color.green_400));
                        dialog_mess.setVisibility(View.VISIBLE);

                    } else {
                        Log.e("mess", resetpass.getMessage());
                        TextView dialog_mess = (TextView) findViewById(R.id.dialog_mess);
                        dialog_mess.setText(c.getString(R.string.forgotpassdialog_mailntfound));
                        dialog_mess.setTextColor(ContextCompat.getColor(c, R.color.red_400));
                        dialog_mess.setVisibility(View.VISIBLE);

                    }
                } else {
                    // This local WentWrong variable shadows the progress dialog, which has already
                    // been dismissed above.
                    WentWrong dialog = new WentWrong(c,c.getString(R.string.warning_vehi_dialog_alert), c.getString(R.string.sertimdialo_wentwrong));
                    dialog.setCancelable(false);
                    dialog.show();
                }

            }

            @Override
            public void onFailure(Call<resetpass_response> call, Throwable t) {

                // Exceptions thrown while showing the error dialog, for example when the activity
                // window is gone, are swallowed.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    WentWrong dialog = new WentWrong(c,c.getString(R.string.warning_vehi_dialog_alert), c.getString(R.string.sertimdialo_wentwrong));
                    dialog.setCancelable(false);
                    dialog.show();
                    t.printStackTrace();
                }catch (Exception ignore) {
                }

            }
        });
    }

    public void setOnDismissListener() {
    }
}
