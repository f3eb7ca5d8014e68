/*
 * Shows a modal error screen for a failed server request and picks its picture, message and
 * buttons from the error text held by the model passed in. onCreate inflates the layout and then
 * tests substrings of getError(). Connection, DNS, I/O and TLS handshake failures show a retry
 * button. A socket timeout shows a restart notice. Any other text shows a wait button that stays
 * disabled through a ten-second countdown. Retry and wait do nothing but dismiss the dialog, while
 * exit closes the task and ends the process.
 */
package io.carx.CarX.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.firebase.ferror_model;

import java.util.Objects;

public class ServerIssueDialog extends Dialog {
    public ferror_model error;
    public Activity c;
    public Dialog d;
    public MaterialButton exitbtn, retrybtn, waitbtn;
    public ImageView imageView;
    public TextView messagetext;
    /**
     * The activity is kept because Glide loading, colour lookups and the exit button's finish
     * calls all go through it, so it must be an Activity and not just a Context.
     */
    public ServerIssueDialog(Activity activity, ferror_model err) {
        super(activity);
        c = activity;
        this.error=err;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.server_issue_dialog);
        waitbtn = (MaterialButton) findViewById(R.id.waitbtn);
        exitbtn = (MaterialButton) findViewById(R.id.exitbtn);
        retrybtn=(MaterialButton)findViewById(R.id.retrybtn);
        imageView=(ImageView)findViewById(R.id.messageicon);
        messagetext=(TextView)findViewById(R.id.messagetext);
        // The wait button is disabled from the start so it cannot be tapped before the countdown
        // ends. The first two branches hide it instead.
        waitbtn.setEnabled(false);

        // When getError() is null, no branch runs: the buttons keep the visibility set in the
        // layout, wait stays disabled, and only the exit listener is wired.
        if(error.getError()!=null) {
            Log.e("serverissuedialogERROR", error.getError());
            // Matching is by substring, so a text such as "java.net.UnknownHostException: ..."
            // takes this branch. Because this test runs first, a text that also contains
            // "SocketTimeoutException" still lands here.
            if(error.getError().contains("ConnectException")||
                    error.getError().contains("UnknownHostException")||
                    error.getError().contains("I/O error during system call")||
                    error.getError().contains("SSLHandshakeException")) {
                try {
                    retrybtn.setVisibility(View.VISIBLE);
                    waitbtn.setVisibility(View.GONE);
                    for(StackTraceElement element:Thread.currentThread().getStackTrace()){
                        Log.e("satck","gggg"+ "             "+element.toString());
                    }
                    Glide.with(c).load(R.drawable.no_internet_connection).into(imageView);
                    messagetext.setText("Slow or no internet connection \n Please connect to the internet and refresh the page.");
                    retrybtn.setOnClickListener(view -> dismiss());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(error.getError().contains("SocketTimeoutException")){
                Glide.with(c).load(R.drawable.timeout_anim).into(imageView);
                retrybtn.setVisibility(View.VISIBLE);
                waitbtn.setVisibility(View.GONE);
                messagetext.setText("Servers are restarting. please try in a minute");
                retrybtn.setOnClickListener(view -> dismiss());

            }
            else{
                try {
                    retrybtn.setVisibility(View.GONE);
                    waitbtn.setVisibility(View.VISIBLE);
                    Glide.with(c).load(R.drawable.error_404).into(imageView);
                    messagetext.setText("Something went wrong! Please try again");
                    // The countdown runs for 10,000 ms and ticks every 10 ms. The label shows
                    // whole seconds by integer division, so 9,999 ms left reads "9s" and any tick
                    // under 1,000 ms reads "0s". onFinish then enables, relabels and recolours the
                    // button.
                    new CountDownTimer(10000, 10) {

                        public void onTick(long millisUntilFinished) {
                            waitbtn.setText(" WAIT (" +(millisUntilFinished/1000) + "s) ");
                        }

                        public void onFinish() {
                            // task to be executed after the time interval is completed
                            waitbtn.setEnabled(true);
                            waitbtn.setText("RETRY");
                            waitbtn.setBackgroundTintList(ColorStateList.valueOf(c.getResources().getColor(R.color.colorPrimaryDark)));
                            waitbtn.setTextColor(c.getResources().getColor(R.color.white));
                        }
                    }.start();
                    // The listener is attached at once, but a disabled button delivers no clicks,
                    // so it only takes effect after onFinish enables it.
                    waitbtn.setOnClickListener(view -> {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            Log.e("exception", Objects.requireNonNull(e.getMessage()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Exit is wired whatever the error. finish and finishAffinity close this activity and the
        // ones below it in its task, then System.exit ends the process.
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
     * This no-argument overload has an empty body and is separate from
     * Dialog.setOnDismissListener(listener). Calling it registers nothing.
     */
    public void setOnDismissListener() {
    }
}
