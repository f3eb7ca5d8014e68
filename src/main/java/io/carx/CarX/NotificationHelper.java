/*
 * Static wrappers that keep two API-level-gated platform calls in one annotated place.
 */
package io.carx.CarX;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

import io.carx.CarX.Signin.Signin;

public final class NotificationHelper {

    /**
     * Callers must be on API 26 or higher, as setNotificationChannels checks.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Requires API 33. Passes the flags through to registerReceiver on the Signin activity.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    public static Intent registerReceiver(Signin signin, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return signin.registerReceiver(receiver, intentFilter, flags);
    }
}
