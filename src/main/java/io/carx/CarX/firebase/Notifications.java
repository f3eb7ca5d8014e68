/*
 * Handles Firebase Cloud Messaging callbacks. On Android 8.0 and later, each incoming message that
 * has a notification block becomes a system notification built from its title, body and channel
 * id. Each refreshed registration token is written to the log.
 */
package io.carx.CarX.firebase;

import android.app.Notification;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.carx.CarX.R;

import java.util.Objects;

public class Notifications extends FirebaseMessagingService {

    /**
     * Both fields are set again on every message on API 26 and up, not at construction.
     */
    int NOTIFICATION_COLOR;
    long[] VIBRATE_PATTERN ;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Below API 26 the method does nothing after the superclass call, so no notification is
        // shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_COLOR = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            VIBRATE_PATTERN = new long[]{0, 500};
            // Data-only messages that have no notification block are skipped, so the
            // builder below never reads a null payload.
            if (message.getNotification() == null) {
                return;
            }
            Log.e("Notification@@" , "THis NOtification " + message.getNotification());

            // The builder takes its channel id from the message, so the sender picks the channel,
            // which API 26 and up require.
            Notification notification = new Notification.Builder(this)
                        .setContentTitle(message.getNotification().getTitle())
                    .setContentText(message.getNotification().getBody())
                        .setSmallIcon(R.mipmap.ic_newlogo2)
                        .setChannelId(message.getNotification().getChannelId())
                        .build();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            // The fixed id 2 makes each new message replace a notification from an earlier one
            // instead of stacking.
            notificationManagerCompat.notify(2, notification);


        }
    }
    @Override
    public  void onNewToken(String s)
    {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
    }
}
