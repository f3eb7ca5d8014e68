/*
 * Checks that the notification settings screen lists a notification channel registered with the
 * system NotificationManager, and that tapping the channel's alert control lowers its importance.
 * The channel is created before the activity is built, so it already exists when the screen first
 * reads the channels. The RecyclerView is then measured and laid out by hand, so that child row
 * views exist and can be inspected.
 */
package io.carx.CarX.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    /** The app's channels list as rows; tapping a loud channel's alert row makes it silent with the system. */
    @Test
    public void listsChannelsAndSilencesOne() throws Exception {
        NotificationManager nm = (NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created with IMPORTANCE_HIGH so its row starts out labelled "Alert".
        // After the click the channel is expected to read back as IMPORTANCE_LOW.
        nm.createNotificationChannel(new NotificationChannel("geofence", "Geofence", NotificationManager.IMPORTANCE_HIGH));
        NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notifications_recycle);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The row at index 0 is expected to be the channel created above.
        View row = list.getChildAt(0);
        assertEquals("Geofence", FragmentHost.text(row, R.id.title));
        assertEquals("Alert", FragmentHost.text(row, R.id.alert_text));
        row.findViewById(R.id.alert_type).performClick();
        // Phone.settle runs before the label is read again, giving any work posted by the click a
        // chance to finish.
        Phone.settle(0);
        assertEquals("Silent", FragmentHost.text(row, R.id.alert_text));
        // The importance is read back from the NotificationManager, so the check covers the
        // system-side change and not only the row's label.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("geofence").getImportance());
    }
}
