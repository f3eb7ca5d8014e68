/*
 * Drives the Dashboard fragment inside a started Home and checks where three of its controls lead:
 * a card that opens a dialog, a help link that starts an activity, and a referral button whose
 * dialog starts another activity. Each step clicks a view, then reads what Robolectric recorded,
 * either the latest shown dialog or the next started Intent.
 */
package io.carx.CarX.ui.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.referAndEarn.ReferAndEarn;
import io.carx.CarX.ui.settings.SupportActivity;
import io.carx.CarX.ui.home.HomeTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Card_dialogTest {

    /**
     * From the Dashboard, the insurance service card opens Card_dialog (apply closes it), the
     * no-data help opens TroubleshootingActivity (its help goes to support), refer-and-earn opens
     * its dialog, whose refer button goes on to the referral screen.
     */
    @Test
    public void serviceCardsTroubleshootingAndReferral() throws Exception {
        Home home = HomeTabs.home();
        // Home attaches the Dashboard fragment after it starts, so the test polls by fragment tag
        // for up to five seconds; requireView below would throw if the fragment had no view yet.
        HomeTabs.waitFor("Dashboard shown", 5000, () -> HomeTabs.shown(home, "Dashboard") != null);
        View root = HomeTabs.shown(home, "Dashboard").requireView();

        root.findViewById(R.id.insuarance_card).performClick();
        // getLatestDialog returns the most recently shown dialog of the whole process, so the type
        // check below also catches an unrelated dialog having opened in between.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(card), card instanceof Card_dialog && card.isShowing());
        assertEquals(home.getString(R.string.dash_vehinsurance), ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        assertEquals("APPLY", ((TextView) card.findViewById(R.id.cards_savebtn)).getText().toString());
        card.findViewById(R.id.cards_savebtn).performClick();
        assertFalse(card.isShowing());

        root.findViewById(R.id.nodata_info).performClick();
        // getNextStartedActivity takes the Intent off Home's queue; the help screen is then built
        // from that same Intent, so it sees whatever extras the Dashboard passed.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(TroubleshootingActivity.class.getName(), help.getComponent().getClassName());
        TroubleshootingActivity t = Robolectric.buildActivity(TroubleshootingActivity.class, help).setup().get();
        t.findViewById(R.id.help).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.rfr_btn).performClick();
        Dialog refer = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(refer), refer instanceof ReferAndEarn && refer.isShowing());
        refer.findViewById(R.id.refer_and_earn_refer).performClick();
        // The refer button's Intent is read from Home's queue, which holds only when the dialog
        // starts the referral screen through Home's context.
        assertEquals(io.carx.CarX.ui.settings.newReferralActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
