/*
 * Reacts to broadcasts. A custom action string only raises a toast, and any other action re-reads
 * the active network state. When a network is connected or connecting, the receiver closes the
 * NoConnection dialog it last opened; otherwise it opens a new non-cancelable one over the
 * receiving context, which must be an Activity for the cast to succeed.
 */
package io.carx.CarX.BroadcastReciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import io.carx.CarX.NoConnection;

public class ConnectivityBroadcastReciever extends BroadcastReceiver {
    /**
     * Holds the dialog opened by the latest disconnect, so a later broadcast to this same receiver
     * instance can dismiss it; null until the first disconnect.
     */
    NoConnection cdd;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("API123",intent.getAction() + "");
        if (intent.getAction().equals("io.carx.CarX.SOME_ACTION")) {
            Toast.makeText(context, "SOME_ACTION is received", Toast.LENGTH_LONG).show();
        } else {
            // Check Internet Connection
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // A null active network means no network at all, so it counts as disconnected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting(); //Check internet connection.
            if (isConnected) {
                if (cdd != null && cdd.isShowing()){
                    cdd.dismiss();
                }
                try {
                    Toast.makeText(context, "Network is connected", Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                    e.printStackTrace();
                }


            } else {
                // Closes any dialog still showing before replacing it, so repeated disconnect
                // broadcasts leave one dialog on screen.
                if (cdd != null && cdd.isShowing()) cdd.dismiss();
                cdd=new NoConnection((Activity) context);
                cdd.show();
                // Blocking back-press and outside taps keeps the dialog up until a connected
                // broadcast dismisses it.
                cdd.setCancelable(false);
                cdd.setCanceledOnTouchOutside(false);
                Toast.makeText(context, "Network is changed or reconnected", Toast.LENGTH_LONG).show();
            }
        }
    }


}
