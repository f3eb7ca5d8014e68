/*
 * Follows the support path from a suspended account. Home hosts AccountSuspendDIalog, whose button
 * starts the contact screen, and the contact screen is then built from that Intent. Sending checks
 * the subject field before posting, so a missing subject gives a field error and no toast. A full
 * message reaches the network and ends in a failure toast.
 */
package io.carx.CarX.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Dialogs.AccountSuspendDIalog;
import io.carx.CarX.Home;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * From the suspended-account dialog, the contact screen opens; a message without a subject
     * is held back; a full one is posted to the support host (a placeholder here, so the failure
     * toast shows).
     */
    @Test
    public void contactSupportFromSuspendDialog() throws Exception {
        Session.phone();
        Session.store();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        AccountSuspendDIalog suspended = new AccountSuspendDIalog(home);
        suspended.show();
        suspended.findViewById(R.id.cards_savebtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactsFragment.class.getName(), intent.getComponent().getClassName());

        ContactsFragment contact = Robolectric.buildActivity(ContactsFragment.class, intent).setup().get();
        EditText subject = contact.findViewById(R.id.contactsemail);
        EditText message = contact.findViewById(R.id.contactsquery);
        message.setText("My vehicle shows suspended");
        contact.findViewById(R.id.send).performClick();
        assertNotNull(subject.getError());
        // Settling lets any request finish; no toast afterwards shows that nothing was sent.
        Phone.settle(300);
        assertNull(ShadowToast.getLatestToast());

        subject.setText("Suspended vehicle");
        contact.findViewById(R.id.send).performClick();
        // Polls for up to ten seconds for the toast that follows the answer.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) Phone.settle(100);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
