/*
 * Checks that a push message reaching the Notifications service is posted as a system
 * notification. Home is set up first, and the "overspeed" channel is asserted to exist before any
 * message is sent. The service is then built and given a RemoteMessage made from a Bundle of
 * gcm.n.* keys. The posted notification is read back through the shadow NotificationManager and
 * compared field by field.
 */
package io.carx.CarX.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Home;
import io.carx.CarX.Session;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** A push message with a notification block is shown on the channel it names (one Home created). */
    @Test
    public void pushMessageBecomesNotification() throws Exception {
        Session.phone();
        Session.store();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("overspeed"));

        Bundle data = new Bundle();
        // These gcm.n.* keys together form the notification block that RemoteMessage exposes.
        // Title, body and channel id are each checked against the posted notification below.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Overspeed");
        data.putString("gcm.n.body", "MH12AB1234 is running at 96 km/h");
        data.putString("gcm.n.android_channel_id", "overspeed");
        Notifications service = Robolectric.buildService(Notifications.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        // The posted notification is looked up under id 2. A null here means nothing was posted
        // under that id.
        Notification shown = shadowOf(nm).getNotification(2);
        assertNotNull(shown);
        assertEquals("overspeed", shown.getChannelId());
        assertEquals("Overspeed", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MH12AB1234 is running at 96 km/h", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
