/*
 * Tests that NewExpenseActivity totals fuel spending read from the SMS inbox. Inbox stands in for
 * the phone's SMS content provider and holds two debits dated today. The test grants READ_SMS and
 * registers the provider before building the activity, so the screen's query reaches it. The test
 * then waits for the monthly and yearly totals to show only the fuel debit.
 */
package io.carx.CarX.ui.NewExpenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.carx.CarX.R;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
public class NewExpenseActivityTest {

    /** The phone's SMS inbox (content://sms/inbox): a fuel debit and a grocery debit of today. */
    public static class Inbox extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The messages carry today's date, so they always fall in the current month and year
            // whenever the test runs. The projection, selection and sort order are ignored, so
            // every query returns both rows.
            String today = new SimpleDateFormat("dd-MM-yy", Locale.US).format(new Date());
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "address", "body"});
            c.addRow(new Object[]{1, "AX-BANK", "INR 1500.00 debited from A/c XX1234 on " + today + " at CITY FUEL STATION"});
            c.addRow(new Object[]{2, "AX-BANK", "INR 250.00 debited from A/c XX1234 on " + today + " at SUPERMART"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** With SMS access, only the fuel debit of this year counts: this month's and this year's totals show it. */
    @Test
    public void totalsFuelDebitsFromTheInbox() throws Exception {
        // The permission must be granted before the activity starts, since the inbox is read only
        // with SMS access.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        NewExpenseActivity screen = Robolectric.buildActivity(NewExpenseActivity.class).setup().get();
        TextView month = screen.findViewById(R.id.current_month_expense);
        TextView year = screen.findViewById(R.id.current_year_expense);
        // The totals are filled in asynchronously, so the test polls. "1500.0" is the fuel debit
        // printed as a double, and the 250 supermarket debit is left out of both totals.
        assertTrue(Phone.waitFor(() -> "1500.0".contentEquals(month.getText()), 10000));
        assertEquals("1500.0", year.getText().toString());
    }
}
