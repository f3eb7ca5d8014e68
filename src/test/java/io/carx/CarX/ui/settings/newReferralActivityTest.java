/*
 * Tests the referral screen. Contacts is a ContentProvider that answers every query with one row
 * holding a display name and a number, so any picked contact fills the form with those values. The
 * first test grants READ_CONTACTS and registers Contacts under the contacts authority. It follows
 * the pick intent, feeds a result back, then refers the contact. It checks the share chooser, the
 * server's "referrals" array and that the number field is cleared. The second test fills only the
 * number and checks that no server record and no activity start follow.
 */
package io.carx.CarX.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class newReferralActivityTest {

    /** The phone's contacts: one picked row with a name and a number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and sort order are all ignored. Each call returns a new
         * two-column MatrixCursor whose columns are DISPLAY_NAME and the phone NUMBER.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Rahul Pawar", "9822000333"});
            return c;
        }
        /**
         * The write and type methods do nothing and return null or 0; only query matters to the
         * test.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Profile's "refer": a contact is picked, the link is shared and the referral is kept by the server. */
    @Test
    public void contactPickedLinkSharedReferralSent() throws Exception {
        SettingsHelpers.keeping(new String[]{"referrals"}, () -> {
            Phone.signIn();
            Application app = ApplicationProvider.getApplicationContext();
            // The permission is granted before the activity starts, so the whole flow runs with
            // READ_CONTACTS held.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
            // Content resolver calls on ContactsContract.AUTHORITY now reach Contacts, including
            // the lookup of the picked uri.
            ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
            Activity a = Robolectric.buildActivity(newReferralActivity.class).setup().get();
            SettingsHelpers.shot(a, "Referral");

            a.findViewById(R.id.phonebook).performClick();
            // The click is expected to start an ACTION_PICK intent. No real picker runs; the
            // result is delivered by hand below.
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Contacts ignores the uri, so any row id under Data.CONTENT_URI yields the same name
            // and number.
            Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7");
            // Delivering RESULT_OK with the uri as data is what makes the activity fill the name
            // and number fields.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            EditText name = a.findViewById(R.id.refername);
            EditText number = a.findViewById(R.id.refernumber);
            assertEquals("Rahul Pawar", name.getText().toString());
            assertEquals("9822000333", number.getText().toString());

            a.findViewById(R.id.referbtn).performClick();
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            // The chooser wraps the actual share intent in EXTRA_INTENT, and that inner intent's
            // text must contain the discount link.
            Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/discount/SAVE500"));
            // A server record counts only if both refer_to and refname match the picked contact. A
            // record with the right number but another name keeps the poll waiting.
            assertTrue(Phone.waitFor(() -> {
                for (JsonElement e : FleetServer.start().data.getAsJsonArray("referrals")) {
                    if ("9822000333".equals(e.getAsJsonObject().get("refer_to").getAsString())
                            && "Rahul Pawar".equals(e.getAsJsonObject().get("refname").getAsString())) return true;
                }
                return false;
            }, 10000));
            // The number field is polled rather than read once, because clearing it may come after
            // the request completes.
            assertTrue(Phone.waitFor(() -> number.getText().length() == 0, 5000));
        });
    }

    /** An empty name or number sends nothing. */
    @Test
    public void emptyFormSendsNothing() throws Exception {
        Phone.signIn();
        // The referrals count is taken before the activity opens so any record added by the clicks
        // would show as a difference.
        int before = FleetServer.start().data.getAsJsonArray("referrals").size();
        Activity a = Robolectric.buildActivity(newReferralActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.refernumber)).setText("9822000444");
        a.findViewById(R.id.whatsappbtn).performClick();
        a.findViewById(R.id.referbtn).performClick();
        // The condition is never true, so this waits the full 1000 and gives any stray request
        // time to reach the server before the count is compared.
        Phone.waitFor(() -> false, 1000);
        assertEquals(before, FleetServer.start().data.getAsJsonArray("referrals").size());
        // A null next intent means neither a share chooser nor any other activity was started by
        // the clicks.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
