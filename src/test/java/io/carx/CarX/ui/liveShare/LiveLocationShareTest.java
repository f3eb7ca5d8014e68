/*
 * A Robolectric test of the LiveLocationShare dialog, hosted on a bare Activity after
 * Phone.signIn. Showing it must open the suspended-vehicle dialog. getShareLoc is then called
 * directly for car 102, and the test waits until the link view shows a live link. Finally it
 * checks that the share button sends that exact text through a chooser Intent.
 */
package io.carx.CarX.ui.liveShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class LiveLocationShareTest {

    /**
     * The dashboard's share dialog (opened behind its premium check): the signed-in account's
     * vehicles are all suspended, so it says so and fetches nothing; a link asked for a vehicle
     * shows and goes out through the chooser.
     */
    @Test
    public void suspendedVehiclesAreNamedAndAFetchedLinkIsShared() throws Exception {
        Phone.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveLocationShare share = new LiveLocationShare(host);
        share.show();
        Phone.settle(500);
        // Matched by simple class name over every shown dialog, since the share dialog itself is
        // shown too.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getClass().getSimpleName().equals("SuspendedVehicleDialog")));
        TextView link = share.findViewById(R.id.link);
        share.getShareLoc("102");
        assertTrue(Phone.waitFor(() -> link.getVisibility() == View.VISIBLE && link.getText().toString().contains("/live/"), 10000));
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The chooser carries the real send Intent in EXTRA_INTENT, whose EXTRA_TEXT must equal
        // the shown link.
        assertEquals(link.getText().toString(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
