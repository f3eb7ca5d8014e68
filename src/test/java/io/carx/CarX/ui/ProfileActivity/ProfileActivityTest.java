/*
 * Exercises the profile screen against the fleet server's shared data: account details, the three
 * notification switches, the rating dialog, the link rows and logout. Every test opens the screen
 * through open(), which waits for the settings load before any check. The @Before and @After
 * methods bracket each test: the session is prepared first, and the server's settings object is
 * snapshotted and then put back, so a switch flipped in one test does not carry into the next.
 */
package io.carx.CarX.ui.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.carx.CarX.Database.LocalStorage;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.UploadImage;
import io.carx.CarX.ui.Addresses.MyAddresses;
import io.carx.CarX.ui.ContactVerification.MobileEmailVerifier;
import io.carx.CarX.ui.settings.FaqActivity;
import io.carx.CarX.ui.termsconditions.TermsConditions;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Deep copy of the server's settings, taken before each test; a plain reference would change
     * along with the switches.
     */
    private JsonObject savedSettings;

    @Before
    public void session() throws Exception {
        Session.phone();
        Session.store();
        savedSettings = FleetServer.start().data.getAsJsonObject("settings").deepCopy();
    }

    @After
    public void restore() throws Exception {
        Session.quiet();
        // Gson's add() replaces an existing member of the same name, so this swaps the snapshot
        // back in.
        FleetServer.start().data.add("settings", savedSettings);
    }

    private ProfileActivity open() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // updatekey stays true while the settings load; this polls up to 50 times at 100 ms, about
        // 5 s, and the assert fails the test if it never clears.
        for (int i = 0; i < 50 && p.updatekey; i++) Phone.settle(100);
        assertFalse("settings loaded", p.updatekey);
        return p;
    }

    /** The profile shows the account and the server's three alert switches; a switch posts its state and keeps it locally. */
    @Test
    public void profileSettingsAndSwitches() throws Exception {
        ProfileActivity p = open();
        assertEquals("Asha Verma", ((TextView) p.findViewById(R.id.orgname)).getText().toString());
        assertEquals("owner@example.com", ((TextView) p.findViewById(R.id.orgemail)).getText().toString());
        SwitchCompat ignition = p.findViewById(R.id.eng_notification_switch);
        SwitchCompat green = p.findViewById(R.id.greendrive_switch);
        SwitchCompat geofence = p.findViewById(R.id.geofence_switch);
        assertTrue(ignition.isChecked());
        assertFalse(green.isChecked());
        assertTrue(geofence.isChecked());

        // Geofence starts checked, so one click turns it off.
        geofence.performClick();
        JsonObject settings = FleetServer.start().data.getAsJsonObject("settings");
        // The switch posts asynchronously, so the server's value is polled for up to about 5 s
        // until it reads "0".
        for (int i = 0; i < 50 && !"0".equals(settings.get("geofence_notif").getAsString()); i++) Phone.settle(100);
        assertEquals("0", settings.get("geofence_notif").getAsString());
        // The same click also stores the off state locally.
        assertFalse(new LocalStorage(p).getGeofenceNotifiStatus());
        // Ignition still reads "1", which shows that the click changed only the geofence setting.
        assertEquals("1", settings.get("ignition_notif").getAsString());
    }

    /** The rating dialog sends a GREAT rating to the store listing; the links open their screens. */
    @Test
    public void ratingAndLinks() throws Exception {
        ProfileActivity p = open();
        p.findViewById(R.id.feedback).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup smileys = rating.findViewById(R.id.smile_rating);
        // The fifth child, index 4, is the smiley the test treats as the GREAT rating.
        smileys.getChildAt(4).performClick();
        rating.findViewById(R.id.submit_rating).performClick();
        assertEquals("market://details?id=io.carx.CarX", shadowOf(p).getNextStartedActivity().getDataString());

        int[] links = {R.id.terms, R.id.addresses, R.id.faq, R.id.orgemail, R.id.profile_photo};
        // All five rows are clicked first and their started intents are collected afterwards.
        for (int id : links) p.findViewById(id).performClick();
        List<String> opened = new ArrayList<>();
        // getNextStartedActivity hands back the newest started intent first, so each one is
        // inserted at the front to restore click order, and the loop ends when it returns null.
        Intent i;
        while ((i = shadowOf(p).getNextStartedActivity()) != null) opened.add(0, i.getComponent().getClassName());
        assertEquals(List.of(TermsConditions.class.getName(), MyAddresses.class.getName(), FaqActivity.class.getName(),
                MobileEmailVerifier.class.getName(), UploadImage.class.getName()), opened);
    }

    /** Log out from the profile: the session is cleared and Signin opens. */
    @Test
    public void logoutFromProfile() throws Exception {
        ProfileActivity p = open();
        p.findViewById(R.id.logout_button).performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the logout.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Session.next(p, 5000);
        assertNotNull(next);
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
        // The default "x" makes this prove that the key was written as empty, not that it was
        // removed.
        assertEquals("", p.getSharedPreferences("IDvalue", 0).getString("acckey", "x"));
        // Logout has run by this point, so the test device token is added back to the shared
        // server data afterwards.
        FleetServer.start().data.getAsJsonArray("deviceTokens").add("fcm-test-device-1");
    }
}
