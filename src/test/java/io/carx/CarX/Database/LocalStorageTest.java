/*
 * Checks that the profile alert switches persist: one LocalStorage writes them, and a second one
 * built on the same context reads them back.
 */
package io.carx.CarX.Database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile's alert switches are kept in LocalStorage and read back by a new instance. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void alertSwitchesAreKeptAndDefaultOn() {
        LocalStorage first = new LocalStorage(ApplicationProvider.getApplicationContext());
        // Read before any write, so this holds only if the default is on.
        assertTrue(first.getEngNotificationStatus());
        first.setEngNotificaionStatus(false);
        first.setGeofenceNotifitatus(false);

        LocalStorage again = new LocalStorage(ApplicationProvider.getApplicationContext());
        assertFalse(again.getEngNotificationStatus());
        assertFalse(again.getGeofenceNotifiStatus());
        // Never set, so it still shows the default of on.
        assertTrue(again.getGreendriveNotifiStatus());
    }
}
