package io.carx.CarX.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    /** A stored session: the server's account and vehicles are kept, then Home opens. */
    @Test
    public void storedSessionGoesHome() throws Exception {
        Intent next = Phone.signIn();
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Context c = ApplicationProvider.getApplicationContext();
        String vehicles = c.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).getString("myvehicles", "");
        assertNotNull(vehicles);
        org.junit.Assert.assertTrue(vehicles, vehicles.contains("MH12"));
    }
}
